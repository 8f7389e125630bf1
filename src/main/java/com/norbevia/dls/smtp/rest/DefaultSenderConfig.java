package com.norbevia.dls.smtp.rest;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ServerConfigPropertyUtils;
import com.norbevia.jsmcommon.util.UserAccountUtil;

/**
 * Reads default sender addresses from configuration, falling back to the caller's value on any
 * failure.
 */
public class DefaultSenderConfig {
	/*
	 * This method returns the global default sender id from the configuration service.
	 * If it is not defined or the call fails, defEmailValue is returned.
	 * @param defEmailValue here you should pass global default sender value 
	 * */
	public static String   getGlobalDefaultSenderID(BiBusHeader bibusHeader, String defEmailValue){
		String defaultEmailId = defEmailValue;
		try {
			String serverResponse = CogConfigRestClient.callConfigRestServiceForGlobalDefSender(ServerConfigPropertyUtils.getServerGateWay(), bibusHeader);
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient Response from Config Rest call" +serverResponse);

			NotificationJSONDataManager notificationJsonDbMgr = new NotificationJSONDataManager(serverResponse);
			NotificationTenantDataBean notificationTenantDataBean = notificationJsonDbMgr.getNCdefaultSender();
			
			//if the global default sender has not been defined, defEmailValue is used
			if(null != notificationTenantDataBean){
				String emailObj = notificationTenantDataBean.getDefaultSenderId();
				// The service may send the literal text "null", which is handled the same as a
				// missing value.
				if(null!=emailObj && !"null".equals(emailObj)){
					defaultEmailId = notificationTenantDataBean.getDefaultSenderId();					
				}else{
					defaultEmailId = defEmailValue;
				}
			}else{
				SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient notificationTenantDataBean is NULL ");
			}	
			
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient gloabal default sender email "+ defaultEmailId);
			
		} catch (Exception ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{"DLS.CogConfigRestClient " + ex.getMessage()});
		}
		return defaultEmailId;
	}
	
	/* This method returns the default sender id of the given tenant from the configuration service.
	 * If the tenant id is empty or the call fails, defEmailValue is returned.
	 * @param defEmailValue : here you should pass global default sender value 
	 * */
	public static String   getDefaultSenderOfTenant(String tenantId,BiBusHeader bibusHeader,String defEmailValue){
		String defaultEmailId = defEmailValue;
		try{
			
			// An empty or null tenant id skips the call and returns defEmailValue.
			if (tenantId != null && tenantId.length() > 0) {
		
				String serverResponse = CogConfigRestClient.callConfigRestServiceForTenant(ServerConfigPropertyUtils.getServerGateWay(), bibusHeader,tenantId);
				SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient Response from Config Rest call" +serverResponse);
	
	
				NotificationJSONDataManager notificationJsonDbMgr = new NotificationJSONDataManager(serverResponse);
				NotificationTenantDataBean notificationTenantDataBean = notificationJsonDbMgr.getNCdefaultSender(tenantId);
				
				if(null != notificationTenantDataBean){
					// As in the global lookup, a null or "null" sender keeps defEmailValue.
					String emailObj = notificationTenantDataBean.getDefaultSenderId();
					if(null!=emailObj && !"null".equals(emailObj)){
						defaultEmailId = emailObj;
					}
				}else{
					SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient notificationTenantDataBean is NULL for tennant:"+tenantId);
				}
			} 
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS.CogConfigRestClient TenantID"+tenantId+" default sender email "+ defaultEmailId);
		}catch (Exception ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.WARN, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{"DLS.CogConfigRestClient " + ex.getMessage()});
		}
		
		return defaultEmailId;
	}
	
	/**
	 * The tenant id is null when no account is found; readTenantInfoFlag is passed straight to
	 * UserAccountUtil.
	 */
	public static String getTenantIdFromHeader(BiBusHeader bibusHeader, int readTenantInfoFlag) {
		Account account = new UserAccountUtil( new JobBiBusHeaders(bibusHeader), readTenantInfoFlag ).getUserAccount();
		String tenantID = null;

		if(null != account){
			// Assumes an account always has a tenant ID object; if it is null this throws.
			tenantID = account.getTenantID().getValue();
			SDSLogger.getLogger(DLSCategory.TRACE).debug("DLS:CogConfigRestClient  account " +  account.getDefaultName() + " tenant id  " + tenantID);
		}

		return tenantID;
	}
}
