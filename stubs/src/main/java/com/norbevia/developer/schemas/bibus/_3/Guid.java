/* Stand-in for the reporting server's web-service schema type: a content-store object id (storeID). */
package com.norbevia.developer.schemas.bibus._3;

public class Guid extends SimpleValue {
	public Guid(String value) {
		super(value);
	}
}
