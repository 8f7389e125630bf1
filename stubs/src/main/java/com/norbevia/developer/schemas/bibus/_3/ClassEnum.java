/* Stand-in for the reporting server's web-service schema type: the content-store object classes. */
package com.norbevia.developer.schemas.bibus._3;

public class ClassEnum extends BusEnum {
	public static final ClassEnum account = new ClassEnum("account");
	public static final ClassEnum agent = new ClassEnum("agent");
	public static final ClassEnum agentState = new ClassEnum("agentState");
	public static final ClassEnum agentView = new ClassEnum("agentView");
	public static final ClassEnum analysis = new ClassEnum("analysis");
	public static final ClassEnum archiveLocation = new ClassEnum("archiveLocation");
	public static final ClassEnum contact = new ClassEnum("contact");
	public static final ClassEnum credential = new ClassEnum("credential");
	public static final ClassEnum document = new ClassEnum("document");
	public static final ClassEnum documentContent = new ClassEnum("documentContent");
	public static final ClassEnum folder = new ClassEnum("folder");
	public static final ClassEnum memo = new ClassEnum("memo");
	public static final ClassEnum nil = new ClassEnum("nil");
	public static final ClassEnum output = new ClassEnum("output");
	public static final ClassEnum periodical = new ClassEnum("periodical");
	public static final ClassEnum pinboard = new ClassEnum("pinboard");
	public static final ClassEnum powerPlay8Report = new ClassEnum("powerPlay8Report");
	public static final ClassEnum powerPlay8ReportView = new ClassEnum("powerPlay8ReportView");
	public static final ClassEnum query = new ClassEnum("query");
	public static final ClassEnum report = new ClassEnum("report");
	public static final ClassEnum reportVersion = new ClassEnum("reportVersion");
	public static final ClassEnum reportView = new ClassEnum("reportView");
	public static final ClassEnum runTimeState = new ClassEnum("runTimeState");
	public static final ClassEnum session = new ClassEnum("session");
	public static final ClassEnum shortcut = new ClassEnum("shortcut");
	public static final ClassEnum shortcutAgentRSSTask = new ClassEnum("shortcutAgentRSSTask");
	public static final ClassEnum shortcutRSSTask = new ClassEnum("shortcutRSSTask");
	public static final ClassEnum URL = new ClassEnum("URL");
	public static final ClassEnum urlRSSTask = new ClassEnum("urlRSSTask");

	protected ClassEnum(String value) {
		super(value);
	}

	public static ClassEnum fromValue(String value) {
		return (ClassEnum) lookup(ClassEnum.class, value);
	}

	public static ClassEnum fromString(String value) {
		return fromValue(value);
	}
}
