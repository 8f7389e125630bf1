/* Stand-in for the framework's ServiceImplBase: base of a SOAP service implementation run by Axis. Sign-in of the
   requester, the current request's bus header, AxisFaults from localized errors, and a settable test delay. */
package com.norbevia.jsmcommon.soap.service;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

public abstract class ServiceImplBase {

	/** Signs the requester in; a header naming no known user is refused. */
	protected void authenticate(JobBiBusHeaders headers) throws LocalizableException {
		AuthenticatorFactory.getInstance().authenticate(headers);
	}

	protected BiBusHeader extractBiBusHeader() throws AxisFault {
		return BiBusUtilities.extractBiBusHeader();
	}

	/** Always throws: the exception's message, rendered in the service locale, as a SOAP fault. */
	protected void throwAxisFault(LocalizableException e) throws AxisFault {
		throw new AxisFault(e.getMessage(SDSLogger.getLocale()));
	}

	/** Always throws: a SOAP fault naming the operation of the current request. */
	protected void throwUnsupportedOperation() throws AxisFault {
		MessageContext mc = MessageContext.getCurrentContext();
		String operation = mc != null && mc.getOperation() != null ? mc.getOperation().getName() : "unknown";
		throw new AxisFault("Unsupported operation: " + operation);
	}

	/** Test delay: sleeps for the seconds in setting "debugWait.&lt;key&gt;" (key names the threshold the delay exercises). */
	protected void debugWait(String key) {
		int seconds = CRNProperties.getInstance().getIntProperty("debugWait." + key, 0);
		if (seconds > 0) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("debugWait " + key + ": " + seconds + "s");
			try {
				Thread.sleep(seconds * 1000L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
