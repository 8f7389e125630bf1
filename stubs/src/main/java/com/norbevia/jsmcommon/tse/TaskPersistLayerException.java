/* Stand-in for the framework's task persistence exception: recording a task event (e.g. a monitor message) failed. */
package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class TaskPersistLayerException extends LocalizableException
{
	public TaskPersistLayerException(I18NCode code) { super(code); }
}
