/* Stand-in for the framework's generated SMTP rules bean: one rule, an error to match and the
 * behaviour to apply (inline or by name). */
package com.norbevia.spec.smtpRules.castor;

public class SmtpRule {
	private SmtpError smtpError;
	private SmtpRuleChoice smtpRuleChoice;

	/** Never null: a rule without smtp-error matches no error. */
	public SmtpError getSmtpError() {
		if (smtpError == null) smtpError = new SmtpError();
		return smtpError;
	}
	public void setSmtpError(SmtpError e) { smtpError = e; }

	/** Never null, so a rule with no behaviour given reads as "no behaviour". */
	public SmtpRuleChoice getSmtpRuleChoice() {
		if (smtpRuleChoice == null) smtpRuleChoice = new SmtpRuleChoice();
		return smtpRuleChoice;
	}
	public void setSmtpRuleChoice(SmtpRuleChoice c) { smtpRuleChoice = c; }
}
