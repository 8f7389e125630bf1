/*
 * Stand-in for the framework's periodic database schema check. There is no database here: starting
 * the check for a component only records it and logs that there is no schema to validate.
 */
package com.ibm.cognos.jsmcommon.dbschemavalidator;

import java.util.EnumSet;
import java.util.Set;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

public final class DBSchemaValidatorAtIntervals
{
	private static final DBSchemaValidatorAtIntervals INSTANCE = new DBSchemaValidatorAtIntervals();

	private final Set m_started = EnumSet.noneOf(DBSchemaValidator.ComponentName.class);

	private DBSchemaValidatorAtIntervals() { }

	public static DBSchemaValidatorAtIntervals getInstance() { return INSTANCE; }

	public synchronized void startDBSchemaValidationAtIntervals(DBSchemaValidator.ComponentName component)
	{
		if (m_started.add(component))
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).info("schema validation for " + component + ": no database configured, nothing to validate");
	}
}
