/* Stand-in for the framework's task output state: the search paths of the objects a task's last run created. */
package com.norbevia.jsmcommon.tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentTaskOutputState implements Serializable
{
	private final List m_paths = new ArrayList();

	public AgentTaskOutputState(String[] paths)
	{
		if (paths != null)
			m_paths.addAll(Arrays.asList(paths));
	}

	/** Never null. */
	public String[] getObjectPaths()
	{
		return (String[]) m_paths.toArray(new String[m_paths.size()]);
	}

	public void addObjectPath(String path)
	{
		if (path != null && !m_paths.contains(path))
			m_paths.add(path);
	}

	public void clear()
	{
		m_paths.clear();
	}
}
