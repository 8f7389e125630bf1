package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.jms.IDeliverable;
import com.norbevia.jsmcommon.jms.event.DeliverEventListener;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Holds a deliverable, the session to use and the MimeMessages to send, together with the
 * header, options, parameters and object path taken from the deliverable.
 */
public class MailPacket {
	IDeliverable deliverable;
	Session session;
	MimeMessage mimeMessages[]; 
	BiBusHeader headers;
	Option[] options;
	/**
	 * Filled by the constructor, but no getter exposes it.
	 */
	Option[] deliveryOptions;
	ParameterValue[] params;
	SearchPathSingleObject objectPath;
	
	/**
	 * 
	 * @param deliverable - deliverable to send. This should be of  type EmailOptionsDeliverable 
	 * @param session - the session to use
	 * @param listener- not used.
	 * @param mimeMessages - an array of MimeMessages.
	 */
	MailPacket(IDeliverable deliverable, Session session,
		DeliverEventListener listener, MimeMessage mimeMessages[]) {
		// Only the deliverable, session and messages are kept; the listener argument is never
		// stored or used.
		this.deliverable = deliverable;
		this.session = session;
		this.mimeMessages = mimeMessages;
		// The cast throws ClassCastException for any deliverable that is not an
		// EmailOptionsDeliverable, so callers must pass that type.
		EmailOptionsDeliverable email_opt = (EmailOptionsDeliverable)deliverable;
		// Header, options, parameters and path are read once here, so later changes on the
		// deliverable are not seen through this packet.
		this.headers = email_opt.getHeader();
		this.deliveryOptions = email_opt.getDeliveryOptions();
		this.options = email_opt.getOptions();
		this.params = email_opt.getParameterValue();
		this.objectPath = email_opt.getObjectPath();
	}

	public IDeliverable getDeliverable() {
		return deliverable;
	}

	public BiBusHeader getHeaders() {
		return headers;
	}

	public MimeMessage[] getMimeMessages() {
		return mimeMessages;
	}

	public SearchPathSingleObject getObjectPath() {
		return objectPath;
	}

	public Option[] getOptions() {
		return options;
	}

	public ParameterValue[] getParams() {
		return params;
	}

	public Session getSession() {
		return session;
	}
}
