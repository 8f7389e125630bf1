/*
 * Localizable exception raised by OptionsRunnableFactory; each of its four constructors passes an
 * I18N code, optional message arguments and an optional wrapped LocalizableException straight to
 * the superclass.
 */
package com.norbevia.dls;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class OptionsRunnableFactoryException extends LocalizableException {
    public OptionsRunnableFactoryException(I18NCode code) {
        super(code);
    }

    public OptionsRunnableFactoryException(I18NCode code, Object[] msgArgs) {
        super(code, msgArgs);
    }

    /**
     * The wrapped cause must itself be a LocalizableException, so other throwables cannot be
     * chained through these constructors.
     */
    public OptionsRunnableFactoryException(I18NCode code,
                                           LocalizableException wrapped) {
        super(code, wrapped);
    }

    public OptionsRunnableFactoryException(I18NCode code, Object[] msgArgs,
                                           LocalizableException wrapped) {
        super(code, msgArgs, wrapped);
    }
}
