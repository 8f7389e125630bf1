package com.norbevia.dls.util;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

//Facility to put extra parameter to file names
// default parameter is timestamp
public class DLSFileNameUtil {
	
	/**
	 * Any failure leaves the name unchanged, so this never throws.
	 */
	public static String addExtraParamToFilename(String filenameWithPath) 
	{
		try {
			filenameWithPath = appendTimestampToFilename(
					filenameWithPath,
					isMailAttachmentFileNameTimestampEnabled(), 
					getMailAttachmentFileNameTimestampFormat());
		} catch (Exception e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME)
					.debug("DLSUtil : addExtraParamToFilename : error adding extra param to file name");
		}

		return filenameWithPath;
	}

	//appendTimestampToFilename
	public static String appendTimestampToFilename(
			String lastfilenameWithPath, 
			boolean isAttachmentTimestampEnabled,
			String userTimestampFormat) 
	{
		// Used whenever the configured format is null, blank, or rejected by SimpleDateFormat.
		String timestampFormat = "yyyy-MM-dd";
		DateFormat dateFormat = null;

		try {
			// get the date, timestamp separated
			if (isAttachmentTimestampEnabled) {
				// Create an instance of SimpleDateFormat using the MAIL_ATTACHMENT_TIMESTAMP_FORMAT format
				try
				{
					if(null != userTimestampFormat && userTimestampFormat.trim().length() != 0)
					{
						dateFormat = new SimpleDateFormat(userTimestampFormat);
					}
				}
				catch(Exception e)
				{
					// provide default date format
					SDSLogger
					.getLogger(JSMCommonCategory.RUNTIME)
					.debug("DLSUtil: addExtraParamToFilename : DLS_MAIL_ATTACHMENT_TIMESTAMP_FORMAT property is wrong, use a valid value e.g. " + timestampFormat);
				}
				
				// user format is null or not matched
				if(null == dateFormat)
				{
					dateFormat = new SimpleDateFormat(timestampFormat);					
				}
				
				// Get the calendar instance for the current date/time
				Calendar cal = Calendar.getInstance();
				// Null or empty names are returned untouched.
				if(null != lastfilenameWithPath && lastfilenameWithPath.length() > 0)
				{
					// The stamp goes before the last dot, so report.tar.gz becomes
					// report.tar-2024-01-31.gz with the default format. A dot inside a directory
					// part of the path counts too.
					if (lastfilenameWithPath.indexOf(".") != -1) {
						// get the fileName part, separate the file name and extensions
						String filenm = lastfilenameWithPath.substring(0, lastfilenameWithPath.lastIndexOf("."));
						// get the file extension
						String fileext = lastfilenameWithPath.substring(lastfilenameWithPath.lastIndexOf("."));
						// add the timestamp with the file name
						lastfilenameWithPath = filenm + "-" + dateFormat.format(cal.getTime()) + fileext;
					} else {
						// just add time stamp after the file name
						lastfilenameWithPath = lastfilenameWithPath + "-" + dateFormat.format(cal.getTime());
					}
				}	
			}

		} catch (Exception e) {
			// in case of error, just leave file name untouched
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
					"DLSUtil : addExtraParamToFilename : error adding extra param to file name");
		}

		return lastfilenameWithPath;
	}


	
	//isMailAttachmentFileNameTimestampEnabled
	public static boolean isMailAttachmentFileNameTimestampEnabled()
	{
		// A missing property gives Boolean.valueOf(null), which is false, so stamping is off
		// unless the property is explicitly true.
		boolean isAttachmentTimestampEnabled = false;
		
		try {
			isAttachmentTimestampEnabled = Boolean.valueOf(CRNProperties
					.getInstance()
					.getProperty("emf.dls.attachment.timestamp.enabled"));
		} catch (Exception ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
					"DLSUtil : isMailAttachmentFileNameTimestampEnabled : error getting DLS_MAIL_ATTACHMENT_TIMESTAMP_ENABLED property value");
		}

		return isAttachmentTimestampEnabled;		
	}

	//getMailAttachmentFileNameTimestampFormat
	public static String getMailAttachmentFileNameTimestampFormat()
	{
		// Returns null when the property is absent or cannot be read.
		String mailAttachmentFileNameTimestampFormat = null;
		
		try {
			mailAttachmentFileNameTimestampFormat = CRNProperties
					.getInstance()
					.getProperty("emf.dls.attachment.timestamp.format");
		} catch (Exception ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
					"DLSUtil : getMailAttachmentFileNameTimestampFormat : error getting DLS_MAIL_ATTACHMENT_TIMESTAMP_ENABLED property value");
		}

		return mailAttachmentFileNameTimestampFormat;
		
	}

}
