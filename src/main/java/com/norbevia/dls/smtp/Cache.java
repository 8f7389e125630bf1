/*
 * Caches the output objects of report search paths for every instance, because the map, the
 * recency list and the size limit are all static. get serializes work for each search path through
 * CacheLock, so a second request for the same path waits and then finds the first request's
 * result. A most-recently-used list keeps at most 50 paths. getOutputs performs the actual query
 * for a path's outputs through a content manager port.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.dls.DeliveryOptionsBuilderException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * LRU cache of report outputs, locked per search path
 */
class Cache
{
    private static Hashtable<String, BaseClass[]>   m_cache = new Hashtable<String, BaseClass[]>();
    private static LinkedList<String>               m_mostRecentlyUsed = new LinkedList<String>();
    /**
     * The map size is compared with this value using == before each insertion, so get fills the
     * map up to this count and never past it.
     */
    private static int                              MAX_RETAINED = 50;

    public BaseClass[] get(String searchPath, BiBusHeader specURLHeader) throws DeliveryOptionsBuilderException
    {
        CacheLock searchPathLock = CacheLock.getLock(searchPath);
        searchPathLock.lock();

        try
        {
            BaseClass[] outputs = null;
            if((outputs = m_cache.get(searchPath)) != null)
            {
                synchronized(m_mostRecentlyUsed) // synchronized so only one thread modifies at a time while maintaining correct queue order
                {
                    // A hit moves to the front of the list; a path that is no longer in the list
                    // is not re-added.
                    if(m_mostRecentlyUsed.remove(searchPath))
                        m_mostRecentlyUsed.addFirst(searchPath); // if remove fails (due to another thread changing order) don't re-put front
                }
            }
            else
            {
                // The query runs while holding the per-path lock but outside the list lock, so
                // lookups for other paths are not blocked.
                outputs = getOutputs(searchPath, specURLHeader, true);
                synchronized(m_mostRecentlyUsed) // synchronized so only one thread modifies at a time while maintaining correct queue order
                {
                    // Example: with 50 entries, a miss removes the path at the tail of the list
                    // and its outputs, then adds the new path, leaving 50.
                    if(m_cache.size() == MAX_RETAINED)
                        m_cache.remove(m_mostRecentlyUsed.removeLast());

                    m_cache.put(searchPath, outputs);
                    m_mostRecentlyUsed.addFirst(searchPath);
                }
            }
            return outputs;
        }
        finally
        {
            searchPathLock.unlock();
        }
    }

    /**
     * Signs the request as DLS when trustedRequest is set, which get always does. Security and SDK
     * client failures are wrapped in DeliveryOptionsBuilderException, and the port is closed on
     * every exit.
     */
    public BaseClass[] getOutputs(String searchPath, BiBusHeader specURLHeader, boolean trustedRequest)
            throws DeliveryOptionsBuilderException
    {
        PropEnum[] props = { PropEnum.searchPath, PropEnum.storeID, PropEnum.format, PropEnum.locale, PropEnum.burstKey, PropEnum.recipientsEMail, PropEnum.dataType };
        ContentManagerServiceClientPort cmPort = null;
        BaseClass[] outputs = null;
        try
        {
            cmPort = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(specURLHeader));

            if (trustedRequest)
            {
                cmPort.signNextRequest("DLS");
            }

            // Queries below the path's output segment; for example, /content/report becomes
            // /content/report/output.
            outputs = cmPort.query(new SearchPathMultipleObject(searchPath + "/output"), props, null, null);
        }
        catch (EMFSecurityException e)
        {
            throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        }
        catch (SDKClientException e)
        {
            throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
        }
        finally
        {
            if (cmPort != null)
                cmPort.close();
        }
        return outputs;
    }
}
