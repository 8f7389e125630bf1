/* Stand-in for the framework's async toolkit (AsyncServiceImpl): runs a request's invokeImpl on a worker thread and
   waits for it up to the primary threshold, then up to the secondary threshold more; a request still running after
   both is answered with a fault (the stand-in keeps no conversations to wait on later). Thresholds are in seconds. */
package com.norbevia.jsmcommon.soap.service;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

public abstract class AsyncServiceImpl implements AsyncService {
	private static final ExecutorService s_workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "async-worker");
		t.setDaemon(true);
		return t;
	});

	private final Asyncable m_handler;
	private final SDSCategory m_category;
	private final MessageContext m_context;

	public AsyncServiceImpl(Asyncable handler, SDSCategory category, MessageContext context) {
		m_handler = handler;
		m_category = category;
		m_context = context;
	}

	protected abstract int getDefaultPrimaryThreshold();

	protected abstract int getDefaultSecondaryThreshold();

	/** The setting named by key, in seconds, when it is a whole number >= 0; otherwise defaultSeconds. */
	protected int calculateThreshold(int defaultSeconds, String key) {
		int seconds = CRNProperties.getInstance().getIntProperty(key, defaultSeconds);
		return seconds >= 0 ? seconds : defaultSeconds;
	}

	public void invoke() throws PogoException {
		Future done = s_workers.submit(() -> {
			m_handler.invokeImpl(m_context);
			return null;
		});
		int primary = getDefaultPrimaryThreshold();
		int secondary = getDefaultSecondaryThreshold();
		try {
			try {
				done.get(primary, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				SDSLogger.getLogger(m_category).debug("Request still running after the primary threshold (" + primary
						+ "s); waiting up to " + secondary + "s more");
				done.get(secondary, TimeUnit.SECONDS);
			}
		} catch (TimeoutException e) {
			m_context.setFault(new Fault("The request is still running after " + (primary + secondary) + " seconds"));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new PogoException("Interrupted while waiting for the request", e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof PogoException) {
				throw (PogoException) cause;
			}
			throw new PogoException(String.valueOf(cause), cause);
		}
	}
}
