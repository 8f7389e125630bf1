package com.norbevia.dls.fs;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.FileUtil;
import com.norbevia.jsmcommon.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.oro.io.Perl5FilenameFilter;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * This class is the main class for interacting with the file system writing
 * report outputs. ReportOutput will resolve naming conflicts using a FileNameConflictResolver.
 * 
 * Localization requirements: None
 */
public class ReportOutput {
	/* Increment added to the length difference when truncating */
	private static final int DIFF_INCREMENT_CONSTANT = 2;

	/**
	 * String length of reserved characters(e.g '~1'+'.'(preceding a file
	 * extension))
	 */
	private static final int RESERVERED_CHARS_LENGTH = 6;
    
	private OutputPropertiesBean m_props;
	private IWriter m_writer;
	private String m_suffix;
	/*
	 * This value will keep the maximum file path length. 
	 */
	private int MAX_FILE_PATH_LENGTH;

	/**
	 * This constructor is protected.
	 * 
	 * @param props
	 */
	protected ReportOutput(OutputPropertiesBean props) {
		m_props = props;
		// Read once at construction; later changes to the bean's limit do not affect this
		// instance.
		MAX_FILE_PATH_LENGTH = m_props.getMaximumFileNameLength();
		// Runs in the constructor, so the output file must already be set on the bean, and the
		// decorator is applied before any conflict resolution.
		buildFileName();
		logDebug("Report output: " + m_props.toString());
	}

	/**
	 * This method uses file name conflict resolver to figure out if the output
	 * file already exists
	 * 
	 * @param resolver
	 * @throws ReportOutputException
	 *             Exception while writing
	 */
	public void resolveConflicts(FileNameConflictResolver resolver)
			throws ReportOutputException {
		resolveConflicts(resolver, "");
	}

	/**
	 * This method uses file name conflict resolver to figure out if the output
	 * file already exists
	 * 
	 * @param resolver
	 * @param suffix
	 * @throws ReportOutputException
	 *             Exception while writing
	 */
	public void resolveConflicts(FileNameConflictResolver resolver,
			String suffix) throws ReportOutputException {
		File outputFile = m_props.getOutputFile();
		ResolutionType resolutionType = m_props.getType();
		String locale = m_props.getLocale();
		String dec = m_props.getFileNameDecorator();

		String fileName = resolver.resolve(outputFile,
				resolutionType, locale, dec, suffix);
		// Stored so stripAll can later remove "_" + suffix when rebuilding a truncated name.
		m_suffix = resolver.getSuffix(resolutionType);

		/* DebugTrace */
		logDebug(" The OutputProprty bean attributes : " + m_props.toString());
		// The resolved name is placed in the original file's directory, then shortened if the full
		// path is over the limit.
		File file = new File(outputFile.getParent(), fileName);
		file = truncate(file, resolutionType);
		// Inject the new file name back into the property bean for further
		// processing.
		m_props.setOutputFile(file);
	}

	/**
	 * @return return true if the output file already exits
	 * @throws ReportOutputException
	 *             Exception while writing
	 */
	public boolean exists() throws ReportOutputException {
		validateAlias();
		return m_props.getOutputFile().exists();
	}

	/**
	 * @return the output file
	 */
	public File getOutputFile() {
		return m_props.getOutputFile();
	}

	/**
	 * @return the resolution type
	 */
	public ResolutionType getType() {
		return m_props.getType();
	}

	/**
	 * @return the last suffix that was appended to the output
	 */
	public String getSuffix() {
		if (m_suffix == null) {
			m_suffix = "";
		}
		return m_suffix;
	}

