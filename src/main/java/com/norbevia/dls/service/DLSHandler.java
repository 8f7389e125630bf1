/*
 * Runs the delivery service inside the Pogo engine, linking engine lifecycle callbacks to the SMTP
 * queue consumer, a resource lock manager and a REST client factory. compose_impl installs the
 * email retriever, links processor and attachments processor into static factories. configure and
 * reconfigure load shared configuration singletons. start, resume, stop and suspend toggle the
 * m_suspended flag that invokeImpl checks before giving a request to an AxisServiceHandler.
 * getAsyncRequest decides per request whether the engine runs it through a DLSAsyncService or
 * synchronously.
 */
package com.norbevia.dls.service;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.SMTPDeliveryChannel;
import com.norbevia.dls.smtp.queue.SMTPQueueConsumerManager;
import com.norbevia.dls.smtp.smtpRules.SmtpActionsManager;
import com.norbevia.dls.util.AttachmentsProcessorFactory;
import com.norbevia.dls.util.CMAttachmentsProcessor;
import com.norbevia.dls.util.CMEmailRetriever;
import com.norbevia.dls.util.CMLinksProcessor;
import com.norbevia.dls.util.EmailLimits;
import com.norbevia.dls.util.EmailRetrieverFactory;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.dls.util.IEmailRetriever;
import com.norbevia.dls.util.ILinksProcessor;
import com.norbevia.dls.util.LinksProcessorFactory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.jms.provider.metrics.JmsQueueMetrics;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.lock.ResourceLockException;
import com.norbevia.jsmcommon.lock.ResourceLockManager;
import com.norbevia.jsmcommon.lock.database.SdsInstanceAwareResourceLockManager;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CMProperties;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.service.ServiceProperties;
import com.norbevia.jsmcommon.service.ServicePropertiesException;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.jsmcommon.soap.service.IHandler;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.norbevia.pogo.pdk.PogoException;
import com.ibm.bi.rest.RESTClientFactory;
import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidator;
import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidatorAtIntervals;
import com.ibm.cognos.jsmcommon.jms.JMSException;

import java.util.Iterator;

import org.dom4j.Element;

/**
 * Requests are served only between a successful start or resume and the next stop or suspend,
 * because the suspended flag gates invokeImpl.
 */
public class DLSHandler extends BasicHandler implements Asyncable {
	/**
	 * Set in compose_impl; no other method here reads it.
	 */
	private PogoEngine engine = null;
	/**
	 * Starts true, so invokeImpl faults every request until start or resume reaches its
	 * setSuspended(false) step.
	 */
	private boolean m_suspended = true;
	/**
	 * Name handed to RESTClientFactory.startup in initializeRESTClient.
	 */
	private final static String DELIVERY_SERVICE = "delivery-service";

	/**
	 * Built in initialize and published to each request thread through ThreadProperties in
	 * invokeImpl.
	 */
	private ResourceLockManager resourceLockManager;
	/**
	 * Obtained in initializeRESTClient during start and shut down first in stop.
	 */
	private RESTClientFactory m_restFactory;

	public DLSHandler() {
		super(null);
	}

	/**
	 * Only the first child of the SOAP body is inspected, and its element name is used as the
	 * operation.
	 */
	public AsyncService getAsyncRequest(MessageContext context) {
		BIBusEnvelope requestEnvelope = (BIBusEnvelope) context.getProperty("request.envelope");
		Element body = requestEnvelope.getBody();
		Iterator children = body.elementIterator();
		// A body with no child elements skips the check and still gets an async service.
		if (children.hasNext()) {
			Element childElement = (Element) children.next();
			String method = childElement.getName();
			/*
			 * notification and validation requests are handled synchronously;
			 * every other request gets an async service
			 */
			if (method != null
					&& (method.equals("queryNotification") || method.equals("clearNotifications")
							|| method.equals("addNotification") || method.equals("deleteNotification")
							|| method.equals("getNotificationList") || method.equals("validate")
							|| method.equals("validateSpecification") || method.equals("setTestProperties"))) {
				// A null return means no async service, so a body whose first element is
				// addNotification is run synchronously.
				return null;
			}
		}
		return new DLSAsyncService(this, context);
	}

