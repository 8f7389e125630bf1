/* Stand-in for the framework's lock manager: hands out resource locks while started. */
package com.norbevia.jsmcommon.lock;

public abstract class ResourceLockManager
{
	private volatile boolean m_started;

	public void start() throws ResourceLockException { m_started = true; }

	public void stop() throws ResourceLockException { m_started = false; }

	/** The lock of the named resource; refused while the manager is stopped. */
	public ResourceLock getResourceLock(String resource) throws ResourceLockException
	{
		if (!m_started)
			throw new ResourceLockException("the lock manager is not started");
		return createLock(resource);
	}

	protected abstract ResourceLock createLock(String resource) throws ResourceLockException;
}
