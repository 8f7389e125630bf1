/*
 * Defines option validation in two phases: validate returns messages for static rules, and
 * runTimeValidate reports dynamic problems by throwing. It also exposes two shared, stateless
 * instances, an RSS validator and a no-op validator that accepts any option array.
 */
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.dls.rss.RssOptionsValidator;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public abstract class OptionsValidator {

    // Validate against static validation rules.
    public abstract I18NMessage[] validate(Option[] options) throws
        LocalizableException;

    // Validate against dynamic validation rules.
    public abstract void runTimeValidate(Option[] options) throws
        LocalizableException;

    public static final OptionsValidator RSS_VALIDATOR = new
        RssOptionsValidator();

    /**
     * The factory passes this instance to archive runnables, so archive options get no validation.
     */
    public static final OptionsValidator NULL_VALIDATOR = new
        NullOptionsValidator();

    private static class NullOptionsValidator extends OptionsValidator {

        public I18NMessage[] validate(Option[] options) throws
            LocalizableException {
            // An empty array, not null, stands for no problems, so callers can loop over the
            // result without a null test.
            return new I18NMessage[0];
        }

        public void runTimeValidate(Option[] options) throws
            LocalizableException {

        }
    }
}
