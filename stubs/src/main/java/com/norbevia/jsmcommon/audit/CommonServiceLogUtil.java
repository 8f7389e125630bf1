/*
 * Stand-in for the framework's service audit log: writes audit lines (request user, object path,
 * submitted message, errors, archived outputs) through SDSLogger in the given category.
 */
package com.norbevia.jsmcommon.audit;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class CommonServiceLogUtil
{
	private final SDSLogger m_logger;
	private final Integer m_build;
	private String m_passport;
	private String m_userName;
	private String m_objectPath;

	protected CommonServiceLogUtil(SDSCategory category, Integer build)
	{
		m_logger = SDSLogger.getLogger(category);
		m_build = build;
	}

	public static CommonServiceLogUtil getLogUtil(String category, Integer build)
	{
		return new CommonServiceLogUtil(new SDSCategory(category, null), build);
	}

	public static CommonServiceLogUtil getLogUtil(SDSCategory category, Integer build, BiBusHeader header, String objectPath)
	{
		CommonServiceLogUtil util = new CommonServiceLogUtil(category, build);
		util.setTrackingInfo(header);
		util.setObjectPath(objectPath);
		return util;
	}

	/** Takes the requesting user's passport from the header. */
	public void setTrackingInfo(BiBusHeader header)
	{
		m_passport = new JobBiBusHeaders(header).getPassport();
	}

	public void setUserName(String userName) { m_userName = userName; }

	public void setObjectPath(String objectPath) { m_objectPath = objectPath; }

	public void logMessageSubmit(ParameterValue[] params, Option[] options, String messageId)
	{
		StringBuilder sb = new StringBuilder("message submitted id=").append(messageId);
		if (params != null)
		{
			sb.append(" parameters=[");
			for (int i = 0; i < params.length; i++)
				sb.append(i == 0 ? "" : ",").append(params[i] == null ? null : params[i].getName());
			sb.append(']');
		}
		if (options != null)
		{
			sb.append(" options=[");
			for (int i = 0; i < options.length; i++)
				sb.append(i == 0 ? "" : ", ").append(describe(options[i]));
			sb.append(']');
		}
		audit(SDSLevel.INFO, sb.toString());
	}

	public void logDLSError(String message) { audit(SDSLevel.ERROR, message); }

	public void logDLSDebug(String message) { audit(SDSLevel.DEBUG, message); }

	public void logDLSReportOutputArchive(String outputDescriptor) { audit(SDSLevel.INFO, "output archived " + outputDescriptor); }

	private void audit(SDSLevel level, String message)
	{
		String line = "[user=" + m_userName + " passport=" + m_passport + " object=" + m_objectPath
			+ (m_build == null ? "" : " build=" + m_build) + "] " + message;
		if (level == SDSLevel.DEBUG)
			m_logger.debug(line);
		else if (level == SDSLevel.ERROR)
			m_logger.error(line);
		else
			m_logger.info(line);
	}

	private static String describe(Option o)
	{
		if (!(o instanceof DeliveryOption))
			return o == null ? "null" : o.getClass().getSimpleName();
		StringBuilder sb = new StringBuilder(String.valueOf(((DeliveryOption)o).getName()));
		if (o instanceof DeliveryOptionString)
			sb.append('=').append(((DeliveryOptionString)o).getValue());
		else if (o instanceof DeliveryOptionAddressSMTPArray)
		{
			AddressSMTP[] a = ((DeliveryOptionAddressSMTPArray)o).getValue();
			sb.append("=[");
			for (int i = 0; a != null && i < a.length; i++)
				sb.append(i == 0 ? "" : ",").append(a[i] == null ? null : a[i].get_value());
			sb.append(']');
		}
		return sb.toString();
	}
}
