/*
 * A singleton that holds the delivery service's deployment settings and its configuration
 * listeners. The constructor seeds the property map with the WSDD file paths and the service name,
 * and setProperty can add or replace entries later. When configuration is called with new
 * settings, each registered listener receives them, and then the REST config cache and the
 * whitelist checker are reset.
 */
package com.norbevia.dls.service;

import com.norbevia.dls.smtp.WhiteListAddressChecker;
import com.norbevia.dls.smtp.rest.CogConfigRestCache;
import com.norbevia.jsmcommon.soap.service.IServiceConfiguration;
import com.norbevia.pogo.pdk.Configuration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DLSConfiguration implements IServiceConfiguration {

  private static final String wsddfile = "/com/norbevia/dls/service/dlsdeploy.wsdd";
  private static final String wsddClientFile = "/com/norbevia/dls/service/dlsClientDeploy.wsdd";
  private static final String serviceName = "deliveryService";

  /**
   * Static, yet filled by the instance constructor; m_instance is built during class
   * initialisation, so the map exists before getInstance returns.
   */
  private static Map properties;

  private static final DLSConfiguration m_instance = new DLSConfiguration();

  /**
   * A HashSet, so adding the same listener twice keeps one entry, and listeners are notified in no
   * fixed order.
   */
  private Set listeners = new HashSet();

  private DLSConfiguration()
  {
      properties = new HashMap();
      properties.put("wsdd.file", wsddfile);
      properties.put("wsdd.client.file", wsddClientFile);
      properties.put("service.name", serviceName);
  }

  public static DLSConfiguration getInstance()
  {
    return m_instance;
  }
  public Object getProperty(Object key)
  {
    return properties.get(key);
  }

  public void setProperty(Object key, Object value)
  {
    properties.put(key, value);
  }

  /**
   * Synchronized like addListener, so the set cannot change while it is being iterated; the caches
   * are reset only after all listeners have run.
   */
  synchronized void configuration(Configuration configuration)
  {
  	for (Iterator it = listeners.iterator(); it.hasNext();)
  	{
      	final DLSConfigurationListener listener=(DLSConfigurationListener) it.next();
		listener.configure(configuration);
   	}
  
    // Make sure the new values take effect
    CogConfigRestCache.reset(true);
    WhiteListAddressChecker.reset(true);
  }

  public synchronized void addListener(DLSConfigurationListener listener)
  {
  	listeners.add(listener);
  }
}
