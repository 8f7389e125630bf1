/* Stand-in for the framework's version information of a component, read from its jar manifest. */
package com.norbevia.jsmcommon.version;

import java.util.jar.Attributes;

public interface IVersionInfo
{
	String getBuildDate();

	String getManifestValue(Attributes.Name name);

	int getBuildComposite(BuildComposite composite);
}
