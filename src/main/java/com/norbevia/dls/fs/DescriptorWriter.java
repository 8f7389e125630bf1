/*
 * Builds an XML descriptor for a report output file from the values in an OutputPropertiesBean,
 * writes it pretty-printed in UTF-8 to the bean's output file, and returns the document as a
 * string. validate checks the listed properties and the channel. write does not call validate, so
 * callers run it first. The WriteMetric records whether the write succeeded and whether a file
 * already existed at that path.
 */
package com.norbevia.dls.fs;

import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

class DescriptorWriter implements IWriter {

	private static final String OUTPUT_DESCRIPTOR = "outputDescriptor"; //$NON-NLS-1$
	/**
	 * Template for the document's leading XML comment. updateYear replaces each _YEAR_ token with
	 * the current year before the comment is added.
	 */
	private String COMMENT 
		= "Copyright (C) _YEAR_ by Example Vendor Software. All rights reserved.\r\n" + //$NON-NLS-1$
		  "Licensed Materials - Property of Example Vendor. (c) Copyright Example Vendor Corp. _YEAR_\r\n" + //$NON-NLS-1$
		  "U.S. Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; //$NON-NLS-1$
	private static final String PARAMETER_VALUES = "parameterValues"; //$NON-NLS-1$
	private static final String REPORT_VIEW_SEARCH_PATH = "reportViewSearchPath"; //$NON-NLS-1$
	private static final String REPORT_SEARCH_PATH = "reportSearchPath"; //$NON-NLS-1$
	private static final String REPORT_ID = "reportId"; //$NON-NLS-1$
	private static final String REPORT_EXECUTION_TIME = "reportExecutionTime"; //$NON-NLS-1$
	private static final String OUTPUT_FORMAT = "outputFormat"; //$NON-NLS-1$
	private static final String OUTPUT_LOCALE = "outputLocale"; //$NON-NLS-1$
	private static final String FILE_NAME = "fileName"; //$NON-NLS-1$
	private static final String DEFAULT_DESCRIPTION = "defaultDescription"; //$NON-NLS-1$
	private static final String DEFAULT_NAME = "defaultName"; //$NON-NLS-1$
	private static final String BURST_KEY = "burstKey"; //$NON-NLS-1$
	private static final String AS_OF_TIME = "asOfTime"; //$NON-NLS-1$
	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Source of every value written. The same bean is read by validate and by the write.
	 */
	private OutputPropertiesBean m_props;
	/**
	 * Updated only in the finally block of writeUsingDOM, and only once a file writer has been
	 * opened.
	 */
	private WriteMetric m_metric;
	
	public DescriptorWriter(OutputPropertiesBean props) {
		m_props = props;
		m_metric = new WriteMetric();
	}
	
	public String write() throws IOException {
		return writeUsingDOM();
	}
	
	/**
	 * Returns true only when all checked values are non-null, the strings are also non-empty, and
	 * the channel equals "archive" ignoring case. The search path falls back to the view search
	 * path only when the report search path is null. An empty report search path fails the check.
	 * Burst key, description, report id and parameters are not checked.
	 */
	public boolean validate() {
		File outputFile = m_props.getOutputFile();
		String locale = m_props.getLocale();
		ResolutionType type = m_props.getType();
		String extension = m_props.getExtension();
		Calendar asOfTime = m_props.getAsOfTime();
		Attachment att = m_props.getAttachment();
		String defaultName = m_props.getDefaultName();
		Calendar execTime = m_props.getExecutionTime();
		String format = m_props.getFormat();
		String searchPath = (m_props.getReportSearchPath() != null)?m_props.getReportSearchPath():m_props.getReportViewSearchPath();
		File root = m_props.getRootFileName();
		String channel = m_props.getChannel();
		return (outputFile != null) && 
			(locale != null) && (locale.length() > 0) &&
			(type != null) && 
			(extension != null) && (extension.length() > 0) &&
			(asOfTime != null) && 
			(att != null) && 
			(defaultName != null) && (defaultName.length() > 0) && 
			(execTime != null) && 
			(format != null) && (format.length() > 0) && 
			(searchPath != null) && (searchPath.length() > 0) && 
			(root != null) && 
			(channel != null) && channel.equalsIgnoreCase("archive"); //$NON-NLS-1$
	}
	
	public WriteMetric getMetric() {
		return m_metric;
	}
	
	/**
	 * Always creates the child element. Text is added only for a non-empty value, so null or ""
	 * yields an empty tag such as <burstKey/>.
	 */
	private void add(Element parent, String tag, String value) {
		Element child = parent.addElement(tag);
		if (value != null && value.length() > 0) {
			child.addText(value);
		}
	}

