/* Stand-in for the reporting server's web-service schema type: an archive option describing the archived output. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveOptionDescriptor extends ArchiveOption {
	private ArchiveDescriptor value;

	public ArchiveDescriptor getValue() {
		return value;
	}

	public void setValue(ArchiveDescriptor value) {
		this.value = value;
	}
}
