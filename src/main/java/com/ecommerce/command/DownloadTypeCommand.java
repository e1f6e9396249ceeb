/*
 * Administers download types scoped to the logged-in user's department. getInfo always takes the
 * department from the session User, so added and updated records carry that department. getAll
 * counts and pages only that department's types. delete refuses a type that is missing or belongs
 * to another department. Writes set a success message and a url back to the listing command, and
 * every error is logged and rethrown as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.DownloadType;
import com.ecommerce.data.User;
import com.ecommerce.helper.DownloadTypeHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;

import org.apache.log4j.Logger;

public class DownloadTypeCommand extends ParentCommand {
    private static final Logger logger = Logger.getLogger(DownloadTypeCommand.class);

    public DownloadTypeCommand() {
    }

    public DownloadTypeCommand(ParentCommand parentCommand) {
        super(parentCommand);
    }
    /**
     * Saves a new download type. The audit fields read from the form are overwritten with the
     * session user's id and the current timestamp.
     */
    public void add() throws ECException      {
      DownloadType dtObj = null;
      String time = "";
      DownloadTypeHelper dtHelper = null;

        try {

            time = Utility.getTimeStamp();

            dtObj = getInfo();
            dtObj.setLastModifiedBy(getUser().getCurrentUserId());
            dtObj.setLastModifiedDate(time);
            dtHelper = new DownloadTypeHelper();
            dtHelper.add(dtObj);

            getRequest().setAttribute("msg", "下载类型添加成功！");
            getRequest().setAttribute("url",  "/"+getAppMapName()+"/command/ecDTMGetAll");
        }catch (Exception e)  {
            logger.error("命令执行异常："+e.getMessage(), e);
            throw new ECException(e);
        }
    }

    public void delete()  throws ECException {
        DownloadTypeHelper dtHelper = null;
        String typeId="";
        try{
                typeId = getRequest().getParameter("itemId");
                dtHelper = new DownloadTypeHelper();
                DownloadType dtype = dtHelper.get(typeId);
                // A missing type and a department mismatch are treated the same way: both throw,
                // so nothing is deleted. For example, a user in department "D1" deleting a type
                // stored under "D2" is rejected. A null department on the user makes equals throw
                // a NullPointerException, which is also wrapped.
                if (dtype == null || !((User) getUser()).getDeptId().equals(dtype.getDeptId())) {
                    throw new Exception("下载类型不属于当前部门：" + typeId);
                }
                dtHelper.delete(typeId);
                getRequest().setAttribute("msg", "下载类型删除成功！");
                getRequest().setAttribute("url",  "/"+getAppMapName()+"/command/ecDTMGetAll");
        }catch (Exception e)  {
            logger.error("命令执行异常："+e.getMessage(), e);
            throw new ECException(e);
        }
    }

    /**
     * Pages the department's types in two steps. It first counts them, builds Paging from the
     * requested page, that count and the page size, and then loads that page's rows into it.
     */
    public void getAll()  throws ECException
    {
         DownloadTypeHelper dtHelper = null;
         String deptId = "";
         Paging paging = null;
         int totalNumber = 0;
         String reqPage = "";
         try{
              deptId = ((User)getUser()).getDeptId();
              reqPage = getRequest().getParameter("reqPage");
              dtHelper = new DownloadTypeHelper();
              totalNumber = dtHelper.getDownloadTypesNumberOfDept(deptId);
              paging = new Paging(reqPage, totalNumber,getItemsPerPage());
              dtHelper = new DownloadTypeHelper();
              paging.setData(dtHelper.getDownloadTypesOfDept(deptId,paging));
              getRequest().setAttribute("paging", paging);

         }catch (Exception e)  {
            logger.error("命令执行异常："+e.getMessage(), e);
            throw new ECException(e);
         }
    }

    /**
     * Only typeId, typeName and the audit fields come from the request; deptId is never read from
     * the form.
     */
    private DownloadType getInfo() {
        DownloadType dtype = new DownloadType();

        dtype.setDeptId(((User) getUser()).getDeptId());
        dtype.setTypeId(getRequest().getParameter("typeId"));
        dtype.setTypeName(getRequest().getParameter("typeName"));
        dtype.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
        dtype.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));

        return (dtype);
    }

    /**
     * Looks up one type by the "itemId" parameter and exposes it as the "item" attribute.
     */
    public void showDetails()  throws ECException{
         DownloadType dtype;
         DownloadTypeHelper dtHelper = null;
         String typeId = "";
         try{
                typeId = getRequest().getParameter("itemId");
                dtHelper = new DownloadTypeHelper();
                dtype = dtHelper.get(typeId);
                getRequest().setAttribute("item", dtype);

         }catch (Exception e)  {
                logger.error("命令执行异常："+e.getMessage(), e);
                throw new ECException(e);
         }
    }

    /**
     * Updates the type named by the "typeId" form field, stamping the audit fields the same way
     * add does.
     */
    public void update()  throws ECException{
        DownloadType dtObj = null;
        String time = "";
        DownloadTypeHelper dtHelper = null;
        try {
                time = Utility.getTimeStamp();

                dtObj = getInfo();
                 dtObj.setLastModifiedBy(getUser().getCurrentUserId());
                dtObj.setLastModifiedDate(time);
                dtHelper = new DownloadTypeHelper();
                dtHelper.update(dtObj);

                getRequest().setAttribute("msg", "下载类型更新成功！");
                getRequest().setAttribute("url",  "/"+getAppMapName()+"/command/ecDTMGetAll");

        } catch (Exception e) {
            logger.error("命令执行异常："+e.getMessage(), e);
            throw new ECException(e);
        }
    }
}
