package com.norbevia.dls.fs;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.client.Attachment;

import java.io.File;
import java.net.URL;
import java.util.Calendar;

/**
 * Data bean for output properties
 * 
 * Localization requirements: None
 */
public class OutputPropertiesBean implements Cloneable {
	/**
	 * Fallback used when the configured limit is missing, not a number, or zero.
	 */
	private static final int MAX_FILENAME_LENGTH = 255;

	/**
	 * Zero means "not yet read"; getMaximumFileNameLength reads the property only while this is
	 * zero, so a configured value is looked up once per bean.
	 */
	private int m_maxFilenameLength;

	private String m_reportName;

	private String m_alias;

	private String m_locale;

	/**
	 * Defaults to replace, so a bean built with the no-argument constructor overwrites an existing
	 * file unless setType is called.
	 */
	private ResolutionType m_type = ResolutionType.CONFLICT_RESOLUTION_REPLACE;

	private String m_burstKey;

	private String m_extension;

	private File m_outputFile;

	private Calendar m_asOfTime;

	private String m_defaultName;

	private String m_defaultDescription;

	private String m_format;

	private URL m_root;

	private Attachment m_attachment;

	private String m_reportSearchPath;

	private String m_reportViewSearchPath;

	private Calendar m_executionTime;

	private String m_reportId;

	private String m_parameters;

	private String m_channel;

	private String m_fileNameDecorator;

	private String m_filename;

	/**
	 * Default constructor
	 */
	public OutputPropertiesBean() {
		// default
	}

	/**
	 * 
	 * @param reportName
	 * @param alias
	 * @param locale
	 * @param type
	 * @param burstKey
	 * @param extension
	 * @param outputFile
	 * @param asOfTime
	 * @param defaultName
	 * @param defaultDescription
	 * @param format
	 * @param root
	 * @param attachment
	 * @param reportSearchPath
	 * @param reportViewSearchPath
	 * @param executionTime
	 * @param reportId
	 * @param parameters
	 * @param channel
	 * @param decorator
	 */
	public OutputPropertiesBean(String reportName, String alias, String locale,
			ResolutionType type, String burstKey, String extension,
			File outputFile, Calendar asOfTime, String defaultName,
			String defaultDescription, String format, URL root,
			Attachment attachment, String reportSearchPath,
			String reportViewSearchPath, Calendar executionTime,
			String reportId, String parameters, String channel,
			String decorator) {
		m_reportName = reportName;
		m_alias = alias;
		m_locale = locale;
		m_type = type;
		m_burstKey = burstKey;
		m_extension = extension;
		m_outputFile = outputFile;
		m_asOfTime = asOfTime;
		m_defaultName = defaultName;
		m_defaultDescription = defaultDescription;
		m_format = format;
		m_root = root;
		m_attachment = attachment;
		m_reportSearchPath = reportSearchPath;
		m_reportViewSearchPath = reportViewSearchPath;
		m_executionTime = executionTime;
		m_reportId = reportId;
		m_parameters = parameters;
		m_channel = channel;
		m_fileNameDecorator = decorator;

	}

	/**
	 * @return the alias of the report or null if not part of one
	 */
	public String getAlias() {
		return m_alias;
	}

	/**
	 * @param alias
	 *            the alias of the report if not null
	 */
	public void setAlias(String alias) {
		m_alias = alias;
	}

	/**
	 * @return File representing the alias for this report output
	 */
	public File getAliasFile() {
		// With no alias the root folder itself is the target; otherwise the alias is a child
		// directory of the root.
		File alias = null;
		if (m_alias == null) {
			alias = getRootFileName();
		} else {
			alias = new File(getRootFileName(), m_alias);
		}
		return alias;
	}

	/**
	 * @return the burstKey of the report or null if not part of a bundle
	 */
	public String getBurstKey() {
		return m_burstKey;
	}

	/**
	 * @param burstKey
	 *            the burstKey of the report or null if not part of a bundle
	 */
	public void setBurstKey(String burstKey) {
		m_burstKey = burstKey;
	}

