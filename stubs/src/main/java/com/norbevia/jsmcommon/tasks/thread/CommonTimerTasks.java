/* Stand-in for the framework's shared timer: one daemon java.util.Timer for short background tasks. */
package com.norbevia.jsmcommon.tasks.thread;

import java.util.Timer;
import java.util.TimerTask;

public final class CommonTimerTasks
{
	private static final CommonTimerTasks INSTANCE = new CommonTimerTasks();

	private final Timer m_timer = new Timer("CommonTimerTasks", true);

	private CommonTimerTasks() { }

	public static CommonTimerTasks getInstance() { return INSTANCE; }

	/** Runs task once after delay ms (a negative delay runs it at once). */
	public void schedule(TimerTask task, long delay)
	{
		m_timer.schedule(task, Math.max(0L, delay));
	}
}
