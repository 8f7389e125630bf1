/*
 * Feeds getProperties a settings source whose every read throws PropertiesException and checks
 * each mail setting falls back: an empty host, port 25, UTF-8 encoding, the class's default sender
 * and authentication off.
 */
package com.norbevia.dls.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

/** The mail session settings when the settings cannot be read, which no request reaches. */
public class SMTPPropertiesFactoryTest
{
	@Test
	public void unreadableSettingsGiveTheDefaults()
	{
		// Only getProperty is overridden, so every key read through it fails.
		Properties props = SMTPPropertiesFactory.getProperties(new CRNProperties() {
			public String getProperty(String key) throws PropertiesException
			{
				throw new PropertiesException("cannot read " + key);
			}
		});
		// The host falls back to an empty string, not to null.
		assertEquals("", props.getProperty("mail.smtp.host"));
		assertEquals("25", props.getProperty("mail.smtp.port"));
		assertEquals("UTF-8", props.getProperty("email.encoding"));
		assertEquals(SMTPPropertiesFactory.DEFAULT_SENDER_VALUE, props.getProperty("default.sender"));
		assertEquals("false", props.getProperty("mail.smtp.auth"));
	}
}
