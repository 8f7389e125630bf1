/* Stand-in for the reporting server's web-service schema type: the description of an archived report output. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.Calendar;

public class ArchiveDescriptor implements java.io.Serializable {
	private String burstKey;
	private Calendar asOfTime;
	private String defaultDescription;
	private String defaultName;
	private String filename;
	private Calendar executionTime;
	private Option[] options;
	private ParameterValue[] parameters;
	private SearchPathSingleObject reportSearchPath;
	private Guid reportStoreID;
	private SearchPathSingleObject reportViewSearchPath;
	private Guid reportViewStoreID;

	public String getBurstKey() {
		return burstKey;
	}

	public void setBurstKey(String burstKey) {
		this.burstKey = burstKey;
	}

	public Calendar getAsOfTime() {
		return asOfTime;
	}

	public void setAsOfTime(Calendar asOfTime) {
		this.asOfTime = asOfTime;
	}

	public String getDefaultDescription() {
		return defaultDescription;
	}

	public void setDefaultDescription(String defaultDescription) {
		this.defaultDescription = defaultDescription;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Calendar getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Calendar executionTime) {
		this.executionTime = executionTime;
	}

	public Option[] getOptions() {
		return options;
	}

	public void setOptions(Option[] options) {
		this.options = options;
	}

	public ParameterValue[] getParameters() {
		return parameters;
	}

	public void setParameters(ParameterValue[] parameters) {
		this.parameters = parameters;
	}

	public SearchPathSingleObject getReportSearchPath() {
		return reportSearchPath;
	}

	public void setReportSearchPath(SearchPathSingleObject reportSearchPath) {
		this.reportSearchPath = reportSearchPath;
	}

	public Guid getReportStoreID() {
		return reportStoreID;
	}

	public void setReportStoreID(Guid reportStoreID) {
		this.reportStoreID = reportStoreID;
	}

	public SearchPathSingleObject getReportViewSearchPath() {
		return reportViewSearchPath;
	}

	public void setReportViewSearchPath(SearchPathSingleObject reportViewSearchPath) {
		this.reportViewSearchPath = reportViewSearchPath;
	}

	public Guid getReportViewStoreID() {
		return reportViewStoreID;
	}

	public void setReportViewStoreID(Guid reportViewStoreID) {
		this.reportViewStoreID = reportViewStoreID;
	}
}
