package com.norbevia.dls.util;

/**
* Wrapper for Content Manager storeID. Used by DLS to manage storeIds passed into it.
* Primarily wraps the storeId to search path conversion code.
* 
* Maintains some backward compatibility for storeId support. Allows case where a storeID
* string is passed into DLS (storeID, "xxx")? Abstracts search path.
*
*/
public class CMStoreIDWrapper
{
	private String storeID;
	
	/**
	 * Get CMStoreIDWrapper object from given CM StoreID. Converts search path
	 * to storeID if necessary.
	 * 
	 * @param id StoreId for CM query.
	 */
	public CMStoreIDWrapper(String id)
	{
		// Values such as storeID("abc") are trimmed to the bare id. Anything else is kept as
		// given.
		if(id.startsWith("storeID("))
		{
			// With storeID("abc"), index 9 skips storeID( and its opening quote, and
			// lastIndexOf(")")-1 drops the closing quote, leaving abc.
			storeID = id.substring(9, id.lastIndexOf(")")-1);			//get only storeId out of searchPath
		}
		else
		{
			storeID = id;												//assume only storeID
		}
	}
		
	/**
	 * 
	 * @return Search Path String.
	 */
	public String getSearchPath()
	{
		// Always rebuilds with single quotes, for example storeID('abc').
		return String.format("storeID('%s')", storeID);
	}
	
	/**
	 *	@return Store Id.
	 */
	public String getStoreId()
	{
		return storeID;
	}
	
	/**
	 * Return the stored storeID.
	 * 
	 * @return Stored storeId.
	 */
	@Override
	public String toString()
	{
		return storeID;
	}
}
