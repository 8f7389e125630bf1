/* Stand-in for the reporting server's web-service schema type: what to do when an archived file already exists. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveConflictResolutionEnum extends BusEnum {
	public static final ArchiveConflictResolutionEnum replace = new ArchiveConflictResolutionEnum("replace");
	public static final ArchiveConflictResolutionEnum appendDateTime = new ArchiveConflictResolutionEnum("appendDateTime");
	public static final ArchiveConflictResolutionEnum appendSequenceNumber = new ArchiveConflictResolutionEnum("appendSequenceNumber");
	public static final ArchiveConflictResolutionEnum fail = new ArchiveConflictResolutionEnum("fail");

	private ArchiveConflictResolutionEnum(String value) {
		super(value);
	}

	public static ArchiveConflictResolutionEnum fromString(String value) {
		return (ArchiveConflictResolutionEnum) lookup(ArchiveConflictResolutionEnum.class, value);
	}
}
