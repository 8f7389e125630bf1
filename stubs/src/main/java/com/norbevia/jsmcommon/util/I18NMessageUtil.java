/*
 * Stand-in for the framework's message collector: gathers the messages of one request and hands
 * them back as reply details, rendered in the request's product locale (the thread's
 * "productLocale" property, else the log locale).
 */
package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailMessages;
import com.norbevia.developer.schemas.bibus._3.DetailMessage;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.logging.SDSLogger;

public class I18NMessageUtil
{
	private final List m_messages = new ArrayList();

	public void addMessage(I18NMessage message)
	{
		if (message != null)
			m_messages.add(message);
	}

	public void addMessages(I18NMessage[] messages)
	{
		if (messages != null)
			for (int i = 0; i < messages.length; i++)
				addMessage(messages[i]);
	}

	/** One AsynchDetailMessages holding every collected message, or no detail when there is none. */
	public AsynchDetail[] getAsynchDetail()
	{
		if (m_messages.isEmpty())
			return new AsynchDetail[0];
		String tag = ThreadProperties.getProperty(LocaleUtil.PRODUCT_LOCALE);
		Locale locale = tag == null ? SDSLogger.getLocale() : LocaleUtil.toLocale(tag);
		DetailMessage[] details = new DetailMessage[m_messages.size()];
		for (int i = 0; i < details.length; i++)
		{
			I18NMessage msg = (I18NMessage)m_messages.get(i);
			details[i] = new DetailMessage();
			details[i].setMessage(msg.getMessage(locale));
			details[i].setSeverity(msg.getSeverity());
		}
		AsynchDetailMessages detail = new AsynchDetailMessages();
		detail.setMessages(details);
		return new AsynchDetail[] { detail };
	}
}
