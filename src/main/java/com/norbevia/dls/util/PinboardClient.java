/*
 * Static helpers that read, add and remove the subscribers of a pinboard through a REST pinboard
 * service reached via the server gateway, plus a content manager query that turns a user's
 * mobileDevice run time state into a storeID search path. Each REST operation derives the gateway
 * URL, builds the pinboards/{id}/subscribers endpoint, opens one REST client, sends one request
 * and closes the client in a finally block. A client is either trusted and signed as "DLS", or
 * carries the caller's session cookies and XSRF token taken from the bibus header. Adds and
 * removes use the trusted client, while reads for subscriber checks use the caller's credentials,
 * and adding first performs such a read as a pre-check.
 */
package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CookieVar;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RunTimeState;
import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientConfig;
import com.ibm.bi.rest.RESTClientFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.Cookie;

/**
 * utility class for getting pinboard services
 */
public class PinboardClient {
	
	private static final SDSLogger AUDIT_LOGGER = SDSLogger.getLogger(DLSCategory.AUDIT);
	/**
	 * Name of the run time state child that queryMobileDeviceSearchPath appends to an account
	 * search path.
	 */
	private static final String MOBILE_DEVICE_RUNTIME_STATE_NAME = "mobileDevice";
	/**
	 * Used both as a JSON key in subscriber objects and as the query parameter name on delete.
	 */
	private static final String SUBSCRIBER_ACCOUNT_SEARCH_PATH_KEY = "accountSearchPath";
	private static final String SUBSCRIBER_MOBILE_DEVICE_SEARCH_PATH_KEY = "mobileDeviceSearchPath";
	/**
	 * Appended directly to the gateway URL, so the service is addressed relative to the truncated
	 * /bi/v1 root.
	 */
	private static final String PINBOARD_SERVICE_ENDPOINT = "/mobile-gateway/pinboard-service/pinboards";

	// cookie information
	private static final String COOKIE_XSRF_TOKEN = "XSRF-TOKEN";
	/**
	 * Also serves as the marker where getServerGatewayURL cuts the configured gateway address.
	 */
	private static final String COOKIE_PATH_BI_V1 = "/bi/v1";
	private static final String CAM_PASSPORT = "cam_passport";
	private static final String USERSESSIONID = "usersessionid";
	private static final String USER_CAPABILITIES = "userCapabilities";
	private static final String COOKIE_PATH_BI = "/bi";
	/**
	 * Name looked up among the session cookie vars; COOKIE_XSRF_TOKEN holds the same text and
	 * names the outgoing cookie.
	 */
	private static final String XSRF_TOKEN = "XSRF-TOKEN";
	
	public static String queryMobileDeviceSearchPath(JobBiBusHeaders biBusHeaders, String userAccountSearchPath) throws Exception {
		String mobileDeviceSearchPath = userAccountSearchPath + "/runTimeState[@name='" + MOBILE_DEVICE_RUNTIME_STATE_NAME + "']"; 
		
		PropEnum[] props = new PropEnum[1];
		props[0] = PropEnum.storeID;
		BaseClass[] bc = null;
		ContentManagerServiceClientPort cmPort = null;
        try {
			cmPort = Client.instance().getContentManagerServiceClient(biBusHeaders);
	        // Signing is requested right before the query so that it applies to that request.
	        cmPort.signNextRequest("DLS");
	        bc = cmPort.query(mobileDeviceSearchPath, props, null, null);
        }
        catch (SDKClientException e) {
            AUDIT_LOGGER.log(SDSLevel.ERROR, e);
			AUDIT_LOGGER.debug("[SDKClientException] Error querying mobileDeviceSearchPath :" + mobileDeviceSearchPath);
            throw new Exception("Unable to query mobileDevice search path", e);
        }
        catch (EMFSecurityException e) {
            AUDIT_LOGGER.log(SDSLevel.ERROR, e);
			AUDIT_LOGGER.debug("[EMFSecurityException] Error querying mobileDeviceSearchPath :" + mobileDeviceSearchPath);
			throw new Exception("Unable to query mobileDevice search path", e);
		}
		finally {
			// cmPort stays null when obtaining the port itself threw, so there is nothing to
			// close.
			if(cmPort != null) {
				cmPort.close();
			}
		}
        RunTimeState runTimeState = null;
        
	    // Only the first returned object is used; a null or empty result and a non RunTimeState
	    // first entry each raise an exception.
	    if (bc != null && bc.length != 0){
			if (bc[0] instanceof RunTimeState) {
				runTimeState = (RunTimeState)bc[0];
	    		String storeID = runTimeState.getStoreID().getValue().get_value();
				// A storeID value abc yields the string storeID("abc").
				return "storeID(\"" + storeID + "\")";
			}else
				throw new Exception("Unexpected response from mobileDeviceRunTimeState query.");
		} else
			throw new Exception("Null response from mobileDeviceRunTimeState query.");
	}

