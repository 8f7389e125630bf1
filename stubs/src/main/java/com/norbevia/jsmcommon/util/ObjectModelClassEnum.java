/* Stand-in for the framework's object-class constants; equals() compares the class name with a schema ClassEnum. */
package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.ClassEnum;

public final class ObjectModelClassEnum
{
	public static final ObjectModelClassEnum OUTPUT = new ObjectModelClassEnum("output");
	public static final ObjectModelClassEnum DOCUMENT_CONTENT = new ObjectModelClassEnum("documentContent");
	public static final ObjectModelClassEnum URL = new ObjectModelClassEnum("URL");
	public static final ObjectModelClassEnum DOCUMENT = new ObjectModelClassEnum("document");
	public static final ObjectModelClassEnum REPORT = new ObjectModelClassEnum("report");
	public static final ObjectModelClassEnum REPORT_VIEW = new ObjectModelClassEnum("reportView");
	public static final ObjectModelClassEnum AGENT = new ObjectModelClassEnum("agent");
	public static final ObjectModelClassEnum AGENT_VIEW = new ObjectModelClassEnum("agentView");
	public static final ObjectModelClassEnum ANALYSIS = new ObjectModelClassEnum("analysis");
	public static final ObjectModelClassEnum QUERY = new ObjectModelClassEnum("query");
	public static final ObjectModelClassEnum PAGE = new ObjectModelClassEnum("page");
	public static final ObjectModelClassEnum SESSION = new ObjectModelClassEnum("session");
	public static final ObjectModelClassEnum AGENT_STATE = new ObjectModelClassEnum("agentState");
	public static final ObjectModelClassEnum POWERPLAY8REPORT = new ObjectModelClassEnum("powerPlay8Report");
	public static final ObjectModelClassEnum POWERPLAY8REPORTVIEW = new ObjectModelClassEnum("powerPlay8ReportView");

	private final String m_value;

	private ObjectModelClassEnum(String value) { m_value = value; }

	public boolean equals(Object o)
	{
		return o instanceof ClassEnum && m_value.equals(((ClassEnum)o).getValue());
	}
}
