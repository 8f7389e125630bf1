/*
 * Stand-in for the framework's task output state service. The state of a task is kept in the content store as
 * its child runTimeState[@name='agentTaskOutputState'] whose "state" holds one search path per line. The calls
 * are signed as the service ("DLS").
 */
package com.norbevia.jsmcommon.tasks;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RunTimeState;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

public class AgentTaskOutputStateService
{
	public static final String STATE_NAME = "agentTaskOutputState";

	private static final String SERVICE = "DLS";

	/** The state kept for the task (empty if none was kept yet). */
	public static AgentTaskOutputState getAgentTaskOutputState(BaseRSSTask task, JobBiBusHeaders headers)
		throws SDKClientException, EMFSecurityException
	{
		RunTimeState kept = find(task, headers);
		String text = kept == null || kept.getState() == null ? null : kept.getState().getValue();
		return new AgentTaskOutputState(text == null || text.trim().length() == 0 ? null : text.trim().split("\\s*\n\\s*"));
	}

	/** Keeps the state's paths plus the search paths of the created objects. */
	public static void updateAgentTaskOutputState(BaseClass[] created, AgentTaskOutputState state, BaseRSSTask task,
		JobBiBusHeaders headers) throws SDKClientException, EMFSecurityException
	{
		AgentTaskOutputState next = new AgentTaskOutputState(state == null ? null : state.getObjectPaths());
		for (int i = 0; created != null && i < created.length; i++)
			if (created[i] != null && created[i].getSearchPath() != null)
				next.addObjectPath(created[i].getSearchPath().getValue());
		write(next, task, headers);
		if (state != null) {
			state.clear();
			String[] paths = next.getObjectPaths();
			for (int i = 0; i < paths.length; i++)
				state.addObjectPath(paths[i]);
		}
	}

	/** Forgets the paths kept for the task. */
	public static void clearAgentTaskOutputState(AgentTaskOutputState state, BaseRSSTask task, JobBiBusHeaders headers)
		throws SDKClientException, EMFSecurityException
	{
		if (state != null)
			state.clear();
		write(new AgentTaskOutputState(null), task, headers);
	}

	private static String taskPath(BaseRSSTask task) throws SDKClientException
	{
		if (task.getSearchPath() != null && task.getSearchPath().getValue() != null)
			return task.getSearchPath().getValue();
		if (task.getStoreID() != null && task.getStoreID().getValue() != null)
			return ObjectModelUtil.getSearchPath(task.getStoreID().getValue()).get_value();
		throw new SDKClientException("The task has neither searchPath nor storeID.");
	}

	private static RunTimeState find(BaseRSSTask task, JobBiBusHeaders headers) throws SDKClientException, EMFSecurityException
	{
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(headers);
		try {
			port.signNextRequest(SERVICE);
			BaseClass[] found = port.query(taskPath(task) + "/runTimeState[@name='" + STATE_NAME + "']",
				new PropEnum[] {PropEnum.searchPath, PropEnum.storeID, PropEnum.state}, null, null);
			return found.length > 0 && found[0] instanceof RunTimeState ? (RunTimeState) found[0] : null;
		} finally {
			port.close();
		}
	}

	private static void write(AgentTaskOutputState state, BaseRSSTask task, JobBiBusHeaders headers)
		throws SDKClientException, EMFSecurityException
	{
		StringBuffer text = new StringBuffer();
		String[] paths = state.getObjectPaths();
		for (int i = 0; i < paths.length; i++)
			text.append(i == 0 ? "" : "\n").append(paths[i]);
		StringProp value = new StringProp();
		value.setValue(text.toString());
		RunTimeState kept = find(task, headers);
		ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(headers);
		try {
			port.signNextRequest(SERVICE);
			if (kept != null) {
				kept.setState(value);
				port.update(new BaseClass[] {kept}, null);
			} else {
				RunTimeState created = new RunTimeState();
				TokenProp name = new TokenProp();
				name.setValue(STATE_NAME);
				created.setDefaultName(name);
				created.setState(value);
				port.add(new SearchPathSingleObject(taskPath(task)), new BaseClass[] {created}, null);
			}
		} finally {
			port.close();
		}
	}
}
