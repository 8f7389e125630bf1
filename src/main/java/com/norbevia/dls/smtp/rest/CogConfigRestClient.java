/*
 * Fetches sender settings and single configuration keys from the server's bi/v1 configuration REST
 * API. Each public call builds a URL from the scheme, host and port of the internal dispatcher.
 * makeRestCall then sends a GET that carries the XSRF token and session cookies copied from the
 * BiBusHeader session, and returns the response body as one string. The class keeps no state apart
 * from constants and the flag for reading tenant info.
 */
package com.norbevia.dls.smtp.rest;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CookieVar;
import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.httpclient.Cookie;

public class CogConfigRestClient {

	/**
	 * The cache stores these markers when a lookup found no sender. It compares them by reference
	 * (==), so it must store these constants and not equal strings.
	 */
	protected static final String GLOBAL_SENDER_NOT_DEFINED = "GLOBAL_SENDER_NOT_DEFINED";
	protected static final String SENDER_NOT_DEFINED = "SENDER_NOT_DEFINED";

	/**
	 * The cache passes this value to DefaultSenderConfig.getTenantIdFromHeader, which hands it to
	 * the user-account helper as its read flag.
	 */
	protected static int readTenantInfoFlag = 1;
	private static final String COOKIE_XSRF_TOKEN = "XSRF-TOKEN";
	private static final String COOKIE_PATH_BI_V1 = "/bi/v1";
	private static final String CAM_PASSPORT = "cam_passport";
	private static final String USERSESSIONID = "usersessionid";
	private static final String COOKIE_PATH_BI = "/bi";
	private static final String USER_CAPABILITIES = "userCapabilities";
	private static final String XSRF_TOKEN = "XSRF-TOKEN";
	/**
	 * %s takes the tenant id. For tenant "t1" this gives "configuration/tenants/t1/notification",
	 * which is appended to the "/bi/v1/" base.
	 */
	private static final String CONFIG_TENANT_NC_DEF_SENDER_PATH =  "configuration/tenants/%s/notification";
	private static final String CONFIG_GLOBAL_NC_DEF_SENDER_PATH = "configuration/keys/global/NC.defaultSender";
	private static final String CONFIG_URL_BASE = "/bi/v1/configuration/keys";



	/*
	 * This method will calling the internal dispatcher URI and REST API of bi/v1 for configuration service.
	 * It will return response from server as a string.
	 * */
	public static String callConfigRestServiceForTenant(String internalDispURI,
			BiBusHeader bibusHeader, String tenantId) throws Exception{
		return callConfigRestServiceForSender(bibusHeader, tenantId);
	}

	public static String callConfigRestServiceForGlobalDefSender(String internalDispURI,
			BiBusHeader bibusHeader) throws Exception{
		return callConfigRestServiceForSender(bibusHeader, null);
	}

	/**
	 * A null tenantId selects the global NC.defaultSender key, and any other value selects that
	 * tenant's notification resource. Errors from building the URL or from the call go to the
	 * caller.
	 */
	public static String callConfigRestServiceForSender(BiBusHeader bibusHeader, String tenantId) throws Exception{
		URL url = getNotificationIdRestURL(tenantId);
		return makeRestCall(bibusHeader, url);
	}

	public static String callConfigRestServiceForKey(BiBusHeader bibusHeader,String propName)
	throws Exception{
		// If propName is null, the request goes to the bare "/bi/v1/" base.
		URL url = getpropKeyRestURL(propName);
		String response=null;
		response = makeRestCall(bibusHeader, url);
		SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient for property:" +propName + " result: " + response);
		return response;
	}
	
	private static String cleanIntDispatcherURI() {
		String dispURI = null;
		try {
			dispURI = ServerConfigPropertyUtils.getInternalDispatcher();
		} catch (PropertiesException e) {
			SDSLogger.getLogger(DLSCategory.TRACE).error("DLS.CogConfigRestClient cleanIntDispatcherURI(): URI: " + dispURI + " error: " + e.getMessage());
		}
		try {
			URI theURI = new URI(dispURI);			
			dispURI = theURI.getScheme()+"://"+theURI.getHost() +":"+theURI.getPort()+"/bi/v1/";
		} catch (URISyntaxException e) {
			SDSLogger.getLogger(DLSCategory.TRACE).error("DLS.CogConfigRestClient cleanIntDispatcherURI():" + e.getMessage());
		}
		return dispURI;
	}

