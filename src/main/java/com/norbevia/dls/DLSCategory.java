package com.norbevia.dls;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.version.IVersionInfo;

/**
 * Logging categories specifically for DLS.
 *
 */


public class DLSCategory extends SDSCategory  
{  

	
	
	
	/**
	 *  Create the DLS category based on the name of the parent node. Use this
	 *  for each of the 'main' subcategories of log messages.
	 *
	 */
	public DLSCategory(String parentName, IVersionInfo versionInfo) {

		// The name given decides where these messages go; "Audit.RTUsage" places runtime messages
		// under the Audit node.
		super(parentName, versionInfo);
	}

	/**
	 * Shared name for the archive category, visible to subclasses and the package.
	 */
	protected static final String _ARCHIVE = "Audit.Archive";
	
	public static final SDSCategory AUDIT = new DLSCategory("Audit", DLSVersionInfo.instance());
	public static final SDSCategory TRACE = new DLSCategory("Trace", DLSVersionInfo.instance());
	public static final SDSCategory PERF = new DLSCategory("Perf", DLSVersionInfo.instance());
	public static final SDSCategory RUNTIME = new DLSCategory("Audit.RTUsage", DLSVersionInfo.instance());
	public static final SDSCategory ARCHIVE = new DLSCategory(_ARCHIVE, DLSVersionInfo.instance());
    
	
	/**
	 * Never assigned in this class; version details come from the instance passed to the base
	 * constructor.
	 */
	private IVersionInfo m_versionInfo;
	
	
	
}
