/*
 * Holds one rule's SmtpError condition together with the SmtpBehaviour to carry out, and answers
 * whether a thrown mail exception fits the rule and what to do next: acknowledge, resend, keep the
 * mail in the error queue or send a failure mail. matches first compares the configured return
 * code, walking the next-exception and cause chains, then checks for invalid recipients. The
 * behaviour accessors read m_behaviour directly, so they need a non-null behaviour, and resends,
 * resendDelay and getRecipients also need their elements to be present.
 */
package com.norbevia.dls.smtp.smtpRules;

import com.norbevia.spec.smtpRules.castor.FailMail;
import com.norbevia.spec.smtpRules.castor.Recipients;
import com.norbevia.spec.smtpRules.castor.SmtpBehaviour;
import com.norbevia.spec.smtpRules.castor.SmtpError;
import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPAddressSucceededException;
import com.sun.mail.smtp.SMTPSendFailedException;

import java.util.ArrayList;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

public class SmtpRuleAction 
{

	SmtpRuleAction(SmtpError error, SmtpBehaviour behaviour)
	{
		m_behaviour = behaviour;
		m_error 	= error;
	}
	
	public SmtpError 	 getError()   { return m_error; }
	public SmtpBehaviour getBehaviour(){ return m_behaviour; }
	
	
	/**
	 * True only when the behaviour neither sets resends nor keeps the mail; a behaviour with a
	 * resends element gives false.
	 */
	public boolean acknowledge() { return !recover() && !errorQueue(); }	

	public boolean transport(){ return m_error.getTransport(); }
	
	public boolean recover() { return m_behaviour.getResends() !=null; }
	
	public boolean errorQueue() { return m_behaviour.getKeepMail();  } 
	
	public boolean failMail() { return m_behaviour.getFailMail() !=null; }
	
	/**
	 * This is a general match on return code or on invalid recipients.
	 * @param me
	 * @return true if the error of this rule matches
	 */
	public boolean matches(Throwable me)
	{
	    boolean matches = false;
		matches = matchesReturnCode(me);
		matches = matches || matchesInvalidRecipients(me);
		return matches;
	}
	
	
	private boolean matchesReturnCode(Throwable me)
	{
		// A configured code of -1 turns off code matching, so such a rule can match only through
		// the invalid-recipients check.
		if (m_error.hasErrorCode() && ( m_error.getErrorCode() != -1) )
		{
	        boolean codeMatches = false;
			if ( me instanceof SMTPAddressFailedException )
			{
				SMTPAddressFailedException afe = (SMTPAddressFailedException)me;
				codeMatches = matchesReturnCodeFromNestedExceptions(m_error.getErrorCode(), afe.getReturnCode(), afe);
			}else 
				if ( me instanceof SMTPSendFailedException)
				{
					SMTPSendFailedException sfe = (SMTPSendFailedException)me;
					codeMatches = matchesReturnCodeFromNestedExceptions(m_error.getErrorCode(), sfe.getReturnCode(), sfe);
				}else 
					if ( me instanceof SMTPAddressSucceededException)
					{
						SMTPAddressSucceededException ase = (SMTPAddressSucceededException)me;
						codeMatches = matchesReturnCodeFromNestedExceptions(m_error.getErrorCode(), ase.getReturnCode(), ase);
					}else
						if ( me instanceof MessagingException)
						{
							MessagingException mex = (MessagingException)me;
							// A plain MessagingException has no SMTP return code, so -1 is passed
							// and it can match only through nested exceptions, because a
							// configured -1 never reaches this point.
							codeMatches = matchesReturnCodeFromNestedExceptions(m_error.getErrorCode(), -1, mex);
						}
			return codeMatches;
		}
		return false;
	}
	
	private boolean matchesReturnCodeFromNestedExceptions(int errorCode, int returnCode, MessagingException me)
	{
	    // On a mismatch the next exception is tried first, then the cause, each through
	    // matchesReturnCode; a nested throwable that is not a MessagingException yields false
	    // there.
	    boolean matches = errorCode == returnCode;
	    if (!matches)
	    {
	        if (me.getNextException()!= null)
	        {
	            matches = matchesReturnCode(me.getNextException());
	        }
	    }
	    if (!matches)
	    {
	        if (me.getCause() != null)
	        {
	            matches = matchesReturnCode(me.getCause());
	        }
	    }
	    return matches;
	}
	
	public boolean matchesInvalidRecipients(Throwable me) 
	{
		if (m_error.hasInvalidRecipients() && (m_error.getInvalidRecipients() == true)) 
		{
			// A null throwable counts as a match, so a caller with no exception can still select
			// an invalid-recipients rule.
			if (me == null) return true;
			if (!(me instanceof javax.mail.SendFailedException)) return false;
			SendFailedException sfe = (SendFailedException)me;
			Address [] invalids = sfe.getInvalidAddresses();
			// At least one reported invalid address is needed; a null or empty array gives false.
			return ( invalids != null && invalids.length > 0 );
		}
		return false;
	}


	/**
	 * Collects each configured recipient address in file order; the behaviour must have a fail
	 * mail with a recipients element.
	 */
	public String [] getRecipients() 
	{
		FailMail mail = m_behaviour.getFailMail();
		Recipients recips = mail.getRecipients();
		ArrayList recipList = new ArrayList();
		for ( int i=0; i<recips.getRecipientCount(); i++ ) {
			recipList.add(recips.getRecipient(i).getAddress() );
		}
		return (String [])recipList.toArray(new String[0]);
	}


	public boolean sendToOwner() 
	{
		FailMail mail = m_behaviour.getFailMail();
		return ( mail != null && mail.getRecipients().getOwner());
	}

	public boolean sendTocurrentRecipients() 
	{
		FailMail mail = m_behaviour.getFailMail();
    	Recipients recips = (mail != null) ? mail.getRecipients(): null;
        // A missing fail mail or recipients element gives false instead of failing.
        return (recips == null) ? false : recips.getSendToCurrentRecipients();
	}

	public int resendDelay() { return m_behaviour.getResends().getDelaySeconds(); }
	public int resends()	{  return m_behaviour.getResends().getNumber(); }

	//Data members
	private SmtpBehaviour m_behaviour;
	private SmtpError 	  m_error;
}
