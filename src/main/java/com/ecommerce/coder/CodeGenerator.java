package com.ecommerce.coder;

import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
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
    /** 生成代码的默认输出目录 */
    static final String DEFAULT_OUTPUT_DIR = "target/generated-code";
    /** 生成的源文件的编码 */
    private static final String SOURCE_ENCODING = "UTF-8";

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
    /** 生成代码的输出目录：config.properties 中的 system.coder.output.dir，没有时为 target/generated-code */
    protected String m_strOutputDir = getOutputDir();
    /** 源代码根目录 */
    protected String m_strSourceDir = m_strOutputDir + "/src/main/java";
    /** 测试源代码根目录 */
    protected String m_strTestSourceDir = m_strOutputDir + "/src/test/java";
    /** App源代码根目录（JSP页面和WEB-INF/mapping.properties所在的目录） */
    protected String m_strAppSourceDir = m_strOutputDir + "/src/main/webapp";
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
     * 生成代码的输出目录：config.properties 中 system.coder.output.dir 的值，没有或为空时为
     * target/generated-code。相对路径相对于程序启动时的当前目录。
     */
    public static String getOutputDir() {
        String strDir = Configuration.get("system.coder.output.dir", null);
        if (strDir == null || (strDir = strDir.trim()).length() == 0) {
            strDir = DEFAULT_OUTPUT_DIR;
        }
        // 去掉末尾的分隔符，以便直接拼接子目录
        while (strDir.length() > 1 && (strDir.endsWith("/") || strDir.endsWith("\\"))) {
            strDir = strDir.substring(0, strDir.length() - 1);
        }
        return strDir;
    }

    /**
     * 生成代码：读取表的字段，保留目标文件中START_OF_BLOCK与END_OF_BLOCK之间手工编写的代码，
     * 生成文件头、方法、示例方法，写入标记和类的结束括号，备份原文件后写入，最后生成其他内容（如Mapping配置）。
     */
    public void generate() throws Exception {
        initFromDBTable();

        if (m_strDataInstanceName == null) {
            m_strDataInstanceName = m_strDataClassName;
        }

        // 从已存在的文件中抽出手工编写的代码
        String strManualCode = "";
        if (isKeepManualCode() && m_objTargetFile != null && m_objTargetFile.isFile()) {
            strManualCode = readManualCode(new InputStreamReader(new FileInputStream(m_objTargetFile), SOURCE_ENCODING));
        }

        m_sbufSourceCode = new StringBuffer(20480);
        generateHeader();
        generateMethod();
        generateDemoMethod();

        m_sbufSourceCode.append("    ").append(START_OF_BLOCK).append(m_strEnterKey);
        m_sbufSourceCode.append("    ").append(START_OF_BLOCK_MEMO).append(m_strEnterKey);
        if (strManualCode.length() > 0) {
            // 首行的缩进在读取时已去掉，这里补回
            m_sbufSourceCode.append("    ").append(strManualCode).append(m_strEnterKey);
        }
        m_sbufSourceCode.append("    ").append(END_OF_BLOCK_MEMO).append(m_strEnterKey);
        m_sbufSourceCode.append("    ").append(END_OF_BLOCK).append(m_strEnterKey);
        m_sbufSourceCode.append("}").append(m_strEnterKey);

        if (!m_objTargetPackage.exists() && !m_objTargetPackage.mkdirs()) {
            throw new ECException("无法创建目录：" + m_objTargetPackage.getAbsolutePath());
        }

        // 备份文件
        if (m_bBackup && m_objTargetFile.exists()) {
            Utility.copyFile(m_objTargetFile, m_objBackupFile);
        }

        PrintWriter objWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(m_objTargetFile), SOURCE_ENCODING));
        try {
            objWriter.print(m_sbufSourceCode.toString());
            objWriter.flush();
            if (objWriter.checkError()) {
                throw new ECException("写入文件失败：" + m_objTargetFile.getAbsolutePath());
            }
        } finally {
            objWriter.close();
        }
        logger.info("已生成：" + m_objTargetFile.getAbsolutePath());

        generateOther();
    }

    /**
     * 读出文件中第一个START_OF_BLOCK与END_OF_BLOCK之间手工编写的代码（跳过两行说明），
     * 去掉首行的缩进和末尾的换行；读完后关闭objReader。
     */
    protected String readManualCode(Reader objReader) throws IOException {
        StringBuffer sb = new StringBuffer(2048);
        BufferedReader br = new BufferedReader(objReader);
        try {
            boolean bIsMark = false;
            String strLine;
            while ((strLine = br.readLine()) != null) {
                String strTrimLine = strLine.trim();
                if (START_OF_BLOCK.equals(strTrimLine)) {
                    bIsMark = true;
                } else if (START_OF_BLOCK_MEMO.equals(strTrimLine) || END_OF_BLOCK_MEMO.equals(strTrimLine)) {
                    // 跳过不处理
                } else if (END_OF_BLOCK.equals(strTrimLine)) {
                    break;
                } else if (bIsMark) {
                    if (sb.length() == 0) {
                        // 去掉首行的缩进，块开头的空行也随之去掉
                        int nCount = 0;
                        while (nCount < strLine.length() && (strLine.charAt(nCount) == ' ' || strLine.charAt(nCount) == '\t')) {
                            nCount++;
                        }
                        sb.append(strLine.substring(nCount));
                    } else {
                        sb.append(m_strEnterKey).append(strLine);
                    }
                }
            }
        } finally {
            br.close();
        }

        // 去掉末尾的换行
        int nLength = sb.length();
        while (nLength > 0 && (sb.charAt(nLength - 1) == '\r' || sb.charAt(nLength - 1) == '\n')) {
            sb.setLength(--nLength);
        }
        return sb.toString();
    }

    /**
     * 从数据库的表结构导入字段数据：按表中的顺序为每个字段生成一个CodeField（第一个字段为ID字段），
     * 并设置各m_bHas…Col标志。
     */
    protected void initFromDBTable() throws SQLException, ECException {
        String strTable = m_strSourceTableName == null ? "" : m_strSourceTableName.trim();
        if (strTable.length() == 0) {
            throw new ECException("请输入数据表名称。");
        }
        // 表名拼入SQL语句，只接受（可带模式名的）标识符
        if (!strTable.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?")) {
            throw new ECException("数据表名称不正确：" + strTable);
        }

        // 没有设置数据库配置时使用默认配置（app.db.*）
        if (isEmpty(m_strDBDataSource) && isEmpty(m_strDBPoolName) && isEmpty(m_strDBProviderName)) {
            setDBConfName(m_strDBConfName);
        }

        m_lstColField.clear();
        m_bHasBinaryCol = false;
        m_bHasFileCol = false;
        m_bHasDateCol = false;
        m_bHasCreateTimeCol = false;
        m_bHasModifiedByCol = false;
        m_bHasLastModifiedDateCol = false;
        m_bHasSearchCol = false;
        m_bHasTreeCol = false;

        boolean bHasCurrentLevelCol = false, bHasRootRefCol = false, bHasIsLastLevelCol = false;
        DatabaseManager objBroker = new DatabaseManager(m_strDBDataSource, m_strDBPoolName, m_strDBProviderName);
        Statement objStatement = null;
        ResultSet objResultSet = null;
        try {
            Connection objConnection = objBroker.getConnection();
            objStatement = objConnection.createStatement();
            objResultSet = objStatement.executeQuery("SELECT * FROM " + strTable + " WHERE 1=0");
            ResultSetMetaData objMetaData = objResultSet.getMetaData();

            int nColCount = objMetaData.getColumnCount();
            boolean bFirstSearchCol = true;
            for (int i = 1; i <= nColCount; i++) {
                int nType = objMetaData.getColumnType(i);
                CodeField objField = new CodeField(i, objMetaData.getColumnName(i), nType, getTypeIndex(nType, objMetaData.getScale(i)));
                objField.setIsIDCol(i == 1);
                if (bFirstSearchCol && objField.canSearch()) {
                    objField.setFirstSearchCol(true);
                    bFirstSearchCol = false;
                }
                m_lstColField.add(objField);

                m_bHasBinaryCol |= objField.isBinaryCol();
                m_bHasFileCol |= objField.isFileCol();
                m_bHasDateCol |= objField.isDateCol();
                m_bHasCreateTimeCol |= objField.isCreateTimeCol();
                m_bHasModifiedByCol |= objField.isLastModifyedByCol();
                m_bHasLastModifiedDateCol |= objField.isLastModifyedDateCol();
                m_bHasSearchCol |= objField.canSearch();
                bHasCurrentLevelCol |= objField.isCurrentLevelCol();
                bHasRootRefCol |= objField.isRootRefCol();
                bHasIsLastLevelCol |= objField.isIsLastLevelCol();
            }
        } finally {
            try {
                if (objResultSet != null) objResultSet.close();
                if (objStatement != null) objStatement.close();
            } finally {
                objBroker.close();
            }
        }

        // 生成的树形结构代码使用CURRENT_LEVEL、ROOT_REF和IS_LAST_LEVEL三个字段
        m_bHasTreeCol = bHasCurrentLevelCol && bHasRootRefCol && bHasIsLastLevelCol;

        if (m_lstColField.isEmpty()) {
            throw new ECException("数据表没有字段：" + strTable);
        }
    }

    /**
     * java.sql.Types的类型对应的CodeField类型：文本为VARCHAR，CLOB为CLOB，整数和小数位为0的数值为INTEGER，
     * 其他数值为DOUBLE，日期时间为DATE，二进制为BINARY。
     */
    private static int getTypeIndex(int nType, int nScale) {
        switch (nType) {
            case Types.CLOB:
            case Types.NCLOB:
                return CodeField.TYPE_CLOB;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return CodeField.TYPE_BINARY;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return CodeField.TYPE_DATE;
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                return CodeField.TYPE_INTEGER;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return nScale > 0 ? CodeField.TYPE_DOUBLE : CodeField.TYPE_INTEGER;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return CodeField.TYPE_DOUBLE;
            default:
                return CodeField.TYPE_VARCHAR;
        }
    }

    private static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 设置数据库配置名称，并按 config.properties 中的 app.&lt;名称&gt;.datasource、app.&lt;名称&gt;.pool.name、
     * app.&lt;名称&gt;.providername 设置连接方式。名称为空时使用 app.db.*。
     * @return 配置正确时返回true
     */
    public boolean setDBConfName(String strDBConfName) {
        m_strDBConfName = isEmpty(strDBConfName) ? null : strDBConfName.trim();
        String strConf = m_strDBConfName != null ? m_strDBConfName : "db";

        m_strDBDataSource = Configuration.get("app." + strConf + ".datasource", "");
        m_strDBPoolName = Configuration.get("app." + strConf + ".pool.name", "");
        m_strDBProviderName = Configuration.get("app." + strConf + ".providername", null);

        if (isEmpty(m_strDBDataSource) && isEmpty(m_strDBPoolName) && isEmpty(m_strDBProviderName)) {
            m_strErrorMessage = new StringBuffer("数据库配置“").append(strConf).append("”不存在：config.properties中没有app.").append(strConf)
                    .append(".datasource、app.").append(strConf).append(".pool.name或app.").append(strConf).append(".providername。").toString();
            logger.error(m_strErrorMessage);
            return false;
        }
        return true;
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
        m_strDataInstanceName = strDataClassName;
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

    /**
     * 设置源代码根目录；已确定的目标目录和文件随之移到新目录下。
     */
    public void setSourceDir(String strSourceDir) {
        m_strSourceDir = strSourceDir;
        if (m_objTargetPackage != null) {
            m_objTargetPackage = new File(m_strSourceDir + File.separatorChar + m_strPackageName.replace('.', '/') + "/");
            if (m_objTargetFile != null) {
                m_objTargetFile = new File(m_objTargetPackage, m_objTargetFile.getName());
            }
            if (m_objBackupFile != null) {
                m_objBackupFile = new File(m_objTargetPackage, m_objBackupFile.getName());
            }
        }
    }

    public void setAppSourceDir(String strAppSourceDir) {
        m_strAppSourceDir = strAppSourceDir;
    }

    public String getAppSourceDir() {
        return m_strAppSourceDir;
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
