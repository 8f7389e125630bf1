/* Stand-in for the reporting server's web-service schema type: the messages reported by an operation. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailMessages extends AsynchDetail {
	private DetailMessage[] messages;

	public DetailMessage[] getMessages() {
		return messages;
	}

	public void setMessages(DetailMessage[] messages) {
		this.messages = messages;
	}
}
