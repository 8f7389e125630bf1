/*
 * Holds the validator, target path, parameter values and options for one options request, and
 * leaves run to subclasses. Both constructors store these values and then call runTimeValidate, so
 * a rejected option set fails construction. The second constructor first converts a GUID property
 * into a search path. validate returns the validator's messages, or wraps a LocalizableException
 * into one message instead of throwing. Headers are fetched lazily from the current call unless
 * set explicitly.
 */
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import org.apache.axis.AxisFault;

/**
 * Base class for running and validating a set of options, such as the
 * options provided for deliver and archive.
 *
 */

public abstract class OptionsRunnable {
	
	private BiBusHeader m_headers;
	private JobBiBusHeaders m_job_headers;
	private OptionsValidator m_validator;
	private SearchPathSingleObject m_objectPath;
	private Option[] m_options;
	private ParameterValue[] m_parameterValues;
	
	
	
	
	public OptionsRunnable(OptionsValidator validator, SearchPathSingleObject objectPath,
			                                           ParameterValue[] parameterValues,
			                                           Option[] options) throws LocalizableException {
		super();
		setValidator(validator);
		setObjectPath(objectPath);
		
		setOptions(options);
		// Validation runs only after every field is set, using the validator and options
		// arguments.
		setParameterValues(parameterValues);
		
		//Ensure we call Runtime Validation.
		
		validator.runTimeValidate(options);
	}

	public OptionsRunnable(OptionsValidator validator, GuidProp objectPath,
			ParameterValue[] parameterValues, Option[] options) throws LocalizableException {
		super();
		setValidator(validator);
		// objectPath must be non-null, since getValue is called on it before conversion.
		setObjectPath(ObjectModelUtil.getSearchPath(objectPath.getValue()));
		setOptions(options);
		setParameterValues(parameterValues);
		
		//Ensure we call Runtime Validation.
		
		validator.runTimeValidate(options);
	}
	
	public abstract void run() throws  LocalizableException, AxisFault ;
	
	/**
	 * Validates the options with the validator.
	 * 
	 * @return the validation messages; a single message if validation failed with an exception
	 * @throws AxisFault
	 */
	public I18NMessage[] validate() throws AxisFault {
		I18NMessage[] messages = new I18NMessage[0];
		try {
			messages = getValidator().validate(getOptions());
		} catch (LocalizableException e) {
			// The exception becomes a single message, so callers receive failures as data.
			messages = new I18NMessage[]{new I18NMessage(e)};
		}
		
		return messages;
	}
	
	public SearchPathSingleObject getObjectPath() {
		return m_objectPath;
	}

	public void setObjectPath(SearchPathSingleObject path) {
		m_objectPath = path;
	}

	public Option[] getOptions() {
		return m_options;
	}

	public void setOptions(Option[] options) {
		this.m_options = options;
	}
	
	public OptionsValidator getValidator() {
		return m_validator;
	}

	public void setValidator(OptionsValidator validator) {
		m_validator = validator;
	}

	public BiBusHeader getHeaders() throws AxisFault {
		// Extracted once and cached; setHeaders replaces the cache, and passing null there makes
		// the next call extract again.
		if (m_headers == null) m_headers = BiBusUtilities.extractBiBusHeader();
		return m_headers;
	}
	
	public JobBiBusHeaders getJobHeaders() throws AxisFault {
		// Wraps whatever getHeaders returns on the first call; a later setHeaders does not rebuild
		// this cached wrapper.
		if (m_job_headers == null) m_job_headers = new JobBiBusHeaders(getHeaders());
		return m_job_headers;
	}

	public void setHeaders(BiBusHeader headers) {
		m_headers = headers;
	}

	public ParameterValue[] getParameterValues() {
		return m_parameterValues;
	}

	public void setParameterValues(ParameterValue[] values) {
		m_parameterValues = values;
	}
	
	

}