	/**
	 * Deletes one subscriber with the trusted client, identifying it by account search path in the
	 * query string; no caller credentials are involved.
	 */
	public static void removePinboardSubscriber(String pinboardId, String accountSearchPath) throws Exception {
		
		RESTClient restClient = null;

		try {
			
			// get the server URL
			URL gatewayURL = getServerGatewayURL();

			restClient = getTrustedRESTClient();

			// generate pinboard subscriber endpoint
			String pinboardEndpoint = getPinboardSubscribersEndpoint(gatewayURL, pinboardId) + "?" +
					SUBSCRIBER_ACCOUNT_SEARCH_PATH_KEY + "=" + URLEncoder.encode(accountSearchPath, "UTF-8");

			// The path is URL encoded, so "CAMID(x)" is sent as CAMID%28x%29 and slashes as %2F.
			int statusCode = restClient.deleteResource(pinboardEndpoint, "application/json");
			
			// Only 204 counts as success; even 200 is treated as a failure.
			if (statusCode != HttpURLConnection.HTTP_NO_CONTENT){
				throw new Exception("Unexpected status code recieved when removing pinboard subscriber " + pinboardEndpoint + " statusCode: " + statusCode);
			}
			
		}
		finally
		{
			closeRESTClient(restClient);
			
		}
	}
	
	/**
	 * Chooses the trusted client or one built from the caller's session, then returns the response
	 * body as a JSON array only when the service answers 200.
	 */
	public static JsonArray getPinboardSubscribers(BiBusHeader biBusHeader, String pinboardId, boolean isTrusted ) throws Exception {
		
		RESTClient restClient = null;
		try {
			
			// get the server URL
			URL gatewayURL = getServerGatewayURL();

			if ( isTrusted ) {
				restClient = getTrustedRESTClient();				
			} else {
				// The gateway host becomes the domain of every cookie copied from the session.
				restClient = getRESTClient(biBusHeader, gatewayURL.getHost());
			}
			String pinboardSubscribersEndpoint = getPinboardSubscribersEndpoint(gatewayURL, pinboardId);
			
			// http request to get pinboard subscribers
			int statusCode = restClient.getResource(pinboardSubscribersEndpoint);
			
			if( statusCode == HttpURLConnection.HTTP_OK ) {
				return restClient.getResponseAsJsonArray();
			}
			
			// The failure is written to the trace log and then thrown, so callers see the status
			// in the message.
			SDSLogger.getLogger(DLSCategory.TRACE).error("Unexpected status code recieved when getting pinboard subscribers: " + pinboardSubscribersEndpoint + " statusCode: " + statusCode);
			throw new Exception("Unexpected status code recieved when getting pinboard subscribers: " + pinboardSubscribersEndpoint + " statusCode: " + statusCode);
			
		}
		finally {
			closeRESTClient(restClient);
		}

	}
	
	/**
	 * Reads subscribers with the caller's credentials, so a caller without access gets an
	 * exception rather than false.
	 */
	public static boolean isSubscriber(BiBusHeader biBusHeader, String pinboardId, String accountSearchPath) throws Exception {
		
		// get pinboard subscribers
		JsonArray subscribers = getPinboardSubscribers(biBusHeader, pinboardId, false);

		// iterate through the pinboard subscribers to see if an account search path exists
		for(JsonObject subscriber : subscribers.items(JsonObject.class)) {
			// Match is an exact equals on the stored account path, and the loop stops at the first
			// hit.
			if( subscriber.get(SUBSCRIBER_ACCOUNT_SEARCH_PATH_KEY).equals(accountSearchPath) ) {
				return true;
			}
		}
		
		return false;
	}
	
