/* Stand-in for the framework's settings exception: a setting could not be read. */
package com.norbevia.jsmcommon.property;

public class PropertiesException extends Exception
{
	public PropertiesException(String message) { super(message); }
}
