/* Stand-in for the reporting server's web-service schema type: the root of reports. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseReport extends UiClass {
	private BooleanProp allowNotification;
	private BaseClassArrayProp notificationList;
	private NmtokenArrayProp defaultOutputFormat;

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

	public NmtokenArrayProp getDefaultOutputFormat() {
		return defaultOutputFormat;
	}

	public void setDefaultOutputFormat(NmtokenArrayProp defaultOutputFormat) {
		this.defaultOutputFormat = defaultOutputFormat;
	}
}
