/*
 * Implements IConnectionPool without reuse. Each getTransport call builds a Transport through the
 * factory and connects it, and returnTransport closes it, so every transport serves one borrow and
 * return. Failures to create or connect are rethrown as TransportConnectionException with the
 * general error code. Nothing is shared between calls except the factory.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Transport;

public class NoConnectionPool implements IConnectionPool
{
	/**
	 * Set once by the constructor; it is the only state the class keeps.
	 */
	private TransportConnectionFactory m_transportConnectionFactory = null;
	
	
	public NoConnectionPool(TransportConnectionFactory transportConnectionFactory)
	{
		m_transportConnectionFactory = transportConnectionFactory;
	}
	
    @Override
	public Transport getTransport() throws TransportConnectionException 
	{                        
		Transport transport = null;
		try
        {                
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("NoConnectionPool creating connection ");
			// A NoSuchProviderException from here is rethrown as TransportConnectionException,
			// as a failed connect is.
			transport = m_transportConnectionFactory.getTransport();
			// Connecting with no arguments uses the host and credentials that the Transport's
			// session supplies.
			transport.connect(); 
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("NoConnectionPool created connection ");
        } 
        catch (NoSuchProviderException e)
        {
        	// NoSuchProviderException extends MessagingException, so this catch must come before
        	// the general one, or the compiler rejects it as unreachable.
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("NoConnectionPool failed in creating connection " + e.getMessage());
        	throw new TransportConnectionException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[]{e.getMessage()}, e);
        }
        catch (MessagingException me)
        {
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" NoConnectionPool : MessagingException : " + me);
            throw new TransportConnectionException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[]{me.getMessage()}, me);
        }
        // Returns a connected transport that the caller must pass to returnTransport, which closes
        // it.
        return transport;
	}

    @Override
	public void returnTransport(Transport transport) 
	{
    	try
        {        	 
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" NoConnectionPool : returnTransport");        	
        	// A null transport, as passed on after getTransport failed, is ignored; close errors are
        	// logged and never reach the caller.
        	if (transport != null) 
        		transport.close();      	
        }        
        catch (Exception e)
        {
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("NoConnectionPool failed in closing connection ");
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
        } 
        finally
        {
        	// This clears only the local parameter; the caller's reference is untouched.
        	transport = null;
        }
	}

}
