/* Stand-in for the reporting server's web-service schema type: the session part of the bus header. */
package com.norbevia.developer.schemas.bibus._3;

public class HdrSession implements java.io.Serializable {
	private CookieVar[] cookieVars;

	public CookieVar[] getCookieVars() {
		return cookieVars;
	}

	public void setCookieVars(CookieVar[] cookieVars) {
		this.cookieVars = cookieVars;
	}
}