	/**
	 * @return the locale of the report
	 */
	public String getLocale() {
		return m_locale;
	}

	/**
	 * @param locale
	 *            the locale of the report
	 */
	public void setLocale(String locale) {
		m_locale = locale;
	}

	/**
	 * @return the report name
	 */
	public String getFileNameStub() {
		return m_reportName;
	}

	/**
	 * @param reportName
	 *            set the report name
	 */
	public void setFileNameStub(String reportName) {
		m_reportName = reportName;
	}

	/**
	 * @param root
	 */
	public void setRoot(URL root) {
		m_root = root;
	}

	/**
	 * @return get the archive folder's file
	 */
	public File getRootFileName() {
		// m_root must be set before this is called, or this throws a NullPointerException.
		String fileName = m_root.getFile();
		String protocol = m_root.getProtocol();
		String authority = m_root.getAuthority();
		fileName = m_root.getFile();
		String host = m_root.getHost();
		// Only file URLs are adjusted; any other protocol uses the URL's path part as it stands.
		if (protocol.equals("file")) {
			// For local based file protocol authority will have the drive name
			// ie /C:, or the server of a network share, ie //server/share
			if (authority != null && host.length() > 0) {
				String parts[] = authority.split("\\:");
				if (parts.length == 1) {
					String possibleHost = parts[0];
					if (possibleHost.equals(host)) {
						fileName = (authority.endsWith(":") ? "" : "//") + authority + fileName;
					}
				}
			}
		}
		return new File(fileName);
	}

	/**
	 * @return the ResolutionType of the report
	 */
	public ResolutionType getType() {
		return m_type;
	}

	/**
	 * @param type
	 *            the type of the report
	 */
	public void setType(ResolutionType type) {
		m_type = type;
	}

	/**
	 * @return the extension of the report
	 */
	public String getExtension() {
		return m_extension;
	}

	/**
	 * @param extension
	 *            the extension of the report
	 */
	public void setExtension(String extension) {
		m_extension = extension;
	}

	/**
	 * @param file
	 *            set the output file
	 */
	public void setOutputFile(File file) {
		m_outputFile = file;
	}

	/**
	 * @return the output file
	 */
	public File getOutputFile() {
		return m_outputFile;
	}

	/**
	 * @param cal
	 */
	public void setAsOfTime(Calendar cal) {
		m_asOfTime = cal;
	}

	/**
	 * @return the asOfTime
	 */
	public Calendar getAsOfTime() {
		return m_asOfTime;
	}

	/**
	 * @param name
	 *            default name of the report
	 */
	public void setDefaultName(String name) {
		m_defaultName = name;
	}

	/**
	 * @return default name of the report
	 */
	public String getDefaultName() {
		return m_defaultName;
	}

	/**
	 * @param desc
	 *            default description of the report
	 */
	public void setDefaultDescription(String desc) {
		m_defaultDescription = desc;
	}

	/**
	 * @return default description of the report
	 */
	public String getDefaultDescription() {
		return m_defaultDescription;
	}

	/**
	 * @param format
	 *            the format of the report
	 */
	public void setFormat(String format) {
		m_format = format;
	}

	/**
	 * @return the format of the report
	 */
	public String getFormat() {
		return m_format;
	}

	/**
	 * @param attachment
	 *            the attachment of the report
	 */
	public void setAttachment(Attachment attachment) {
		m_attachment = attachment;
	}

	/**
	 * @return the attachment of the report
	 */
	public Attachment getAttachment() {
		return m_attachment;
	}

	/**
	 * @param path
	 */
	public void setReportSearchPath(String path) {
		m_reportSearchPath = path;
	}

	/**
	 * @return the reportSeachPath
	 */
	public String getReportSearchPath() {
		return m_reportSearchPath;
	}

	/**
	 * @param path
	 *            The view search path of the report
	 */

	public void setReportViewSearchPath(String path) {
		m_reportViewSearchPath = path;
	}

	/**
	 * @return The view search path
	 */
	public String getReportViewSearchPath() {
		return m_reportViewSearchPath;
	}

