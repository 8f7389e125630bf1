/*
 * Runs one push call for a stored message on its own thread and reports the outcome only through
 * log messages.
 */
package com.norbevia.dls.cpns;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.cpns.message.CPNSMessage;
import com.norbevia.jsmcommon.logging.SDSLogger;

class MobilePushThread implements Runnable {

	CPNSMessage _cpnsMessage;

	MobilePushThread() {
	}

	MobilePushThread(CPNSMessage cpnsMessage) {

		_cpnsMessage = cpnsMessage;

		debug("MobilePushThread" + cpnsMessage);
	}

	public void run() {

		try {

			debug("MobilePushThread: run " + _cpnsMessage.toString()
					+ " calling push service");

			// The boolean is only logged, and no result reaches the thread that started this
			// runnable. Exceptions thrown here are caught and logged, but Errors are not.
			boolean success = CPNSPushServiceCaller.getInstance()
					.callPushService(_cpnsMessage);

			if (success)
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
						"Sent push notification for"
								+ _cpnsMessage.getTargetDeviceIdsString());
			else
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug(
						"Push notification failed for "
								+ _cpnsMessage.getTargetDeviceIdsString());

		} catch (Exception e) {

			SDSLogger.getLogger(DLSCategory.RUNTIME).error(
					"Error sending push notification for"
							+ _cpnsMessage.getTargetDeviceIdsString());
		}

	}

	private void debug(String string) {

		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(string);

	}
}
