/*
 * Resolves recipient search paths to a deduplicated list of email addresses through one batched
 * content-manager query. Each address path becomes one request. An optional object path adds a
 * final request whose ancestors and class decide whether the object is a memo under a report data
 * service agent, and for memos an account's notification email takes priority over its plain
 * email. Addresses from accounts and contacts are gathered in request order, skipping duplicates
 * and entries with none, and returned under the single key EMAIL_ADDRESS_LIST.
 */
package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.AncestorInfoArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Contact;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Default CM implementation of IEmailRetriever interface
 */
public class CMEmailRetriever implements IEmailRetriever {
	/**
	 * The only key put into the returned map.
	 */
	public static final String EMAIL_ADDRESS_LIST="emailaddresslist";
	/**
	 * Runs CM query for emails based on addrSearchPaths array
	 * Collects the unique email addresses found in Accounts and Contacts
	 * Signs the request with the DLS identity
	 * 
	 */
	public HashMap<String, List<String>> getAddresses(BiBusHeader header, SearchPathSingleObject objectPath, 
			SearchPathMultipleObject[] addrSearchPaths)
	throws EMFSecurityException, SDKClientException
	{
		HashMap<String, List<String>> recipientMap=new HashMap<String, List<String>>();

		QueryRequest[] requests;
		// Example: with three address paths and an object path the array holds four requests;
		// indexes 0 to 2 are the addresses and index 3 is the object.
		requests = new QueryRequest[objectPath == null ? addrSearchPaths.length : addrSearchPaths.length + 1];

		List<String> cpnsUserSearchPathList = new ArrayList<String>(addrSearchPaths.length);
		for(int i=0; i < addrSearchPaths.length;i++){
			requests[i] = new QueryRequest();

			String addressSP = addrSearchPaths[i].get_value();
			requests[i].setSearch("expandDistributionMembers(" + addressSP + ")");
			requests[i].setProperties(new PropEnum[]{PropEnum.email, PropEnum.notificationEMail, PropEnum.storeID,PropEnum.mobileDeviceID, PropEnum.searchPath});
			if(!cpnsUserSearchPathList.contains(addressSP)){
				cpnsUserSearchPathList.add(addressSP);
			}
		}

		// also query the object itself to find out whether it is a memo
		if(objectPath != null){
			requests[addrSearchPaths.length] = new QueryRequest();
			requests[addrSearchPaths.length].setSearch(objectPath.get_value());
			requests[addrSearchPaths.length].setProperties(new PropEnum[]{PropEnum.ancestors,PropEnum.objectClass});
		}

		ContentManagerServiceClientPort cmPort = null;
		// Query failures are not caught here, so they propagate to the caller once finally has
		// closed the port.
		QueryReply[] replys = new QueryReply[0];
		try {

			//sign request with DLS identity 
			JobBiBusHeaders headers= new JobBiBusHeaders(header);
			cmPort= Client.instance().getContentManagerServiceClient(headers);
			cmPort.signNextRequest("DLS");
			replys= cmPort.queryMultiple(requests);
		} finally {
			if(cmPort!=null){
				cmPort.close();
			}
		}

		boolean isMemo = false;
		if(objectPath != null) {
			// Replies come back in request order, so the object's reply is at the index just after
			// the address replies.
			BaseClass[] objects = replys[addrSearchPaths.length].getQueryResult();
			if(objects != null && objects.length == 1) {
				BaseClass objectBaseClass = objects[0];
				AncestorInfoArrayProp ancestorInfoArrayProp = objectBaseClass.getAncestors();
				AncestorInfo[] ancestorInfoArray = ancestorInfoArrayProp.getValue();
				// Only the last ancestor's class is checked, and memo status needs exactly one
				// result object.
				AncestorInfo ancestorInfo = ancestorInfoArray[ancestorInfoArray.length-1];
				if(ancestorInfo.getObjectClass().getValue().equals("reportDataServiceAgentDefinition") 
						&& objectBaseClass.getObjectClass().getValue().getValue().equals("memo")) {
					isMemo = true;
				}
			}
		}

		List<String> addrList = new ArrayList<String>(addrSearchPaths.length);
		for (int i=0; i<addrSearchPaths.length; i++){

			BaseClass baseClasses[]= replys[i].getQueryResult();

			// A reply without a result array (a path matching nothing) adds no address, as for the object reply.
			for(int j=0;baseClasses != null && j<baseClasses.length; j++){

				String emailAddr = null;
				if (baseClasses[j] instanceof Account) {
					Account account = (Account) baseClasses[j];
					// For memos the account's notification email wins, and the plain email is only
					// a fallback when no notification address is set.
					if(isMemo && (account.getNotificationEMail() != null) && 
							(account.getNotificationEMail().getValue() != null) && 
							(account.getNotificationEMail().getValue().get_value() != null)) {
						emailAddr = account.getNotificationEMail().getValue().get_value();
					}
					if ((emailAddr == null) && (account.getEmail() != null) && 
							(account.getEmail().getValue() != null)) {
						emailAddr = account.getEmail().getValue();
					}
				} else if (baseClasses[j] instanceof Contact) {
					Contact contact = (Contact)baseClasses[j];
					if (contact != null) {
						if (contact.getEmail() != null && contact.getEmail().getValue() != null) {
							emailAddr = contact.getEmail().getValue();
						}
					}
				}
				if (emailAddr != null)
				{
					// Deduplication spans all paths and keeps the first occurrence, so an address
					// reached through several groups is listed once, in the order first seen.
					if(!addrList.contains(emailAddr)) {
						addrList.add(emailAddr);
					} else {
						String msg = 
							"email address returned for cm query request with searchPath: " + 
							requests[i].getSearch() + " is a duplicate - ignoring";
						SDSLogger.getLogger(DLSCategory.RUNTIME).debug(msg);
					}
				} else {
					// Entries of any other class, or accounts and contacts with no address, are
					// logged at debug and skipped.
					String msg = "no email address returned for cm query request with searchPath: " + 
						requests[i].getSearch() + " - ignoring";
					SDSLogger.getLogger(DLSCategory.RUNTIME).debug(msg);
				}
			}

		}
		recipientMap.put(EMAIL_ADDRESS_LIST,addrList);
		return recipientMap;
	}

}