	private static String makeRestCall(BiBusHeader bibusHeader, URL url)
			throws IOException, ProtocolException, MalformedURLException {
		StringBuffer response = new StringBuffer();
		HttpURLConnection conn = null;
		try
		{
			// The request is only sent by getInputStream. Because of that, the headers here and
			// the Cookie header below can still be added to the connection.
			conn = addRequestPropertiesToURLHeader(bibusHeader, url);
			String cookiesData  = generateCookieData(bibusHeader, url);
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient Cookie data set for host:"+url.getHost());
		    conn.addRequestProperty("Cookie", cookiesData);
		    
		    // getInputStream sends the GET. An HTTP error status makes it throw an IOException,
		    // which reaches the caller after the finally block has disconnected.
		    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			    
			String output;
			// Lines are joined with no separators, so a multi-line JSON body comes back as a
			// single line.
			while ((output = br.readLine()) != null) {
				response.append(output);
			}
			//close the connection once the response is read
			conn.disconnect();
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient Output from Server .. " + response);
		}
		finally
		{
			// On success this disconnects a second time. Exceptions are swallowed so that cleanup
			// cannot replace an exception already in flight.
			if(conn!=null){
				try{
					conn.disconnect();
				}catch(Exception e){
				}
			}
				
		}
		return response.toString();
	}

	private static URL getNotificationIdRestURL(String tenantId) throws MalformedURLException {
		String internalDispURI = cleanIntDispatcherURI();
		String notificationIdURL = internalDispURI + CONFIG_GLOBAL_NC_DEF_SENDER_PATH;
		if(tenantId!=null){
			notificationIdURL = internalDispURI + String.format(CONFIG_TENANT_NC_DEF_SENDER_PATH,tenantId);
		}
		return new URL(notificationIdURL);
	}

	private static URL getpropKeyRestURL(String propName) throws MalformedURLException {
		String propKeyURL = cleanIntDispatcherURI();
		if(propName!=null){
			propKeyURL = propKeyURL + "configuration/keys/" + propName;
		}
		return new URL(propKeyURL);
	}

	private static HttpURLConnection addRequestPropertiesToURLHeader(
			BiBusHeader bibusHeader, URL url) throws IOException,
			ProtocolException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.addRequestProperty("Accept", "application/json");
		conn.addRequestProperty("Content-Type", "application/json");
		// The same session value is also sent as the XSRF-TOKEN cookie by generateCookieData. If
		// the session has no such entry, the header value is null.
		String xsrfTokenValue = getCookieValFromBiBusHeaderSession(bibusHeader, XSRF_TOKEN);
		conn.addRequestProperty("X-XSRF-TOKEN", xsrfTokenValue); 
		return conn;
	}

	private static String generateCookieData(BiBusHeader bibusHeader,
			URL url) {
		String hostname = url.getHost();
		String xsrfTokenValue = getCookieValFromBiBusHeaderSession(bibusHeader, XSRF_TOKEN);
		String usersessionidVal = getCookieValFromBiBusHeaderSession(bibusHeader, USERSESSIONID);
		String cam_passportVal = getCookieValFromBiBusHeaderSession(bibusHeader, CAM_PASSPORT);
		String userCapabilitiesVal = getCookieValFromBiBusHeaderSession(bibusHeader, USER_CAPABILITIES);
		// The cam_passport cookie is scoped to /bi/v1 and the other three to /bi, each with the
		// request host as domain. The four external forms are joined with "; " into one Cookie
		// header value.
		String camCookieStr = CogConfigRestClient.createCookie(CAM_PASSPORT, cam_passportVal, hostname, COOKIE_PATH_BI_V1).toExternalForm();
		String xsrfCookieStr = CogConfigRestClient.createCookie(COOKIE_XSRF_TOKEN, xsrfTokenValue, hostname, COOKIE_PATH_BI).toExternalForm();
		String userSessionCookieStr = CogConfigRestClient.createCookie(USERSESSIONID, usersessionidVal, hostname, COOKIE_PATH_BI).toExternalForm();
		String userCapabilitiesCookieStr = CogConfigRestClient.createCookie(USER_CAPABILITIES, userCapabilitiesVal, hostname, COOKIE_PATH_BI).toExternalForm();
		
		
		return camCookieStr+"; "+xsrfCookieStr +"; "+userSessionCookieStr+"; "+userCapabilitiesCookieStr;
	}
	
	private static Cookie createCookie(String cookieName,
			String cookieVal, String hostname, String path) {
		Cookie camCookie  = new Cookie();
		camCookie.setName(cookieName);
		camCookie.setValue(cookieVal);
		camCookie.setDomain(hostname);
		camCookie.setPath(path);
		return camCookie;
	}

	/**
	 * Returns the value of the first session cookie variable named keyName, or null if none
	 * matches. The header must carry a session with cookie variables.
	 */
	private static String getCookieValFromBiBusHeaderSession(BiBusHeader header, String keyName) {
		String result = null;
		CookieVar[] cookieVars = header.getHdrSession().getCookieVars();
		for (CookieVar element : cookieVars) {
			if(element.getName().equals(keyName)){
				result = element.getValue();
				break;
			}
		}
		return result;
	}
}
