/*
 * Holds a JSON response from the configuration service and reads its top-level "defaultSender"
 * string into a NotificationTenantDataBean. The tenant overload returns the same bean with the
 * given tenant id set on it.
 */
package com.norbevia.dls.smtp.rest;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.ibm.json.java.JSONObject;

import java.io.IOException;

public class NotificationJSONDataManager {
	
	String jsonString;
	
	public NotificationJSONDataManager(String jsonString) {
		this.jsonString = jsonString;
	}
	
	public NotificationTenantDataBean getNCdefaultSender(String tenantID) {
		NotificationTenantDataBean nbean = getNCdefaultSender();
		nbean.setTenantid(tenantID);
		return nbean;
	}
	
	public NotificationTenantDataBean getNCdefaultSender() {
		NotificationTenantDataBean result = new NotificationTenantDataBean();
		String defemail = null;
		try {
			// Parsing happens on each call, not in the constructor. A missing key, or an
			// IOException (which is logged), leaves the sender null, and a bean is still returned
			// rather than null.
			JSONObject jsonObj = JSONObject.parse(this.jsonString);
			defemail = (String) jsonObj.get("defaultSender");
			result = new NotificationTenantDataBean();
			result.setDefaultSenderId(defemail);
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("DLS.NotificationJSONDataManager tenantDefaultSenderId:"+result.toString());
		} catch (IOException e) {
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{e.getMessage()});
		} 
		
		return result;
	}

}
