/* Stand-in for the reporting server's web-service schema type: the root of agents. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseAgentDefinition extends UiClass {
	private BooleanProp allowNotification;
	private BaseClassArrayProp notificationList;

	public BooleanProp getAllowNotification() {
		return allowNotification;
	}

	public void setAllowNotification(BooleanProp allowNotification) {
		this.allowNotification = allowNotification;
	}

	public BaseClassArrayProp getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(BaseClassArrayProp notificationList) {
		this.notificationList = notificationList;
	}
}
