/* Stand-in for the reporting server's web-service schema type: the reply of an asynchronous operation. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchReply implements java.io.Serializable {
	private AsynchReplyStatusEnum status;
	private AsynchDetail[] details;

	public AsynchReplyStatusEnum getStatus() {
		return status;
	}

	public void setStatus(AsynchReplyStatusEnum status) {
		this.status = status;
	}

	public AsynchDetail[] getDetails() {
		return details;
	}

	public void setDetails(AsynchDetail[] details) {
		this.details = details;
	}
}
