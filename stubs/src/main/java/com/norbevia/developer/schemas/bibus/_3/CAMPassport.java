/* Stand-in for the reporting server's web-service schema type: the passport of a signed-in user. */
package com.norbevia.developer.schemas.bibus._3;

public class CAMPassport implements java.io.Serializable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
