/*
 * A background thread that sleeps for its delay and then calls ConnectionPool.reapConnections,
 * repeating until isInterrupted() is true at the top of the loop.
 */
package com.ecommerce.db.pool;

class DBConnectionReaper extends Thread
{

    public DBConnectionReaper(ConnectionPool connectionpool)
    {
        // 0x493e0 is 300000 ms, or five minutes, the delay that ConnectionPool's constructor gets
        // through this one-argument form.
        m_lDelay = 0x493e0L;
        m_objPool = connectionpool;
        setThreadInfo();
    }

    public DBConnectionReaper(ConnectionPool connectionpool, long l)
    {
        this(connectionpool);
        setThreadInfo();
        // Delays of 100 ms or less are replaced by 1000 ms.
        if(l > 100L)
        {
            m_lDelay = l;
        } else
        {
            m_lDelay = 1000L;
        }
    }

    public void run()
    {
        do
        {
            if(isInterrupted())
            {
                break;
            }
            try
            {
                Thread.sleep(m_lDelay);
            }
            catch(InterruptedException interruptedexception) { }
            m_objPool.reapConnections();
        } while(true);
    }

    private void setThreadInfo()
    {
        try
        {
            setPriority(5);
        }
        catch(NullPointerException nullpointerexception) { }
        catch(SecurityException securityexception) { }
        try
        {
            setDaemon(true);
        }
        catch(Exception exception) { }
        // The name carries the pool's current getPoolSize(). When the reaper is built from
        // ConnectionPool's constructor, that is still the default 10.
        setName((new StringBuffer("数据库连接自动回收")).append(m_objPool.getPoolSize()).toString());
    }

    private ConnectionPool m_objPool;
    private long m_lDelay;
}