	/**
	 * Each plugin follows the same pattern: a configured class name is loaded reflectively,
	 * otherwise a default implementation is installed. Every choice goes into a static factory, so
	 * it applies process-wide.
	 */
	public void compose_impl(PogoEngine engine) throws PogoException {
		this.engine = engine;

		// A null lookup for batchReportService turns off the batch report path in EmailLimits; the
		// flag is never set back to true here.
		if (null == engine.getServiceMap().get("batchReportService")) { // batch report service not deployed
			EmailLimits.setBatchReportServiceEnabled(false);
		}

		ServiceProperties dlsServiceProperties = null;
		try {
			// ServicePropertiesException is rethrown as PogoException, so composition stops before
			// any plugin is installed.
			dlsServiceProperties = new ServiceProperties(this.getConfig());
		} catch (ServicePropertiesException e) {
			throw new PogoException("Handler config problem: " + e.getLocalizedMessage());
		}
		String emailRetrieverClass = dlsServiceProperties.getProperty("IEmailRetriever.impl");
		if (null != emailRetrieverClass) {
			try {
				Class retrieverClass = Class.forName(emailRetrieverClass);
				// getConstructor throws NoSuchMethodException when there is no public no-argument
				// constructor. That ends in the catch below as a PogoException, so a bad class
				// fails composition instead of falling back to the default.
				retrieverClass.getConstructor();
				// A class that loads but does not implement IEmailRetriever fails this cast with
				// ClassCastException, which the same catch turns into a PogoException.
				IEmailRetriever retriever = (IEmailRetriever) retrieverClass.newInstance();
				EmailRetrieverFactory.setEmailRetriever(retriever);
			} catch (Exception e) {
				throw new PogoException("Handler config problem: " + e.getLocalizedMessage());
			}
		} else // Default
		{
			EmailRetrieverFactory.setEmailRetriever(new CMEmailRetriever());
		}

		// Same load, check and instantiate sequence as the retriever, for ILinksProcessor.
		String linksProcessorStr = dlsServiceProperties.getProperty("ILinksProcessor.impl");
		if (null != linksProcessorStr) {
			try {
				Class linksProcessorClass = Class.forName(linksProcessorStr);
				linksProcessorClass.getConstructor();
				ILinksProcessor linksProcessor = (ILinksProcessor) linksProcessorClass.newInstance();
				LinksProcessorFactory.setLinksProcessor(linksProcessor);
			} catch (Exception e) {
				throw new PogoException("Handler config problem: " + e.getLocalizedMessage());
			}
		} else // Default
		{
			LinksProcessorFactory.setLinksProcessor(new CMLinksProcessor());
		}

		// Same sequence again, for IAttachmentsProcessor.
		String attachmentsProcessorStr = dlsServiceProperties.getProperty("IAttachmentsProcessor.impl");
		if (null != attachmentsProcessorStr) {
			try {
				Class attachmentsProcessorClass = Class.forName(attachmentsProcessorStr);
				attachmentsProcessorClass.getConstructor();
				IAttachmentsProcessor attachmentsProcessor = (IAttachmentsProcessor) attachmentsProcessorClass
						.newInstance();
				AttachmentsProcessorFactory.setAttachmentsProcessor(attachmentsProcessor);
			} catch (Exception e) {
				throw new PogoException("Handler config problem: " + e.getLocalizedMessage());
			}
		} else // Default
		{
			AttachmentsProcessorFactory.setAttachmentsProcessor(new CMAttachmentsProcessor());
		}
	}

