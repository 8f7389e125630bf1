/* Stand-in for the framework's generated SMTP rules bean: the error a rule matches (a transport
 * failure, an SMTP return code, or invalid recipients). Unset values read as false / -1. */
package com.norbevia.spec.smtpRules.castor;

public class SmtpError {
	private boolean transport;
	private int errorCode = -1;
	private boolean hasErrorCode;
	private boolean invalidRecipients;
	private boolean hasInvalidRecipients;

	public boolean getTransport() { return transport; }
	public void setTransport(boolean t) { transport = t; }

	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int c) { errorCode = c; hasErrorCode = true; }
	public boolean hasErrorCode() { return hasErrorCode; }

	public boolean getInvalidRecipients() { return invalidRecipients; }
	public void setInvalidRecipients(boolean b) { invalidRecipients = b; hasInvalidRecipients = true; }
	public boolean hasInvalidRecipients() { return hasInvalidRecipients; }
}
