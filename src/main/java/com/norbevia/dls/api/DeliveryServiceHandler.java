package com.norbevia.dls.api;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.AddressSMTPProp;
import com.norbevia.developer.schemas.bibus._3.AgentNotificationStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailAgentNotificationStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.Pinboard;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.NotificationList;
import com.norbevia.dls.OptionsRunnable;
import com.norbevia.dls.OptionsRunnableFactory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.util.PinboardClient;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.I18NMessageUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.UserAccountUtil;

import org.apache.axis.AxisFault;

/**
 * Supporting internal class for DeliveryServiceImpl.
 *
 */
public class DeliveryServiceHandler
{
    /**
     * The account information.
     */
    private Account m_account;

    /**
     * The locally stored headers used for calls to CM.
     */
    private final JobBiBusHeaders m_headers;

    /**
     * XPath selecting every object whose notification list references the
     * current user.
     */
    final private static String ALL_NOTIFICATIONS="//*[containsReferences(@notificationList, ~)]";

    /**
     * The notification address given to accounts with neither a notification address nor an email
     * address.
     */
    private static final String DEFAULT_EMAIL = "notifications@mail.example";

    /**
     * Update and query failures in this class are logged here, most only at debug level.
     */
    private static final SDSLogger AUDIT_LOGGER = SDSLogger.getLogger(DLSCategory.AUDIT);

    /**
     * Create a new instance of <code>DeliveryServiceHandler</code> with given biBusHeader.
     *
     * @param headers - BiBusHeader object
     */
    public DeliveryServiceHandler(BiBusHeader headers)
    {
        // Loads the account at once, as the subscription methods require.
        this(headers, true);
    }

    /**
     * Create a new instance of <code>DeliveryServiceHandler</code> with given biBusHeader.
     *
     * @param headers - BiBusHeader object
     * @param isAccountRequired - if initialize account is required 
     */
    public DeliveryServiceHandler(BiBusHeader headers, boolean isAccountRequired)
    {
        // Wraps the headers, and run may later add the CAM credential to them.
        m_headers = new JobBiBusHeaders(headers);
        if (isAccountRequired) {
        	initializeAccount();
        }
    }

