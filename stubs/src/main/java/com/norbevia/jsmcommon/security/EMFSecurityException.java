/* Stand-in for the framework's security error: the request could not be signed in or is not allowed. */
package com.norbevia.jsmcommon.security;

public class EMFSecurityException extends Exception
{
	public EMFSecurityException(String message)
	{
		super(message);
	}
}
