/* Stand-in for the reporting server's web-service schema type: what to do when an archived file already exists. */
package com.norbevia.developer.schemas.bibus._3;

import java.util.HashMap;

public class ArchiveConflictResolutionEnum implements java.io.Serializable {
	private static final HashMap table = new HashMap();
	private final String value;

	protected ArchiveConflictResolutionEnum(String value) {
		this.value = value;
		table.put(value, this);
	}

	public static final String _replace = "replace";
	public static final String _appendDateTime = "appendDateTime";
	public static final String _appendSequenceNumber = "appendSequenceNumber";
	public static final String _fail = "fail";

	public static final ArchiveConflictResolutionEnum replace = new ArchiveConflictResolutionEnum(_replace);
	public static final ArchiveConflictResolutionEnum appendDateTime = new ArchiveConflictResolutionEnum(_appendDateTime);
	public static final ArchiveConflictResolutionEnum appendSequenceNumber = new ArchiveConflictResolutionEnum(_appendSequenceNumber);
	public static final ArchiveConflictResolutionEnum fail = new ArchiveConflictResolutionEnum(_fail);

	public String getValue() {
		return value;
	}

	public static ArchiveConflictResolutionEnum fromValue(String value) {
		ArchiveConflictResolutionEnum e = (ArchiveConflictResolutionEnum) table.get(value);
		if (e == null) throw new IllegalArgumentException("no ArchiveConflictResolutionEnum value " + value);
		return e;
	}

	public static ArchiveConflictResolutionEnum fromString(String value) {
		return fromValue(value);
	}

	public boolean equals(Object o) {
		return o instanceof ArchiveConflictResolutionEnum && value.equals(((ArchiveConflictResolutionEnum) o).value);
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
