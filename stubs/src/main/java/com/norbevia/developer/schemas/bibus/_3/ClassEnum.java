/* Stand-in for the reporting server's web-service schema type: the content-store object classes. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class ClassEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected ClassEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _account = "account";
	public static final String _agent = "agent";
	public static final String _agentState = "agentState";
	public static final String _agentView = "agentView";
	public static final String _analysis = "analysis";
	public static final String _archiveLocation = "archiveLocation";
	public static final String _contact = "contact";
	public static final String _credential = "credential";
	public static final String _document = "document";
	public static final String _documentContent = "documentContent";
	public static final String _folder = "folder";
	public static final String _memo = "memo";
	public static final String _nil = "nil";
	public static final String _output = "output";
	public static final String _page = "page";
	public static final String _periodical = "periodical";
	public static final String _pinboard = "pinboard";
	public static final String _powerPlay8Report = "powerPlay8Report";
	public static final String _powerPlay8ReportView = "powerPlay8ReportView";
	public static final String _query = "query";
	public static final String _report = "report";
	public static final String _reportDataServiceAgentDefinition = "reportDataServiceAgentDefinition";
	public static final String _reportVersion = "reportVersion";
	public static final String _reportView = "reportView";
	public static final String _runTimeState = "runTimeState";
	public static final String _session = "session";
	public static final String _shortcut = "shortcut";
	public static final String _shortcutAgentRSSTask = "shortcutAgentRSSTask";
	public static final String _shortcutRSSTask = "shortcutRSSTask";
	public static final String _URL = "URL";
	public static final String _urlRSSTask = "urlRSSTask";

	public static final ClassEnum account = new ClassEnum(_account);
	public static final ClassEnum agent = new ClassEnum(_agent);
	public static final ClassEnum agentState = new ClassEnum(_agentState);
	public static final ClassEnum agentView = new ClassEnum(_agentView);
	public static final ClassEnum analysis = new ClassEnum(_analysis);
	public static final ClassEnum archiveLocation = new ClassEnum(_archiveLocation);
	public static final ClassEnum contact = new ClassEnum(_contact);
	public static final ClassEnum credential = new ClassEnum(_credential);
	public static final ClassEnum document = new ClassEnum(_document);
	public static final ClassEnum documentContent = new ClassEnum(_documentContent);
	public static final ClassEnum folder = new ClassEnum(_folder);
	public static final ClassEnum memo = new ClassEnum(_memo);
	public static final ClassEnum nil = new ClassEnum(_nil);
	public static final ClassEnum output = new ClassEnum(_output);
	public static final ClassEnum page = new ClassEnum(_page);
	public static final ClassEnum periodical = new ClassEnum(_periodical);
	public static final ClassEnum pinboard = new ClassEnum(_pinboard);
	public static final ClassEnum powerPlay8Report = new ClassEnum(_powerPlay8Report);
	public static final ClassEnum powerPlay8ReportView = new ClassEnum(_powerPlay8ReportView);
	public static final ClassEnum query = new ClassEnum(_query);
	public static final ClassEnum report = new ClassEnum(_report);
	public static final ClassEnum reportDataServiceAgentDefinition = new ClassEnum(_reportDataServiceAgentDefinition);
	public static final ClassEnum reportVersion = new ClassEnum(_reportVersion);
	public static final ClassEnum reportView = new ClassEnum(_reportView);
	public static final ClassEnum runTimeState = new ClassEnum(_runTimeState);
	public static final ClassEnum session = new ClassEnum(_session);
	public static final ClassEnum shortcut = new ClassEnum(_shortcut);
	public static final ClassEnum shortcutAgentRSSTask = new ClassEnum(_shortcutAgentRSSTask);
	public static final ClassEnum shortcutRSSTask = new ClassEnum(_shortcutRSSTask);
	public static final ClassEnum URL = new ClassEnum(_URL);
	public static final ClassEnum urlRSSTask = new ClassEnum(_urlRSSTask);

	public String getValue() {
		return value;
	}

	public static ClassEnum fromValue(String value) {
		ClassEnum e = (ClassEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no ClassEnum value " + value);
		return e;
	}

	public static ClassEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof ClassEnum && value.equals(((ClassEnum) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}

	private Object readResolve() {
		return fromValue(value);
	}
}
