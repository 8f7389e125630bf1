/* Stand-in for the reporting server's web-service schema type: a pinboard. */
package com.norbevia.developer.schemas.bibus._3;

public class Pinboard extends UiClass {
	private BaseClassArrayProp notificationList;

	public BaseClassArrayProp getNotificationList() {
		return notificationList;
	}

	public void setNotificationList(BaseClassArrayProp notificationList) {
		this.notificationList = notificationList;
	}
}
