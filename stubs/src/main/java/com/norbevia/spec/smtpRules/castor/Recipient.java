/* Stand-in for the framework's generated SMTP rules bean: one listed failure-mail address. */
package com.norbevia.spec.smtpRules.castor;

public class Recipient {
	private String address;

	public String getAddress() { return address; }
	public void setAddress(String a) { address = a; }
}
