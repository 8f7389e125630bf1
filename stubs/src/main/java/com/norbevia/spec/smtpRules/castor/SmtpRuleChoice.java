/* Stand-in for the framework's generated SMTP rules bean: the choice inside a rule, either an
 * inline smtp-behaviour or the name of a behaviour declared at the top level. */
package com.norbevia.spec.smtpRules.castor;

public class SmtpRuleChoice {
	private SmtpBehaviour smtpBehaviour;
	private String smtpBehaviourName;

	public SmtpBehaviour getSmtpBehaviour() { return smtpBehaviour; }
	public void setSmtpBehaviour(SmtpBehaviour b) { smtpBehaviour = b; }

	public String getSmtpBehaviourName() { return smtpBehaviourName; }
	public void setSmtpBehaviourName(String n) { smtpBehaviourName = n; }
}
