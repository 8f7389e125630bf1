package com.norbevia.dls.smtp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

/** The per-path lock of the output cache: no request can time its wake-ups, so the lock is driven directly. */
public class CacheLockTest
{
	@Test
	public void waiterTakesTheLockOnlyOnceItIsFree() throws Exception
	{
		// The path is unique to this test, so no other lock on it interferes.
		final CacheLock lock = CacheLock.getLock("/content/folder[@name='Lock test']");
		lock.lock();
		final AtomicBoolean taken = new AtomicBoolean(), interrupted = new AtomicBoolean();
		// The interrupt flag is read after lock returns: lock must keep waiting through an
		// interrupt and leave the flag set.
		Thread waiter = new Thread(() -> { lock.lock(); interrupted.set(Thread.interrupted()); taken.set(true); });
		waiter.start();
		// Gives the waiter time to block on the held lock.
		waiter.join(200);
		synchronized (lock) {
			lock.notifyAll(); // a wake-up without an unlock
		}
		waiter.join(200);
		assertFalse(taken.get(), "taken after a wake-up while held");
		waiter.interrupt();
		waiter.join(200);
		assertFalse(taken.get(), "taken after an interrupt while held");
		lock.unlock();
		// Up to 5 s for the waiter to take the freed lock.
		waiter.join(5000);
		assertTrue(taken.get() && interrupted.get(), "taken once free, still interrupted");
		// Releases the waiter's hold so the path's lock is free afterwards.
		lock.unlock();
	}
}
