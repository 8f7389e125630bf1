/* Stand-in for the framework's SOAP client fault: a call to a server (here the content store) failed. */
package com.norbevia.jsmcommon.soap.client;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class SDKClientException extends LocalizableException
{
	private final String m_faultString;

	public SDKClientException(String faultString)
	{
		this(faultString, null);
	}

	public SDKClientException(String faultString, Throwable cause)
	{
		super(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] {faultString}, cause);
		m_faultString = faultString;
	}

	/** The fault text the server gave. */
	public String getFaultString()
	{
		return m_faultString;
	}
}
