/*
 * Manages one user's default settings: role, language and locale. addDefault and updateDefault
 * build a Default from the request, stamp it with the session user's id and a timestamp, and save
 * it through DefaultHelper. They then reload that user's detail data through the private
 * showDefaultDetails(userId). The ForCommon variants first require the "userId" parameter to equal
 * the logged-in user's own id, then delegate to the plain variant and add a success message and a
 * return url. Errors are logged and rethrown as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.Default;
import com.ecommerce.data.User;
import com.ecommerce.helper.DefaultHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.util.List;

import org.apache.log4j.Logger;

public class DefaultCommand extends ParentCommand {
    private static final Logger logger = Logger.getLogger(DefaultCommand.class);

    public DefaultCommand() {
    }

    public DefaultCommand(ParentCommand parentCommand) {
        super(parentCommand);
    }


    public void addDefault() throws ECException {
        Default defVal = null;
        String time = "";
        DefaultHelper defHelper = null;

        try {
            time = Utility.getTimeStamp();

            defVal = getDefaultInfo();
            defVal.setLastModifiedBy(getUser().getCurrentUserId());
            defVal.setLastModifiedDate(time);

            defHelper = new DefaultHelper();
            defHelper.add(defVal);

            // Reloads the user, default and role data so the response reflects the record just
            // saved. defVal.getUserId() is the "userId" form value.
            showDefaultDetails(defVal.getUserId());
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Lets an ordinary user change only their own defaults. For example, a session user "u1"
     * posting userId="u2" gets an exception before anything is saved. An ECException thrown by
     * addDefault is caught below and wrapped a second time.
     */
    public void addDefaultForCommon() throws ECException {
        String tmpUserId = "";

        try {
            // The session user object must be a User; otherwise the cast raises a
            // ClassCastException, which is then wrapped as ECException.
            tmpUserId = ((User) getUser()).getUserId();
            if (!tmpUserId.equals(getRequest().getParameter("userId"))) {
                throw new Exception("只能修改当前用户的默认值");
            }
            addDefault();

            getRequest().setAttribute("msg", "默认值修改成功！");
            // The url carries the user's own id, so the follow-up command shows that user's
            // defaults.
            getRequest().setAttribute("url", "/" + getAppMapName()
                    + "/command/ecCommonShowUserDefault?userId=" + tmpUserId);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    private Default getDefaultInfo() {
        Default defVal = new Default();

        defVal.setDefaultId(getRequest().getParameter("defaultId"));
        defVal.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
        defVal.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));
        defVal.setUserId(getRequest().getParameter("userId"));
        defVal.setRoleId(getRequest().getParameter("roleId"));
        defVal.setLanguage(getRequest().getParameter("language"));
        defVal.setLocale(getRequest().getParameter("locale"));

        return (defVal);
    }


    /**
     * Public entry point that takes the user from the "userId" parameter and has no own-user
     * check.
     */
    public void showDefaultDetails() throws ECException {
        String userId = "";

        try {
            userId = getRequest().getParameter("userId");

            showDefaultDetails(userId);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Gathers everything the defaults view needs for one user. userRoles is set only when the user
     * has at least one role. defInfo is set only when a stored default with an id was found, so
     * either attribute may be absent.
     */
    private void showDefaultDetails(String userId) throws ECException {
        String myOldOpen = "";
        User uObj = null;
        UserHelper uHelper = null;
        Default defVal = null;
        DefaultHelper defHelper = null;
        List roleList = null;
        RoleHelper roleHelper = null;

        try {
            myOldOpen = getRequest().getParameter("myOldOpen");

            uHelper = new UserHelper();
            uObj = uHelper.get(userId);

            defHelper = new DefaultHelper();
            defVal = defHelper.getUserDefault(userId);

            // getting the list of roles related to the user
            roleHelper = new RoleHelper();
            roleList = roleHelper.getRolesOfUser(userId);
            if (roleList.size() > 0) {
                getRequest().setAttribute("userRoles", roleList);
            }

            getRequest().setAttribute("userInfo", uObj);
            if (defVal.getDefaultId() != null) {
                getRequest().setAttribute("defInfo", defVal);
            }

            // myOldOpen is copied back only when the request sent it.
            if (myOldOpen == null) {
                return;
            }
            getRequest().setAttribute("myOldOpen", myOldOpen);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    public void updateDefault() throws Exception {
        Default defVal = null;
        DefaultHelper defHelper = null;
        String time = "";

        try {
            time = Utility.getTimeStamp();

            defVal = getDefaultInfo();
            defVal.setLastModifiedBy(getUser().getCurrentUserId());
            defVal.setLastModifiedDate(time);

            defHelper = new DefaultHelper();
            defHelper.update(defVal);

            showDefaultDetails(defVal.getUserId());
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }


    /**
     * Mirrors addDefaultForCommon, applying the same own-user check before the update runs.
     */
    public void updateDefaultForCommon() throws Exception {
        String tmpUserId = "";

        try {
            tmpUserId = ((User) getUser()).getUserId();
            if (!tmpUserId.equals(getRequest().getParameter("userId"))) {
                throw new Exception("只能修改当前用户的默认值");
            }
            updateDefault();

            getRequest().setAttribute("msg", "默认值修改成功！");
            getRequest().setAttribute("url", "/" + getAppMapName()
                    + "/command/ecCommonShowUserDefault?userId=" + tmpUserId);
        } catch (Exception e) {
            logger.error("命令执行异常：" + e.getMessage(), e);
            throw new ECException(e);
        }
    }

}
