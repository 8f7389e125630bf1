/*
 * Stand-in for the framework's resource lock: a handle on the named lock of a resource, owned by
 * the thread that created the handle. lock() blocks until the resource is free.
 */
package com.norbevia.jsmcommon.lock;

import java.util.concurrent.locks.ReentrantLock;

public class ResourceLock
{
	private final String m_resource;
	private final ReentrantLock m_lock;
	private final String m_owner;
	private final LockRegistry m_registry;

	/** the registry keeping which owner holds which locks */
	public interface LockRegistry
	{
		void acquired(ResourceLock lock);

		void released(ResourceLock lock);
	}

	public ResourceLock(String resource, ReentrantLock lock, LockRegistry registry)
	{
		m_resource = resource;
		m_lock = lock;
		m_registry = registry;
		Thread t = Thread.currentThread();
		m_owner = t.getName() + "#" + t.getId();
	}

	public void lock() throws ResourceLockException
	{
		try
		{
			m_lock.lockInterruptibly();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new ResourceLockException("interrupted while waiting for the lock on " + m_resource, e);
		}
		if (m_registry != null)
			m_registry.acquired(this);
	}

	public void unlock() throws ResourceLockException
	{
		if (!m_lock.isHeldByCurrentThread())
			throw new ResourceLockException("the lock on " + m_resource + " is not held by this thread");
		m_lock.unlock();
		if (m_registry != null)
			m_registry.released(this);
	}

	/** True while the current thread holds this resource's lock. */
	public boolean isLocked() { return m_lock.isHeldByCurrentThread(); }

	/** The resource name; the same String instance for every handle on the resource. */
	public Object getResource() { return m_resource; }

	public String getOwner() { return m_owner; }

	public String toString() { return "ResourceLock[" + m_resource + ", owner " + m_owner + (isLocked() ? ", locked]" : "]"); }
}
