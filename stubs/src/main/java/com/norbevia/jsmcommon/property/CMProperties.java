/*
 * Stand-in for the framework's content-store settings. Nothing in this setup reads them (the content
 * store stand-in takes its file from CRNProperties), so init keeps nothing.
 */
package com.norbevia.jsmcommon.property;

import java.util.Properties;

public class CMProperties
{
	private static final CMProperties INSTANCE = new CMProperties();

	protected CMProperties() { }

	public static CMProperties getInstance() { return INSTANCE; }

	public void init(Properties iccl) { }
}
