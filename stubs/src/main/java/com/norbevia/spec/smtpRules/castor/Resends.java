/* Stand-in for the framework's generated SMTP rules bean: how often (-1 = without limit) and
 * after how many seconds a failed mail is resent. */
package com.norbevia.spec.smtpRules.castor;

public class Resends {
	private int number = -1;
	private int delaySeconds;

	public int getNumber() { return number; }
	public void setNumber(int n) { number = n; }

	public int getDelaySeconds() { return delaySeconds; }
	public void setDelaySeconds(int d) { delaySeconds = d; }
}