	/**
	 * This method writes out the file if it doesn't exist or resolves the
	 * conflict and writes it out
	 * 
	 * @throws ReportOutputException
	 *             Exception while writing
	 */
	public String write() throws ReportOutputException {
		String sOutput = null;
		WriteMetric writeMetric = m_writer.getMetric();

		// The modified date is recorded before validation; lastModified returns 0 when the file
		// does not yet exist.
		long lastMod = m_props.getOutputFile().lastModified();
		writeMetric.setModifiedDate(lastMod);

		if (m_writer == null) {
			logDebug(
					"Cannot write the report output {0}. The writer is null",
					m_props.getOutputFile());
			writeMetric.setFailed(true);
		}

		boolean success = m_writer.validate();
		if (!success) {
			writeMetric.setFailed(true);
			throw new ReportOutputException(
					DlsI18NCode.MSG_DS_INVALID_PROPERTIES);
		}

		File outputFile = m_props.getOutputFile();
		// With the unique sequence or unique timestamp types, a file that still exists after
		// resolution is treated as a duplicate and is never overwritten.
		if ((outputFile.exists())
				&& ((getType().equals(
						ResolutionType.CONFLICT_RESOLUTION_UNIQUE_SEQUENCE)) || (getType()
						.equals(ResolutionType.CONFLICT_RESOLUTION_UNIQUE_TIMESTAMP)))) {
			writeMetric.setFailed(true);
			throw new ReportOutputException(
					DlsI18NCode.MSG_DS_DUPLICATE_REPORT_OUTPUT,
					new Object[] { outputFile.getName() });
		}
		try {
			sOutput = m_writer.write();
			// A missing file after a write that reported no error is only logged, not raised.
			if (!outputFile.exists()) {
				logDebug("Problem!! {0} was not written!!!!!",
						outputFile.getName());
			}
		} catch (IOException ex) {
			throw new ReportOutputException(
					DlsI18NCode.MSG_DS_CANNOT_WRITE_REPORT_OUTPUT,
					new Object[] { ex });
		}
		return sOutput;
	}

	/**
	 * @param writer
	 *            Set the writer to use when writing out a report output
	 */
	public void setWriter(IWriter writer) {
		m_writer = writer;
	}

	/**
	 * @return get the writer set
	 */
	public IWriter getWriter() {
		return m_writer;
	}

	/**
	 * @return metrics from the file write operation
	 */
	public WriteMetric getWriteMetrics() {
		return m_writer.getMetric();
	}

	/**
	 * Print property values for debugging
	 */
	public String toString() {
		return getOutputFile().toString();
	}

	/**
	 * Function to log debug information
	 * 
	 * @param msg
	 * @param prop
	 */
	private void logDebug(String msg, Object prop) {
		Map<String, Object> props = new HashMap<String, Object>(1);
		props.put("0", prop);
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(msg, props);
	}

	/**
	 * Function to log debug information
	 * 
	 * @param msg
	 */
	private void logDebug(String msg) {
		Map<String, Object> props = new HashMap<String, Object>(1);
		props.put("0", "");
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(msg, props);
	}

	/**
	 * Function to log error information
	 * 
	 * @param ex
	 */
	private void logError(Exception ex) {
		SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
	}

	/**
	 * Validate the access to the directory
	 * 
	 * @throws ReportOutputException
	 *             Exception while writing
	 */
	private void validateAlias() throws ReportOutputException {
		File aliasDir = m_props.getAliasFile();
		if (!aliasDir.exists()) {
			throw new ReportOutputException(DlsI18NCode.MSG_DS_INVALID_ALIAS,
					new Object[] { aliasDir });
		}
		if (!aliasDir.canRead()) {
			throw new ReportOutputException(DlsI18NCode.MSG_DS_INVALID_ALIAS,
					new Object[] { aliasDir });
		}
	}

	/**
	 * Append the decorator, if any, to the output file name
	 * 
	 */
	private void buildFileName() {
		String fileNameDecorator = m_props.getFileNameDecorator();
		File file = m_props.getOutputFile();

		// Example: "report.pdf" with decorator "_x" becomes "report_x.pdf"; the decorator goes
		// before the extension.
		String[] fileNameArr = FileUtil.getFileNameParts(file.getName());
		StringBuffer buf = new StringBuffer();
		buf.append(fileNameArr[0]); // Filename minus extension

		// Add decorator if we have one
		if ((fileNameDecorator != null) && (fileNameDecorator.length() > 0)) {
			buf.append(fileNameDecorator);
		}

		buf.append(".");
		buf.append(fileNameArr[1]);

		File fullFileName = new File(file.getParentFile(), buf.toString());
		m_props.setOutputFile(fullFileName);
	}

