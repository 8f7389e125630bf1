/* Stand-in for the framework's SOAP attachment: one attachment of the current request. */
package com.norbevia.jsmcommon.soap.client;

import javax.activation.DataHandler;

public class Attachment
{
	private final DataHandler m_dataHandler;

	public Attachment(DataHandler dataHandler)
	{
		m_dataHandler = dataHandler;
	}

	/** The attachment's content. */
	public DataHandler getDataHandler()
	{
		return m_dataHandler;
	}
}
