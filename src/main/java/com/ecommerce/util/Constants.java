/*
 * Shared constants referenced by name from other classes, such as the approval-status switch in
 * EcPlatform. EC_TRUE and EC_FALSE are the strings "1" and "0", matching the column values
 * described in their comments, while every other group is an int code numbered from 1 within its
 * own prefix. The same number therefore means different things in different groups: 2 is both
 * ENCRYPTION_TYPE_REVERSABLE and DTE_LOGIC_TYPE_TOPTOBOTTOM, so a value must be read against its
 * prefix.
 */
package com.ecommerce.util;

/**
 * 名  称：常量接口类 <br>
 */
public interface Constants
{
    /** 责任主体：数据字典表列名principalId */
    public static final String EC_PRINCIPAL_ID = "principalId";
    /** 证书：数据字典表列名credential */
    public static final String EC_CREDENTIAL = "credential";

    /**
     * 常量接口：

     * 在数据字典表ec_description中，columnName等于EC_TRUE时为正常状态，此时能登录，进行各种操作。
     */
    public static final String EC_TRUE = "1";

    /**
     * 常量接口：

     * 在数据字典表ec_description中，columnName等于EC_FALSE时表示“此字段与此用户名无关联/不允许操作”，
     * 也可表示为“被冻结（失效）”，该字段禁止所有页面操作，直到状态调整为EC_TRUE。
     */
    public static final String EC_FALSE = "0";
    
    
    /**
     * 加密解密，不加密
     * */
    public static final int ENCRYPTION_TYPE_NONE = 1;

    /**
     * 加密解密，可逆加密 
     * */
    public static final int ENCRYPTION_TYPE_REVERSABLE = 2;

    /**
     * 加密解密，不可逆加密
     * */
    public static final int ENCRYPTION_TYPE_UNREVERSABLE = 3;

    /**
     * 传递数据分发逻辑：下级--〉上级
     * */
    public static final int DTE_LOGIC_TYPE_BOTTOMTOTOP = 1;

    /**
     * 传递数据分发逻辑：上级--〉下级
     * */
    public static final int DTE_LOGIC_TYPE_TOPTOBOTTOM = 2;

    /**
     * 传递数据分发逻辑：混合模式
     * */
    public static final int DTE_LOGIC_TYPE_MIXED = 3;

    /**
     * 传递数据分发逻辑：设置模式
     * */
    public static final int DTE_LOGIC_TYPE_SELECTOR = 4;

    /**
     * DTE_APPROVE_STATUS 正在处理
     * */
    public static final int DTE_APPROVE_STATUS_PROCESSING = 1;

    /**
     * DTE_APPROVE_STATUS 通过
     * */
    public static final int DTE_APPROVE_STATUS_PASS = 2;

    /**
     * DTE_APPROVE_STATUS 被否决
     * */
    public static final int DTE_APPROVE_STATUS_DENY = 3;

    /**
     * DTE_DECODE_TYPE 立即解密
     * */
    public static final int DTE_DECODE_TYPE_IMMEDIATELY = 1;

    /**
     * DTE_DECODE_TYPE 批量解密
     * */
    public static final int DTE_DECODE_TYPE_DAILY = 2;

    /**
     * DTE_TXB_TYPE 内部运转
     * */
    public static final int DTE_TXB_TYPE_INTERNAL = 1;

    /**
     * DTE_TXB_TYPE 外部转账
     * */
    public static final int DTE_TXB_TYPE_EXTERNAL = 2;

    /**
     * SYSTEM_ATTACH_TYPE iDTE附件
     * */
    public static final int SYSTEM_ATTACH_TYPE_IDTE = 1;

    /**
     * SYSTEM_ATTACH_TYPE 文件下载附件
     * */
    public static final int SYSTEM_ATTACH_TYPE_FILE_DOWNLOAD = 2;
    /**
     * The log-type codes start at 200 and so stay apart from the 1-based values of the other
     * groups.
     */
    public static final int LOG_TYPE_CHANGE_ROLE = 200;    //角色变动日志类型
    public static final int LOG_TYPE_PERMISSION = 201;  //权限日志类型
}
