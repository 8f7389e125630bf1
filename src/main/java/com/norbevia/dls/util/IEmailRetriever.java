package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;

import java.util.HashMap;

/**
 * The email retriever interface - to be implemented by classes that can return addresses from searchpaths
 * 
 */
public interface IEmailRetriever
{

	/**
	 * Returns a HashMap containing the email address objects in a passed array of SearchPathMultipleObjects
	 * The search path passed in is used as a basis to find the recipient address object in the search paths
	 * 
	 * @param bibusHeader The BiBusHeader
	 * @param searchPathSingleObject The search path of the user whose email address we are looking for
	 * @param recipients SearchPathMultipleObject representing the various email addresses objects with the search path passed in being one of them 
	 * 
	 * @return hashmap containing {email, type} pair where key is the email address and value is the type of recipient
	 * 
	 * @throws EMFSecurityException
	 * @throws SDKClientException
	 */
	HashMap getAddresses(
		BiBusHeader bibusHeader,
		SearchPathSingleObject searchPathSingleObject,
		SearchPathMultipleObject[] recipients)
		throws EMFSecurityException, SDKClientException;

}
