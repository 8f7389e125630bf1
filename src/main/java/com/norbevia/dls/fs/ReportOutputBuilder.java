/*
 * Builds a report's main output file and its XML descriptor from one property bean, then writes
 * both to disk under a per-path lock, with backup and rollback. writeOutputs drives the flow:
 * buildOutputs clones the properties into two ReportOutput objects, backup copies existing files
 * aside under the replace policy, OutputBundle.write resolves the final names and writes each
 * output, and tidyUp rolls back on failure and then deletes the backups. Both outputs share the
 * properties and the conflict resolver. The descriptor takes its name suffix from the main output,
 * so the main output must be resolved first.
 */
package com.norbevia.dls.fs;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.DLSVersionInfo;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.audit.CommonServiceLogUtil;
import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;
import com.norbevia.jsmcommon.lock.ResourceLockManager;
import com.norbevia.jsmcommon.lock.jvm.JvmResourceLockFactory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.FileUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.ThreadProperties;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/*********************************************************************
 * Builds report output ready for writing to the file system.
 * Immediately before writing, the file name part of the outputs
 * is resolved according to a conflict resolution policy.
 */
public class ReportOutputBuilder
{
    /**
     * Appended to the whole existing file name, so "sales.pdf" is backed up as "sales.pdf.bak".
     */
    static final String BAK_EXT = ".bak";
    /**
     * Joined after a hyphen and the lower-cased extension to form the descriptor's file name
     * decorator.
     */
    static final String DESC_SUFFIX = "_desc";
    static final String DESC_EXT = ".xml";
	
	
	/**
	 * Produces the base file name each time buildOutput or buildDescriptor asks for one.
	 */
	private FileNameEncoder m_encoder;
	/**
	 * Counters shared by every builder and bundle in the JVM; the shown code reads them only in
	 * debug messages around lock acquisition and release.
	 */
	private static long filesOutputWaitingForLock = 0;
	private static long fileLockCount = 0;
    private OutputPropertiesBean m_props;
    /**
     * One resolver instance serves both outputs of a bundle and the public resolveConflicts
     * method.
     */
    private FileNameConflictResolver m_resolver;
    private BiBusHeader m_biBusHeader;
	
    /**
     * Contructs a new ReportOutputBuilder.
     * @param props The property bean to base the outputs on.
     * @param biBusHeader The bibus header of the call, used for auditing purposes.
     */
    public ReportOutputBuilder (OutputPropertiesBean props, BiBusHeader biBusHeader)
    throws ReportOutputException
    {
        m_props = props;
        m_biBusHeader = biBusHeader;
        // initialize the conflict resolver
        m_resolver = new FileNameConflictResolver();
        m_encoder = new FileNameEncoder(props);

    	
        // init the file path
        File rootFile = m_props.getRootFileName();
        String alias = m_props.getAlias();
        
        // The path for the root and alias is built during construction, before buildOutputs or
        // writeOutputs can run.
        PathBuilder pathBuilder = new PathBuilder(rootFile, alias);
        pathBuilder.build();
    }
	
