/* Stand-in for the framework's generated SMTP rules bean: the default-smtp-behaviour element,
 * holding the behaviour used when no rule matches. */
package com.norbevia.spec.smtpRules.castor;

public class DefaultSmtpBehaviour {
	private SmtpBehaviour smtpBehaviour;

	public SmtpBehaviour getSmtpBehaviour() { return smtpBehaviour; }
	public void setSmtpBehaviour(SmtpBehaviour b) { smtpBehaviour = b; }
}