	private File truncate(File outputFile, ResolutionType resolutionType)
			throws ReportOutputException {

		File truncatedFile = outputFile;
		String canonPath = getCanonPath(outputFile);
		int fullpathLength = canonPath.length();
		logDebug("canonical path : " + canonPath + " " + fullpathLength);
		logDebug("max filename length constant : " + MAX_FILE_PATH_LENGTH);

		// Check if the file path length is more than max file length allowed.
		if (fullpathLength > MAX_FILE_PATH_LENGTH) {
			int pathLengthDifference = fullpathLength - (MAX_FILE_PATH_LENGTH);

			String ext = FilenameUtils.getExtension(canonPath);
			String baseReportName = stripAll(outputFile);

			String burstKey = m_props.getBurstKey() == null ? ""
					: m_props.getBurstKey();

			String fileName = outputFile.getName();
			logDebug("baseReportname :" + baseReportName);
			logDebug("diff in filepath and max : " + pathLengthDifference);

			// Check if the parent directory path leaves room for a file name,
			// if not, throw an exception
			String parentDir = outputFile.getParentFile().getAbsolutePath();
			// The 1 counts the path separator before the file name.
			int parentDirCharLength = 1 + parentDir.length();
			// Six characters are kept free for "~1", "." and a short extension; a directory that
			// leaves less room cannot be fixed by shortening the name.
			if (parentDirCharLength > (MAX_FILE_PATH_LENGTH - RESERVERED_CHARS_LENGTH)) {
				String errmsg = "DLS error msg:" + parentDir
						+ " File path bigger than default or configured value [archive.max.filename.length] advanced setting: "
						+ MAX_FILE_PATH_LENGTH;
				logError(new Exception(errmsg));
				throw new ReportOutputException(DlsI18NCode.MSG_DS_TRUNCATE_FAILED,
						new Object[] { errmsg });
			}
			try {
				// The report name is cut first; the burst key is cut only when the report name is
				// too short to give up enough characters.
				if (baseReportName.length() > (pathLengthDifference + DIFF_INCREMENT_CONSTANT)) {
					fileName = truncateReportName(baseReportName, burstKey,
													ext, pathLengthDifference);

				} else if (itemExists(burstKey)
							&& (burstKey.length() > pathLengthDifference)) {
					fileName = truncateBurstKey(baseReportName, burstKey, ext,
												pathLengthDifference);

				} else {
					logDebug("Cannot truncate report output :"
							+ outputFile.getName());
					throw new ReportOutputException(
							DlsI18NCode.MSG_DS_TRUNCATE_FAILED,
							new Object[] { outputFile.getName() });
				}

			} catch (Exception e) {
				logDebug("Cannot truncate report output " + outputFile.getName());
				throw new ReportOutputException(DlsI18NCode.MSG_DS_TRUNCATE_FAILED,
						new Object[] { truncatedFile + " " + outputFile.getName() });
			}

			truncatedFile = new File(outputFile.getParentFile(), fileName);
			// Replace mode may overwrite an existing truncated name; the other modes move on to
			// the next free ~N sequence number.
			if (!(resolutionType.equals(ResolutionType.CONFLICT_RESOLUTION_REPLACE))) {
				truncatedFile = handleDuplicateFile(truncatedFile);
			}

		}
		return truncatedFile;
	}

	private String getCanonPath(File outputFile)
			throws ReportOutputException {
		String canonPath = "";
		try {
			canonPath = outputFile.getCanonicalPath();
		} catch (IOException ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
			logDebug("Cannot canonicalise report output :"
					+ outputFile.toString() + ex.getMessage());
			throw new ReportOutputException(DlsI18NCode.MSG_DS_TRUNCATE_FAILED,
					new Object[] { outputFile.toString() });
		}
		return canonPath;

	}

	/**
	 * To truncate report name(a substring of file name) if needed
	 * 
	 * @param baseReportName
	 * @param burstKey
	 * @param ext
	 * @param diff
	 * @return String
	 * 
	 */
	private String truncateReportName(String baseReportName, String burstKey,
			String ext, int diff) {
		// Two extra characters are removed, beyond the overflow, to leave room for the added
		// separator and the "~1" marker.
		diff += DIFF_INCREMENT_CONSTANT;
		logDebug("diff in truncateReportName :" + diff);
		logDebug("baseReportName in truncateReportName : " + baseReportName);
		// Trim the report name the required number of characters.
		baseReportName = baseReportName.substring(0,
				(baseReportName.length() - (diff)));

		return assembleTruncatedFileName(baseReportName, burstKey, ext);
	}

