/*
 * Records one output's write outcome, its modification time and any backup file; writeOutputs
 * reads it to decide whether to roll back.
 */
package com.norbevia.dls.fs;

import java.io.File;

class WriteMetric 
{
	private long m_modifiedDate;
	private boolean m_wasWritten = false;
	private boolean m_wasReplaced = false;
	/**
	 * An output counts as failed until setWritten or setReplaced is called, and either call clears
	 * the flag even when passed false; only setFailed can set it back.
	 */
	private boolean m_failed = true; // defaulted  to true
	private File m_backup;
	
	public long getModifiedDate()
	{
		return m_modifiedDate;
	}
	public void setModifiedDate(long modifiedDate)
	{
		m_modifiedDate = modifiedDate;
	}
	public boolean isReplaced()
	{
		return m_wasReplaced;
	}
	public void setReplaced(boolean wasReplaced)
	{
		m_wasReplaced = wasReplaced;
		m_failed = false;
	}
	public boolean isWritten()
	{
		return m_wasWritten;
	}
	public void setWritten(boolean wasWritten)
	{
		m_wasWritten = wasWritten;
		m_failed = false;
	}
	public boolean isFailed()
	{
		return m_failed;
	}
	public void setFailed(boolean failed)
	{
		m_failed = failed;
	}
	public void setBackup(File backup)
	{
		m_backup = backup;
	}
	public boolean hasBackup()
	{
		return !(m_backup == null);
	}
	public File getBackup()
	{
		return m_backup;
	}
	
	public String toString()
	{
		return "last mod:"+m_modifiedDate+", written?:"+m_wasWritten+", replaced?:"+m_wasReplaced+", failed?:"+m_failed+", m_backup:"+m_backup;
	}
}
