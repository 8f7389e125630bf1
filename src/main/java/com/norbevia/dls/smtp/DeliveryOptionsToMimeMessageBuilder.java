/*
 * Builds one JavaMail MimeMessage from the delivery options of the deliverable given to the
 * constructor, and can turn that message into a failure notice. getMimeMessages first applies
 * every characterSetEncoding option to the shared text encoder, then sends each remaining option,
 * matched by name without regard to case, to the address, subject or memo-part handlers.
 * Recipients collect in a RecipientsHolder and are written to the message in one step at the end.
 * Memo parts become MIME body parts through the recursive setBodyPart, and instance fields carry
 * state between these calls: the link buffers, the inline flag and the BCC flag.
 * getFailMimeMessage reuses the cached message and rewrites its subject, content and recipients in
 * place.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathMultipleObjectArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.HistoryTopicsProcessor;
import com.norbevia.dls.cpns.message.CPNSMessage;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.rest.CogConfigRestCache;
import com.norbevia.dls.smtp.transport.TransportException;
import com.norbevia.dls.util.AttachmentsProcessorFactory;
import com.norbevia.dls.util.DLSFileNameUtil;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.datasource.DataSourceFactory;
import com.norbevia.spec.smtpRules.castor.FailMail;
import com.norbevia.spec.smtpRules.castor.Recipient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

import org.apache.commons.io.IOUtils;

/**
 * Utility class to convert norbevia delivery options to mime messages.
 */
