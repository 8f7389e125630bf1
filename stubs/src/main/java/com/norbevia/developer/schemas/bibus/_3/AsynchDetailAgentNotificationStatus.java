/* Stand-in for the reporting server's web-service schema type: whether the user is subscribed to an object's notifications. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailAgentNotificationStatus extends AsynchDetail {
	private AgentNotificationStatusEnum status;

	public AgentNotificationStatusEnum getStatus() {
		return status;
	}

	public void setStatus(AgentNotificationStatusEnum status) {
		this.status = status;
	}
}
