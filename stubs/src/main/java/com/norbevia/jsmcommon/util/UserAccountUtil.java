/*
 * Stand-in for the framework's account helper: the content-store account of the requesting user (the one the
 * header names). Serializable, so it travels with a queued e-mail; the account is read once and kept.
 */
package com.norbevia.jsmcommon.util;

import java.io.Serializable;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class UserAccountUtil implements Serializable
{
	private final JobBiBusHeaders m_headers;
	private final boolean m_readTenant;
	private Account m_account;

	public UserAccountUtil(JobBiBusHeaders headers)
	{
		this(headers, 0);
	}

	/** readTenantInfoFlag 1: the account also carries tenantID. */
	public UserAccountUtil(JobBiBusHeaders headers, int readTenantInfoFlag)
	{
		m_headers = headers;
		m_readTenant = readTenantInfoFlag == 1;
	}

	/** The requesting user's account (searchPath, storeID, names, email, notificationEMail), or null if there is none. */
	public synchronized Account getUserAccount()
	{
		if (m_account != null)
			return m_account;
		PropEnum[] props = {PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName, PropEnum.userName,
			PropEnum.givenName, PropEnum.surname, PropEnum.email, PropEnum.notificationEMail, PropEnum.tenantID};
		if (!m_readTenant)
			props[props.length - 1] = PropEnum.objectClass;
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(m_headers);
		try {
			BaseClass[] found = port.query("~", props, null, null);
			if (found.length == 1 && found[0] instanceof Account) {
				Account account = (Account) found[0];
				account.setGivenName(notNull(account.getGivenName()));
				account.setSurname(notNull(account.getSurname()));
				m_account = account;
			}
		} catch (Exception e) {
			// no account for these headers
		} finally {
			port.close();
		}
		return m_account;
	}

	/** The namespace of the account: the part before the first ':' of its CAMID("ns:u:name") path, else "". */
	public String getNameSpaceId()
	{
		Account account = getUserAccount();
		String path = account == null || account.getSearchPath() == null ? null : account.getSearchPath().getValue();
		if (path == null || !path.startsWith("CAMID(") || path.length() < 8)
			return "";
		String id = path.substring(7);
		int end = id.indexOf(':');
		return end < 0 ? "" : id.substring(0, end);
	}

	/** The account's user name, else the passport id of the headers. */
	public String getUserName()
	{
		Account account = getUserAccount();
		if (account != null && account.getUserName() != null && account.getUserName().getValue() != null)
			return account.getUserName().getValue();
		return m_headers == null ? null : m_headers.getPassport();
	}

	private static StringProp notNull(StringProp prop)
	{
		if (prop == null)
			prop = new StringProp();
		if (prop.getValue() == null)
			prop.setValue("");
		return prop;
	}
}
