/*
 * Stand-in for the framework's sign-in and access-check service. The requesting user is the content-store
 * account the bus header names (passport id = userName, else CAMCredentialPath = the account's path, optionally
 * followed by /credential); capabilities are listed per account in the content file (ContentStore); permissions
 * are read from an object's "permissions" property, which the store fills for the requesting user.
 */
package com.norbevia.jsmcommon.security;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.jsmcommon.soap.client.ContentStore;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class AuthenticatorFactory
{
	private static final AuthenticatorFactory INSTANCE = new AuthenticatorFactory();

	public static AuthenticatorFactory getInstance()
	{
		return INSTANCE;
	}

	/** Checks that the headers name an account of the content store; a fault (localizable) if they name none. */
	public void authenticate(JobBiBusHeaders headers) throws SDKClientException
	{
		try {
			ContentStore.accountPath(headers == null ? null : headers.getBiBusHeader());
		} catch (EMFSecurityException e) {
			throw new SDKClientException(e.getMessage(), e);
		}
	}

	/** Signs the headers in as the account their credential path names (logonAs): sets its passport. */
	public void logon(JobBiBusHeaders headers) throws EMFSecurityException, SDKClientException
	{
		BiBusHeader h = headers == null ? null : headers.getBiBusHeader();
		if (h == null || h.getCAM() == null)
			throw new EMFSecurityException("No credential to sign in with.");
		h.getCAM().setCAMPassport(null);
		ContentStore.signIn(h);
		h.getCAM().setAction(null);
	}

	/** Ends the session logon opened on the header: it no longer carries a passport. */
	public void logoff(BiBusHeader header) throws EMFSecurityException
	{
		CAM cam = header == null ? null : header.getCAM();
		if (cam == null || cam.getCAMPassport() == null)
			throw new EMFSecurityException("The header has no session to log off.");
		cam.setCAMPassport(null);
	}

	/** The credential of the requesting account: its search path is the account's path + "/credential". */
	public Credential getCredential(BiBusHeader header) throws SDKClientException, EMFSecurityException
	{
		Credential credential = new Credential();
		StringProp path = new StringProp();
		path.setValue(ContentStore.accountPath(header) + "/credential");
		credential.setSearchPath(path);
		return credential;
	}

	/** The capabilities of the requesting account ("all" in the content file gives every capability). */
	public NmtokenArrayProp getExtendedUserCapabilities(BiBusHeader header) throws EMFSecurityException
	{
		List caps = new ArrayList(Arrays.asList(ContentStore.capabilities(header)));
		if (caps.remove("all")) {
			Field[] fields = UserCapabilityEnum.class.getFields();
			for (int i = 0; i < fields.length; i++)
				try {
					if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == UserCapabilityEnum.class
						&& !caps.contains(((UserCapabilityEnum) fields[i].get(null)).getValue()))
						caps.add(((UserCapabilityEnum) fields[i].get(null)).getValue());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e.toString());
				}
		}
		NmtokenArrayProp prop = new NmtokenArrayProp();
		prop.setValue((String[]) caps.toArray(new String[caps.size()]));
		return prop;
	}

	public boolean hasCapability(BiBusHeader header, UserCapabilityEnum capability) throws EMFSecurityException
	{
		return hasCapability(getExtendedUserCapabilities(header), capability);
	}

	public boolean hasCapability(NmtokenArrayProp capabilities, UserCapabilityEnum capability)
	{
		return capability != null && contains(capabilities, capability.getValue());
	}

	/** Whether the object's permissions property (as queried for the requesting user) grants the permission. */
	public boolean hasPermission(BaseClass object, String permission)
	{
		return object != null && contains(object.getPermissions(), permission);
	}

	public boolean hasPermissions(BaseClass object, String[] permissions)
	{
		for (int i = 0; i < permissions.length; i++)
			if (!hasPermission(object, permissions[i]))
				return false;
		return true;
	}

	private static boolean contains(NmtokenArrayProp prop, String value)
	{
		return prop != null && prop.getValue() != null && Arrays.asList(prop.getValue()).contains(value);
	}
}
