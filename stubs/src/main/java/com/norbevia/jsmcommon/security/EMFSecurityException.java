/* Stand-in for the framework's security error: the request could not be signed in or is not allowed. */
package com.norbevia.jsmcommon.security;

public class EMFSecurityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EMFSecurityException(String message)
	{
		super(message);
	}
}
