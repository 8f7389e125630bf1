/* Stand-in for the reporting server's web-service schema type: one message of a reply. */
package com.norbevia.developer.schemas.bibus._3;

public class DetailMessage implements java.io.Serializable {
	private String message;
	private SeverityEnum severity;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public SeverityEnum getSeverity() {
		return severity;
	}

	public void setSeverity(SeverityEnum severity) {
		this.severity = severity;
	}
}
