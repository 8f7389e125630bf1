/* Stand-in for the reporting server's web-service schema type: an archive option saying how to resolve a name clash. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveOptionConflictResolution extends ArchiveOption {
	private ArchiveConflictResolutionEnum value;

	public ArchiveConflictResolutionEnum getValue() {
		return value;
	}

	public void setValue(ArchiveConflictResolutionEnum value) {
		this.value = value;
	}
}
