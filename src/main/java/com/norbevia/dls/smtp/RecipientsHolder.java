package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A class for holding recipient objects. This class holds Internet Address objects and can create arrays
 * of recipients. 
 */
public final class RecipientsHolder {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Members

    /**
     * The recipient addresses, grouped by recipient type
     */
    private HashMap<RecipientType, ArrayList> m_recipients = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors

    /**
     * Our constructor.
     */
    public RecipientsHolder() {
        // All three types are created up front, so get() on TO, CC or BCC never returns null.
        m_recipients = new HashMap<RecipientType, ArrayList>();
        
        ArrayList<InternetAddress> toArray = new ArrayList<InternetAddress>();
        ArrayList<InternetAddress> ccArray = new ArrayList<InternetAddress>();
        ArrayList<InternetAddress> bccArray = new ArrayList<InternetAddress>();
        
        m_recipients.put(RecipientType.TO, toArray);
        m_recipients.put(RecipientType.CC, ccArray);
        m_recipients.put(RecipientType.BCC, bccArray);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Member access

    /**
     * Add a new recipient
     * 
     * @param type The type of the recipient
     * @param recipient The converted recipient
     */
    public void addRecipient(RecipientType type, InternetAddress recipient) {
        if (type != null && recipient != null) {
            // Any other RecipientType gives a null list and a NullPointerException here.
            ArrayList<InternetAddress> list = m_recipients.get(type);
            list.add(recipient);
        }
    }

    /**
     * Add new recipients to this holder.
     *
     * @param type The type of the recipients
     * @param recipients The recipient addresses
     */
    public void addRecipientArray(RecipientType type, InternetAddress[] recipients) {
        if (type != null && recipients != null) {
            ArrayList<InternetAddress> list = m_recipients.get(type);
            // Duplicates are not removed; the same address can appear twice.
            Collections.addAll(list,recipients);
        }
    }

    /**
     * Add a new recipient to this holder
     * 
     * @param type The type of the recipient
     * @param recipient The recipient to add
     */
    public boolean addRecipient(RecipientType type, String recipient, BiBusHeader bibusHeader)
            throws AddressException
    {
        boolean result = false;
        
        if (type != null && recipient != null) {
            
            // With a whitelist configured, a recipient outside the allowed domains is dropped and
            // false is returned, not an exception.
            if(WhiteListAddressChecker.getInstance(bibusHeader).isWhitelistConfigured()) {
                if(WhiteListAddressChecker.getInstance(bibusHeader)
                        .hasAllowedDomain(recipient)) {
                
                    // Non-strict parse; a comma-separated string can add several addresses, and a
                    // bad one throws AddressException.
                    InternetAddress[] converted = InternetAddress.parse(recipient, false);
                    addRecipientArray(type, converted);
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else {
                
                InternetAddress[] converted = InternetAddress.parse(recipient, false);
                addRecipientArray(type, converted);
                result = true;
            }
            
        }
        
        // False also covers a null type or recipient.
        return result;
    }

    /**
     * Add these recipients to the MimeMessage.
     */
    public void setRecipientTypes(MimeMessage mimeMessage,RecipientType type,
            InternetAddress[] addresses) throws MessagingException {
        
        // Empty lists are skipped, so no empty header is added.
        if (addresses != null && addresses.length >0) {
            // Adds to any recipients already on the message, so calling twice duplicates them.
            mimeMessage.addRecipients(type, addresses);
        }
        
    }

    /**
     * Set the MimeMessage's recipients
     */
    public void setRecipients(MimeMessage mimeMessage) throws MessagingException {
        
        // Order TO, CC, BCC matches the header order on the message.
        ArrayList<InternetAddress> toList = m_recipients.get(RecipientType.TO);
        setRecipientTypes(mimeMessage,RecipientType.TO,toList.toArray(new InternetAddress[toList.size()]));
        
        ArrayList<InternetAddress> CCList = m_recipients.get(RecipientType.CC);
        setRecipientTypes(mimeMessage,RecipientType.CC,CCList.toArray(new InternetAddress[CCList.size()]));
        
        ArrayList<InternetAddress> BCCList = m_recipients.get(RecipientType.BCC);
        setRecipientTypes(mimeMessage,RecipientType.BCC,BCCList.toArray(new InternetAddress[BCCList.size()]));
        
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utility stuff

    /**
     * Debugging function
     */
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("RecipientsHolder:"); //$NON-NLS-1$

        result.append(m_recipients.toString());

        return result.toString();
    }
}
