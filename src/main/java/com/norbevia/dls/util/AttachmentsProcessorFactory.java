/*
 * Holds one process-wide IAttachmentsProcessor that callers set and read, with both accessors
 * synchronized on the class.
 */
package com.norbevia.dls.util;

public class AttachmentsProcessorFactory {

	/**
	 * Stays null until setAttachmentsProcessor is called, so getInstance returns null before that.
	 */
	static private IAttachmentsProcessor m_instance=null;

	static public synchronized IAttachmentsProcessor getInstance(){
		return m_instance;		
	}

	static public synchronized void setAttachmentsProcessor(IAttachmentsProcessor attachmentProcessor){
		m_instance = attachmentProcessor;		
	}
	

}