	public static ArrayList<String> getMobileDeviceSearchPathForSubscribers(BiBusHeader biBusHeader, String pinboardId) throws Exception {
		
		// get pinboard subscribers
		JsonArray subscribers = getPinboardSubscribers(biBusHeader, pinboardId, false);

		ArrayList<String> mobileDeviceSearchPaths = new ArrayList<String>();
		
		// iterate through the pinboard subscribers to get mobile Device search paths
		for(JsonObject subscriber : subscribers.items(JsonObject.class) ) {
			// One entry per subscriber, in the order the service returned them, without removing
			// duplicates.
			mobileDeviceSearchPaths.add(subscriber.getString(SUBSCRIBER_MOBILE_DEVICE_SEARCH_PATH_KEY));
		}

		return mobileDeviceSearchPaths;
	}
	
	/**
	 * Reads the subscribers as the caller first, so the trusted add only runs if that read
	 * succeeds with status 200.
	 */
	public static void addPinboardSubscriber(BiBusHeader bibusHeader, String pinboardId, String accountSearchPath, String mobileDeviceSearchPath) throws Exception {

		RESTClient restClient = null;
		
		try {
			
			// pre-check, fetch the pinboard subscribers with the caller's credentials; throws if that fails
			getPinboardSubscribers(bibusHeader, pinboardId, false);
			
			// get the server URL
			URL gatewayURL = getServerGatewayURL();
			// If the pre-check threw, restClient is still null and the finally block has nothing
			// to close.
			restClient = getTrustedRESTClient();
			
			String pinboardSubscribersEndpoint = getPinboardSubscribersEndpoint(gatewayURL, pinboardId);
			
			// create the subscriber json body to send request
			JsonObject requestBody = new JsonObject();
			// The body has the form {"accountSearchPath": a, "mobileDeviceSearchPath": m}.
			requestBody.put( SUBSCRIBER_ACCOUNT_SEARCH_PATH_KEY, accountSearchPath );
			requestBody.put( SUBSCRIBER_MOBILE_DEVICE_SEARCH_PATH_KEY, mobileDeviceSearchPath );
			
			int statusCode = restClient.createResource(pinboardSubscribersEndpoint, "application/json", requestBody);
			
			// As with removal, only 204 is accepted as success.
			if( statusCode != HttpURLConnection.HTTP_NO_CONTENT){
				SDSLogger.getLogger(DLSCategory.TRACE).error("Unexpected status code recieved when getting pinboardEndpoint: " + pinboardSubscribersEndpoint + " statusCode: " + statusCode);
				throw new Exception("Unexpected statusCode recieved when adding pinboardSubscriber, statusCode: " + statusCode);
			}

		}
		finally {
			closeRESTClient(restClient);
		}
	}

	/**
	 * Cuts the configured gateway after the first /bi/v1, so ".../bi/v1/disp" becomes ".../bi/v1";
	 * an address without that segment is used unchanged.
	 */
	private static URL getServerGatewayURL() throws PropertiesException, MalformedURLException {
		
		String gatewayURIString = ServerConfigPropertyUtils.getServerGateWay();
		int biSegmentIndex = gatewayURIString.indexOf(COOKIE_PATH_BI_V1);
		if( biSegmentIndex != -1 ) {
			gatewayURIString = gatewayURIString.substring(0, biSegmentIndex) + COOKIE_PATH_BI_V1;
		}

		return new URL(gatewayURIString);
	}

	private static String getPinboardSubscribersEndpoint(URL gatewayURL, String pinboardId) throws Exception {

		// With a gateway ending in /bi/v1 and id p1 this gives
		// .../bi/v1/mobile-gateway/pinboard-service/pinboards/p1/subscribers; the id is not
		// encoded.
		return gatewayURL.toString() + PINBOARD_SERVICE_ENDPOINT + "/" + pinboardId + "/subscribers";
		
	}
	
	private static RESTClient getRESTClient(BiBusHeader header, String cookieHostname){
    	
		// initialize REST client and client config
		RESTClient restClient = RESTClientFactory.getInstance().getClient(new RESTClientConfig());
		
		// transfer over necessary cookies
		String cookieData = generateCookieData(header, cookieHostname);
			
		// The whole cookie string goes into one Cookie header.
		restClient.setRequestHeader("Cookie", cookieData);

		String xsrfTokenValue = getCookieValFromBiBusHeaderSession(header, XSRF_TOKEN);
		//The XSRF token is an optional cookie that should only be transfered over if it exists
		if (xsrfTokenValue != null && !xsrfTokenValue.isEmpty()){
			// The XSRF value is sent both as a cookie and in the X-XSRF-TOKEN header when the
			// session holds one.
			restClient.setRequestHeader("X-XSRF-TOKEN", xsrfTokenValue);
		}

		return restClient;
	}

