/*
 * Stand-in for the framework's database-backed lock manager shared by service instances. There is
 * no database here: the locks are the in-process locks of JvmResourceLockFactory, so they only
 * serialize work within this JVM.
 */
package com.norbevia.jsmcommon.lock.database;

import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockManager;
import com.norbevia.jsmcommon.lock.jvm.JvmResourceLockFactory;

public class SdsInstanceAwareResourceLockManager extends ResourceLockManager
{
	protected ResourceLock createLock(String resource)
	{
		return JvmResourceLockFactory.instance().getLock(resource);
	}
}
