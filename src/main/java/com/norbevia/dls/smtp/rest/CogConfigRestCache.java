package com.norbevia.dls.smtp.rest;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;

import java.util.Hashtable;

/**
 * Caches default sender addresses per tenant and one global default sender, so the configuration
 * service is called only on a cache miss or when refresh is forced.
 */
public class CogConfigRestCache {
	
	private static CogConfigRestCache _instance = new CogConfigRestCache();
	private CogConfigRestClient cogConfigRestClient = new CogConfigRestClient();
	private static String m_cacheGlobalDefaultSender;
	
	public static CogConfigRestCache getinstance(){
		return _instance;
	}

	private CogConfigRestCache(){}	
	
	/**
	 * Maps tenant id to its sender; a missing sender is stored as SENDER_NOT_DEFINED rather than
	 * left out, so later lookups still hit the cache.
	 */
	private static Hashtable<String, String> m_defaultSenderTenantData = new Hashtable<String, String>();
	
	static boolean alwaysGet=false;
	
	public static void reset(boolean restFlag){
		alwaysGet = restFlag;
		if (restFlag) {
			// every tenant and the global sender are asked for again
			m_defaultSenderTenantData.clear();
			m_cacheGlobalDefaultSender = null;
		}
	}

	public String getDefaultSenderOfTenant(String tenantId,
			BiBusHeader header, String email) {
		String tenantDefaultSender = null;
		String result = email;
		
		boolean refresh = alwaysGet || CRNProperties.getInstance().getBoolAdvancedPropertyValue("dls.smtp.sender.refresh.always", false);
		
		// Without a tenant id nothing is cached or fetched and the caller's email comes back
		// unchanged.
		if(null == tenantId || tenantId.equals("")){
			return result;
		}
		

		boolean wasTenantEmailReadBefore = m_defaultSenderTenantData.containsKey(tenantId);

		if (wasTenantEmailReadBefore && !refresh)
		{
			//Not refering config always, instead get email from cache
			tenantDefaultSender = m_defaultSenderTenantData.get(tenantId);
			// Identity comparison works only because the marker is always stored as the same
			// constant instance, never as a copy of the string.
			if (tenantDefaultSender == CogConfigRestClient.SENDER_NOT_DEFINED)
				result = null;
			else
				result = tenantDefaultSender;
			
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" CogConfigRestCache : getDefaultSenderOfTenantfromCache using cache default sender ");
		}
		else
		{
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" CogConfigRestCache : getDefaultSenderOfTenantfromCache making call to config ");
			// With a null header no call is made, the result is null and the tenant is cached as
			// not defined until a forced refresh.
			if (header != null)
				tenantDefaultSender = DefaultSenderConfig.getDefaultSenderOfTenant(tenantId, header, email); 
			
			result = tenantDefaultSender;
			if (null != tenantDefaultSender)
			{
				m_defaultSenderTenantData.put(tenantId, tenantDefaultSender);
			}
			else
			{
				m_defaultSenderTenantData.put(tenantId, CogConfigRestClient.SENDER_NOT_DEFINED);	//indicate default sender is not defined to avoid CM call
				result = null;
			}
			
			//reset the flag so that next request will use cache unless dls.smtp.sender.refresh.always is set to true
			alwaysGet = false;	
		}
		
		return result;

	}
	
	/**
	 * Derives the tenant id from the header's user account and then uses the cached lookup.
	 */
	public String getDefaultSenderOfTenant(BiBusHeader header, String email){
		String tenantId = DefaultSenderConfig.getTenantIdFromHeader(header, CogConfigRestClient.readTenantInfoFlag);
		return getDefaultSenderOfTenant(tenantId, header, email);
	}
	
	protected void setDefaultSenderOfTenant(String tenantId, String email)
	{
		m_defaultSenderTenantData.put(tenantId, email);
	}

	protected void setGlobalDefaultSenderID(String email)
	{
	
		m_cacheGlobalDefaultSender = email;	
	
	}

	//Note** the header is required when it is called for first time. 
	
	public static String getGlobalDefaultSenderID(BiBusHeader header,String email) {
		//first time get the global default sender
		String result = m_cacheGlobalDefaultSender;
			
		// Fetched once per process and again after a reset; a null answer is cached as
		// GLOBAL_SENDER_NOT_DEFINED, so a sender defined later is not seen until then.
		if(null == m_cacheGlobalDefaultSender){
			// Not found in cache get it from configuration and cache it
			m_cacheGlobalDefaultSender = DefaultSenderConfig.getGlobalDefaultSenderID(header, email);
			// to avoid CM call next time set it to the tmp condition
			if(m_cacheGlobalDefaultSender==null){
				m_cacheGlobalDefaultSender = CogConfigRestClient.GLOBAL_SENDER_NOT_DEFINED;
			}
			result = m_cacheGlobalDefaultSender;
		}
		
		// no global sender defined: result is null
		if(m_cacheGlobalDefaultSender == CogConfigRestClient.GLOBAL_SENDER_NOT_DEFINED)
				result = null;
			
		return result;
		
	}
	
}
