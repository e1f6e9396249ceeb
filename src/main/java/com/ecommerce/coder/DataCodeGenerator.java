/*
 * Builds the Java source of one table's entity class, which extends ParentObject, by appending
 * text to the inherited m_sbufSourceCode buffer. The text comes from the inherited column list
 * m_lstColField and a set of flags. The constructor fixes the target package and output directory.
 * setDataClassName then derives the .java target and a timestamped .bak name inside that
 * directory, so it depends on the constructor having set m_objTargetPackage. generateHeader writes
 * the package, the imports and the opening of the class body. generateMethod then emits, in order,
 * the column constants and arrays, a constructor, the per-column accessors and, for tree tables,
 * the level checks. Several emitted pieces refer to each other by name, so the condition that
 * emits a declaration and the conditions that emit its uses must stay aligned.
 */
package com.ecommerce.coder;

import com.ecommerce.util.Utility;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 数据类代码生成模板。<br/>
 * DataCodeGenerator
 *
 */
public class DataCodeGenerator extends CodeGenerator
{
    /**
     * 日志对象。
     */
    private static final Logger logger = Logger
            .getLogger(DataCodeGenerator.class);

    /**
     * 构造函数。<br/>
     * Constructor.
     */
    public DataCodeGenerator()
    {
        // Delegates with no base package, so the emitted class goes to the default
        // com.ecommerce.data package.
        this(null);
    }

    /**
     * 构造函数。<br/>
     * Constructor.
     */
    public DataCodeGenerator(String strBasePackageName)
    {
        // Null and empty both fall back to the default package. Otherwise ".data" is appended, so
        // "com.shop" becomes "com.shop.data".
        if (strBasePackageName != null && strBasePackageName.length() > 0)
        {
            m_strPackageName = strBasePackageName + ".data";
        }
        else
        {
            m_strPackageName = "com.ecommerce.data";
        }

        // The import of com.ecommerce.data.ParentObject is written whatever package was chosen
        // above, because generateHeader always makes the emitted class extend ParentObject.
        // m_strEnterKey separates the two import lines.
        m_strImportString = "import com.ecommerce.data.ParentObject;"
                + m_strEnterKey
                + "import com.ecommerce.util.*;";

        // The directory is fixed once, from the current m_strSourceDir. Dots become separators, so
        // "com.shop.data" maps to the source dir plus com/shop/data/. Changing m_strSourceDir or
        // m_strPackageName later does not move it. setDataClassName builds both output files
        // inside it.
        m_objTargetPackage = new File(m_strSourceDir + File.separatorChar
                + m_strPackageName.replace('.', '/') + "/");

        logger.info("源程序生成到：" + m_objTargetPackage.getAbsolutePath());
    }

