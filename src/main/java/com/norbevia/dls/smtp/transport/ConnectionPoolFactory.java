/*
 * Builds the IConnectionPool for a TransportConnectionFactory: a reusing TransportConnectionPool
 * by default, or NoConnectionPool, which connects and closes per use, when the advanced property
 * dls.connection.pool.used is false.
 */
package com.norbevia.dls.smtp.transport;

import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;

public class ConnectionPoolFactory {

    public static IConnectionPool createConnectionPool(TransportConnectionFactory transportConnectionFactory)
    {
        IConnectionPool connectionPool = null;
        
        // The property is read again on every call, so a pool built after a settings change
        // follows the new value while existing pools keep their type.
        if(isConnectionPoolConfigured())
        {
            connectionPool = new TransportConnectionPool(transportConnectionFactory);
        }
        else
        {
            connectionPool = new NoConnectionPool(transportConnectionFactory);
        }

        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("DLS.ConnectionPoolFactory  " + connectionPool.toString());
        return connectionPool;        
    }
    
    private static boolean isConnectionPoolConfigured()
    {
        //get config from properties
        boolean usePool = true;
        // Passing true as the default keeps pooling on unless it is turned off explicitly; the
        // earlier assignment is always overwritten here.
        usePool = CRNProperties.getInstance().getBoolAdvancedPropertyValue("dls.connection.pool.used", true);
        SDSLogger.getLogger(DLSCategory.RUNTIME).debug("DLS.ConnectionPoolFactory  dls.connection.pool.used " + usePool);
        return usePool;
    }
}
