/* Stand-in for the reporting server's web-service schema types: what all bus enumerations share. Each value is a
   shared instance registered under its class; Axis 1.4 writes it with toString() and reads it back through the
   static fromString(String) of the enumeration class, which looks the value up here. */
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BusEnum implements Serializable {
	/** The values of each enumeration class: Class -> (value -> instance). */
	private static final Map tables = new HashMap();
	private final String value;

	protected BusEnum(String value) {
		this.value = value;
		register(this);
	}

	private static synchronized void register(BusEnum e) {
		Map table = (Map) tables.get(e.getClass());
		if (table == null) {
			table = new HashMap();
			tables.put(e.getClass(), table);
		}
		table.put(e.value, e);
	}

	private static synchronized BusEnum find(Class type, String value) {
		Map table = (Map) tables.get(type);
		return table == null ? null : (BusEnum) table.get(value);
	}

	/** The instance of the enumeration class type named value; IllegalArgumentException for an unknown name. */
	protected static BusEnum lookup(Class type, String value) {
		BusEnum e = find(type, value);
		if (e == null)
			throw new IllegalArgumentException("no " + type.getSimpleName() + " value " + value);
		return e;
	}

	public String getValue() {
		return value;
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && value.equals(((BusEnum) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}

	/** A deserialized value (e.g. from a JMS message) becomes the shared instance of its name, if there is one. */
	protected Object readResolve() {
		BusEnum e = find(getClass(), value);
		return e != null ? e : this;
	}
}
