/*
 * Writes the Java source of a database helper class for one data class by appending text to the
 * inherited m_sbufSourceCode buffer. The constructor fixes the target package, the import block
 * and the output folder. setDataClassName then fixes the helper class name and the target and
 * backup files, so it has to run after the constructor and before any generate step that writes
 * m_strDataClassName or m_strHelperClassName. generateHeader writes the package line, imports,
 * class declaration and two static fields. generateMethod then writes the members in a fixed order
 * through private generate methods that only read generator fields and append text. The emitted
 * class extends ParentHelper and passes most of its work to inherited overloads that take a data
 * object.
 */
package com.ecommerce.coder;

import com.ecommerce.util.Utility;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 数据处理类源程序生成器。
 */
public class HelperClassCodeGenerator extends CodeGenerator
{
    /**
     * 日志对象。
     */
    private static final Logger logger = Logger.getLogger(HelperClassCodeGenerator.class);

    /**
     * 构造函数。<br/>
     * Constructor HelperClassCodeGenerator()
     */
    public HelperClassCodeGenerator()
    {
        // Delegates with a null base package, which the other constructor treats the same as an
        // empty one, so the generated helpers go into com.ecommerce.helper.
        this(null);  
    }

    /**
     * 构造函数。<br/>
     * Constructor HelperClassCodeGenerator()
     * @param strBasePackage 基础包。
     */
    public HelperClassCodeGenerator(String strBasePackage)
    {
        // Calls the CodeGenerator constructor explicitly. The inherited fields read below, such as
        // m_strEnterKey and m_strSourceDir, are used with whatever values they hold once it
        // returns.
        super();
        
        // Only a non-null, non-empty base package is used. For example "com.shop" yields the
        // package "com.shop.helper", while null or "" falls back to the fixed default.
        if (strBasePackage != null && strBasePackage.length() > 0)
        {
            m_strPackageName = new StringBuffer().append(strBasePackage)
                                                 .append(".helper")
                                                 .toString();
        }
        else
        {
            m_strPackageName = "com.ecommerce.helper";
        }
        
        // strInitPackage is the package prefix up to and including its last dot, for example
        // "com.shop." for "com.shop.helper". It decides whether the import block gets an extra
        // data-package import.
        String strInitPackage;
        // If the last dot is missing (index -1) or sits at position 0, there is no parent package
        // to take, so the prefix is left empty.
        if (m_strPackageName.lastIndexOf('.') <= 0)
        {
            strInitPackage = "";
        }
        else
        {
            // The substring keeps the trailing dot so that "data.*;" can be appended directly.
            // With the default package the prefix is "com.ecommerce.", which equals the string
            // compared in the import block, so no extra import is written because
            // com.ecommerce.data.* is already listed. With "com.shop.helper" the block gains
            // "import com.shop.data.*;" followed by two line breaks.
            strInitPackage = m_strPackageName.substring(0, m_strPackageName.lastIndexOf('.') + 1);
        }
        
        /**
         * 必须引入的包名。
         */
        m_strImportString = new StringBuffer().append("import org.apache.log4j.Logger;")
                                              .append(m_strEnterKey)
                                              .append(m_strEnterKey)
                                              .append("import com.business.b2c.util.LongList;")
                                              .append(m_strEnterKey)
                                              .append("import com.business.b2c.util.StringList;")
                                              .append(m_strEnterKey)
                                              .append(!"com.ecommerce.".equals(strInitPackage) 
                                                          ? new StringBuffer("import ").append(strInitPackage)
                                                                                       .append("data.*;")
                                                                                       .append(m_strEnterKey)
                                                                                       .append(m_strEnterKey)
                                                                                       .toString() 
                                                          : "")
                                              .append("import com.ecommerce.data.*;")
                                              .append(m_strEnterKey)
                                              .append("import com.ecommerce.db.*;")
                                              .append(m_strEnterKey)
                                              .append("import com.ecommerce.helper.*;")
                                              .append(m_strEnterKey)
                                              .append("import com.ecommerce.util.*;")
                                              .toString();
        
        /**
         * 目标源文件夹路径。
         */
        m_objTargetPackage = new File(
                new StringBuffer().append(m_strSourceDir)
                        .append(File.separatorChar)
                        .append(m_strPackageName.replace('.', '/'))
                        .append("/")
                        .toString());
        
        // The target folder is m_strSourceDir, the platform separator, then the package with its
        // dots turned into slashes, then a trailing slash, for example <source
        // dir>/com/shop/helper/. java.io.File accepts forward slashes on Windows as well as
        // Unix-like systems. Logging the absolute path shows where the helper source will be
        // written before any file is created.
        logger.info(new StringBuffer("源程序生成到：").append(m_objTargetPackage.getAbsolutePath()).toString());
    }
    
