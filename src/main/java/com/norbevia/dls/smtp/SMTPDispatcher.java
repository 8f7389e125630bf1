/*
 * Sends one prepared MIME message per call over a caller-supplied JavaMail Transport, after
 * enforcing a per-sender message limit kept in a static map that a scheduled task clears every 120
 * seconds. send validates the packet, checks the limit and resolves recipients. It then writes the
 * submission to the audit log and transmits with partial sending enabled, reporting outcomes to
 * the BiBus monitor service under the packet's event ID. Failures become localized exceptions,
 * with processException and logError reporting each exception in a JavaMail chain. setChannel must
 * be called before send, because send reads the session count from the channel first.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.DLSVersionInfo;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.transport.TransportSendException;
import com.norbevia.dls.smtp.transport.TransportSendNoMessagesException;
import com.norbevia.dls.smtp.transport.TransportSendNoRecipientsException;
import com.norbevia.jsmcommon.audit.CommonServiceLogUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jms.IDeliveryChannel;
import com.norbevia.jsmcommon.jms.client.BiBusMonitorUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.sun.mail.smtp.SMTPMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Transport;
import javax.mail.internet.AddressException;

import org.apache.commons.io.output.CountingOutputStream;

/**
 * Class responsible for delivering emails via SMTP protocol
 */
public class SMTPDispatcher 
{
	/**
	 * Created lazily by commonServiceLogUtil and reconfigured for each packet, so its path,
	 * tracking info and user name reflect the most recent packet.
	 */
	CommonServiceLogUtil mCommonServiceLogUtil;
	/**
	 * Audit category passed to CommonServiceLogUtil.getLogUtil on first use.
	 */
	final String category = "Audit.RTUsage.DLS";
	/**
	 * Messages allowed per sender within one reset window when the limit.per.email.sender property
	 * is unset.
	 */
	final int DEFAULT_EMAIL_LIMIT=500;
	IDeliveryChannel channel;
	/**
	 * Shared by all instances; maps the sender address string to the number of messages counted
	 * for it since the last reset.
	 */
	static final ConcurrentHashMap<String, Integer> emailSenderMap = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Task to reset the email count of senders
	 */
	class ResetTask implements Runnable
	{
		ConcurrentHashMap<String, Integer> senderMap;
		public ResetTask(ConcurrentHashMap<String, Integer> map)
		{
			this.senderMap = map;
		}
		public void run()
		{
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Reset the emailSender HashMap");
			// Clearing the whole map starts a fresh window for every sender at once, rather than
			// expiring each sender's count on its own schedule.
			senderMap.clear();
		}
	}

	
	public SMTPDispatcher()
	{
	 // Each constructed dispatcher starts its own scheduler thread; the first reset runs
	 // immediately (delay 0) and then every 120 seconds on the shared static map.
	 ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
	
	 //this is the period at which the timer is run in seconds
	 int period = 120;
	 executorService.scheduleAtFixedRate(new ResetTask(emailSenderMap), 0, period, TimeUnit.SECONDS);
	}
	
	public void dispatch( MailPacket mp, Transport transport) throws LocalizableException
	{
		send( mp, transport);
	}	
	
	public void setChannel ( IDeliveryChannel c )
	{
		this.channel = c;
	}
	
