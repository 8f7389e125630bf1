/*
 * Sends a CPNSMessage in one of two ways: directly on the calling thread through
 * CPNSPushServiceCaller, or on a new MobilePushThread whose outcome the caller never sees.
 */
package com.norbevia.dls.cpns;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.cpns.message.CPNSMessage;
import com.norbevia.jsmcommon.logging.SDSLogger;

public class MobilePushConnector {

	/*
	 * make call directly
	 */

	public boolean sendRequestDirect(CPNSMessage cpnsMessage) {

		return CPNSPushServiceCaller.getInstance().callPushService(
				cpnsMessage);

	}

	/*
	 * send call in new thread
	 */

	public boolean sendRequest(CPNSMessage cpnsMessage) {
		boolean result = false;

		try {
			SDSLogger
					.getLogger(DLSCategory.RUNTIME)
					.debug("MobilePushConnector sending push notification for"
							+ cpnsMessage.getTargetDeviceIdsString());

			MobilePushThread mpt = new MobilePushThread(cpnsMessage);
			Thread thread = new Thread(mpt);
			thread.start();
			result = true;
			// Waits at most 100 ms. Because result is already true, it reports only that the
			// thread started, even if the push later fails or this wait is interrupted.
			thread.join(100);

		} catch (Throwable t) {

			SDSLogger
					.getLogger(DLSCategory.RUNTIME)
					.error("MobilePushConnector sendRequest failed for"
							+ cpnsMessage.getTargetDeviceIdsString());

		}

		return result;

	}

}
