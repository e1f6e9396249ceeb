<#-- 命令类模板：列表、查询、查看、添加、修改、删除和文件下载，方法名与生成的Mapping配置一致。 -->
<#assign upload = hasFileCol || hasBinaryCol>
<#assign helper = dataClassName + "Helper">
<#assign keyField = firstField>
package ${packageName}.command;

<#if upload>
import java.io.File;

</#if>
import org.apache.log4j.Logger;

import com.business.b2c.util.PageInfo;
import com.business.b2c.util.PageInfoCondition;
import com.business.b2c.util.StringList;
import com.business.util.ParamUtils;
<#if useMongoDBFile && hasFileCol>
import com.ecommerce.command.DFSCommand;
</#if>
import com.ecommerce.command.ParentCommand;
<#if autoLog>
import com.ecommerce.command.ParentCommandWithLog;
</#if>
<#if upload>
import com.ecommerce.util.Configuration;
</#if>
import com.ecommerce.util.ECException;
import com.ecommerce.util.PageInfoSessionMakerByHelper;
import com.ecommerce.util.Utility;
<#if upload>
import com.oreilly.servlet.MultipartRequest;
</#if>

import ${packageName}.data.${dataClassName};
import ${packageName}.helper.${helper};

/**
 * ${classShowName}（数据表：${tableName}）的命令类。
 *
 * @author ${author} ${date}
 */
public class ${dataClassName}Command extends <#if autoLog>ParentCommandWithLog<#else>ParentCommand</#if>
{
    /**
     * 日志对象。
     */
    private static final Logger logger = Logger.getLogger(${dataClassName}Command.class);

    /**
     * 保存查询结果的分页对象在Session中的名称。
     */
    protected static final String SESSION_NAME_DATA_PAGEINFO = "pi${dataClassName}";

    public ${dataClassName}Command()
    {
        super();
    }

    public ${dataClassName}Command(ParentCommand objCurrentCommand)
    {
        super(objCurrentCommand);
    }

    /**
     * 分页列出所有数据，分页对象放在request的pageInfo中。
     */
    public String listAll() throws ECException
    {
        int nPageSize = ParamUtils.getIntParameter(getRequest(), "pageSize", getItemsPerPage());
        int nCurrentPage = ParamUtils.getIntParameter(getRequest(), "page", 1);

        try
        {
            PageInfo objPageInfo = new PageInfoSessionMakerByHelper(getSession(), SESSION_NAME_DATA_PAGEINFO,
                    nPageSize, nCurrentPage, null, new ${helper}())
            {
                protected StringList getDataIDs(Object objHelper) throws Exception
                {
                    return ((${helper})objHelper).getQueryDataID();
                }
            }.getPageInfo();

            getRequest().setAttribute("pageInfo", objPageInfo);
        }
        catch (Exception e)
        {
            logger.error("列出数据异常。", e);
            throw new ECException(e);
        }
        return null;
    }

