/*
 * Stand-in for the framework's calls to the monitor service (which is not part of this setup): logs the
 * messages and statuses it is given for each event, and numbers the dependent messages of an event.
 */
package com.norbevia.jsmcommon.jms.client;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.HashMap;
import java.util.Map;

public final class BiBusMonitorUtil
{
	/** per event: number of dependent messages registered so far */
	private static final Map<String, Integer> s_dependents = new HashMap<String, Integer>();

	private static void log(String eventID, String text)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("monitor [event " + eventID + "] " + text);
	}

	/** Registers a message the event waits on; returns its index within the event (0, 1, ...). */
	public static int callMonitorServiceAddDependentMsg(BiBusHeader header, String locale, I18NCode code, String eventID)
	{
		int index;
		synchronized (s_dependents)
		{
			index = s_dependents.merge(eventID, 1, Integer::sum) - 1;
		}
		log(eventID, "dependent message " + index + ": " + code + " (" + locale + ")");
		return index;
	}

	public static void callMonitorServiceAddInfoMsg(String msg, String eventID)
	{
		if (eventID != null)
		{
			log(eventID, "info: " + msg);
		}
	}

	public static void callMonitorServiceAddErrorMsg(String msg, String eventID) throws TaskPersistLayerException
	{
		callMonitorServiceAddErrorMsgs(new String[] { msg }, eventID);
	}

	public static void callMonitorServiceAddErrorMsgs(String[] msgs, String eventID)
	{
		for (int i = 0; eventID != null && msgs != null && i < msgs.length; i++)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).error("monitor [event " + eventID + "] error: " + msgs[i]);
		}
	}

	/** Reports the final status of dependent message eventIndex of the event. */
	public static void callMonitorServiceNotify(String passport, String credentialPath, String eventID, int eventIndex, EventStatus status)
		throws SDKClientException, EMFSecurityException
	{
		log(eventID, "dependent message " + eventIndex + " finished: " + status + " (passport " + passport + ")");
	}
}