    /**
     * Loads the account for the current headers. The subscription methods read m_account directly
     * and need this to have run.
     */
    void initializeAccount() {
        m_account = getAccount();
    }
    /**
     * Add the account associated with these headers to the notificationList property
     * on the object with the given search path.
     *
     * @param path The search path of the object to add the notification to.
     * @throws LocalizableException
     *             Unable to update the notificationList property for the object.
     */
    public void addNotification(final SearchPathSingleObject path) throws LocalizableException
    {
        ContentManagerServiceClientPort cm = getCMPort();

        try
        {
        	BaseClass notificationObject = getNotificationObject(path);

            if (notificationObject instanceof Pinboard)
            {
            	Pinboard pinboard = (Pinboard) notificationObject;
            	String pinboardId = pinboard.getStoreID().getValue().get_value();
            	// m_account is null when the handler was built with isAccountRequired false, so
            	// the subscription methods need an account-initialised handler. This line would
            	// throw there; the catch block reports it as a content manager update error.
            	String accountSearchPath = m_account.getSearchPath().getValue();
            	String mobileDeviceSearchPath = PinboardClient.queryMobileDeviceSearchPath(m_headers, accountSearchPath);
            	PinboardClient.addPinboardSubscriber(m_headers.getBiBusHeader(), pinboardId, accountSearchPath, mobileDeviceSearchPath);
            }
            else
            {
	            // Pinboards keep subscribers through PinboardClient. Every other delivery object
	            // keeps them in its notificationList property.
	            NotificationList list = new NotificationList(notificationObject);
	
	            list.add(getAccountPath());
	
	            // This may change m_account by setting a notification address, so it must run
	            // before the properties are saved and filtered below.
	            boolean updateAccount = validateNotificationEmail();
	
	            // The signature request is placed right before cm.update so it applies to that
	            // call and not to an earlier one.
	            cm.signNextRequest("DLS");
	
	            // Save the original information so that we can set it back after
	            // updating the account to CM
	            StringProp emailProperty = m_account.getEmail();
	            TokenProp defaultNameProperty = m_account.getDefaultName();
	            StringProp userNameProperty = m_account.getUserName();
	            StringProp givenNameProperty = m_account.getGivenName();
	            StringProp surNameProperty = m_account.getSurname();
	            // Properties whose schema info marks them non-modifiable are nulled so the update
	            // does not try to write them. A property with no schema info is left in the
	            // update.
	            if (updateAccount)
	            {
	            	// Properties that are not modifiable are filtered from the update.
	                if (m_account.getEmail() != null && m_account.getEmail().getSchemaInfo() != null
	                		&& !m_account.getEmail().getSchemaInfo().isModifiable())
	                {
	                    m_account.setEmail(null);
	                }
	                if (m_account.getDefaultName() != null && m_account.getDefaultName().getSchemaInfo() != null
	                		&& !m_account.getDefaultName().getSchemaInfo().isModifiable())
	                {
	                    m_account.setDefaultName(null);
	                }
	                if (m_account.getUserName() != null && m_account.getUserName().getSchemaInfo() != null
	                		&& !m_account.getUserName().getSchemaInfo().isModifiable())
	                {
	                    m_account.setUserName(null);
	                }
	                if (m_account.getGivenName() != null && m_account.getGivenName().getSchemaInfo() != null
	                		&& !m_account.getGivenName().getSchemaInfo().isModifiable())
	                {
	                    m_account.setGivenName(null);
	                }
	                if (m_account.getSurname() != null && m_account.getSurname().getSchemaInfo() != null
	                		&& !m_account.getSurname().getSchemaInfo().isModifiable())
	                {
	                    m_account.setSurname(null);
	                }
	            }
	
	            // The account is sent in the same update only when validateNotificationEmail set a
	            // notification address on it. Otherwise only the target object is written, and the
	            // account is not touched in the content store.
	            BaseClass[] classes = updateAccount ? new BaseClass[]{list.getBaseClass(), m_account}
	                                                : new BaseClass[]{list.getBaseClass()};
	
	            // Update the object information
	            cm.update(classes, new UpdateOptions());
	
	            // Set the original information back to user account
	            m_account.setEmail(emailProperty);
	            // The saved values go back on m_account only after a successful update. If
	            // cm.update throws, this is skipped and the nulled properties stay null on this
	            // handler's account. The notificationEMail set by validateNotificationEmail is
	            // never restored, so it stays on m_account either way.
	            m_account.setDefaultName(defaultNameProperty);
	            m_account.setUserName(userNameProperty);
	            m_account.setGivenName(givenNameProperty);
	            m_account.setSurname(surNameProperty);
            }
        }
        catch (Exception e)
        {
        	AUDIT_LOGGER.debug(e);
        	// Every failure, including a PinboardClient error or a null account, becomes one
        	// generic update error naming the path. The cause is only logged at debug level.
        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_UPDATE_ERROR, new Object[]{path.get_value()});
        }
        finally
        {
            // The port is closed on every path, including a thrown exception.
            cm.close();
        }
    }

    /**
     * Remove the account associated with these headers from the notificationList property
     * on the object with the given search path.
     *
     * @param path The search path of the object to remove the notification from.
     * @throws LocalizableException
     *             Unable to update the notificationList property for the object.
     */
    public void removeNotification(final SearchPathSingleObject path) throws LocalizableException
    {
        ContentManagerServiceClientPort cm = getCMPort();

        try
        {
        	BaseClass notificationObject = getNotificationObject(path);

            if (notificationObject instanceof Pinboard)
            {
            	Pinboard pinboard = (Pinboard) notificationObject;
            	String pinboardId = pinboard.getStoreID().getValue().get_value();
            	String accountSearchPath = m_account.getSearchPath().getValue();
            	PinboardClient.removePinboardSubscriber(pinboardId, accountSearchPath);
            }
            else
            {
	            NotificationList list = new NotificationList(notificationObject);
	
	            // The current account is removed. Other subscribers on the list stay.
	            list.remove(getAccountPath());
	
	            cm.signNextRequest("DLS");
	            // Update the object information
	            // No options set
	            cm.update(new BaseClass[]{list.getBaseClass()}, null);
            }
        }
        catch (Exception e)
        {
        	AUDIT_LOGGER.debug(e);
        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_UPDATE_ERROR, new Object[]{path.get_value()});
        }
        finally
        {
            cm.close();
        }
    }

    /**
     * Allows a user to clear the notification list on an object.
     *
     * @param path The search path of the object to clear the notifications.
     * @throws LocalizableException If an exception occurs.
     */
    public void clearNotifications(final SearchPathSingleObject path) throws LocalizableException
    {
    	ContentManagerServiceClientPort cm = getCMPort();

    	try
    	{
        	BaseClass target = getNotificationObject(path);

        	// Clearing removes every subscriber, so it needs both write and setPolicy permission
        	// on the target. Without both, SEC_NO_PRIVILEGES is thrown.
        	if (!AuthenticatorFactory.getInstance()
        			                 .hasPermissions(target, new String[] {"write", "setPolicy"}))
        	{
            	throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);
        	}

    		NotificationList list = new NotificationList(target);

    		list.removeAll();

    		cm.signNextRequest("DLS");
    		cm.update(new BaseClass[] {list.getBaseClass()}, null);
    	}
    	catch (EMFSecurityException e)
    	{
        	AUDIT_LOGGER.debug(e);
        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_UPDATE_ERROR, new Object[]{path.get_value()});
    	}
    	finally
    	{
    		cm.close();
    	}
    }

    /**
     * Queries to see if the user is subscribed for delivery notification on the object at
     * the given search path.
     *
     * @param path The search path of the object to query for subscription.
     * @return An <code>AsynchReply</code> object detailing whether the user is subscribe to
     *         notification at the given search path.
     * @throws Exception If an exception occurs.
     */
    public AsynchReply queryNotification(final SearchPathSingleObject path) throws Exception
    {
    	BaseClass notificationObject = getNotificationObject(path);

        AsynchReply reply = new AsynchReply();
        AsynchDetailAgentNotificationStatus status = new AsynchDetailAgentNotificationStatus();

        if (notificationObject instanceof Pinboard)
        {
        	Pinboard pinboard = (Pinboard) notificationObject;
        	String pinboardId = pinboard.getStoreID().getValue().get_value();
        	String accountSearchPath = m_account.getSearchPath().getValue();
        	boolean isSubscriber = PinboardClient.isSubscriber(m_headers.getBiBusHeader(), pinboardId, accountSearchPath);
        	status.setStatus(isSubscriber ? AgentNotificationStatusEnum.on : AgentNotificationStatusEnum.off);
        }
        else
        {
	        NotificationList list = new NotificationList(notificationObject);
	
	        // A list that is not enabled reports disabled, whether or not the account is on it.
	        if (list.isEnabled())
	        {
	            // With no account, getAccountPath returns null and the check is made with null.
	            boolean onList = list.contains(getAccountPath());
	            status.setStatus(onList ? AgentNotificationStatusEnum.on : AgentNotificationStatusEnum.off);
	        }
	        else
	        {
	            status.setStatus(AgentNotificationStatusEnum.disabled);
	        }
        }

        // The reply is always returned complete and always has exactly one detail, the status.
        reply.setDetails(new AsynchDetail[]{status});
        reply.setStatus(AsynchReplyStatusEnum.conversationComplete);

        return reply;
    }

    /**
     * Get the notificationList object.
     *
     * @param path The search path of the object to get notification list.
     * @return The object at the given search path if the user has write permission on it,
     *         otherwise <code>null</code>.
     * @throws LocalizableException If an exception occurs.
     */
    public BaseClass getNotificationList(final SearchPathSingleObject path) throws LocalizableException
    {

        if (path == null)
        {
            throw new DeliveryServiceHandlerException(I18NCode.MSG_OBJECT_IS_NULL);
        }

        // Properties to retrieve
        PropEnum[] props = { PropEnum.notificationList,
                PropEnum.searchPath,
                PropEnum.permissions };

        String objectPath = path.get_value();

        BaseClass[] bc = null;
        ContentManagerServiceClientPort cmPort = null;
        try
        {
            cmPort = getCMPort();
            cmPort.signNextRequest("DLS");
            bc = cmPort.query(new SearchPathMultipleObject(objectPath), props, null, null);
        }
        catch (SDKClientException e)
        {

        	AUDIT_LOGGER.log(SDSLevel.ERROR, e);
        	AUDIT_LOGGER.debug("[SDKClientException] Error retrieving notification object at :" + path.get_value());

        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new Object[] {path.get_value()}, e);

        }
        catch (EMFSecurityException e)
        {
        	AUDIT_LOGGER.log(SDSLevel.ERROR, e);
        	AUDIT_LOGGER.debug("[EMFSecurityException] Error retrieving notification object at :" + path.get_value());

        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new Object[] {path.get_value()});
        }
        finally
        {
            if(cmPort != null)
            {
                cmPort.close();
            }
        }

        // Make sure we got the object
        if (bc == null || bc.length == 0)
        {
        	// An empty or missing result means the path matched nothing.
        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new String[] {path.get_value()});
        }

        //Validate the passed in path.
        BaseClass notifList = null;
        // Only agents and reports are accepted here. Pinboards are rejected, unlike in
        // getNotificationObject.
        if (bc[0] instanceof BaseAgentDefinition || bc[0] instanceof BaseReport)
        {
            boolean hasPermission = AuthenticatorFactory.getInstance()
                                                        .hasPermission(bc[0], "write");
            // Without write permission the method returns null instead of throwing, so callers
            // must check for null.
            if(hasPermission)
            {
                notifList = bc[0];
            }
        }
        else
        {
            throw new DeliveryServiceHandlerException(DlsI18NCode.MSG_DS_INVALID_NOTIFICATION_OBJECT,
                                                      new String[] {path.get_value()});
        }

        return notifList;
    }

    /**
     * Remove the account from the notification list of every object.
     *
     * @throws LocalizableException
     *             Cannot obtain the objects.
     */
    public void removeAllNotifications() throws LocalizableException
    {
        ContentManagerServiceClientPort cm = getCMPort();

        try
        {
            // Properties to retrieve
            PropEnum[] props = { PropEnum.notificationList, PropEnum.searchPath };

            BaseClass[] bc = null;

            try
            {
                cm.signNextRequest("DLS");
                bc = cm.query(new SearchPathMultipleObject(ALL_NOTIFICATIONS), props, null, null);
            }
            catch (EMFSecurityException e)
            {
            	AUDIT_LOGGER.debug(e);
            	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new Object[] {ALL_NOTIFICATIONS});
            }

            // If no records, then we are done
            if (bc != null)
            {
                BaseClass base = null;
                NotificationList list = null;
                String user = getAccountPath();
                // One update is sent per object instead of one batch, so a failure part way leaves
                // the earlier objects already updated.
                for (int i = 0; i != bc.length; i++)
                {
                    base = bc[i];
                    try
                    {
                        list = new NotificationList(base);
                        list.remove(user);
                        cm.signNextRequest("DLS");
                        cm.update(new BaseClass[]{list.getBaseClass()}, null);
                    }
                    catch (DeliveryServiceHandlerException e)
                    {
                        // Skip this object and continue with the next one
                    }
                    catch (EMFSecurityException e)
                    {
                        // list still holds the previous object if the NotificationList constructor
                        // threw, so the path reported may be that of an earlier object, or empty
                        // on the first one.
                        String path = list != null ? list.getBaseClass().getSearchPath().getValue() : "";
                        throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_UPDATE_ERROR, new Object[] {path});
                    }
                }
            }
        }
        finally
        {
            cm.close();
        }
    }

    /**
     * Synchronously validate a service against given options.  This is a synchronous method so
     * it blocks until the validation is complete.
     *
     * @param objectPath The search path of the object to validate.
     * @param options The options specifying the submission service and options.
     * @return An <code>AsynchReply</code> object containing validation messages or just progress.
     * @throws AxisFault If an exception occurs.
     */
    public AsynchReply validate(final SearchPathSingleObject objectPath,
                                final Option[] options)
            throws AxisFault, LocalizableException
    {
        I18NMessageUtil messages = new I18NMessageUtil();

        try
        {
            OptionsRunnable runnable = OptionsRunnableFactory.getRunnable(objectPath, new ParameterValue[0], options, m_headers.getBiBusHeader());
            messages.addMessages(runnable.validate());
        }
        catch (Throwable t)
        {
            if (t instanceof LocalizableException)
            {
                messages.addMessage(new I18NMessage((LocalizableException)t));
            }
            else
            {
                // Always display an error whenever an exception occurs
                messages.addMessage(    new I18NMessage(DlsI18NCode.MSG_DS_GENERAL_ERROR,
                                                        new Object[]{t.getLocalizedMessage()},
                                                        SeverityEnum.error));
            }
        }

        AsynchReply reply = new AsynchReply();
        reply.setDetails(messages.getAsynchDetail());
        reply.setStatus(AsynchReplyStatusEnum.conversationComplete);

        return reply;
    }

    /**
     * Execute the DLS sevices described by the given options.
     *
     * @param objectPath the report to run, or <code>null</code> if unknown.
     * @param parameterValues any parameter values to use when running the report.
     * @param options the service options.
     * @throws AxisFault if an error occurs.
     * @throws LocalizableException if an error needs to be reported to the user.
     */
    public void run(final SearchPathSingleObject objectPath,
                    final ParameterValue[] parameterValues,
                    final Option[] options)
            throws AxisFault, LocalizableException {

    	// The CamCredential header is only set for non-archive deliveries
    	if (!DeliveryServiceImpl.isArchiveDelivery(options)) {
    		// The credential path is looked up and stored before the runnable is created, so a
    		// delayed send can fetch a fresh passport. If the lookup fails, null is stored.
    		String credentialPath = getCredentialPath(m_headers.getBiBusHeader());
        	m_headers.setCamCredential(credentialPath);
    	}
        OptionsRunnable runnable = OptionsRunnableFactory.getRunnable(objectPath, parameterValues, options, m_headers.getBiBusHeader());
        runnable.run();
    }

    /**
     * Get the account associated with these headers.
     *
     * @return The account used for notification.  <code>null</code> is returned
     *         if the account information is not set.
     */
    public String getAccountPath()
    {
        String path = null;

        if (m_account != null)
        {
            // Returns null when no account was loaded. Callers pass that null straight to the
            // notification list.
            path = ObjectModelUtil.getSearchPath(m_account.getSearchPath());
        }

        return path;
    }

    /**
     * Get the notification object object at the given search path.  The object at the given
     * search path should have the delivery markup object as ancestor and have the notification.
     *
     * @param path The search path of the object to add the notification to.
     * @return The notification object object (BaseAgent, BaseReport or Pinboard)
     * @throws DeliveryServiceHandlerException
     *             Invalid notification object.
     * @throws DeliveryServiceHandlerException if an error occurs.
     */
    public BaseClass getNotificationObject(final String path) throws DeliveryServiceHandlerException
    {
        // Properties to retrieve
        PropEnum[] props = { PropEnum.allowNotification,
                PropEnum.notificationList,
                PropEnum.searchPath,
                PropEnum.permissions,
                PropEnum.storeID};

        BaseClass[] bc = null;
        ContentManagerServiceClientPort cmPort = null;
        try
        {
            cmPort = getCMPort();
            cmPort.signNextRequest("DLS");
            // The query returns objects of any type. The type check below accepts only agents,
            // reports and pinboards, and uses only the first result.
            bc = cmPort.query(path, props, null, null);
        }
        catch (SDKClientException e)
        {
        	AUDIT_LOGGER.log(SDSLevel.ERROR, e);
        	AUDIT_LOGGER.debug("[SDKClientException] Error retrieving notification object at :" + path);

        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new Object[] {path}, e);
        }
        catch (EMFSecurityException e)
        {
        	AUDIT_LOGGER.log(SDSLevel.ERROR, e);
        	AUDIT_LOGGER.debug("[EMFSecurityException] Error retrieving notification object at :" + path);

        	throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new Object[] {path});
        }
        finally
        {
            if(cmPort != null)
            {
                cmPort.close();
            }
        }

        // Make sure we got the object
        if (bc == null || bc.length == 0)
        {
            // An empty or missing result means nothing exists at the path, or the caller cannot
            // see it.
            throw new DeliveryServiceHandlerException(I18NCode.GEN_CM_QUERY_ERROR, new String[] {path});
        }

        // If the object is not a delivery object throw an exception
        if (!(bc[0] instanceof BaseAgentDefinition) && !(bc[0] instanceof BaseReport)
            && !(bc[0] instanceof Pinboard))
        {
            throw new DeliveryServiceHandlerException(DlsI18NCode.MSG_DS_INVALID_NOTIFICATION_OBJECT,
                                                      new String[] {path});
        }

        return bc[0];
    }

    /**
     * Get the notification object object at the given search path.  The object at the given
     * search path should have the delivery markup object as ancestor and have the notification.
     *
     * @param path The search path of the object to add the notification to.
     * @return The notification object object (BaseAgent, BaseReport or Pinboard)
     * @throws DeliveryServiceHandlerException if an error occurs.
     */
    public BaseClass getNotificationObject(final SearchPathSingleObject path) throws DeliveryServiceHandlerException
    {
        if (path == null)
        {
            throw new DeliveryServiceHandlerException(I18NCode.MSG_OBJECT_IS_NULL);
        }
        // A null path is rejected before the query so the error says the object is null instead of
        // reporting a query failure.
        return getNotificationObject(path.get_value());
    }

    ///// Protected methods. /////

    /**
     * Get the content manager service port.
     *
     * @return A <code>ContentManagerServiceClientPort</code> object.
     */
    protected ContentManagerServiceClientPort getCMPort()
    {
        // A new port is made on each call, so every caller must close the one it gets.
        return Client.instance().getContentManagerServiceClient(m_headers);
    }

    /**
     * Get the account information for the system.
     *
     * @return An <code>Account</code> object.
     */
    protected Account getAccount()
    {
        UserAccountUtil util = new UserAccountUtil(m_headers);
        return util.getUserAccount();
    }

    ///// Private helper methods. /////

    /**
     * Gets the credential path for the user from the system.
     *
     * @return String representing the credential path.
     */
    private String getCredentialPath(final BiBusHeader header)
    {
        String path = null;

        try
        {
            Credential cred = AuthenticatorFactory.getInstance().getCredential(header);
            StringProp credProp = null != cred ? cred.getSearchPath() : null;
            path = null != credProp ? credProp.getValue() : null;

            if (path != null)
            {
            	// Side effect: the passed header's CAM part also receives the credential path.
            	header.getCAM().setCAMCredentialPath(path);
            }
        }
        catch (SDKClientException e)
        {
            SDSLogger.getLogger(DLSCategory.TRACE).debug("[SDKClientException] Error when retrieving the credential for the user, delayed message sending may be affected if the passport expires.");
            SDSLogger.getLogger(DLSCategory.TRACE).debug(e);
        }
        catch (EMFSecurityException e)
        {
        	SDSLogger.getLogger(DLSCategory.TRACE).debug("[EMFSecurityException] Error when retrieving the credential for the user, delayed message sending may be affected if the passport expires.");
            SDSLogger.getLogger(DLSCategory.TRACE).debug(e);
        }
        catch (Throwable e)
        {
        	SDSLogger.getLogger(DLSCategory.TRACE).debug("[Throwable] Error when retrieving the credential for the user, delayed message sending may be affected if the passport expires.");
            SDSLogger.getLogger(DLSCategory.TRACE).debug(e);
        }

        return path;
    }

    /**
     * Utility function to extract an email address.
     *
     * @param prop The property to extract the address from.
     * @return A String email address, or <code>null</code> if none exists.
     */
    private String getAddress(final AddressSMTPProp prop)
    {
        String email = null;

        if(prop != null)
        {
            AddressSMTP addSMTP = prop.getValue();

            if(addSMTP != null)
            {
                email = addSMTP.get_value();
            }
        }

        return email;
    }

    /**
     * Checks to see if the user account has a valid notification email address.
     * If the address is missing it is taken from the account's email address, or
     * the default address, and set on the account object stored in this object.
     *
     * @return <code>true</code> if email address is updated.
     * @throws DeliveryServiceHandlerException
     */
    private boolean validateNotificationEmail() throws DeliveryServiceHandlerException
    {
        boolean needsUpdate = false;

        // If we do not have a notification address in the user settings
        String notificationEmail = getAddress(
                m_account.getNotificationEMail());

        // An empty string counts as missing, the same as null.
        if (notificationEmail == null || notificationEmail.length() == 0)
        {
            // Lets see if we have an email address we can use.
            notificationEmail = m_account.getEmail() != null ? m_account.getEmail().getValue() : null;
            if (notificationEmail == null || notificationEmail.length() == 0)
            {
            	String warningMsg = new StringBuilder( "The user, " ).append(m_account.getSearchPath().getValue())
                                      .append(", doesn't have an email address. Set to default email address so that he/she can receive notificaitons.")
                                      .toString();
            	AUDIT_LOGGER.log(SDSLevel.WARN, null, new Object[] {warningMsg});
                // As a last resort the fixed DEFAULT_EMAIL is used, so the account always ends
                // with some address. A warning is logged.
                notificationEmail = DEFAULT_EMAIL;
            }
            // Add this to the notification address
            AddressSMTP addSMTP = new AddressSMTP(notificationEmail);
            AddressSMTPProp prop = new AddressSMTPProp();
            prop.setValue(addSMTP);
            // This is set on the held account object. The caller must include the account in the
            // update for it to be stored.
            m_account.setNotificationEMail(prop);
            needsUpdate = true;
        }

        return needsUpdate;
    }
}
