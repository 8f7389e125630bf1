/*
 * Stand-in for the framework's data size helper: sizes of attachments and content-store outputs
 * (the loaded data, else the declared dataSize) and size limits read from the settings in MB.
 */
package com.norbevia.jsmcommon.util;

import java.math.BigInteger;

import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.NonNegativeIntegerProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.jsmcommon.property.CRNProperties;

public final class DataSizeChecker
{
	/** A size limit setting in MB; 0 (no limit) when absent, negative or not a number. */
	public static double getPropertySizeLimitValue(String key)
	{
		try
		{
			String v = CRNProperties.getInstance().getProperty(key);
			double d = v == null ? 0 : Double.parseDouble(v.trim());
			return d > 0 && !Double.isNaN(d) && !Double.isInfinite(d) ? d : 0;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** True when size is within limit; a limit of 0 or less means no limit. */
	public static boolean checkSize(long size, long limit)
	{
		return limit <= 0 || size <= limit;
	}

	public static long getSize(NonNegativeIntegerProp prop)
	{
		return prop == null ? 0 : toLong(prop.getValue());
	}

	/** Size in bytes of an attachment part, an Output or DocumentContent, or a byte array; 0 otherwise. */
	public static long getObjectSize(Object o)
	{
		if (o instanceof MemoPartMIMEAttachment)
		{
			MemoPartMIMEAttachment m = (MemoPartMIMEAttachment)o;
			return m.getData() != null ? m.getData().length : toLong(m.getDataSize());
		}
		if (o instanceof BaseClass)
		{
			byte[] data = getData((BaseClass)o);
			if (data != null)
				return data.length;
			if (o instanceof Output)
				return getSize(((Output)o).getDataSize());
			if (o instanceof DocumentContent)
				return getSize(((DocumentContent)o).getDataSize());
			return 0;
		}
		if (o instanceof byte[])
			return ((byte[])o).length;
		return 0;
	}

	public static boolean hasData(MemoPartMIMEAttachment m)
	{
		return m != null && m.getData() != null && m.getData().length > 0;
	}

	public static boolean hasData(BaseClass b)
	{
		byte[] data = getData(b);
		return data != null && data.length > 0;
	}

	/** loaded data of an Output or DocumentContent, else null */
	private static byte[] getData(BaseClass b)
	{
		Base64BinaryMIMEProp p = null;
		if (b instanceof Output)
			p = ((Output)b).getData();
		else if (b instanceof DocumentContent)
			p = ((DocumentContent)b).getData();
		return p == null ? null : p.getValue();
	}

	private static long toLong(BigInteger v) { return v == null ? 0 : v.longValue(); }
}
