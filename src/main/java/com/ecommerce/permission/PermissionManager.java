package com.ecommerce.permission;

import com.ecommerce.data.SessionUser;
import com.ecommerce.data.User;

/**
 * 权限检查类
 *
 */
public class PermissionManager {

    /**
     * 是否有应用的权限。
     *
     * @param user SessionUser 用户对象。
     * @param appKey String 应用键值。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToApp(SessionUser user,
                                             String appKey) {
        if (user == null) {
            return false;
        }
        // A null or empty app ID, such as an unknown key from Permission.get, denies.
        if (appKey == null || appKey.length() == 0) {
            return false;
        }
        return user.isAccessableToApp(appKey);
    }

    /**
     * 是否有角色权限。
     *
     * @param user SessionUser 用户对象。
     * @param roleId String 角色ID。
     * @return boolean true表示有权限。
     */
    public static boolean hasPermissionToRole(SessionUser user,
                                              String roleId) {
        if (user == null) {
            return false;
        }
        // Super admins pass before the role ID is checked, even with an empty one. A SessionUser
        // that is not a User throws ClassCastException here.
        if ( ( (User) user).isSuperAdmin()) {
            return true;
        }
        if (roleId == null || roleId.length() == 0) {
            return false;
        }

        return ( (User) user).isAccessableToRole(roleId);
    }
}
