/*
 * Supplies one suffix string per call, such as a file-name timestamp.
 */
package com.norbevia.dls.fs;

public interface ISuffixGenerator {
	
	public String getSuffix();
	
}
