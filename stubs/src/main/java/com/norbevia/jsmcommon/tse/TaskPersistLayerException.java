/* Stand-in for the framework's task persistence exception: recording a task event (e.g. a monitor message) failed. */
package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class TaskPersistLayerException extends LocalizableException
{
	private static final long serialVersionUID = 1L;

	public TaskPersistLayerException(I18NCode code) { super(code); }

	public TaskPersistLayerException(I18NCode code, Object[] params) { super(code, params); }

	public TaskPersistLayerException(I18NCode code, Throwable cause) { super(code, cause); }

	public TaskPersistLayerException(I18NCode code, Object[] params, Throwable cause) { super(code, params, cause); }

	/** A failure described by plain text (rendered through GEN_3RD_PARTY_FAULT). */
	public TaskPersistLayerException(String message, Throwable cause)
	{
		super(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { message }, cause);
	}
}
