/* Stand-in for the framework's generated SMTP rules bean: the failure mail sent when a mail
 * cannot be delivered (optional subject, recipients). */
package com.norbevia.spec.smtpRules.castor;

public class FailMail {
	private String subject;
	private Recipients recipients;

	public String getSubject() { return subject; }
	public void setSubject(String s) { subject = s; }

	public Recipients getRecipients() { return recipients; }
	public void setRecipients(Recipients r) { recipients = r; }
}
