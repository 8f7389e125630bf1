/*
 * Deliverable that can hand out a MIME message builder bound to a given mail session.
 */
package com.norbevia.dls.smtp;

import com.norbevia.jsmcommon.jms.IDeliverable;

import javax.mail.Session;

public interface ISMTPDeliverable extends IDeliverable {

  IMimeMessageBuilder getMimeMessageBuilder(Session mailSession);

}