    /**
     * 生成构造函数。<br/>
     * generateConstructor()
     */
    private void generateConstructor()
    {
        StringBuffer strFieldList = new StringBuffer();
        int nColCount = m_lstColField.size();

        for (int nIndex = 0; nIndex < nColCount; ++nIndex)
        {
            if (nIndex > 0)
            {
                strFieldList.append(", ");

                if (nIndex % 2 == 0)
                {
                    strFieldList.append(m_strEnterKey)
                            .append("                                        ");
                }
            }

            strFieldList.append('\"').append(
                    ((CodeField) m_lstColField.get(nIndex)).getColName())
                    .append('\"');
        }

        // Emits a no-argument constructor for m_strDataClassName that hands the table name, the
        // sequence name and the PARAMETER_NAMES and PARAMETER_TYPES arrays from generateParameters
        // to the ParentObject constructor.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 构造函数。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * Constructor.").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);

        m_sbufSourceCode.append("    public ").append(m_strDataClassName)
                .append("()").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        // The table and sequence names are placed between quotes without escaping, so they must
        // contain no quote or backslash for the emitted source to compile.
        m_sbufSourceCode.append("        super(\"").append(m_strSourceTableName)
                        .append("\", \"").append(m_strOracleSequenceName).append("\", ")
                        .append("PARAMETER_NAMES, PARAMETER_TYPES");

        // Must match the test in generateHeader that declares CLASS_SHOW_NAME, because the longer
        // super call refers to that constant. m_bAutoLog is written as the literal true or false,
        // for example super("T", "S", PARAMETER_NAMES, PARAMETER_TYPES, true, CLASS_SHOW_NAME).
        if (m_strClassShowName != null || m_bAutoLog)
        {
            m_sbufSourceCode.append(", ").append(m_bAutoLog).append(", ")
                    .append("CLASS_SHOW_NAME");
        }

        m_sbufSourceCode.append(");").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成演示方法。<br/>
     * generateDemoMethod()
     */
    protected void generateDemoMethod()
    {
    }

    /**
     * 生成文件头。<br/>
     * generateHeader()
     */
    protected void generateHeader()
    {
        // Writes, in order, the package line, a file comment, the fixed java.* imports, the
        // optional log and file-helper imports, m_strImportString, the class comment and the class
        // declaration. It ends with the opening brace of the class body, so everything appended
        // afterwards lands inside that body.
        m_sbufSourceCode.append("package ").append(m_strPackageName)
                .append(";").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("/**").append(m_strEnterKey);

        // With no display name, the file comment holds only the author line.
        if (m_strClassShowName != null)
        {
            m_sbufSourceCode.append(" * ").append(m_strClassShowName)
                    .append("数据类。").append(m_strEnterKey);
            m_sbufSourceCode.append(" *").append(m_strEnterKey);
        }

        // Stamps the generation time, formatted through Utility with the pattern yyyy-MM-dd, and
        // follows it with the literal pattern text in parentheses.
        m_sbufSourceCode.append(" * @author ").append(m_strAuthor).append(" ")
                .append(Utility.formatDate(Utility.getTimeStamp(), "yyyy-MM-dd"))
                .append(" (yyyy-MM-dd)").append(m_strEnterKey);
        m_sbufSourceCode.append(" */").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // These wildcard imports are written for every class. java.io supplies File and the
        // streams that the binary and file-column methods emitted later rely on.
        m_sbufSourceCode.append("import java.lang.reflect.*;").append(
                m_strEnterKey);
        m_sbufSourceCode.append("import java.util.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.io.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.sql.*;").append(m_strEnterKey);

        // The Logger and FileOperation imports appear only for tables with a binary or file
        // column (the isXExists check of a file column logs). The logger field in
        // generateParameters uses the same condition.
        if (m_bHasBinaryCol || m_bHasFileCol)
        {
            m_sbufSourceCode.append(m_strEnterKey);
            m_sbufSourceCode.append("import org.apache.log4j.Logger;").append(
                    m_strEnterKey);
            m_sbufSourceCode.append(m_strEnterKey);
            m_sbufSourceCode.append("import com.business.util.FileOperation;").append(
                    m_strEnterKey);
        }

        m_sbufSourceCode.append(m_strImportString).append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("/**").append(m_strEnterKey);

        // The class comment gives the display name with the table in parentheses, or only the
        // table when there is no display name. Both branches end with the shared suffix appended
        // next.
        if (m_strClassShowName != null)
        {
            m_sbufSourceCode.append(" * ").append(m_strClassShowName)
                    .append("（数据表：").append(m_strSourceTableName).append("）");
        }
        else
        {
            m_sbufSourceCode.append(" * 针对数据表").append(m_strSourceTableName);
        }

        m_sbufSourceCode.append("的实体数据类。").append(m_strEnterKey);

        m_sbufSourceCode.append(" */").append(m_strEnterKey);
        // The emitted class always extends ParentObject. This generator emits no getParameter,
        // setParameter, getObjParameter or setObjParameter, so the later emitted calls to them
        // must resolve through that superclass.
        m_sbufSourceCode.append("public class ").append(m_strDataClassName)
                .append(" extends ParentObject").append(m_strEnterKey);
        m_sbufSourceCode.append("{").append(m_strEnterKey);

        // CLASS_SHOW_NAME is declared when a display name exists or auto-logging is on, the same
        // test generateConstructor uses for the longer super call. With auto-logging on but no
        // display name, the constant is the empty string.
        if (m_strClassShowName != null || m_bAutoLog)
        {
            m_sbufSourceCode.append(
                    "    public static final String CLASS_SHOW_NAME = \"");

            if (m_strClassShowName != null)
            {
                m_sbufSourceCode.append(m_strClassShowName);
            }

            m_sbufSourceCode.append("\"; // 类显示名称。")
                    .append(m_strEnterKey).append(m_strEnterKey);
        }
    }

    /**
     * 生成是否第一层方法。<br/>
     * generateIsFirstLevelMethods()
     */
    private void generateIsFirstLevelMethods()
    {
        // Emits isFirstLevel, which is true only when the value at CURRENT_LEVEL is the string
        // "1". A null value gives false because the literal is the receiver of equals.
        // CURRENT_LEVEL is not declared by the header, so it must resolve to a column constant
        // from generateParameters or to a ParentObject member.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 判断是否第一层。<br/>").append(m_strEnterKey)
                .append("     * isFirstLevel()").append(m_strEnterKey)
                .append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public boolean isFirstLevel()").append(
                m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode
                .append("        return (\"1\".equals(getParameter(CURRENT_LEVEL)));")
                .append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成是否最后一层方法。<br/>
     * generateIsLastLevelMethods()
     */
    private void generateIsLastLevelMethods()
    {
        // Emits isLastLevel on the same pattern, comparing the value at IS_LAST_LEVEL with "1".
        // The same resolution rule applies to IS_LAST_LEVEL as to CURRENT_LEVEL.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 判断是否最后一层。<br/>")
                .append(m_strEnterKey).append("     * isLastLevel()")
                .append(m_strEnterKey).append("     *").append(m_strEnterKey)
                .append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode
                .append("    public boolean isLastLevel()").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode
                .append("        return (\"1\".equals(getParameter(IS_LAST_LEVEL)));")
                .append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成是否根方法。<br/>
     * generateIsRootMethods()
     */
    private void generateIsRootMethods()
    {
        // Emits isRoot, which reads the parameter at the fixed index 0. That is the first column
        // in m_lstColField order, and the method is true only when its value equals "0".
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 判断是否为根。<br/>").append(m_strEnterKey)
                .append("     * isRoot()").append(m_strEnterKey)
                .append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode
                .append("    public boolean isRoot()").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode
                .append("        return (\"0\".equals(getParameter(0)));")
                .append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成主方法。<br/>
     * generateMethod()
     */
    protected void generateMethod()
    {
        // generateParameters runs first so that the index constants, PARAMETER_NAMES and
        // PARAMETER_TYPES sit at the top of the emitted body, ahead of the constructor and
        // accessors that use them.
        generateParameters();
        generateConstructor();

        generateSetGetMethods();

        // The three level methods appear only when the table is marked as a tree and also has its
        // tree columns. Either flag alone adds nothing.
        if (m_bTreeObject && m_bHasTreeCol)
        {
            generateIsFirstLevelMethods();
            generateIsLastLevelMethods();
            generateIsRootMethods();
        }
    }

    /**
     * 生成其它方法。<br/>
     * generateOther()
     */
    protected void generateOther()
    {
    }

    /**
     * 生成类成员变量。<br/>
     * generateParameters()
     */
    private void generateParameters()
    {
        // Emits serialVersionUID first. Then come the optional logger, the column index constants,
        // NUMPARAMETERS, the name and type arrays, and finally DATA_FILE_DIR.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 序列号版本号。").append(
                m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode
                .append("     private static final long serialVersionUID = 1L;")
                .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        // Must share the condition with the Logger import in generateHeader.
        if (m_bHasBinaryCol || m_bHasFileCol)
        {
            // The setXFromFile overloads from generateSetGetMethods, and the saveX and file-column
            // isXExists methods from getGetMethodString, call logger. So m_bHasBinaryCol or
            // m_bHasFileCol must be set whenever a type-5 or file column is present.
            m_sbufSourceCode.append("    /**").append(m_strEnterKey);
            m_sbufSourceCode.append("     * 日志对象。").append(m_strEnterKey);
            m_sbufSourceCode.append("     */").append(m_strEnterKey);
            m_sbufSourceCode
                    .append("     private static final Logger logger = Logger.getLogger(")
                    .append(m_strDataClassName).append(".class);")
                    .append(m_strEnterKey);
            m_sbufSourceCode.append(m_strEnterKey);
        }

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 字段序号定义常量。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);

        // Builds one comma-separated declaration in which each column's constant equals its
        // position in m_lstColField. The loop runs to nColCount inclusive, and the extra pass
        // writes NUMPARAMETERS. For columns A, B, C it writes "A = 0,", "B = 1,", "C = 2;" and
        // then NUMPARAMETERS = 3.
        int nColCount = m_lstColField.size();
        int nIndex;

        for (nIndex = 0; nIndex <= nColCount; ++nIndex)
        {
            // Index 0 opens the declaration. With a single column it is also the last constant, so
            // it takes the semicolon instead of a comma.
            if (nIndex == 0)
            {
                // The constant name comes from getColNameAllUpperCase, but the accessor bodies
                // refer to it as getColName().toUpperCase(). The emitted class compiles only if
                // both give the same text for each column.
                m_sbufSourceCode
                        .append("    public static final int ").append(((CodeField)
                        m_lstColField.get(nIndex)).getColNameAllUpperCase()).append(" = ")
                        .append(nIndex);

                if (nColCount == 1)
                {
                    m_sbufSourceCode.append(';');
                }
                else
                {
                    m_sbufSourceCode.append(',');
                }

                m_sbufSourceCode.append(m_strEnterKey);
            }
            else if (nIndex == nColCount)
            {
                 // This extra pass, reached only when nIndex equals the column count, writes the
                 // total after a blank line as a separate constant.
                 m_sbufSourceCode.append(m_strEnterKey)
                         .append("    public static final int NUMPARAMETERS = ")
                        .append(nIndex).append("; // 字段总数常量。").append(m_strEnterKey);
            }
            else
            {
                 // Later constants are indented to continue the same declaration. The one at
                 // nColCount - 1 closes it with a semicolon.
                 m_sbufSourceCode
                         .append("                ").append(((CodeField)
                                m_lstColField.get(nIndex)).getColNameAllUpperCase())
                         .append(" = ").append(nIndex);

                if (nIndex == nColCount - 1)
                {
                     m_sbufSourceCode.append(';');
                }
                else
                {
                    m_sbufSourceCode.append(',');
                }

                m_sbufSourceCode.append(m_strEnterKey);
            }
        }

        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 字段名称列表常量。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);

        nColCount = m_lstColField.size();

        // PARAMETER_NAMES lists the names in the same order as the index constants, so element i
        // belongs to the constant with value i. Four names share a line, and at indexes 4, 8, 12
        // and so on a comma and line break come first. Six columns give a, b, c, d on one line and
        // e, f on the next.
        for (nIndex = 0; nIndex < nColCount; ++nIndex)
        {
            if (nIndex == 0)
            {
                m_sbufSourceCode
                        .append("    private static final String[] PARAMETER_NAMES = new String[]")
                        .append(m_strEnterKey).append("        { \"").append(
                                ((CodeField) m_lstColField.get(nIndex)).getColName())
                        .append("\"");
            }
            else
            {
                if (nIndex % 4 == 0)
                {
                    m_sbufSourceCode.append(',').append(m_strEnterKey).append(
                            "         \"");
                }
                else
                {
                    m_sbufSourceCode.append(", \"");
                }

                m_sbufSourceCode.append(((CodeField) m_lstColField
                        .get(nIndex)).getColName()).append("\"");
            }
        }

        // The closing brace and semicolon are added only when the loop above opened the array,
        // that is, when the list has at least one element.
        if (m_lstColField.size() > 0)
        {
            m_sbufSourceCode.append(" };").append(m_strEnterKey);
        }

        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 字段类型列表常量。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);

        nColCount = m_lstColField.size();

        // PARAMETER_TYPES uses the same order and four-per-line wrapping as PARAMETER_NAMES. Each
        // getColTypeName text is inserted verbatim, so it must be a valid int expression inside
        // the emitted class.
        for (nIndex = 0; nIndex < nColCount; ++nIndex)
        {
            String strTypeName = ((CodeField) m_lstColField.get(nIndex)).getColTypeName();

            if (nIndex == 0)
            {
                m_sbufSourceCode
                        .append("    private static final int[] PARAMETER_TYPES = new int[]")
                        .append(m_strEnterKey).append("        { ").append(
                                strTypeName);
            }
            else
            {
                if (nIndex % 4 == 0)
                {
                    m_sbufSourceCode.append(',').append(m_strEnterKey).append(
                            "         ");
                }
                else
                {
                    m_sbufSourceCode.append(", ");
                }

                m_sbufSourceCode.append(strTypeName);
            }
        }

        if (m_lstColField.size() > 0)
        {
            m_sbufSourceCode.append(" };").append(m_strEnterKey);
        }

        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 数据文件本地保存目录。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // DATA_FILE_DIR is read from configuration once, when the emitted class is initialised.
        // The isXExists methods of file columns resolve their stored relative paths against it.
        m_sbufSourceCode.append(
                "    public static final String DATA_FILE_DIR = Configuration.get(\"system.runtime.data.dir\");")
                .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成获取和设置方法。<br/>
     * generateSetGetMethods()
     */
    private void generateSetGetMethods()
    {
        CodeField objField;
        String strColName;
        String strUpCol;
        int nColType;
        boolean bFileCol;

        // Without m_bSetAfterGet, every getter and its extra methods are emitted first, and the
        // loop below emits only setters. With the flag set, the loop below emits each column's
        // getter immediately followed by its setter.
        if (!m_bSetAfterGet)
        {
            int nSize = m_lstColField.size();

            for (int nIndex = 0; nIndex < nSize; ++nIndex)
            {
                objField = (CodeField) m_lstColField.get(nIndex);
                strColName = objField.getColName();
                strUpCol = objField.getUpperCaseColName();
                nColType = objField.getColType();
                bFileCol = objField.isFileCol();
                m_sbufSourceCode.append(getGetMethodString(strColName, strUpCol,
                    nColType, bFileCol));
            }
        }
        
        // Setters always come from this loop, so they appear in m_lstColField order under either
        // layout.
        int nSize = m_lstColField.size();

        for (int nIndex = 0; nIndex < nSize; ++nIndex)
        {
            objField = (CodeField) m_lstColField.get(nIndex);
            strColName = objField.getColName();
            strUpCol = objField.getUpperCaseColName();
            nColType = objField.getColType();
            bFileCol = objField.isFileCol();

            if (m_bSetAfterGet)
            {
                m_sbufSourceCode.append(getGetMethodString(strColName, strUpCol,
                    nColType, bFileCol));
            }


            // 生成设置方法
            m_sbufSourceCode.append("    /**").append(m_strEnterKey);
            // The setter comment and @param name use strUpCol, while the emitted body keys the
            // value by the constant named after the upper-cased raw column name.
            m_sbufSourceCode.append("     * 设置").append(strUpCol).append(
                    "的值（数据库表").append(strColName).append("字段）。<br/>")
                    .append(m_strEnterKey);
            m_sbufSourceCode.append("     *").append(m_strEnterKey);

            m_sbufSourceCode.append("     * @param str").append(strUpCol).append(
                    ' ').append(m_strEnterKey);

            m_sbufSourceCode.append("     */").append(m_strEnterKey);
            m_sbufSourceCode.append("    public void set")
                    .append(strUpCol);

            // A column whose upper-case name is ID gets setIDString, matching the getIDString that
            // getGetMethodString emits for the same column.
            if ("ID".equals(strUpCol))
            {
                m_sbufSourceCode.append("String");
            }

            m_sbufSourceCode.append("(");

            // 类型5为二进制字段，以byte[]存取
            if (nColType == 5)
            {
                m_sbufSourceCode.append("byte[] array");
            }
            else
            {
                m_sbufSourceCode.append("String str");
            }

            m_sbufSourceCode.append(strUpCol).append(")").append(m_strEnterKey);
            m_sbufSourceCode.append("    {").append(m_strEnterKey);

            // Binary values go through setObjParameter and all others through setParameter. Both
            // are keyed by the column's index constant, so a non-binary column price gives a body
            // of the form setParameter(PRICE, str…).
            if (nColType == 5)
            {
                m_sbufSourceCode.append("        setObjParameter(").append(
                        strColName.toUpperCase()).append(", array");
            }
            else
            {
                m_sbufSourceCode.append("        setParameter(").append(
                        strColName.toUpperCase()).append(", str");
            }

            m_sbufSourceCode.append(strUpCol).append(");").append(
                    m_strEnterKey);
            m_sbufSourceCode.append("    }").append(m_strEnterKey);
            m_sbufSourceCode.append(m_strEnterKey);

            // Each binary column also gets two setXFromFile overloads. The String one wraps the
            // path in a File and delegates to the File one.
            if (nColType == 5)
            {
                m_sbufSourceCode.append("    /**").append(m_strEnterKey);
                m_sbufSourceCode.append("     * 从文件读取数据。").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("     * ").append(m_strEnterKey);
                m_sbufSourceCode.append("     * @param strFilePath 全路径文件名。")
                        .append(m_strEnterKey);
                m_sbufSourceCode
                        .append("     * @return 操作成功返回true，否则返回false。")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("     */").append(m_strEnterKey);
                m_sbufSourceCode
                        .append("    public boolean set")
                        .append(strUpCol).append(
                                "FromFile(String strFilePath)").append(m_strEnterKey);
                m_sbufSourceCode.append("    {").append(m_strEnterKey);
                m_sbufSourceCode
                        .append("        File objFile = new File(strFilePath);")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append(m_strEnterKey);
                m_sbufSourceCode
                        .append("        return set").append(strUpCol).append(
                                "FromFile(objFile);").append(m_strEnterKey);
                m_sbufSourceCode.append("    }").append(m_strEnterKey);
                m_sbufSourceCode.append(m_strEnterKey);

                m_sbufSourceCode.append("    /**").append(m_strEnterKey);
                m_sbufSourceCode.append("     * 从文件读取数据。").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("     * ").append(m_strEnterKey);
                m_sbufSourceCode.append("     * @param objFile 加载的文件对象。")
                        .append(m_strEnterKey);
                m_sbufSourceCode
                        .append("     * @return 操作成功返回true，否则返回false。")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("     */").append(m_strEnterKey);
                m_sbufSourceCode
                        .append("    public boolean set")
                        .append(strUpCol).append("FromFile(File objFile)")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("    {").append(m_strEnterKey);

                // The emitted File overload returns false for null input. It also returns false,
                // after logging, for a file longer than Integer.MAX_VALUE or on a
                // FileNotFoundException or IOException. Only a read that does not return -1 stores
                // the bytes and returns true.
                m_sbufSourceCode.append("        if (objFile == null)").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("        {").append(m_strEnterKey);
                m_sbufSourceCode.append("            return false;").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("        }").append(m_strEnterKey);
                m_sbufSourceCode.append(m_strEnterKey);

                m_sbufSourceCode.append("        InputStream objInputStream = null;")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("        try").append(m_strEnterKey);
                m_sbufSourceCode.append("        {").append(m_strEnterKey);
                m_sbufSourceCode
                        .append(
                                "            objInputStream = new FileInputStream(objFile);")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("            byte[] arrayContent;")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append(m_strEnterKey);

                // This check protects the int cast below, because a Java array length must fit in
                // an int.
                m_sbufSourceCode.append(
                        "            if (objFile.length() > Integer.MAX_VALUE)")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("            {").append(m_strEnterKey);
                m_sbufSourceCode
                        .append(
                                "                logger.fatal(\"发现二进制数据过，大直接映射数据的模式不支持数据大于\" + Integer.MAX_VALUE + \"请改用Helper的saveFileToBlob()方法实现。\");")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("                return false;").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("            }").append(m_strEnterKey);
                m_sbufSourceCode.append(
                        "            arrayContent = new byte[(int)objFile.length()];")
                        .append(m_strEnterKey);

                m_sbufSourceCode.append(m_strEnterKey);
                // An empty file gives a zero-length array. read with length 0 returns 0, not -1,
                // so the column is set to an empty array and the method returns true.
                m_sbufSourceCode
                        .append(
                                "            if (objInputStream.read(arrayContent, 0, arrayContent.length) != -1)")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("            {").append(m_strEnterKey);
                m_sbufSourceCode.append(
                        "                setObjParameter(").append(
                        strColName.toUpperCase()).append(", arrayContent);")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append(
                        "                objInputStream.close();").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("                return true;").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("            }").append(m_strEnterKey);
                m_sbufSourceCode
                        .append("            objInputStream.close();").append(
                                m_strEnterKey);
                m_sbufSourceCode.append("        }").append(m_strEnterKey);
                m_sbufSourceCode
                        .append(
                                "        catch (FileNotFoundException eNotFound)")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("        {").append(m_strEnterKey);
                m_sbufSourceCode
                        .append(
                                "            logger.fatal(\"文件不存在:\" + objFile.getAbsolutePath(), eNotFound);")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("        }").append(m_strEnterKey);
                m_sbufSourceCode
                        .append("        catch (IOException eIO)").append(
                                m_strEnterKey);
                m_sbufSourceCode.append("        {").append(m_strEnterKey);
                m_sbufSourceCode
                        .append(
                                "            logger.fatal(\"读取文件异常：\" + objFile.getAbsolutePath(), eIO);")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("        }").append(m_strEnterKey);
                // The emitted finally block closes the stream again and ignores failures of that
                // close. The stream is therefore released on every path, including the early false
                // return for oversized files.
                m_sbufSourceCode.append("        finally").append(m_strEnterKey);
                m_sbufSourceCode.append("        {").append(m_strEnterKey);
                m_sbufSourceCode.append("            if (objInputStream != null)").append(m_strEnterKey);
                m_sbufSourceCode.append("            {").append(m_strEnterKey);
                m_sbufSourceCode.append(
                        "                try { objInputStream.close(); } catch (IOException eClose) { }")
                        .append(m_strEnterKey);
                m_sbufSourceCode.append("            }").append(m_strEnterKey);
                m_sbufSourceCode.append("        }").append(m_strEnterKey);
                m_sbufSourceCode.append("        return false;").append(
                        m_strEnterKey);
                m_sbufSourceCode.append("    }").append(m_strEnterKey);

                m_sbufSourceCode.append(m_strEnterKey);
            }
        }
    }

    /**
     * 获得类项的get方法。<br/>
     * getGetMethodString()
     */
    private StringBuffer getGetMethodString(String strColName, String strUpCol,
            int nColType, boolean bFileCol)
    {
        // Builds one column's getter and any extra methods into a fresh buffer and returns it.
        // This lets generateSetGetMethods place the result either in the getters-first block or
        // next to the setter.
        StringBuffer sbufGetString = new StringBuffer();

        // 生成获取方法
        sbufGetString.append("    /**").append(m_strEnterKey);
        sbufGetString.append("     * 获取").append(strUpCol).append("的值（数据库表")
                .append(strColName).append("字段）。<br/>").append(m_strEnterKey);
        sbufGetString.append("     *").append(m_strEnterKey);

        // 类型3为日期字段，类型5为二进制字段
        if (nColType == 3)
        {
            sbufGetString
                    .append("     * @return 返回时间字符串。时间格式由config.properties中的system.display.dateformat设置决定。")
                    .append(m_strEnterKey);
        }
        else
        {
            sbufGetString.append("     * @return ").append(m_strEnterKey);
        }

        sbufGetString.append("     */").append(m_strEnterKey);
        sbufGetString.append("    public ");

        // Type 5 getters return byte[]. All other types, dates included, return String.
        if (nColType == 5)
        {
            sbufGetString.append("byte[]");
        }
        else
        {
            sbufGetString.append("String");
        }

        sbufGetString.append(" get").append(strUpCol);

        // Same ID rule as the setter: getID becomes getIDString.
        if ("ID".equals(strUpCol))
        {
            sbufGetString.append("String");
        }

        sbufGetString.append("()").append(m_strEnterKey);
        sbufGetString.append("    {").append(m_strEnterKey);

        // Date columns pass the stored string through Utility.convertToDefaultDateFormat, binary
        // columns cast the object parameter back to byte[], and other types return the stored
        // string as it is.
        if (nColType == 3)
        {
            sbufGetString.append(
                    "        return Utility.convertToDefaultDateFormat(getParameter(").append(
                    strColName.toUpperCase()).append("));").append(m_strEnterKey);
        }
        else if (nColType == 5)
        {
            sbufGetString.append("        return (byte[])getObjParameter(").append(
                    strColName.toUpperCase()).append(");").append(m_strEnterKey);
        }
        else
        {
            sbufGetString.append("        return getParameter(").append(
                    strColName.toUpperCase()).append(");").append(
                m_strEnterKey);
        }

        sbufGetString.append("    }").append(m_strEnterKey);

        sbufGetString.append(m_strEnterKey);

        // isXExists is emitted for binary columns and for columns flagged as file columns. When a
        // column is both, nColType 5 takes precedence and the check is made on the byte array.
        if (nColType == 5 || bFileCol)
        {
            sbufGetString.append("    /**").append(m_strEnterKey);
            sbufGetString.append("     * 判断").append(strUpCol).append(
                    "的文件是否存在（数据库表").append(strColName).append("字段）。<br/>")
                    .append(m_strEnterKey);
            sbufGetString.append("     * @return 数据库中没有值");

            // Only non-binary file columns add the wording about a vanished local file, which
            // matches the extra disk check emitted for them below.
            if (nColType != 5 && bFileCol)
            {
                sbufGetString.append("或本地文件已不存在");
            }

            sbufGetString.append("返回false，否则返回true。").append(m_strEnterKey);

            sbufGetString.append("     */").append(m_strEnterKey);
            sbufGetString.append("    public boolean is").append(strUpCol)
                    .append("Exists()").append(m_strEnterKey);
            sbufGetString.append("    {").append(m_strEnterKey);

            // For a file column the stored value is a relative path, and a null or empty path
            // gives false. When the configured upload flag is true, the emitted method returns
            // true without touching the disk. Otherwise it resolves the path under DATA_FILE_DIR
            // and logs and returns false if the file is missing.
            if (nColType != 5)
            {
                sbufGetString.append("        String strPath = get").append(
                        strUpCol).append("();").append(m_strEnterKey);

                sbufGetString.append(m_strEnterKey);

                sbufGetString
                        .append(
                                "        if (strPath == null || strPath.length() == 0)")
                        .append(m_strEnterKey);

                sbufGetString.append("        {").append(m_strEnterKey);

                sbufGetString.append("            return false;").append(
                        m_strEnterKey);

                sbufGetString.append("        }").append(m_strEnterKey);

                sbufGetString
                        .append(
                                "        else if (Configuration.get(\"system.upload.use.mongodb\", true))")
                        .append(m_strEnterKey);

                sbufGetString.append("        {").append(m_strEnterKey);

                sbufGetString.append("            return true;").append(
                        m_strEnterKey);

                sbufGetString.append("        }").append(m_strEnterKey);

                sbufGetString.append("        else").append(m_strEnterKey);

                sbufGetString.append("        {").append(m_strEnterKey);

                sbufGetString
                        .append(
                                "            File objFile = new File(DATA_FILE_DIR, strPath);")
                        .append(m_strEnterKey);

                sbufGetString.append(m_strEnterKey);

                sbufGetString.append(
                        "            if (!objFile.exists())").append(
                        m_strEnterKey);

                sbufGetString.append("            {").append(m_strEnterKey);

                sbufGetString
                        .append(
                                "                logger.error(\"本地文件已经不存在：\" + objFile.getAbsolutePath());")
                        .append(m_strEnterKey);

                sbufGetString.append("                return false;").append(
                        m_strEnterKey);

                sbufGetString.append("            }").append(m_strEnterKey);

                sbufGetString.append("            return true;").append(
                        m_strEnterKey);

                sbufGetString.append("        }").append(m_strEnterKey);
            }
            else
            {

                // A binary column counts as existing when its stored array is non-null and holds
                // at least one byte.
                sbufGetString.append("        byte[] arrayData = (byte[])getObjParameter(")
                        .append(strColName.toUpperCase()).append(");")
                        .append(m_strEnterKey);

                sbufGetString.append(m_strEnterKey);

                sbufGetString
                        .append(
                                "        return arrayData != null && arrayData.length > 0;")
                        .append(m_strEnterKey);
            }

            sbufGetString.append("    }").append(m_strEnterKey);

            sbufGetString.append(m_strEnterKey);
        }

        // Binary columns also get saveX(String), which writes the stored bytes to the given path.
        if (nColType == 5)
        {
            sbufGetString.append("    /**").append(m_strEnterKey);
            sbufGetString.append("     * 保存").append(strUpCol).append(
                    "的数据到指定文件（数据库表").append(strColName).append("字段）。<br/>")
                    .append(m_strEnterKey);
            sbufGetString.append("     *").append(m_strEnterKey);

            sbufGetString.append("     * @param strFilePath 保存到的全路径文件名。")
                    .append(m_strEnterKey);
            sbufGetString.append("     * @return 成功返回true，失败返回false。")
                    .append(m_strEnterKey);

            sbufGetString.append("     */").append(m_strEnterKey);
            sbufGetString.append("    public ").append("boolean").append(" save")
                    .append(strUpCol).append("(String strFilePath)").append(
                            m_strEnterKey);
            sbufGetString.append("    {").append(m_strEnterKey);
            sbufGetString
                    .append(
                            "        File objFile = new File(strFilePath);")
                    .append(m_strEnterKey)
                    .append(
                            "        byte[] arrayData = (byte[])getObjParameter(")
                    .append(strColName.toUpperCase()).append(");").append(
                            m_strEnterKey).append(m_strEnterKey);

            // Null or empty arrays return false before any file is opened, so no empty file is
            // created.
            sbufGetString.append(
                    "        if (arrayData == null || arrayData.length == 0)")
                    .append(m_strEnterKey);

            sbufGetString.append("        {").append(m_strEnterKey);

            sbufGetString.append("            return false;").append(
                    m_strEnterKey);

            sbufGetString.append("        }").append(m_strEnterKey);

            sbufGetString.append("        FileOutputStream objOutStream = null;")
                    .append(m_strEnterKey);

            sbufGetString.append("        try").append(m_strEnterKey);

            sbufGetString.append("        {").append(m_strEnterKey);

            sbufGetString
                    .append(
                            "            objOutStream = new FileOutputStream(objFile);")
                    .append(m_strEnterKey).append(m_strEnterKey);

            sbufGetString
                    .append(
                            "            objOutStream.write(arrayData, 0, arrayData.length);")
                    .append(m_strEnterKey);

            sbufGetString.append(
                    "            objOutStream.close();").append(m_strEnterKey);

            sbufGetString.append("            return true;").append(
                    m_strEnterKey);

            sbufGetString.append("        }").append(m_strEnterKey);

            // On FileNotFoundException the emitted code creates the parent directory through
            // FileOperation.createDir and retries the write once. A second failure is logged and
            // returns false.
            sbufGetString.append(
                    "        catch (FileNotFoundException eNotFound)").append(
                    m_strEnterKey);

            sbufGetString.append("        {").append(m_strEnterKey);

            sbufGetString
                    .append(
                            "            new FileOperation().createDir(new File(strFilePath).getParent());")
                    .append(m_strEnterKey);

            sbufGetString.append("            try").append(m_strEnterKey);

            sbufGetString.append("            {").append(m_strEnterKey);

            sbufGetString
                    .append(
                            "                objOutStream = new FileOutputStream(new File(strFilePath));")
                    .append(m_strEnterKey).append(m_strEnterKey);

            sbufGetString
                    .append(
                            "                objOutStream.write(arrayData, 0, arrayData.length);")
                    .append(m_strEnterKey);

            sbufGetString.append(
                    "                objOutStream.close();").append(
                    m_strEnterKey);

            sbufGetString
                    .append("                return true;").append(
                            m_strEnterKey);

            sbufGetString
                    .append("            }")
                    .append(m_strEnterKey).append(
                            "            catch (FileNotFoundException exNotFound)")
                    .append(m_strEnterKey);

            sbufGetString.append("            {")
            .append(m_strEnterKey);

            sbufGetString
                    .append(
                            "                logger.fatal(\"文件不存在:\" + objFile.getAbsolutePath(), exNotFound);")
                    .append(m_strEnterKey);

            sbufGetString.append("                return false;").append(
                    m_strEnterKey);

            sbufGetString.append("            }").append(m_strEnterKey);

            sbufGetString.append(
                    "            catch (IOException exIO)").append(
                    m_strEnterKey);

            sbufGetString.append("            {").append(m_strEnterKey);

            sbufGetString
                    .append(
                            "                logger.fatal(\"写入文件异常:\" + objFile.getAbsolutePath(), exIO);")
                    .append(m_strEnterKey);

            sbufGetString.append("                return false;").append(
                    m_strEnterKey);

            sbufGetString.append("            }").append(m_strEnterKey);

            sbufGetString.append("        }").append(m_strEnterKey);

            sbufGetString.append("        catch (IOException eIO)").append(
                    m_strEnterKey);

            sbufGetString.append("        {").append(m_strEnterKey);

            sbufGetString
                    .append(
                            "            logger.fatal(\"写入文件异常:\" + objFile.getAbsolutePath(), eIO);")
                    .append(m_strEnterKey);

            sbufGetString.append("            return false;").append(
                    m_strEnterKey);

            sbufGetString.append("        }").append(m_strEnterKey);

            // The retry assigns to the same objOutStream variable, so this finally block closes
            // whichever stream was opened last and ignores any close error.
            sbufGetString.append("        finally").append(m_strEnterKey);
            sbufGetString.append("        {").append(m_strEnterKey);
            sbufGetString.append("            if (objOutStream != null)").append(m_strEnterKey);
            sbufGetString.append("            {").append(m_strEnterKey);
            sbufGetString.append(
                    "                try { objOutStream.close(); } catch (IOException eClose) { }")
                    .append(m_strEnterKey);
            sbufGetString.append("            }").append(m_strEnterKey);
            sbufGetString.append("        }").append(m_strEnterKey);

            sbufGetString.append("    }").append(m_strEnterKey);

            sbufGetString.append(m_strEnterKey);
        }

        return sbufGetString;
    }

    /**
     * 设置数据类类名。<br/>
     * setDataClassName()
     */
    public void setDataClassName(String strDataClassName)
    {
        // The superclass setter runs first. The file names below read m_strDataClassName
        // afterwards, so they use whatever value that setter leaves there.
        super.setDataClassName(strDataClassName);

        // Both files are placed in the m_objTargetPackage set by the constructor. The target is
        // the class name plus .java, for example Product.java.
        m_objTargetFile = new File(m_objTargetPackage, m_strDataClassName
                + ".java");

        // The backup name embeds the current milliseconds, for example Product1234567890123.bak.
        // Calls made in different milliseconds therefore yield different backup names.
        m_objBackupFile = new File(m_objTargetPackage, m_strDataClassName
                + System.currentTimeMillis() + ".bak");
    }
}
