/* Stand-in for the reporting server's web-service schema type: a property holding legacy cube-report output formats. */
package com.norbevia.developer.schemas.bibus._3;

public class PowerPlay8OutputFormatEnumArrayProp implements java.io.Serializable {
	private PowerPlay8OutputFormatEnum[] value;

	public PowerPlay8OutputFormatEnum[] getValue() {
		return value;
	}

	public void setValue(PowerPlay8OutputFormatEnum[] value) {
		this.value = value;
	}
}
