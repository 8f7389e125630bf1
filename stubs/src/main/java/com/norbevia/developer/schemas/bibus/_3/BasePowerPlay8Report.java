/* Stand-in for the reporting server's web-service schema type: the root of legacy cube reports. */
package com.norbevia.developer.schemas.bibus._3;

public class BasePowerPlay8Report extends UiClass {
	private PowerPlay8OutputFormatEnumArrayProp defaultOutputFormat;

	public PowerPlay8OutputFormatEnumArrayProp getDefaultOutputFormat() {
		return defaultOutputFormat;
	}

	public void setDefaultOutputFormat(PowerPlay8OutputFormatEnumArrayProp defaultOutputFormat) {
		this.defaultOutputFormat = defaultOutputFormat;
	}
}
