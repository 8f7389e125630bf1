package com.norbevia.dls.smtp;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.cpns.MobilePushConnector;
import com.norbevia.dls.cpns.message.CPNSMessage;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.transport.ConnectionPoolFactory;
import com.norbevia.dls.smtp.transport.IConnectionPool;
import com.norbevia.dls.smtp.transport.TransportConnectionFactory;
import com.norbevia.dls.smtp.transport.TransportException;
import com.norbevia.dls.smtp.transport.TransportSendNoMessagesException;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jms.AbstractDeliveryChannel;
import com.norbevia.jsmcommon.jms.ChannelStatus;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.jms.IDeliverable;
import com.norbevia.jsmcommon.jms.event.DeliverEventType;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.mailUtils.MailUtil;
import com.norbevia.jsmcommon.property.CRNProperties;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;

/**
 * Email delivery channel that also serves as the transport factory for its own connection pool. A
 * message either goes out as a push notification or as email, never both.
 */
public final class SMTPDeliveryChannel extends AbstractDeliveryChannel implements TransportConnectionFactory
{
    /**
     * Shared by every instance. It is loaded lazily by getProperties() and dropped by
     * resetProperties(), so the next use reloads it.
     */
    static Properties m_properties;
    private SMTPDispatcher m_dispatcher;
    private IConnectionPool m_transportPool;
    
    public SMTPDeliveryChannel(SMTPDispatcher dispatcher)
    {
        m_dispatcher = dispatcher;
        // The pool is given this channel as its factory, so new pooled transports come from
        // getTransport() below.
        m_transportPool = ConnectionPoolFactory.createConnectionPool(this);
    }
    
    public ChannelType getType()
    {
        return ChannelType.EMAIL_DELIVERY_CHANNEL;
    }

    /**
     * Implementation of IDeliveryChannel.dispatch method.
     * <p>
     * Dispatch the deliverable asynchronously. 
     * @param deliverable the deliverable object.
     */
    public void dispatch(IDeliverable deliverable) throws LocalizableException
    {
        dispatch(deliverable, false);
    }
    
