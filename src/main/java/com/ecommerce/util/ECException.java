/*
 * Checked exception that carries an optional integer error code alongside its message.
 * Constructors without a code leave it at 0, those without a message use a fixed default text, and
 * the wrapping constructors take the cause's message and keep the cause.
 */
package com.ecommerce.util;

/**
 * 
 * 名 称：支付平台公共异常类 <br>
 */
public class ECException
        extends Exception
{
    public static final long serialVersionUID = 1L;
    public static final int ERR_DBPOOL_NOT_CONFIG = 1; // 没有配置数据池
    public static final int ERR_DBPOOL_NO_CONNECT = 2; // 无数据库连接
    /**
     * 0 means no code was given.
     */
    private int m_nErrorCode = 0;

    public ECException()
    {
        super("Ecommerce excepton found!");
    }

    public ECException(int nErrorCode)
    {
        super("Ecommerce excepton found!");
        m_nErrorCode = nErrorCode;
    }

    /**
     * A null argument throws NullPointerException here, since getMessage is called on it.
     */
    public ECException(Exception exception)
    {
        super(exception.getMessage(), exception);
    }

    public ECException(Exception exception, int nErrorCode)
    {
        super(exception.getMessage(), exception);
        m_nErrorCode = nErrorCode;
    }

    public ECException(String strMessage)
    {
        super(strMessage);
    }

    public ECException(String strMessage, int nErrorCode)
    {
        super(strMessage);
        m_nErrorCode = nErrorCode;
    }

    public int getErrorCode()
    {
        return m_nErrorCode;
    }

    public void setErrorCode(int nErrorCode)
    {
        m_nErrorCode = nErrorCode;
    }
}
