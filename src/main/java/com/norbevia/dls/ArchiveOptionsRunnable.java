/*
 * Runs an archive request. ArchiveOptionsProcessor turns the options and the request header into
 * output properties, and ReportOutputBuilder writes the report outputs from those properties.
 * Storing, validating and header handling all come from the base class.
 */
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.fs.ArchiveOptionsException;
import com.norbevia.dls.fs.ArchiveOptionsProcessor;
import com.norbevia.dls.fs.OutputPropertiesBean;
import com.norbevia.dls.fs.ReportOutputBuilder;
import com.norbevia.dls.fs.ReportOutputException;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import org.apache.axis.AxisFault;

public class ArchiveOptionsRunnable extends OptionsRunnable {
	
	
	
	public ArchiveOptionsRunnable(OptionsValidator validator,
			SearchPathSingleObject objectPath,
			ParameterValue[] parameterValues, Option[] options, BiBusHeader header) throws LocalizableException {
		// The superclass constructor runs run-time validation of the options before the header
		// below is stored, so rejected options throw before any header is set.
		super(validator, objectPath, parameterValues, options);
		// With the caller's header stored, getHeaders uses it instead of extracting one from the
		// current call, unless it is null.
		setHeaders(header);
	}


	/**
	 * Main Runnable method
	 * - uses the ArchiveOptionsProcessor to build the output properties and the
	 *   ReportOutputBuilder to write the report outputs
	 */
	public void run() throws AxisFault, LocalizableException {
		try {
			ArchiveOptionsProcessor processor = new ArchiveOptionsProcessor(getOptions(), getHeaders());
			OutputPropertiesBean props = processor.getProperties();
			ReportOutputBuilder reportOutputBuilder = new ReportOutputBuilder(props, getHeaders());
			reportOutputBuilder.writeOutputs();
			
			
			
		} catch (ReportOutputException ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Cannot process the report outputs");
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
			// Logged at error level, then rethrown unchanged so the caller still sees the failure.
			throw ex;
		} catch (ArchiveOptionsException ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Cannot process the archive options");
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, ex);
			throw ex;
		}
		
		
	}
	
}
