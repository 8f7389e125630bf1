/*
 * Holds the push service URL, app ID, authorization token and client secret as plain strings,
 * along with the keys CPNSConfigLoader uses to look each one up.
 */
package com.norbevia.dls.cpns;

public class CPNSConfiguration {

	/**
	 * Keys sent to the configuration REST service; each one fills the field with the matching name
	 * through its setter.
	 */
	protected static final String PNS_URL_PROP = "NotificationService.pnsUrl";
	protected static final String PNS_APPID_PROP="NotificationService.pnsAppID";
	protected static final String PNS_AUTHTOKEN_PROP="NotificationService.pnsAuthorizationToken";
	protected static final String PNS_CLIENT_SECRET_PROP="NotificationService.pnsClientSecret";

	private String pnsURL;
	private String pnsAppID;
	private String pnsAuthorizationToken;
	private String pnsClientSecret;

	public String getPnsURL() {
		return pnsURL;
	}
	public void setPnsURL(String pnsURL) {
		this.pnsURL = pnsURL;
	}
	public String getPnsAppID() {
		return pnsAppID;
	}
	public void setPnsAppID(String pnsAppID) {
		this.pnsAppID = pnsAppID;
	}
	public String getPnsAuthorizationToken() {
		return pnsAuthorizationToken;
	}
	public void setPnsAuthorizationToken(String pnsAuthorizationToken) {
		this.pnsAuthorizationToken = pnsAuthorizationToken;
	}
	public String getPnsClientSecret() {
		return pnsClientSecret;
	}
	public void setPnsClientSecret(String pnsClientSecret) {
		this.pnsClientSecret = pnsClientSecret;
	}


}