	/**
	 * Returns normally either after delivery or when the sender is over the limit, in which case
	 * nothing is sent and no exception is raised; delivery failures surface as
	 * LocalizableException subclasses, and more than one message raises IllegalStateException.
	 */
	public void send(MailPacket packet, Transport transport) throws LocalizableException
	{
		// Throws NullPointerException if setChannel has not been called.
		int session_count = channel.getSessionCount();
		String senderAddress ="";
    	try
        {
    		SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.DEBUG, I18NCode.MSG_SMTP_SERVER_SESSION_STARTED, new Object[]{new Integer(session_count),packet.session.getProperties().getProperty(SMTPProperties.HOST),packet.session});
            if (packet.mimeMessages == null || packet.mimeMessages.length == 0) {
            	throw new TransportSendNoMessagesException(DlsI18NCode.MSG_DS_GENERAL_ERROR,new String[]{"SMTPDispatcher.send() No messages to send"});
			}

            if (packet.mimeMessages.length > 1){
            	throw new IllegalStateException("SMTPDispatcher.send() only supports delivery on one mimeMessage, but requested to send " + packet.mimeMessages.length);
            }

            // get the first event ID to pass to the BiBus monitoring service
            String eventID = OptionUtils.extractEventIDfromOptions(packet.options);
            // The deliverable must be an EmailOptionsDeliverable, otherwise this cast throws
            // ClassCastException; its locale is used for the delivered and not-delivered messages
            // sent to the monitor.
            Locale locale = ((EmailOptionsDeliverable)(packet.deliverable)).getLocale();
            try
            {  

               //check for email limit
               String limitPerEmailSender = CRNProperties.getInstance().getProperty("limit.per.email.sender");
               int limitEmail = DEFAULT_EMAIL_LIMIT;
               
               if (limitPerEmailSender != null)
               {
            	   // A value that is not an integer throws NumberFormatException, which the
            	   // generic handler below only logs, so the message is then sent without any
            	   // limit check.
            	   limitEmail = Integer.valueOf(limitPerEmailSender).intValue();
               }
               // If the message has no sender, toString on null throws and, as above, delivery
               // continues unchecked and uncounted.
               senderAddress = packet.mimeMessages[0].getSender().toString();
                // The count is raised in one atomic step, so concurrent sends from one sender all
                // count; a message over the limit is counted too, which keeps the sender over it.
                Integer value = emailSenderMap.merge(senderAddress, new Integer(1), Integer::sum);
                // Example with the default limit of 500: the 500th message in a window yields 500
                // and is sent, the 501st yields 501 and is dropped, and later ones stay dropped
                // until ResetTask clears the map.
                if (value.intValue() > limitEmail)
                {
                   SDSLogger.getLogger(DLSCategory.RUNTIME).debug("The sender["+senderAddress+"] reaches limit["+limitEmail+"].");
                   // Silent return: the finally block still logs session completion, but the
                   // caller sees success and the monitor receives nothing.
                   return;
                }
                 
            }
            catch(MessagingException e)
            {
            	SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{ e.getMessage()});
            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            }
            catch (Exception e)
            {
            	// Any other failure in the limit check is only logged, and sending proceeds.
            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            }
            Address [] recips = null;
            try
            {  
                // getAllRecipients parses the recipient headers, so a malformed address surfaces
                // here as a MessagingException before anything is logged or sent.
                recips = packet.mimeMessages[0].getAllRecipients();
            } 
            catch (MessagingException mse) 
            {
                String detail = "";
                if (mse instanceof javax.mail.internet.AddressException) {
                    // For an AddressException, getRef is the offending address text; otherwise the
                    // cause's message, if any, serves as detail.
                    detail = ((javax.mail.internet.AddressException) mse).getRef();
                } else {
                    Throwable cause = mse.getCause();
                    if (cause != null) {
                        detail = cause.getMessage();
                    }
                }
                String detailedMessage = mse.getLocalizedMessage();
                if (detail != null && detail.length() > 0) {
                    // For example a localized message "Illegal address" with ref "bob@" becomes
                    // "Illegal address - 'bob@'".
                    detailedMessage += " - '" + detail + "'";
                }
            	logError(I18NCode.MSG_SMTP_MSG_ADDRESS_INVALID,new String[]{detailedMessage},eventID);
            	throw new MalformedAddressException(I18NCode.MSG_SMTP_MSG_ADDRESS_INVALID, new String[]{detailedMessage});
            }
            // A message with no recipients at all is rejected here, to both the monitor and the
            // audit log, before any submission is logged.
            if (recips == null || recips.length == 0)
            {
            	logError(I18NCode.MSG_NO_VALID_RECIPIENTS,null,eventID);
                commonServiceLogUtil(packet).logDLSError(I18NUtil.getMessage(I18NCode.MSG_NO_VALID_RECIPIENTS, locale));
            	throw new TransportSendNoRecipientsException(I18NCode.MSG_NO_VALID_RECIPIENTS);
            }
            try
            {
            	// Wrapping in SMTPMessage allows setSendPartial(true), so the server delivers to
            	// the accepted recipients even when some are rejected; JavaMail then reports the
            	// rejected ones through SendFailedException.
            	SMTPMessage smtpMsg = new SMTPMessage(packet.mimeMessages[0]);
                smtpMsg.setSendPartial(true);
                // saveChanges updates the headers, including the Message-ID read on the next line
                // for the audit record.
                smtpMsg.saveChanges();
                String messageId = smtpMsg.getMessageID();
                // Defaults to false, so unless the property is set to true each resolved recipient
                // is added to the logged options as a to-address array.
                boolean ipfLogEmailRecipientToOnly = getProperty("dls.ipf.log.email.recipient.to.only", false );
                if (!ipfLogEmailRecipientToOnly)
                {
                    // Log per-recipient delivery details
                    try
                    {
                        DeliveryOptionAddressSMTPArray doasa = null;
                        if (recips != null && recips.length > 0)
                        {
                        	doasa = new DeliveryOptionAddressSMTPArray();
                            doasa.setName(DeliveryOptionEnum.toAddress);
                            AddressSMTP address = null;
                            ArrayList<AddressSMTP> arrayList = new ArrayList<AddressSMTP>();
                            // Every recipient, including Cc and Bcc ones, is logged under the
                            // toAddress option name.
                            for (int recipientCnt = 0; recipientCnt < recips.length; recipientCnt++)
                            {
                                address = new AddressSMTP(recips[recipientCnt].toString());
                                arrayList.add(address);
                            }
                            doasa.setValue(arrayList.toArray(new AddressSMTP[arrayList.size()]));
                        }

                        // Merge the main Options, the DeliveryOptions and the recipients together for logging
                        commonServiceLogUtil(packet).logMessageSubmit(packet.params, OptionUtils.mergeOptions( OptionUtils.mergeOptions(packet.options, packet.deliveryOptions), new DeliveryOptionAddressSMTPArray[]{doasa}), messageId);
                    } 
                    catch( Exception ex)
                    {
                    	// A failure while building or writing this audit record is only logged, so
                    	// it does not prevent the send below.
                    	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("ERROR logging email delivery details to the IPF tables: "+ex.toString() );  
                    }
                }
                else
                {
                	// This call is not guarded by its own handler, so a failure here prevents the
                	// send.
                	commonServiceLogUtil(packet).logMessageSubmit(packet.params, OptionUtils.mergeOptions(packet.options, packet.deliveryOptions), messageId);
                }
                try
                {
                	smtpMsg.setSentDate( new Date() );
                    transport.sendMessage(smtpMsg, smtpMsg.getAllRecipients());
                }catch(java.lang.Error e)
                {
                	// If the first attempt throws an Error, the send is attempted once more with
                	// the same message; an Error from this second attempt propagates.
                	transport.sendMessage(smtpMsg, smtpMsg.getAllRecipients());
                }
                // The delivered count is the full recipient count, since sendMessage returned
                // without SendFailedException despite partial sending being enabled.
                String recipients = Integer.toString(smtpMsg.getAllRecipients().length);
                String msg = I18NUtil.getMessage(I18NCode.MSG_EMAIL_DELIVERED, new Object[]{recipients}, locale);
                BiBusMonitorUtil.callMonitorServiceAddInfoMsg(msg, eventID);
            } 
            catch(SendFailedException sfe)
            {
                // Determine the size of the email that failed to be sent so we can include it in the bibus error monitoring service.
            	OutputStream os = new ByteArrayOutputStream();
            	// CountingOutputStream tallies the bytes written to obtain the serialized message
            	// size; write failures are ignored, leaving whatever was counted before them.
            	CountingOutputStream ctr = new CountingOutputStream(os);
            	try 
            	{
            		packet.mimeMessages[0].writeTo(ctr);
            	} catch (IOException e) {
				} catch (MessagingException e) {
				}
				String theMessageSize = getMessageSize( ctr.getByteCount() );
            	//send a success msg to bibus on the valid addresses
                Address [] valids = sfe.getValidSentAddresses();
                // With partial sending, recipients the server accepted are reported as delivered
                // even though the overall call failed.
                if (valids != null)
                {
                    String recipients = Integer.toString(valids.length);
                    String msg = I18NUtil.getMessage(I18NCode.MSG_EMAIL_DELIVERED, new Object[]{recipients}, locale);
                    BiBusMonitorUtil.callMonitorServiceAddInfoMsg(msg, eventID);
                }
                String msg = I18NUtil.getMessage(I18NCode.MSG_EMAIL_NOT_DELIVERED, new Object[]{theMessageSize, sfe.getLocalizedMessage()}, locale);
                BiBusMonitorUtil.callMonitorServiceAddErrorMsg(msg, eventID);

                Address[] invalids = sfe.getInvalidAddresses();
                // When the server named rejected addresses, each gets its own monitor error and
                // TransportSendNoRecipientsException is thrown; processException is skipped in
                // that case.
                if (invalids != null && invalids.length > 0)
                {                	
                	String[] msgs = new String[invalids.length];
                	for (int k = 0; k < invalids.length; k++){
                    	msgs[k] = I18NUtil.getMessage(I18NCode.MSG_UNABLE_TO_SEND_MESSAGE_TO_EMAILADDRESS,new String[]{invalids[k].toString()}, locale);
                	}
                	BiBusMonitorUtil.callMonitorServiceAddErrorMsgs(msgs, eventID);
                	throw new TransportSendNoRecipientsException( I18NCode.MSG_GENERAL_SEND_SMTP_FAIL, new String[]{ sfe.getLocalizedMessage() }, sfe);                	
                }
                // Reached only when no invalid addresses were reported, so the generic
                // TransportSendException carries the failure.
                processException(packet, sfe,eventID);
            	throw new TransportSendException( I18NCode.MSG_GENERAL_SEND_SMTP_FAIL, new String[]{ sfe.getLocalizedMessage() }, sfe);
            }
            catch(MessagingException e)
            {
            	// Determine the size of the email that failed to be sent so we can include it in the bibus error monitoring service.
            	OutputStream os = new ByteArrayOutputStream();
            	CountingOutputStream ctr = new CountingOutputStream(os);
            	try 
            	{
            		packet.mimeMessages[0].writeTo(ctr);
            	} catch (IOException e1) {
				} catch (MessagingException e1) {
				}
				String theMessageSize = getMessageSize( ctr.getByteCount() );
				String msg = I18NUtil.getMessage(I18NCode.MSG_EMAIL_NOT_DELIVERED, new Object[]{theMessageSize, e.getLocalizedMessage()}, locale);
                BiBusMonitorUtil.callMonitorServiceAddErrorMsg(msg, eventID);
                // Reports every exception in the getNextException chain, so a connection or
                // authentication cause wrapped by JavaMail gets its specific message.
                processException(packet, e,eventID);
                // show the root cause of the exception in the log
                debugLogStackTrace(e);
                // show the root cause of the javax mail exception in the log if there is one
                if (e.getNextException() != null)
                	debugLogStackTrace(e.getNextException());
            	throw new TransportSendException( I18NCode.MSG_GENERAL_SEND_SMTP_FAIL, new String[]{ e.getLocalizedMessage() }, e);
            }
                
        } finally {
        	// Runs on every exit path, including the over-limit return and thrown exceptions.
        	SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.DEBUG, I18NCode.MSG_SMTP_SERVER_SESSION_COMPLETED, new String[]{ String.valueOf(session_count) });
        }
	}
	
    /**
     * Returns defaultValue when the property is missing or reading it fails; a present value is
     * true only when it equals "true" ignoring case, so "yes" or "1" yield false.
     */
    private boolean getProperty(String propName, boolean defaultValue)
    {
        boolean result = defaultValue;
        try {
            String property = CRNProperties.getInstance().getProperty(propName);
            if( property != null)
            {
                result = Boolean.valueOf(property).booleanValue();
            }
        } 
        catch(PropertiesException ex) 
        {   
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.WARN, ex );
        }
        catch( Throwable t)
        {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.WARN, t );
        }
        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPDispatcher "+propName+"="+result);
        return result;
    }

	
	/**
	 * Captures the full stack trace, including any cause chain printed by printStackTrace, into
	 * one debug log entry.
	 */
	private void debugLogStackTrace(Throwable e)
	{
		StringWriter sw = new StringWriter ();
		PrintWriter pw = new PrintWriter (sw);
		e.printStackTrace (pw);
		pw.flush ();
		pw.close ();
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("SMTPDispatcher Exception["+e.getClass().getName()+"] "+ sw.toString ());
	}
	
	/**
	 * Each call re-applies the packet's object path, tracking headers and user name to the single
	 * shared instance; if any of these throws NullPointerException, for example when the
	 * deliverable has no user account info, the remaining setters are skipped and the values from
	 * earlier packets stay in place.
	 */
	protected CommonServiceLogUtil commonServiceLogUtil(MailPacket packet) {
		if (null == mCommonServiceLogUtil) {
			mCommonServiceLogUtil = CommonServiceLogUtil.getLogUtil(category, DLSVersionInfo.getBuild());
		}
		try{
			mCommonServiceLogUtil.setObjectPath(getSearchPath(packet));
            mCommonServiceLogUtil.setTrackingInfo(packet.headers);

            EmailOptionsDeliverable eod = (EmailOptionsDeliverable)packet.deliverable;
            mCommonServiceLogUtil.setUserName( eod.getUserAccountInfo().getUserName() );
        }catch(NullPointerException e){
        	mCommonServiceLogUtil.logDLSDebug("headers are null in SMTP dispatcher");
        }
		return mCommonServiceLogUtil;
	}
	
	private String getSearchPath(MailPacket packet) 
	{
		// Null when the packet has no object path.
		return packet.objectPath == null ? null : packet.objectPath.get_value();
	}

	/**
	 * Follows the chain of MessagingException.getNextException links, logging one message per
	 * link: specific messages for authentication failure, unknown host and refused connection, and
	 * a general failure message for anything else. A link that is not a MessagingException ends
	 * the walk.
	 */
	private void processException(MailPacket packet, Exception e, String eventID)
	{
		while (e != null)
		{
		    if (e instanceof AuthenticationFailedException){
				logError(I18NCode.MSG_AUTHENTICATION_ERROR_IN_THE_MAIL_DISPATCHER,null,eventID);
	            commonServiceLogUtil(packet).logDLSError(I18NUtil.getMessage(I18NCode.MSG_AUTHENTICATION_ERROR_IN_THE_MAIL_DISPATCHER, SDSLogger.getLocale()));
		    }
		    else if (e instanceof UnknownHostException){
				logError(I18NCode.MSG_UNKNOWN_MAIL_SERVER_HOST, new String[]{ packet.session.getProperties().getProperty(SMTPProperties.HOST)}, eventID);
	            commonServiceLogUtil(packet).logDLSError(I18NUtil.getMessage(I18NCode.MSG_UNKNOWN_MAIL_SERVER_HOST, new String[]{ packet.session.getProperties().getProperty(SMTPProperties.HOST)}, SDSLogger.getLocale()));
		    }
		    else if (e instanceof java.net.ConnectException){//this is a subclass of java.net.SocketException
		    	String host=packet.session.getProperties().getProperty(SMTPProperties.HOST);
		    	String port=packet.session.getProperties().getProperty(SMTPProperties.PORT);
				logError(I18NCode.MSG_COULD_NOT_CONNECT_TO_MAIL_SERVER, new String[]{ host, port }, eventID );
	            commonServiceLogUtil(packet).logDLSError(I18NUtil.getMessage(I18NCode.MSG_COULD_NOT_CONNECT_TO_MAIL_SERVER, new String[]{ host, port }, SDSLogger.getLocale()));
		    }
		    else
		    {
		    	// Appending "" turns a null exception message into the text "null" instead of
		    	// passing null as a parameter.
		    	logError(I18NCode.MSG_GENERAL_SEND_SMTP_FAIL, new String[]{ e.getMessage()+"" } , eventID );
	            commonServiceLogUtil(packet).logDLSError(I18NUtil.getMessage(I18NCode.MSG_GENERAL_SEND_SMTP_FAIL, new String[]{ e.getMessage()+"" }, SDSLogger.getLocale()));
		    }
		    if (e instanceof MessagingException)
		        e = ((MessagingException)e).getNextException();
		    else
		        e = null;
		}
	}
	
	/**
	 * Logs without forwarding to the monitor, since the event ID is null.
	 */
	void logError(I18NCode code, String[] params)
	{
		logError(code, params, null);
	}
	
	/**
	 * Logs at ERROR and, when an event ID is given, also sends the localized text to the BiBus
	 * monitor; a TaskPersistLayerException from that call is logged rather than thrown, so it does
	 * not mask the original error.
	 */
	void logError(I18NCode code, String[] params, String eventID)
	{
		String msg = null;
		// Messages use the logger's locale, not the recipient's, unlike the delivery messages in
		// send.
		Locale locale = SDSLogger.getLocale();
		if (params == null)
		{
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, code);
	        msg = I18NUtil.getMessage(code, locale);
		}
		else
		{
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, code, params);
	        msg = I18NUtil.getMessage(code, params, locale);
		}
        if (eventID != null)
        {
            try
            {
                BiBusMonitorUtil.callMonitorServiceAddErrorMsg(msg, eventID);
            }
            catch(TaskPersistLayerException e)
            {
            	SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, e);
            }
        }
	}

    
    /**
     * Units step by 1024 and each step rounds, e.g. 1023 gives "1023 B", 1536 gives "2 KB" and
     * 5,000,000 gives 4883 KB, which is at least 1024 and rounds to "5 MB".
     */
    private String getMessageSize(long size)
    {
        if (size < 1024)
            return size + " B";

        long tmp = Math.round(size / 1024.0);

        if (tmp < 1024)
            return tmp + " KB";

        tmp = Math.round(tmp / 1024.0);

        return tmp + " MB";
    }
}