	private static RESTClient getTrustedRESTClient() {

		RESTClient restClient = RESTClientFactory.getInstance().getClient(new RESTClientConfig());
		// The client is made trusted as "DLS" instead of carrying user cookies.
		restClient.makeTrusted("DLS");
		restClient.setRequestHeader("Accept", "application/json");
		return restClient;

	}
	
	/**
	 * Close errors are only logged, so they never replace an exception thrown by the request
	 * itself.
	 */
	private static void closeRESTClient(RESTClient restClient) {

		if (restClient != null) {
			try {
				restClient.close();
			} catch (IOException e) {
				SDSLogger.getLogger(DLSCategory.TRACE).error("PinboardClient rest client closing error " + e.getMessage());
			}
		}

	}
	
	private static String getCookieValFromBiBusHeaderSession(BiBusHeader header, String keyName){
    	String result = null;
    	// Assumes the header has a session; the scan returns the first cookie var with the exact
    	// name, or null if none matches.
    	CookieVar cookieVars[] = header.getHdrSession().getCookieVars();
		
		for(CookieVar element: cookieVars){
			if (element.getName().equals(keyName)){
				result = element.getValue();
				break;
			}
		}
        return result;
    }
	
	// builds the Cookie header value from the session cookies of the bibus header
	private static String generateCookieData(BiBusHeader bibusHeader, String hostname) {
		// Each present, non empty cookie is appended with a leading "; ", so a session with only
		// usersessionid yields "; " plus that cookie's external form, and no cookies yield an
		// empty string.
		String cookiesData = "";
		
		String xsrfTokenValue = getCookieValFromBiBusHeaderSession(bibusHeader, XSRF_TOKEN);
		//The XSRF token is an optional cookie that should only be transfered over if it exists
		if (xsrfTokenValue != null && !xsrfTokenValue.isEmpty()){
			String xsrfCookieStr = createCookie(COOKIE_XSRF_TOKEN, xsrfTokenValue, hostname, COOKIE_PATH_BI).toExternalForm();
			cookiesData = cookiesData + "; " + xsrfCookieStr;
		}
		
		String usersessionidVal = getCookieValFromBiBusHeaderSession(bibusHeader, USERSESSIONID);
		if (usersessionidVal != null && !usersessionidVal.isEmpty()){
			String userSessionCookieStr = createCookie(USERSESSIONID, usersessionidVal, hostname, COOKIE_PATH_BI).toExternalForm();
			cookiesData = cookiesData + "; " + userSessionCookieStr;
		}
		
		String cam_passportVal = getCookieValFromBiBusHeaderSession(bibusHeader, CAM_PASSPORT);
		if (cam_passportVal != null && !cam_passportVal.isEmpty()){
			// cam_passport is scoped to /bi/v1, while the other cookies use /bi.
			String camCookieStr = createCookie(CAM_PASSPORT, cam_passportVal, hostname, COOKIE_PATH_BI_V1).toExternalForm();
			cookiesData = cookiesData + "; " + camCookieStr;
		}
		
		//THe userCapabilites token is an optional cookie that should only be transfered over if it exists
		String userCapabilitiesVal = getCookieValFromBiBusHeaderSession(bibusHeader, USER_CAPABILITIES);
		if (userCapabilitiesVal != null && !userCapabilitiesVal.isEmpty()){
			String userCapabilitiesCookieStr = createCookie(USER_CAPABILITIES, userCapabilitiesVal, hostname, COOKIE_PATH_BI).toExternalForm();
			cookiesData = cookiesData + "; " + userCapabilitiesCookieStr;
		}
		
		return cookiesData;
	}

	/**
     * Creates an Cookie object asociated with the Server Gateway URL
	 */
	private static Cookie createCookie(String cookieName, String cookieVal, String hostname, String path){
    	// The cookie's domain is the gateway host passed in and its path is the one given by the
    	// caller.
    	Cookie camCookie = new Cookie();
    	camCookie.setName(cookieName);
    	camCookie.setValue(cookieVal);
    	camCookie.setDomain(hostname);
    	camCookie.setPath(path);
    	
    	return camCookie;
    }
}
