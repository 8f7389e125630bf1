/*
 * Checked, localizable exception for the delivery-option build steps. Each constructor passes its
 * arguments unchanged to the matching LocalizableException constructor: an I18NCode plus any mix
 * of message parameters, a nested cause and a severity.
 */
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class DeliveryOptionsBuilderException extends LocalizableException
{
	public DeliveryOptionsBuilderException(I18NCode code) { super (code); }
    public DeliveryOptionsBuilderException( I18NCode code, Object [] msgParams ) { super (code, msgParams); }
    /**
     * This overload takes only a LocalizableException as the cause, while the overloads below
     * accept any Throwable.
     */
    public DeliveryOptionsBuilderException( I18NCode code, LocalizableException nested) { super (code, nested); }
    public DeliveryOptionsBuilderException( I18NCode code, Object [] msgParams, LocalizableException  nested) { super (code, msgParams, nested); }
    public DeliveryOptionsBuilderException( I18NCode code, Object [] msgParams, Throwable nested, SeverityEnum severity) { super (code, msgParams, nested, severity); }
    public DeliveryOptionsBuilderException( I18NCode code, Object [] msgParams, Throwable nested) { super (code, msgParams, nested); }
    public DeliveryOptionsBuilderException( I18NCode code, Throwable nested) { super (code, nested); }
}
