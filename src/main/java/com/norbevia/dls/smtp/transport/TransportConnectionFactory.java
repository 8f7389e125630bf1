package com.norbevia.dls.smtp.transport;

import javax.mail.NoSuchProviderException;
import javax.mail.Transport;

/**
 * Only creates a Transport; connecting it is left to the pool that calls this.
 */
public interface TransportConnectionFactory
{
    /**
     * Creates a connection
     * 
     * @return a Transport
     */
    Transport getTransport()
        throws NoSuchProviderException;
}
