/* Stand-in for the framework's generated SMTP rules bean: what to do with a failed mail (resend,
 * send a failure mail, keep it on the backup queue). */
package com.norbevia.spec.smtpRules.castor;

public class SmtpBehaviour {
	private String name;
	private boolean keepMail;
	private Resends resends;
	private FailMail failMail;

	public String getName() { return name; }
	public void setName(String n) { name = n; }

	public boolean getKeepMail() { return keepMail; }
	public void setKeepMail(boolean k) { keepMail = k; }

	/** Null when the mail is not to be resent. */
	public Resends getResends() { return resends; }
	public void setResends(Resends r) { resends = r; }

	/** Null when no failure mail is to be sent. */
	public FailMail getFailMail() { return failMail; }
	public void setFailMail(FailMail f) { failMail = f; }
}
