/*
 * Keeps a process-wide registry of ConnectionPool objects keyed by pool name. Names are trimmed
 * and upper-cased, so " orders " and "ORDERS" share one entry. init builds and registers a pool,
 * and get returns a registered pool or registers one without connection settings on first use.
 * reset closes a pool's connections but keeps it registered, while remove closes them and drops
 * the entry. get and init lock the shared map while they read or write it.
 */
package com.ecommerce.db.pool;

import com.ecommerce.util.ECException;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class DBPoolManager {

    private static final Logger logger;
    /**
     * Maps each normalised pool name to its ConnectionPool and also serves as the lock object in
     * get and init.
     */
    protected static Hashtable g_mapPools = new Hashtable();

    static {
        logger = Logger.getLogger(DBPoolManager.class);
    }

    public static ConnectionPool get(String poolName)
            throws ECException {
        ConnectionPool connpool;
        synchronized (g_mapPools) {
            // A null name throws NullPointerException from trim. Lookup and creation happen under
            // one lock, so concurrent first calls for the same name produce a single pool.
            if ((connpool = (ConnectionPool) g_mapPools.get(poolName = poolName.trim().toUpperCase())) == null) {
                // With every setting null, init takes its else branch and creates a pool with no
                // URL or credentials, 50 connections and a 60000 ms timeout.
                connpool = init(poolName, null, null, null, null, 50, 60000L);
            }
        }
        return connpool;
    }

    public static ConnectionPool init(String poolName, String driver, String url, String user,
            String password, int maxConnections, long timeout) {
        Object obj = null;
        poolName = poolName.trim().toUpperCase();
        if (logger.isDebugEnabled()) {
            logger.debug((new StringBuffer("\u521d\u59CB\u5316\u8FDE\u63A5\u6C60\uFF1A")).append(poolName).toString());
        }
        // Nulls become empty strings, so the check below treats missing and blank settings alike.
        driver = driver != null ? driver.trim() : "";
        url = url != null ? url.trim() : "";
        user = user != null ? user.trim() : "";
        password = password != null ? password.trim() : "";
        synchronized (g_mapPools) {
            // the driver is only loaded when all connection settings are present
            if (driver.length() > 0 && url.length() > 0 && user.length() > 0 && password.length() > 0) {
                try {
                    // Creating an instance runs the class's static initializer, which for JDBC
                    // drivers registers them with DriverManager. A failure here is only logged,
                    // and the pool is still built.
                    Class.forName(driver).newInstance();
                } catch (Exception exception) {
                    logger.fatal((new StringBuffer("\u521D\u59CB\u5316\u9A71\u52A8\u5F02\u5E38\uFF1A")).append(driver).toString(), exception);
                }
                // Zero or negative limits fall back to the defaults: maxConnections 0 gives 50,
                // and timeout -1 gives 60000.
                obj = new ConnectionPool(url, user, password, maxConnections > 0 ? maxConnections : 50, timeout > 0L ? timeout : 60000L);
            } else {
                logger.info((new StringBuffer("\u6CA1\u6709\u914D\u7F6E\u6570\u636E\u5E93\u8FDE\u63A5\uFF1A")).append(poolName).toString());
                obj = new ConnectionPool(null, null, null, maxConnections > 0 ? maxConnections : 50, timeout > 0L ? timeout : 60000L);
            }
            // Replaces any pool already registered under the same name.
            g_mapPools.put(poolName, obj);
        }
        return ((ConnectionPool) (obj));
    }

    public static void remove(String poolName) {
        if (poolName != null) {
            ConnectionPool connpool;
            if ((connpool = (ConnectionPool) g_mapPools.get(poolName = poolName.trim().toUpperCase())) != null) {
                connpool.closeConnections();
                connpool = null;
                g_mapPools.remove(poolName);
            }
        } else {
            // A null name throws nothing; the exception only carries a stack trace into the debug
            // log.
            ECException e = new ECException("DBPoolManager.remove()\u53C2\u6570\u4E3A\u7A7A\u3002");
            logger.debug("\u79FB\u9664\u7A7A\u7684\u6570\u636E\u5E93\u8FDE\u63A5\u3002", e);
        }
    }

    public static boolean reset(String poolName) {
        if (poolName != null) {
            ConnectionPool connpool;
            if ((connpool = (ConnectionPool) g_mapPools.get(poolName = poolName.trim().toUpperCase())) != null) {
                // The pool stays registered. The method returns false when the name is null or not
                // registered.
                connpool.closeConnections();
                return true;
            }
        } else {
            ECException e = new ECException("DBPoolManager.reset()\u53C2\u6570\u4E3A\u7A7A\u3002");
            logger.debug("\u91CD\u7F6E\u7A7A\u7684\u6570\u636E\u5E93\u8FDE\u63A5\u3002", e);
        }
        return false;
    }
}
