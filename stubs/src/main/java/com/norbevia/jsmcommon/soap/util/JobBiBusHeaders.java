/* Stand-in for the framework's job header holder: the bus header a job's server calls are made with. */
package com.norbevia.jsmcommon.soap.util;

import java.io.Serializable;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.jsmcommon.util.LocaleUtil;

public class JobBiBusHeaders implements Serializable
{
	private final BiBusHeader m_header;

	/** Empty headers: they name no account (only signed calls may use them). */
	public JobBiBusHeaders()
	{
		this(null);
	}

	public JobBiBusHeaders(BiBusHeader header)
	{
		m_header = header == null ? new BiBusHeader() : header;
	}

	public BiBusHeader getBiBusHeader()
	{
		return m_header;
	}

	/** The credential path of the header's sign-in part, or null. */
	public String getCamCredential()
	{
		return m_header.getCAM() == null ? null : m_header.getCAM().getCAMCredentialPath();
	}

	public void setCamCredential(String credentialPath)
	{
		if (m_header.getCAM() == null)
			m_header.setCAM(new CAM());
		m_header.getCAM().setCAMCredentialPath(credentialPath);
	}

	/** The passport id of the header, or null. */
	public String getPassport()
	{
		CAM cam = m_header.getCAM();
		return cam == null || cam.getCAMPassport() == null ? null : cam.getCAMPassport().getId();
	}

	/** The "productLocale" user preference of the header (trimmed), or null when there is none. */
	public String getUserPreferenceProductLocale()
	{
		return LocaleUtil.getUserPreference(m_header, LocaleUtil.PRODUCT_LOCALE);
	}
}
