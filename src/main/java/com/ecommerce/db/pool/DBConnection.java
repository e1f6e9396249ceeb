package com.ecommerce.db.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Pool wrapper around a physical Connection. It adds a lease flag and the time of the last lease,
 * and most calls pass straight through to the wrapped connection.
 */
public class DBConnection
    implements Connection
{

    /**
     * A new wrapper starts idle with timestamp 0, so getLastUse returns 0 until the first lease.
     */
    public DBConnection(Connection connection,  ConnectionPool connectionpool)
    {
        m_Conn = connection;
        m_Pool = connectionpool;
        m_InUse = false;
        m_TimeStamp = 0L;
    }

    public void clearWarnings()
        throws SQLException
    {
        m_Conn.clearWarnings();
    }

    /**
     * Hands the lease back to the pool instead of closing the wrapped connection. Callers must
     * call close to make it reusable and must not use it afterwards.
     */
    public void close()
        throws SQLException
    {
        m_Pool.returnConnection(this);
    }

    public void commit()
        throws SQLException
    {
        m_Conn.commit();
    }

    public Statement createStatement()
        throws SQLException
    {
        return m_Conn.createStatement();
    }

    public Statement createStatement(int i, int j)
        throws SQLException
    {
        return m_Conn.createStatement(i, j);
    }

    public Statement createStatement(int i, int j, int k)
        throws SQLException
    {
        return null;
    }

    /**
     * ConnectionPool.returnConnection calls this while holding both the pool lock and the list
     * lock.
     */
    protected void expireLease()
    {
        m_InUse = false;
    }

    public boolean getAutoCommit()
        throws SQLException
    {
        return m_Conn.getAutoCommit();
    }

    public String getCatalog()
        throws SQLException
    {
        return m_Conn.getCatalog();
    }

    /**
     * Gives package code the wrapped connection. Closing it directly bypasses the pool's lease
     * tracking.
     */
    protected Connection getConnection()
    {
        return m_Conn;
    }

    public int getHoldability()
        throws SQLException
    {
        return m_Conn.getHoldability();
    }

    /**
     * Time of the last successful lease, in milliseconds since the epoch. Returning the connection
     * or running statements does not update it.
     */
    public long getLastUse()
    {
        return m_TimeStamp;
    }

    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        return m_Conn.getMetaData();
    }

    public int getTransactionIsolation()
        throws SQLException
    {
        return m_Conn.getTransactionIsolation();
    }

    public Map getTypeMap()
        throws SQLException
    {
        return m_Conn.getTypeMap();
    }

    public SQLWarning getWarnings()
        throws SQLException
    {
        return m_Conn.getWarnings();
    }

    public boolean inUse()
    {
        return m_InUse;
    }

    public boolean isClosed()
        throws SQLException
    {
        return m_Conn.isClosed();
    }

    public boolean isReadOnly()
        throws SQLException
    {
        return m_Conn.isReadOnly();
    }

    /**
     * Synchronized so that two callers scanning the pool cannot both take the same idle
     * connection. If the connection is already leased, it returns false and leaves the timestamp
     * unchanged.
     */
    public synchronized boolean lease()
    {
        if(m_InUse)
        {
            return false;
        } else
        {
            m_InUse = true;
            m_TimeStamp = System.currentTimeMillis();
            return true;
        }
    }

    public String nativeSQL(String s)
        throws SQLException
    {
        return m_Conn.nativeSQL(s);
    }

    public CallableStatement prepareCall(String s)
        throws SQLException
    {
        return m_Conn.prepareCall(s);
    }

    public CallableStatement prepareCall(String s, int i, int j)
        throws SQLException
    {
        return m_Conn.prepareCall(s, i, j);
    }

    public CallableStatement prepareCall(String s, int i, int j, int k)
        throws SQLException
    {
        return null;
    }

    public PreparedStatement prepareStatement(String s)
        throws SQLException
    {
        return m_Conn.prepareStatement(s);
    }

    public PreparedStatement prepareStatement(String s, int i)
        throws SQLException
    {
        return null;
    }

    public PreparedStatement prepareStatement(String s, int i, int j)
        throws SQLException
    {
        return m_Conn.prepareStatement(s, i, j);
    }

    public PreparedStatement prepareStatement(String s, int i, int j, int k)
        throws SQLException
    {
        return null;
    }

    public PreparedStatement prepareStatement(String s, int ai[])
        throws SQLException
    {
        return null;
    }

    public PreparedStatement prepareStatement(String s, String as[])
        throws SQLException
    {
        return null;
    }

    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
    }

    public void rollback()
        throws SQLException
    {
        m_Conn.rollback();
    }

    public void rollback(Savepoint savepoint)
        throws SQLException
    {
    }

    public void setAutoCommit(boolean flag)
        throws SQLException
    {
        m_Conn.setAutoCommit(flag);
    }

    public void setCatalog(String s)
        throws SQLException
    {
        m_Conn.setCatalog(s);
    }

    public void setHoldability(int i)
        throws SQLException
    {
        m_Conn.setHoldability(i);
    }

    public void setReadOnly(boolean flag)
        throws SQLException
    {
        m_Conn.setReadOnly(flag);
    }

    public Savepoint setSavepoint()
        throws SQLException
    {
        return null;
    }

    public Savepoint setSavepoint(String s)
        throws SQLException
    {
        return null;
    }

    public void setTransactionIsolation(int i)
        throws SQLException
    {
        m_Conn.setTransactionIsolation(i);
    }

    public void setTypeMap(Map map)
        throws SQLException
    {
        m_Conn.setTypeMap(map);
    }

    /**
     * Uses a metadata call as a liveness probe. Any exception, including a runtime one, counts as
     * a dead connection, and reaping relies on that false result.
     */
    public boolean validate()
    {
        try
        {
            m_Conn.getMetaData();
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    public java.sql.Blob createBlob() throws SQLException {
		return m_Conn.createBlob();
	}

	public java.sql.Clob createClob() throws SQLException {
		return m_Conn.createClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException {
		return m_Conn.createSQLXML();
	}

    public void abort(Executor executor) throws SQLException {
        m_Conn.abort(executor);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return m_Conn.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return m_Conn.unwrap(iface);
    }

    public boolean isValid(int timeout) throws SQLException {
        return m_Conn.isValid(timeout);
    }

    public void setSchema(String schema) throws SQLException {
        m_Conn.setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return m_Conn.getSchema();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        m_Conn.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return m_Conn.getNetworkTimeout();
    }

	public NClob createNClob() throws SQLException {
		return null;
	}

	public void setClientInfo(String name, String value)  throws java.sql.SQLClientInfoException
	{
		this.m_Conn.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties)  throws java.sql.SQLClientInfoException
	{
		this.m_Conn.setClientInfo(properties);
	}

	public String getClientInfo(String name)  throws SQLException
	{
		return this.m_Conn.getClientInfo(name);
	}

	public Properties getClientInfo()  throws SQLException
	{
		return this.m_Conn.getClientInfo();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		return null;
	}

    private Connection m_Conn;
    private ConnectionPool m_Pool;
    private boolean m_InUse;
    private long m_TimeStamp;
}