	/**
	 * To truncate burst key(a substring of file name) if needed
	 * 
	 * @param baseReportName
	 * @param burstKey
	 * @param ext
	 * @param diff
	 * @return String
	 * 
	 */
	private String truncateBurstKey(String baseReportName, String burstKey,
			String ext, int diff) {
		diff += DIFF_INCREMENT_CONSTANT; // Account for the locale separator and
											// separator after truncation
		// A key shorter than that is dropped whole, together with its separator.
		burstKey = burstKey.substring(0, Math.max(0, burstKey.length() - (diff)));
		return assembleTruncatedFileName(baseReportName, burstKey, ext);
	}

	/**
	 * To assemble the truncated file name
	 * 
	 * @param reportName
	 * @param burstKey
	 * @param ext
	 * @return String
	 * 
	 */
	private String assembleTruncatedFileName(String reportName,
			String burstKey, String ext) {
		StringBuffer buf = new StringBuffer();
		// Output shape: report-locale-burstKey~1decorator.ext; empty parts are skipped along with
		// their separators.
		appendItem(buf, null, reportName, "-");
		appendItem(buf, null, m_props.getLocale(), null);
		appendItem(buf, "-", burstKey, null);
		// Every truncated name starts at sequence 1, which handleDuplicateFile raises when that
		// name is already taken.
		buf.append("~1");
		appendItem(buf, null, m_props.getFileNameDecorator(), null);
		appendItem(buf, null, ".", ext);

		return buf.toString();
	}

	/**
	 * Checks whether an item is non-null and non-empty
	 * 
	 * @param item
	 * @return true if the item has content
	 */
	private boolean itemExists(String item) {
		return item != null && item.length() > 0;
	}

	/**
	 * Append the item using prefix and suffix if it exists
	 * 
	 * @param buf
	 * @param prefix
	 * @param item
	 * @param suffix
	 * @return the buffer
	 */
	private StringBuffer appendItem(StringBuffer buf, String prefix,
			String item, String suffix) {
		if (itemExists(item)) {
			if (prefix != null) {
				buf.append(prefix);
			}
			buf.append(item);
			if (suffix != null) {
				buf.append(suffix);
			}
		}
		return buf;
	}

	/**
	 * Strip out items from the filename to get just the report portion
	 * 
	 * @param outputFile
	 * @return the report portion of the file name
	 */
	private String stripAll(File outputFile) {
		String key = m_props.getBurstKey();
		String dec = m_props.getFileNameDecorator();

		String fileName = FilenameUtils.getBaseName(outputFile.toString());
		// Parts are removed by plain text replacement, so the same text appearing inside the
		// report name is also removed.
		fileName = StringUtil
				.replace(fileName, "-" + m_props.getLocale(), "");
		if (itemExists(key)) {
			fileName = StringUtil.replace(fileName, "-" + key, "");
		}
		if (itemExists(dec)) {
			fileName = StringUtil.replace(fileName, dec, "");
		}
		if (itemExists(m_suffix)) {
			fileName = StringUtil.replace(fileName, "_" + m_suffix, "");
		}
		return fileName;
	}

	/**
	 * Builds the file that follows the given one in the numbered sequence
	 * 
	 * @param parent
	 *            the parent directory of the file
	 * @param fileName
	 *            the name of the last sequenced file
	 * @return the file with the sequence number incremented by one
	 */
	private File getNewSequencedFileName(File parent, String fileName) {
		File file = new File(parent, fileName);
		// fileName contains ~2 or ~3 etc, increment by 1
		String lastOutput = file.toString();
		String ext = FilenameUtils.getExtension(lastOutput);
		int oldSequence = extractSequence(lastOutput);

		int newSequence = oldSequence + 1;
		String baseName = FilenameUtils.getBaseName(file.toString());
		// Example: "report-en~3.pdf" becomes "report-en~4.pdf".
		String newFileName = StringUtil.replace(baseName, "~" + oldSequence,
				"~" + newSequence)
				+ "." + ext;
		file = new File(parent, newFileName);
		return file;
	}

