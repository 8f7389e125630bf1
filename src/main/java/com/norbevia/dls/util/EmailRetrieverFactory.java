package com.norbevia.dls.util;

/**
 * Returns an instance of an EmailRetriever. This class is used to ensure that there is only one email retriever in the JVM space at any given time.
 * 
 */
public class EmailRetrieverFactory
{
    private static IEmailRetriever m_instance;

    /**
     * Returns null until setEmailRetriever is called. Synchronization makes the latest setter call
     * visible to every thread.
     */
    public static synchronized IEmailRetriever getInstance()
    {
        return m_instance;
    }

	/**
	 * Stores an IEmailRetriever in the JVM space.
	 * Note: This will replace the email retriever presently stored in the JVM space.
	 * @param retriever Email retriever object instance.
	 */
    public static synchronized void setEmailRetriever(IEmailRetriever retriever)
    {
        m_instance = retriever;
    }

}
