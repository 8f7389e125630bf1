/* Stand-in for the reporting server's web-service schema type: a size property. */
package com.norbevia.developer.schemas.bibus._3;

import java.math.BigInteger;

public class NonNegativeIntegerProp implements java.io.Serializable {
	private BigInteger value;

	public BigInteger getValue() {
		return value;
	}

	public void setValue(BigInteger value) {
		this.value = value;
	}
}
