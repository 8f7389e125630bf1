package com.norbevia.dls.api;

import com.norbevia.developer.schemas.bibus._3.ArchiveOption;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryService_PortType;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.SMTPDeliveryChannel;
import com.norbevia.dls.smtp.queue.SMTPQueueConsumerManager;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.soap.service.ServiceImplBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.TrackingThreadProperties;
import com.norbevia.jsmcommon.util.UserAccountUtil;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import org.apache.axis.AxisFault;

public class DeliveryServiceImpl extends ServiceImplBase implements
DeliveryService_PortType
{

    /**
     * True when at least one ArchiveOption is present; such requests bypass authentication in
     * run().
     */
    static boolean isArchiveDelivery( Option[] options )
    {
        return 0 < OptionUtils.findOptionsByType( options, ArchiveOption.class ).length;
    }
    
    /**
     * True when a notificationList delivery option is present, whatever its value.
     */
    public static boolean isHTSNotification(Option[] options)
    {
        return OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.notificationList) != null;
    }

    /** determines if an execution request was made for email delivery.  
     * It checks whether any of the to, cc or bcc recipient options were provided.
     * 
     * @param options the options provided by the requester
     * @return true if email was requested
     */

    public static boolean isEmailDelivery(Option[] options)
    {
        boolean isEmail = false;

       if ((OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.to) != null)
        || (OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.toAddress) != null)
        || (OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.cc) != null)
        || (OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.ccAddress) != null)
        || (OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.bcc) != null)
        || (OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.bccAddress) != null)) 
       {
            isEmail = true;
       }
       return isEmail;
    }

public AsynchReply run( SearchPathSingleObject objectPath,
        ParameterValue[] parameterValues,
        Option[] options )
throws RemoteException
{
    PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.ERROR , "ENTER");
    try
    {
        BiBusHeader header = BiBusUtilities.extractBiBusHeader();
        // Email capability is checked only when a to, cc or bcc option is present; for any other
        // delivery the short-circuit skips checkAllCapabilities entirely. If the check fails,
        // nothing is delivered and the reply is still conversationComplete, with no fault raised.
        boolean capabilitiesOK = isEmailDelivery(options) == false || checkAllCapabilities(header, options);
        if ( capabilitiesOK )//capabilities are only checked for email delivery
        {
            //Store the BiBusHeader information in the Thread context map
            TrackingThreadProperties.setThreadTrackingProperties(header);

            JobBiBusHeaders headers = new JobBiBusHeaders(header);
            // Archive delivery skips authentication, and the same test below tells the handler
            // that no user account is needed; keep the two conditions in step.
            if(false == isArchiveDelivery(options) )
            {
                authenticate(headers); //archive delivery is not authenticated
            }
            boolean isAccountRequired = false == isArchiveDelivery(options);
            DeliveryServiceHandler dsh = new DeliveryServiceHandler( headers.getBiBusHeader(), isAccountRequired );
            dsh.run( objectPath, parameterValues, options );
            debugWait("primary.wait.dls");
        }
    }
    catch (LocalizableException e)
    {
        throwAxisFault( e );
    }
    finally
    {
        // The thread is pooled, so the tracking properties set above must be cleared on every
        // exit, including faults, or the next request on this thread would see this caller's
        // header fields.
        ThreadProperties.clear(); //Clear the ThreadLocal map cache
        perf.stop();
    }

    // Also reached when the capability check fails, so a caller cannot tell a skipped delivery
    // from a completed one by the reply alone.
    return getConversationCompleteReply();
}

/** Checks the capabilities of the user for all of the requested email options.
 *
 * @param header the BiBus header of the requester
 * @param options the complete set of options provided by the requester
 * @return true if the requester is ok to do all of the requested email options.
 * @throws DeliveryServiceHandlerException if something went wrong.
 */

private boolean checkAllCapabilities(BiBusHeader header, Option[] options)
throws DeliveryServiceHandlerException
{
    DeliveryServiceCapabilityChecker dscc = new DeliveryServiceCapabilityChecker(header);

    // UserAccountUtil takes job headers rather than the raw BiBus header, so a wrapper is built
    // just for this lookup.
    UserAccountUtil uau = new UserAccountUtil(new JobBiBusHeaders(header)); //need to create headers for this

    String namespaceId = uau.getNameSpaceId();
    // The namespace of the requester is passed so capability rules can be resolved per namespace.
    return dscc.isCapabilitiesAllOkForEmailOptions(options, namespaceId);
}
/** Checks the capabilities of the user to see if they can email at all.
 *
 * @param header the BiBus header of the requester
 * @return true if the requester is allowed to use email.
 * @throws DeliveryServiceHandlerException if some method of this class failed.
 */
