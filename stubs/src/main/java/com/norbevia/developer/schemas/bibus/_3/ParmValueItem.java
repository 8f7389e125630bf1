/* Stand-in for the reporting server's web-service schema type: one item of a parameter value. */
package com.norbevia.developer.schemas.bibus._3;

public class ParmValueItem implements java.io.Serializable {
	private boolean inclusive;

	public boolean isInclusive() {
		return inclusive;
	}

	public void setInclusive(boolean inclusive) {
		this.inclusive = inclusive;
	}
}
