/*
 * Stand-in for the framework's in-process locks: one ReentrantLock per resource name; records
 * which owner holds which locks so that they can be broken. A handle's resource is the interned
 * name, so that every handle on a resource has the same instance (callers synchronize on it).
 */
package com.norbevia.jsmcommon.lock.jvm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;

public class JvmResourceLockFactory implements ResourceLock.LockRegistry
{
	private static final JvmResourceLockFactory INSTANCE = new JvmResourceLockFactory();

	/** resource name -> its lock */
	private final Map<String, ReentrantLock> m_locks = new HashMap<String, ReentrantLock>();
	/** held lock handles, in acquisition order */
	private final List<ResourceLock> m_held = new ArrayList<ResourceLock>();

	protected JvmResourceLockFactory() { }

	public static JvmResourceLockFactory instance() { return INSTANCE; }

	public synchronized ResourceLock getLock(String resource)
	{
		return new ResourceLock(resource.intern(), m_locks.computeIfAbsent(resource, k -> new ReentrantLock(true)), this);
	}

	public synchronized void acquired(ResourceLock lock) { m_held.add(lock); }

	public synchronized void released(ResourceLock lock) { m_held.remove(lock); }

	/**
	 * Releases every lock held by owner. Only the owner's own thread can release its locks; for
	 * another owner that still holds locks this throws.
	 */
	public void breakLocksForOwner(String owner) throws ResourceLockException
	{
		List<ResourceLock> mine = new ArrayList<ResourceLock>();
		synchronized (this)
		{
			for (ResourceLock l : m_held)
				if (l.getOwner().equals(owner))
					mine.add(l);
		}
		for (int i = mine.size() - 1; i >= 0; i--)
		{
			ResourceLock l = mine.get(i);
			if (!l.isLocked())
				throw new ResourceLockException("locks of " + owner + " can only be broken by their owner's thread");
			l.unlock();
		}
	}
}