	/**
	 * Creates a handler to handle the duplicate file. The file may be duplicate
	 * if the major portion of the file name(excluding burst key and locale)
	 * matches with some other file existing in the archive folder.
	 * 
	 * @param truncatedFile
	 * @return the file to use
	 */
	private File handleDuplicateFile(File truncatedFile) {

		if (truncatedFile.exists()) {
			/*
			 * 1) Get all the matching files 2) Get the highest sequence number
			 * 3) if the original value without sequence matches then 3.1) See
			 * the last element in the number sequence. Modify the last
			 * numbered(sequenced) element by incrementing its sequence
			 * 3.2)Rename the file with newly modified numbered sequence.
			 */

			// Get the last element in the number sequence.
			File aliasDir = truncatedFile.getParentFile();

			String[] related = getRelatedFiles(truncatedFile);
			// The list is sorted by ascending sequence, so the last entry carries the highest
			// number in use.
			String lastOutput = related[related.length - 1];
			truncatedFile = getNewSequencedFileName(aliasDir, lastOutput);
		}

		return truncatedFile;
	}

	/**
	 * Returns an sorted array of related file names
	 * 
	 * @param file
	 * @return the related file names sorted by sequence
	 */
	private String[] getRelatedFiles(File file) {
		Perl5FilenameFilter pff = buildFilter(file);
		File aliasDir = file.getParentFile();

		String related[] = aliasDir.list(pff);
		sort(related);
		return related;
	}

	/**
	 * Build the filter, and account for the filename separator
	 * 
	 * @param file
	 * @return the filter
	 */
	private Perl5FilenameFilter buildFilter(File file) {
		Perl5FilenameFilter pff = new Perl5FilenameFilter();
		String perlExp = "";
		String parts[] = FileUtil.getFileNameParts(file.getName());
		// The "~1" marker is removed so the pattern matches every sequence number, not only 1.
		String tempName = StringUtil.replace(parts[0], "~1", "");
		String decorator = m_props.getFileNameDecorator();
		if ((decorator != null) && (decorator.length() > 0)) {
			// The decorator is quoted, so all its characters are literals in the regular
			// expression passed to split.
			String[] fileNameMinusDecorator = tempName.split(Pattern.quote(decorator));
			if (fileNameMinusDecorator.length > 0) {
				perlExp = Perl5Compiler.quotemeta(fileNameMinusDecorator[0]) + "~\\d+"
						+ Perl5Compiler.quotemeta(decorator + "." + parts[1]);
			}
		} else {
			// Matches names like "report-en~12.pdf"; the name and the extension are quoted so
			// that characters such as "(" or "." are matched literally.
			perlExp = Perl5Compiler.quotemeta(tempName) + "~\\d+\\."
					+ Perl5Compiler.quotemeta(parts[1]);
		}
		pff.setFilterExpression(perlExp);

		return pff;
	}

	/**
	 * Sorts the files based on their sequences
	 * 
	 * @param files
	 */
	private void sort(String[] files) {
		// Sort the files based on their sequences
		if (files.length > 1) {
			Arrays.sort(files, new Comparator<String>() {
				public int compare(String fileName1, String fileName2) {
					Integer seq1 = new Integer(extractSequence(fileName1));
					Integer seq2 = new Integer(extractSequence(fileName2));
					return seq1.compareTo(seq2);
				}
			});
		}
	}

	/**
	 * Extracts the sequence number from the file name if one exists
	 * 
	 * @param fileName
	 * @return the sequence number, or 0 if none
	 */
	private int extractSequence(String fileName) {
		// The decorator is removed before the last "~" is found, so it does not get in the way of
		// parsing the trailing number.
		String name = FileUtil.stripFileExtension(fileName);

		int sequenceNumber = 0;

		// Strip off the decorator
		String decorator = m_props.getFileNameDecorator();
		if (decorator != null) {
			name = StringUtil.replace(name, decorator, "");
		}

		// parse the int
		int pos = name.lastIndexOf("~");
		if (pos != -1) {
			pos++;
			String intStr = name.substring(pos);
			try {
				// Integer.decode also accepts hex and leading-zero octal forms; text that does not
				// parse leaves the sequence at 0.
				Integer seqInt = Integer.decode(intStr);
				sequenceNumber = seqInt.intValue();
			} catch (NumberFormatException e) {
			}
		}
		return sequenceNumber;
	}

}