	private String writeUsingDOM() throws IOException {
		XMLWriter writer = null;
		boolean exists = false;
		boolean success = false;
		Document params = null;
		String descriptor = ""; //$NON-NLS-1$
		try {
			// Taken before the file is opened for writing, so the metric reports "replaced" when a
			// file was already at this path.
			exists = m_props.getOutputFile().exists();
			String descriptorFileName = m_props.getOutputFile().getName();
			// Turns the descriptor file name into the output file name. With extension "PDF", the
			// name "report-pdf_desc.xml" matches "\-pdf_desc.xml" and the result is "report" +
			// ".pdf" = "report.pdf".
			String regExp = "\\-" + m_props.getExtension().toLowerCase() + "_desc" + ".xml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String outputFileName = descriptorFileName.replaceAll(regExp, "") + "." + m_props.getExtension().toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$

			// Date.toString renders in the JVM default time zone, in the form "EEE MMM dd HH:mm:ss
			// zzz yyyy".
			String asOfTime = new Date(m_props.getAsOfTime().getTimeInMillis()).toString();
			String burstKey = m_props.getBurstKey();
			String defaultDescription = m_props.getDefaultDescription();
			String defaultName = m_props.getDefaultName();
			String locale = m_props.getLocale();
			String format = m_props.getFormat();
			String executionTime = new Date(m_props.getExecutionTime().getTimeInMillis()).toString();
			String sParmXML = m_props.getParameters();
			String reportId = m_props.getReportId();
			String reportSearchPath = m_props.getReportSearchPath();
			String reportViewSearchPath = m_props.getReportViewSearchPath();
			File descriptorFile = m_props.getOutputFile();
			
			Document document = DocumentHelper.createDocument();
			document.addComment(updateYear(COMMENT));
			// Child elements follow the order of the add calls below, with the parameter values
			// last.
			Element outputDescriptor = document.addElement( OUTPUT_DESCRIPTOR );
			add(outputDescriptor, AS_OF_TIME, asOfTime);
			add(outputDescriptor, BURST_KEY, burstKey);
			add(outputDescriptor, DEFAULT_NAME, defaultName);
			add(outputDescriptor, DEFAULT_DESCRIPTION, defaultDescription);
			add(outputDescriptor, FILE_NAME, outputFileName);
			add(outputDescriptor, OUTPUT_LOCALE, locale);
			add(outputDescriptor, OUTPUT_FORMAT, format);
			add(outputDescriptor, REPORT_EXECUTION_TIME, executionTime);
			add(outputDescriptor, REPORT_ID, reportId);
			add(outputDescriptor, REPORT_SEARCH_PATH, reportSearchPath);
			add(outputDescriptor, REPORT_VIEW_SEARCH_PATH, reportViewSearchPath);
			try {
				// parse the parameter values without resolving external entities
				SAXReader reader = new SAXReader();
				// If the parser rejects either feature, the rejection is only logged at debug
				// level and parsing still goes ahead.
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				} catch (SAXException saxEx) {
					SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Could not disable external entities for the parameterValues xml"); //$NON-NLS-1$
				}
				params = reader.read(new StringReader(sParmXML));
				// Appends the parsed document's top-level content, so the parameter XML's own root
				// element becomes a child of outputDescriptor.
				outputDescriptor.appendContent(params);
			} catch (DocumentException ex) {
				// A parse failure does not stop the write. An empty parameterValues element stands
				// in for the unparseable XML.
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Could not parse the parameterValues xml for " + descriptorFile + ". An empty tag has been created"); //$NON-NLS-1$ //$NON-NLS-2$
				// we could not write parameterValues. add an empty tag instead.
				add(outputDescriptor,PARAMETER_VALUES,null);
			}
			OutputFormat of = OutputFormat.createPrettyPrint();
			of.setEncoding(UTF8);
			// FileOutputStream truncates any existing descriptor file at this path.
			writer = new XMLWriter(new FileOutputStream(descriptorFile), of);
			writer.write( document );
			success = true;
			// asXML uses dom4j's default compact format, so the returned string differs in
			// whitespace from the pretty-printed file.
			descriptor = document.asXML();			
		} finally {
			// The writer is closed even when writing throws, and the exception then propagates. If
			// the failure comes before the writer exists, the metric is left unchanged. If write
			// throws, success stays false.
			if(writer != null) {
				writer.close();
				m_metric.setWritten(success);
				m_metric.setReplaced(exists);
			}
		}
		return descriptor;
	}
	
	/**
	 * Uses the default-time-zone Calendar, so the year can differ from UTC around New Year.
	 */
	private String updateYear(String commentStr) {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		commentStr = commentStr.replaceAll("_YEAR_", String.valueOf(year)); //$NON-NLS-1$
		return commentStr;
	}
}
