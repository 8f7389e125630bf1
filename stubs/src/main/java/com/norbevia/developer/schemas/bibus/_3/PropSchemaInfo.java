/* Stand-in for the reporting server's web-service schema type: what the content store's schema says about a property. */
package com.norbevia.developer.schemas.bibus._3;

public class PropSchemaInfo implements java.io.Serializable {
	private boolean modifiable;

	public boolean isModifiable() {
		return modifiable;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}
}
