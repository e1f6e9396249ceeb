package com.ecommerce.coder;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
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

    /** 换行符 */
    protected String m_strEnterKey = System.getProperty("line.separator");
    /** 生成的源代码 */
    protected StringBuffer m_sbufSourceCode = new StringBuffer();
    /** 表的字段（CodeField），按表中的顺序 */
    protected List<CodeField> m_lstColField = new Vector<CodeField>();
    /** 源代码根目录 */
    protected String m_strSourceDir = ".";
    /** 测试源代码根目录 */
    protected String m_strTestSourceDir;
    /** App源代码根目录 */
    protected String m_strAppSourceDir;
    /** 目标包所在的目录 */
    protected File m_objTargetPackage;
    /** 生成的目标文件 */
    protected File m_objTargetFile;
    /** 备份文件 */
    protected File m_objBackupFile;
    /** 辅助类的名称 */
    protected String m_strHelperClassName;
    /** 命令类的名称 */
    protected String m_strCommandClassName;
    /** 数据类实例的名称 */
    protected String m_strDataInstanceName;
    /** Oracle数据库的Sequence名称 */
    protected String m_strOracleSequenceName;
    /** 作者 */
    protected String m_strAuthor;
    /** 数据库配置名称 */
    protected String m_strDBConfName;
    /** 错误信息 */
    protected String m_strErrorMessage;
    /** 是否自动记录日志 */
    protected boolean m_bAutoLog;
    /** 是否每个字段的set方法紧跟get方法 */
    protected boolean m_bSetAfterGet;
    /** 是否生成树形结构对象 */
    protected boolean m_bTreeObject;
    /** 是否用于App */
    protected boolean m_bForApp;
    /** 是否支持多条删除 */
    protected boolean m_bMultiDelete;
    /** 是否使用MongoDB保存文件 */
    protected boolean m_bUseMongoDBFile;
    /** 是否备份已存在的文件 */
    protected boolean m_bBackup;
    /** 是否保留手工编写的代码 */
    protected boolean m_bKeepManualCode;
    /** 是否包含二进制字段 */
    protected boolean m_bHasBinaryCol;
    /** 是否包含文件字段 */
    protected boolean m_bHasFileCol;
    /** 是否包含日期字段 */
    protected boolean m_bHasDateCol;
    /** 是否包含创建时间字段 */
    protected boolean m_bHasCreateTimeCol;
    /** 是否包含最后更新者字段 */
    protected boolean m_bHasModifiedByCol;
    /** 是否包含最后更新时间字段 */
    protected boolean m_bHasLastModifiedDateCol;
    /** 是否包含可查询的字段 */
    protected boolean m_bHasSearchCol;
    /** 是否包含树形结构的字段 */
    protected boolean m_bHasTreeCol;

    /**
     * Turns the checked exception into an Error so this can be called from the static initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** 生成文件头 */
    protected abstract void generateHeader();

    /** 生成方法 */
    protected abstract void generateMethod();

    /** 生成示例方法 */
    protected abstract void generateDemoMethod();

    /** 生成其他的内容，例如Mapping配置 */
    protected abstract void generateOther();

    /**
     * 生成代码。
     */
    public void generate() throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * 从数据库的表结构导入字段数据。
     */
    protected void initFromDBTable() throws SQLException, ECException {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * 设置数据库配置名称。
     * @return 配置正确时返回true
     */
    public boolean setDBConfName(String strDBConfName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getDBConfName() {
        return m_strDBConfName;
    }

    /**
     * 设置数据类类名，同时设置辅助类和命令类的类名。
     */
    public void setDataClassName(String strDataClassName) {
        m_strDataClassName = strDataClassName;
        m_strHelperClassName = strDataClassName + "Helper";
        m_strCommandClassName = strDataClassName + "Command";
    }

    public String getDataClassName() {
        return m_strDataClassName;
    }

    public void setSourceTableName(String strSourceTableName) {
        m_strSourceTableName = strSourceTableName;
    }

    public String getSourceTableName() {
        return m_strSourceTableName;
    }

    public void setClassShowName(String strClassShowName) {
        m_strClassShowName = strClassShowName;
    }

    public String getClassShowName() {
        return m_strClassShowName;
    }

    public void setOracleSequenceName(String strOracleSequenceName) {
        m_strOracleSequenceName = strOracleSequenceName;
    }

    public String getOracleSequenceName() {
        return m_strOracleSequenceName;
    }

    public void setAuthor(String strAuthor) {
        m_strAuthor = strAuthor;
    }

    public String getAuthor() {
        return m_strAuthor;
    }

    public void setPackageName(String strPackageName) {
        m_strPackageName = strPackageName;
    }

    public String getPackageName() {
        return m_strPackageName;
    }

    public void setSourceDir(String strSourceDir) {
        m_strSourceDir = strSourceDir;
    }

    public void setAppSourceDir(String strAppSourceDir) {
        m_strAppSourceDir = strAppSourceDir;
    }

    public String getErrorMessage() {
        return m_strErrorMessage;
    }

    public void setBackup(boolean bBackup) {
        m_bBackup = bBackup;
    }

    public void setKeepManualCode(boolean bKeepManualCode) {
        m_bKeepManualCode = bKeepManualCode;
    }

    public boolean isKeepManualCode() {
        return m_bKeepManualCode;
    }

    public void setTreeObject(boolean bTreeObject) {
        m_bTreeObject = bTreeObject;
    }

    public boolean isTreeObject() {
        return m_bTreeObject;
    }

    public void setAutoLog(boolean bAutoLog) {
        m_bAutoLog = bAutoLog;
    }

    public void setForApp(boolean bForApp) {
        m_bForApp = bForApp;
    }

    public boolean isForApp() {
        return m_bForApp;
    }

    public void setSetAfterGet(boolean bSetAfterGet) {
        m_bSetAfterGet = bSetAfterGet;
    }

    public void setUseMongoDBFile(boolean bUseMongoDBFile) {
        m_bUseMongoDBFile = bUseMongoDBFile;
    }

    public void setMultiDelete(boolean bMultiDelete) {
        m_bMultiDelete = bMultiDelete;
    }

    /**
     * 表中是否包含树形结构必须的字段。
     */
    public boolean hasTreeCol() {
        return m_bHasTreeCol;
    }
}
