/* Stand-in for the reporting server's web-service schema type: the options of a content-store delete. */
package com.norbevia.developer.schemas.bibus._3;

public class DeleteOptions implements java.io.Serializable {
	private boolean force;
	private boolean recursive;
	private boolean faultIfObjectReferenced;

	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean isFaultIfObjectReferenced() {
		return faultIfObjectReferenced;
	}

	public void setFaultIfObjectReferenced(boolean faultIfObjectReferenced) {
		this.faultIfObjectReferenced = faultIfObjectReferenced;
	}
}
