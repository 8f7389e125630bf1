/*
 * Stand-in for the framework's request tracking: copies the tracking fields of a request header
 * into ThreadProperties (biBusHeader object, passport, credentialPath, productLocale).
 */
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public final class TrackingThreadProperties
{
	public static void setThreadTrackingProperties(BiBusHeader header)
	{
		JobBiBusHeaders h = new JobBiBusHeaders(header);
		ThreadProperties.setObject("biBusHeader", header);
		ThreadProperties.setProperty("passport", h.getPassport());
		ThreadProperties.setProperty("credentialPath", h.getCamCredential());
		ThreadProperties.setProperty(LocaleUtil.PRODUCT_LOCALE, h.getUserPreferenceProductLocale());
	}
}
