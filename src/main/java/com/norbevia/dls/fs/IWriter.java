/*
 * Writers provide a validate check, an IOException-throwing write returning a string, and a
 * WriteMetric.
 */
package com.norbevia.dls.fs;

import java.io.IOException;

public interface IWriter {

	public static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

	public String write() throws IOException;
	
	public boolean validate();
	
	public WriteMetric getMetric();
}
