package com.norbevia.dls.smtp.queue;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.MalformedAddressException;
import com.norbevia.dls.smtp.SMTPDeliveryChannel;
import com.norbevia.dls.smtp.SMTPDispatcher;
import com.norbevia.dls.smtp.smtpRules.SmtpActionsManager;
import com.norbevia.dls.smtp.smtpRules.SmtpRuleAction;
import com.norbevia.dls.smtp.transport.TransportConnectionException;
import com.norbevia.dls.smtp.transport.TransportException;
import com.norbevia.dls.smtp.transport.TransportSendException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jms.ChannelStatus;
import com.norbevia.jsmcommon.jms.IDeliverable;
import com.norbevia.jsmcommon.jms.IDeliveryChannel;
import com.norbevia.jsmcommon.jms.client.BiBusMonitorUtil;
import com.norbevia.jsmcommon.jms.client.JMSConnection;
import com.norbevia.jsmcommon.jms.provider.NCJMSObjectMessage;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.ibm.cognos.jsmcommon.jms.JMSException;
import com.ibm.cognos.jsmcommon.jms.Message;
import com.ibm.cognos.jsmcommon.jms.MessageConsumer;
import com.ibm.cognos.jsmcommon.jms.MessageListener;
import com.ibm.cognos.jsmcommon.jms.ObjectMessage;
import com.ibm.cognos.jsmcommon.jms.Queue;
import com.ibm.cognos.jsmcommon.jms.QueueSender;
import com.ibm.cognos.jsmcommon.jms.QueueSession;
import com.ibm.cognos.jsmcommon.jms.Session;

import java.util.Locale;

/**
 * This class manages the creation of queue listening sessions including the
 *
 * <li>correct number of sessions,
 * <li>retries if there are transport connection errors
 * <li>handling of failed deliveries
 *
 * It is a singleton and should be stopped when no longer needed.
 */
public class SMTPQueueConsumerManager implements Runnable
{
//------------------------------------------
// Static Data
//------------------------------------------

    private static final String REQUEST_OPERATION = "dispatchMessage";

    /** Maximum number of sessions to create if no property found. */
    private static final int DEFAULT_MAX_SESSIONS = 10;

    /** Default interval for contacting the mail server after a connection error. */
    private static final int DEFAULT_MAIL_SERVER_RETRY_INTERVAL = 10;

    private static int DEFAULT_RESEND_COUNT = 1;

    private static SMTPQueueConsumerManager m_instance = new SMTPQueueConsumerManager();
//------------------------------------------
// Instance Data
//------------------------------------------

    private int m_sessionCount = 0;
    private int m_maxSessions = DEFAULT_MAX_SESSIONS;
    private int m_serverRetryInterval = DEFAULT_MAIL_SERVER_RETRY_INTERVAL;
    private JMSConnection m_connection;

    private IDeliveryChannel m_channel;
    private boolean m_started;
    private Thread m_managerThread;

// Initialization code

    private SMTPQueueConsumerManager()
    {
        //instantiate the dispatcher and an SMTPDeliveryChannel wrapping it
        SMTPDispatcher dispatcher = new SMTPDispatcher();
        m_channel = new SMTPDeliveryChannel(dispatcher);

        //set the channel for the dispatcher so when the dispatcher is called,
        //it can get its SMTPdeliverychannel
        dispatcher.setChannel(m_channel);
    }

    public static SMTPQueueConsumerManager getInstance()
    {
        return m_instance;
    }

    /**
     * Replaces a running instance with a freshly started one,
     * e.g. after changing connection count properties.
     */
    public static void reset()
    {
        try
        {
            // A stopped instance is left alone; only a running manager is replaced by a fresh one
            // that rereads the properties.
            if (!m_instance.isStopped())
            {
                m_instance.stop();
                // A new instance is built rather than restarted, so it also gets a new dispatcher
                // and channel.
                m_instance = new SMTPQueueConsumerManager();
                m_instance.start();
            }
        }
        catch (JMSException e)
        {
            // Do nothing.
        }
    }

//------------------------------------------
// Instance Methods
//------------------------------------------
    /**
     * Starts the monitoring of the email queue
     *
     * @throws JMSException
     */

