/* Stand-in for the framework's generated SMTP rules bean: who gets the failure mail (the owner,
 * the original recipients, listed addresses). */
package com.norbevia.spec.smtpRules.castor;

import java.util.Enumeration;
import java.util.Vector;

public class Recipients {
	private boolean owner;
	private boolean sendToCurrentRecipients;
	private Vector recipients = new Vector();

	public boolean getOwner() { return owner; }
	public void setOwner(boolean o) { owner = o; }

	public boolean getSendToCurrentRecipients() { return sendToCurrentRecipients; }
	public void setSendToCurrentRecipients(boolean s) { sendToCurrentRecipients = s; }

	public void addRecipient(Recipient r) { recipients.add(r); }
	public Recipient getRecipient(int i) { return (Recipient) recipients.get(i); }
	public Enumeration enumerateRecipient() { return recipients.elements(); }
	public int getRecipientCount() { return recipients.size(); }
}
