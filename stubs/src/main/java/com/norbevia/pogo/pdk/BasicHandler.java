/* Stand-in for the dispatcher framework's BasicHandler: base of a hosted service; the dispatcher drives its lifecycle in the order
   compose_impl, configure, initialize, start, allServicesStarted ... suspend/resume ... stop, dispose. */
package com.norbevia.pogo.pdk;

public abstract class BasicHandler {
	private String m_name;
	private Configuration m_config;
	private boolean m_startable = true;

	public BasicHandler(String name) {
		m_name = name;
	}

	/** Called by PogoEngine.register: the deployed name (kept if the subclass gave none) and the settings. */
	void setup(String name, Configuration config) {
		if (m_name == null) {
			m_name = name;
		}
		m_config = config;
	}

	public String getName() {
		return m_name;
	}

	public Configuration getConfig() {
		return m_config;
	}

	/** Marks the service as failed to start; the dispatcher then refuses its requests. */
	public void flagNotStartable() {
		m_startable = false;
	}

	public boolean isStartable() {
		return m_startable;
	}

	public void initialize() {
	}

	public void dispose() {
	}

	public void compose_impl(PogoEngine engine) throws PogoException {
	}

	public void configure(Configuration configuration) {
	}

	public void reconfigure(Configuration configuration) {
		configure(configuration);
	}

	public void start() {
	}

	public void allServicesStarted() {
	}

	public void suspend(boolean immediate) {
	}

	public void resume() {
	}

	public void stop() {
	}

	/** Handles one request: reads "request.envelope" and leaves the reply or a Fault on the context. */
	public abstract void invokeImpl(MessageContext mc) throws PogoException;
}
