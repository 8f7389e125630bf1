/*
 * Stand-in for the framework's in-process locks: one ReentrantLock per resource name; records
 * which owner holds which locks so that they can be broken.
 */
package com.norbevia.jsmcommon.lock.jvm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;

public class JvmResourceLockFactory implements ResourceLock.LockRegistry
{
	private static final JvmResourceLockFactory INSTANCE = new JvmResourceLockFactory();

	/** resource name -> its lock */
	private final Map m_locks = new HashMap();
	/** resource name -> the shared name instance */
	private final Map m_names = new HashMap();
	/** held lock handles, in acquisition order */
	private final List m_held = new ArrayList();

	protected JvmResourceLockFactory() { }

	public static JvmResourceLockFactory instance() { return INSTANCE; }

	public synchronized ResourceLock getLock(String resource)
	{
		ReentrantLock lock = (ReentrantLock)m_locks.get(resource);
		if (lock == null)
		{
			lock = new ReentrantLock(true);
			m_locks.put(resource, lock);
			m_names.put(resource, resource);
		}
		return new ResourceLock((String)m_names.get(resource), lock, this);
	}

	public synchronized void acquired(ResourceLock lock) { m_held.add(lock); }

	public synchronized void released(ResourceLock lock) { m_held.remove(lock); }

	/**
	 * Releases every lock held by owner. Only the owner's own thread can release its locks; for
	 * another owner that still holds locks this throws.
	 */
	public void breakLocksForOwner(String owner) throws ResourceLockException
	{
		List mine = new ArrayList();
		synchronized (this)
		{
			for (Iterator it = m_held.iterator(); it.hasNext(); )
			{
				ResourceLock l = (ResourceLock)it.next();
				if (l.getOwner().equals(owner))
					mine.add(l);
			}
		}
		for (int i = mine.size() - 1; i >= 0; i--)
		{
			ResourceLock l = (ResourceLock)mine.get(i);
			if (!l.isLocked())
				throw new ResourceLockException("locks of " + owner + " can only be broken by their owner's thread");
			l.unlock();
		}
	}
}