	/**
	 * @param cal
	 */
	public void setExecutionTime(Calendar cal) {
		m_executionTime = cal;
	}

	/**
	 * @return the executionTime
	 */
	public Calendar getExecutionTime() {
		return m_executionTime;
	}

	/**
	 * @param params
	 *            the parameters
	 */
	public void setParameters(String params) {
		m_parameters = params;
	}

	/**
	 * @return the parameters
	 */
	public String getParameters() {
		return m_parameters;
	}

	/**
	 * @param id
	 *            Id for the report
	 */
	public void setReportId(String id) {
		m_reportId = id;
	}

	/**
	 * @return reportId
	 */
	public String getReportId() {
		return m_reportId;
	}

	/**
	 * Clones this instance to a new instance.
	 * 
	 * @return the new instance
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the same File, Calendar, URL and Attachment objects with
		// this instance.
		return super.clone();
	}

	/**
	 * set the channel name
	 * 
	 * @param value
	 */
	public void setChannel(String value) {
		m_channel = value;
	}

	/**
	 * get channel value
	 * 
	 * @return the channel name
	 */
	public String getChannel() {
		return m_channel;
	}

	/**
	 * File name decorator. An optional string that can be appended to a output
	 * filename.
	 * 
	 * @return the decorator string, or null if none is set.
	 */
	public String getFileNameDecorator() {
		return m_fileNameDecorator;
	}

	/**
	 * @param dec
	 */
	public void setFileNameDecorator(String dec) {
		m_fileNameDecorator = dec;
	}

	/**
	 * @return File name
	 */
	public String getFileName() {
		return m_filename;
	}

	/**
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.m_filename = fileName;
	}

	/**
	 * Gets the maximum file name length that the report output bean will allow.
	 * 
	 * @return archive.max.filename.length value in CRN Properties or default
	 *         value (255).
	 */
	public int getMaximumFileNameLength() {
		// Zero is treated as unset, so a stored value of zero is never returned; it is replaced
		// with the configured value or 255.
		if (m_maxFilenameLength == 0) {
			try {
				String max = CRNProperties.getInstance().getProperty(
						"archive.max.filename.length");
				m_maxFilenameLength = Integer.parseInt(max);
				// If the user set the value zero it means file name should be
				// default.
				// Gracefully set the property to MAX_FILENAME_LENGTH when user
				// sets the value to 0.
				if (m_maxFilenameLength == 0) {
					// A configured value of zero also falls back to 255, the same as a missing or
					// bad property.
					m_maxFilenameLength = MAX_FILENAME_LENGTH;
				}
			} catch (PropertiesException ex) {
				m_maxFilenameLength = MAX_FILENAME_LENGTH;
			} catch (NumberFormatException ex) {
				// Covers a property value that is not an integer and, by how Integer.parseInt
				// behaves, a null value when the property is absent.
				m_maxFilenameLength = MAX_FILENAME_LENGTH;
			}
		}
		return m_maxFilenameLength;
	}

	/**
	 * Set the maximum file name length
	 * 
	 * @param maxFileNameLength
	 */
	void setMaximumFileNameLength(int maxFileNameLength) {
		m_maxFilenameLength = maxFileNameLength;
	}

	/**
	 * To string method for debugging
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("alias" + ":" + this.getAlias());
		result.append(", BurstKey" + ":" + this.getBurstKey());
		result.append(", channel" + ":" + this.getChannel());
		result.append(", DefaultDescription" + ":" + this.getDefaultDescription());
		result.append(", Defaultname" + ":" + this.getDefaultName());
		result.append(", extension" + ":" + this.getExtension());
		result.append(", FileName" + ":" + this.getFileName());
		result.append(", Locale" + ":" + this.getLocale());
		// This call can trigger the property lookup, so toString may cache the limit as a side
		// effect.
		result.append(", MaximumFileNameLength" + ":" + this.getMaximumFileNameLength());
		result.append(", AsOfTime" + ":" + this.getAsOfTime());

		result.append(", Format" + ":" + this.getFormat());

		return result.toString();
	}

}
