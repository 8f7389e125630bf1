/*
 * Runs a delivery request for one object by filtering the request's options by type. Email
 * delivery and HTS notification each run only when their own check on the delivery options passes,
 * and one request can trigger both, email first. The SearchPathSingleObject constructor also
 * extracts the asynch string-array options as context and stores the request header. The GuidProp
 * constructor does neither, so run then passes a null context.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.GenericOptionString;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.OptionsRunnable;
import com.norbevia.dls.OptionsValidator;
import com.norbevia.dls.api.DeliveryServiceImpl;
import com.norbevia.dls.notification.HTSConnector;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.axis.AxisFault;

public class DeliveryOptionsRunnable extends OptionsRunnable
{
    /**
     * Stays null when the object is built by the GuidProp constructor.
     */
    private AsynchOptionStringArray[] m_context  = null;

    public DeliveryOptionsRunnable(OptionsValidator validator, SearchPathSingleObject objectPath,
            ParameterValue[] parameterValues, Option[] options, BiBusHeader header) throws LocalizableException
    {
        super(validator, objectPath, parameterValues, options);

        List listOptions = Arrays.asList(OptionUtils.findOptionsByType(getOptions(), AsynchOptionStringArray.class));
        // The List round-trip copies the matches into an AsynchOptionStringArray[] rather than the
        // Option[] that findOptionsByType returns.
        m_context = (AsynchOptionStringArray[])listOptions.toArray(new AsynchOptionStringArray[listOptions.size()]);

        setHeaders(header);
    }

    public DeliveryOptionsRunnable(DeliveryOptionsValidator validator, GuidProp objectPath,
            ParameterValue[] parameterValues, Option[] options) throws LocalizableException
    {
        super(validator, objectPath, parameterValues, options);
    }

    public DeliveryOption[] getDeliveryOptions()
    {
        List listOptions = Arrays.asList(OptionUtils.findOptionsByType(getOptions(), DeliveryOption.class));
        // Same typed copy as in the constructor, repeated on each call, so every call filters the
        // current options again.
        return (DeliveryOption[])listOptions.toArray(new DeliveryOption[listOptions.size()]);
    }

    /**
     * Returns the first GenericOptionString option, or null when there is none or when the lookup
     * throws.
     */
    public Option getPushNotificationOption(){
        Option result=null;
        try{
            Option genericOptionPushMsg[] = OptionUtils.findOptionsByType(getOptions(), GenericOptionString.class);
            if(null!= genericOptionPushMsg && genericOptionPushMsg.length>0 && null != genericOptionPushMsg[0]){
                result = genericOptionPushMsg[0];
            }
        }
        catch(Exception e){
            return result;
        }
        return result;
    }

    @Override
    public void run() throws AxisFault, LocalizableException
    {
        BiBusHeader header = getHeaders();
        DeliveryOption[] options = getDeliveryOptions();

        Option pushoption=null;
        // Passes true as the default value for the advanced property; when push notifications are
        // disabled, pushoption stays null.
        boolean pushNotificationEnabled=CRNProperties.getInstance().getBoolAdvancedPropertyValue("emf.mail.pushnotification.enabled", true);
        if(pushNotificationEnabled){
            pushoption=getPushNotificationOption();
        }

        // Email delivery gets the request locale from the header, along with the object path, the
        // parameter values and the asynch context.
        if (DeliveryServiceImpl.isEmailDelivery(options))
        {
            SMTPDeliveryService deliveryService = SMTPDeliveryService.getInstance();
            deliveryService.emailDelivery(header, options,
                    pushoption,
                    LocaleUtil.getRequestProductLocale(header),
                    getObjectPath(), getParameterValues(), m_context);
        }
        // This check is independent of the email check, so the same delivery options can also
        // notify HTS after the email is sent.
        if(DeliveryServiceImpl.isHTSNotification(options))
        {
            HTSConnector htsConnector = new HTSConnector(header, options);
            htsConnector.notifyHTS();
        }
    }
}
