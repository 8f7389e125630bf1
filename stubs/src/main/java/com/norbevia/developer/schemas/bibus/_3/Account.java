/* Stand-in for the reporting server's web-service schema type: a user account. */
package com.norbevia.developer.schemas.bibus._3;

public class Account extends BaseClass {
	private StringProp email;
	private AddressSMTPProp notificationEMail;
	private StringProp userName;
	private StringProp givenName;
	private StringProp surname;
	private TokenProp tenantID;
	private StringProp mobileDeviceID;

	public StringProp getEmail() {
		return email;
	}

	public void setEmail(StringProp email) {
		this.email = email;
	}

	public AddressSMTPProp getNotificationEMail() {
		return notificationEMail;
	}

	public void setNotificationEMail(AddressSMTPProp notificationEMail) {
		this.notificationEMail = notificationEMail;
	}

	public StringProp getUserName() {
		return userName;
	}

	public void setUserName(StringProp userName) {
		this.userName = userName;
	}

	public StringProp getGivenName() {
		return givenName;
	}

	public void setGivenName(StringProp givenName) {
		this.givenName = givenName;
	}

	public StringProp getSurname() {
		return surname;
	}

	public void setSurname(StringProp surname) {
		this.surname = surname;
	}

	public TokenProp getTenantID() {
		return tenantID;
	}

	public void setTenantID(TokenProp tenantID) {
		this.tenantID = tenantID;
	}

	public StringProp getMobileDeviceID() {
		return mobileDeviceID;
	}

	public void setMobileDeviceID(StringProp mobileDeviceID) {
		this.mobileDeviceID = mobileDeviceID;
	}
}