    /**
     * Builds both outputs without touching the file system; a failed property clone or an unsafe
     * name or extension is rethrown as MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS, with an original
     * ReportOutputException kept as the nested cause.
     */
    public OutputBundle buildOutputs()
	throws ReportOutputException 
	{
		OutputBundle bundle = null;
        try
        {
            ReportOutput output = buildOutput();	
            ReportOutput descriptor = buildDescriptor();
            
            bundle = new OutputBundle(output, descriptor, m_resolver);
        }
        catch (CloneNotSupportedException ex)
        {
            throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS, 
                new Object[] {ex});
        }
        catch (ReportOutputException ex)	
        {
            throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS, 
                new Object[] {ex}, ex);
        }
		return bundle;
	}
	
	/**
	 * Resolves the given output's name with the shared resolver and returns only the final file
	 * name, not its directory.
	 */
	public String resolveConflicts(ReportOutput output)
	throws ReportOutputException
	{
		output.resolveConflicts(m_resolver);
		return output.getOutputFile().getName();
	}
    
    /**
     * Holds the main output and its descriptor as a pair; getList returns them in that order, main
     * output first.
     */
    class OutputBundle
    {
		private ReportOutput m_output;
		private ReportOutput m_descriptor;
		
		public OutputBundle(ReportOutput output, ReportOutput descriptor, FileNameConflictResolver resolver)
		{
			m_output = output;
			m_descriptor = descriptor;
			// conflicts are resolved immediately before writing
		}
		
		public ReportOutput getOutput()
		{
			return m_output;
		}
		
		public ReportOutput getDescriptor()
		{
			return m_descriptor;
		}
		
	    /*
	     * Writes report output object to the file system.
	     */
	    public synchronized void write()
	    throws ReportOutputException
	    {
	        // Acquires a lock keyed on the main output's path, resolves both names, creates the
	        // directory and writes each output, wrapping any failure as
	        // MSG_DS_CANNOT_WRITE_REPORT_OUTPUT; the lock is released in the finally block.
	        ResourceLock lock = null;	        
	        String strReportOutputLockKey = null;
	        String srtReportOutputAbsolutePath = null;
	        // The time and a random UUID tag every debug line of this call, so the lines of
	        // concurrent writes can be told apart.
	        long timestampForDebugging = System.currentTimeMillis();
	        UUID uniqueId = UUID.randomUUID(); 
	        MessageDigest md = null;
	        
	        SDSLogger.getLogger(JSMCommonCategory.AUDIT).debug("DLS ReportOutputBuilder:Outputbundle write call...");

	        // The lock key is a SHA-256 digest of the output path when the algorithm is available
            try {
            	// If SHA-256 is unavailable, md stays null and the raw absolute path is used as
            	// the key.
            	md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException nsae) {
            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("ReportOutputBuilder : unable to load MD5 message digest algorithm : " + nsae.getMessage());
            }
	        try
	        {
    			    // The key comes from the path before conflict resolution, so writes aimed at
    			    // the same requested file share a lock even if they end up with different
    			    // names.
    			    strReportOutputLockKey = srtReportOutputAbsolutePath = m_output.getOutputFile().getAbsolutePath();
                    if (md != null) {   
	    			   // SHA-256 yields 32 bytes, which marshal as 64 hex characters; the input
	    			   // bytes come from the platform default charset.
	    			   strReportOutputLockKey = (new HexBinaryAdapter()).marshal(md.digest(strReportOutputLockKey.getBytes()));
                    }
    			    
	    			// The lock key is limited to its last 50 characters
	    			if (strReportOutputLockKey.length()>50) {
	    				 // For example, a 64-character hex digest gives substring(14) and keeps
	    				 // its last 50 characters; a raw path of 80 characters keeps characters 30
	    				 // to 79.
	    				 strReportOutputLockKey = strReportOutputLockKey.substring(strReportOutputLockKey.length()-50);
                         if (md == null) {
                             // Only the raw path form is trimmed, since a cut path can start or
                             // end with spaces and hex digits never contain them.
                             strReportOutputLockKey = strReportOutputLockKey.trim();
                         }
	    			}
	    			
		            logDebug("DLS writing output for report ", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            
		            // A lock manager stored in the thread properties under "resource.lock.manager"
		            // is used first; otherwise the JVM-wide lock factory supplies the lock.
		            ResourceLockManager lockManager = (ResourceLockManager) ThreadProperties.getObject("resource.lock.manager");
		            if (lockManager != null) {
		            	lock = lockManager.getResourceLock(strReportOutputLockKey);
		            } else {
		            	lock = JvmResourceLockFactory.instance().getLock(strReportOutputLockKey);
		            }
		            
		            SDSLogger.getLogger(DLSCategory.AUDIT).debug("ReportOutputBuilder localmanager is" + lock.toString());
		            
		            logDebug("DLS trying to get a lock for report Output file ", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            filesOutputWaitingForLock++;
		            SDSLogger.getLogger(DLSCategory.AUDIT).debug("ReportOutputBuilder filesOutputWaitingForLock Count = " + filesOutputWaitingForLock + srtReportOutputAbsolutePath+timestampForDebugging+uniqueId);
		            // Blocks until the lock for this key is obtained; everything up to the finally
		            // block runs while it is held.
		            lock.lock();
		            fileLockCount++;
		            filesOutputWaitingForLock--;
		            logDebug("fileLockAttemptCount = " + filesOutputWaitingForLock, srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            logDebug("fileLockCount = " + fileLockCount, srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            logDebug("DLS LOCKED ", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            SDSLogger.getLogger(DLSCategory.AUDIT).debug("ReportOutputBuilder LOCKED " + srtReportOutputAbsolutePath + timestampForDebugging + uniqueId);
	            	
		            // The main output is resolved first, with an empty suffix; its resulting
		            // suffix then goes to the descriptor, so both files carry the same suffix.
		            m_output.resolveConflicts(m_resolver, "");
		            String suffix = m_output.getSuffix();
		            m_descriptor.resolveConflicts(m_resolver, suffix);

		            
		            // Only the main output's parent directory is created; the descriptor was built
		            // in the same alias directory.
		            mkDirs(m_output);
		            
		            String sOutput = null;
		            
		            // Writes the main output before the descriptor; sOutput keeps only the text
		            // returned by the latest write.
		            Iterator<ReportOutput> iter = getList().iterator();
		            while (iter.hasNext() )
		            {
		                ReportOutput output = iter.next();
		                
		                sOutput = output.write();

		                // log the descriptor for the archive
		                if (output.getWriter() instanceof DescriptorWriter)	
		                {
		                    // Only text from a descriptor writer is sent to the archive log.
		                    logReportOutputAvailability(sOutput);
		                }
		            }

		            logDebug("DLS Report Output write completed !", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            
	        } catch (Exception ex) {
	        	// Any exception, including one from locking or name resolution, ends writing and
	        	// is rethrown with the cause as the single message parameter.
	        	logDebug("Error writing the report output to the file system ", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
	        	logDebug("DLS :: CNC-DS-0025 Cannot write the report output to the file system :{0}. " + ex.getMessage(), srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
	            throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_WRITE_REPORT_OUTPUT,
	                new Object[] {ex});
	        } finally {
	            try{
		            // Unlocks only when a lock was obtained and is still held, so a failure before
		            // lock() leaves nothing to release.
		            if (lock != null && lock.isLocked()) {
		                synchronized ( lock.getResource() ) {
		                    logDebug("DLS Unlocking file...", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		                    SDSLogger.getLogger(JSMCommonCategory.AUDIT).debug("DLS Unlocking file..." + srtReportOutputAbsolutePath + " " + timestampForDebugging + " " + uniqueId);
		                    lock.unlock();
		                    logDebug("DLS UNLOCKED Report Output file ", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		                    fileLockCount--;
		                    logDebug("fileLockCount = " + fileLockCount, srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		                }
		            }
	            } catch (Exception e) {
	            	// An unlock failure is logged and not rethrown; the cleanup then asks the JVM
	            	// lock factory to break every lock of this lock's owner, whichever manager
	            	// supplied the lock.
	            	logDebug("DLS UNLOCK : Error releasing report output lock for file ", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
	            	logDebug("DLS UNLOCK : Error " + e.getMessage(), srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
	            	SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.INFO, DlsI18NCode.MSG_DS_CANNOT_UNLOCK_REPORT_OUTPUTS);
	            	// trap any exception here and issue a cleanup of the jvm manager
	            	try {
	            		logDebug("DLS UNLOCK : Error so jvm lock cleanup called", srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
	            		JvmResourceLockFactory.instance().breakLocksForOwner( lock.getOwner() );	            		
	            	} catch (ResourceLockException e1) {
		            	logDebug("UNLOCK : Error in calling breakLocksForOwner "+ e1.getMessage(), srtReportOutputAbsolutePath, timestampForDebugging, uniqueId);
		            	SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.INFO, DlsI18NCode.MSG_DS_CANNOT_UNLOCK_REPORT_OUTPUTS);	            		
	            	}
	            }
	        }
	    }
	    /**
	     * Prefixes each line with the call's UUID, time and absolute path, so one write can be
	     * followed through the runtime log.
	     */
	    private void logDebug(String s, String reportName, long timeStamp, UUID uniqueId) {
	    	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("*ReportOutputBuilder* WRITE: " + uniqueId + " : " + timeStamp + " : " + reportName + " : " + s);
	    }
	    
	    /**
	     * Logs the descriptor text to the archive category, then wraps it in a CDATA blob
	     * parameter named outputDescriptor and sends it through the service log util with the
	     * call's header and the report search path.
	     */
	    private void logReportOutputAvailability(String sOutput)
	    {
	    	SDSLogger.getLogger(DLSCategory.ARCHIVE).debug(sOutput) ;
	    	
            String logText = 
                "<parameters><item name=\"outputDescriptor\" type=\"blob\"><![CDATA[" + sOutput + "]]></item></parameters>";
            {
            	CommonServiceLogUtil.getLogUtil(DLSCategory.RUNTIME, DLSVersionInfo.getBuild(), m_biBusHeader, m_props.getReportSearchPath()).logDLSReportOutputArchive(logText);
            	return;
            }

	    }
		
		public List<ReportOutput> getList()
		{
	        // Builds a new two-element list on each call, so callers can change the list without
	        // affecting the bundle's fields.
	        List<ReportOutput> outputs = new ArrayList<ReportOutput>(2);
	        outputs.add(m_output);
	        outputs.add(m_descriptor);
	        return outputs;    
		}
		
		private void mkDirs(ReportOutput reportOutput)
		{
		    // create directory if necessary
		
            File output = reportOutput.getOutputFile();
		    // Creates any missing parent directories; an existing directory is left as it is.
		    if (!output.getParentFile().exists())
		    {
		    	output.getParentFile().mkdirs();
		    }
		}
	}
    
    /*
     * Writes report output object to the file system.
     */
    public List<ReportOutput> writeOutputs()
    throws ReportOutputException
    {
    	// Builds, backs up, writes and then always tidies up, returning the two outputs with their
    	// write metrics.
    	OutputBundle outputs = buildOutputs();
        try
        {
        	// Backups are taken before any write, so that a replaced file can be put back if
        	// writing fails.
        	backup(outputs);
        }
        catch (IOException ex)
        {
            throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS, 
                new Object[] {ex});
        }
        
        try
        {
        	outputs.write();
        }
        finally
        {
        	try 
        	{
        		// tidyUp runs after success and after failure; if it throws, its exception
        		// replaces any exception from write.
        		tidyUp(outputs);
        	}
        	catch (IOException ex)
            {
                throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_PROCESS_REPORT_OUTPUTS, 
                    new Object[] {ex});
            }    
		 }
        
            
        return outputs.getList();
    }
    
    /*
     * Backs up existing output files when the conflict resolution type is replace.
     */
    private void backup(OutputBundle outputs)
    throws IOException
    {
        // Only the replace policy backs up files; the other policies leave existing files
        // untouched here.
        if (m_props.getType().equals(ResolutionType.CONFLICT_RESOLUTION_REPLACE))
        {
        	// backup the files so they can be restored in the event of an exception during writing 
        	Iterator<ReportOutput> iter = outputs.getList().iterator();
        	while(iter.hasNext())
        	{
        		ReportOutput output = iter.next();
        		// An output with no existing file gets no backup, so hasBackup stays false for it.
        		if (output.getOutputFile().exists())
        		{
        			String backupFileName = output.getOutputFile().getName() + BAK_EXT;
        			// backup the file
        			File backup = FileUtil.copy(output.getOutputFile(), backupFileName);
        			// set the backup file into metrics
        			output.getWriteMetrics().setBackup(backup);
        		}
        	}
        }
    }
    
    /**
     * Cleans up the file system based on whether output writing was a success or not.
     * @throws IOException Thrown when restoring a backup fails.
     */
    private void tidyUp(OutputBundle outputs)
    throws IOException
    {
    	// check the metrics to ascertain whether to roll back changes 
    	boolean failed = false;
    	// Stops at the first output whose metric reports failure; a metric counts as failed until
    	// its write marks it written or replaced.
    	Iterator<ReportOutput> iter = outputs.getList().iterator();
    	while(iter.hasNext() && !failed)
    	{
    		ReportOutput output = iter.next();
    		failed = output.getWriteMetrics().isFailed();
    	}
    	
    	if(failed)
    	{
    		// if any of the outputs has failed then roll back all 
    		Iterator<ReportOutput> iter1 = outputs.getList().iterator();
    		while(iter1.hasNext())
    		{
    			ReportOutput output = iter1.next();
    			WriteMetric metric = output.getWriteMetrics();
    			
    			// Only a written output under the replace policy that has a backup is copied back
    			// from that backup; other written outputs are deleted, and unwritten ones are left
    			// alone.
    			if (m_props.getType().equals(ResolutionType.CONFLICT_RESOLUTION_REPLACE) && 
    				metric.isWritten() && metric.hasBackup())
    			{
    				// If the conflict resolution type is replace and the file has been replaced 
    				// then restore the backup file
    				File backup = metric.getBackup();
    				FileUtil.copy(backup, output.getOutputFile().getName());
    			}
    			else if (metric.isWritten())
    			{
    				// otherwise delete the written file
    				output.getOutputFile().delete();
    			}
    		}
    	}
    	// Backups are removed after a success as well as after a rollback.
    	removeBackups(outputs);
    }
    // Loop through the list and remove any .bak files
    private void removeBackups(OutputBundle outputs)
    {
    	Iterator<ReportOutput> iter = outputs.getList().iterator();
    	while(iter.hasNext())
    	{
    		ReportOutput output = iter.next();
    		WriteMetric metric = output.getWriteMetrics();
    		if (metric.hasBackup())
    		{
    			File backupFile = metric.getBackup();
    			if (backupFile.exists()) 
    				backupFile.delete();
    		}
    	}
    }
    
    /**
     * Builds the output.
     * @throws CloneNotSupportedException Thrown when property bean cannot be cloned.
     * @throws ReportOutputException Thrown when the file name is unsafe or the output extension is invalid.
     * @return ReportOutput object.
     */
    private ReportOutput buildOutput() 
    throws CloneNotSupportedException, ReportOutputException
    {
        ReportOutput output = null; // init output
        
        // The name is encoded here and again in buildDescriptor.
        String reportName = getFileName();
        String ext = m_props.getExtension().toLowerCase();
        File alias = m_props.getAliasFile();
        
        // Rejects a name that would leave the alias directory below the root, such as one made of
        // ".." segments.
        boolean isSafe = UnsafePathChecker.isPathSafe(m_props.getRootFileName(), m_props.getAlias(), reportName);
                
		if(!isSafe)
		{
			throw new ReportOutputException(DlsI18NCode.MSG_DS_UNSAFE_FILENAME, new Object[] {reportName});
		}
		
        // A separator in the extension could place the file in another directory, so an extension
        // such as "pdf/../x" is refused with MSG_DS_INVALID_EXT.
        if (ext.indexOf("/") > -1 || ext.indexOf("\\") > -1)
        {
            throw new ReportOutputException(DlsI18NCode.MSG_DS_INVALID_EXT,
                new Object[] {ext});
        }
        else
        {
            // copy props
            OutputPropertiesBean clonedProps = (OutputPropertiesBean)m_props.clone();
            // set appropriate extension
            File outputFile = new File(alias, reportName + "." + ext);
            // Each output gets its own clone of the properties, so setting its file leaves the
            // shared bean unchanged; report name "Q1" with extension "PDF" gives "Q1.pdf" in the
            // alias directory.
            clonedProps.setOutputFile(outputFile);
            // create the output 
            output = new ReportOutput(clonedProps);

            // set the default output writer
            output.setWriter(new OutputWriter(clonedProps));
        }
        
        return output;
    }
    
    /*
     * Create the output filename
     */
    private String getFileName()
    {
    	return m_encoder.encode();
    }
    
    /**
     * Builds the descriptor.
     * @throws CloneNotSupportedException Thrown when property bean cannot be cloned.
     * @throws ReportOutputException Thrown when the file name is unsafe.
     * @return ReportOutput object.
     */
    private ReportOutput buildDescriptor() 
    throws CloneNotSupportedException, ReportOutputException
    {
        ReportOutput desc = null; // init descriptor
        
		String reportName = getFileName();
		File alias = m_props.getAliasFile();
		
		// The descriptor runs the same name safety check as the main output, but no extension
		// check.
		boolean isSafe = UnsafePathChecker.isPathSafe(m_props.getRootFileName(), m_props.getAlias(), reportName);
                
		if(!isSafe)
		{
			throw new ReportOutputException(DlsI18NCode.MSG_DS_UNSAFE_FILENAME, new Object[] {reportName});
		}
		
        // copy props
        OutputPropertiesBean clonedProps = (OutputPropertiesBean)m_props.clone();
        // set appropriate extension
    	File descriptorFile = new File(alias, reportName + DESC_EXT);      
        // For extension "PDF" the decorator is "-pdf_desc", while the descriptor file itself is
        // named like "Q1.xml" in the alias directory.
        String decorator = "-" + m_props.getExtension().toLowerCase() + DESC_SUFFIX;
        clonedProps.setFileNameDecorator(decorator);
        clonedProps.setOutputFile(descriptorFile);
        
        // create the descriptor
        desc = new ReportOutput(clonedProps);
        // set the descriptor writer
        desc.setWriter(new DescriptorWriter(clonedProps));
        
        return desc;
    }
}
