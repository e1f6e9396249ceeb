/*
 * Grants site administration operations. Every method resolves an application ID from a fixed key
 * through Permission, checks the user's access to it via PermissionManager, and then adds a
 * data-dependent condition. These conditions include a category being last level, a role, template
 * or download type being unused, or a license quota having room. Exceptions from the helper
 * lookups are logged and turn the result into false, so a missing record denies rather than
 * grants.
 */
package com.ecommerce.permission;

import com.ecommerce.data.Application;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.User;
import com.ecommerce.helper.EventCategoryHelper;
import com.ecommerce.helper.FileDownloadHelper;
import com.ecommerce.helper.RequestEventHelper;
import com.ecommerce.helper.RoleApplicationHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.helper.UserRoleHelper;
import com.ecommerce.util.Configuration;

import org.apache.log4j.Logger;

/**
 * 网站管理系统模块权限检查类。
 *
 */
public class NetAdminPermission extends PermissionManager {

    private static final Logger logger = Logger.getLogger(NetAdminPermission.class);

    /**
     * 增加报事记录权限检查。
     *
     * @param user SessionUser 用户对象。
     * @param eventCategoryId String 事件类别ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToAddNewRequestEvent(SessionUser user,
        String eventCategoryId) {
        String appId = Permission.get("APP_NETADMIN_EVENT_MGT_SAVE");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // A request event can be added only to an event category whose isLastLevel is
                // true.
                result = result &&
                    (new EventCategoryHelper().get(eventCategoryId).isLastLevel());
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 创建用户权限检查。
     *
     * @param user SessionUser 用户对象。
     * @param userId String 上级用户ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToCreateNewUser(SessionUser user,
        String userId) {
        String appId = Permission.get("APP_NETADMIN_USER_MGT_SAVE");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            // This lookup runs even when the application check has already failed. A missing
            // parent user, or a license number that is not a valid long, throws and the catch
            // returns false.
            User u = new UserHelper().get(userId);
            long licenseNumber = Long.parseLong(u.getLicenseNumber());
            long childNumber = new UserHelper().getChildLicenseNumber(userId);
            // && binds tighter than ||, so the parent must be a department, and then either
            // licensing is configured as "false", or it is "true" and the remaining quota is
            // positive. For example, a license number of 10 with 9 children leaves 1 and passes,
            // while 10 children leave 0 and fail. Any other configuration value, including none,
            // denies.
            result = result && u.isDept() && (
                "false".equals(Configuration.get("system.license.on")) ||
                "true".equals(Configuration.get("system.license.on")) &&
                ( (licenseNumber - childNumber) > 0));
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 增加事件类别权限检查。
     *
     * @param user SessionUser 用户对象。
     * @param eventCategoryId String 事件类别ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToCreateNewEventCategory(SessionUser user,
        String eventCategoryId) {
        String appId = Permission.get("APP_NETADMIN_EVENT_CATEGORY_MGT_SAVE");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // Creating an event category is denied once the given category already holds
                // request events.
                result = result &&
                    (!new RequestEventHelper(null).isCategoryHasEvents(
                    eventCategoryId));
            }
        }
        catch (Exception e) {
            logger.error("获取是否有创建事件栏目时异常：" + e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * 删除前台应用权限检查。
     *
     * @param u SessionUser 用户对象。
     * @param app Application 前台应用对象。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToDeleteApp(SessionUser u,
                                                    Application app) {
        boolean result = false;
        String appId = Permission.get("APP_NETADMIN_APPLICATION_MGT_DEL");
        result = PermissionManager.hasPermissionToApp(u, appId);
        try {
            if (result) {
                // Deletion is denied for the application ID "0", for an application that is not
                // last level, or for one still assigned to a role. The checks stop at the first
                // true condition, and a null app throws and yields false.
                if (
                    (app.getAppId().equals("0")) ||
                    (!app.isLastLevel()) ||
                    (new RoleApplicationHelper().isAppUsedByRole(app.getAppId()))
                    ) {
                    result = false;
                }
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 删除下载类型权限检查。
     *
     * @param user SessionUser 用户对象。
     * @param downloadTypeId String 下载类型ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToDeleteDownloadType(SessionUser user,
        String downloadTypeId) {
        String appId = Permission.get("APP_NETADMIN_DOWNLOAD_TYPE_MGT_DEL");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // A download type that is still in use by file downloads cannot be deleted.
                result = result &&
                    (!new FileDownloadHelper().isTypeUsed(downloadTypeId));
            }
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 是否选择删除事件栏目权限检查。
     *
     * @param user SessionUser 用户对象。
     * @param eventCategoryId String 事件类别ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToDeleteEventCategory(SessionUser user,
        String eventCategoryId) {
        String appId = Permission.get("APP_NETADMIN_EVENT_CATEGORY_MGT_DEL");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            if (result) {
                // Uses the same three-way test as application deletion: the ID "0", a category
                // that is not last level, or one holding request events each deny. A null ID
                // throws and the catch returns false.
                if (
                    (eventCategoryId.equals("0")) ||
                    (!new EventCategoryHelper().IsLastLevel(eventCategoryId)) ||
                    (new RequestEventHelper(null).isCategoryHasEvents(eventCategoryId))
                    ) {
                    result = false;
                }
            }
        }
        catch (Exception e) {
            logger.error("判断是否有删除事件栏目权限异常：" + e.getMessage(), e);
            result = false;
        }
        return result;
    }

    /**
     * 删除角色权限检查。
     *
     * @param u SessionUser 用户对象。
     * @param roleId String 角色ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToDeleteRole(SessionUser u,
                                                     String roleId) {
        String appId = Permission.get("APP_NETADMIN_ROLE_MGT_DEL");
        boolean result = PermissionManager.hasPermissionToApp(u, appId);
        try {
            // The short-circuit skips the role usage query when the application check has already
            // failed. A role still assigned to users cannot be deleted.
            result = result &&
                (!new UserRoleHelper().isRoleUsedByUsers(roleId));
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

    /**
     * 删除模板权限检查。
     *
     * @param user SessionUser 用户对象。
     * @param templateId String 模板ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToDeleteTemplate(SessionUser user,
        String templateId) {
        String appId = Permission.get("APP_NETADMIN_TEMPLATE_MGT_DEL");
        boolean result = PermissionManager.hasPermissionToApp(user, appId);
        try {
            // A template still used by a role cannot be deleted. As above, the query runs only
            // after the application check passes.
            result = result &&
                (!new RoleHelper().isTemplateUsedByRole(templateId));
        }
        catch (Exception e) {
            logger.error(e);
            result = false;
        }
        return result;
    }

}
