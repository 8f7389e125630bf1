/* Stand-in for the reporting server's web-service schema type: the names of the archive options. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveOptionEnum extends BusEnum {
	public static final ArchiveOptionEnum archiveLocation = new ArchiveOptionEnum("archiveLocation");
	public static final ArchiveOptionEnum conflictResolution = new ArchiveOptionEnum("conflictResolution");
	public static final ArchiveOptionEnum descriptor = new ArchiveOptionEnum("descriptor");
	public static final ArchiveOptionEnum filenameExtension = new ArchiveOptionEnum("filenameExtension");
	public static final ArchiveOptionEnum filenameStub = new ArchiveOptionEnum("filenameStub");

	private ArchiveOptionEnum(String value) {
		super(value);
	}

	public static ArchiveOptionEnum fromString(String value) {
		return (ArchiveOptionEnum) lookup(ArchiveOptionEnum.class, value);
	}
}
