/* Stand-in for the framework's data source factory: wraps attachment bytes for javax.activation. */
package com.norbevia.jsmcommon.util.datasource;

public final class DataSourceFactory
{
	public static NCDataSource getSimpleDataSource(byte[] data, String type)
	{
		return new NCDataSource(data, type, null);
	}

	/** The bytes as they are (already zipped or final), served under the given name. */
	public static NCDataSource getPreZippedDataSource(byte[] data, String type, String name)
	{
		return new NCDataSource(data, type, name);
	}
}
