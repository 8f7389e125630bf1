/*
 * Contract for lending connected javax.mail Transports: take with getTransport, hand back with
 * returnTransport.
 */
package com.norbevia.dls.smtp.transport;

import javax.mail.Transport;

public interface IConnectionPool
{
	Transport getTransport() throws TransportConnectionException;
	void returnTransport(Transport transport);
}
