/* Stand-in for the framework's build composite: one part of a four-part version "a.b.c.d". */
package com.norbevia.jsmcommon.version;

public enum BuildComposite
{
	MAJOR_SERIES, MINOR_SERIES, MAJOR_VERSION, MINOR_VERSION;

	/** position of this part in the dotted version */
	public int getIndex() { return ordinal(); }
}
