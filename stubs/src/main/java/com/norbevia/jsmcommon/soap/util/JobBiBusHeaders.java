/* Stand-in for the framework's job header holder: the bus header a job's server calls are made with. */
package com.norbevia.jsmcommon.soap.util;

import java.io.Serializable;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;

public class JobBiBusHeaders implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The user preference holding the product locale of the request. */
	public static final String PRODUCT_LOCALE = "productLocale";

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

	/** The value of the "productLocale" user preference of the header, or null. */
	public String getUserPreferenceProductLocale()
	{
		UserPreferenceVar[] vars = m_header.getUserPreferenceVars();
		for (int i = 0; vars != null && i < vars.length; i++)
			if (vars[i] != null && PRODUCT_LOCALE.equals(vars[i].getName()))
				return vars[i].getValue();
		return null;
	}
}
