/* Stand-in for the dispatcher framework's PogoException: a checked failure raised by a hosted service's lifecycle or request methods. */
package com.norbevia.pogo.pdk;

public class PogoException extends Exception {
	public PogoException(String message) {
		super(message);
	}

	public PogoException(String message, Throwable cause) {
		super(message, cause);
	}
}
