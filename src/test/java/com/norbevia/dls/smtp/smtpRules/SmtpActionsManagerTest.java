package com.norbevia.dls.smtp.smtpRules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;

import org.junit.jupiter.api.Test;

import com.sun.mail.smtp.SMTPAddressFailedException;

/** Rule matching that the job tests do not reach: errors no rule matches, and the no-recipients lookup without an error. */
public class SmtpActionsManagerTest
{
	/** A send to bad@mail.example refused with the given SMTP code, as JavaMail reports it. */
	private static SendFailedException refused(int code) throws Exception
	{
		InternetAddress bad = new InternetAddress("bad@mail.example");
		// JavaMail carries the SMTP code here; the message reads e.g. "550 refused".
		SMTPAddressFailedException afe = new SMTPAddressFailedException(bad, "RCPT TO:<bad@mail.example>", code, code + " refused");
		// The address failure is chained as the next exception, with bad listed as the only
		// invalid address.
		return new SendFailedException("Invalid Addresses", afe, null, null, new InternetAddress[] {bad});
	}

	@Test
	public void codesInFileOrderElseTheDefault() throws Exception
	{
		// A classpath resource path; rules are tried in file order.
		SmtpActionsManager rules = SmtpActionsManager.testInstance("/emailrules/configuration/resend.xml");
		// 550 matches a rule in resend.xml whose behaviour is resend-keep.
		assertEquals("resend-keep", rules.getAction(refused(550)).getBehaviour().getName());
		// another code, and a send with no recipients at all (no error to match), get the default behaviour
		assertEquals("default", rules.getAction(refused(451)).getBehaviour().getName());
		assertEquals("default", rules.getNoRecipientsAction(null).getBehaviour().getName());

		// the default rules: an invalid-recipients rule also answers the no-recipients lookup without an error
		rules = SmtpActionsManager.testInstance("/com/norbevia/dls/smtp/smtpRules/smtpRules-default.xml");
		// The lookup gives notify-owner both with no error and with a code, 451, that no code rule
		// names.
		assertEquals("notify-owner", rules.getNoRecipientsAction(null).getBehaviour().getName());
		assertEquals("notify-owner", rules.getNoRecipientsAction(refused(451)).getBehaviour().getName());
	}
}
