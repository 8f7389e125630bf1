/* Stand-in for the framework's settings exception: a setting could not be read. */
package com.norbevia.jsmcommon.property;

public class PropertiesException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PropertiesException(String message) { super(message); }

	public PropertiesException(String message, Throwable cause) { super(message, cause); }
}
