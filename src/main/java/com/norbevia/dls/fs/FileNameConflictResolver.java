/*
 * Chooses the file name for a report output under a conflict resolution type. Replace keeps the
 * name. Fail throws when the file exists. Unique sequence inserts one more than the highest number
 * found on matching sibling files. Unique timestamp inserts a timestamp. A non-empty suffix passed
 * in is used instead of a generated one, so related files can share it. The last generated
 * sequence or timestamp is kept in instance state and read back through getSuffix or the getters,
 * so a resolve call must come first.
 */
package com.norbevia.dls.fs;

import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.FileUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.apache.oro.io.Perl5FilenameFilter;

class FileNameConflictResolver {

	/**
	 * Read once per instance. Boolean.valueOf yields true only for "true" in any case. A missing
	 * or blank property, or any read failure, gives false.
	 */
	private final boolean ADV_PROP_ALWAYS_TIMESTAMP_SET = isTimeStampAlwaysOn();
    /**
     * Changes only when a timestamp is generated, not when a caller-supplied suffix is used.
     */
    private String m_lastTimeStamp  = ""; //$NON-NLS-1$
    /**
     * Null until generateSequenceNumber runs. getSuffix turns that null into "".
     */
    private String m_lastSequenceNumber;
    /**
     * Matches regex metacharacters so the name parts can be escaped before they are built into the
     * filename filter pattern.
     */
    private final Pattern SPECIAL_REGEX_CHARS
    	= Pattern.compile("[{}()\\[\\].+*?^$\\\\|]"); //$NON-NLS-1$

	/**
	 * Returns the file's own name when no rule changes it. That happens when the file does not
	 * exist and timestamps are not forced.
	 */
	public String resolve(File outputFile, ResolutionType type, String locale, String decorator, String suffix) throws ReportOutputException {
		String newName = ""; //$NON-NLS-1$
		
		// Always return the new name
		newName = outputFile.getName();
		
		// If advanced property is set explicetly to always append timestamp, then append timestamp
		// If not try using conflict resolution property.
		if(type.equals(ResolutionType.CONFLICT_RESOLUTION_UNIQUE_TIMESTAMP) && ADV_PROP_ALWAYS_TIMESTAMP_SET) {
			// The forced timestamp is applied even when no file of that name exists yet.
			newName = appendTimeStampToFilename(outputFile, locale, decorator, suffix);
		} else {
			// Returns before any existence check, so replace never alters the name.
			if (type.equals(ResolutionType.CONFLICT_RESOLUTION_REPLACE)) {
				// overwrite an existing file
				newName = outputFile.getName();
				return newName;
			} else if (outputFile.exists()) {
				// check for duplicates
				if (type.equals(ResolutionType.CONFLICT_RESOLUTION_FAIL)) {
					// fail if duplicate
					fail(outputFile);
				} else if (type.equals(ResolutionType.CONFLICT_RESOLUTION_UNIQUE_SEQUENCE)) {
					// unique sequence
					String sequenceStr;
					// check if there is an already generated suffix passed, if not 
					// generate a sequence number
					if(suffix != null && suffix.length() > 0) {
						// A reused suffix does not update m_lastSequenceNumber.
						sequenceStr = suffix;
					} else {
						int sequence = generateSequenceNumber(outputFile, decorator);
						sequenceStr = String.valueOf(sequence);
					}
			
					newName = appendSuffix(outputFile, locale, sequenceStr, decorator);
				} else if (type.equals(ResolutionType.CONFLICT_RESOLUTION_UNIQUE_TIMESTAMP)) {
					// unique timestamp
					newName = appendTimeStampToFilename(outputFile, locale, decorator, suffix);
				}

			}
		}
		return newName;
	}

	/**
	 * A supplied suffix takes the place of the timestamp and is not recorded. Only a newly
	 * generated timestamp is stored in m_lastTimeStamp.
	 */
	private String appendTimeStampToFilename(File outputFile, String locale, String decorator, String suffix) {
		String timeStamp;
		if(suffix != null && suffix.length() > 0) {
			timeStamp = suffix;
		}
		else {
			timeStamp = TimestampGenerator.getInstance().getSuffix();
		    m_lastTimeStamp = timeStamp;
		}
		return appendSuffix(outputFile, locale, timeStamp, decorator);
	}
	
	public String getLastTimeStamp() {
	    return m_lastTimeStamp;
	}

	public String getLastSequenceNumber() {
		return m_lastSequenceNumber;
	}
	
	/**
	 * Returns the last generated value for the two unique types. Any other type, or nothing
	 * generated yet, gives "".
	 */
	public String getSuffix(ResolutionType type) {
		
		String suffix = ""; //$NON-NLS-1$
		if(type.equals(ResolutionType.CONFLICT_RESOLUTION_UNIQUE_SEQUENCE)) {
			suffix = m_lastSequenceNumber;
		} else if (type.equals(ResolutionType.CONFLICT_RESOLUTION_UNIQUE_TIMESTAMP)) {
			suffix = m_lastTimeStamp;
		}
		// if anything is null, assign null string
		if (suffix == null) {
			suffix = ""; //$NON-NLS-1$
		}
		return suffix;
	}
	/**
	 * Builds name + "_" + suffix + decorator + "." + extension. Given name part "sales-en",
	 * extension "pdf", decorator "-en" and suffix "3", the result is "sales_3-en.pdf".
	 */
	private String appendSuffix(File fileName, String locale, String suffix, String decorator) {
        String[] fileNameArr = FileUtil.getFileNameParts(fileName.getName());
        String name = fileNameArr[0];
        
        // keep only the part of the name before the decorator
        boolean hasDecorator = (decorator != null) && (decorator.length() > 0);
        if (hasDecorator) {
	        // The backslash escapes only the decorator's first character, and the rest is read as
	        // a regex. So "-en" splits on the pattern "\-en".
	        String[] parts = fileNameArr[0].split("\\" + decorator); //$NON-NLS-1$
	        // If the name consists only of the decorator, split returns an empty array. In that
	        // case the full name part is kept.
	        if(parts.length > 0) {
	        	name = parts[0];
	        }
        }

        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append("_"); //$NON-NLS-1$
        buf.append(suffix);
        if (hasDecorator) {
        	buf.append(decorator);
        }
        buf.append("."); //$NON-NLS-1$
        buf.append(fileNameArr[1]);
        return buf.toString();
	}
		
