/*
 * Stand-in for the framework's version reader: reads attributes from the manifest of a jar on the
 * class path. Subclasses return the jar from initialise(); when there is none every value is null
 * (build composites -1) and nothing throws.
 */
package com.norbevia.jsmcommon.version;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public abstract class VersionInfo implements IVersionInfo
{
	public static final Attributes.Name BUILD_DATE = new Attributes.Name("Implementation-Build-Date");

	private Manifest m_manifest;
	private boolean m_loaded;

	/** Hook: the jar whose manifest is read, or null. */
	protected abstract JarFile initialise();

	/**
	 * The path of the class-path entry whose file name is jarName (searched in java.class.path, then
	 * in the URLs of the URLClassLoaders of this class), or jarName itself when none matches.
	 */
	public String searchClassLoader(String jarName)
	{
		String cp = System.getProperty("java.class.path", "");
		String[] entries = cp.split(File.pathSeparator);
		for (int i = 0; i < entries.length; i++)
			if (entries[i].length() > 0 && new File(entries[i]).getName().equals(jarName))
				return entries[i];
		for (ClassLoader cl = getClass().getClassLoader(); cl != null; cl = cl.getParent())
		{
			if (!(cl instanceof URLClassLoader))
				continue;
			URL[] urls = ((URLClassLoader)cl).getURLs();
			for (int i = 0; i < urls.length; i++)
			{
				if (!"file".equals(urls[i].getProtocol()))
					continue;
				try
				{
					File f = new File(urls[i].toURI());
					if (f.getName().equals(jarName))
						return f.getPath();
				}
				catch (Exception e)
				{
					// not a usable file URL
				}
			}
		}
		return jarName;
	}

	private synchronized Manifest getManifest()
	{
		if (!m_loaded)
		{
			m_loaded = true;
			try (JarFile jar = initialise())
			{
				m_manifest = jar == null ? null : jar.getManifest();
			}
			catch (IOException e)
			{
				// unreadable: no manifest
			}
		}
		return m_manifest;
	}

	/** The attribute of the named manifest section, else of the main section; null when absent. */
	public String getManifestValue(String section, Attributes.Name name)
	{
		Manifest mf = getManifest();
		if (mf == null || name == null)
			return null;
		Attributes attrs = section == null ? null : mf.getAttributes(section);
		String value = attrs == null ? null : attrs.getValue(name);
		return value != null ? value : mf.getMainAttributes().getValue(name);
	}

	public String getBuildDate(String section)
	{
		return getManifestValue(section, BUILD_DATE);
	}

	/**
	 * The given part of a dotted version "a.b.c.d": -1 when the version is absent or the part is not
	 * a number, 0 when the version has fewer parts.
	 */
	public int getBuildComposite(String version, BuildComposite composite)
	{
		if (version == null || composite == null)
			return -1;
		String[] parts = version.trim().split("\\.");
		int i = composite.getIndex();
		if (i >= parts.length)
			return 0;
		try
		{
			return Integer.parseInt(parts[i].trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
