/* Stand-in for the framework's attachment error: the attachments of a SOAP message could not be read. */
package com.norbevia.jsmcommon.soap.client;

public class AttachmentException extends Exception
{
	public AttachmentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
