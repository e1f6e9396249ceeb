/*
 * Writes the Java source of a web command class for one data table into the inherited source
 * buffer, and can also register URL-to-method entries for that class in a mapping table. The
 * constructor fixes the target package, the shared import block and the output directory.
 * setDataClassName must come after it, because it derives the command, helper and output file
 * names from the data class name and that directory. generateHeader emits the package, imports,
 * class declaration and constructors, generateMethod appends the action methods in a fixed order,
 * and generateOther adds the mapping entries. Inherited column flags and the column list decide
 * which statements each emitted method gets.
 */
package com.ecommerce.coder;

import com.ecommerce.util.MappingTable;
import com.ecommerce.util.TableEntry;
import com.ecommerce.util.TableEntryGroup;
import com.ecommerce.util.Utility;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Command代码生成器。
 *
 */
public class CommandCodeGenerator extends CodeGenerator
{
    /**
     * Logs under the base generator's class rather than this subclass, so its messages share that
     * category. Here it reports the output directory picked in the constructor and a failed save
     * of the mapping table.
     */
    private static final Logger logger = Logger.getLogger(
        CodeGenerator.class);

    /**
     * 是否生成Mapping配置。
     */
    private boolean m_bIsGenMapping;

    /**
     * 是否替换已存在的Mapping配置。
     */
    private boolean m_bIsReplaceMapping;

    /**
     * Mapping配置对象。
     */
    private MappingTable m_objMapping;

    /**
     * 默认构造函数，使用默认包名。
     */
    public CommandCodeGenerator()
    {
        // Passing null takes the same branch as an empty string, so the generated classes go to
        // com.ecommerce.command.
        this(null);
    }

    /**
     * 构造函数。
     *
     * @param strProjectPackage
     *            工程包名，为空时使用默认包名。
     */
    public CommandCodeGenerator(String strProjectPackage)
    {
        // The ".command" suffix is always appended to a supplied project package. For example,
        // "com.shop" becomes "com.shop.command", while null or "" falls back to the fixed
        // "com.ecommerce.command".
        if ((strProjectPackage == null) || (strProjectPackage.length() <= 0))
            m_strPackageName = "com.ecommerce.command";
        else
            m_strPackageName = new StringBuffer(strProjectPackage).append(
                ".command").toString();

        // 工程包名前缀。
        String strMainPackage;

        // Keeps everything up to and including the last dot, which is the project package with a
        // trailing dot. For "com.shop.command" the last dot is at index 8, so strMainPackage is
        // "com.shop.". The empty-string branch covers names with no dot or a dot only at index 0.
        if (m_strPackageName.lastIndexOf('.') <= 0)
            strMainPackage = "";
        else
            strMainPackage = m_strPackageName.substring(0,
                    m_strPackageName.lastIndexOf('.') + 1);

        // Builds the import lines shared by every generated command, starting with the log4j
        // Logger import. The project's own data.* and helper.* imports are added only when the
        // main package is not "com.ecommerce.", since the fixed list below already imports
        // com.ecommerce.data.* and com.ecommerce.helper.*. For "com.shop." this inserts "import
        // com.shop.data.*;" and "import com.shop.helper.*;" followed by a blank line. The string
        // ends without a line break, and generateHeader appends one after it.
        m_strImportString = new StringBuffer("import org.apache.log4j.Logger;")
                                .append(m_strEnterKey).append(m_strEnterKey)
                                .append(
            "com.ecommerce.".equals(strMainPackage) //
            ? ""
            : new StringBuffer("import ").append(strMainPackage).append(
                    "data.*;").append(m_strEnterKey).append("import ").append(
                    strMainPackage).append("helper.*;").append(m_strEnterKey)
                          .append(m_strEnterKey).toString())
                                .append("import com.business.b2c.util.PageInfo;")
                                .append(m_strEnterKey).append(
            "import com.business.b2c.util.PageInfoCondition;").append(
            m_strEnterKey)
                                .append("import com.business.b2c.util.StringList;")
                                .append(m_strEnterKey).append(
            "import com.business.util.ParamUtils;").append(m_strEnterKey)
                                .append(
            "import com.ecommerce.command.ParentCommand;").append(m_strEnterKey)
                                .append("import com.ecommerce.data.*;").append(
            m_strEnterKey).append("import com.ecommerce.encryption.*;")
                                .append(m_strEnterKey).append(
            "import com.ecommerce.helper.*;").append(m_strEnterKey).append(
            "import com.ecommerce.log.*;").append(m_strEnterKey).append(
            "import com.ecommerce.util.*;").toString();

        // 生成代码文件的目标目录。
        m_objTargetPackage = new File(new StringBuffer(String.valueOf(m_strSourceDir)).append(
                    File.separatorChar).append(
                    m_strPackageName.replace('.', '/')).append("/").toString());
        // The directory computed above is m_strSourceDir, then the platform separator, then the
        // package with dots turned into slashes, for example <source dir>/com/shop/command/.
        // setDataClassName later places the generated .java file and the timestamped .bak file in
        // this directory.
        logger.info(
            new StringBuffer("源程序生成到：").append(
                m_objTargetPackage.getAbsolutePath()).toString());
        // By default mapping generation is on and existing entries are kept. Nothing is written to
        // a mapping table until setMapping supplies one, and entries already present are
        // overwritten only after setIsReplaceMapping(true).
        m_bIsGenMapping = true;
        m_bIsReplaceMapping = false;
    }

    /**
     * 生成添加方法。
     */
    private void generateAddMethod()
    {
        // Emits the add() action. It fills a fresh data object from the request through the
        // generated getInfo(false) and stamps the audit columns that the flags say exist. It then
        // inserts the object through the helper, drops the cached page info and sets the msg and
        // url request attributes for the message page. The generated method returns null, and the
        // /ec<Data>Add mapping entry built in generateMappingEntry forwards to ecMsg.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);

        m_sbufSourceCode.append("     * 添加数据到数据库。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * adding the data into database").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String add() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // A single timestamp feeds both the create time and the last-modified time, so a newly
        // added row gets identical values in the two columns.
        m_sbufSourceCode.append("            // 当前时间").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            String strCurDate = Utility.getTimeStamp();").append(
            m_strEnterKey);

        // getInfo(false) builds a new object instead of loading one by key. It is private to the
        // generated class and is emitted last by generateGetInfoMethod, so add() depends on that
        // method being generated too.
        m_sbufSourceCode.append("            ").append(m_strDataClassName)
                        .append(" objItem = getInfo(false);").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("            // 更新修改者和修改时间。")
                        .append(m_strEnterKey);
        // When the table has no create-time column, the setter call is emitted only as a comment
        // line. The generated code then does not call a setter that the data class may not have.
        // The modified-by and modified-date statements below follow the same pattern.
        if (m_bHasCreateTimeCol)
            m_sbufSourceCode.append("            objItem.setCreateTime(strCurDate);")
                            .append(m_strEnterKey);
        else
            m_sbufSourceCode.append("            // objItem.setCreateTime(strCurDate);")
                            .append(m_strEnterKey);

        // Only tables with a modified-by column get a login check. Without a current user, the
        // generated code points msg and url at the admin login page and returns before the helper
        // call, so nothing is inserted. Tables without that column accept add() from anonymous
        // requests. The check comes after getInfo, so any uploads read there have already been
        // handled.
        if (m_bHasModifiedByCol)
        {
            m_sbufSourceCode.append("            if (getUser() == null)").append(m_strEnterKey);
            m_sbufSourceCode.append("            {").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"msg\", \"未登录！\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ecAdminLoginPage\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                return null;").append(m_strEnterKey);
            m_sbufSourceCode.append("            }").append(m_strEnterKey);

