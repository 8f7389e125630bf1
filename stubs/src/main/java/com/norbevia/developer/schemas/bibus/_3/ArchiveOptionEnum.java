/* Stand-in for the reporting server's web-service schema type: the names of the archive options. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class ArchiveOptionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected ArchiveOptionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _archiveLocation = "archiveLocation";
	public static final String _conflictResolution = "conflictResolution";
	public static final String _descriptor = "descriptor";
	public static final String _filenameExtension = "filenameExtension";
	public static final String _filenameStub = "filenameStub";

	public static final ArchiveOptionEnum archiveLocation = new ArchiveOptionEnum(_archiveLocation);
	public static final ArchiveOptionEnum conflictResolution = new ArchiveOptionEnum(_conflictResolution);
	public static final ArchiveOptionEnum descriptor = new ArchiveOptionEnum(_descriptor);
	public static final ArchiveOptionEnum filenameExtension = new ArchiveOptionEnum(_filenameExtension);
	public static final ArchiveOptionEnum filenameStub = new ArchiveOptionEnum(_filenameStub);

	public String getValue() {
		return value;
	}

	public static ArchiveOptionEnum fromValue(String value) {
		ArchiveOptionEnum e = (ArchiveOptionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no ArchiveOptionEnum value " + value);
		return e;
	}

	public static ArchiveOptionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof ArchiveOptionEnum && value.equals(((ArchiveOptionEnum) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}

	private Object readResolve() {
		return fromValue(value);
	}
}