    /**
     * Writes getDataClass(), declared final in the generated class so a subclass of the helper
     * cannot change which data class it serves. The class literal is built from
     * m_strDataClassName, so if setDataClassName has not run, StringBuffer writes the text
     * "null.class".
     */
    private void generateAbstractMethods()
    {
        // The javadoc lines are emitted with four- and five-space indents so that they line up
        // inside the generated class body.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取当前Helper类所处理的数据的类型。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 所有Helper类必须实现此方法。返回的类类型一般为 ParentObject 的子类。").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public final Class getDataClass()").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        return ").append(m_strDataClassName).append(".class;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Writes the transactional add() for tree-shaped data. generateMethod calls it only when both
     * m_bTreeObject and m_bHasTreeCol are set, because the emitted body calls getCurrentLevel()
     * and setRootRef() on the data object.
     */
    private void generateAddMethods()
    {
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 添加数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method add() is used for adding data into database and return the primary key with transaction.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // Generated names are built by prefixing. With m_strDataClassName "Product" this line
        // reads "public String add(Product objProduct) throws ECException". The local key variable
        // is "str" plus m_strDataInstanceName plus "ID".
        m_sbufSourceCode.append("    public String add(").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(") throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            String str").append(m_strDataInstanceName).append("ID;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // In the emitted method, startTransaction() comes before generateID. Key generation and
        // the insert therefore fall inside the same transaction, which commitTransaction() or
        // rollbackTransaction() later ends.
        m_sbufSourceCode.append("            startTransaction();").append(m_strEnterKey);
        // The new ID is stored as the primary key before the root check, because a top-level node
        // reuses that same ID as its root reference.
        m_sbufSourceCode.append("            str").append(m_strDataInstanceName).append("ID = generateID(obj").append(m_strDataClassName).append(");").append(m_strEnterKey);
        m_sbufSourceCode.append("            obj").append(m_strDataClassName).append(".setPrimaryKey(str").append(m_strDataInstanceName).append("ID);").append(m_strEnterKey);
        // "1".equals(...) puts the literal first, so a data object whose level is null skips the
        // root assignment instead of throwing. A node at level "1" gets its own ID as its root
        // reference. Any other level keeps the root reference it already carries.
        m_sbufSourceCode.append("            if (\"1\".equals(obj").append(m_strDataClassName).append(".getCurrentLevel()))").append(m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        m_sbufSourceCode.append("                obj").append(m_strDataClassName).append(".setRootRef(str").append(m_strDataInstanceName).append("ID);").append(m_strEnterKey);
        m_sbufSourceCode.append("            }").append(m_strEnterKey);
        // _add writes the row inside the open transaction. The generated method returns the ID
        // only after commitTransaction() has completed.
        m_sbufSourceCode.append("            _add(obj").append(m_strDataClassName).append(");").append(m_strEnterKey);
        m_sbufSourceCode.append("            commitTransaction();").append(m_strEnterKey);
        m_sbufSourceCode.append("            return str").append(m_strDataInstanceName).append("ID;").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        // Any exception, including one raised by the commit, is logged, rolled back and rethrown
        // wrapped in ECException. Callers of the generated add() therefore only ever catch
        // ECException.
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"添加数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            rollbackTransaction();").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Writes three constructors. The first is a no-argument constructor whose database settings
     * are fixed at generation time. The second chooses a configuration name at run time. The third
     * reuses an existing DatabaseManager.
     */
    private void generateConstructor()
    {
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 构造函数。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * Constructor ").append(m_strHelperClassName).append("()").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public ").append(m_strHelperClassName).append("()").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        // m_bForApp decides whether the no-argument constructor reads application configuration
        // keys or just calls ParentHelper's no-argument constructor.
        if (m_bForApp)
        {
            // A null m_strDBConfName selects the key group "app.db", so the emitted super call
            // reads app.db.datasource, app.db.pool.name and app.db.providername. Only null is
            // tested here. An empty name takes the other branch and produces keys such as
            // "app..datasource".
            if (m_strDBConfName == null)
            {
                m_sbufSourceCode.append("        super(Configuration.get(\"app.db.datasource\"),").append(m_strEnterKey);
                m_sbufSourceCode.append("              Configuration.get(\"app.db.pool.name\"),").append(m_strEnterKey);
                m_sbufSourceCode.append("              Configuration.get(\"app.db.providername\"));").append(m_strEnterKey);
            }
            else
            {
                // The configuration name is written into the key text at generation time. With
                // m_strDBConfName "report", the generated constructor reads app.report.datasource,
                // app.report.pool.name and app.report.providername.
                m_sbufSourceCode.append("        super(Configuration.get(\"app.").append(m_strDBConfName).append(".datasource\"),").append(m_strEnterKey);
                m_sbufSourceCode.append("              Configuration.get(\"app.").append(m_strDBConfName).append(".pool.name\"),").append(m_strEnterKey);
                m_sbufSourceCode.append("              Configuration.get(\"app.").append(m_strDBConfName).append(".providername\"));").append(m_strEnterKey);
            }
        }
        else
        {
            // Without m_bForApp, the generated no-argument constructor leaves the choice of
            // database to ParentHelper's own no-argument constructor.
            m_sbufSourceCode.append("        super();").append(m_strEnterKey);
        }
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 构造函数。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * Constructor ").append(m_strHelperClassName).append("()").append(m_strEnterKey);
        m_sbufSourceCode.append("     * ").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param strDBConfName 数据库配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public ").append(m_strHelperClassName).append("(String strDBConfName)").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        // The emitted expression chooses the key group at run time: it uses strDBConfName if that
        // is non-null and non-empty, and "db" otherwise. The parentheses around the conditional
        // are required in the generated code. Because + binds tighter than != and ?:, leaving them
        // out would compare "app." + strDBConfName with null. For example, "report" gives
        // "app.report.datasource", while null or "" gives "app.db.datasource"; the same choice
        // repeats for the pool name and provider keys.
        m_sbufSourceCode.append("        super(Configuration.get(\"app.\"").append(m_strEnterKey);
        m_sbufSourceCode.append("                                + (strDBConfName != null").append(m_strEnterKey);
        m_sbufSourceCode.append("                                   && strDBConfName.length() > 0").append(m_strEnterKey);
        m_sbufSourceCode.append("                                        ? strDBConfName : \"db\") + \".datasource\"),").append(m_strEnterKey);
        m_sbufSourceCode.append("              Configuration.get(\"app.\"").append(m_strEnterKey);
        m_sbufSourceCode.append("                                + (strDBConfName != null").append(m_strEnterKey);
        m_sbufSourceCode.append("                                   && strDBConfName.length() > 0").append(m_strEnterKey);
        m_sbufSourceCode.append("                                        ? strDBConfName : \"db\") + \".pool.name\"),").append(m_strEnterKey);
        m_sbufSourceCode.append("              Configuration.get(\"app.\"").append(m_strEnterKey);
        m_sbufSourceCode.append("                                + (strDBConfName != null").append(m_strEnterKey);
        m_sbufSourceCode.append("                                   && strDBConfName.length() > 0").append(m_strEnterKey);
        m_sbufSourceCode.append("                                        ? strDBConfName : \"db\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                                + \".providername\"));").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 构造函数。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * Constructor ").append(m_strHelperClassName).append("(DatabaseManager broker)").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param objBroker 数据库处理对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // Passes the given DatabaseManager straight to ParentHelper instead of looking up one
        // through Configuration keys.
        m_sbufSourceCode.append("    public ").append(m_strHelperClassName).append("(DatabaseManager objBroker)").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        super(objBroker);").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Writes two delete methods. delete() wraps the work in a transaction. _delete(String) builds
     * a data object that holds only the key and passes it to the _delete overload that takes a
     * data object; the generated class does not declare that overload, so it comes from
     * ParentHelper.
     */
    private void generateDeleteMethods()
    {
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 删除数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method delete() is used for deleting data from database by primary key with transaction.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param str").append(m_strDataInstanceName).append("ID 需要删除的对象ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 被删除的记录数。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库等错误时抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // The emitted body opens a transaction, deletes through _delete and commits. On any
        // exception it logs, rolls back and rethrows as ECException, so the caller only receives
        // the deleted-row count after a successful commit.
        m_sbufSourceCode.append("    public int delete(String str").append(m_strDataInstanceName).append("ID) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        int nResult = 0;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            startTransaction();").append(m_strEnterKey);
        // The generated call passes the String key, so it resolves to the _delete(String) method
        // written just below, not to the inherited object-based overload.
        m_sbufSourceCode.append("            nResult = _delete(str").append(m_strDataInstanceName).append("ID);").append(m_strEnterKey);
        m_sbufSourceCode.append("            commitTransaction();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"删除数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            rollbackTransaction();").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return nResult;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 删除数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method _delete() is used for deleting data from database by primary key without transaction.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param str").append(m_strDataInstanceName).append("ID 需要删除的对象ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 被删除的记录数。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库等错误时抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // _delete is the variant without its own transaction. It can run inside a transaction the
        // caller has already opened, as delete() does.
        m_sbufSourceCode.append("    public int _delete(String str").append(m_strDataInstanceName).append("ID) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        int nResult = 0;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // The fresh data object carries only the primary key, which is what the object-based
        // _delete uses to find the row.
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            obj").append(m_strDataClassName).append(".setPrimaryKey(str").append(m_strDataInstanceName).append("ID);").append(m_strEnterKey);
        // The count returned by the inherited object-based _delete is passed up unchanged as this
        // method's result.
        m_sbufSourceCode.append("            nResult = _delete(obj").append(m_strDataClassName).append(");").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"删除数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        // The generated finally calls close() whether the delete succeeded or failed, so the
        // helper releases its connection on both paths.
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return nResult;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Writes export(), a demonstration method whose generated javadoc says to remove it from real
     * programs. It shows block-wise fetching of a whole table, a parameterised count query, and a
     * paged query that returns IDs, each followed by close(). generateMethod does not call it.
     */
    protected void generateDemoMethod()
    {
        // Unlike the other generators, this one writes its blank separator line before the javadoc
        // and writes none after the closing brace.
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * ＜演示数据库操作的方法，实际程序请删除！＞。").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 处理成功返回true。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public boolean export() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        // The emitted locals are declared up front and reused across the three queries in the
        // demo.
        m_sbufSourceCode.append("            Paging objPaging;").append(m_strEnterKey);
        m_sbufSourceCode.append("            QueryObject objQuery = new QueryObject();").append(m_strEnterKey);
        m_sbufSourceCode.append("            List lstParaType = new ArrayList();").append(m_strEnterKey);
        m_sbufSourceCode.append("            List lstParaValue = new ArrayList();").append(m_strEnterKey);
        m_sbufSourceCode.append("            List lstData;").append(m_strEnterKey);
        m_sbufSourceCode.append("            StringBuffer sbufSQL = new StringBuffer();").append(m_strEnterKey);
        m_sbufSourceCode.append("            String strName;").append(m_strEnterKey);
        m_sbufSourceCode.append("            int nType;").append(m_strEnterKey);
        m_sbufSourceCode.append("            int nCurrentPage, nTotalNumber, nPageSize, nTotalPage;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // The demo works 10 rows at a time, and nPageSize also becomes the fetch block size of the
        // first query.
        m_sbufSourceCode.append("            nPageSize = 10;").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 获取数据表总记录数。").append(m_strEnterKey);
        m_sbufSourceCode.append("            nTotalNumber = this.getTotalNumber();").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 计算数据页数。").append(m_strEnterKey);
        // The page count is a ceiling division. 25 rows give 25 / 10 = 2 with remainder 5, so
        // nTotalPage becomes 3. Exactly 20 rows give 2 pages. 0 rows give 0 pages, and the fetch
        // loop does not run.
        m_sbufSourceCode.append("            nTotalPage = nTotalNumber / nPageSize;").append(m_strEnterKey);
        m_sbufSourceCode.append("            if (nTotalNumber % nPageSize > 0)").append(m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        m_sbufSourceCode.append("                nTotalPage++;").append(m_strEnterKey);
        m_sbufSourceCode.append("            }").append(m_strEnterKey);
        // Clearing sbufSQL before each statement lets one buffer serve all three queries.
        m_sbufSourceCode.append("            sbufSQL.delete(0, sbufSQL.length());").append(m_strEnterKey);
        m_sbufSourceCode.append("            sbufSQL.append(obj").append(m_strDataClassName).append(".getSelectAllSqlString())").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\" ORDER BY \")").append(m_strEnterKey);
        // The whole-table select is ordered by the primary key field, so consecutive blocks come
        // back in a stable order.
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName());").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setQueryString(sbufSQL.toString());").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 大批量数据处理时禁用SQL语句预编译，提高效率。").append(m_strEnterKey);
        // Statement preparation is turned off for the bulk scan, as the generated comment
        // explains. It is switched back on before the parameterised queries that follow.
        m_sbufSourceCode.append("            objQuery.setIsPrepared(false);").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setBlockSize(nPageSize);").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 执行查询。").append(m_strEnterKey);
        // performSQL runs the query on the helper's broker. The rows are then pulled block by
        // block with fetchRows rather than loaded all at once.
        m_sbufSourceCode.append("            getBroker().performSQL(objQuery);").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 一页一页地获取数据进行处理，lstData 中元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("            for (int n = 0; n < nTotalPage; n++)").append(m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        // Each pass converts the next objQuery.getBlockSize() rows into data objects. lstData is
        // reassigned on every pass, so work on a block has to happen inside this loop.
        m_sbufSourceCode.append("                lstData = convert(obj").append(m_strDataClassName).append(", getBroker().fetchRows(objQuery.getBlockSize()));").append(m_strEnterKey);
        m_sbufSourceCode.append("            }").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 当后面还需要数据库操作时，需要先关闭连接。").append(m_strEnterKey);
        // close() ends the scan's use of the connection before the next query, as the generated
        // comment requires whenever more database work follows.
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 查询数量的SQL语句。").append(m_strEnterKey);
        m_sbufSourceCode.append("            sbufSQL.delete(0, sbufSQL.length());").append(m_strEnterKey);
        // The count query joins the data table, alias A, with TABLE2, alias B, on the primary key
        // field and filters on A.TYPE and A.NAME through two ? parameters.
        m_sbufSourceCode.append("            sbufSQL.append(\"SELECT COUNT(A.\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName())").append(m_strEnterKey);
        // The table name is fixed at generation time by upper-casing the data class name, so
        // "Product" becomes "FROM PRODUCT A". The first query instead asks the data object for its
        // select SQL at run time.
        m_sbufSourceCode.append("                   .append(\") FROM ").append(m_strDataClassName.toUpperCase()).append(" A\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\", TABLE2 B\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\" WHERE A.TYPE=? AND A.NAME=? AND A.\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName())").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\"=B.\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName());").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 设置参数类型。").append(m_strEnterKey);
        // Parameter types are added as strings of java.sql.Types constants, in the same order as
        // the ? marks: INTEGER for A.TYPE, then VARCHAR for A.NAME.
        m_sbufSourceCode.append("            lstParaType.add(String.valueOf(Types.INTEGER));").append(m_strEnterKey);
        m_sbufSourceCode.append("            lstParaType.add(String.valueOf(Types.VARCHAR));").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 设定查询的参数值。").append(m_strEnterKey);
        // Values are added as strings as well and are matched to the types by position. nType 1
        // becomes "1" for the INTEGER slot, and "test" fills the VARCHAR slot.
        m_sbufSourceCode.append("            strName = \"test\";").append(m_strEnterKey);
        m_sbufSourceCode.append("            nType = 1;").append(m_strEnterKey);
        m_sbufSourceCode.append("            lstParaValue.add(String.valueOf(nType));").append(m_strEnterKey);
        m_sbufSourceCode.append("            lstParaValue.add(strName);").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 设定查询对象。").append(m_strEnterKey);
        // Preparation is turned back on because this statement binds ? parameters. The earlier
        // scan had turned it off on the same QueryObject.
        m_sbufSourceCode.append("            objQuery.setIsPrepared(true);").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setQueryString(sbufSQL.toString());").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setParaTypes(lstParaType);").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setParaValues(lstParaValue);").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 查询总数量。").append(m_strEnterKey);
        // getQueryNumber returns the matching count, which becomes the total for the Paging object
        // built below.
        m_sbufSourceCode.append("            nTotalNumber = getQueryNumber(objQuery);").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 当后面还需要数据库操作时，需要先关闭连接。").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 查询数据的SQL语句。").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 注意：这只是演示数据库的操作，如果要获取记录数据，应该参照search()的用法，").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 除非SQL语句使用了 UNION 等导致无法 SELECT 数据表的所有字段时可以采用此方法先查找出数据ID，再构造数据对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("            sbufSQL.delete(0, sbufSQL.length());").append(m_strEnterKey);
        // The third query selects only A's primary key with the same join and filter, so the type
        // and value lists are reused unchanged.
        m_sbufSourceCode.append("            sbufSQL.append(\"SELECT A.\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName())").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\" FROM ").append(m_strDataClassName.toUpperCase()).append(" A\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\", TABLE2 B\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\" WHERE A.TYPE=? AND A.NAME=? AND A.\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName())").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(\"=B.\")").append(m_strEnterKey);
        m_sbufSourceCode.append("                   .append(obj").append(m_strDataClassName).append(".getPrimaryKeyFieldName());").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 以分页的模式开始查询。").append(m_strEnterKey);
        m_sbufSourceCode.append("            nCurrentPage = 1;").append(m_strEnterKey);
        // Paging receives the current page as a string, the total from the count query and the
        // page size, for example page "1", 25 rows and 10 per page. The QueryObject is attached so
        // that get(objPaging) fetches only that page.
        m_sbufSourceCode.append("            objPaging = new Paging(String.valueOf(nCurrentPage), nTotalNumber, nPageSize);").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setQueryString(sbufSQL.toString());").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setParaTypes(lstParaType);").append(m_strEnterKey);
        m_sbufSourceCode.append("            objQuery.setParaValues(lstParaValue);").append(m_strEnterKey);
        m_sbufSourceCode.append("            objPaging.setQueryObject(objQuery);").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 获取结果数据，数据类型为字符串数组 String[]。").append(m_strEnterKey);
        // With a Paging argument, get returns raw rows rather than data objects; the generated
        // comment states each row is a String[].
        m_sbufSourceCode.append("            lstData = get(objPaging);").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            for (int n = 0; n < lstData.size(); n++)").append(m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        m_sbufSourceCode.append("                // 查询的结果数据，对象的ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("                String strDataID;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // Element 0 of each row is the primary key, because the query selected only that column.
        m_sbufSourceCode.append("                strDataID = ((String[])lstData.get(n))[0];").append(m_strEnterKey);
        m_sbufSourceCode.append("                // 获取数据对象，进行相关操作。").append(m_strEnterKey);
        // Each ID is then loaded as a full object through the generated get(String). The generated
        // comment recommends this route only when a statement, such as one using UNION, cannot
        // select every table column.
        m_sbufSourceCode.append("                obj").append(m_strDataClassName).append(" = get(strDataID);").append(m_strEnterKey);
        m_sbufSourceCode.append("            }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            return true;").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"数据处理异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        // Failures are logged and rethrown as ECException, so export() either returns true or
        // throws. The finally block closes the connection in both cases.
        m_sbufSourceCode.append("            // return false;").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
    }

    /**
     * Writes six getAll overloads that lead into inherited getAll methods taking a data object.
     * getAll() and getAll(String) return the whole table. getAll(int, int) and its sorted form
     * return a range. getAll(Paging) and its sorted form turn the page into a start index and
     * size.
     */
    private void generateGetAllMethod()
    {
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取所有数据对象。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getAll() is used for geting all the data from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List getAll() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // A typed local holding null is passed instead of a literal null. getAll(null) would match
        // both getAll(String) and getAll(Paging) in the generated class, and the compiler would
        // reject the call as ambiguous.
        m_sbufSourceCode.append("            String strSortBy = null;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // The generated call goes to getAll(String), which closes in its own finally, and this
        // method closes again in its own finally.
        m_sbufSourceCode.append("            return getAll(strSortBy);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取所有数据对象异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取所有数据对象。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getAll() is used for geting all the data from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param strSortBy 排序的字段名。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List getAll(String strSortBy) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // The new data object tells the inherited getAll which class and table to read. strSortBy,
        // which may be null, is passed through unchanged.
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            return getAll(obj").append(m_strDataClassName).append(", strSortBy);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取所有数据对象异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取所有数据对象。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getAll() is used for geting the specified data from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param nStartIndex 指定从第几个数据开始返回（开始记录数）。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param nBlockSize 每次返回的数据数量（每页大小）。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List getAll(int nStartIndex, int nBlockSize) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // The same typed-null local is used for the range form, so the call resolves to the
        // three-argument getAll(int, int, String).
        m_sbufSourceCode.append("            String strSortBy = null;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            return getAll(nStartIndex, nBlockSize, strSortBy);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取所有数据对象异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取所有数据对象。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getAll() is used for geting the specified data from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param nStartIndex 指定从第几个数据开始返回（开始记录数）。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param nBlockSize 每次返回的数据数量（每页大小）。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param strSortBy 排序的字段名。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List getAll(int nStartIndex, int nBlockSize, String strSortBy) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // Range form: nStartIndex and nBlockSize go unchanged to the inherited getAll, together
        // with the fresh data object and the sort field.
        m_sbufSourceCode.append("            return getAll(obj").append(m_strDataClassName).append(", nStartIndex, nBlockSize, strSortBy);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取所有数据对象异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取所有数据对象。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getAll() is used for geting the specified data from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param objPaging 数据库分页查询处理对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List getAll(Paging objPaging) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // Uses the same typed-null local as getAll(), so the call lands on getAll(Paging, String).
        m_sbufSourceCode.append("            String strSortBy = null;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            return getAll(objPaging, strSortBy);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取所有数据对象异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取所有数据对象。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getAll() is used for geting the specified data from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param objPaging 数据库分页查询处理对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param strSortBy 排序的字段名。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List getAll(Paging objPaging, String strSortBy) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // The Paging object is reduced to its start index and items per page; a page starting at
        // 20 with 10 items calls getAll(20, 10, strSortBy). A null objPaging throws
        // NullPointerException, which catch (Exception) logs and wraps in ECException.
        m_sbufSourceCode.append("            return getAll(objPaging.getStartIndex(), objPaging.getItemsPerPage(), strSortBy);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取所有数据对象异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Writes get(String), which loads one record by its primary key.
     */
    private void generateGetMethod()
    {
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取指定数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method get() is used for geting data from database by primary key.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param str").append(m_strDataInstanceName).append("ID 需要获取的对象ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 返回数据的").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库等错误时抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public ").append(m_strDataClassName).append(" get(String str").append(m_strDataInstanceName).append("ID) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            obj").append(m_strDataClassName).append(".setPrimaryKey(str").append(m_strDataInstanceName).append("ID);").append(m_strEnterKey);
        // The inherited get receives a data object that holds only the key. The emitted code casts
        // its result to the data class, for example (Product)get(objProduct).
        m_sbufSourceCode.append("            return (").append(m_strDataClassName).append(")get(obj").append(m_strDataClassName).append(");").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Writes getTotalNumber(). It asks a fresh data object for its table name and passes that name
     * to the inherited getTotalNumber(String). The export() demo uses it for its page count.
     */
    private void generateGetTotalNumberMethod()
    {
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获取数据总数。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method getTotalNumber() is used for geting the data numbers of related table from database.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 返回总记录数。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库操作错误等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public int").append(" getTotalNumber() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            return getTotalNumber(obj").append(m_strDataClassName).append(".getTableName());").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"获取数据总数异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 首先生成文件包头说明。<br/>
     * First, generate the header of a class file.
     */
    protected void generateHeader()
    {
        //////////////////// 生成class头部
        m_sbufSourceCode.append("package ").append(m_strPackageName).append(";").append(m_strEnterKey);
        // A blank line separates the package statement from the file-level javadoc.
        m_sbufSourceCode.append(m_strEnterKey);

        // File-level javadoc. The descriptive line is written only when m_strClassShowName is set;
        // the author line is written either way.
        m_sbufSourceCode.append("/**").append(m_strEnterKey);
        if (m_strClassShowName != null)
        {
            m_sbufSourceCode.append(" * ").append(m_strClassShowName).append("数据逻辑处理类。").append(m_strEnterKey);
            m_sbufSourceCode.append(" *").append(m_strEnterKey);
        }
        // The author tag is followed by the generation time formatted by Utility with the pattern
        // yyyy-MM-dd, and then by that pattern text in parentheses.
        m_sbufSourceCode.append(" * @author ").append(m_strAuthor).append(" ").append(Utility.formatDate(Utility.getTimeStamp(), "yyyy-MM-dd")).append(" (yyyy-MM-dd)").append(m_strEnterKey);
        m_sbufSourceCode.append(" */").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        // These wildcard JDK imports cover what the generated members use, such as List,
        // ArrayList, Map and Hashtable from java.util, and Types from java.sql.
        m_sbufSourceCode.append("import java.util.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.io.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.sql.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.text.*;").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // m_strImportString, built in the constructor, adds log4j, the LongList and StringList
        // utilities and the project packages. It ends without a line break, so one is appended
        // here.
        m_sbufSourceCode.append(m_strImportString).append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        m_sbufSourceCode.append("/**").append(m_strEnterKey);
        // Class javadoc. With a show name, the line holds that name followed by the table name in
        // full-width parentheses; without one, a fixed phrase runs straight into the table name.
        // Neither branch ends the line, so the shared suffix written next completes both forms.
        if (m_strClassShowName != null)
        {
            m_sbufSourceCode.append(" * ").append(m_strClassShowName).append("（数据表：").append(m_strSourceTableName).append("）");
        }
        else
        {
            m_sbufSourceCode.append(" * 针对数据表").append(m_strSourceTableName);
        }
        m_sbufSourceCode.append("的数据库操作处理类。").append(m_strEnterKey);
        m_sbufSourceCode.append(" */").append(m_strEnterKey);
        // The generated helper extends ParentHelper, which supplies the transaction, close() and
        // object-based data methods that the emitted members call. It also implements Cloneable.
        m_sbufSourceCode.append("public class ").append(m_strHelperClassName).append(" extends ParentHelper implements Cloneable").append(m_strEnterKey);
        m_sbufSourceCode.append("{").append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 日志对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // The logger declaration is built with the helper class name, so the generated code logs
        // under that class, for example Logger.getLogger(ProductHelper.class).
        m_sbufSourceCode.append(new StringBuffer("    private static final Logger logger = Logger.getLogger(").append(m_strHelperClassName).append(".class);").toString()).append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 所有实例。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // Each generated helper gets a static Hashtable, shared by all instances of that helper
        // class; Hashtable synchronizes its own methods.
        m_sbufSourceCode.append("    private static Map g_mapInstance = new Hashtable();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * Member order in the generated file follows these calls: constructors, getDataClass, add for
     * tree data, delete and _delete, get, getTotalNumber, the getAll overloads, then searchAll and
     * the search overloads. The steps read m_strDataClassName and m_strHelperClassName, so
     * setDataClassName must have run first.
     */
    protected void generateMethod()
    {
        generateConstructor();
        generateAbstractMethods();
        // add is emitted only when the data is a tree and a tree column exists. Otherwise the
        // generated helper declares no add method of its own.
        if (m_bTreeObject && m_bHasTreeCol)    // 树形结构的数据
        {
            generateAddMethods();
        }
        generateDeleteMethods();
        
        generateGetMethod();
        generateGetTotalNumberMethod();
        generateGetAllMethod();
        
        generateSearchMethod();
    }
    
    /**
     * Adds nothing for this generator; the helper's text comes from generateHeader and
     * generateMethod.
     */
    protected void generateOther()
    {
    }

    /**
     * Writes searchAll, which builds a WHERE clause from whichever column arguments are non-empty
     * and returns the matching IDs, and then three search overloads. The column list is walked
     * three times, for the javadoc, the parameter list and the body. Each walk skips fields whose
     * canSearch() is false, so all three stay in step.
     */
    private void generateSearchMethod()
    {
        int nColSize;
        String strColName, strColUName, strDataType;
        int nDataType;
        
        ////////////////////// 生成检索方法
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 数据查询。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * ").append(m_strEnterKey);
        // When m_bHasSearchCol is false the loop bound is 0. No column then appears in the
        // javadoc, signature or body, and searchAll takes only nOrderByCol.
        nColSize = m_bHasSearchCol ? m_lstColField.size() : 0;
        for (int n = 0; n < nColSize; n++)
        {
            CodeField codeField = (CodeField) m_lstColField.get(n);
            if (codeField.canSearch())
            {
                strColUName = codeField.getUpperCaseColName();
                
                // Adds one @param tag per searchable column, named str plus the upper-case column
                // name, for example strPRICE.
                m_sbufSourceCode.append("     * @param str").append(strColUName).append(m_strEnterKey);
            }
        }
        m_sbufSourceCode.append("     * @return nOrderByCol 排序的字段序号。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有匹配数据的ID列表。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // The opening of the signature is written without a line break, so the loop below can
        // continue it with the parameters.
        m_sbufSourceCode.append("    public StringList searchAll(");
        nColSize = m_bHasSearchCol ? m_lstColField.size() : 0;
        int nParaNum = 0;
        for (int n = 0; n < nColSize; n++)
        {
            CodeField codeField = (CodeField) m_lstColField.get(n);
            
            if (!codeField.canSearch())
            {
                continue;
            }
            
            strColUName = codeField.getUpperCaseColName();
            // Parameters are laid out two per line. After an odd count the separator is ", ";
            // after an even count it is a comma, a line break and an indent. With searchable
            // columns A, B and C the list reads "String strA, String strB," and then on the next
            // line "String strC, int nOrderByCol)".
            if (nParaNum > 0)
            {
                if (nParaNum % 2 == 0)
                {
                    m_sbufSourceCode.append(',').append(m_strEnterKey).append("            ");
                }
                else
                {
                    m_sbufSourceCode.append(", ");
                }
            }
            m_sbufSourceCode.append("String str").append(strColUName);
            nParaNum++;
        }
        // nOrderByCol always comes last. Its leading comma is written only when a column parameter
        // came before it, so a method with no searchable columns is declared as "searchAll(int
        // nOrderByCol)".
        m_sbufSourceCode.append(nParaNum > 0 ? ", int nOrderByCol)" : "int nOrderByCol)").append(m_strEnterKey);
        m_sbufSourceCode.append("            throws ECException").append(m_strEnterKey);

        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        StringBuffer sbufSQL = new StringBuffer(100);").append(m_strEnterKey);
        // lstVal and lstType grow in pairs inside the generated conditions, so position i of each
        // matches the i-th ? in the final SQL.
        m_sbufSourceCode.append("        StringList lstVal = new StringList();").append(m_strEnterKey);
        m_sbufSourceCode.append("        LongList lstType = new LongList();").append(m_strEnterKey);
        // objItem is the inherited getData() result cast to the data class. The generated code
        // uses it for the sort column name, the NUMPARAMETERS bound and the primary-key select.
        m_sbufSourceCode.append("        ").append(m_strDataClassName).append(" objItem = (").append(m_strDataClassName).append(")getData();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        nColSize = m_bHasSearchCol ? m_lstColField.size() : 0;
        for (int n = 0; n < nColSize; n++)
        {
            CodeField codeField = (CodeField) m_lstColField.get(n);
            
            if (!codeField.canSearch())
            {
                continue;
            }
            
            strColName = codeField.getColName();
            strColUName = codeField.getUpperCaseColName();
            strDataType = codeField.getColTypeName();
            nDataType = codeField.getColType();

            // Each generated condition applies only when its argument is non-null and non-empty,
            // so a caller passes null or "" to leave a column unfiltered.
            m_sbufSourceCode.append("        if (str").append(strColUName).append(" != null && str").append(strColUName).append(".length() > 0)").append(m_strEnterKey);
            m_sbufSourceCode.append("        {").append(m_strEnterKey);
            // " AND" is written only after an earlier condition, so the condition list never
            // begins with AND.
            m_sbufSourceCode.append("            if (sbufSQL.length() > 0)").append(m_strEnterKey);
            m_sbufSourceCode.append("            {").append(m_strEnterKey);
            m_sbufSourceCode.append("                sbufSQL.append(\" AND\");").append(m_strEnterKey);
            m_sbufSourceCode.append("            }").append(m_strEnterKey);
            // The column name is written into the SQL text at generation time; only the value is
            // bound through a ? parameter.
            m_sbufSourceCode.append("            sbufSQL.append(\" ").append(strColName).append(' ');
            // 按字段类型选择比较运算符
            switch (nDataType)
            {
                // Column type 0 is compared with LIKE, type 3 with >=, and every other type with
                // =.
                case 0 :
                    m_sbufSourceCode.append("LIKE");
                    break;
    
                case 3 :
                    m_sbufSourceCode.append(">=");
                    break;
    
                default :
                    m_sbufSourceCode.append('=');
                    break;
            }
            m_sbufSourceCode.append(" ?\");").append(m_strEnterKey);
            // The same type test also decides how the value is bound: type 0 gets wildcards, and
            // all other types bind the argument as given.
            if (nDataType == 0)
            {
                // For LIKE, the generated code wraps the value in % signs, so an argument "abc" is
                // bound as "%abc%" and matches any value that contains it.
                m_sbufSourceCode.append("            lstVal.add('%' + str").append(strColUName).append(" + '%');").append(m_strEnterKey);
            }
            else
            {
                m_sbufSourceCode.append("            lstVal.add(str").append(strColUName).append(");").append(m_strEnterKey);
            }
            // The column's type name is pasted into the generated source as the argument to
            // lstType.add, so it has to compile there. Each type is added right after its value,
            // which keeps positions aligned with the ? marks.
            m_sbufSourceCode.append("            lstType.add(").append(strDataType).append(");").append(m_strEnterKey);
            m_sbufSourceCode.append("        }").append(m_strEnterKey);
        }
        m_sbufSourceCode.append("        if (sbufSQL.length() > 0)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // WHERE is inserted at the front only if some condition was written, and before any ORDER
        // BY is appended. A call with every argument empty therefore selects every ID.
        m_sbufSourceCode.append("            sbufSQL.insert(0, \" WHERE\");").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        // 排序").append(m_strEnterKey);
        // Sorting uses objItem's parameter name at index nOrderByCol and applies only when 0 <=
        // nOrderByCol < NUMPARAMETERS. A value of -1, or one at or above NUMPARAMETERS, adds no
        // ORDER BY.
        m_sbufSourceCode.append("        if (nOrderByCol >= 0 && nOrderByCol < ").append(m_strDataClassName).append(".NUMPARAMETERS)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            sbufSQL.append(\" ORDER BY \" + objItem.getParameterName(nOrderByCol));").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        sbufSQL.insert(0, objItem.getPrimaryKeySqlString());").append(m_strEnterKey);
        // getQueryDataID receives the SQL text with the values and types converted to arrays, and
        // its result is returned as searchAll's StringList of IDs.
        m_sbufSourceCode.append("        return getQueryDataID(sbufSQL.toString(),").append(m_strEnterKey);
        m_sbufSourceCode.append("                              lstVal.toStringArray(),").append(m_strEnterKey);
        m_sbufSourceCode.append("                              lstType.toIntArray());").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        
        //////////////////////////////////////////////
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 查找数据。<br/>").append(m_strEnterKey);
        // search(QueryObject) runs a query the caller has built and maps the rows to data objects
        // through the inherited get(data object, QueryObject).
        m_sbufSourceCode.append("     * method search(QueryObject objQuery) is used for searching data from");
        m_sbufSourceCode.append(" database in data object format.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param objQuery 数据库查询处理对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List search(QueryObject objQuery) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // The fresh data object tells the inherited get which class to build for each row; the
        // query text itself comes entirely from objQuery.
        m_sbufSourceCode.append("            return get(obj").append(m_strDataClassName).append(", objQuery);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"查找数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        /////////////////////////////////////////////
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 查找数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * method search(Paging objPaging) is used for searching data from");
        m_sbufSourceCode.append(" database in data object format.").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param objPaging 数据库分页查询处理对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public List search(Paging objPaging) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName).append(" obj").append(m_strDataClassName).append(" = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // search(Paging) works the same way for one page described by the Paging object, which
        // carries its own query.
        m_sbufSourceCode.append("            return get(obj").append(m_strDataClassName).append(", objPaging);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"查找数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append("            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        finally").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            close();").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        /////////////////////////////////////////////
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 通过关键字查询。").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param strKey 查询关键字。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @return 所有数据的List对象，List每个元素为").append(m_strDataClassName).append("对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @throws ECException 数据库出错等情况抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // search(String) binds strKey as the single VARCHAR parameter. The emitted WHERE clause
        // names its column with placeholder text instead of one of the data class's columns.
        m_sbufSourceCode.append("    public List search(String strKey) throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        QueryObject objQuery;").append(m_strEnterKey);
        m_sbufSourceCode.append("        String strSQL;").append(m_strEnterKey);
        m_sbufSourceCode.append("        ").append(m_strDataClassName).append(" objData = new ").append(m_strDataClassName).append("();").append(m_strEnterKey);
        m_sbufSourceCode.append("        List lstParaType = new ArrayList(); // SQL语句中 ? 对应的字段的数据类型").append(m_strEnterKey);
        m_sbufSourceCode.append("        List lstParaValue = new ArrayList(); // 查询语句 ? 设置的条件数据值").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("        objQuery = new QueryObject();").append(m_strEnterKey);
        // The condition is appended to the data object's select-all SQL, so each matching row can
        // be mapped to a full data object.
        m_sbufSourceCode.append("        strSQL = objData.getSelectAllSqlString() + \" WHERE 查询的字段名=?\";").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("        lstParaType.add(String.valueOf(Types.VARCHAR));").append(m_strEnterKey);
        m_sbufSourceCode.append("        lstParaValue.add(strKey);").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("        objQuery.setQueryString(strSQL);").append(m_strEnterKey);
        m_sbufSourceCode.append("        objQuery.setParaTypes(lstParaType);").append(m_strEnterKey);
        m_sbufSourceCode.append("        objQuery.setParaValues(lstParaValue);").append(m_strEnterKey);
        // Calls the inherited get through super directly. Any exception it raises reaches the
        // caller as thrown, without the logging and ECException wrapping the other search
        // overloads add.
        m_sbufSourceCode.append("        return super.get(objData, objQuery);").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);        
    }
    
    /**
     * 设置数据类名称。
     * @param strDataClassName 数据类名称。
     */
    public void setDataClassName(String strDataClassName)
    {
        // Must run after the constructor, which sets m_objTargetPackage used below, and before
        // generation, which writes the class names set here.
        m_strDataClassName = strDataClassName;
        // The helper name is the data class name plus "Helper", so "Product" gives
        // "ProductHelper". String.valueOf turns a null name into "nullHelper" instead of throwing.
        m_strHelperClassName = new StringBuffer(String.valueOf(m_strDataClassName)).append("Helper").toString();
        // The target file is <helper name>.java inside the package folder, for example
        // ProductHelper.java.
        m_objTargetFile = new File(m_objTargetPackage, new StringBuffer(m_strHelperClassName).append(".java").toString());
        // The backup name puts the current time in milliseconds before ".bak", for example
        // ProductHelper<millis>.bak. Calls made in different milliseconds therefore get different
        // backup names.
        m_objBackupFile = new File(m_objTargetPackage, new StringBuffer(m_strHelperClassName).append(System.currentTimeMillis()).append(".bak").toString());
    }
}