            m_sbufSourceCode.append("            objItem.setLastModifiedBy(getUser().getCurrentUserId());").append(m_strEnterKey);
        }
        else
            m_sbufSourceCode.append("            // objItem.setLastModifiedBy(getUser().getCurrentUserId());")
                            .append(m_strEnterKey);

        if (m_bHasLastModifiedDateCol)
            m_sbufSourceCode.append(
                "            objItem.setLastModifiedDate(strCurDate);")
                            .append(m_strEnterKey);
        else
            m_sbufSourceCode.append(
                "            // objItem.setLastModifiedDate(strCurDate);")
                            .append(m_strEnterKey);

        // Example: for data class "Product", this emits "new ProductHelper().add(objItem);" and a
        // url of '/' + app name + "/command/ecProductList". Removing the session page info forces
        // the next listAll or searchAll to rebuild its pages, so they do not show the cached list
        // without the new row.
        m_sbufSourceCode.append("            new ").append(m_strHelperClassName)
                        .append("().add(objItem);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"msg\", \"添加成功！\");").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ec")
                            .append(m_strDataClassName).append("List\");")
                            .append(m_strEnterKey);

        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        // Every exception raised inside the generated try, including one from getInfo or the
        // helper, is logged and rethrown wrapped in ECException. The trailing return null is
        // reached on success, after msg and url are set.
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            logger.error(\"添加数据时异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成删除数据方法1。
     */
    private void generateDeleteMethod1()
    {
        // Emits the single-item delete(). It reads one itemID parameter and passes it unchanged,
        // null included, to the helper's delete. generateMethod emits either this variant or the
        // multi-select one, so the generated class has one delete() method.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 从数据库删除数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * delete the data from database")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String delete() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            String strItemID = getRequest().getParameter(\"itemID\");").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        // The login check here only gates the deletion. No audit column is written, since the row
        // is removed, and without a modified-by column no check is emitted at all.
        if (m_bHasModifiedByCol)
        {
            m_sbufSourceCode.append("            if (getUser() == null)").append(m_strEnterKey);
            m_sbufSourceCode.append("            {").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"msg\", \"未登录！\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ecAdminLoginPage\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                return null;").append(m_strEnterKey);
            m_sbufSourceCode.append("            }").append(m_strEnterKey);
        }
        
        m_sbufSourceCode.append("            new ").append(m_strHelperClassName)
                        .append("().delete(strItemID);").append(m_strEnterKey);
        // The page info is dropped after the delete so that cached list pages do not keep showing
        // the removed row. The msg and url then send the user back to ec<Data>List.
        m_sbufSourceCode.append(
            "            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"msg\", \"删除成功！\");").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ec")
                            .append(m_strDataClassName).append("List\");")
                            .append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"从数据库删除数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成删除数据方法2。
     */
    private void generateDeleteMethod2()
    {
        // Emits the multi-select delete(). getParameterValues returns every checked itemID. For
        // example, itemID=3&itemID=7 makes the generated loop call delete("3") and delete("7"),
        // each on a new helper instance. A missing or empty selection deletes nothing, but the
        // success message and redirect are still set.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 从数据库删除数据。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * delete the data from database")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String delete() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // The values array stays null when the request has no itemID parameter, which is why the
        // generated loop below is guarded by a null and length check.
        m_sbufSourceCode.append(
            "            String[] arrayItem = getRequest().getParameterValues(\"itemID\");").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        if (m_bHasModifiedByCol)
        {
            m_sbufSourceCode.append("            if (getUser() == null)").append(m_strEnterKey);
            m_sbufSourceCode.append("            {").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"msg\", \"未登录！\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ecAdminLoginPage\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                return null;").append(m_strEnterKey);
            m_sbufSourceCode.append("            }").append(m_strEnterKey);
        }
        m_sbufSourceCode.append("            if (arrayItem != null && arrayItem.length > 0)").append(m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        m_sbufSourceCode.append("                for (int i = 0; i < arrayItem.length; i++)").append(m_strEnterKey);
        m_sbufSourceCode.append("                {").append(m_strEnterKey);
        m_sbufSourceCode.append("                    new ").append(m_strHelperClassName)
                        .append("().delete(arrayItem[i]);").append(m_strEnterKey);
        m_sbufSourceCode.append("                }").append(m_strEnterKey);
        m_sbufSourceCode.append("            }").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"msg\", \"删除成功！\");").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ec")
                            .append(m_strDataClassName).append("List\");")
                            .append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"从数据库删除数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成Demo方法（此类不生成）。
     */
    protected void generateDemoMethod()
    {
    }

    /**
     * 生成下载数据方法。
     */
    private void generateDownloadMethod()
    {
        // Emits one download<Col>() method for each file or binary column, in column order.
        // Columns of other kinds produce nothing. nCol counts the methods emitted so that a blank
        // line goes between consecutive methods and one more after the last. Tables without such
        // columns leave the buffer untouched.
        int nMaxIndex = m_lstColField.size();
        CodeField objField;
        String strDetailColName;
        int nCol = 0;

        for (int i = 0; i < nMaxIndex; i++)
        {
            objField = (CodeField)m_lstColField.get(i);

            boolean bIsFileCol = objField.isFileCol();
            boolean bIsBinaryCol = objField.isBinaryCol();

            // 如果为二进制字段或者文件字段，则输出数据。
            if (!bIsFileCol && !bIsBinaryCol)
                continue;

            strDetailColName = objField.getUpperCaseColName();

            // Separator before each method except the first. Together with the check after the
            // loop, this gives exactly one blank line between methods and one after the group.
            if (nCol > 0)
                m_sbufSourceCode.append(m_strEnterKey);
            m_sbufSourceCode.append("    /**").append(m_strEnterKey);
            m_sbufSourceCode.append("     * 下载文件。<br/>").append(m_strEnterKey);
            m_sbufSourceCode.append("     * <pre>").append(m_strEnterKey);
            m_sbufSourceCode.append("     * 支持的表单参数：").append(m_strEnterKey);
            m_sbufSourceCode.append("     * itemID   数据ID。").append(m_strEnterKey);
            m_sbufSourceCode.append("     * show     布尔型值，为true或1时，直接显示内容（不弹出下载提示框）。").append(m_strEnterKey);
            m_sbufSourceCode.append("     * </pre>").append(m_strEnterKey);
            m_sbufSourceCode.append("     *").append(m_strEnterKey);
            m_sbufSourceCode.append("     * @return").append(m_strEnterKey);
            m_sbufSourceCode.append("     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
            m_sbufSourceCode.append("     */").append(m_strEnterKey);
            // The method name is "download" plus the column's upper-case name.
            // generateMappingEntry builds its /ec<Data>Download<Col> entries from the same
            // getUpperCaseColName value, so the two stay matched only while both use that call.
            m_sbufSourceCode.append("    public String download").append(
                strDetailColName).append("() throws ECException").append(
                m_strEnterKey);
            m_sbufSourceCode.append("    {").append(m_strEnterKey);
            m_sbufSourceCode.append("        ").append(m_strDataClassName)
                            .append(" objItem;").append(m_strEnterKey);
            if (bIsFileCol)
                m_sbufSourceCode.append("        String strFile;").append(
                    m_strEnterKey);

            m_sbufSourceCode.append(m_strEnterKey);

            // The generated code reuses showDetails(), which reads itemID and stores the loaded
            // object as the "item" request attribute, and then reads that attribute back. The
            // download method has no try block, so an ECException from showDetails propagates
            // unchanged.
            m_sbufSourceCode.append("        showDetails();").append(
                m_strEnterKey);
            m_sbufSourceCode.append("        objItem = (")
                            .append(m_strDataClassName).append(
                    ")getRequest().getAttribute(\"item\");").append(m_strEnterKey);
            // The if condition is assembled across several appends. For a file column it becomes
            // "if (objItem != null && (strFile = objItem.get<Col>()) != null" plus a second line
            // "&& strFile.length() > 0)", so the assignment to strFile happens inside the test.
            // For a binary column it is just "if (objItem != null)".
            m_sbufSourceCode.append("        if (objItem != null");
            if (bIsFileCol)
                m_sbufSourceCode.append(" && (strFile = objItem.get")
                                .append(strDetailColName).append("()) != null")
                                .append(m_strEnterKey);

            if (bIsFileCol)
                m_sbufSourceCode.append("            && strFile.length() > 0)")
                                .append(m_strEnterKey);
            else
                m_sbufSourceCode.append(')').append(m_strEnterKey);
            m_sbufSourceCode.append("        {").append(m_strEnterKey);

            // File columns hold either a stored path or a file ID, and the stored value is used to
            // fetch the file. Binary columns hold the bytes in the database row, so the bytes are
            // first written to a temporary file.
            if (bIsFileCol)
            {
                // With MongoDB storage compiled in, the generated code still checks the runtime
                // setting "system.upload.use.mongodb", which defaults to true. When it is true,
                // the stored value is treated as a file ID and passed to DFSCommand. When it is
                // false, objDFSCmd is null and the value is resolved as a path under
                // "system.runtime.data.dir".
                if (m_bUseMongoDBFile)
                {
                    m_sbufSourceCode.append(
                        "            DFSCommand objDFSCmd = Configuration.get(\"system.upload.use.mongodb\",").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                                                     true) // 配置默认值为从MongoDB下载文件。").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                    ? new DFSCommand(this) : null; // MongoDB文件处理类。").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "            if (objDFSCmd != null)").append(m_strEnterKey);
                    m_sbufSourceCode.append("            {").append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                objDFSCmd.downloadFile(strFile); // 通过文件ID下载文件。").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append("            }").append(m_strEnterKey);
                    m_sbufSourceCode.append("            else").append(m_strEnterKey);
                    m_sbufSourceCode.append("            {").append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                File objFile = new File(Configuration.get(\"system.runtime.data.dir\"),").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                                        strFile);").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(m_strEnterKey);

                    m_sbufSourceCode.append(
                        "                this.downloadFile(objFile.getAbsolutePath());").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append("            }").append(m_strEnterKey);
                }
                else
                {
                    // Without MongoDB support, the stored value is always a path relative to
                    // "system.runtime.data.dir". getInfo stores such values as strDIR plus the
                    // uploaded file name.
                    m_sbufSourceCode.append(
                        "            File objFile = new File(Configuration.get(\"system.runtime.data.dir\"),").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                                    strFile);").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(m_strEnterKey);

                    m_sbufSourceCode.append(
                        "            this.downloadFile(objFile.getAbsolutePath()); // 下载文件。").append(
                        m_strEnterKey);
                }
            }
            else if (bIsBinaryCol)
            {
                // The temporary path is built as data dir/<Data>/<Col>-<ID>. For data class
                // "Product" and item ID 12, that is <data dir>/Product/<Col>-12, which gives each
                // column and row its own file name.
                m_sbufSourceCode.append(
                    "            String strFilePath = Configuration.get(\"system.runtime.data.dir\")").append(
                    m_strEnterKey);
                m_sbufSourceCode.append(
                    "                                 + File.separatorChar + \"").append(
                    m_strDataClassName).append("\"").append(m_strEnterKey);
                m_sbufSourceCode.append(
                    "                                 + File.separatorChar + \"")
                                .append(strDetailColName).append("-\"").append(
                    m_strEnterKey);
                m_sbufSourceCode.append(
                    "                                 + objItem.getID();")
                                .append(m_strEnterKey);
                m_sbufSourceCode.append(m_strEnterKey);

                // save<Col> returns false when there is nothing to write, and the generated code
                // then reports the not-uploaded message instead of downloading. The five-argument
                // downloadFile call is marked in the generated comment to delete the temporary
                // file once it is sent.
                m_sbufSourceCode.append("            if (objItem.save")
                                .append(strDetailColName)
                                .append("(strFilePath)) // 从数据库取出数据并写入临时文件供下载。")
                                .append(m_strEnterKey);
                m_sbufSourceCode.append("            {").append(m_strEnterKey);
                m_sbufSourceCode.append(
                    "                this.downloadFile(strFilePath, null, null, null, true); // 文件下载后自动删除。")
                                .append(m_strEnterKey);
                m_sbufSourceCode.append("            }").append(m_strEnterKey);
                m_sbufSourceCode.append("            else").append(m_strEnterKey);
                m_sbufSourceCode.append("            {").append(m_strEnterKey);
                m_sbufSourceCode.append(
                    "                getRequest().setAttribute(\"msg\", \"数据未上传！\");")
                                .append(m_strEnterKey);
                m_sbufSourceCode.append("            }").append(m_strEnterKey);
            }

            m_sbufSourceCode.append("        }").append(m_strEnterKey);
            m_sbufSourceCode.append("        else").append(m_strEnterKey);
            m_sbufSourceCode.append("        {").append(m_strEnterKey);
            // The else message depends on the column kind. For a file column, a missing item and
            // an empty stored path both count as not uploaded. For a binary column, only a missing
            // item reaches this branch, so it reports that the data does not exist.
            if (bIsFileCol)
                m_sbufSourceCode.append(
                    "            getRequest().setAttribute(\"msg\", \"数据未上传！\");").append(
                    m_strEnterKey);
            else
                m_sbufSourceCode.append(
                    "            getRequest().setAttribute(\"msg\", \"数据不存在！\");").append(
                    m_strEnterKey);
            m_sbufSourceCode.append("        }").append(m_strEnterKey);
            m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
            m_sbufSourceCode.append("    }").append(m_strEnterKey);

            nCol++;
        }
        // Trailing blank line, added only when at least one download method was emitted, so a
        // table without file columns adds no extra spacing.
        if (nCol > 0)
            m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成获得所有数据方法。
     */
    private void generateGetAllMethod()
    {
        // Emits two list actions. listAll() pages through all rows through a session-cached
        // page-info maker, and getAll() uses a Paging object built from a page string. Both store
        // their result as a request attribute and return null, and only listAll has a mapping
        // entry, /ec<Data>List.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 分页方式列出所有数据。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * ").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String listAll() throws ECException").append(
            m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        // The generated code reads pageSize and page as integers, falling back to 50 rows per page
        // and page 1.
        m_sbufSourceCode.append(
            "        int nPageSize = ParamUtils.getIntParameter(getRequest(), \"pageSize\", 50); // 每页数据量").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "        int nCurrentPage = ParamUtils.getIntParameter(getRequest(), \"page\", 1); // 要显示的当前页").append(
            m_strEnterKey);
        m_sbufSourceCode.append("        PageInfo objPageInfo; // 分页对象。").append(
            m_strEnterKey);

        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // The generated code subclasses PageInfoSessionMakerByHelper anonymously, passing the
        // session, the SESSION_NAME_DATA_PAGEINFO key, the page numbers, a null condition (no
        // filtering) and a new helper. The override casts the helper back to its concrete type to
        // ask it for every row ID. add, update and delete remove the same session key, which keeps
        // the cached pages current.
        m_sbufSourceCode.append(
            "            objPageInfo = new PageInfoSessionMakerByHelper(getSession(),")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           SESSION_NAME_DATA_PAGEINFO,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           nPageSize,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           nCurrentPage,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           null,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           new ")
                        .append(m_strHelperClassName).append("())").append(
            m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        m_sbufSourceCode.append("                /**").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                 * 获取所有数据的ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("                 */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                protected StringList getDataIDs(Object objHelper)").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "                        throws Exception").append(m_strEnterKey);
        m_sbufSourceCode.append("                {").append(m_strEnterKey);
        m_sbufSourceCode.append("                    ")
                        .append(m_strHelperClassName)
                        .append(" objQueryHelper = (")
                        .append(m_strHelperClassName).append(")objHelper;")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                    return objQueryHelper.getQueryDataID();")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("                }").append(m_strEnterKey);
        m_sbufSourceCode.append("            }.getPageInfo();").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"pageInfo\", objPageInfo); // 保存分页对象到页面。")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"获得所有数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 获得所有数据的列表。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * geting all the data list")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String getAll() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        // getAll reads the raw reqPage string and uses two helper instances, one for the total row
        // count and one for the rows of the requested page. The Paging object carries both the
        // page window and the data, and is stored as "paging".
        m_sbufSourceCode.append(
            "            String strReqPage = getRequest().getParameter(\"reqPage\");")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("            int nTotalItemsCount = new ")
                        .append(m_strHelperClassName).append("().getTotalNumber();")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            Paging objPaging = new Paging(strReqPage, nTotalItemsCount, getItemsPerPage());")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("            List lstItem = new ")
                        .append(m_strHelperClassName)
                        .append("().getAll(objPaging);")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("            objPaging.setData(lstItem);")
                        .append(m_strEnterKey).append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"paging\", objPaging);").append(
            m_strEnterKey);

        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"获得所有数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成数据项信息获取方法。
     */
    private void generateGetInfoMethod()
    {
        // Emits the private getInfo(boolean) that turns request parameters into a data object.
        // Tables with file or binary columns read the form through MultipartRequest, saving
        // uploads under a per-hour directory. With bUpdate true, the generated code loads the
        // existing row by the first column's value, otherwise it starts from a new object. Then
        // every other column except the audit columns is copied in from the form.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 从表单request中获取数据项信息。<br/>").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "     * method getInfo() is used for geting data from request.").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param bUpdate 是否更新已有数据。").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    private ").append(m_strDataClassName)
                        .append(" getInfo(boolean bUpdate) throws ECException")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        ").append(m_strDataClassName)
                        .append(" objItem;").append(m_strEnterKey);

        // A multipart form only exists when a file or binary column does. For plain tables,
        // objMulti is never declared and every value below is read from getRequest().
        if (m_bHasBinaryCol || m_bHasFileCol)
        {
            m_sbufSourceCode.append("        MultipartRequest objMulti;").append(
                m_strEnterKey);

            // 如果使用MongoDB存放文件，则创建MongoDB文件操作对象。
            if (m_bUseMongoDBFile)
            {
                // The generated ternary creates a DFSCommand only when the runtime setting allows
                // MongoDB, which it does by default. strFileValue later receives either the
                // MongoDB file ID or a relative path.
                m_sbufSourceCode.append(
                    "        DFSCommand objDFSCmd = Configuration.get(\"system.upload.use.mongodb\",").append(
                    m_strEnterKey);
                m_sbufSourceCode.append(
                    "                                                 true) // 配置默认值为上传文件到MongoDB。").append(
                    m_strEnterKey);
                m_sbufSourceCode.append(
                    "                ? new DFSCommand(this) : null; // MongoDB文件处理类。").append(
                    m_strEnterKey);
                m_sbufSourceCode.append(
                    "        String strFileValue; // 保存后的MongoDB文件ID。").append(
                    m_strEnterKey);
            }

            m_sbufSourceCode.append(
                "        // 文件存放的子目录为 ").append(m_strDataClassName)
                            .append("/年份/月-日/小时/").append(m_strEnterKey);
            // Uploads go to a sub-directory of the form <Data>/<yyyy>/<MM-dd>/<HH>/, with
            // separators between the parts and one at the end. Because strDIR ends with a
            // separator, adding objFile.getName() later yields a relative path that can be
            // resolved against the data directory for download.
            m_sbufSourceCode.append("        String strDIR = \"")
                            .append(m_strDataClassName).append("\"").append(
                m_strEnterKey);
            m_sbufSourceCode.append("                        + File.separatorChar")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append(
                "                        + Utility.formatDate(Utility.getTimeStamp(),")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append(
                "                                             \"yyyy\" + File.separatorChar")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append(
                "                                                     + \"MM-dd\"")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append(
                "                                                     + File.separatorChar")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append("                                                     + \"HH\"")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append(
                "                                                     + File.separatorChar);")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append("        // 上传文件存放目录。").append(
                m_strEnterKey);
            m_sbufSourceCode.append("        File objRoot = new File(")
                            .append(m_strDataClassName)
                            .append(".DATA_FILE_DIR, strDIR);")
                            .append(m_strEnterKey);
            m_sbufSourceCode.append("        File objFile;").append(m_strEnterKey);

            m_sbufSourceCode.append(m_strEnterKey);
            // Uploads are saved under <Data>.DATA_FILE_DIR/strDIR while the request is parsed. All
            // later parameter reads in this generated method must go through objMulti, because the
            // form body is consumed by MultipartRequest.
            m_sbufSourceCode.append(
                "        objMulti = getMultipartRequest(objRoot.getAbsolutePath(), 0);")
                            .append(m_strEnterKey);
        }
        m_sbufSourceCode.append(m_strEnterKey);

        // The first column acts as the key. For an update, its value picks the row to load through
        // <Data>Helper.get, and the loop below never overwrites it. With an empty column list, the
        // bUpdate test is not emitted, and the block that follows is a plain block that always
        // creates a new object.
        if (m_lstColField.size() > 0)
        {
            CodeField objField = (CodeField)m_lstColField.get(0);

            m_sbufSourceCode.append("        if (bUpdate)").append(m_strEnterKey);
            m_sbufSourceCode.append("        {").append(m_strEnterKey);
            m_sbufSourceCode.append("            objItem = new ")
                            .append(m_strDataClassName).append("Helper().get(");
            // The key is read from the same source as the other fields, either the plain request
            // or the parsed multipart request, depending on whether the table has upload columns.
            if (!m_bHasBinaryCol && !m_bHasFileCol)
                m_sbufSourceCode.append("ParamUtils.getParameter(getRequest(), \"")
                                .append(objField.getLowerCaseColName()).append(
                    "\", true)");
            else
                m_sbufSourceCode.append("ParamUtils.getParameter(objMulti, \"")
                                .append(objField.getLowerCaseColName()).append(
                    "\", true)");
            m_sbufSourceCode.append(");").append(m_strEnterKey);
            m_sbufSourceCode.append("        }").append(m_strEnterKey);
            m_sbufSourceCode.append("        else").append(m_strEnterKey);
        }
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            objItem = new ")
                        .append(m_strDataClassName).append("();").append(
            m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);

        int nMaxIndex = m_lstColField.size();
        CodeField objField;
        String strColName, strDetailColName;

        boolean bIsBinaryCol;

        // Starts at index 1 because the first column is the key handled above. For an update, the
        // loaded value stays as it was, and for an add it is left to the data class or helper.
        for (int i = 1; i < nMaxIndex; i++) // 跳过第一个字段。
        {
            objField = (CodeField)m_lstColField.get(i);

            strColName = objField.getLowerCaseColName();
            strDetailColName = objField.getUpperCaseColName();

            // 跳过创建时间、最后修改者、最后修改时间。
            if (objField.isCreateTimeCol() || objField.isLastModifyedByCol()
                    || objField.isLastModifyedDateCol())
                continue;

            // Audit columns are skipped here because add() and update() set them from the server
            // time and the logged-in user, not from form input.
            bIsBinaryCol = objField.isBinaryCol();
            if (bIsBinaryCol)
            {
                // A binary column copies the uploaded file's bytes into the object through
                // set<Col>FromFile. When no file was sent, the setter is not called, so an update
                // keeps the bytes already loaded.
                m_sbufSourceCode.append("        objFile = objMulti.getFile(\"")
                                .append(strColName).append("\");").append(
                    m_strEnterKey);
                m_sbufSourceCode.append(
                    "        if (objFile != null && objFile.exists())").append(
                    m_strEnterKey);
                m_sbufSourceCode.append("        {").append(m_strEnterKey);
                m_sbufSourceCode.append("            objItem.set")
                                .append(strDetailColName)
                                .append("FromFile(objFile); // 保存文件数据到数据库。")
                                .append(m_strEnterKey);
                m_sbufSourceCode.append("        }").append(m_strEnterKey);
            }
            else if (objField.isFileCol())
            {
                if (m_bUseMongoDBFile)
                {
                    // Emits a ternary. When objDFSCmd exists, the upload goes to MongoDB and its
                    // ID is stored. Otherwise the locally saved file gives strDIR plus its name,
                    // or null when nothing was uploaded. A null value leaves the column unchanged,
                    // so an update without a new file keeps the old reference.
                    m_sbufSourceCode.append("        strFileValue = objDFSCmd != null")
                                    .append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                ? objDFSCmd.uploadFile(objMulti, \"")
                                    .append(strColName).append("\", true)")
                                    .append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                : (objFile = objMulti.getFile(\"")
                                    .append(strColName)
                                    .append("\")) != null")
                                    .append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "                  && objFile.exists() ? strDIR + objFile.getName() : null;")
                                    .append(m_strEnterKey);
                    m_sbufSourceCode.append(
                        "        if (strFileValue != null)").append(m_strEnterKey);
                    m_sbufSourceCode.append("        {").append(m_strEnterKey);
                    m_sbufSourceCode.append("            objItem.set")
                                    .append(strDetailColName)
                                    .append("(strFileValue); // 保存文件路径或ID。")
                                    .append(m_strEnterKey);
                    m_sbufSourceCode.append("        }").append(m_strEnterKey);
                }
                else
                {
                    // Without MongoDB support, only the relative path strDIR plus the file name is
                    // stored, and only when a file was actually saved.
                    m_sbufSourceCode.append("        objFile = objMulti.getFile(\"")
                                    .append(strColName).append("\");").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append(
                        "        if (objFile != null && objFile.exists())").append(
                        m_strEnterKey);
                    m_sbufSourceCode.append("        {").append(m_strEnterKey);
                    m_sbufSourceCode.append("            objItem.set")
                                    .append(strDetailColName)
                                    .append(
                            "(strDIR + objFile.getName()); // 保存文件相对路径。")
                                    .append(m_strEnterKey);
                    m_sbufSourceCode.append("        }").append(m_strEnterKey);
                }
            }
            else
            {
                // Plain columns get set<Col>(value) with the raw string parameter. A column whose
                // upper-case name is exactly "ID" gets setIDString instead, so an ID column is
                // filled through a string-typed setter.
                m_sbufSourceCode.append("        objItem.set")
                                .append(strDetailColName);
                if ("ID".equals(strDetailColName))  // ID使用String类型处理。
                    m_sbufSourceCode.append("String");
                m_sbufSourceCode.append('(');

                if (!m_bHasBinaryCol && !m_bHasFileCol)
                    if (i == 0)
                        m_sbufSourceCode.append(
                            "ParamUtils.getParameter(getRequest(), \"").append(
                            strColName).append("\", true)");
                    else
                        m_sbufSourceCode.append(
                            "getRequest().getParameter(\"").append(strColName)
                                        .append("\")");
                else
                    if (i == 0)
                        m_sbufSourceCode.append(
                            "ParamUtils.getParameter(objMulti, \"").append(
                            strColName).append("\", true)");
                    else
                        m_sbufSourceCode.append(
                            "objMulti.getParameter(\"").append(strColName)
                                        .append("\")");

                m_sbufSourceCode.append(");").append(m_strEnterKey);
            }
        }
        m_sbufSourceCode.append("        return objItem;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成文档头部信息。
     */
    protected void generateHeader()
    {
        // Writes everything before the action methods: the package line, a javadoc with the author
        // and the generation date in yyyy-MM-dd form, the java.* wildcard imports, and the shared
        // import block from the constructor. Imports for DFSCommand, the logging base class and
        // MultipartRequest are added only when the generated code uses them.
        m_sbufSourceCode.append("package ").append(m_strPackageName).append(";")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("/**").append(m_strEnterKey);
        m_sbufSourceCode.append(" * @author ").append(m_strAuthor).append(" ")
                        .append(Utility.formatDate(Utility.getTimeStamp(),
                "yyyy-MM-dd")).append(" (yyyy-MM-dd)").append(m_strEnterKey);
        m_sbufSourceCode.append(" */").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("import java.util.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.io.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.sql.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.text.*;").append(m_strEnterKey);
        m_sbufSourceCode.append("import java.net.*;").append(m_strEnterKey);

        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append(m_strImportString).append(m_strEnterKey);

        if (m_bUseMongoDBFile)
            m_sbufSourceCode.append("import com.ecommerce.command.DFSCommand;")
                            .append(m_strEnterKey);

        if (m_bAutoLog)
            m_sbufSourceCode.append(
                "import com.ecommerce.command.ParentCommandWithLog;").append(
                m_strEnterKey);

        // MultipartRequest is imported under the same file-or-binary condition that makes getInfo
        // declare objMulti. The two checks must stay in step, or the generated class will not
        // compile.
        if (m_bHasBinaryCol || m_bHasFileCol)
            m_sbufSourceCode.append(
                "import com.oreilly.servlet.MultipartRequest;").append(
                m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        m_sbufSourceCode.append("/**").append(m_strEnterKey);
        // The class javadoc uses the display name with the table name in parentheses when a
        // display name is set, and otherwise the table name alone. Both forms then end with the
        // same suffix text.
        if (m_strClassShowName != null)
            m_sbufSourceCode.append(" * ").append(m_strClassShowName)
                            .append("（数据表：").append(m_strSourceTableName)
                            .append("）");
        else
            m_sbufSourceCode.append(" * 针对数据表").append(m_strSourceTableName);
        m_sbufSourceCode.append("的Command处理类。").append(m_strEnterKey);
        m_sbufSourceCode.append(" */").append(m_strEnterKey);
        // ParentCommand keeps the request, session and user private: the generated methods reach
        // them through getRequest(), getSession(), getUser(), getAppMapName() and getItemsPerPage().
        m_sbufSourceCode.append("public class ").append(m_strCommandClassName)
                        .append(" extends ");
        // With auto-logging on, the generated class extends ParentCommandWithLog, and the import
        // added above is then needed. Otherwise it extends ParentCommand directly.
        if (m_bAutoLog)
            m_sbufSourceCode.append("ParentCommandWithLog");
        else
            m_sbufSourceCode.append("ParentCommand");
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("{").append(m_strEnterKey);
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 日志对象。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // Each generated command logs under its own class name, and the generated catch blocks use
        // this logger.
        m_sbufSourceCode.append(
            "    private static final Logger logger = Logger.getLogger(").append(
            m_strCommandClassName).append(".class);").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * 保存查询结果数据的分页对象的Session名字，必须保证系统内唯一。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // The session key is "pi" plus the data class name, for example "piProduct". listAll and
        // searchAll cache their page info under it, and add, update and delete remove it. Two
        // commands sharing a data class name would therefore share one cache entry.
        m_sbufSourceCode.append(
            "    protected final String SESSION_NAME_DATA_PAGEINFO = \"pi")
                        .append(m_strDataClassName).append("\";").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 默认构造函数。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append("    public ").append(m_strCommandClassName)
                        .append("()").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        super();").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 构造函数。").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append("     * @param objCurrentCommand 父类对象。")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        // The second constructor hands an existing command to the parent class, so one command can
        // be built from another's context.
        m_sbufSourceCode.append("    public ").append(m_strCommandClassName)
                        .append("(ParentCommand objCurrentCommand)").append(
            m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        super(objCurrentCommand);").append(
            m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成Mapping配置项并保存。
     */
    protected void generateMappingEntry()
    {
        // Mapping output needs both a table set through setMapping and the generate flag checked
        // in generateOther. Without a table, this returns before any group is created.
        if (m_objMapping == null) // 判断是否开启了自动生成Mapping功能。
            return;

        // The lower-cased data class name builds the JSP paths. For "Product", the list and search
        // pages are /jsp/template/product/product_list.jsp and the detail page is
        // /jsp/template/product/product.jsp.
        String strDataName = m_strDataClassName.toLowerCase();
        String strGroupName;
        int nNewContent = 0;

        // 单个对象的mapping分组
        if ((m_strClassShowName != null) && (m_strClassShowName.length() > 0))
            strGroupName = new StringBuffer(m_strClassShowName).append(
                "处理相关配置").toString();
        else
            strGroupName = new StringBuffer(m_strDataClassName).append(
                "处理相关配置").toString();

        TableEntryGroup objRootEntry;
        // The group is looked up by its display name and created only when absent, so regenerating
        // the same class adds its entries to the existing group.
        boolean bIsNewRoot = (objRootEntry = m_objMapping.getTableEntryGroup(
                    strGroupName)) == null;
        if (bIsNewRoot)
            objRootEntry = m_objMapping.addTableEntryGroup(strGroupName); // 加入分组

        // 处理指令类名。
        String strCommandFullName = new StringBuffer(m_strPackageName).append('.')
                                        .append(m_strCommandClassName)
                                        .toString();

        /**
         * 加入列出所有数据配置项。
         */
        String strTemp = "列出数据。", strTemp2 = new StringBuffer("/ec").append(
                m_strDataClassName).append("List").toString(), strMethod = "listAll", strJsp = new StringBuffer(
                "/jsp/template/").append(strDataName).append('/').append(
                strDataName).append("_list.jsp").toString(), strERR = null;

        // Each entry that is added or replaced increments nNewContent. An existing entry that is
        // left alone does not. The first entry maps /ec<Data>List to listAll.
        if (this.generateMappingEntry(objRootEntry, m_bIsReplaceMapping,
                    strTemp2, strCommandFullName, strMethod, strJsp, strERR,
                    strTemp))
            nNewContent++;

        /**
         * 加入查询数据配置项。
         */
        strTemp = "查询数据。";
        // Search results use the same list JSP as listAll, because both store a "pageInfo" request
        // attribute.
        strTemp2 = new StringBuffer("/ec").append(m_strDataClassName).append(
                "Search").toString();
        strMethod = "searchAll";
        strJsp = new StringBuffer("/jsp/template/").append(strDataName).append(
            '/').append(strDataName).append("_list.jsp").toString();
        strERR = null;

        if (this.generateMappingEntry(objRootEntry, m_bIsReplaceMapping,
                    strTemp2, strCommandFullName, strMethod, strJsp, strERR,
                    strTemp))
            nNewContent++;

        /**
         * 加入显示详细内容项。
         */
        strTemp = "查看数据。";
        strTemp2 = new StringBuffer("/ec").append(m_strDataClassName).append(
            "Detail").toString();
        strMethod = "showDetails";
        strJsp = new StringBuffer("/jsp/template/").append(strDataName).append(
            '/').append(strDataName).append(".jsp").toString();
        strERR = null;

        if (this.generateMappingEntry(objRootEntry, m_bIsReplaceMapping,
                    strTemp2, strCommandFullName, strMethod, strJsp, strERR,
                    strTemp))
            nNewContent++;

        /**
         * 加入添加数据项。
         */
        strTemp = "添加新数据。";
        strTemp2 = new StringBuffer("/ec").append(m_strDataClassName).append(
            "Add").toString();
        strMethod = "add";
        // Add, Del and Update forward to the ecMsg view, which shows the msg and url attributes
        // that those generated methods set, rather than to a JSP path.
        if (this.generateMappingEntry(objRootEntry, m_bIsReplaceMapping,
                    strTemp2, strCommandFullName, strMethod, "ecMsg", strERR,
                    strTemp))
            nNewContent++;

        /**
         * 加入删除数据项。
         */
        strTemp = "删除数据。";
        strTemp2 = new StringBuffer("/ec").append(m_strDataClassName).append(
            "Del").toString();
        strMethod = "delete";
        if (this.generateMappingEntry(objRootEntry, m_bIsReplaceMapping,
                    strTemp2, strCommandFullName, strMethod, "ecMsg", strERR,
                    strTemp))
            nNewContent++;

        /**
         * 加入更新数据项。
         */
        strTemp = "修改数据。";
        strTemp2 = new StringBuffer("/ec").append(m_strDataClassName).append(
            "Update").toString();
        strMethod = "update";
        if (this.generateMappingEntry(objRootEntry, m_bIsReplaceMapping,
                    strTemp2, strCommandFullName, strMethod, "ecMsg", strERR,
                    strTemp))
            nNewContent++;

        /**
         * 加入下载数据项。
         */
        CodeField objField;
        String strFieldName;
        int nMaxIndex = m_lstColField.size();

        // One download entry is made per file or binary column, named /ec<Data>Download<Col> and
        // mapped to download<Col>. Its JSP is empty and its error target is ecMsg, so the download
        // methods' msg attribute has a page to show on.
        for (int i = 0; i < nMaxIndex; i++)
        {
            objField = (CodeField)m_lstColField.get(i);
            if (objField.isBinaryCol() || objField.isFileCol())
            {
                strFieldName = objField.getUpperCaseColName();

                strTemp = "下载数据文件。";
                strTemp2 = new StringBuffer("/ec").append(m_strDataClassName)
                                                  .append("Download")
                                                  .append(strFieldName)
                                                  .toString();
                strMethod = new StringBuffer("download").append(strFieldName)
                                                        .toString();
                if (this.generateMappingEntry(objRootEntry,
                            m_bIsReplaceMapping, strTemp2, strCommandFullName,
                            strMethod, null, "ecMsg", strTemp))
                    nNewContent++;
            }
        }

        // A group created in this run with no entry added is deleted again. That can happen when
        // every key already exists elsewhere in the table and replacement is off. Returning here
        // also skips the save, since nothing changed.
        if (bIsNewRoot && nNewContent == 0)
        {
            objRootEntry.delete();

            return;
        }

        // The table is saved only when at least one entry was added or replaced. A failed save is
        // only logged and does not stop generation.
        if ((nNewContent > 0) && !m_objMapping.save())
            logger.error("保存Mapping配置失败！");
    }

    /**
     * 生成单个配置项。
     */
    private boolean generateMappingEntry(TableEntryGroup objRootEntry,
        boolean bIsReplaceMapping, String strTemp2, String strCommandFullName,
        String strMethod, String strJsp, String strERR, String strTemp)
    {
        TableEntry objSubEntry;

        // The key is looked up across the whole mapping table through the group, not only inside
        // this group. A key already defined under another group therefore counts as existing and,
        // unless replacement is on, is left where it is.
        objSubEntry = objRootEntry.getMappingTable().getEntryByControlKey(
                strTemp2);
        // This returns false only when the entry exists and replacement is off. It returns true
        // both when a new entry is created and when an existing one is overwritten, because the
        // caller counts changes of either kind.
        if ((objSubEntry != null && bIsReplaceMapping) || objSubEntry == null)
        {
            // A new entry is written from one text line. For example, "/ecProductAdd =
            // com.shop.command.ProductCommand, add, true, , ecMsg", or for a download entry with a
            // null JSP, "..., download<Col>, true, , , ecMsg". The description text is its
            // comment. An existing entry is instead updated field by field through setTableEntry.
            if (objSubEntry == null)
                new TableEntry(objRootEntry,
                    new StringBuffer(String.valueOf(strTemp2)).append(" = ").append(
                        strCommandFullName).append(", ").append(strMethod)
                                              .append(", true, , ").append(
                        (strJsp != null ? strJsp : "")).append(
                        ((strERR == null)
                        ? ""
                        : new StringBuffer(", ").append(strERR).toString()))
                                              .toString(),
                    new String[]{ strTemp });
            else
                objSubEntry.setTableEntry(strTemp2, strCommandFullName,
                    strMethod, false, false, true, null, strJsp, strERR, null,
                    null, null);
        }
        else
            return false;

        return true;
    }

    /**
     * 生成动作方法区。
     */
    protected void generateMethod()
    {
        // The call order is the order of the methods in the generated source. getInfo comes last
        // even though add() and update() call it, which Java allows within one class.
        generateGetAllMethod();

        generateAddMethod();

        generateUpdateMethod();

        // Only one delete() is emitted. The multi-select variant reads every checked itemID, and
        // the single variant reads one, so the list page's form must match the chosen setting.
        if (m_bMultiDelete)
            generateDeleteMethod2();
        else
            generateDeleteMethod1();

        generateSearchAllMethod();

        generateShowDetailsMethod();

        generateDownloadMethod();

        generateGetInfoMethod();
    }

    /**
     * 生成其它相关代码。
     */
    protected void generateOther()
    {
        // The mapping step runs only while the flag is true, and generateMappingEntry also needs a
        // table from setMapping. Turning off either one skips it.
        if (m_bIsGenMapping)
            generateMappingEntry();
    }

    /**
     * 生成查找并分页显示结果方法。
     */
    private void generateSearchAllMethod()
    {
        // Emits searchAll(). It reads one filter string per searchable column, collects them in a
        // PageInfoCondition, and builds session-cached pages whose row IDs come from the helper's
        // searchAll. The helper receives the filters in column order and a trailing column
        // constant.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 查找数据并分页方式列出结果。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * ").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String searchAll() throws ECException").append(
            m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "        int nPageSize = ParamUtils.getIntParameter(getRequest(), \"pageSize\", 50); // 每页数据量").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "        int nCurrentPage = ParamUtils.getIntParameter(getRequest(), \"page\", 1); // 要显示的当前页").append(
            m_strEnterKey);

        // With no searchable columns, all three loops below are skipped. The generated code is
        // then "new PageInfoCondition();" and a searchAll call whose only argument is the trailing
        // constant.
        int nMaxIndex = m_bHasSearchCol ? m_lstColField.size() : 0;
        CodeField objField;

        for (int i = 0; i < nMaxIndex; i++)
        {
            objField = (CodeField)m_lstColField.get(i);
            if (objField.canSearch())
            {
                String strColName = objField.getLowerCaseColName();
                String strDetailColName = objField.getUpperCaseColName();

                // Each searchable column gets a local such as "String str<Col> =
                // ParamUtils.getParameter(getRequest(), "<col>", false);". The <col> and <Col>
                // spellings come from the column's lower-case and upper-case names, which the next
                // two loops must reuse.
                m_sbufSourceCode.append("        String str")
                                .append(strDetailColName)
                                .append(" = ParamUtils.getParameter(getRequest(), \"")
                                .append(strColName)
                                .append("\", false); // 字段查询条件")
                                .append(m_strEnterKey);
            }
        }
        m_sbufSourceCode.append("        PageInfo objPageInfo; // 分页对象。").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "        PageInfoCondition objCondition; // 分页条件对象。").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);

        // The add calls are chained on the constructor. For searchable columns a and b this emits
        // "new PageInfoCondition().add("a", strA)", then a line break and alignment spaces, then
        // ".add("b", strB);". nCount decides where the breaks go.
        m_sbufSourceCode.append(
            "        objCondition = new PageInfoCondition()");

        CodeField objTemp;
        int nCount = 0;

        for (int j = 0; j < nMaxIndex; j++)
        {
            objTemp = (CodeField)m_lstColField.get(j);
            if (objTemp.canSearch())
            {
                String strColName = objTemp.getLowerCaseColName();
                String strDetailColName = objTemp.getUpperCaseColName();

                if (nCount > 0)
                    m_sbufSourceCode.append(m_strEnterKey)
                                    .append(
                        "                                              ");
                m_sbufSourceCode.append(".add(\"").append(strColName).append(
                    "\", str").append(strDetailColName).append(')');

                nCount++;
            }
        }
        m_sbufSourceCode.append(';').append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            objPageInfo = new PageInfoSessionMakerByHelper(getSession(),")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           SESSION_NAME_DATA_PAGEINFO,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           nPageSize,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           nCurrentPage,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           objCondition,")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                                                           new ")
                        .append(m_strHelperClassName).append("())").append(
            m_strEnterKey);
        m_sbufSourceCode.append("            {").append(m_strEnterKey);
        m_sbufSourceCode.append("                /**").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                 * 获取所有匹配数据的ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("                 */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "                protected StringList getDataIDs(Object objHelper)").append(
            m_strEnterKey);
        m_sbufSourceCode.append(
            "                        throws Exception").append(m_strEnterKey);
        m_sbufSourceCode.append("                {").append(m_strEnterKey);
        m_sbufSourceCode.append("                    ")
                        .append(m_strHelperClassName)
                        .append(" objQueryHelper = (")
                        .append(m_strHelperClassName).append(")objHelper;")
                        .append(m_strEnterKey);
        // Inside the anonymous class, the generated code reads the condition back from the maker
        // with getPageInfoCondition(), and this local shadows the outer objCondition. The row IDs
        // are therefore computed from the condition the maker holds.
        m_sbufSourceCode.append(
            "                    PageInfoCondition objCondition = getPageInfoCondition();")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        // For columns a and b, this emits "return
        // objQueryHelper.searchAll(objCondition.getOneCondition("a"),
        // objCondition.getOneCondition("b"), <Data>.<COL>);" with a line break after each comma.
        // The helper's searchAll must take one argument per searchable column, in list order, plus
        // the final constant.
        m_sbufSourceCode.append(
            "                    return objQueryHelper.searchAll(");
        nCount = 0;

        for (int j = 0; j < nMaxIndex; j++)
        {
            objTemp = (CodeField)m_lstColField.get(j);
            if (objTemp.canSearch())
            {
                String strColName = objTemp.getLowerCaseColName();

                if (nCount > 0)
                    m_sbufSourceCode.append(',').append(m_strEnterKey)
                                    .append(
                        "                                                 ");
                m_sbufSourceCode.append("objCondition.getOneCondition(\"")
                                .append(strColName).append("\")");

                nCount++;
            }
        }

        // The comma before the final argument is added whenever the search loops ran. When
        // nMaxIndex is 0, no comma is needed, because the constant is the only argument.
        if (nMaxIndex > 0)
            m_sbufSourceCode.append(',').append(m_strEnterKey)
                            .append(
                "                                                 ");

        // The final argument is a constant on the data class named after the second column in all
        // upper case, or the literal -1 when the table has fewer than two columns.
        if (m_lstColField.size() > 1)
        {
            CodeField objField2 = (CodeField)m_lstColField.get(1);

            m_sbufSourceCode.append(m_strDataClassName).append('.').append(
                objField2.getColNameAllUpperCase());
        }
        else
            m_sbufSourceCode.append("-1");
        m_sbufSourceCode.append(");").append(m_strEnterKey);
        m_sbufSourceCode.append("                }").append(m_strEnterKey);
        m_sbufSourceCode.append("            }.getPageInfo();").append(
            m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"pageInfo\", objPageInfo); // 保存分页对象到页面。")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"查询数据异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成详情查看方法。
     */
    private void generateShowDetailsMethod()
    {
        // Emits showDetails(). It loads one row by the itemID parameter through the helper and
        // stores it as the "item" request attribute. The /ec<Data>Detail mapping and every
        // generated download method rely on it, and the downloads read that attribute back.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 从显示指定数据的详细内容。<br/>")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * geting the data details from database").append(
            m_strEnterKey);
        m_sbufSourceCode.append("     * <pre>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 支持的表单参数：").append(m_strEnterKey);
        m_sbufSourceCode.append("     * itemID   数据ID。").append(m_strEnterKey);
        m_sbufSourceCode.append("     * </pre>").append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String showDetails() throws ECException").append(
            m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            String strItemID = getRequest().getParameter(\"itemID\");")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("            ").append(m_strDataClassName)
                        .append(" objItem = new ")
                        .append(m_strHelperClassName)
                        .append("().get(strItemID);")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getRequest().setAttribute(\"item\", objItem);").append(
            m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"获取详细信息异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 生成更新数据到数据库方法。
     */
    private void generateUpdateMethod()
    {
        // Emits update(). It is like add() but calls getInfo(true), which loads the row by its key
        // column and overlays the form values. It leaves the create time untouched, and the
        // helper's update replaces add.
        m_sbufSourceCode.append("    /**").append(m_strEnterKey);
        m_sbufSourceCode.append("     * 更新数据到数据库。<br/>").append(m_strEnterKey);
        m_sbufSourceCode.append("     * updating the data into database")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("     *").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @return 展现界面配置名称。").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "     * @throws ECException 未处理错误抛出异常。").append(m_strEnterKey);
        m_sbufSourceCode.append("     */").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "    public String update() throws ECException").append(m_strEnterKey);
        m_sbufSourceCode.append("    {").append(m_strEnterKey);
        m_sbufSourceCode.append("        try").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append("            // 当前时间").append(m_strEnterKey);
        m_sbufSourceCode.append("            String strCurDate = Utility.getTimeStamp();")
                        .append(m_strEnterKey);
        // The object is loaded and filled before the login check below. Uploads that getInfo saves
        // are therefore already written when an anonymous request is turned away.
        m_sbufSourceCode.append("            ").append(m_strDataClassName)
                        .append(" objItem = getInfo(true);").append(
            m_strEnterKey);

        m_sbufSourceCode.append(m_strEnterKey);
        m_sbufSourceCode.append("            // 更新修改者和修改时间。")
                        .append(m_strEnterKey);

        // As in add(), a modified-by column makes login mandatory and records the current user's
        // ID. Without that column, updates are accepted without a user.
        if (m_bHasModifiedByCol)
        {
            m_sbufSourceCode.append("            if (getUser() == null)").append(m_strEnterKey);
            m_sbufSourceCode.append("            {").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"msg\", \"未登录！\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ecAdminLoginPage\");").append(m_strEnterKey);
            m_sbufSourceCode.append("                return null;").append(m_strEnterKey);
            m_sbufSourceCode.append("            }").append(m_strEnterKey);
            m_sbufSourceCode.append("            objItem.setLastModifiedBy(getUser().getCurrentUserId());").append(m_strEnterKey);
        }
        else
            m_sbufSourceCode.append(
                "            // objItem.setLastModifiedBy(getUser().getCurrentUserId());")
                            .append(m_strEnterKey);

        if (m_bHasLastModifiedDateCol)
            m_sbufSourceCode.append(
                "            objItem.setLastModifiedDate(strCurDate);").append(
                m_strEnterKey);
        else
            m_sbufSourceCode.append(
                "            // objItem.setLastModifiedDate(strCurDate);")
                            .append(m_strEnterKey);

        m_sbufSourceCode.append("            new ").append(m_strHelperClassName)
                        .append("().update(objItem);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。")
                        .append(
            m_strEnterKey);
        m_sbufSourceCode.append("            getRequest().setAttribute(\"msg\", \"更新成功！\");").append(m_strEnterKey);
        m_sbufSourceCode.append("            getRequest().setAttribute(\"url\", '/' + getAppMapName() + \"/command/ec")
                        .append(m_strDataClassName).append("List\");")
                        .append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        catch (Exception e)").append(m_strEnterKey);
        m_sbufSourceCode.append("        {").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            logger.error(\"更新数据到数据库异常。\", e);").append(m_strEnterKey);
        m_sbufSourceCode.append(
            "            throw new ECException(e);").append(m_strEnterKey);
        m_sbufSourceCode.append("        }").append(m_strEnterKey);
        m_sbufSourceCode.append("        return null;").append(m_strEnterKey);
        m_sbufSourceCode.append("    }").append(m_strEnterKey);
        m_sbufSourceCode.append(m_strEnterKey);
    }

    /**
     * 判断是否生成Mapping配置。
     *
     * @return 是否生成，如果为true，生成；否则，不生成。
     */
    public boolean isGenMapping()
    {
        // Reports whether generateOther will try to write mapping entries. Entries are only
        // written when a table was also set.
        return m_bIsGenMapping;
    }

    /**
     * 判断是否替换已经存在的Mapping配置。
     *
     * @return true表示替换；false表示不替换。
     */
    public boolean isReplaceMapping()
    {
        // Reports whether existing keys are overwritten, which also decides whether an unchanged
        // run counts as a change and triggers a save.
        return m_bIsReplaceMapping;
    }

    /**
     * 设置数据处理类名。
     *
     * @param strDataClassName 数据处理的类名。
     */
    public void setDataClassName(String strDataClassName)
    {
        // Must be called after the constructor and before generation. For "Product", it gives
        // ProductCommand and ProductHelper, the output file ProductCommand.java, and a backup file
        // such as ProductCommand<millis>.bak, all in the target package directory. The millisecond
        // suffix gives each call its own backup file name.
        m_strDataClassName = strDataClassName;
        m_strCommandClassName = new StringBuffer(String.valueOf(strDataClassName)).append(
                "Command").toString();
        m_strHelperClassName = new StringBuffer(String.valueOf(strDataClassName)).append(
                "Helper").toString();

        // 生成文件对象。
        m_objTargetFile = new File(m_objTargetPackage,
                new StringBuffer(m_strCommandClassName).append(".java")
                                                       .toString());

        // 备份文件对象。
        m_objBackupFile = new File(m_objTargetPackage,
                new StringBuffer(m_strCommandClassName).append(System
                                                       .currentTimeMillis())
                                                       .append(".bak")
                                                       .toString());
    }

    /**
     * 设置是否生成Mapping配置。
     *
     * @param bIsGenMapping true表示生成Mapping；false表示不生成Mapping。
     */
    public void setIsGenMapping(boolean bIsGenMapping)
    {
        // Turning this off makes generateOther skip the mapping step, even when a table was set.
        m_bIsGenMapping = bIsGenMapping;
    }

    /**
     * 设置是否拥有最后修改时间字段。
     *
     * @param bIsHasLastModifiedDate 是否拥有最后修改时间字段。
     */
    public void setIsHasLastModifiedDate(boolean bIsHasLastModifiedDate)
    {
        // Decides whether add() and update() emit a live setLastModifiedDate call or only a
        // commented-out one.
        m_bHasLastModifiedDateCol = bIsHasLastModifiedDate;
    }

    /**
     * 设置是否拥有最后修改者字段。
     *
     * @param bIsHasModifiedBy 是否拥有最后修改者字段。
     */
    public void setIsHasModifiedBy(boolean bIsHasModifiedBy)
    {
        // Besides the setLastModifiedBy call, this flag decides whether add, update and delete
        // emit the login check that returns early without a current user.
        m_bHasModifiedByCol = bIsHasModifiedBy;
    }

    /**
     * 设置是否替换已经存在的Mapping配置。
     *
     * @param bIsReplaceMapping true表示替换；false表示不替换。
     */
    public void setIsReplaceMapping(boolean bIsReplaceMapping)
    {
        // With replacement on, existing keys are rewritten and count as changes, so the mapping
        // table is saved even when no key was new.
        m_bIsReplaceMapping = bIsReplaceMapping;
    }

    /**
     * 设置mapping表对象。
     *
     * @param objMapping 表配置对象。
     */
    public void setMapping(MappingTable objMapping)
    {
        // A null table turns the mapping step into a no-op. The table is saved in place by
        // generateMappingEntry.
        m_objMapping = objMapping;
    }
}
