package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RunTimeState;
import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/////////////////////////////////////////////////////////////////
//
// Utility to read 'state' info from 'mobileDevice' entries from 
// content manager.
//
/////////////////////////////////////////////////////////////////
public class CPNSDeviceInfoQuery
{
	/**
	 * Sends all state queries in one queryMultiple call on a port signed as "DLS". The supplied
	 * cmHeader is not used, since the headers are built fresh. The port is closed before the
	 * replies are parsed, and an empty path list still makes the call with an empty array.
	 */
	public List<String> makeCMQueryForDeviceInfo(BiBusHeader cmHeader, ArrayList<String> mobileDeviceSearchPaths) throws Exception {
		ArrayList<QueryRequest> runTimeStateRequests = createRunTimeStateQueryRequests(mobileDeviceSearchPaths);
		ContentManagerServiceClientPort cmPort = null;
		QueryReply[] runtimeStateReplyListFromCM = new QueryReply[0];
	    try{
	    	JobBiBusHeaders headers = new JobBiBusHeaders();
	        cmPort = Client.instance()
	        .getContentManagerServiceClient(headers);
	        cmPort.signNextRequest("DLS");
	        QueryRequest[] runTimeStateRequestsArray = new QueryRequest[runTimeStateRequests.size()];
	        runTimeStateRequests.toArray(runTimeStateRequestsArray);
	
	        runtimeStateReplyListFromCM = cmPort.queryMultiple(runTimeStateRequestsArray);
	    }
	    finally
	    {
	    	if (cmPort != null)
	    	{
	    		cmPort.close();
	    	}
	    }

		ArrayList<String> mobileDeviceIds = getUserDeviceIdsFromQueryReply(runtimeStateReplyListFromCM);
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Found mobileDeviceIds " + mobileDeviceIds);
		return mobileDeviceIds;
	}

	/**
	 * Extract mobile device ids from the supplied query reply.
	 * 
	 * @param queryReply The query reply
	 * @return An arrayList of the quoted device ids extracted from the query reply.
	 */
	private ArrayList<String> getUserDeviceIdsFromQueryReply(QueryReply[] queryReply)
	{
		ArrayList<String> mobileDeviceIds = new ArrayList<String>();

		// Only RunTimeState results are read. Entries whose state is null, or whose JSON has no
		// usable deviceId, are skipped, so the result can be shorter than the input.
		for (QueryReply runtimeStateReplyFromCM : queryReply) {
			BaseClass[] replyClasses = runtimeStateReplyFromCM.getQueryResult();
			for (BaseClass baseClass : replyClasses) {
				if(baseClass instanceof RunTimeState)
				{
					RunTimeState runTimeState = (RunTimeState)baseClass;
					if(null !=  runTimeState)
					{
						String runTimeStateForId = runTimeState.getState().getValue();
						if(null != runTimeStateForId)
						{
							String deviceId = getDeviceIdFromJson(runTimeStateForId);
							if(deviceId != null){
								mobileDeviceIds.add(deviceId);
							}
						}
					}
				}
			}
		}
		return mobileDeviceIds;
	}


	/**
	 * Builds one 'state' query request per mobile device search path.
	 * 
	 * @param mobileDeviceSearchPaths Search paths of the mobile device runtime states.
	 * @return The query requests.
	 * @throws Exception 
	 */
	private ArrayList<QueryRequest> createRunTimeStateQueryRequests(ArrayList<String> mobileDeviceSearchPaths) throws Exception
	{
		ArrayList<QueryRequest> runTimeStateRequests = new ArrayList<QueryRequest>();
		// Each request asks only for the state property, and requests stay in the same order as
		// the search paths.
		for (String mobileDeviceSearchPath : mobileDeviceSearchPaths){
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Found mobileDeviceRuntimeStateSearchPath " + mobileDeviceSearchPath);
			QueryRequest queryRequest = new QueryRequest();
			queryRequest.setSearch(mobileDeviceSearchPath);
			queryRequest.setProperties(new PropEnum[] {PropEnum.state});
			runTimeStateRequests.add(queryRequest);
		}
		return runTimeStateRequests;
    }

	/**
	 * Reads the "deviceId" of the first entry in the given JSON array.
	 * 
	 * @param mobileDeviceJsonString JSON array text of the mobile device state.
	 * @return The device id in double quotes, or null if none was found.
	 */
	public  String getDeviceIdFromJson(String mobileDeviceJsonString)
	{
		String userDeviceId = null;
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("mobile device json " + mobileDeviceJsonString);
		
		try
		{
			// Only the first array element is read. A non-object element or a non-string deviceId
			// throws ClassCastException, which is not caught here. An empty deviceId yields null.
			JSONArray mobileDevices= JSONArray.parse(mobileDeviceJsonString); 
			if( mobileDevices.size() > 0){
				JSONObject mobileDevice = (JSONObject) mobileDevices.get(0);
				String deviceId =  (String) mobileDevice.get("deviceId");
				if( null != deviceId && deviceId.length() > 0)
				{
					// The id is wrapped in double quotes, so abc becomes "abc".
					userDeviceId =  "\"" + deviceId + "\"";
				}
			}
		} 
		catch(IOException e)
		{
			SDSLogger.getLogger(DLSCategory.RUNTIME).error("failed to read mobile device json " + mobileDeviceJsonString + e.getMessage());	      
		}
		return userDeviceId;
	}
}
