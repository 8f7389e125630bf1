/* Stand-in for the framework's service settings exception: the settings of a service could not be read. */
package com.norbevia.jsmcommon.service;

public class ServicePropertiesException extends Exception
{
	public ServicePropertiesException(String message) { super(message); }
}
