/*
 * Works out e-mail size limits from configuration properties given in megabytes, converts them to
 * bytes and checks sizes through DataSizeChecker. The total limit depends on a batch-report flag
 * and, as a side effect, records in SERVICE_NAME which service's limit won. FLUFF_FACTOR scales
 * every byte limit, and setLimits and clearLimits write and remove the underlying properties.
 */
package com.norbevia.dls.util;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.DataSizeChecker;

public final class EmailLimits
{
	public static double FLUFF_FACTOR = 1.0;
	public static String SERVICE_NAME = "";//for exceeding email size limit
	public static boolean m_BatchReportServiceEnabled = true;

	public static void setBatchReportServiceEnabled(boolean status)
	{
		m_BatchReportServiceEnabled = status;
	}
	
	public static long getTotalSizeLimit()
	{
		// Megabytes to bytes, then divided by FLUFF_FACTOR; 10 MB with factor 1.0 gives 10485760.
		return java.lang.Math.round(getTotalSizeLimitMB() * 1024 * 1024 / FLUFF_FACTOR);
	}

	private static double getTotalSizeLimitMB()
	{
		double brsSizeLimitMB = DataSizeChecker.getPropertySizeLimitValue("brsMaximumEMailAttachmentSize");
		double dlsSizeLimitMB = DataSizeChecker.getPropertySizeLimitValue("dsMaximumEMailSize");
		if(m_BatchReportServiceEnabled){
			// When both limits are set the smaller wins; a tie goes to the delivery limit, e.g. 5
			// and 10 gives 5 with "Batch Report service".
			if((brsSizeLimitMB!=0) && (dlsSizeLimitMB!=0)){
				if(brsSizeLimitMB<dlsSizeLimitMB)
				{
					SERVICE_NAME = "Batch Report service";
					return brsSizeLimitMB;
				}
				else
				{
					SERVICE_NAME = "Delivery service";
					return dlsSizeLimitMB;
				}
			}
			else if((brsSizeLimitMB==0) && (dlsSizeLimitMB!=0))
			{
				SERVICE_NAME = "Delivery service";
				return dlsSizeLimitMB;
			}
			else if((brsSizeLimitMB!=0) && (dlsSizeLimitMB==0))
			{
				SERVICE_NAME = "Batch Report service";
				return brsSizeLimitMB;
			}
		}
		else{
			// With the flag off, the delivery limit is used and SERVICE_NAME keeps its previous
			// value.
			return dlsSizeLimitMB;
		}
		// Reached only when both limits are zero; returns zero and leaves SERVICE_NAME unchanged.
		return dlsSizeLimitMB;
	}

	public static String packageTotalSizeLimitMB()
	{
		double d = getTotalSizeLimitMB();
		// Whole values print without a fraction, e.g. 10.0 becomes "10" while 2.5 stays "2.5".
		long l = java.lang.Math.round(d);
		if(l == d)
			return Long.toString(l);
		else
			return Double.toString(d);
	}

	public static boolean exceedsTotalSizeLimit(long size)
	{
		// True exactly when checkSize rejects the size against the byte limit.
		return !DataSizeChecker.checkSize(size, getTotalSizeLimit());
	}

	public static long getUncompressedAttachmentLimit()
	{
		double limit = DataSizeChecker.getPropertySizeLimitValue("dsCompressAttachmentLimit");
		return java.lang.Math.round(limit * 1024 * 1024 / FLUFF_FACTOR);
	}

	public static boolean exceedsUncompressedAttachmentLimit(long size)
	{
		return !DataSizeChecker.checkSize(size, getUncompressedAttachmentLimit());
	}	

	public static void setLimits(double attachmentLimit, double zipLimit)
	{
		CRNProperties.getInstance().setProperty("dsMaximumEMailSize", String.valueOf(attachmentLimit));
		CRNProperties.getInstance().setProperty("dsCompressAttachmentLimit", String.valueOf(zipLimit));
	}

	public static void setLimits(double attachmentLimit, double zipLimit,double brssizelimit)
	{
		CRNProperties.getInstance().setProperty("dsMaximumEMailSize", String.valueOf(attachmentLimit));
		CRNProperties.getInstance().setProperty("dsCompressAttachmentLimit", String.valueOf(zipLimit));
		CRNProperties.getInstance().setProperty("brsMaximumEMailAttachmentSize", String.valueOf(brssizelimit));
	}
	
	public static void clearLimits()
	{
		// The batch report limit property is left in place; only the two delivery properties are
		// removed.
		CRNProperties.getInstance().removeProperty("dsMaximumEMailSize");
		CRNProperties.getInstance().removeProperty("dsCompressAttachmentLimit");
	}
}