	/**
	 * Raises the duplicate-output message, with the file as its argument.
	 */
	private void fail(File fileName) throws ReportOutputException {
		throw new ReportOutputException(DlsI18NCode.MSG_DS_DUPLICATE_REPORT_OUTPUT, new Object[] { fileName });
	}
		
	/**
	 * Lists sibling files named like name_<digits>[decorator].ext, takes the highest number, and
	 * returns one more. For "sales.pdf" with "sales_1.pdf" and "sales_7.pdf" present, the result
	 * is 8. With no matches, or when the file is missing, the result is 1.
	 */
	private int generateSequenceNumber(File outputFile, String decorator) {
		int sequence = 0;
		
		File aliasDir = new File(outputFile.getParent());
		if (aliasDir.isDirectory() && outputFile.exists()) {
			String[] parts = FileUtil.getFileNameParts(outputFile.getName());
			if (parts[0].length() > 0) {
				// Escapes metacharacters so a name such as "q1(a)" is matched literally as
				// "q1\(a\)".
				parts[0] = SPECIAL_REGEX_CHARS.matcher(parts[0]).replaceAll("\\\\$0"); //$NON-NLS-1$
				parts[1] = SPECIAL_REGEX_CHARS.matcher(parts[1]).replaceAll("\\\\$0"); //$NON-NLS-1$
				
				Perl5FilenameFilter pff = new Perl5FilenameFilter(); 
				String perlExp = ""; //$NON-NLS-1$
				if(decorator != null && decorator.length() > 0) {
					// strip off the decorator and the file extension
					String[] fileNameMinusDecorator = parts[0].split("\\" + decorator); //$NON-NLS-1$
					if(fileNameMinusDecorator.length > 0) {
						// For "sales-en.pdf" with decorator "-en", this builds
						// "sales_\d+\-en.pdf".
						perlExp = fileNameMinusDecorator[0] + "_\\d+\\" + decorator + "." + parts[1];  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					}
				}
				else {
					// no decorator
					perlExp = parts[0] + "_\\d+\\." + parts[1]; //$NON-NLS-1$
				}
				pff.setFilterExpression(perlExp);
				String[] related = aliasDir.list(pff);
				if (related.length > 0) {
					// Sorts numerically by extracted sequence rather than by text, so
					// "sales_10.pdf" comes after "sales_9.pdf".
					Arrays.sort(related, new SequencedFileComparator(decorator));
					String lastOutput = related[related.length - 1];
					sequence = extractSequence(lastOutput, decorator);
				} 
			} 
		} 
		sequence++;
		
		m_lastSequenceNumber = String.valueOf(sequence);
		
		return sequence;
	}

	/**
	 * Takes the text after the last underscore, once the extension and decorator are stripped.
	 * "sales_12-en.pdf" becomes "sales_12" and then 12. Integer.decode reads a leading zero as
	 * octal, so "010" gives 8. Text that is not a number gives 0.
	 */
	private int extractSequence(String file, String decorator) {
		String name = FileUtil.stripFileExtension(file);
		if(decorator != null && decorator.length() > 0) {
			// strip off the decorator and the file extension
			String[] fileNameMinusDecorator = name.split("\\" + decorator); //$NON-NLS-1$
			if(fileNameMinusDecorator.length > 0) {
				name = fileNameMinusDecorator[0];
			}
		}
		int sequenceNumber = 0;
		int pos = name.lastIndexOf("_"); //$NON-NLS-1$
		if(pos != -1) {
			pos++;
			String intStr = name.substring(pos);
			try {
				Integer seqInt = Integer.decode(intStr);
				sequenceNumber = seqInt.intValue();
			}catch (NumberFormatException ex) {
			}
		}
		return sequenceNumber;
	}
	
	/**
	 * Orders file names by the sequence number that extractSequence reads from each. As an inner
	 * class it calls the outer instance's method.
	 */
	private class SequencedFileComparator implements Comparator<String>, Serializable, Externalizable {

		private static final long serialVersionUID = 70009003L;
		private String m_decorator;

		private SequencedFileComparator(String decorator) {
			m_decorator = decorator;
		}
		
		public int compare(String fileName1, String fileName2) {
			Integer seq1 = new Integer(extractSequence(fileName1, m_decorator));
			Integer seq2 = new Integer(extractSequence(fileName2, m_decorator));
			return seq1.compareTo(seq2);
		}

		public void readExternal(ObjectInput in) throws IOException,
				ClassNotFoundException {
		}

		public void writeExternal(ObjectOutput out) throws IOException {
		}
		
	}
	
	/**
	 * Any Throwable raised while reading the property is logged at WARN, and the method returns
	 * false.
	 */
	private boolean isTimeStampAlwaysOn() {
		boolean enabled = false;
		try {
			String str = CRNProperties.getInstance().getProperty("emf.archive.filetimestamp.enabled");  //$NON-NLS-1$
			if(str !=null && str.trim().length() > 0){
				enabled = Boolean.valueOf(str).booleanValue();	
			}
		} catch (PropertiesException ex) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN,ex);
		} catch (Throwable t) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN,t);
		}
		return enabled;
	}
}