    public synchronized void start() throws JMSException
    {
        if (!isStopped())
        {
            return;
        }

        try
        {
            int val = CRNProperties.getInstance().getIntProperty("max.smtp.connections", DEFAULT_MAX_SESSIONS);

            // Values below 1 from the properties are ignored and the previous setting stays in
            // place.
            if (val >= 1)
            {
                m_maxSessions = val;
            }

            int retry = CRNProperties.getInstance().getIntProperty("smtp.reconnection.delay", DEFAULT_MAIL_SERVER_RETRY_INTERVAL);

            if (retry >= 1)
            {
                m_serverRetryInterval = retry;
            }

            // The connection is started before the manager thread so sessions can be created on it
            // at once.
            m_connection = this.createJMSConnection();
            m_connection.start();

            m_managerThread = new Thread(this, "SMTPQueueConsumerManager");
            // A daemon thread does not keep the JVM alive at shutdown if stop() is never called.
            m_managerThread.setDaemon(true);
            m_managerThread.start();

            // m_started is set last, so a failure above leaves the manager stopped and start() can
            // be called again.
            m_started = true;
        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[] { e.getLocalizedMessage() });
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Exception starting the SMTPQueueConsumerManager");
            // A connection made before the failure is closed, so a retry of start() leaves none open.
            if (m_connection != null)
            {
                m_connection.close();
                m_connection = null;
            }
            throw e;
        }

    }

    /**
     * Stops the monitoring of the email queue
     *
     * @throws JMSException
     */

    public synchronized void stop() throws JMSException
    {

        if (isStopped())
        {
            return;
        }
        // The flag is cleared first so the run loop and the session-creation loop exit once they
        // wake up.
        m_started = false;
        try
        {
            m_managerThread.interrupt();

            m_connection.close();
        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[] { e.getLocalizedMessage() });
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Exception stopping the SMTPQueueConsumerManager");
            throw e;
        }

        // The thread is interrupted a second time in case it went back into a wait after the first
        // interrupt.
        m_managerThread.interrupt(); // If the Manager was sleeping.

        m_sessionCount = 0;
        m_connection = null; // Throw away, it is unusable anyway.
    }

    /**
     * Returns true if the manager is stopped
     */
    public synchronized boolean isStopped()
    {
        return !m_started;
    }

    public void run()
    {
        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager entering run");

        while (!this.isStopped())
        {
            try
            {
                this.checkMailServerOk();

                synchronized (this)
                {
                    // Sessions are created up to the maximum only while started; m_sessionCount is
                    // cleared in stop() so a restart builds a full set again.
                    while (m_sessionCount < m_maxSessions && m_started)
                    {
                        //create a new listeningSession
                        createListeningSession();
                        m_sessionCount++;
                    }
                    // Wait until interrupted.
                    try
                    {
                        // The manager thread parks here holding no lock until stop() interrupts
                        // it, then run() checks isStopped() again.
                        this.wait();
                    }
                    catch (InterruptedException e)
                    {
                        //allow a restart or a new monitoring session
                    }
                }

            }
            catch (JMSException e)
            {
                // Log and retry...
                SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
                try
                {
                    // After a JMS error, creation of the remaining sessions is retried every 10
                    // seconds, regardless of smtp.reconnection.delay.
                    Thread.sleep(10000);
                }
                catch (InterruptedException e1)
                {
                    // just try again...
                }
            }
        }
        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager exiting run");
    }

    private void checkMailServerOk()
    {
        // -1 means check without limit. With retryTimes 3, the server is tested at count 1, 2 and
        // 3 and the method returns after the third wait even if the server is still down.
        int retryTimes = -1;
        int count = 1;
        do
        {
            ChannelStatus cs = m_channel.isChannelAvailable();
            //get the actual boolean value returned inside of the ChannelStatusObject
            boolean channelOk = cs.getStatus();

            if (channelOk)
            {
                SDSLogger.getLogger(DLSCategory.TRACE).debug("SMTPQueueConsumerManager: The mail server status is Ok");
                break;
            }
            Exception ex = cs.getException();
            if (null != ex)
            {
                // Use the delay and retry count from the exception's rule action when available.
                if (ex instanceof TransportConnectionException)
                {
                    SDSLogger.getLogger(DLSCategory.TRACE).debug("SMTPQueueConsumerManager: Problem with mail server " + TransportConnectionException.class.getSimpleName() + ", " + cs);
                    try
                    {
                        TransportConnectionException tce = (TransportConnectionException) ex;
                        // The rule's resend delay replaces the configured interval but is never
                        // allowed below 10 seconds; for example, a rule delay of 3 gives a 10
                        // second wait.
                        this.m_serverRetryInterval = tce.getAction().getBehaviour().getResends().getDelaySeconds();

                        if (m_serverRetryInterval < DEFAULT_MAIL_SERVER_RETRY_INTERVAL)
                        {
                            this.m_serverRetryInterval = DEFAULT_MAIL_SERVER_RETRY_INTERVAL;
                        }
                        // A resend number from the rule caps the checks; when none is found,
                        // retryTimes stays -1 and the loop keeps checking until the server is
                        // reachable or the thread is interrupted.
                        retryTimes = tce.getAction().getBehaviour().getResends().getNumber();

                    }
                    catch (Exception ex1)
                    {
                        SDSLogger.getLogger(DLSCategory.TRACE).debug("SMTPQueueConsumerManager: " + TransportConnectionException.class.getSimpleName() + " rules error so will apply default behaviour");
                    }

                    SDSLogger.getLogger(DLSCategory.TRACE).debug("SMTPQueueConsumerManager: " + TransportConnectionException.class.getSimpleName() + " using delayInterval " + this.m_serverRetryInterval + " seconds, retryTimes " + retryTimes);

                }
            }

            count++;

            SDSLogger.getLogger(DLSCategory.TRACE).debug("SMTPQueueConsumerManager: Problem with mail server, will test again in " + this.m_serverRetryInterval + " seconds");

            synchronized (this)
            {
                try
                {

                    // delay until next check
                    wait(this.m_serverRetryInterval * 1000);
                }
                catch (InterruptedException e1)
                {
                    // The interrupt flag is restored so run() and the later wait() can see that
                    // the manager was interrupted.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

        }
        while (retryTimes == -1 || count <= retryTimes);
    }

    private QueueSession createListeningSession() throws JMSException
    {
        // Create session then listener.
        // Listener is passed a ref on the new session.
        QueueSession qs = m_connection.createQueueSession(false, javax.jms.Session.CLIENT_ACKNOWLEDGE);
        Queue queue = qs.createQueue(JMSProperties.getInstance().getProperty(JMSProperties.EMAIL_QUEUE_NAME));

        // Each listener keeps its own session so a failed message can be recovered on the session
        // that received it.
        MessageListener listener = new SMTPQueueMessageListener(qs);

        MessageConsumer mc = qs.createReceiver(queue);
        mc.setMessageListener(listener);

        return qs;
    }

    private void recoverSession(SMTPQueueMessageListener listener)
    {
        Session session = listener.getSession();

        if (session != null)
        {
            try
            {
                session.recover(); // Causes it to be resent to any receiver.
            }
            catch (JMSException e)
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, e);
            }
        }
    }

    /**
     * Dispatches a queued message and applies the rule action on failure.
     *
     * @param message
     *            The Message
     */
    protected void dispatchMessage(Message message, SMTPQueueMessageListener listener)
    {

        // Logging context initialization
        ThreadProperties.setProperty("componentID", "DLS");
        ThreadProperties.setProperty("requestOperation", SMTPQueueConsumerManager.REQUEST_OPERATION);
        String eventID = null;
        int eventID_index = 0;
        try
        {
            eventID = message.getStringProperty("eventID");
            eventID_index = message.getIntProperty("eventID_index_for_future_use"); // For future use; currently not set
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.dispatchMessage with EventId: " + eventID + " Event Index: " + eventID_index);
        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.dispatchMessage error extracting message props: " + e.getLocalizedMessage());
        }

        // On a conversion failure the deliverable is null, and dispatch then fails into the
        // default rule action below.
        IDeliverable deliverable = this.getDeliverable(message);

        // Dispatch, then acknowledge. On failure, take the rule action from a
        // TransportException, or the default action for other errors (none for
        // malformed addresses), and apply recover, fail mail and error queue.
        try
        {
            m_channel.dispatch(deliverable);
            handleAcknowledgeAction(message, listener, null);  // No failure further down
        }
        catch (Throwable t)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[] { "Error sending message [eventID=" + eventID + " eventID_index=" + eventID_index + " Exception: " + t.getLocalizedMessage() });

            SmtpRuleAction action = null;
            TransportException te = null;

            // A TransportException carries its own rule action. A malformed address gets no
            // action, so it is only acknowledged and reported as FAILED. Any other error uses the
            // default action and is wrapped so the later steps always receive a
            // TransportException.
            if (t instanceof TransportException)
            {
                te = (TransportException) t;
                action = te.getAction();
            }
            else if (t instanceof MalformedAddressException)
            {
                // no action for malformed so purge it if there is a failure
            }
            else
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(t);

                action = SmtpActionsManager.instance().getDefaultAction();

                // Wrap other errors in a TransportSendException.
                if (t instanceof LocalizableException)
                {
                    LocalizableException le = (LocalizableException) t;
                    te = new TransportSendException(le.getI18NCode());
                }
                else
                {
                    String additionalErrorMessage = t.getLocalizedMessage();
                    additionalErrorMessage = additionalErrorMessage == null ? "" : additionalErrorMessage;

                    String[] params = new String[]{additionalErrorMessage};
                    te = new TransportSendException(DlsI18NCode.MSG_DS_GENERAL_ERROR, params, t);
                }
            }
            // Apply actions.
            if (action != null)
            {
                if (action.recover())
                {
                    SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index + " error - action.recover()");
                    this.handleRecoverAction(message, listener, deliverable, te);
                }
                else
                {
                    if (action.failMail())
                    {
                        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index + " error - action.failMail()");
                        // The cast assumes that every deliverable on this channel is an
                        // EmailOptionsDeliverable.
                        doFailMail((EmailOptionsDeliverable) deliverable, te);
                    }

                    if (action.errorQueue())
                    {
                        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index + " error - action.errorQueue()");
                        handleErrorQueueAction(message, listener, deliverable);
                    }
                    // Behavior for not addressed type
                    this.handleAcknowledgeAction(message, listener, t);
                }
            }
            else
            {
                this.handleAcknowledgeAction(message, listener, t);
            }
        }
    }

    private void handleAcknowledgeAction(Message message, SMTPQueueMessageListener listener, Throwable t)
    {
        String eventID = null;
        // The status stays FAILED unless acknowledge() succeeds, so a failed acknowledgement is
        // reported as a failure.
        EventStatus status = EventStatus.FAILED; // Default to failed for notification
        int eventID_index = 0;
        String credentialPath = null, passport = null;

        try
        {
            eventID = message.getStringProperty("eventID");
            eventID_index = message.getIntProperty("eventID_index_for_future_use"); // For future use; currently not set
            credentialPath = message.getStringProperty("credentialPath");
            passport = message.getStringProperty("passport");

            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index);
        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction error extracting message props: " + e.getLocalizedMessage());
        }

        try
        {
            message.acknowledge();
            status = EventStatus.SUCCEEDED;

            // Change back from to successful notification if previous action was malformed address
            if (t != null)
            {
                // A malformed address is acknowledged, to remove it from the queue, but it is
                // still reported to the monitor as failed.
                if (t instanceof MalformedAddressException)
                {
                    status = EventStatus.FAILED;
                }
            }

            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index + " message acknowledged with status " + status);
        }
        catch (JMSException jmse)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, jmse);
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " JMSException: " + jmse);
        }
        finally
        {
            // Status notification then cleanup
            try
            {
                // The monitor is only notified when the message carried an eventID.
                if (eventID != null && status != null)
                {
                    BiBusMonitorUtil.callMonitorServiceNotify(passport, credentialPath, eventID, eventID_index, status);
                }
                else
                {
                    SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId null - MS.notify not required");
                }
            }
            catch (SDKClientException e)
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index + " SDKClientException: " + e);
                SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, e);
            }
            catch (EMFSecurityException e)
            {
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPQueueConsumerManager.handleAcknowledgeAction with EventId: " + eventID + " Event Index: " + eventID_index + " EMFSecurityException: " + e);
                SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, e);
            }
        }
    }

    private void handleRecoverAction(Message message, SMTPQueueMessageListener listener, IDeliverable deliverable, TransportException te)
    {
        boolean msgRedelivered = false;
        int redeliveredCount = 0;

        try
        {
            msgRedelivered = message.getJMSRedelivered();
            redeliveredCount = message.getIntProperty("redelivered.count");
        }
        catch (JMSException e)
        {
            // Property not set - first delivery
        }

        // Rule based redelivery - not JMS detected redelivery
        SmtpRuleAction action = te.getAction();

        // When the rule gives no action, one resend is allowed by default; a resends value of -1
        // lifts the limit entirely.
        int resend_max = (action != null) ? action.resends() : DEFAULT_RESEND_COUNT;

        // A resend count of -1 means resend forever. A message redelivered
        // by JMS without a redelivery count is not resent again.
        if ((resend_max != -1 && redeliveredCount >= resend_max) || (msgRedelivered && redeliveredCount == 0))
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Reached redeliver max, sending fail message");
            if (action != null)
            {
                if (action.failMail())
                {
                    doFailMail((EmailOptionsDeliverable) deliverable, te);
                }
            }
            if (action != null && action.errorQueue()) // sends to backup queue
            {
                handleErrorQueueAction(message, listener, deliverable);
            }
            // The message is acknowledged with a null cause so the monitor is told SUCCEEDED even
            // though delivery to the mail server failed; this stops further redelivery.
            this.handleAcknowledgeAction(message, listener, null); // NO failure to deliver message to SMTP server
        }
        else
        {
            try
            {
                // The rule's delay in seconds travels on the message as a string property so the
                // redelivery can be held back; if the property cannot be set, the message is
                // recovered with no delay.
                message.setStringProperty(JMSProperties.RECOVER_DELAY_NAME.getKey(), String.valueOf(action.getBehaviour().getResends().getDelaySeconds()));
            }
            catch (JMSException e1)
            {
                // Will be retried with no timing delays if this fails.
            }
            // Recovering the session hands every unacknowledged message in that session back for
            // redelivery, not just this one.
            this.recoverSession(listener);
        }
    }

    /**
     * Dispatches a fail notification.
     *
     * @param eod
     *            The deliverable that failed.
     */
    private void doFailMail(EmailOptionsDeliverable eod, TransportException te)
    {
        // A message whose body could not be read has no deliverable to build a fail mail from.
        if (eod == null)
        {
            return;
        }
        try
        {
            Locale locale = eod.getLocale();
            String msg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_SENT_FAILURE_NOTIFICATION, locale);

            // Make an additional AddInfo call back to the Monitor with this msg
            String eventID = OptionUtils.extractEventIDfromOptions(eod.getOptions());
            if (eventID != null)
            {
                BiBusMonitorUtil.callMonitorServiceAddInfoMsg(msg, eventID);
            }

            ((SMTPDeliveryChannel)m_channel).dispatchFailMessage(eod, te);

        }
        catch (LocalizableException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, e);
        }
    }

    private void handleErrorQueueAction(Message message, SMTPQueueMessageListener listener, IDeliverable deliverable)
    {

        // Copy the message content to the backup queue.
        Queue queue;

        try
        {
            QueueSession qs = m_connection.createQueueSession(false, javax.jms.Session.CLIENT_ACKNOWLEDGE);
            queue = qs.createQueue(JMSProperties.getInstance().getProperty(JMSProperties.EMAIL_BACKUP_QUEUE_NAME));

            ObjectMessage om = qs.createObjectMessage();
            // Only the object body is copied to the backup queue; message properties such as
            // eventID are not carried over.
            om.setObject(deliverable);
            QueueSender sender = qs.createSender(queue);
            sender.send(om);
            // The session served this one copy only.
            qs.close();
        }
        catch (JMSException e)
        {
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, e);
        }

    }

    private IDeliverable getDeliverable(Message message)
    {
        IDeliverable deliverable = null;

        try
        {
            // The cast throws ClassCastException for any other message type; the Throwable handler
            // logs it and returns null.
            NCJMSObjectMessage bm = (NCJMSObjectMessage) message;

            // Extract the deliverable, then clear the message body.
            deliverable = (IDeliverable) bm.getObject();
            // The body is cleared once the deliverable has been read, so it is no longer held in
            // the message.
            message.clearBody();
        }
        catch (JMSException e)
        {
            this.logPreDeliveryError(I18NCode.MSG_UNABLE_RECOVER_JMS_MESSAGE);
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
        }
        catch (Throwable e)
        {
            this.logPreDeliveryError(I18NCode.MSG_UNABLE_RECOVER_JMS_MESSAGE);
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
        }

        return deliverable;
    }

    private void logPreDeliveryError(I18NCode i18Ncode)
    {
        // Errors that abort delivery before it starts are logged as errors.
        SDSLogger.getLogger(
            JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, i18Ncode);
    }

    private JMSConnection createJMSConnection() throws JMSException
    {
        JMSConnection conn = null;

        try
        {
            conn = new JMSConnection("SMTP");
        }
        catch (Exception e)
        {
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.DEBUG, I18NCode.GEN_3RD_PARTY_FAULT, new String[] { e.getMessage() });
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.INFO, I18NCode.MSG_BINDING_CONTEXT_CLASSPATH_ERROR);

            // Log that we are giving up.
            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.FATAL, I18NCode.MSG_UNABLE_EST_JMS_CONNECTION);

            // Any construction failure is rethrown as a JMSException, so start() only has to
            // handle one exception type.
            throw new JMSException(e.getLocalizedMessage());
        }

        return conn;
    }

}
