/* Stand-in for the framework's service settings exception: the settings of a service could not be read. */
package com.norbevia.jsmcommon.service;

public class ServicePropertiesException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServicePropertiesException(String message) { super(message); }
}
