/* Stand-in for the framework's database schema validator: here only the names of the components whose schema is validated. */
package com.ibm.cognos.jsmcommon.dbschemavalidator;

public class DBSchemaValidator
{
	/** components owning database tables */
	public enum ComponentName
	{
		NC
	}
}