	public void dispatch(IDeliverable deliverable, boolean isResend)
			throws LocalizableException {
        // This code wraps asynchronous delivery with a performance log object.
        PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.ERROR, "CALL", "asynchronous dispatch");
        Transport transport = null;
    	try 
    	{
    		// Both builders run before the path is chosen. The MIME messages are built even when
    		// the push path ends up being taken.
    		MimeMessage[] mimeMessages = getMimeMessages(deliverable, getSession());
    		CPNSMessage[] cpnsMessages = getCPNSMessages(deliverable, getSession());
    		
    		// do Push notification if cpnsMessages is not null;
    		if (null != cpnsMessages && cpnsMessages.length > 0)
    		{
        		// Only the first CPNS message is sent; any further entries are not used.
        		CPNSMessage message = cpnsMessages[0];
        		// Only do push notification if target device ids exists
        		if (message.getTargetDeviceIds().size() > 0) {
        			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("CPNSMessage is found so calling push connector.");
        			
        			MobilePushConnector mpc = new MobilePushConnector();
        			mpc.sendRequest(message);
        		}
        		else {
        			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("No target device ids were found to send push notifications");
        		}
    		}
    		else 
    		{
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug("No CPNSMessage found so not calling push connector.");	
                // do old-fashioned Email if no CPNSMessage found. 
                SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
                		"SMTPDeliveryChannel.dispatch EMail Message.");
        		// Null here also covers a failed expansion, which has already fired
        		// MESSAGE_CORRUPTED in getMimeMessages().
        		if (mimeMessages == null) {
        			throw new TransportSendNoMessagesException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[]{"SMTPDeliveryChannel.dispatchFailMessage() No messages to send"});
        		}
        		// get an SMTP transport
        		transport = m_transportPool.getTransport();
        		// dispatch a new task
        		MailPacket mp = new MailPacket(deliverable, getSession(), getListener(), mimeMessages);
        		m_dispatcher.dispatch(mp, transport);
        	}
    	} finally {
    		// This runs on every path, including the push path and early throws, where transport
    		// is still null.
    		m_transportPool.returnTransport(transport);
    		// stop the performance log object.
    		perf.stop();
    	}
	}
    /**
     * Implementation of IDeliveryChannel.dispathFailMessage.
     * <p>
     * Dispatch the deliverable asynchronously. 
     * @param deliverable the deliverable object.
     */
    public void dispatchFailMessage(IDeliverable deliverable, TransportException te) throws LocalizableException
    {
        //This code wraps asynchronous delivery with a performance log object.
        PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.ERROR, "CALL", "asynchronous dispatch");
        Transport transport = null;
    	try 
    	{
    		// get an SMTP transport
    		transport = m_transportPool.getTransport();
    		MimeMessage mimeMessage = getFailMimeMessages(deliverable, te, getSession());
    		if (mimeMessage == null) {
    			throw new TransportSendNoMessagesException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[]{"SMTPDeliveryChannel.dispatchFailMessage() No messages to send"});
    		}
    		// dispatch a new task
    		MailPacket mp = new MailPacket(deliverable, getSession(), getListener(), new MimeMessage[] {mimeMessage});
    		m_dispatcher.dispatch(mp, transport);
    	} finally {
    		m_transportPool.returnTransport(transport);
    		//stop the performance log object.
    		perf.stop();
    	}
    }
    
    private CPNSMessage[] getCPNSMessages(IDeliverable deliverable, Session session) {
    	
		// Push notifications are on unless this advanced property is set to false. When it is off,
		// the method returns null and the caller falls through to email.
		boolean pushNotificationEnabled = CRNProperties.getInstance().getBoolAdvancedPropertyValue("emf.mail.pushnotification.enabled", true);
		if (!pushNotificationEnabled) {
			return null;
		}
		
        // The deliverable must be an ISMTPDeliverable, otherwise this cast throws
        // ClassCastException outside the try.
        IMimeMessageBuilder builder = ((ISMTPDeliverable)deliverable).getMimeMessageBuilder(session);
        CPNSMessage[] cpnsMessages = null;
        
        // expand the message and get the CPNS messages
        try
        {
        	// Any failure is swallowed and yields null. The caller then takes the email path,
        	// after MESSAGE_CORRUPTED has been fired.
        	cpnsMessages = builder.getCPNSMessage();
        }
        catch (Throwable e)
        {
        	// some error occured during message expansion.
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR,
                    DlsI18NCode.MSG_DS_GENERAL_ERROR, 
                    new Object[] {e.getLocalizedMessage()});
            
            // fire an event to notify that the deliverable is corrupt.
            fireChannelEvent(DeliverEventType.MESSAGE_CORRUPTED, deliverable);
            
        }
        return cpnsMessages;
    	
    }
    
    /**
     * Get the mime messages from the deliverable.
     * <p>
     * This method will expand the deliverable's mime builder to get an actual mime message (or messages) to
     * be sent to the mail server.
     * @param deliverable the deliverable object
     * @param session the mail session to use.
     * @return the mime messages to be sent.
     */
    private MimeMessage[] getMimeMessages(IDeliverable deliverable, Session session) {
        IMimeMessageBuilder builder = ((ISMTPDeliverable)deliverable).getMimeMessageBuilder(session);
        MimeMessage[] mimeMessages = null;
        // expand the message and get the mime messages
        try
        {
            mimeMessages = builder.getMimeMessages();
        }
        catch (Throwable e)
        {
            // some error occured during message expansion.
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR,
                    DlsI18NCode.MSG_DS_GENERAL_ERROR, 
                    new Object[] {e.getLocalizedMessage()});
            
            // fire an event to notify that the deliverable is corrupt.
            fireChannelEvent(DeliverEventType.MESSAGE_CORRUPTED, deliverable);
            
        }
        return mimeMessages;
    }
    
    
    private MimeMessage getFailMimeMessages(IDeliverable deliverable, TransportException te, Session session)
    {
        // The same expansion pattern as getMimeMessages(): failures return null and fire
        // MESSAGE_CORRUPTED.
        IMimeMessageBuilder builder = ((ISMTPDeliverable)deliverable).getMimeMessageBuilder(session);
        MimeMessage mimeMessage =null;
        // expand the message and get the mime messages
        try
        {
            mimeMessage = builder.getFailMimeMessage(te);
        }
        catch (Throwable e)
        {
            // some error occured during message expansion.
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR,
                    DlsI18NCode.MSG_DS_GENERAL_ERROR, 
                    new Object[] {e.getLocalizedMessage()});
            
            // fire an event to notify that the deliverable is corrupt.
            fireChannelEvent(DeliverEventType.MESSAGE_CORRUPTED, deliverable);
            
        }
        return mimeMessage;
    }
    
    /**
     * Clear out default smtp properties
     */
    public static void resetProperties() 
    {
    	// The next getProperties() call rebuilds the properties from SMTPPropertiesFactory.
    	m_properties = null;
    }
    
    /**
     * create mail session
     */
    public synchronized Session getSession()
    {
        Session mailSession = null;
        final String userName = getProperties().getProperty("mail.smtp.user");
        final String userPassword = getProperties().getProperty("mail.smtp.password");
        
        // An authenticator is attached only when both user and password are present. Otherwise
        // JavaMail's shared default session is used, and it keeps the properties from its first
        // creation.
        if(null == userName || null == userPassword)
        {
            mailSession = Session.getDefaultInstance(getProperties());
        }
        else
        {
            Authenticator auth = new javax.mail.Authenticator()
            {
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    return new PasswordAuthentication(userName, userPassword);
                }
            };
            // Session.getInstance builds a new session on every call rather than sharing one.
            mailSession = Session.getInstance(getProperties(), auth);
        }
        
        return mailSession;
    }
    
    /* (non-Javadoc)
    * @see com.norbevia.jsmcommon.jms.IDeliveryChannel#isChannelAvailable()
    */
   public ChannelStatus isChannelAvailable() 
   {
      ChannelStatus cs = new ChannelStatus();
      try 
      {
    	  Transport transport = m_transportPool.getTransport();
    	  // The status becomes true only when a transport is obtained and reports itself
    	  // connected.
    	  if ( transport != null && transport.isConnected())
    	  {
    		  cs.setStatus(true);
    	  }
    	  m_transportPool.returnTransport(transport);
      }
      catch (LocalizableException e) 
      {
          // Pool failures are reported through the status object instead of being thrown.
          cs.setException(e);
    	  //some reason that the Mail Server is not available/connected
          SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
      } 
      return cs;
   }
    
    /**
     * Create a smtp transport (pooling is handled by the pool factory)
     * @return
     * @throws NoSuchProviderException
     */
    public Transport getTransport() throws NoSuchProviderException
	{
		// This throws NumberFormatException if mail.smtp.port is missing or not numeric.
		int port = Integer.parseInt(getProperties().getProperty("mail.smtp.port"));
		String userName = getProperties().getProperty("mail.smtp.user");
		String pwd = getProperties().getProperty("mail.smtp.password");
		if (userName != null)
		{
			// An empty user or password is passed on as null, so an empty string means no
			// credential in the URL.
			userName = userName.length() == 0 ? null : userName;
		}
		if (pwd != null)
		{
			pwd = pwd.length() == 0 ? null : pwd;
		}
		// The URL has no file part; the protocol comes from MailUtil rather than the properties.
		return getSession().getTransport(
				new URLName(
					MailUtil.getMailProtocol(), 
					getProperties().getProperty("mail.smtp.host"), 
					port,      
					null,  
					userName,
					pwd));		
	}
    
    private Properties getProperties() 
    {
    	if (m_properties == null) 
    		m_properties = SMTPPropertiesFactory.getProperties();
    	return m_properties;
    }
}
