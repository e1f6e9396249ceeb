/*
 * Keeps a bounded list of DBConnection wrappers around JDBC connections for one URL and user.
 * getConnection leases the first free wrapper, or opens a new one while the list is below the pool
 * size. returnConnection only expires the lease, and removeConnection is the path that drops a
 * wrapper and closes its connection. Each pool starts its own DBConnectionReaper daemon thread,
 * which periodically calls reapConnections.
 */
package com.ecommerce.db.pool;

import com.ecommerce.util.ECException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ConnectionPool
{

    public ConnectionPool(String strURL, String strUser, String strPassword, int nPoolSize, long nTimeOut)
    {
        // By the time these overrides are assigned, the three-argument constructor has already
        // started the reaper and sized the Vector with the defaults 60000 and 10.
        this(strURL, strUser, strPassword);
        m_nPoolSize = nPoolSize;
        m_lTimeOut = nTimeOut;
    }

    public ConnectionPool(String strURL, String strUser, String strPassword)
    {
        m_lTimeOut = 60000L;
        m_nPoolSize = 10;
        m_strURL = strURL;
        m_strUser = strUser;
        m_strPassword = strPassword;
        m_lstConnections = new Vector(m_nPoolSize);
        m_objReaper = new DBConnectionReaper(this);
        m_objReaper.setDaemon(true);
        m_objReaper.start();
    }

    /**
     * Takes the wrapper out of the list under the list lock, then closes the underlying
     * connection. A close failure is ignored; the wrapper is gone from the pool either way.
     */
    private void removeConnection(DBConnection dbconnection)
    {
        synchronized(m_lstConnections)
        {
            m_lstConnections.removeElement(dbconnection);
        }
        try
        {
            // close() only returns the lease, so the wrapped connection is closed itself
            dbconnection.unwrap(Connection.class).close();
        }
        catch(SQLException sqlexception) { }
    }

    public synchronized void reapConnections()
    {
        long l = System.currentTimeMillis();
        long l1 = l - m_lTimeOut;
        // The loop iterates over a copy because removeConnection deletes from the live list.
        // Example: with a 60000 ms timeout at time 1,000,000 the cutoff is 940,000, so a leased
        // connection last used at 900,000 is removed only if validate() also fails.
        Enumeration enumeration = ((Vector)m_lstConnections.clone()).elements();
        if(enumeration == null)
        {
            return;
        }
        do
        {
            if(!enumeration.hasMoreElements())
            {
                break;
            }
            DBConnection dbconnection = (DBConnection)enumeration.nextElement();
            // Drop leased connections that timed out and no longer respond
            if(dbconnection.inUse() && l1 > dbconnection.getLastUse() && !dbconnection.validate())
            {
                removeConnection(dbconnection);
            }
        } while(true);
    }

    public synchronized void closeConnections()
    {
        // Removes and closes every wrapper, leased or not; this does not stop the reaper thread.
        Enumeration enumeration = ((Vector)m_lstConnections.clone()).elements();
        if(enumeration == null)
        {
            return;
        }
        do
        {
            if(!enumeration.hasMoreElements())
            {
                break;
            }
            DBConnection dbconnection = (DBConnection)enumeration.nextElement();
            removeConnection(dbconnection);
        } while(true);
    }

    public synchronized void returnConnection(DBConnection dbconnection)
    {
        synchronized(m_lstConnections)
        {
            // The wrapper stays in the list, so a later getConnection scan can lease it again.
            dbconnection.expireLease();
        }
    }

    public Connection getConnection()
        throws SQLException, ECException
    {
        synchronized(m_lstConnections)
        {
            // An unset URL fails with ECException code 1 before any scan or connection attempt.
            if(m_strURL == null || m_strURL.length() == 0)
            {
                throw new ECException("缺少数据库参数设置。", 1);
            }
            for(int i = 0; i < m_lstConnections.size(); i++)
            {
                DBConnection dbconnection = (DBConnection)m_lstConnections.elementAt(i);
                // The first wrapper in list order whose lease() returns true is reused. A new
                // connection is opened only when none does.
                if(dbconnection.lease())
                {
                    return dbconnection;
                }
            }

            // The list only grows below getPoolSize(). With size 10 and ten leased wrappers, the
            // eleventh caller gets an ECException, logged at fatal level.
            if(m_lstConnections.size() >= getPoolSize())
            {
                StringBuffer strBuffTemp = new StringBuffer("数据库正在被使用的连接数已经超过设置的PoolSize值");
                strBuffTemp.append(getPoolSize()).append("，URL:").append(getShowURL()).append("，请程序员检查是否有数据库使用后没有调用close()的情况。");
                ECException e = new ECException(strBuffTemp.toString(), 1);
                logger.fatal(strBuffTemp.toString(), e);
                throw e;
            }
            Properties properties;
            (properties = new Properties()).put("user", m_strUser);
            properties.put("password", m_strPassword);
            logger.debug((new StringBuffer("已有连接数：")).append(m_lstConnections.size()).append(" 准备连接:").append(getShowURL()).toString());
            DBConnection dbconnection1;
            try
            {
                dbconnection1 = new DBConnection(DriverManager.getConnection(m_strURL, properties),  this);
            }
            catch(SQLException e)
            {
            	StringBuffer strBuffTemp = new StringBuffer(150);
            	// Three SQLState and error-code pairs get a short error-level message, and
            	// anything else is logged at fatal level with the exception. Every case is also
            	// printed to standard error, and the SQLException is rethrown with the list
            	// unchanged.
            	if("08S01".equals(e.getSQLState()))
            	{
            		strBuffTemp.append("连接数据库失败：").append(getShowURL()).append("\r\n").append(e.getMessage());
                    logger.error(strBuffTemp);
            	}
            	else if(e.getErrorCode() == 4060 && "S1000".equals(e.getSQLState()))
            	{
            		strBuffTemp.append("数据库未为用户：").append(m_strUser).append(" 分配访问权限！\r\n数据库URL：").append(getShowURL());
                    logger.error(strBuffTemp);
            	}
            	else if(e.getErrorCode() == 18456 && "28000".equals(e.getSQLState()))
            	{
            		strBuffTemp.append("用户：").append(m_strUser).append(" 登录密码错误！\r\n数据库URL：").append(getShowURL());
                    logger.error(strBuffTemp);
            	}
            	else
            	{
            		strBuffTemp.append("获取数据库连接异常：ErrorCode=").append(e.getErrorCode()).append(" SQLState=").append(e.getSQLState()).append("\r\n数据库URL：").append(getShowURL()).append("\r\n").append(e.getMessage());
            		logger.fatal(strBuffTemp, e);
            	}
            	System.err.println(strBuffTemp);
                throw e;
            }
            // The new wrapper is leased before it joins the list, so it is already in use for
            // later scans.
            dbconnection1.lease();
            m_lstConnections.addElement(dbconnection1);
            return dbconnection1;
        }
    }

    public String getURL()
    {
        return m_strURL;
    }

    public String getShowURL()
    {
        return getShowURL(m_strURL);
    }

    // Returns the URL with its ";password=" part removed, for display and logging
    public static final String getShowURL(String sParam)
    {
        if(sParam != null)
        {
            int intPos;
            if((intPos = sParam.toLowerCase().indexOf(";password=")) > 0)
            {
                int intBetweenPos;
                if((intBetweenPos = sParam.indexOf(';', intPos + 10)) > 0)
                {
                    return (new StringBuffer()).append(sParam.substring(0, intPos)).append(sParam.substring(intBetweenPos)).toString();
                } else
                {
                    return sParam.substring(0, intPos);
                }
            } else
            {
                return sParam;
            }
        } else
        {
            return "";
        }
    }

    public int getPoolSize()
    {
        return m_nPoolSize;
    }

    private String m_strURL;
    private String m_strUser;
    private String m_strPassword;
    private Vector m_lstConnections;
    private long m_lTimeOut;
    private int m_nPoolSize;
    private DBConnectionReaper m_objReaper;
    private static final Logger logger;

    static 
    {
        logger = Logger.getLogger(ConnectionPool.class.getName());
    }
}