private boolean checkEmailCapabilities(BiBusHeader header)
throws DeliveryServiceHandlerException
{
    DeliveryServiceCapabilityChecker dscc = new DeliveryServiceCapabilityChecker(header);

    return dscc.hasEmailCapability();
}


public AsynchReply runSpecification( AsynchSpecification specification,
        ParameterValue[] parameterValues,
        Option[] options )
throws RemoteException
{
    //the specification is ignored; this runs like run() without an object path
    return run(null, parameterValues, options);
}

public AsynchReply validate( SearchPathSingleObject objectPath,
        ParameterValue[] parameterValues,
        Option[] options )
throws RemoteException
{
    AsynchReply r = null;
    try
    {
        DeliveryServiceHandler sv = getServiceHandler();
        r = sv.validate( objectPath, options );
        debugWait("primary.wait.asv");
    }
    catch ( Exception e ) 
    {
        throw AxisFault.makeFault( e );
    }
    return r;
}
// Lets the test console set smtp properties in the CRN.properties that
// relate to email functionality.
// Only users with the capability to use the portal administration tool may call it.
// An empty value restores the original setting; the queue consumer is restarted afterwards.
//
private static Map originalSettings = new HashMap();
/**
 * names and values are matched by index; the loop runs over values.length, so names must be at
 * least as long. The first value set for a name records its prior CRN setting, and later sets keep
 * that first recorded value, so a reset restores the setting from before any test change. A null
 * or empty value for a name never set here is ignored.
 */
public void setTestProperties(String[] names, String[] values) throws RemoteException {
    try {
        BiBusHeader header = BiBusUtilities.extractBiBusHeader();
        JobBiBusHeaders headers = new JobBiBusHeaders(header);
        authenticate(headers);
        // Authentication comes first so the capability lookup runs against a verified identity;
        // without the admin tool capability nothing is changed.
        if (!AuthenticatorFactory.getInstance().hasCapability(header, UserCapabilityEnum.canUsePortalAdministrationTool)) {
            throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);
        }
        // The queue consumer is stopped before properties change and started only after the SMTP
        // channel reset, then replaced by a fresh manager, so it never runs on a half-updated
        // configuration. Any failure in between leaves it stopped.
        SMTPQueueConsumerManager.getInstance().stop();
        
        for (int i = 0; i < values.length; i++) {
            boolean isReset = values[i] == null || "".equals(values[i]);
            if (isReset && originalSettings.containsKey(names[i])) {
                CRNProperties.getInstance().setProperty(names[i], (String)originalSettings.get(names[i]));
            }
            else if (! isReset) {
                if (! originalSettings.containsKey(names[i])) {
                    originalSettings.put(names[i], CRNProperties.getInstance().getProperty(names[i]));
                }
                CRNProperties.getInstance().setProperty(names[i], values[i]);
            }

        }
        
        // reset the smtp settings
        SMTPDeliveryChannel.resetProperties();
        // restart the queue consumer; reset() replaces only a running manager
        SMTPQueueConsumerManager.getInstance().start();
        SMTPQueueConsumerManager.reset();
    } catch (Exception e) {
        // Every failure, including the privilege check, reaches the caller only as a fault
        // carrying the localized message.
        throw new AxisFault(e.getLocalizedMessage());
    }
}

public AsynchReply wait( AsynchRequest conversation,
        ParameterValue[] parameterValues,
        Option[] options )
throws RemoteException
{
    // This service replies synchronously with conversationComplete, so there is never an open
    // conversation to wait on.
    String errorMessage = "A 'wait' request was recieved out of context. (The DeliveryService uses the async toolkit, and expects a wait request to be associated with a current conversation)";
    SDSLogger.getLogger(DLSCategory.RUNTIME).debug(errorMessage);
    throw new AxisFault( errorMessage );
}

public AsynchReply addNotification( SearchPathSingleObject spso )
throws RemoteException
{
    BiBusHeader header = BiBusUtilities.extractBiBusHeader();
    boolean canEmail;
    try
    {
        // A user without the email capability gets conversationComplete and no notification is
        // added.
        canEmail = checkEmailCapabilities(header);
    }
    catch (DeliveryServiceHandlerException e1)
    {
        throw new RemoteException( "addnotification capability check failed", e1);
    }
    // A false result is not an error: the call completes quietly.
    if ( canEmail )//if they can't email then return conversation complete without doing anything.
    {
        try
        {
            DeliveryServiceHandler sv = getServiceHandler();
            sv.addNotification( spso );
            debugWait("primary.wait.dls");
        }
        catch ( Exception e )
        {
            throw AxisFault.makeFault( e );
        }
    }

    return getConversationCompleteReply();
}