	/**
	 * Shared configuration objects are filled in this order: CRN properties, CM properties,
	 * DLSConfiguration, then JMS properties.
	 */
	public void configure(Configuration configuration) {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");
		CRNProperties cclConfig = CRNProperties.getInstance();
		cclConfig.init(configuration.getICCLConfiguration(), getName());
		CMProperties cmConfig = CMProperties.getInstance();
		cmConfig.init(configuration.getICCLConfiguration());
		DLSConfiguration.getInstance().configuration(configuration);
		try {
			// A PropertiesException from loading or reading the email queue name is logged only at
			// debug level. In that case the queue metrics and SmtpActionsManager reset are
			// skipped, while the SMTP resets below still run.
			JMSProperties.getInstance().loadProperties();
			JmsQueueMetrics.configure(JMSProperties.getInstance().getProperty(JMSProperties.EMAIL_QUEUE_NAME));
			SmtpActionsManager.resetInstance();
		} catch (PropertiesException e) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
		}
		// the next mail reads the new SMTP settings; a running queue consumer is replaced by a fresh one
		SMTPDeliveryChannel.resetProperties();
		SMTPQueueConsumerManager.reset();
		perf.stop();
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * A failure to build the lock manager is logged as an error and leaves the field null. The later
	 * start/stop helpers then hit a NullPointerException: the stop helper catches it, but the
	 * start helper only catches ResourceLockException.
	 */
	public void initialize() {
		super.initialize();
		try {
			resourceLockManager = new SdsInstanceAwareResourceLockManager();
		} catch (Exception x) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, x);

		}
	}

	/**
	 * A JMS failure here is audited and logged, but unlike start it neither flags the service as
	 * not startable nor throws.
	 */
	public void allServicesStarted() {
		try {
			SMTPQueueConsumerManager.getInstance().start();
		} catch (JMSException e) {
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STARTING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { e.getLocalizedMessage() });
		}
	}

	/**
	 * The PERF timer opened here is closed in the finally block on every path, including the
	 * suspended fault.
	 */
	public void invokeImpl(MessageContext mc) throws PogoException {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");
		try {
			if (isSuspended()) {
				// The fault is set on the message context instead of being thrown, and the method
				// returns early; the finally block still clears thread state.
				mc.setFault(new Fault("AbortIfSuspendedHandler.serviceStopped"));
				return;
			} else {

				BIBusEnvelope biBusEnv = (BIBusEnvelope) mc.getProperty("request.envelope");
				// These thread-scoped values, including the lock manager below, are readable by
				// the handler's prepare and execute on this thread.
				ThreadProperties.setProperty("componentID", "DLS");
				String requestOp = BiBusUtilities.getOperation(biBusEnv);
				if (requestOp != null) {
					ThreadProperties.setProperty("requestOperation", requestOp);

				}
				ThreadProperties.setObject("resource.lock.manager", resourceLockManager);
				IHandler handler = AxisServiceHandler.getHandler(DLSConfiguration.getInstance(), mc);
				((AxisServiceHandler) handler).setAsAsync(true);
				// prepare runs before execute on the same handler instance.
				handler.prepare();
				handler.execute();
			}
		} finally {
			// Clearing in finally stops componentID, requestOperation and the lock manager from
			// carrying over to the next request served by this thread.
			ThreadProperties.clear();
			perf.stop();
		}

	}

	/**
	 * All reload work is done by configure; this only adds an outer PERF timing.
	 */
	public void reconfigure(Configuration configuration) {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");
		configure(configuration);
		perf.stop();
	}

	private void startResourceLockManager() {
		try {
			resourceLockManager.start();
		} catch (ResourceLockException e) {

			// A ResourceLockException is logged at debug level and swallowed, so start and resume
			// carry on and can still report success.
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS: Error in resume/starting resource locker");
		}
	}

	private void stopResourceLockManager() {
		try {
			// Every Exception is swallowed here, so stop and suspend still go on to set the
			// suspended flag.
			resourceLockManager.stop();
		} catch (Exception e) {
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS: Error in suspend/stopping resource locker");
		}
	}

	/**
	 * Restarts the consumer and lock manager but not the DB schema validation or the REST client.
	 * Those are set up only in start, and stop shuts the REST client down.
	 */
	public void resume() {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");

		try {
			SMTPQueueConsumerManager.getInstance().start();
			startResourceLockManager();
			// Requests are accepted from here on, before the success audit entry is written.
			setSuspended(false);
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Success");
		} catch (JMSException e) {
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STARTING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { e.getLocalizedMessage() });
			// On a JMSException or any other Exception the service is flagged not startable and a
			// RuntimeException is thrown. m_suspended is then left true.
			flagNotStartable();
			throw new RuntimeException("Delivery Service failed to resume");
		} catch (Exception e) {
			// The general catch also reports the JMS start error message, whatever the cause.
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STARTING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { e.getLocalizedMessage() });
			flagNotStartable();
			throw new RuntimeException("Delivery Service failed to resume");
		} finally {
			perf.stop();
		}

	}

	public void start() {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");
		try {
			// The order is consumer, lock manager, success audit, periodic DB schema validation,
			// REST client. Any exception from these steps except the lock manager and REST client,
			// whose helpers swallow their own errors, reaches the catch blocks.
			SMTPQueueConsumerManager.getInstance().start();
			startResourceLockManager();
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Success");
			DBSchemaValidatorAtIntervals.getInstance()
					.startDBSchemaValidationAtIntervals(DBSchemaValidator.ComponentName.NC);
			initializeRESTClient();

			// Last step, so a failure at any earlier point leaves requests rejected.
			setSuspended(false);
		} catch (JMSException e) {
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STARTING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { e.getLocalizedMessage() });
			flagNotStartable();
			throw new RuntimeException("Delivery Service Failed to start");
		} catch (Exception ex) {
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STARTING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).startService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { ex.getLocalizedMessage() });
			flagNotStartable();
			throw new RuntimeException("Delivery Service Failed to start");
		} finally {
			perf.stop();
		}

	}

	/**
	 * Shuts down the REST client first, then the queue consumer, then the lock manager. Only a
	 * JMSException is caught, and it is audited as a stop failure.
	 */
	public void stop() {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");
		try {
			shutdownRestClient();
			SMTPQueueConsumerManager.getInstance().stop();
			stopResourceLockManager();
			SDSLogger.getLogger(DLSCategory.AUDIT).stopService("DeliveryService", "Success");
			setSuspended(true);
		} catch (JMSException e) {
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STOPPING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).stopService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { e.getLocalizedMessage() });
		} finally {
			perf.stop();
		}
	}

	/**
	 * Same as stop except the REST client is left running, which lets resume, which never
	 * recreates it, reuse it.
	 */
	public void suspend(boolean immediate) {
		PerfLog perf = SDSLogger.getLogger(DLSCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");
		try {
			SMTPQueueConsumerManager.getInstance().stop();
			stopResourceLockManager();
			SDSLogger.getLogger(DLSCategory.AUDIT).stopService("DeliveryService", "Success");
			setSuspended(true);
		} catch (JMSException e) {
			String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STOPPING_JMS_SERVICE, SDSLogger.getLocale());
			SDSLogger.getLogger(DLSCategory.AUDIT).stopService("DeliveryService", "Failure", errMsg);
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR,
					new String[] { e.getLocalizedMessage() });
		} finally {
			perf.stop();
		}
	}

	/**
	 * Throwable is caught, so even an Error from the factory is logged and start continues.
	 */
	private void initializeRESTClient() {
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("DLSHandler initializing RESTClient factory");
		try {
			this.m_restFactory = RESTClientFactory.getInstance();
			this.m_restFactory.startup(DELIVERY_SERVICE);
		} catch (Throwable ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).error("CPNSPushServiceCaller: " + ex.getMessage());
		}
	}

	private void shutdownRestClient() {
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("DLSHandler shutting down RESTClient factory");
		try {
			// Any Exception is logged, and stop goes on to halt the consumer and lock manager.
			this.m_restFactory.shutdown();
		} catch (Exception e) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).error("DLSHandler exception when shutting down the rest client: " + e.getMessage());
		}
		SDSLogger.getLogger(DLSCategory.TRACE).debug("DLSHandler finished shutting down RESTClient factory");
	}

	/**
	 * Written only by start, resume, stop and suspend, and read by invokeImpl.
	 */
	private void setSuspended(boolean suspended) {
		this.m_suspended = suspended;
	}

	private boolean isSuspended() {
		return this.m_suspended;
	}
}
