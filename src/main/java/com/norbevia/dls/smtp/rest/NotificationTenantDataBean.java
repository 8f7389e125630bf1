/*
 * Plain holder for one tenant's notification settings: tenant id, mail server host and port,
 * default sender and an SSL flag. Each field has a getter and a setter, and the two-argument
 * constructor sets only the tenant id and the sender.
 */
package com.norbevia.dls.smtp.rest;

public class NotificationTenantDataBean {

	private String tenantid;
	private String mailserverHost;
	private String mailserverPort;
	private String defaultSenderId;
	private boolean SSLIsEnabled;
	
	public NotificationTenantDataBean() {
	}
	
	public NotificationTenantDataBean(String tenantid, String defaultSenderid) {
		this.setTenantid(tenantid);
		this.setDefaultSenderId(defaultSenderid);
	}

	public String getTenantid() {
		return tenantid;
	}

	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}

	public String getMailserverHost() {
		return mailserverHost;
	}

	public void setMailserverHost(String mailserverHost) {
		this.mailserverHost = mailserverHost;
	}

	public String getMailserverPort() {
		return mailserverPort;
	}

	public void setMailserverPort(String mailserverPort) {
		this.mailserverPort = mailserverPort;
	}

	public String getDefaultSenderId() {
		return defaultSenderId;
	}

	public void setDefaultSenderId(String defaultSenderId) {
		this.defaultSenderId = defaultSenderId;
	}

	public boolean isSSLIsEnabled() {
		return SSLIsEnabled;
	}

	public void setSSLIsEnabled(boolean sSLIsEnabled) {
		SSLIsEnabled = sSLIsEnabled;
	}

	
	/**
	 * Joins the tenant id and the default sender with a space. A bean from the global lookup has
	 * no tenant id, so it prints as "null " followed by the sender.
	 */
	@Override
	public String toString() {
		return tenantid + " " + defaultSenderId;
	}
}
