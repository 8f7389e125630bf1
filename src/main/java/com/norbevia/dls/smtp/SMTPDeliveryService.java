/*
 * Takes email delivery requests, wraps each in an EmailOptionsDeliverable, adds either
 * push-notification device ids or content-manager data to it, and puts it on a JMS email queue as
 * an object message. One shared instance holds the connection, session, queue and sender that the
 * constructor builds in that order. getInstance builds a new instance while the sender is null.
 * queueDeliverable names each message from the queue name and a counter, adds event and credential
 * properties when a header and event id exist, sends it, and then records the submission through a
 * CommonServiceLogUtil that is created once per instance.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.GenericOptionString;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.DLSVersionInfo;
import com.norbevia.dls.api.DeliveryServiceHandlerException;
import com.norbevia.dls.util.CPNSDeviceInfoQuery;
import com.norbevia.dls.util.PinboardClient;
import com.norbevia.jsmcommon.audit.CommonServiceLogUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jms.IDeliverable;
import com.norbevia.jsmcommon.jms.client.BiBusMonitorUtil;
import com.norbevia.jsmcommon.jms.client.JMSConnection;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.CredentialUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.ObjectMessage;
import com.ibm.cognos.jsmcommon.jms.Queue;
import com.ibm.cognos.jsmcommon.jms.QueueSender;
import com.ibm.cognos.jsmcommon.jms.QueueSession;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.naming.NamingException;

public class SMTPDeliveryService
{

    // the instance of singleton
    private static SMTPDeliveryService m_instance = new SMTPDeliveryService();

    /**
     * Created on first use and then reused, so its tracking info, user name and object path are
     * overwritten for each queued message.
     */
    private CommonServiceLogUtil mCommonServiceLogUtil = null;
    /**
     * A GenericOptionString push option must carry this exact name for its value to be read as the
     * push payload JSON.
     */
    private static final String PUSH_NOTIFICATION_ADDITIONAL_DATA = "pushNotificationAdditionalData";
    private String category = "Audit.RTUsage.DLS";
    //
    // JMS connection objects
    //
    private JMSConnection m_connection;
    private QueueSender m_sender;
    private QueueSession m_session;
    private Queue m_queue;
    /**
     * Suffix for message ids. It starts at 1, grows by one per queued message and resets to 0 on
     * reaching Integer.MAX_VALUE.
     */
    private int m_counter = 1;

    /**
     * Private constructor. Initializes the JMS connection and queue.
     * Failures are logged and not rethrown.
     */
    private SMTPDeliveryService()
    {
        // Failures are logged at debug level only. The JMS fields then stay null, and getInstance()
        // builds the service again on its next call.
        try
        {
            // The steps depend on each other: connection, then session, then queue, then sender. A
            // failure at any step leaves every later field null.
            m_connection = new JMSConnection();
            // non-transacted session, client acknowledge
            m_session = m_connection.getConnection().createQueueSession(false, javax.jms.Session.CLIENT_ACKNOWLEDGE);
            m_queue = m_session.createQueue(JMSProperties.getInstance().getProperty(JMSProperties.EMAIL_QUEUE_NAME));
            // The sender is set last, so a non-null sender means every earlier step succeeded;
            // getInstance relies on this.
            m_sender = m_session.createSender(m_queue);
        }
        catch (PropertiesException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e.getMessage());
        }
        catch (NamingException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e.getMessage());
        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e.getMessage());
        }
    }

    /**
     * Get the singleton.
     * 
     * @return the single instance of this class.
     */
    public static synchronized SMTPDeliveryService getInstance()
    {
        // A null sender means the last build failed, so each call retries the whole JMS setup. The
        // replacement instance starts with its counter back at 1 and no log utility.
        if (m_instance.m_sender == null)
        {
            m_instance = new SMTPDeliveryService();
        }
        return m_instance;
    }

    /**
     * add addresses for Push Notifiction
     * 
     * the addresses is retrieved from CM (Content Manager) by the pinboardId in payloadJSON
     */
    private void addAddressesForPushPayload(final BiBusHeader header, EmailOptionsDeliverable eod, String payloadJSON) throws Exception 
    {
    	// The payload must hold a string under "pinboardId"; a parse failure or a non-string value
    	// throws, and emailDelivery catches that.
    	final JSONObject payload = JSONObject.parse(payloadJSON);
    	final String pinboardId = (String)payload.get("pinboardId");
    	// First the search paths of the pinboard subscribers' mobile devices are found, then
    	// content manager is queried with them for the device ids.
    	final ArrayList<String> mobileDeviceSearchPaths = PinboardClient.getMobileDeviceSearchPathForSubscribers(header, pinboardId);
		final CPNSDeviceInfoQuery cpnsDeviceInfoQuery = new CPNSDeviceInfoQuery();
		final List<String> cpnsDeviceIdList = cpnsDeviceInfoQuery.makeCMQueryForDeviceInfo(header, mobileDeviceSearchPaths);

		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("CMEmailRetriever from CM got cpnsDeviceIdList size is:" + cpnsDeviceIdList.size() + ", and list contains:" + cpnsDeviceIdList);

		eod.addDeviceIds(cpnsDeviceIdList);
    }
    
    /**
     * emailDelivery
     * 
     * queues emailDelivery information for delivery by the SMTPDeliveryService.
     * 
     * @param header
     *            BiBus header for request
     * @param deliveryOption
     *            DeliveryOptions object containing information for delivery *
     * @throws DeliveryServiceHandlerException
     */
    public void emailDelivery(BiBusHeader header, DeliveryOption[] deliveryOption, Option pushoption, Locale locale, SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options) throws LocalizableException
    {
        EmailOptionsDeliverable eod = new EmailOptionsDeliverable(header, deliveryOption, pushoption, locale, objectPath, parameterValues, options);
        String emailEncoding = SMTPPropertiesFactory.getProperties().getProperty("email.encoding");
        
        // The two branches exclude each other: when a push option is given, CMObjectPreprocessor
        // never runs for this deliverable.
        if (null != pushoption) 
        {
        	try 
        	{
        		// A push option that is not a GenericOptionString throws ClassCastException here;
        		// the catch below logs it and delivery still goes ahead.
        		GenericOptionString gos = (GenericOptionString)pushoption;
            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("CMObjectPreprocessor looking for GenericOptionString:" + PUSH_NOTIFICATION_ADDITIONAL_DATA);
    			String optionName = gos.getName();
    			
    			if (null != optionName && optionName.equals(PUSH_NOTIFICATION_ADDITIONAL_DATA)) 
    			{
                    String payloadJSON = gos.getValue();
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("CMObjectPreprocessor: found pushNotificationAdditionalData value:" + payloadJSON);

                    // A null or empty value leaves the deliverable without a push payload and
                    // without device ids.
                    if (null != payloadJSON && payloadJSON.length() > 0)
                    {
                    	eod.setCPNSPayload(payloadJSON);
                    	addAddressesForPushPayload(header, eod, payloadJSON);
                    }
    			}	
        	}
        	catch (Exception ex) {
            	// Any failure in the push branch is logged only at debug level, and the
            	// deliverable is still queued.
            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPDeliveryService: found pushNotificationAdditionalData read error " + ex.getMessage());
        	}	
        }
        else {
	        CMObjectPreprocessor cmOpp = new CMObjectPreprocessor(eod, emailEncoding);
	        cmOpp.retrieve(deliveryOption, header);
        }

        // On a JMS failure this throws DeliveryServiceHandlerException, which reaches the caller
        // as a LocalizableException.
        queueDeliverable(eod);
    }

    /**
     * emailDelivery
     * 
     * Does nothing.
     */
    public void emailDelivery(BiBusHeader header, String obj, DeliveryOption[] options)
    {

    }

    /**
     * @param message
     *            to be queued for processing
     * @throws DeliveryServiceHandlerException
     *             if JMS attempt fails
     */
    private void queueDeliverable(IDeliverable message) throws DeliveryServiceHandlerException
    {
        String messageId = null;

        try
        {
            // Only EmailOptionsDeliverable is accepted; any other IDeliverable fails the cast with
            // ClassCastException, which the JMSException catch does not handle.
            EmailOptionsDeliverable email_opt = (EmailOptionsDeliverable) message;
            ParameterValue[] params = email_opt.getParameterValue();
            Option[] options = email_opt.getOptions();
            BiBusHeader header = email_opt.getHeader();
            String eventID = OptionUtils.extractEventIDfromOptions(options);
            if (eventID != null)
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPDeliveryService.queueDeliverable with EventId: " + eventID);
            }
            else
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPDeliveryService.queueDeliverable - without runContext option");
            }

            // A null sender means JMS setup failed. Throwing JMSException sends it through the
            // same catch, so the caller sees DeliveryServiceHandlerException.
            if (m_sender == null)
            {
                throw new JMSException("The email queue could not be reached");
            }
            // Create a unique id for the message. The message id should be
            // the queue name, Options and number
            messageId = m_queue.getQueueName() + "_" + "options" + "_" + m_counter++;
            // If the counter was MAX_VALUE - 1, that value is used, the counter becomes MAX_VALUE
            // and is reset here, so the next id ends in 0.
            if (m_counter >= Integer.MAX_VALUE)
                m_counter = 0;

            ObjectMessage om = m_session.createObjectMessage();
            om.setObject(message);
            om.setJMSMessageID(messageId);

            // Event, credential, passport and locale properties are set and a dependent message is
            // registered only when both a header and an event id are present.
            if (header != null && eventID != null)
            {

                // setup the properties here
                JobBiBusHeaders headers = new JobBiBusHeaders(header);
                // Get CredentialPath by bibus functions.
                String credentials = headers.getCamCredential();
                String locale = headers.getUserPreferenceProductLocale();

                if (credentials == null)
                {
                    // Used when the header has no CAM credential; if this also gives null, an
                    // empty string is stored so the property always has a value.
                    credentials = CredentialUtil.getUserCredentialPath(header);
                }
                if (credentials == null)
                    credentials = "";

                String passport = headers.getPassport();

                om.setStringProperty("eventID", eventID);
                om.setStringProperty("credentialPath", credentials);
                om.setStringProperty("passport", passport);
                om.setStringProperty("productLocale", locale);

                // Register a dependent message with the monitor service.
                int eventID_index = BiBusMonitorUtil.callMonitorServiceAddDependentMsg(header, locale, I18NCode.MSG_WAITING_ON_EMAIL, eventID);
                // The index returned by the monitor service is only stored on the message here.
                om.setIntProperty("eventID_index_for_future_use", eventID_index);

            }
            else
            {
                if (header == null)
                    SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPDeliveryService.queueDeliverable: header is null");
            }

            // Sent only after every property is set, because properties added after the send would
            // not travel with it.
            m_sender.send(om);

            // Submission is logged only after a successful send; a JMS failure skips this line.
            commonServiceLogUtil(message).logMessageSubmit(params, options, "");

        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.GEN_3RD_PARTY_FAULT, new String[]
            { e.getMessage() });
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_UNABLE_QUEUE_MESSAGE, new String[]
            { messageId });
            // The underlying JMSException text goes only to the trace log; the thrown exception
            // carries just the code.
            throw new DeliveryServiceHandlerException(I18NCode.MSG_UNABLE_QUEUE_MESSAGE);
        }
    }

    protected CommonServiceLogUtil commonServiceLogUtil(IDeliverable message)
    {
        EmailOptionsDeliverable email_opt = (EmailOptionsDeliverable) message;
        BiBusHeader header = email_opt.getHeader();
        SearchPathSingleObject objectPath = email_opt.getObjectPath();
        
        // Built once per service instance with the audit category and build number.
        if (null == mCommonServiceLogUtil) {
            mCommonServiceLogUtil = CommonServiceLogUtil.getLogUtil(
                    category, DLSVersionInfo.getBuild());
        }
        
        mCommonServiceLogUtil.setTrackingInfo(header);
        mCommonServiceLogUtil.setUserName(email_opt.getUserAccountInfo()
                .getUserName());
        
        // In cases where options cannot be resolved, objectPath returns null
        // log "null" as the object path in such cases 
        mCommonServiceLogUtil.setObjectPath((objectPath == null)?"null":objectPath.get_value());
        
        return mCommonServiceLogUtil;
        
    }
}
