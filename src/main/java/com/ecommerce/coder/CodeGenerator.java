package com.ecommerce.coder;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 代码生成器基类
 */
public abstract class CodeGenerator {

    /** 缓存的本类Class对象 */
    static Class codeGeneratorClass;

    /** 日志Logger */
    private static final Logger logger = Logger.getLogger(codeGeneratorClass != null ? codeGeneratorClass : (codeGeneratorClass = classForName(
            "com.ecommerce.coder.CodeGenerator")));

    /** 代码块开始标记标记1 */
    protected static final String START_OF_BLOCK = "// START-OF-BLOCK-####-DO-NOT-EDIT-THIS-LINE--------DO-NOT-EDIT-THIS-LINE--####ADD-YOUR-CODE-WITHIN-THIS-BLOCK####";
    /** 代码块开始标记标记2 */
    protected static final String START_OF_BLOCK_MEMO = "// 手工编写的代码从这里开始";
    /** 代码块结束标记标记1 */
    protected static final String END_OF_BLOCK = "// END-OF-BLOCK-####-DO-NOT-EDIT-THIS-LINE--------DO-NOT-EDIT-THIS-LINE--####ADD-YOUR-CODE-WITHIN-THIS-BLOCK####";
    /** 代码块结束标记标记2 */
    protected static final String END_OF_BLOCK_MEMO = "// 手工编写的代码不能超过此处";

    /** 标准创建时间列名称 */
    protected static final String COL_NAME_CREATE_TIME = "createtime";
    /** 标准最后更新者标准列名称 */
    protected static final String COL_NAME_LAST_MODIFIED_BY = "lastmodifiedby";
    /** 标准最后更新时间列名称 */
    protected static final String COL_NAME_LAST_MODIFIED_DATE = "lastmodifieddate";
    /** 标准图片列前缀字符串 */
    protected static final String COL_NAME_PIC_PREFIX = "PIC_";
    /** 标准图片列后缀字符串 */
    protected static final String COL_NAME_PIC_SUFFIX = "_PIC";
    /** 标准文件列前缀字符串 */
    protected static final String COL_NAME_FILE_PREFIX = "FILE_";
    /** 标准文件列后缀字符串 */
    protected static final String COL_NAME_FILE_SUFFIX = "_FILE";

    /** 源表格数据源名称 */
    protected String m_strDBDataSource = "";
    /** 源表格数据池名称 */
    protected String m_strDBPoolName = "";
    /** 源表格数据库驱动名称 */
    protected String m_strDBProviderName = null;
    /** 生成的数据类，辅助类，命令类的包名 */
    protected String m_strPackageName = "";
    /** 生成的数据类，辅助类，命令类使用的额外Import清单 */
    protected String m_strImportString = "";
    /** 源表格名称 */
    protected String m_strSourceTableName = "";
    /** 数据类的名称 */
    protected String m_strDataClassName = "";
    /** 类的显示名称 */
    protected String m_strClassShowName;
    /** 如果是Oracle数据库，对应表的Sequence名称 */
    protected String m_strDBOracleSequenceNamePlaceholder_unused_never = null;
}
