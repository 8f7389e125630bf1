package com.norbevia.dls.smtp;

import java.util.Hashtable;

/**
 * Per search path lock used by the output cache
 */
class CacheLock
{
    /**
     * Locks are created per search path and never removed from m_locks.
     */
    private boolean m_lock;
    private static Hashtable<String,CacheLock> m_locks = new Hashtable<String, CacheLock>();

    private CacheLock()
    {
        m_lock = false;
    }

    public static synchronized CacheLock getLock(String searchPath)
    {
        if(!m_locks.containsKey(searchPath))
            m_locks.put(searchPath,new CacheLock());
        return m_locks.get(searchPath);
    }

    public synchronized void lock()
    {
        // Waits until the lock is free; an interrupt is kept for the caller once the lock is taken.
        boolean interrupted = false;
        while(m_lock)
            try
            {
                wait();
            }
            catch (InterruptedException e) { interrupted = true; }
        m_lock = true;
        if(interrupted)
            Thread.currentThread().interrupt();
    }

    public synchronized void unlock()
    {
        m_lock = false;
        // Wakes a single waiter, matching one release per unlock.
        notify();
    }
}
