/*
 * An exception for delivery-service configuration errors; each constructor passes its message
 * code, and any message parameters or nested cause, straight to LocalizableException.
 */
package com.norbevia.dls.service;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class DLSConfigurationException extends LocalizableException {

  public DLSConfigurationException(I18NCode code) {
    super(code);
  }

  public DLSConfigurationException(I18NCode code, LocalizableException nested) {
    super(code, nested);
  }

public DLSConfigurationException(I18NCode code, Object[] params) {
	super(code, params);
}

public DLSConfigurationException(I18NCode code, Object[] params, LocalizableException cause) {
	super(code, params, cause);
}
}
