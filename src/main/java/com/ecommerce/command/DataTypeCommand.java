/*
 * Handles data type administration requests: adding, updating, deleting, listing one page of, and
 * showing a single data type record. Add and update both build a DataType from request parameters
 * through getInfo, stamp it with the session user's id and a fresh timestamp, and pass it to
 * DataTypeHelper. Each write sets a success message and a url back to the data type management
 * command as request attributes. The reads put their result under "paging" or "item". Any failure
 * is logged and rethrown wrapped in ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.DataType;
import com.ecommerce.helper.DataTypeHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;

import org.apache.log4j.Logger;

public class DataTypeCommand extends ParentCommand {
    private static final Logger logger = Logger.getLogger(DataTypeCommand.class);

    public DataTypeCommand() {
    }

    public DataTypeCommand(ParentCommand parentCommand) {
        super(parentCommand);
    }

    /**
     * Stores a new data type built from the form. getInfo reads lastModifiedBy and
     * lastModifiedDate from the request, but those values are replaced here, so the stored audit
     * fields come from the session user and the server clock.
     */
    public void add() throws ECException {
        DataType dt = null;
        String time = "";
        DataTypeHelper dtHelper = null;

        try {
            time = Utility.getTimeStamp();

            dt = getInfo();
            dt.setLastModifiedBy(getUser().getCurrentUserId());
            dt.setLastModifiedDate(time);
            dtHelper = new DataTypeHelper();
            dtHelper.add(dt);

            getRequest().setAttribute("msg", "数据类型添加成功！");
            getRequest().setAttribute("url", "/" + getAppMapName() + "/command/ecDTEDataTypeManagement");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Deletes the data type whose id arrives in the "itemId" parameter; the id is passed to the
     * helper as read.
     */
    public void delete() throws ECException {
        DataTypeHelper dtHelper = null;
        String dtId = "";

        try {
            dtId = getRequest().getParameter("itemId");

            dtHelper = new DataTypeHelper();
            dtHelper.delete(dtId);

            getRequest().setAttribute("msg", "数据类型删除成功！");
            getRequest().setAttribute("url", "/" + getAppMapName() + "/command/ecDTEDataTypeManagement");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Builds one page of data types. The total count is fetched first because Paging needs it,
     * along with the requested page and the page size. The page's rows are then loaded with
     * getAll(paging) and attached to the same Paging object.
     */
    public void getAll() throws ECException {
        DataTypeHelper dtHelper = null;
        Paging paging = null;
        int totalNumber = 0;
        String reqPage = "";

        try {
            reqPage = getRequest().getParameter("reqPage");
            dtHelper = new DataTypeHelper();
            totalNumber = dtHelper.getTotalNumber();

            paging = new Paging(reqPage, totalNumber, getItemsPerPage());

            dtHelper = new DataTypeHelper();
            paging.setData(dtHelper.getAll(paging));

            getRequest().setAttribute("paging", paging);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Copies the form fields into a new DataType. Any field missing from the request stays null,
     * except the three flags handled below.
     */
    private DataType getInfo() {
        DataType dt = new DataType();

        // ************** state from checkbox *****************
        String decodeEnabled = getRequest().getParameter("decodeEnabled");
        // An HTML checkbox sends its parameter only when ticked, so a missing parameter means
        // unticked and is stored as "0" rather than null. A ticked box sends whatever value the
        // form assigns it.
        if (decodeEnabled == null)
            decodeEnabled = "0"; // checkbox state: not checked

        String decodeImmediately = getRequest().getParameter("decodeImmediately");
        if (decodeImmediately == null)
            decodeImmediately = "0"; // checkbox state: not checked

        String toDept = getRequest().getParameter("toDept");
        if (toDept == null)
            toDept = "0"; // checkbox state: not checked


        dt.setDtId(getRequest().getParameter("dtId"));
        dt.setDtName(getRequest().getParameter("dtName"));
        dt.setDecodeEnabled(decodeEnabled);
        dt.setDecodeMethod(getRequest().getParameter("decodeMethod"));
        dt.setAppId(getRequest().getParameter("appId"));
        dt.setDescription(getRequest().getParameter("description"));
        dt.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
        dt.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));
        dt.setDecodeImmediately(decodeImmediately);
        dt.setToDept(toDept);

        return (dt);
    }


    /**
     * Loads one data type by the "itemId" parameter and exposes it as the "item" attribute.
     */
    public void showDetails() throws ECException {
        DataType dt = null;
        DataTypeHelper dtHelper = null;
        String dtId = "";

        try {
            dtId = getRequest().getParameter("itemId");

            dtHelper = new DataTypeHelper();
            dt = dtHelper.get(dtId);

            getRequest().setAttribute("item", dt);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Follows the same flow as add but calls the helper's update. The record to change is
     * identified by the "dtId" form field that getInfo reads.
     */
    public void update() throws ECException {
        DataType dt = null;
        String time = "";
        DataTypeHelper dtHelper = null;

        try {
            time = Utility.getTimeStamp();

            dt = getInfo();
            dt.setLastModifiedBy(getUser().getCurrentUserId());
            dt.setLastModifiedDate(time);
            dtHelper = new DataTypeHelper();
            dtHelper.update(dt);

            getRequest().setAttribute("msg", "数据类型更新成功！");
            getRequest().setAttribute("url", "/" + getAppMapName() + "/command/ecDTEDataTypeManagement");
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }
}
