/* Stand-in for the framework's lock exception: a resource lock could not be taken, released or broken. */
package com.norbevia.jsmcommon.lock;

public class ResourceLockException extends Exception
{
	public ResourceLockException(String message) { super(message); }

	public ResourceLockException(String message, Throwable cause) { super(message, cause); }
}
