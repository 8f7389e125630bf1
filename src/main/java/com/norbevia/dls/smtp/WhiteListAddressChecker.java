package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.smtp.rest.CogConfigRestClient;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.mail.internet.InternetAddress;

/**
 * Domain allowlist for recipient addresses. One shared instance is built at class load, and the
 * list is read again from configuration on every String check.
 */
@SuppressWarnings("nls")
public class WhiteListAddressChecker {	
	private static final String NOTIFICATION_SERVICE_WHITELISTDOMAINS = "NotificationService.whitelistdomains";
	
	static BiBusHeader m_bibusHeader = null;
	static WhiteListAddressChecker m_instance =  new WhiteListAddressChecker();
	
	ArrayList<String> domainList=new ArrayList<String>();
	ArrayList<String> addedDomains=new ArrayList<String>();
	static boolean whiteListPropSet=false;

	public static WhiteListAddressChecker getInstance(BiBusHeader bibusHeader) {
		// The header is kept in a static field, so the last caller's header is used for the next
		// configuration service lookup on any thread.
		m_bibusHeader = bibusHeader;
		return m_instance;
	}
	
	public static WhiteListAddressChecker getInstance() {
		return m_instance;
	}
	
	/**
	 * Loads the allowed domains from the configuration property.
	 */
	public WhiteListAddressChecker() {
		String whitelistDomains = getEMAILWhitelistDomains();
		loadProperty(whitelistDomains);
	}
	
	/**
	 * load the domains from the property value
	 * 
	 * @param whitelistDomains
	 *            String comma separated list of allowed domains
	 * @return true if a list of domains was set
	 */
	public synchronized boolean loadProperty(String whitelistDomains) {
		// A value of one character or less counts as no list, which lets every address pass.
		if (null != whitelistDomains && whitelistDomains.length() > 1) {
			// read in list
			addDomainListStringAsListItems(whitelistDomains);
			whiteListPropSet = true;
		} else {
			whiteListPropSet = false;
		}
		return whiteListPropSet;
	}

	/**
	 * allows the user to set the list; domains added with addAllowedDomain stay in it
	 * 
	 * @param propertyValue
	 *            String of domains to use
	 */
	public synchronized void addDomainListStringAsListItems(String propertyValue) {
		// Tokens are trimmed and lower-cased with Locale.ROOT, so matching does not depend on the
		// default locale. Empty tokens between commas are dropped: " Example.COM ,,x.org" gives
		// "example.com" and "x.org". Domains from addAllowedDomain are then appended, so a reload
		// keeps them.
		StringTokenizer stk = new StringTokenizer(propertyValue, ",");
		domainList = null;
		domainList =new ArrayList<String>();
		while (stk.hasMoreTokens()) {
			String token = stk.nextToken();
			domainList.add(token.trim().toLowerCase(Locale.ROOT));
		}
		domainList.addAll(addedDomains);
	}

	private static String getEMAILWhitelistDomains(){
		String whitelistDomainsList = null;
		try {
			whitelistDomainsList = CRNProperties.getInstance().getProperty("emf.dls.whitelistdomains");			
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("WhiteListAddressChecker : getEMAILWhitelistDomains from old config:emf.dls.whitelistdomains property value "
					+ whitelistDomainsList);
						
		} catch (Exception ex) {
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("WhiteListAddressChecker : getEMAILWhitelistDomains : error getting emf.dls.whitelistdomains property value");
		}
		return whitelistDomainsList;
	}
	
	public boolean isWhitelistConfigured() {
		return true;
	}
	
	private static String getGlobalEMAILWhitelistDomains(){
		String whitelistDomainsJson = null;
		String whiteListDomain = null;
			
		try {
			whitelistDomainsJson = CogConfigRestClient.callConfigRestServiceForKey(m_bibusHeader, NOTIFICATION_SERVICE_WHITELISTDOMAINS);
			JSONObject jsonObj = JSONObject.parse(whitelistDomainsJson);
			whiteListDomain = (String) jsonObj.get(NOTIFICATION_SERVICE_WHITELISTDOMAINS);			
			
			} catch (Exception ex) {			
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("WhiteListAddressChecker : getGlobalEMAILWhitelistDomains : error getting whiteListDomain");
		} 
		return whiteListDomain;
	}

	   /**
     * a check for the domain of the given address
     * 
     * @param internetAddress
     *            address to check
     * @return boolean true or false if the domain is allowed
     */
    public boolean hasAllowedDomain(InternetAddress internetAddress) {
        // if empty
        boolean result = false;
        // A null address is rejected here. The String overload, by contrast, accepts any address
        // when no list is set.
        if (null != internetAddress) {
            //check the domain
            result = hasAllowedDomain(internetAddress.getAddress());
        }
        return result;
    }
	
	  /**
	   * Each call contacts the configuration service and reads the property again. The property
	   * value wins, and the service value is used only when the property is null or empty.
	   */
	  private String logicForWhitelistDomains(){
		 String globalWhiteList = getGlobalEMAILWhitelistDomains();
		 String whitelistOldConfigDomains = getEMAILWhitelistDomains();
		 
		 // the old configuration wins, the global list is the fallback
		 m_whitelistDomains = whitelistOldConfigDomains;
		 if(m_whitelistDomains == null || m_whitelistDomains.isEmpty()) {
			 m_whitelistDomains = globalWhiteList;
		 }
		 
		 reset = false;
		return m_whitelistDomains;
	
	 }
		static String m_whitelistDomains = "";
		static boolean reset = true;
		
	public static void reset(boolean b) {
		reset = b;				
	}
	
	/**
     * a check for the domain, if no list set, anything goes
     * 
     * @param internetAddress
     *            e-mail address to check
     * @return boolean true or false if the domain is allowed
     */
    public synchronized boolean hasAllowedDomain(String internetAddress) {
        
    	// Because the list is reloaded here, a change to either source applies to the next check
    	// without a restart.
    	String whitelistDomains = logicForWhitelistDomains();    		    		
    	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("WhiteListAddressChecker : list " + whitelistDomains);
    	    	    	    	    	    	 	
    	if(!loadProperty(whitelistDomains)){
    		return true;
    	}
    	// if empty
        boolean result = false;
        if (null != internetAddress) {
            // requires at least one character before the last '@'
            int domainStart = internetAddress.lastIndexOf("@");
            if (domainStart > 0) {
                String domainOnly = internetAddress
                        .substring(domainStart + 1).toLowerCase(Locale.ROOT);
                result = domainList.contains(domainOnly);
                if(!result) {
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug("WhiteListAddressChecker : not in list " + domainOnly);
                }
            }
        }
        return result;
    }

	public synchronized void addAllowedDomain(final String domain) {
		// The domain is also kept in addedDomains so that the next reload does not drop it. It has
		// an effect only while a list is configured.
		String added = domain.trim().toLowerCase(Locale.ROOT);
		addedDomains.add(added);
		domainList.add(added);
	}

}
