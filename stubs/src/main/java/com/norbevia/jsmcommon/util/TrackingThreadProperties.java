/*
 * Stand-in for the framework's request tracking: copies the tracking fields of a request header
 * into ThreadProperties (biBusHeader object, passport, credentialPath, productLocale).
 */
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;

public final class TrackingThreadProperties
{
	private TrackingThreadProperties() { }

	public static void setThreadTrackingProperties(BiBusHeader header)
	{
		ThreadProperties.setObject("biBusHeader", header);
		CAM cam = header == null ? null : header.getCAM();
		ThreadProperties.setProperty("passport",
			cam == null || cam.getCAMPassport() == null ? null : cam.getCAMPassport().getId());
		ThreadProperties.setProperty("credentialPath", cam == null ? null : cam.getCAMCredentialPath());
		ThreadProperties.setProperty(LocaleUtil.PRODUCT_LOCALE, LocaleUtil.getUserPreference(header, LocaleUtil.PRODUCT_LOCALE));
	}
}
