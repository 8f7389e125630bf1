/* Stand-in for the framework's credential helper. */
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;

public class CredentialUtil
{
	/** The credential path of the account the header names, or null if it names none. */
	public static String getUserCredentialPath(BiBusHeader header)
	{
		try {
			Credential credential = AuthenticatorFactory.getInstance().getCredential(header);
			return credential.getSearchPath() == null ? null : credential.getSearchPath().getValue();
		} catch (Exception e) {
			return null;
		}
	}
}