public final class DeliveryOptionsToMimeMessageBuilder implements
        IMimeMessageBuilder {

    /**
     * Text of a string memo part whose trimmed start matches this tag, ignoring case, is marked
     * text/html in setBodyPart; the tag's length of 6 also sets how many leading characters are
     * compared.
     */
    private final static String HTML_BODY_IDENTIFIER = "<html>";
    private final static String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    private final static String BASE64 = "base64";
    final static String CONTENT_ID_PREFIX="cid:";
    final static String HTML_PREFIX="html:";
    
    
    /**
     * Supplies the email.encoding and default.sender properties, and is the session for every
     * MimeMessage this builder creates, including the temporary one used to pack MHT parts.
     */
    Session m_session;
    /**
     * Shared by all text encoding in this class; characterSetEncoding options change it before any
     * subject, filename or body text is encoded, and body parts take their charset from it.
     */
    MimeTextEncoder m_MimeTextEncoder;
 

    EmailOptionsDeliverable m_eod = null;
    /**
     * Plain-text links; replaced by the deliverable's buffer in buildMemoPartPreProcess, appended
     * to the first string memo part and then emptied, and otherwise used in the alternative part
     * and in links-only messages.
     */
    StringBuffer m_textURL = new StringBuffer();

    /**
     * HTML links; inserted into the first inline HTML attachment and then emptied, otherwise
     * placed in the HTML half of the alternative part that setMessageParts adds when no part is
     * inline.
     */
    StringBuffer m_htmlURL = new StringBuffer();

    /**
     * Copied from the deliverable for each memoPart option; when either this flag or the next one
     * is true, a links-only memo part writes no text.
     */
    boolean m_memoPartString = false;
    boolean m_memoPartMIMEAttachment = false;
    /**
     * When set, the sender is always the session default, to/cc/bcc/notificationList options are
     * skipped, and object memo parts are left unprocessed.
     */
    boolean m_rawFormat = false;
    /**
     * Set by addBodyPart once any inline part is added to a multipart; while it stays false,
     * setMessageParts appends an alternative part carrying the links. Nothing in this class resets
     * it.
     */
    boolean m_inline = false;
    /**
     * Set after the first setAddresses call for BCC, so a later bcc or notificationList option is
     * skipped; both would resolve the same deliverable list for BCC and add those addresses again.
     */
    boolean m_completedBCC = false;
    /**
     * Built from the deliverable's parameter value; when it has topics it rewrites the subject,
     * string parts and inline HTML attachments.
     */
    HistoryTopicsProcessor m_historyTopicProcessor = null;
    /**
     * Set by getMimeMessages; getFailMimeMessage builds the failure notice by changing this same
     * object, so the original message's subject and content are lost afterwards.
     */
    private MimeMessage m_cachedMimeMessage;

    /**
     * Gathers TO, CC and BCC addresses from every address option, so the message receives them all
     * in one setRecipients call after the option loop.
     */
    private RecipientsHolder m_recipientsHolder;

    /**
     * Charset passed to setSubject; the constructor overwrites this default with the session
     * property, which is null when the session lacks email.encoding.
     */
    String m_emailEncoding = "UTF-8"; // default

    
    /**
     * Session.getProperty returns null for a missing key, in which case both the encoder and
     * m_emailEncoding receive null instead of UTF-8.
     */
    public DeliveryOptionsToMimeMessageBuilder(Session session, EmailOptionsDeliverable eod) {
        m_session = session;
        String emailEncoding = session.getProperty("email.encoding");
        m_MimeTextEncoder = new MimeTextEncoder(emailEncoding);
        m_emailEncoding = emailEncoding;
        m_eod = eod;
        m_historyTopicProcessor = new HistoryTopicsProcessor(eod.getParameterValue());
        m_recipientsHolder = new RecipientsHolder();
    }
    
    
    @Override
    public void setRawFormat() {
        m_rawFormat = true;
    }

    /**
     * @see IMimeMessageBuilder#getCPNSMessage()
     *
     * @return CPNSMessages
     */
    @Override
    public CPNSMessage[] getCPNSMessage() throws MimeMessageBuilderException{
        // Returns null rather than an empty array when the payload is null or empty; otherwise one
        // message carrying the payload and the deliverable's device ids.
        CPNSMessage[] result = null;
        String gcmPayload = m_eod.getCPNSPayload();
        
        if (gcmPayload != null && gcmPayload.length()>0)
        {
            CPNSMessage cpnsMessage = new CPNSMessage();

            cpnsMessage.setGcmPayload(gcmPayload); 
            cpnsMessage.setTargetDeviceIds (m_eod.getDeviceId());

            result = new CPNSMessage[1];
            result[0] = cpnsMessage;
            
        }
            
        return result;
    }    
    /**
     * @see IMimeMessageBuilder#getMimeMessages()
     *
     * @return MimeMessage[]
     */
    @Override
    public MimeMessage[] getMimeMessages() throws MimeMessageBuilderException {
        DeliveryOption[] options = m_eod.getDeliveryOptions();

        // A single message is built per call, holding all recipients of every type.
        MimeMessage mimeMessage = new MimeMessage(m_session);

        //default to empty message in case not message part is specified.
        try {
            // Empty text gives the message valid content when no memoPart option is present; a
            // memoPart option later replaces it.
            mimeMessage.setText("");
        } catch (MessagingException e) {
            throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        }

        // A null sender leaves From and Sender unset; a failure to set them is logged only at
        // debug level and the build goes on.
        InternetAddress senderAddr = getSender();
        if (senderAddr != null) {

            try {
            	
                mimeMessage.setFrom(senderAddr);
                mimeMessage.setSender(senderAddr);
                                
            } catch (MessagingException e) {
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                        DlsI18NCode.MSG_DS_GENERAL_ERROR,
                        new Object[] { e.getMessage() });
                
            }
        }

        // set the encoding options first
  	for (int i=0; i < options.length; i++) {
  		// This first pass applies every characterSetEncoding option before the second loop encodes
  		// any subject or part, whatever order the options arrive in.
  		DeliveryOptionEnum xenum = options[i].getName();
  		
      		
      		// set attributes first	
      		if (xenum.getValue().equalsIgnoreCase("characterSetEncoding")) {
      			m_MimeTextEncoder.setEncodingOption(options[i]);
      		} 
    		
   	}
  	
  	for (int i=0; i < options.length; i++) {
            // Names are matched without regard to case and unknown names are ignored. to, cc, bcc
            // and notificationList resolve addresses through the deliverable, while the *Address
            // names carry literal SMTP addresses in the option itself. notificationList goes to
            // BCC and so shares the once-only BCC rule in setAddresses.
            DeliveryOptionEnum xenum = options[i].getName();
            // set attributes first
            if(xenum.getValue().equalsIgnoreCase("characterSetEncoding")) {          // ignore character set; allready done
            } else if (xenum.getValue().equalsIgnoreCase("to")) {
                setAddresses(mimeMessage, Message.RecipientType.TO, options[i]);
            } else if (xenum.getValue().equalsIgnoreCase("cc")) {
                setAddresses(mimeMessage, Message.RecipientType.CC, options[i]);
            } else if (xenum.getValue().equalsIgnoreCase("bcc")) {
                setAddresses(mimeMessage, Message.RecipientType.BCC, options[i]);
            } else if (xenum.getValue().equalsIgnoreCase("toAddress")) {
            	setSMTPAddresses(mimeMessage, Message.RecipientType.TO, options[i]);
            }  else if (xenum.getValue().equalsIgnoreCase("ccAddress")) {
            	setSMTPAddresses(mimeMessage, Message.RecipientType.CC, options[i]);
            }else if (xenum.getValue().equalsIgnoreCase("bccAddress")) {
                setSMTPAddresses(mimeMessage, Message.RecipientType.BCC, options[i]);
            } else if (xenum.getValue().equalsIgnoreCase("subject")) {
                setSubject(mimeMessage, options[i]);
            } else if (xenum.getValue().equalsIgnoreCase("memoPart")) {
                setMessageParts(mimeMessage, options[i]);
            } else if (xenum.getValue().equalsIgnoreCase("notificationList")) {
                setAddresses(mimeMessage, Message.RecipientType.BCC, options[i]);
            }


        }
  	
  	// A failure here is logged as a warning and the message is still cached and returned, possibly
  	// without recipients.
  	try {
			m_recipientsHolder.setRecipients(mimeMessage);
		} catch (MessagingException ex) {
			
            SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_GENERAL_ERROR,  new Object[] {ex.getMessage()}); 
           
		}                
        
        // Cached so getFailMimeMessage can reuse this message without rebuilding it.
        m_cachedMimeMessage = mimeMessage;
        return new MimeMessage[]{mimeMessage};
    }
    
    /**
     * Create a mime message indicating a failure to send the built mime message.
     * This will consist of specialized text which informs of the failure and some specialized mime headers.
     *
     * @param te The exception raised while sending the mime message.
     * @return The mime message representing the failure, or null if it has no recipients.
     */
    @Override
    public MimeMessage getFailMimeMessage(TransportException te) throws MimeMessageBuilderException {
    	
    	
    	// When no build has happened yet, the message is built now so the notice can quote its
    	// subject and size.
    	if (m_cachedMimeMessage == null) {
    		MimeMessage[] mimeMessages = getMimeMessages();
    		
    		if (mimeMessages != null && mimeMessages.length > 0)
    			m_cachedMimeMessage = mimeMessages[0];
    	}
    	
    	// Fail-mail rules are optional; without them the subject is the localized failure text and
    	// the current recipients are kept.
    	FailMail failMail = null;
    	if (te.getAction() != null && te.getAction().getBehaviour() != null) {
    		    failMail = te.getAction().getBehaviour().getFailMail();
    	}
        //build new email
        try {
        	String subject = null;
        	Locale locale = m_eod.getLocale();
        	
        	// A configured subject is used as is; otherwise the localized subject embeds the
        	// original message's subject.
        	if (failMail != null && failMail.getSubject()!=null  ) 
        		subject = failMail.getSubject();
        	else
        		subject = I18NUtil.getMessage(DlsI18NCode.MSG_DS_SEND_FAILED_SUBJECT_TEXT, new Object[]{m_cachedMimeMessage.getSubject()}, locale);        
        
            // The pattern gives weekday, month, day, year, 12-hour time and time zone, with names
            // in the deliverable's locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss z", locale);
        	String date = sdf.format(new Date());
        	// MimeMessage.getSize returns -1 when the size is unknown, and in that case the size
        	// line is left out of the body.
        	int iSize = m_cachedMimeMessage.getSize();
            
            // Body lines, separated by newlines: the failure text, the original subject, the date,
            // the optional size, then the localized error message of the exception.
            StringBuffer  body_buffer = new StringBuffer();
            body_buffer.append(I18NUtil.getMessage(DlsI18NCode.MSG_DS_SEND_FAILED_BODY_TEXT, locale));
            body_buffer.append("\n");
            body_buffer.append(I18NUtil.getMessage(DlsI18NCode.MSG_DS_SEND_FAILED_BODY_SUBJECT, new Object[]{m_cachedMimeMessage.getSubject()}, locale));            
            body_buffer.append("\n");
            body_buffer.append(I18NUtil.getMessage(DlsI18NCode.MSG_DS_SEND_FAILED_BODY_DATE, new Object[]{date}, locale));
            if (iSize != -1) {
	            body_buffer.append("\n");
	            body_buffer.append(I18NUtil.getMessage(DlsI18NCode.MSG_DS_SEND_FAILED_BODY_SIZE, new Object[]{String.valueOf(iSize)}, locale));
            }
            body_buffer.append("\n");
            body_buffer.append(I18NUtil.getMessage(DlsI18NCode.MSG_DS_SENT_FAILURE_ERROR,  new Object[]{te.getLocalizedMessage()}, locale));
             
            
            // the failure subject replaces the original only after the body has quoted the original
            m_cachedMimeMessage.setSubject(subject);
            // The original content, attachments included, is replaced by a multipart holding only
            // the failure text.
            MimeMultipart mmp = new MimeMultipart();
             
            MimeBodyPart mbp = new MimeBodyPart(); 
            mbp.setText(body_buffer.toString());
            mmp.addBodyPart(mbp);
           
            m_cachedMimeMessage.setContent(mmp);
            m_cachedMimeMessage.setSentDate(new java.util.Date());
            
            // now handle the recipients
            if (failMail != null) {
            
	            // check whether we should send to the original recipients; otherwise remove them.
	            if (failMail.getRecipients() != null) {
		            // When the rules say not to send to current recipients, all three lists are
		            // cleared before the owner and listed recipients are added.
		            if(!(failMail.getRecipients().getSendToCurrentRecipients())) {
		            	m_cachedMimeMessage.setRecipients(Message.RecipientType.BCC, new Address[]{});
		            	m_cachedMimeMessage.setRecipients(Message.RecipientType.CC, new Address[]{});
		            	m_cachedMimeMessage.setRecipients(Message.RecipientType.TO, new Address[]{});            	
		            }
	            }
            
	            if (failMail.getRecipients() != null) {
		            // The owner is the requesting account; its email is added as TO only when it
		            // is present and not empty.
		            if(failMail.getRecipients().getOwner()) {
		            	if (m_eod.getUserAccountInfo().getUserAccount().getEmail() != null) {
		            		String ownerEmail = m_eod.getUserAccountInfo().getUserAccount().getEmail().getValue();
		            		Address owner= null;                    
		                    if ((ownerEmail != null) && (!"".equals(ownerEmail ))) {
		                    	owner = new InternetAddress(ownerEmail);
		                    	m_cachedMimeMessage.addRecipient(Message.RecipientType.TO, owner);
		                    }	            		
		            	}
		            }
	            }
	            //add specified recipients
	           
	            if (failMail.getRecipients() != null) {
		            // Each configured recipient is added as TO, next to any recipients kept or
		            // added above.
		            for(Enumeration enuma = failMail.getRecipients().enumerateRecipient() ; enuma.hasMoreElements() ; ) {
		                String email = ((Recipient)enuma.nextElement()).getAddress();
		                // Each listed address is parsed strictly; an invalid one throws
		                // AddressException, which is caught below as a MessagingException and fails
		                // the fail mail.
		                Address recip = new InternetAddress(email);
		                m_cachedMimeMessage.addRecipient(Message.RecipientType.TO, recip);
		            }
	            }
	           
            }
            // Returning null tells the caller to send nothing; the message has been altered all
            // the same.
            if (m_cachedMimeMessage.getAllRecipients() == null || m_cachedMimeMessage.getAllRecipients().length == 0) {
            	// no recipient found for fail mail. No mail to be send.
            	
				SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.WARN,
						DlsI18NCode.MSG_DS_EMPTY_NOTIFICATION, new Object[] {});
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("no recipient found for fail mail") ;

            	return null;
            }
            // saveChanges updates the headers, such as Content-Type and Message-ID, to match the
            // new content.
            m_cachedMimeMessage.saveChanges();
        } catch (MessagingException e) {
            // Any messaging error, including an invalid configured address, fails the whole
            // notice.
            throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[] { e.getMessage() }, e);
        } 
        

        return m_cachedMimeMessage;
    }

    
    
    
    /**
     * Returns the default sender from the session properties.
     *
     * @return InternetAddress
     */
    private InternetAddress getDefaultSender() {
        // An absent property yields null; an address that does not parse is logged at debug and
        // error levels and also yields null.
        String defaultSender = m_session.getProperty("default.sender");        
        InternetAddress defaultSenderIA = null;
        if (defaultSender != null) {
            try {
                defaultSenderIA = new InternetAddress(defaultSender);
            } catch (AddressException e1) {
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                        DlsI18NCode.MSG_DS_INVALID_ADDRESS,
                        new Object[] { e1.getMessage() });
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR,
                        DlsI18NCode.MSG_DS_INVALID_ADDRESS,
                        new Object[] { defaultSender });
            }
        }

        return defaultSenderIA;
    }

    /**
     * Returns a sender to be used for the format type. For raw format this is
     * the default sender, whilst for all other formats this is the requester of
     * the report or the tenant or global default sender.
     *
     * @return InternetAddress
     */
    private InternetAddress getSender() {
        // Fallback order: the requesting account's email, then the tenant default sender, then the
        // global default, then the session's default.sender property.
        InternetAddress address = null;

        try {
            // Raw format or the alwaysUseDefaultSender property skips straight to the session
            // default sender.
            if (!m_rawFormat && !isAlwaysUseDefaultSender()) {
                Account account = m_eod.getUserAccountInfo().getUserAccount();
                SDSLogger.getLogger(DLSCategory.TRACE).debug(
                        "DeliveryOptionsToMimeMessageBuilder getUserAccountInfo "
                                + account);

                if (account != null) {
                	String email = null;
                    if (account.getEmail() != null)  {
                    	email = account.getEmail().getValue();
                    }
                    	
                    // sender name of the user: given name and surname, or the user name if both are empty
                    String userSurName = account.getSurname().getValue();
                    String userGivenName = account.getGivenName().getValue();
                    
                    // A given name G with an empty surname gives "G " trimmed to "G"; when both
                    // are empty, " " trims to "" and the account's user name is used instead.
                    String userName = userGivenName + " " + userSurName;
                    userName = userName.trim();
                    if (userName.length() < 1) {
                        userName = account.getUserName().getValue();
                    } 
                    SDSLogger.getLogger(DLSCategory.TRACE).debug(
                            "DeliveryOptionsToMimeMessageBuilder getUserAccountInfo inetaddress issue "+email + " user" +  userName);
                    // Unless useSenderName is set, the sender is the bare address, with no display
                    // name.
                    boolean useSenderName = CRNProperties.getProperty("useSenderName", false); 
                    // Only the display-name constructor throws UnsupportedEncodingException; it is
                    // logged and the search moves on to the tenant default, as it does when the
                    // account has no email.
                    if (email != null && userName != null) {
                        try {
                        	if(useSenderName){
                        		address = new InternetAddress(email, userName);
                        	}else{
                        		address = new InternetAddress(email);
                        	}
                            return address;
                        } catch (UnsupportedEncodingException e) {
                            SDSLogger.getLogger(DLSCategory.TRACE).debug("DeliveryOptionsToMimeMessageBuilder getUserAccountInfo inetaddress issue " + e.getMessage());
                        }
                    }                        
                    // multi-tenant  
            		SDSLogger.getLogger(DLSCategory.TRACE).debug(
                            "DeliveryOptionsToMimeMessageBuilder getUserAccountInfo email " + email);
            		// The tenant lookup receives the account's email, which may be null, and its
            		// result replaces email.
            		email = CogConfigRestCache.getinstance().getDefaultSenderOfTenant(m_eod.getHeader(), email);
            		SDSLogger.getLogger(DLSCategory.TRACE).debug(
                            "DeliveryOptionsToMimeMessageBuilder cogConfigRestClient.getDefaultSenderOfTenant email " + email);
            		if ((email != null) && (!"".equals(email ))) {
            			address = new InternetAddress(email);
            		}else{
            			   // System default sender 
            				CogConfigRestCache.getinstance();
							// Reached only when the tenant lookup returns null or an empty string.
							String globalEmailId = CogConfigRestCache.getGlobalDefaultSenderID(m_eod.getHeader(), email);
							SDSLogger.getLogger(DLSCategory.TRACE).debug(
									"DeliveryOptionsToMimeMessageBuilder cogConfigRestClient.getGlobalDefaultSenderID email " + globalEmailId);
							if ((globalEmailId != null) && (!"".equals(globalEmailId ))) {
								address = new InternetAddress(globalEmailId);
							}
            		}

                }
            }

        }
        catch (AddressException e) {
            // An AddressException from any constructor above stops the search; the session default
            // sender is then used.
            SDSLogger.getLogger(DLSCategory.TRACE)
                    .debug(
                            "[AddressException] Email address for sender in Content Manager is not in RFC822 format; will use default value.");
            SDSLogger.getLogger(DLSCategory.TRACE).debug(e);
        }

        // Last fallback; it can still be null, and getMimeMessages then sets no From header.
        if (address == null) {
            address = getDefaultSender();
        }

        return address;
    }

    /**
     * Type-checks the option, then adds each literal address to the holder; null values are logged
     * and skipped, and an invalid address is logged at error level without stopping the rest.
     */
    private void setSMTPAddresses(MimeMessage mimeMessage, Message.RecipientType type,
            DeliveryOption option) throws MimeMessageBuilderException {
        if (!(option instanceof DeliveryOptionAddressSMTPArray)) {
            throwIncorrectOptionTypeError(DeliveryOptionAddressSMTPArray.class,
                    option);
        }
        DeliveryOptionAddressSMTPArray stringArray = (DeliveryOptionAddressSMTPArray) option;
        AddressSMTP[] addresses = stringArray.getValue();

        for (int i = 0; i < addresses.length; i++) {
            try {
            	if (addresses[i].get_value() != null) {            	
	            	m_recipientsHolder.addRecipient(type, addresses[i].get_value(), m_eod.getHeader());
            	} else {
            		 SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
                             DlsI18NCode.MSG_DS_INVALID_ADDRESS,
                             new Object[] { "" });            		
            	}
                
            } catch (AddressException e) {
                SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.ERROR,
                        DlsI18NCode.MSG_DS_INVALID_ADDRESS,
                        new Object[] { addresses[i].get_value() });
            }
        }

    }
    
    /**
     * Adds addresses of one recipient type, resolved by the deliverable for to, cc, bcc and
     * notificationList options.
     */
    private void setAddresses(MimeMessage mimeMessage, Message.RecipientType type,
            DeliveryOption option) throws MimeMessageBuilderException {
        if (m_rawFormat) {
            return;
        }

        // The first BCC call sets m_completedBCC, so at most one bcc or notificationList option
        // adds BCC recipients.
        if (Message.RecipientType.BCC.equals(type) && m_completedBCC) {
            // Ignore BCC options if completed.
            return;
        }

        // to, cc and bcc must be search-path arrays; any other class throws.
        if (!(option instanceof DeliveryOptionSearchPathMultipleObjectArray)
                && (DeliveryOptionEnum.to.equals(option.getName())
                        || DeliveryOptionEnum.cc.equals(option.getName()) || DeliveryOptionEnum.bcc
                        .equals(option.getName()))) {
            throwIncorrectOptionTypeError(
                    DeliveryOptionSearchPathMultipleObjectArray.class, option);
        }

        // notificationList must be a single search path; any other class throws.
        if (!(option instanceof DeliveryOptionSearchPathSingleObject)
                && DeliveryOptionEnum.notificationList.equals(option.getName())) {
            throwIncorrectOptionTypeError(
                    DeliveryOptionSearchPathSingleObject.class, option);
        }
        
        // The addresses come from the deliverable's list for this recipient type; the option value
        // itself is only type-checked. A null list adds nothing but still sets the BCC flag.
        List addrList = m_eod.getAddresses(type);
        
        if (addrList != null) { 
        	Iterator iter = addrList.iterator();

            while (iter.hasNext()) {
                String oneStr = (String) iter.next();
                try {
                	m_recipientsHolder.addRecipient(type, oneStr, m_eod.getHeader());
                } catch (AddressException e) {
                    SDSLogger.getLogger(DLSCategory.TRACE).log(
                            SDSLevel.ERROR,
                            DlsI18NCode.MSG_DS_INVALID_ADDRESS,
                            new Object[] { oneStr });
                }
            }
        }
            
        // update completed flag
        m_completedBCC = m_completedBCC
                || Message.RecipientType.BCC.equals(type);
    }

    /**
     * History topics are replaced before MIME encoding; a messaging error is only logged and the
     * message keeps whatever subject it had.
     */
    private void setSubject(MimeMessage mimeMessage, DeliveryOption option)
            throws MimeMessageBuilderException {
        if (!(option instanceof DeliveryOptionString)) {
            throwIncorrectOptionTypeError(DeliveryOptionString.class, option);
        }

        DeliveryOptionString sOption = (DeliveryOptionString) option;
        try {
            String subjectStr = sOption.getValue();
                                    

            // perform history topics replacement
            if (m_historyTopicProcessor.hasTopics())
                    subjectStr = m_historyTopicProcessor.replace(subjectStr);
                        
            subjectStr = m_MimeTextEncoder.encodeMimeSubject(subjectStr);
            mimeMessage.setSubject(subjectStr, m_emailEncoding);
        } catch (MessagingException e) {
            SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.WARN,
                    DlsI18NCode.MSG_DS_GENERAL_ERROR,
                    new Object[] { e.getMessage() });
        }
    }

    /**
     * Rewrites each "bcc:", in any case, as "b c c :"; for example "Re BCC: x" becomes "Re b c c :
     * x". The loop ends because the replacement holds no "bcc:".
     */
    private String securityCheckRemoveBCChack(String subjectStr) {
    	
    	int j = subjectStr.toLowerCase().indexOf("bcc:");
    	while ( j > -1){
    		String subjectStr1 = subjectStr.substring(0,j);
    		String subjectStr2 = subjectStr.substring(j+4);
    		subjectStr = subjectStr1 + "b c c :" + subjectStr2;
    		j = subjectStr.toLowerCase().indexOf("bcc:");    		
    	}
        return subjectStr;
    }
    
    /**
     * Sets the message content from one memoPart option: a composite becomes a multipart, any
     * other part is set directly, and the headers are saved after either.
     */
    private void setMessageParts(MimeMessage mimeMessage, DeliveryOption option)
            throws MimeMessageBuilderException {
        if (!(option instanceof DeliveryOptionMemoPart)) {
            throwIncorrectOptionTypeError(DeliveryOptionMemoPart.class, option);
        }

        DeliveryOptionMemoPart memoPartOption = (DeliveryOptionMemoPart) option;
        MemoPart memoPart = memoPartOption.getValue();
            
        // Refreshes the flags and link buffers from the deliverable before any part reads them.
        buildMemoPartPreProcess(memoPart);
        
        if (memoPart instanceof MemoPartComposite) {
            MemoPartComposite memoPartComposite = (MemoPartComposite) memoPart;
            // Each child gets "attachment" as the default disposition unless its own disposition
            // is set.
            MemoPart[] compositeParts = memoPartComposite.getParts();
            String subType = null;
            if (memoPartComposite.getContentType() != null) {
                subType = memoPartComposite.getContentType().getValue();
            }

            Multipart mp = null;

            if (subType != null) {
                mp = new MimeMultipart(subType);
            } else {
                mp = new MimeMultipart();
            }

            try {
                for (int i = 0; i < compositeParts.length; i++) {
                   
                    MimePart bp = new MimeBodyPart();

                    setBodyPart(bp, compositeParts[i], "attachment");
                    // Object-link parts are never added. For other parts the data-handler check
                    // overrides the first check; an exception in either is logged and keeps the
                    // value held so far. Parts without content are dropped.
                    boolean hasContent= false;
                    if (compositeParts[i] instanceof MemoPartObjectLinks) {
                    	SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.INFO,
                        DlsI18NCode.MSG_DS_NO_CONTENT_FOR_MEMOPARTOBJECTLINKS);
                    } else {
                    	try {
                    		hasContent = bp.getContent() != null;
                    	}catch (Exception ex) {
                    		SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.WARN,
                                    DlsI18NCode.MSG_DS_ATTACHMENT_PROCESSING_ERROR);
                    		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(ex);
                    	}
                    	//checks through the data handler that content is set and not null
                    	try {
                    		hasContent = bp.getDataHandler().getContent() != null;
                    	}catch (Exception ex) {
                    		SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.WARN,
                                    DlsI18NCode.MSG_DS_ATTACHMENT_PROCESSING_ERROR);
                    		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(ex);
                    	}
                    }

                    if (hasContent) {                	
                    	addBodyPart(mp, (MimeBodyPart) bp);
                    }
                    
                }

                // When no added part was inline, the links are delivered in a separate alternative
                // part with plain-text and HTML versions.
                if (!m_inline) {
                    MimeMultipart parts = new MimeMultipart("alternative");

                    MimeBodyPart bp = new MimeBodyPart();
                    // The plain-text buffer may already have been emptied by a string part,
                    // leaving only a newline.
                    bp.setText(m_textURL + "\n", m_MimeTextEncoder.getEncoding());
                    bp.setDisposition("inline");
                    parts.addBodyPart(bp);

                    bp = new MimeBodyPart();
                    // The HTML links are wrapped in a minimal html and body document.
                    String text = "<html><body>";
                    text += m_htmlURL;
                    text += "</body></html>";
                    bp.setContent(text, "text/html;" + "charset=\""
                            + m_MimeTextEncoder.getEncoding() + "\"");
                    bp.setDisposition("inline");
                    parts.addBodyPart(bp);

                    // Wrapping the alternative multipart in a body part nests it inside the outer
                    // multipart.
                    bp = new MimeBodyPart();
                    bp.setContent(parts);
                    mp.addBodyPart(bp);
                }

                // Replaces the empty text set by getMimeMessages or the content of an earlier
                // memoPart option.
                mimeMessage.setContent(mp);
            } catch (MessagingException e) {
                throw new MimeMessageBuilderException(
                        I18NCode.MSG_CREATE_ERROR, e);
            }
        } else {
            // Non-composite parts go directly into the message, without the alternative links
            // part.
            setMessagePart(mimeMessage, memoPart);
        }

        try {
            // saveChanges brings Content-Type and the other headers in line with the content just
            // set.
            mimeMessage.saveChanges();

        } catch (MessagingException e) {
            throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        }
    }

	/**
	 * Runs for each memoPart option, so buffers emptied while building one option are restored
	 * from the deliverable for the next.
	 */
	private void buildMemoPartPreProcess(MemoPart memoPart) throws MimeMessageBuilderException {
	   	m_memoPartString = m_eod.getHasMemoPartString();
	    m_memoPartMIMEAttachment = m_eod.getHasMemoPartMIMEAttachment();     
	    m_htmlURL = m_eod.getHtmlURL();
	    m_textURL = m_eod.getTextURL();
	}

    /**
     * Sets a single non-composite part as the whole message content; a string part gets history
     * replacement but no appended links here.
     */
    private void setMessagePart(MimeMessage mimeMessage, MemoPart part)
            throws MimeMessageBuilderException {
        if (part instanceof MemoPartMIMEAttachment) {
            addMemoPartMIMEAttachment(mimeMessage, (MemoPartMIMEAttachment) part);
        } else if (part instanceof MemoPartObject) {
            addMemoPartObject(mimeMessage, (MemoPartObject) part);
        } else if (part instanceof MemoPartObjectLinks) {
            addMemoPartObjectLinks(mimeMessage);
        } else if (part instanceof MemoPartString) {
            MemoPartString partString = (MemoPartString) part;

            try {
                String text = partString.getText();
                
                if (m_historyTopicProcessor.hasTopics()) {
                	text = m_historyTopicProcessor.replace(text);
                	
                }
                                
                mimeMessage.setText(text, m_MimeTextEncoder.getEncoding());
            } catch (MessagingException e) {
                throw new MimeMessageBuilderException(
                        I18NCode.MSG_CREATE_ERROR, e);
            }
        }
    }

    /**
     * Recursive step: the part's type decides whether bp gets a nested multipart, a packed MHT
     * file, attachment data, processed object data or text.
     */
    private void setBodyPart(MimePart bp, MemoPart part, String disposition)
            throws MimeMessageBuilderException {
        // An inherited "inline" always wins; any other inherited value yields to the part's own
        // disposition. So a child marked inline under "attachment" becomes inline, while every
        // child under "inline" stays inline.
        if (!"inline".equals(disposition) && part.getContentDisposition() != null) {
            disposition = part.getContentDisposition().getValue();
        }

        try {
            bp.setDisposition(disposition);
        } catch (MessagingException e) {
            throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        }

        if (part instanceof MemoPartComposite) {
            MemoPartComposite partComposite = (MemoPartComposite) part;
            MemoPart[] parts = partComposite.getParts();
            String subType = null;
            if (partComposite.getContentType() != null) {
                subType = partComposite.getContentType().getValue();
            }
            String filename = partComposite.getName();            
            // The name is adjusted once here and used both for the MHT test and as the file name.
            filename = DLSFileNameUtil.addExtraParamToFilename (filename);
            // Special case: a multipart/related composite with an .mht file name
            // (e.g. HTML with embedded images) is packed into a single MIME (MHT) file.
            boolean isMHT = false;
            if (filename != null)
            	isMHT = filename.endsWith(".mht");
            // Only a related composite named *.mht is packed into one file; any other composite
            // becomes a nested multipart.
            if (subType != null && subType.equals("related") && isMHT) {	
            	MimeMultipart mp = new MimeMultipart(subType);
            	try {
            		// Pack all the BodyParts (e.g. with embedded images) into a composite BP.
            		for (int i = 0; i < parts.length; i++) {
            			MimePart childbp = new MimeBodyPart();
            			setBodyPart(childbp, parts[i], disposition);
            			addBodyPart(mp, (MimeBodyPart) childbp);
            		}            		
            		
            		if (filename != null) {
            		    bp.setFileName(filename);
                    }

            		// This temporary message serves only to serialize the related multipart
            		// together with its boundary.
            		MimeMessage mimeMessage = new MimeMessage(m_session);
            		mimeMessage.setContent(mp);
            		mimeMessage.saveChanges();
            		
            		// Synthesize a MimeMessage for the related BP-s.
            		// Put the MimeBodyParts into a container BodyPart and return it...
            		byte [] bytes = IOUtils.toByteArray(mimeMessage.getInputStream());

            		// The prefix gives the serialized body its own MIME-Version and Content-Type
            		// headers, boundary included, followed by a blank line, so prefix plus body
            		// form a complete MIME document. getBytes uses the platform default charset.
            		byte [] prefix = ("MIME-Version: 1.0\nContent-Type: " + mp.getContentType() + "\n\n").getBytes();
            		byte [] total = new byte [(prefix.length + bytes.length)];
            		System.arraycopy(prefix, 0, total, 0, prefix.length);
            		System.arraycopy(bytes, 0, total, prefix.length, bytes.length);
            		// The packed bytes are declared text/html under the adjusted file name.
            		DataSource ds =DataSourceFactory.getPreZippedDataSource(total,"text/html" ,filename);
            		bp.setDataHandler(new DataHandler(ds));
            		
            		if (filename != null) {
            		    // The file name is set again in encoded form after the data handler has
            		    // been set.
            		    bp.setFileName(encodeMimeText(filename));
                    }     		
            	} catch (MessagingException e) {
                    throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
            	} catch (IOException e) {
                    throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
            	}
            	
            } else {
            	// Children inherit the resolved disposition and are nested in a multipart of the
            	// composite's subtype, or mixed when none is given.
            	Multipart mp = null;
		
            	if (subType != null) {
            		mp = new MimeMultipart(subType);
            	} else {
            		mp = new MimeMultipart();
            	}

            	try {
            		for (int i = 0; i < parts.length; i++) {
                              MimePart childbp = new MimeBodyPart();
                              setBodyPart(childbp, parts[i], disposition);
                              addBodyPart(mp, (MimeBodyPart) childbp);
            		}

            		bp.setContent(mp);
            	} catch (MessagingException e) {
            		throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
            	}
            }
            
        } else if (part instanceof MemoPartMIMEAttachment) {
            addMemoPartMIMEAttachment(bp, (MemoPartMIMEAttachment) part);
        } else if (part instanceof MemoPartObject) {
            addMemoPartObject(bp, (MemoPartObject) part);
        } else if (part instanceof MemoPartString) {
            MemoPartString partString = (MemoPartString) part;

           
			// History topics are replaced before the links are appended.
			String text = partString.getText();

			// perform history topics replacement
			if (m_historyTopicProcessor.hasTopics()) 
				text = m_historyTopicProcessor.replace(text);
			
			// append the text links once
			text += " \r\n"+m_textURL.toString();
			// Emptying the buffer limits the text links to the first string part processed.
			m_textURL = new StringBuffer();
						

			try {
				((MimeBodyPart) bp).setText(text, m_MimeTextEncoder.getEncoding());
				
				
			} catch (MessagingException e) {
				throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
			}
			// The trimmed text must be longer than 6 characters and start with "<html>" in any
			// case; "  <HTML><p>x" matches and is marked text/html, but the bare text "<html>"
			// does not.
			if (text != null && text.trim().length() > HTML_BODY_IDENTIFIER.length())
			{
				String startOfMsgText = text.trim().substring(0, HTML_BODY_IDENTIFIER.length()).toLowerCase();
				if (startOfMsgText.startsWith(HTML_BODY_IDENTIFIER))
				{
					try {
						bp.setHeader("Content-Type", "text/html;charset=" + m_MimeTextEncoder.getEncoding());
					} catch (MessagingException e) {
						SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
								DlsI18NCode.MSG_DS_GENERAL_ERROR,
								new Object[] { e.getMessage() });
					}
				}
			}

        }
    }

    /**
     * Every multipart child passes through here, so an inline child sets m_inline and suppresses
     * the alternative links part in setMessageParts.
     */
    void addBodyPart(Multipart mp, MimeBodyPart part) throws MessagingException {
        mp.addBodyPart(part);
        if (part.getDisposition() != null && part.getDisposition().equals("inline"))
            m_inline = true;
    }

    /**
     * Writes only the text links, and only when the deliverable has neither string nor MIME
     * attachment parts to carry them.
     */
    private void addMemoPartObjectLinks(MimePart bp) {
        if (!m_memoPartString && !m_memoPartMIMEAttachment) {
            try {
                bp.setText(m_textURL.toString(), m_MimeTextEncoder.getEncoding());
            } catch (MessagingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the file name and the Content-Location and Content-ID headers, then either writes
     * inline HTML with the links merged in or attaches the raw data through a data source.
     */
    private void addMemoPartMIMEAttachment(MimePart bp, MemoPartMIMEAttachment mpma)
            throws MimeMessageBuilderException {
        try {
            String name = mpma.getName();
            name = DLSFileNameUtil.addExtraParamToFilename (name);
            String encodedName = name;
            // A null or blank name sets no file name, which later decides the data source type.
            if (name != null && name.trim().length() > 0) {
                encodedName = encodeMimeText(name);
                bp.setFileName(encodedName);
            }

            String contentLocation = mpma.getContentLocation();
            if (contentLocation != null && !contentLocation.equals("")) {
                bp.setHeader("Content-Location", contentLocation);
            }

            String contentID = mpma.getContentID();

            if (contentID != null && !contentID.equals("")) {
            	
            	// The check uses the trimmed value but wraps the untrimmed one; for example "abc"
            	// becomes "<abc>", while "<abc>" is kept as is.
            	if( !(contentID.trim().startsWith("<")) || 
            	    ( !(contentID.trim().endsWith(">")))) {
            		contentID = "<" + contentID + ">";
            	}
            	bp.setHeader("Content-ID",contentID);
            }

            String dataType = (mpma.getDataType() != null) ? mpma.getDataType()
                    : null;

            // now handle the actual attachment itself.
            boolean isHTML = false;
            // Any type containing text/html, for example "text/html; charset=x", counts as HTML.
            if (dataType != null && dataType.indexOf("text/html") != -1) {
                isHTML = true;
            }                        
            SmtpContentDispositionEnum contentEnum = mpma.getContentDisposition();
            
            // mime attachments of disposition type and inline that have an html type get the links appended

            if (isHTML && (m_htmlURL.length() != 0 || m_historyTopicProcessor.hasTopics()) && SmtpContentDispositionEnum.inline.equals(contentEnum)) {

            	// The stored bytes are decoded with the encoder's encoding option, so the links
            	// can be inserted as text.
            	String htmlBody = new String(mpma.getData(),m_MimeTextEncoder.getEncodingOption());
            	
            	// replace history parameters in inline html attachments
				if (m_historyTopicProcessor.hasTopics())
					htmlBody = m_historyTopicProcessor.replace(htmlBody);
            	// insert the links before the end of the body tag if one exists
                StringBuffer html = new StringBuffer(htmlBody);
                String linkHtml = "<br/>" + m_htmlURL.toString();                        
                String s = htmlBody.toLowerCase();
                if (m_htmlURL.length() != 0) {
	                // Links go just before "</body>" when a body tag exists. A self-closing
	                // "<body/>" is rewritten as ">links</body>". Without a body tag the links go
	                // before the last character, so "<p>x</p>" gets them ahead of its final ">".
	                int i = s.indexOf("<body");
	                if (i != -1) {
	                	i = s.indexOf("</body>", i);
	                	if (i != -1) {
	                		html.insert(i, linkHtml);
	                	} else {
	                		i = s.indexOf("/>", s.indexOf("<body"));
	                		if (i != -1) {
	                			html.replace(i,i+2, ">" + linkHtml + "</body>");
	                		}
	                	}
	                } else {
	                	i = s.length()-1;
	                	html.insert(i, linkHtml);
	                }
	                
	                // A body tag with neither a closing tag nor "/>" leaves i at -1, so the links
	                // stay for later use.
	                if (i != -1) {                
	                	// reset the links so that we don't add them again.
	                	m_htmlURL = new StringBuffer();
	                }
                }
                             
                // The merged HTML is declared with the output encoding, matching how Java encodes
                // the string.
                bp.setContent(html.toString(), "text/html;" + "charset=\""
                        + m_MimeTextEncoder.getEncoding() + "\"");
            } else {
            	
            	
            	//If the data type is text/html but there is no character encoding type then we
            	//re-encode it with the mail encoding so that the body part content shows up correctly
            	
            	if (isHTML && dataType.indexOf("charset") == -1 &&  SmtpContentDispositionEnum.inline.equals(contentEnum)) {
					// HTML without a charset is decoded with the encoding option and re-encoded
					// with the output encoding, and the attachment's data is replaced by the
					// re-encoded bytes.
					dataType = "text/html;charset=\"" + m_MimeTextEncoder.getEncoding() + "\""; 
					String htmlBody = new String(mpma.getData(),m_MimeTextEncoder.getEncodingOption());
					mpma.setData(htmlBody.getBytes( m_MimeTextEncoder.getEncoding()));
            	}	
            				
            	DataSource ds = null;
            	// A part that got a file name above uses a pre-zipped source under that name and
            	// has the encoded name set again; an unnamed part uses a simple source.
            	if (bp.getFileName() != null) {
                       ds = DataSourceFactory.getPreZippedDataSource(mpma.getData(),dataType ,name);
                       encodedName = encodeMimeText(name);
                       bp.setFileName(encodedName);
            	} else {
                       ds = DataSourceFactory.getSimpleDataSource(mpma.getData(), dataType);
            	}
            	
                bp.setDataHandler(new DataHandler(ds));

                // Parts whose disposition is attachment are always sent base64-encoded.
                if (SmtpContentDispositionEnum.attachment.equals(contentEnum)) {
                    bp.setHeader(CONTENT_TRANSFER_ENCODING,BASE64);
                    					    
                }
            }            
        } catch (MessagingException e) {
            throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        } catch (IOException e) {
            throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        }
    }

    /**
     * Object parts are filled by the shared attachments processor; in raw format nothing is set,
     * so a composite in setMessageParts may drop the part for lacking content.
     */
    private void addMemoPartObject(MimePart bp, MemoPartObject mpo)
            throws MimeMessageBuilderException {
        if (!m_rawFormat) {
            IAttachmentsProcessor processor = AttachmentsProcessorFactory.getInstance();
            String emailEncoding = m_session.getProperty("email.encoding");
			processor.processAttachment(bp, mpo, emailEncoding, m_eod, m_MimeTextEncoder);

            // The suffix test is case-sensitive, so only names ending in upper-case "MHT" are
            // forced to base64 and application/octet-stream.
            if (null != mpo && null != mpo.getName() && mpo.getName().endsWith("MHT")) {
                try {
                    bp.setHeader(CONTENT_TRANSFER_ENCODING, BASE64);
                    bp.setHeader("Content-Type", "application/octet-stream; charset=UTF-8;");
                } catch (MessagingException e) {
                    throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
                }
            }
        }
    }

    /**
     * Filenames pass through the shared encoder, so they follow any characterSetEncoding option.
     */
    private String encodeMimeText(String text) {
        return m_MimeTextEncoder.encodeMimeText(text);
    }

    /**
     * @param expected
     *            expected type of the Delivery option.
     * @param actual
     *            actual type of Delivery option.
     * @throws MimeMessageBuilderException
     */
    private String throwIncorrectOptionTypeError(Class expected, Object actual)
            throws MimeMessageBuilderException {
        // This method always throws, so its String return is never reached and callers need no
        // cast guard after it. Its message reads, for example, " Expected type was [X] but actual
        // type was [Y]", or "null" for a missing option.
        String expectedClass = expected.getName();
        String actualClass = (actual == null) ? "null" : actual.getClass()
                .getName();
        String msg = " Expected type was [" + expectedClass
                + "] but actual type was [" + actualClass + "]";
        throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR,
                new IllegalStateException(msg));
    }

    /**
	 * @return alwaysUseDefaultSender from CRNProperties
	 */
    private boolean isAlwaysUseDefaultSender()
	{
		// The property is read on each call; only "true", in any case, enables it, and a failed
		// read is logged and treated as false.
		boolean alwaysUseDefaultSender = false;
		String alwaysUseDefaultSenderString = null;
		try
		{
			alwaysUseDefaultSenderString = CRNProperties.getInstance().getProperty("alwaysUseDefaultSender");
		}
		catch (PropertiesException e)
		{
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.INFO, I18NCode.MSG_CONFIG_PROPERTY_EXCP, 
							new Object[]{"alwaysUseDefaultSender"});
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
		}
		
		if (alwaysUseDefaultSenderString != null && alwaysUseDefaultSenderString.equalsIgnoreCase("true"))
			alwaysUseDefaultSender = true;
		
	    SDSLogger.getLogger(DLSCategory.TRACE).debug("DeliveryOptionsToMimeMessageBuilder alwaysUseDefaultSenderString " + alwaysUseDefaultSenderString);
	    return alwaysUseDefaultSender;
	}
	

}
