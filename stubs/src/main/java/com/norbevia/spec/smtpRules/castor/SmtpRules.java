/* Stand-in for the framework's generated SMTP rules bean: the root of the SMTP rules file
 * (smtp-rules), read by castor-xml through introspection (see smtpRules-default.xml). */
package com.norbevia.spec.smtpRules.castor;

import java.util.Enumeration;
import java.util.Vector;

public class SmtpRules {
	private Vector rules = new Vector();
	private Vector behaviours = new Vector();
	private DefaultSmtpBehaviour defaultSmtpBehaviour;

	/** Rules in file order (the order is their precedence). */
	public void addSmtpRule(SmtpRule rule) { rules.add(rule); }
	public Enumeration enumerateSmtpRule() { return rules.elements(); }

	/** Named behaviours that rules refer to by name. */
	public void addSmtpBehaviour(SmtpBehaviour b) { behaviours.add(b); }
	public Enumeration enumerateSmtpBehaviour() { return behaviours.elements(); }

	public DefaultSmtpBehaviour getDefaultSmtpBehaviour() { return defaultSmtpBehaviour; }
	public void setDefaultSmtpBehaviour(DefaultSmtpBehaviour d) { defaultSmtpBehaviour = d; }
}
