package com.norbevia.dls.util;

/**
 * Returns an instance of an ILinksProcessor. This class is used to
 * ensure that there is only one LinksProcessor in the JVM space at any given
 * time.
 * 
 *
 */
public class LinksProcessorFactory
{
	private static ILinksProcessor m_instance;

	/**
	 * Returns null until setLinksProcessor is called. Each set replaces the processor that every
	 * later caller receives.
	 */
	public static synchronized ILinksProcessor getInstance()
	{
		return m_instance;
	}

	/**
	 * Stores an ILinksProcessor instance in the JVM space.
	 * Note: This will replace a processor stored there beforehand.
	 * @param retriever ILinksProcessor object instance.
	 */
	public static synchronized void setLinksProcessor(ILinksProcessor retriever)
	{
		m_instance = retriever;
	}

}
