/*
 * Reuses connected javax.mail Transports across sends. getTransport takes the oldest idle handle,
 * drops any that have disconnected, and otherwise builds one through the factory; it then connects
 * it and records it as busy. returnTransport appends the handle to the idle list, or closes it
 * once it is disconnected or has been lent MAX_MESSAGES_PER_TRANSPORT times. A MyTimerTask,
 * started when the idle list turns non-empty, removes closed or expired handles and reschedules
 * itself while any remain. Callers must return each borrowed transport exactly once.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Transport;

public class TransportConnectionPool implements IConnectionPool
{

    /**
     * Lent-out handles, keyed by the Transport given to the caller, so returnTransport can find
     * the handle and its use count from the transport alone.
     */
    private Map m_busyTransports = null;
    /**
     * Idle handles in return order: returnTransport appends at the tail and getTransport takes
     * from the head, so the head has the oldest idleTimestamp and expires first. Guarded by this
     * pool's monitor, because the LinkedList itself is not synchronized.
     */
    private List m_returnedTransports = null;

    private static final long IDLE_TIMEOUT = 1000 * 5; // 5 seconds
    /**
     * Static and rewritten by each constructor, so the most recently built pool sets the limit for
     * all pools; a configured value below 1 is ignored.
     */
    private static int MAX_MESSAGES_PER_TRANSPORT = 10;

    private TransportConnectionFactory m_transportConnectionFactory;
    
    /**
     * When true, handles dropped from the pool are discarded without calling close(). Static, so
     * the latest constructor's setting applies to every pool.
     */
    private static boolean CONNECTION_POOL_FORCE_CLEAN = false;

    /**
     * @param transportConnectionFactory
     */
    public TransportConnectionPool(TransportConnectionFactory transportConnectionFactory)
    {
        m_busyTransports = Collections.synchronizedMap(new HashMap());
        m_returnedTransports = new LinkedList();

        m_transportConnectionFactory = transportConnectionFactory;
        
        // For example, max.smtp.messages.per.transport = 0 fails the check below and leaves the
        // limit at 10, or at the last value accepted; 25 sets it to 25.
        int val = CRNProperties.getInstance().getIntProperty("max.smtp.messages.per.transport", MAX_MESSAGES_PER_TRANSPORT);
        if (val >= 1) 
        	MAX_MESSAGES_PER_TRANSPORT = val;              
        
        CONNECTION_POOL_FORCE_CLEAN = CRNProperties.getInstance().getBoolAdvancedPropertyValue("dls.connection.pool.force.clean", false);                
    }

    /**
     * Returns a Transport (either from the pool or by creating one. 
     * Needs to be returned to the pool by the consumer.
     */
    @Override
	public Transport getTransport() throws TransportConnectionException 
    {        
        Transport transport = null;
        TransportHandle transportHandle = null;
        try
        {        	
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 1 : Called ");
        	
            // Only the idle-list work holds the monitor; connecting happens after this block, so a
            // slow server does not stop other threads from taking or returning transports.
            synchronized (this)
            {            
                //first see if we can get real good guy out of the pool
            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 2 : m_returnedTransports.size() = " + (m_returnedTransports != null ? " " + m_returnedTransports.size() : " null " + " : m_returnedTransports + " + m_returnedTransports));
                // Takes handles from the head until a connected one turns up. Each unusable handle
                // is closed and dropped, so a backlog of stale connections is drained in one call
                // and none of them is handed out.
                while (m_returnedTransports != null && !m_returnedTransports.isEmpty())
                {
                	try
                    {
                		// Get the first element only
                		transportHandle = (TransportHandle) m_returnedTransports.remove(0);
                    }
                	catch (Exception e)
                    {
                		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 3 : get first transport from pool queue failed. Exception : " + e);
                		break;
                    }
                	
                	try
                    {
                		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 4 : transportHandle : " + transportHandle);
                    	
                		if (transportHandle != null)
                		{
                			// Cleared while the handle is lent out; returnTransport writes a new
                			// idle time when it comes back.
                			transportHandle.idleTimestamp = -1;
                		
                			transport = transportHandle.transport;
                		
                			if ((transport != null) && transport.isConnected())
                			{
                				SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 5 : Found a good transport connection : " + transport);
                				// Leaving the loop here skips the disposal step below and keeps
                				// transport set, so no new connection is created.
                				break;
                			}
                		} 
                    }
                	catch (Exception e)
                    {
                		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 6 : Exception / Error while trying to get a good transport connection : " + transport + " EXCEPTION : " + e);
                    }
                	
                	// not usable: dispose of this transport and try the next one
                	try
                    {
                		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 6.1 : CONNECTION_POOL_FORCE_CLEAN = " + CONNECTION_POOL_FORCE_CLEAN);
                		
                		if (!CONNECTION_POOL_FORCE_CLEAN && transport != null)
                			transport.close();
                    }
                	catch (Exception e)
                    {
                		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 7 : Exception closing transport connection : " + e);
                        transport = null;
                        transportHandle = null;
                    }
                	finally
                    {
                		// Clearing both on every pass through disposal is what lets the next pass,
                		// or the creation step below, see that no usable transport has been found
                		// yet.
                		transport = null;
                		transportHandle = null;
                    }
                }
                
                // create a new transport if still not got
                if(transport == null)
                {
                	// Reached when the idle list was empty or held only unusable handles. The new
                	// handle starts with use_count 0, and its transport is connected below if it
                	// is not connected already.
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 8 : Transport connection not obtained from pool, creating a new connection ");

                	//create a new connection
                    transportHandle = createTransportHandle();
                    transport = transportHandle.transport;
                    
                    SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 9 : New Transport connection created : " + transport);
                }
            }
            
            if(transport != null)
            {
                // A pooled transport was connected when checked under the lock but may have
                // dropped since. If connect fails, MessagingException is wrapped below and the
                // transport is never registered as busy.
                if(!transport.isConnected())
                {
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 10 : Transport not connected, trying to reconnect ");
                    transport.connect();
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 11 : Transport reconnected ");
                }
                
                // m_busyTransports is a synchronized map, so it may be written outside the lock.
                m_busyTransports.put(transport, transportHandle);
            }
            // keep track of how many times it has been used
            
            transportHandle.use_count++;
            
            // use_count now includes this lending: a new handle reads 1 here. With the default
            // limit of 10, the tenth lending of a handle has it closed, not pooled, when it comes
            // back.
            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 12 : transportHandle.use_count " + transportHandle.use_count);
        } 
        catch (MessagingException me)
        {
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 13 : MessagingException : " + me);
            // This catch covers a failed connect and NoSuchProviderException from the factory,
            // which is a subclass. The next catch wraps any other exception the same way, so
            // callers only ever see TransportConnectionException.
            throw new TransportConnectionException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[]{me.getMessage()}, me);
        }
        catch (Exception ex)
        {
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : getTransport : 14 : Exception : " + ex);
        	throw new TransportConnectionException(DlsI18NCode.MSG_DS_GENERAL_ERROR, new String[]{ex.getMessage()}, ex);
        }        
        // The caller must pass this transport back through returnTransport exactly once.
        return transport;
    }

    /**
     * Returns a Transport to the pool 
     * and sets a timer to check if other transports have timed out
     * 
     * @param transport
     */
    @Override
	public void returnTransport(Transport transport) 
    {
    	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : returnTransport : 1 : transport = " + transport);
        
        // A null transport is ignored, matching NoConnectionPool, so callers can return whatever
        // getTransport left them after a failure.
        if(transport == null)
        {
            return;
        }
            
        // Precondition: the transport came from this pool's getTransport and has not been returned
        // yet. Returning it twice finds no handle, and the use_count check below then throws
        // NullPointerException if the transport is still connected.
        TransportHandle transportHandle = (TransportHandle) m_busyTransports.get(transport);
        m_busyTransports.remove(transport);
        
        SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : returnTransport : 2 : ");
        
        //check if the transport needs to be closed
        if(!transport.isConnected() || transportHandle.use_count >= MAX_MESSAGES_PER_TRANSPORT)
        {
            // Retired when disconnected or when use_count has reached the limit, for example 10 of
            // 10. Such a transport never re-enters the idle list, and any close error is only
            // logged.
            try
            {
            	try
                {            		
            		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : returnTransport : 4 : CONNECTION_POOL_FORCE_CLEAN = " + CONNECTION_POOL_FORCE_CLEAN);
            		
            		if (!CONNECTION_POOL_FORCE_CLEAN && transport != null)
                		transport.close();
                }
                catch (Exception e)
                {
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
                    transport = null;
                    transportHandle = null;
                }
            }
            finally 
            {
                transport = null;
                transportHandle = null;                
            }
            
            
            return;      // leave here and do not add to pool                    
        }
        
        // Add this transportHandle to the pool
        synchronized (this)
        {        	
        	
        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : returnTransport : 3 : ");
        	
            // Checked before the add: a timer starts only when the list goes from empty to
            // non-empty, because while the list stays non-empty each timer run schedules the next.
            boolean returnedTransportsWasEmpty = m_returnedTransports.isEmpty();
                
            // Return time in wall-clock milliseconds. The timer measures idleness from it, and the
            // head's value sets the next run's delay.
            transportHandle.idleTimestamp = new Date().getTime();
            m_returnedTransports.add(transportHandle);
            
            if(returnedTransportsWasEmpty)
            {
                MyTimerTask timerTask = new MyTimerTask(this);
                // Runs IDLE_TIMEOUT after this return. If that run sees exactly 5000 ms elapsed,
                // the handle is not yet over the limit; it is kept and the next run is due 1 ms
                // later.
                CommonTimerTasks.getInstance().schedule(timerTask, IDLE_TIMEOUT);
            }
        }        
    }

    /**
     * The transport is wrapped as the factory returns it, with use_count 0 and idleTimestamp -1;
     * NoSuchProviderException propagates to getTransport's catch.
     */
    private TransportHandle createTransportHandle() throws NoSuchProviderException
    {        
        Transport transport = m_transportConnectionFactory.getTransport();
        return new TransportHandle(transport);
    }

    /**
     * Timer job that sweeps the idle list. It locks the same pool monitor as the
     * synchronized(this) blocks in getTransport and returnTransport, so no handle can be taken or
     * added mid-sweep.
     */
    private class MyTimerTask extends TimerTask
    {
        TransportConnectionPool pool = null;
        public MyTimerTask(TransportConnectionPool pool)
        {
            this.pool = pool;
        }

        @Override
		public void run()
        {            
            synchronized(pool)
            {
                try
                {
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 1 : m_returnedTransports.size() = " + (m_returnedTransports != null ? " " + m_returnedTransports.size() : " null " + " : m_returnedTransports + " + m_returnedTransports));                    	
                	
                    // An empty list ends the chain: no successor is scheduled, and the next
                    // returnTransport into an empty list starts a new timer.
                    if(m_returnedTransports.isEmpty())
                    {
                        return;
                    }

                    Transport transport = null;
                    TransportHandle th = null;
                    long currentTime = new Date().getTime();
                    long idleConnectionTimestamp =-1;

                    /* Iterate through the items and remove from the pool the ones which are closed
                     * or have been idle longer than the idle timeout.
                     */
                    if (m_returnedTransports != null && !m_returnedTransports.isEmpty())
                    {
                    	// Entries are removed through the iterator, the only way to drop items
                    	// from a LinkedList while walking it without a
                    	// ConcurrentModificationException.
                    	for (Iterator returnedTransportsIterator = m_returnedTransports.listIterator();(returnedTransportsIterator != null && returnedTransportsIterator.hasNext());)
                    	{
                        	th = (TransportHandle) returnedTransportsIterator.next();
                        
                        	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 2 :  : transportHandler th = " + th);
                        	
                        	if (th != null)
                        	{                        	
	                    		currentTime = new Date().getTime();	                    	
	                        	idleConnectionTimestamp = th.idleTimestamp;                    	
	                        	transport = th.transport;
	                        		
	                            if (transport != null)
	                            {
	                            	// Dropped when disconnected or idle for strictly longer than
	                            	// IDLE_TIMEOUT. With the 5000 ms timeout, a handle returned
	                            	// 5200 ms ago is removed and one returned 4000 ms ago is kept.
	                            	if (!transport.isConnected() ||
	                            		(currentTime - idleConnectionTimestamp > IDLE_TIMEOUT)
	                            	   )
	                            	{
	                            		// Remove this item from the pool
	                            		
	                                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 3 : transport has timed out so remove transport handle from pool");
	                                	                            		
	                                	// Removed before closing, so the handle stays out of the
	                                	// pool even when close fails.
	                                	returnedTransportsIterator.remove();
	                                    
	                                    try
	                                    {
	                                    	try
                                            {
                                        		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 3.1 : CONNECTION_POOL_FORCE_CLEAN = " + CONNECTION_POOL_FORCE_CLEAN);
	                                    		
                                        		if (!CONNECTION_POOL_FORCE_CLEAN)
                                        			transport.close();
                                            }
                                            catch (MessagingException e)
                                            {
                                            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 4 : MessagingException : " +  e);
                                            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
                                                transport = null;
	                                            th = null;
                                            }
                                            catch (Exception e)
                                            {
                                            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 5 : MessagingException : " +  e);
                                            	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
                                                transport = null;
	                                            th = null;
                                            }
                                        }
                                        finally 
                                        {
                                            transport = null;
                                            th = null;
                                        }
	                            	} //  end if (!transport.isConnected() || (currentTime - idleConnectionTimestamp > IDLE_TIMEOUT))
	                        	}  // end if (transport != null)
	                            else
	                            {
	                            	// remove item from the pool which has transport as null
	                            	
		                            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 6 : transport is null so remove transport handle from pool");
		                        	
		                        	// Removing null entries means the rescheduling step below
		                        	// reads a non-null head.
		                        	returnedTransportsIterator.remove();
		                        	
		                        	th = null;		                        	
	                            } 
                        	} // end if (th != null)
                            else
                            {
                            	// remove item from the pool which has transport handle as null
                            	
	                            SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 7 : transport handle is null so remove transport from pool ");
	                        	
	                        	returnedTransportsIterator.remove();
                            }
                        	
                        	transport = null;                       	
                        	th = null; 
                           	 
                    	} // end for all items in pool
                    } // end if (m_returnedTransports != null && !m_returnedTransports.isEmpty())

                    // Every remaining entry is within the timeout. Later entries were returned
                    // later and expire no sooner than the head, so timing the next run to the
                    // head's expiry covers them. The delay uses currentTime as last sampled in the
                    // loop.
                    if(!m_returnedTransports.isEmpty())
                    {
                    	th = (TransportHandle)m_returnedTransports.get(0);
                    	idleConnectionTimestamp = th.idleTimestamp;
                    	
                    	// The time left until the head expires: a head returned 2000 ms ago gives
                    	// a 3001 ms delay, just past its 5000 ms timeout.
                    	long delay = Math.max(0, IDLE_TIMEOUT + 1 - (currentTime - idleConnectionTimestamp));
                    	
                        // Each run schedules at most one successor on the same pool.
                        MyTimerTask timerTaskNew = new MyTimerTask(pool);
                        CommonTimerTasks.getInstance().schedule(timerTaskNew, delay);
                    }
                } 
                catch(IllegalStateException e)
                {
                	// Both catches log to the audit log and end this run without scheduling a
                	// successor, so exceptions do not reach the timer thread.
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 8 : IllegalStateException : " +  e);
                	SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
                }
                catch(Exception e)
                {
                	SDSLogger.getLogger(DLSCategory.RUNTIME).debug(" TransportConnectionPool : MyTimerTask : run : 9 : Exception : " + e);
                	SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.ERROR, DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
                }
            }
        }
    }

    /**
     * Bookkeeping for one connection. idleTimestamp holds the return time while idle and -1 while
     * lent out or before the first return. use_count counts lendings and is never reset, so a
     * connection is retired after a fixed number of uses over its whole life.
     */
    private class TransportHandle
    {
        Transport transport = null;
        long idleTimestamp = -1;
        int use_count = 0;

        TransportHandle(Transport transport)
        {
            this.transport = transport;
        }
        
        /**
         * Feeds the debug log lines; if building the text fails, an empty string is returned
         * instead of an exception.
         */
        public String toString()
        {
        	StringBuffer sb = null;
        	String str = "";
        	
        	try
            {
        		sb = new StringBuffer();
        	
        		sb.append(" [ idleTimestamp = ");
        		sb.append(idleTimestamp + " : ");
        		
        		sb.append(" use_count = ");
        		sb.append(use_count + " : ");
        		
        		sb.append(" transport = ");
        		sb.append(transport + " ]");
        		
        		str = sb.toString(); 
            }
        	catch (Exception e)
            {
            	// ignore
            }
        	
    		return str;        	
        }
    }
}