    /**
     * 按查询条件分页列出数据。
     */
    public String searchAll() throws ECException
    {
        int nPageSize = ParamUtils.getIntParameter(getRequest(), "pageSize", getItemsPerPage());
        int nCurrentPage = ParamUtils.getIntParameter(getRequest(), "page", 1);
        PageInfoCondition objCondition = new PageInfoCondition();
<#list allField as f><#if f.canSearch()>
        objCondition.add("${f.lowerCaseColName}", ParamUtils.getParameter(getRequest(), "${f.lowerCaseColName}", false));
</#if></#list>

        try
        {
            PageInfo objPageInfo = new PageInfoSessionMakerByHelper(getSession(), SESSION_NAME_DATA_PAGEINFO,
                    nPageSize, nCurrentPage, objCondition, new ${helper}())
            {
                protected StringList getDataIDs(Object objHelper) throws Exception
                {
                    PageInfoCondition objCondition = getPageInfoCondition();

                    return ((${helper})objHelper).searchAll(<#list allField as f><#if f.canSearch()>objCondition.getOneCondition("${f.lowerCaseColName}"), </#if></#list><#if (allField?size > 1)>${dataClassName}.${allField[1].colNameAllUpperCase}<#else>-1</#if>);
                }
            }.getPageInfo();

            getRequest().setAttribute("pageInfo", objPageInfo);
        }
        catch (Exception e)
        {
            logger.error("查询数据异常。", e);
            throw new ECException(e);
        }
        return null;
    }

    /**
     * 查看一条数据，数据放在request的item中。参数：itemID。
     */
    public String showDetails() throws ECException
    {
        try
        {
            ${dataClassName} objItem = new ${helper}().get(getRequest().getParameter("itemID"));

            getRequest().setAttribute("item", objItem);
        }
        catch (Exception e)
        {
            logger.error("获取详细信息异常。", e);
            throw new ECException(e);
        }
        return null;
    }

    /**
     * 添加数据。
     */
    public String add() throws ECException
    {
        try
        {
            String strCurDate = Utility.getTimeStamp();
            ${dataClassName} objItem = getInfo(false);
<#list allField as f><#if f.isCreateTimeCol()>
            objItem.set${f.methodName}(strCurDate);
</#if></#list>
<@audit/>
            new ${helper}().add(objItem);
            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。
            getRequest().setAttribute("msg", "添加成功！");
            getRequest().setAttribute("url", '/' + getAppMapName() + "/command/ec${dataClassName}List");
        }
        catch (ECException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            logger.error("添加数据异常。", e);
            throw new ECException(e);
        }
        return null;
    }

    /**
     * 修改数据。参数：${keyField.lowerCaseColName}。
     */
    public String update() throws ECException
    {
        try
        {
            String strCurDate = Utility.getTimeStamp();
            ${dataClassName} objItem = getInfo(true);
<@audit/>
            new ${helper}().update(objItem);
            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。
            getRequest().setAttribute("msg", "修改成功！");
            getRequest().setAttribute("url", '/' + getAppMapName() + "/command/ec${dataClassName}List");
        }
        catch (ECException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            logger.error("修改数据异常。", e);
            throw new ECException(e);
        }
        return null;
    }

    /**
     * 删除数据。参数：itemID<#if multiDelete>（可以有多个）</#if>。
     */
    public String delete() throws ECException
    {
        try
        {
<#if multiDelete>
            String[] arrayItem = ParamUtils.getParameters(getRequest(), "itemID", false);

            for (int i = 0; i < arrayItem.length; i++)
            {
                new ${helper}().delete(arrayItem[i]);
            }
<#else>
            new ${helper}().delete(getRequest().getParameter("itemID"));
</#if>
            getSession().removeAttribute(SESSION_NAME_DATA_PAGEINFO); // 刷新分页缓存的数据。
            getRequest().setAttribute("msg", "删除成功！");
            getRequest().setAttribute("url", '/' + getAppMapName() + "/command/ec${dataClassName}List");
        }
        catch (Exception e)
        {
            logger.error("删除数据异常。", e);
            throw new ECException(e);
        }
        return null;
    }
<#list allField as f><#if f.isBinaryCol() || f.isFileCol()>

    /**
     * 下载${f.colName}的文件。参数：itemID。
     */
    public String download${f.upperCaseColName}() throws ECException
    {
        showDetails();
        ${dataClassName} objItem = (${dataClassName})getRequest().getAttribute("item");
<#if f.isBinaryCol()>
        if (objItem != null && objItem.is${f.upperCaseColName}Exists())
        {
            String strFilePath = ${dataClassName}.DATA_FILE_DIR + File.separatorChar + "${dataClassName}"
                    + File.separatorChar + "${f.upperCaseColName}-" + objItem.get${keyField.methodName}();

            if (objItem.save${f.upperCaseColName}(strFilePath)) // 从数据库取出数据写入临时文件供下载。
            {
                downloadFile(strFilePath, null, null, null, true); // 文件下载后自动删除。
                return null;
            }
        }
<#else>
        String strFile = objItem != null ? objItem.get${f.methodName}() : null;
        if (strFile != null && strFile.length() > 0)
        {
<#if useMongoDBFile>
            if (Configuration.get("system.upload.use.mongodb", true))
            {
                new DFSCommand(this).downloadFile(strFile); // 通过文件ID下载文件。
                return null;
            }
</#if>
            downloadFile(new File(${dataClassName}.DATA_FILE_DIR, strFile).getAbsolutePath());
            return null;
        }
</#if>
        getRequest().setAttribute("msg", "数据未上传！");
        return null;
    }
</#if></#list>

    /**
     * 从表单中读取数据。
     *
     * @param bUpdate 是否修改已有数据（按${keyField.lowerCaseColName}读出原有数据）。
     */
    private ${dataClassName} getInfo(boolean bUpdate) throws ECException
    {
        ${dataClassName} objItem;
<#if upload>
        // 文件存放的子目录为 ${dataClassName}/年份/月-日/小时/
        String strDIR = "${dataClassName}" + File.separatorChar
                + Utility.formatDate(Utility.getTimeStamp(), "yyyy" + File.separatorChar + "MM-dd" + File.separatorChar + "HH" + File.separatorChar);
        File objRoot = new File(${dataClassName}.DATA_FILE_DIR, strDIR);
        File objFile;
        MultipartRequest objMulti = getMultipartRequest(objRoot.getAbsolutePath(), 0);

        if (objMulti == null)
        {
            throw new ECException("表单须以multipart/form-data方式提交。");
        }
<#if useMongoDBFile && hasFileCol>
        DFSCommand objDFSCmd = Configuration.get("system.upload.use.mongodb", true) ? new DFSCommand(this) : null;
        String strFileValue;
</#if>
</#if>

        if (bUpdate)
        {
            objItem = new ${helper}().get(<@param name=keyField.lowerCaseColName/>);
            if (objItem == null)
            {
                throw new ECException("数据不存在！");
            }
        }
        else
        {
            objItem = new ${dataClassName}();
        }
<#list allField as f><#if (f.index > 1) && !f.isCreateTimeCol() && !f.isLastModifyedByCol() && !f.isLastModifyedDateCol()>
<#if f.isBinaryCol()>
        objFile = objMulti.getFile("${f.lowerCaseColName}");
        if (objFile != null && objFile.exists())
        {
            objItem.set${f.upperCaseColName}FromFile(objFile); // 保存文件数据到数据库。
        }
<#elseif f.isFileCol()>
        objFile = objMulti.getFile("${f.lowerCaseColName}");
        if (objFile != null && objFile.exists())
        {
<#if useMongoDBFile>
            strFileValue = objDFSCmd != null ? objDFSCmd.uploadFile(objMulti, "${f.lowerCaseColName}", true) : strDIR + objFile.getName();
            if (strFileValue != null)
            {
                objItem.set${f.methodName}(strFileValue); // 保存文件ID或相对路径。
            }
<#else>
            objItem.set${f.methodName}(strDIR + objFile.getName()); // 保存文件相对路径。
</#if>
        }
<#else>
        objItem.set${f.methodName}(<@param name=f.lowerCaseColName/>);
</#if>
</#if></#list>
        return objItem;
    }

    // START-OF-BLOCK-####-DO-NOT-EDIT-THIS-LINE--------DO-NOT-EDIT-THIS-LINE--####ADD-YOUR-CODE-WITHIN-THIS-BLOCK####
    // 手工编写的代码从这里开始
    ${manualCode}
    // 手工编写的代码不能超过此处
    // END-OF-BLOCK-####-DO-NOT-EDIT-THIS-LINE--------DO-NOT-EDIT-THIS-LINE--####ADD-YOUR-CODE-WITHIN-THIS-BLOCK####
}
<#macro audit>
<#list allField as f><#if f.isLastModifyedByCol()>
            if (getUser() == null)
            {
                getRequest().setAttribute("msg", "未登录！");
                getRequest().setAttribute("url", '/' + getAppMapName() + "/command/ecAdminLoginPage");
                return null;
            }
            objItem.set${f.methodName}(getUser().getCurrentUserId());
<#elseif f.isLastModifyedDateCol()>
            objItem.set${f.methodName}(strCurDate);
</#if></#list>
</#macro>
<#macro param name><#if upload>objMulti.getParameter("${name}")<#else>getRequest().getParameter("${name}")</#if></#macro>
