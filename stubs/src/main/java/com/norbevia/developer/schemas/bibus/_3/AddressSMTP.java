/* Stand-in for the reporting server's web-service schema type: an e-mail address. */
package com.norbevia.developer.schemas.bibus._3;

public class AddressSMTP extends SimpleValue {
	public AddressSMTP(String value) {
		super(value);
	}
}