/** Clears the notifications of a given object.
 */
public AsynchReply clearNotifications( SearchPathSingleObject spso )
throws RemoteException
{
    try
    {

        DeliveryServiceHandler sv = getServiceHandler();
        sv.clearNotifications( spso );
        debugWait("primary.wait.dls");
    }
    catch ( Exception e )
    {
        throw AxisFault.makeFault( e );
    }

    return getConversationCompleteReply();
}

/** check if the user requesting via the add/delete/query notification operation is allowed to send email.
 * 
 * @return true if the user has email delivery options.
 * @throws RemoteException if the check failed in some unexpected way.
 */
private boolean checkUserCanEmail() throws RemoteException
{
    boolean canEmail;
    try {
        BiBusHeader header = BiBusUtilities.extractBiBusHeader();
        canEmail = checkEmailCapabilities(header);
    } catch(Exception e1) {
        throw new RemoteException( "addnotification capability check failed", e1);
    }
    return canEmail;
}

/** Remove all notifications independent of the object's search path.
 * 
 */
public AsynchReply deleteAllNotifications()
throws RemoteException
{
    try
    {
        DeliveryServiceHandler sv = getServiceHandler();
        sv.removeAllNotifications();
        debugWait("primary.wait.dls");
    }
    catch ( Exception e )
    {
        throw AxisFault.makeFault( e );
    }
    return getConversationCompleteReply();
}

public AsynchReply deleteNotification( SearchPathSingleObject spso )
throws RemoteException
{
    try
    {
        DeliveryServiceHandler sv = getServiceHandler();
        sv.removeNotification( spso );
        debugWait("primary.wait.dls");
    }
    catch ( Exception e )
    {
        throw AxisFault.makeFault( e );
    }
    return getConversationCompleteReply();
}

public AsynchReply queryNotification( SearchPathSingleObject spso )
throws RemoteException
{
    AsynchReply r = null;
    try
    {
        DeliveryServiceHandler sv = getServiceHandler();
        r = sv.queryNotification( spso );
        debugWait("primary.wait.dls");
    }
    catch ( Exception e )
    {
        throw AxisFault.makeFault( e );
    }
    return r;
}

public BaseClass getNotificationList(SearchPathSingleObject path)
throws RemoteException
{
    BaseClass r = null;
    try
    { 
        BiBusHeader header = BiBusUtilities.extractBiBusHeader(); //Extract the BiBusHeader information from the SOAP header
        // Set before authenticate so tracking fields are available during it; unlike run(), they
        // are not cleared afterwards here.
        TrackingThreadProperties.setThreadTrackingProperties(header); //Store the BiBusHeader fields in a Thread-local cache

        JobBiBusHeaders headers = new JobBiBusHeaders(header);
        authenticate(headers);

        DeliveryServiceHandler sv = getServiceHandler();
        r = sv.getNotificationList(path);        
        debugWait("primary.wait.dls");
    }
    catch ( Exception e )
    {
        throw AxisFault.makeFault( e );
    }
    return r; 
}

    /** create the service handler for the BiBus header of the current request.
     *
     * @throws AxisFault
     */
    protected DeliveryServiceHandler getServiceHandler()
    throws AxisFault
    {
        // A new handler per call, bound to the header of the current request.
        return new DeliveryServiceHandler( extractBiBusHeader() );
    }

    /**
     * The DLS never responds asynchronously.
     *
     * @return a 'conversationComplete' asynch reply object.
     */
    private AsynchReply getConversationCompleteReply()
    {
        AsynchReply asyncReply = new AsynchReply();
        asyncReply.setStatus( AsynchReplyStatusEnum.conversationComplete );
        return asyncReply;
    }


    /**
     * The Delivery Service is not an asynch operation- So this method should
     * never be called.
     */
    public void cancel( AsynchRequest conversation )
    throws RemoteException
    {
        throwUnsupportedOperation();
    }

    /**
     * The Delivery Service is not an asynch operation- So this method should
     * never be called.
     */
    public void release( AsynchRequest conversation )
    throws RemoteException
    {
        throwUnsupportedOperation();
    }

    public AsynchReply validateSpecification(
            AsynchSpecification specification,
            ParameterValue[] parameterValues,
            Option[] options )
    throws RemoteException
    {

        // The specification is ignored, as in runSpecification.
        return validate( null, parameterValues, options );
    }


}
