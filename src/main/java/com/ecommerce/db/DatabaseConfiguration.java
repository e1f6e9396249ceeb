/*
 * Builds database connection pools from configuration entries through DBPoolManager. load() first
 * handles the pool named by base.db.pool.name, then the one named by app.db.pool.name, then any
 * extra pools found under app.db keys. For each pool, the name is passed to DBPoolManager.remove
 * before DBPoolManager.init receives the driver, URL, user, password, size and timeout. Missing
 * strings default to empty, and a missing size or timeout defaults to -1.
 */
package com.ecommerce.db;

import com.ecommerce.db.pool.DBPoolManager;
import com.ecommerce.util.Configuration;

import org.apache.log4j.Logger;

public class DatabaseConfiguration
{

    public DatabaseConfiguration()
    {
    }

    public static void load()
    {
        String strPoolName;
        if((strPoolName = Configuration.get("base.db.pool.name")) != null)
        {
            DBPoolManager.remove(strPoolName);
            DBPoolManager.init(strPoolName, Configuration.get("base.db.driver", ""), Configuration.get("base.db.url", ""), Configuration.get("base.db.username", ""), Configuration.get("base.db.password", ""), Configuration.get("base.db.pool.size", -1), Configuration.get("base.db.pool.timeout", -1L));
        }
        if((strPoolName = Configuration.get("app.db.pool.name")) != null)
        {
            DBPoolManager.remove(strPoolName);
            DBPoolManager.init(strPoolName, Configuration.get("app.db.driver", ""), Configuration.get("app.db.url", ""), Configuration.get("app.db.username", ""), Configuration.get("app.db.password", ""), Configuration.get("app.db.pool.size", -1), Configuration.get("app.db.pool.timeout", -1L));
        }
        String strSysKey[];
        if((strSysKey = Configuration.getKey("app.db")) != null)
        {
            for(int i = 0; i < strSysKey.length; i++)
            {
                // Additional pools are configured as "app.db<name>.pool.name"
                if(strSysKey[i].length() > 16 && strSysKey[i].charAt(6) != '.' && strSysKey[i].endsWith(".pool.name") && (strPoolName = Configuration.get(strSysKey[i])) != null && ((strPoolName = strPoolName.trim()).length() > 0))
                {
                    // "app.db" is 6 characters and ".pool.name" is 10. For the key
                    // "app.db2.pool.name" (17 characters) the fragment is therefore "2", and the
                    // other settings are read from app.db2.driver, app.db2.url and so on. The
                    // length and charAt(6) tests keep "app.db.pool.name", which is handled above,
                    // out of this loop, and a blank name is skipped.
                    String strKeyFrag = strSysKey[i].substring(6, strSysKey[i].length() - 10);
                    DBPoolManager.remove(strPoolName);
                    logger.info((new StringBuffer("\u521D\u59CB\u5316\u6570\u636E\u5E93")).append(strKeyFrag).toString());
                    DBPoolManager.init(strPoolName, Configuration.get((new StringBuffer("app.db")).append(strKeyFrag).append(".driver").toString(), ""), Configuration.get((new StringBuffer("app.db")).append(strKeyFrag).append(".url").toString(), ""), Configuration.get((new StringBuffer("app.db")).append(strKeyFrag).append(".username").toString(), ""), Configuration.get((new StringBuffer("app.db")).append(strKeyFrag).append(".password").toString(), ""), Configuration.get((new StringBuffer("app.db")).append(strKeyFrag).append(".pool.size").toString(), -1), Configuration.get((new StringBuffer("app.db")).append(strKeyFrag).append(".pool.timeout").toString(), -1L));
                }
            }

        }
    }

    private static final Logger logger;

    static 
    {
        logger = Logger.getLogger(DatabaseConfiguration.class.getName());
    }
}
