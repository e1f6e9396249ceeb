/*
 * Filters user IDs down to those who hold one particular role, acting as a NodeChecker on a user
 * tree. It also tests whether the organization found for a user has the activated status before a
 * form is submitted. The role is fixed at construction, either passed in or loaded by ID, and each
 * check compares that role's ID with the IDs RoleHelper returns for each user. A failed lookup for
 * one user is logged and counted as no match, so a single bad user does not abort a whole list.
 */
package com.ecommerce.permission;

import cn.net.nvq.base.Organization;
import cn.net.nvq.base.ui.NodeChecker;

import com.business.b2c.util.LongList;
import com.business.b2c.util.StringList;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.data.Role;
import com.ecommerce.helper.RoleHelper;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 节点检查类，检查用户是否能操作节点。
 *
 */
public class UserTreePermissionChecker implements NodeChecker {

    private static final Logger logger = Logger.getLogger(
        UserTreePermissionChecker.class);

    /**
     * Stays null when the role lookup fails. The list checks then return an empty list,
     * while checkDownNode(String) returns false.
     */
    private Role m_objRole = null;

    /**
     * A null role here gives the same results as a failed lookup in the other constructor.
     */
    public UserTreePermissionChecker(Role role) {
        m_objRole = role;
    }

    public UserTreePermissionChecker(String roleId) {
        try {
            // A lookup failure is only logged, so the constructor never throws and the checker is
            // left without a role.
            m_objRole = new RoleHelper().get(roleId);
        }
        catch (Exception e) {
            logger.fatal("无法获取角色：" + roleId, e);
        }
    }

    /**
     * 检查下级节点，如果符合要求，则保留在列表里面。
     *
     * @param lstUserID LongList
     * @return LongList
     */
    public LongList checkDownNode(LongList lstUserID) {
        if (m_objRole == null) {
            // Returns an empty list when no role is set, and the same list, not a copy, when the
            // list is empty.
            return new LongList();
        }
        if (lstUserID == null || lstUserID.size() <= 0) {
            return lstUserID;
        }
        LongList result = new LongList();
        RoleHelper roleHelper = new RoleHelper();
        logger.debug("检查下级节点个数：" + lstUserID.size());
        // Users are kept in input order. For example, if the first and third of three users hold
        // the role, the result holds those two IDs. Each long ID is converted to a string for the
        // role query.
        for (int i = 0; i < lstUserID.size(); i++) {
            try {
                List roles = roleHelper.getRolesOfUser(String.valueOf(lstUserID.get(
                    i)));
                for (int j = 0; j < roles.size(); j++) {
                    String strRoleId = ( (Role) roles.get(j)).getRoleId();
                    if (strRoleId.equals(m_objRole.getRoleId())) {
                        result.add(lstUserID.get(i));
                        // One matching role is enough, so the rest of that user's roles are not
                        // scanned.
                        break;
                    }
                }
            }
            catch (Exception e) {
                logger.fatal("获取角色异常，用户：" + lstUserID.get(i), e);
            }
        }
        return result;
    }

    /**
     * 检查下级节点，如果符合要求，则保留在列表里面。
     *
     * @param lstUserID StringList
     * @return StringList
     */
    public StringList checkDownNode(StringList lstUserID) {
        // Applies the same filtering as the LongList version to string IDs, with the same handling
        // of empty and null input.
        if (m_objRole == null) {
            return new StringList();
        }
        if (lstUserID == null || lstUserID.size() <= 0) {
            return lstUserID;
        }
        StringList result = new StringList();
        RoleHelper roleHelper = new RoleHelper();
        logger.debug("检查下级节点个数：" + lstUserID.size());
        for (int i = 0; i < lstUserID.size(); i++) {
            try {
                List roles = roleHelper.getRolesOfUser(lstUserID.getString(i));
                for (int j = 0; j < roles.size(); j++) {
                    String strRoleId = ( (Role) roles.get(j)).getRoleId();
                    if (strRoleId.equals(m_objRole.getRoleId())) {
                        result.add((Object) lstUserID.get(i));
                        break;
                    }
                }
            }
            catch (Exception e) {
                logger.fatal("获取角色异常，用户：" + lstUserID.get(i), e);
            }
        }
        return result;
    }

    /**
     * 检查下级节点，如果符合要求，返回true。
     *
     * @param user String
     * @return boolean
     */
    public boolean checkDownNode(String user) {
        if (m_objRole == null) {
            return false;
        }
        if (user == null || user.length() <= 0) {
            return false;
        }
        RoleHelper roleHelper = new RoleHelper();
        try {
            // A lookup failure is logged and falls through to false, as does a user with no
            // matching role.
            List roles = roleHelper.getRolesOfUser(user);
            for (int j = 0; j < roles.size(); j++) {
                String strRoleId = ( (Role) roles.get(j)).getRoleId();
                if (strRoleId.equals(m_objRole.getRoleId())) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            logger.fatal("获取角色异常，用户：" + user, e);
        }
        return false;
    }

    /**
     * 测试能否递交表单。
     *
     * @param userId String 用户ID。
     * @return boolean 是否可递交。
     */
    public boolean isCanSubmit(String userId) {
        try {
            // The organization is built from the provider name and the user ID parsed as a long. A
            // non-numeric ID throws and the method returns false.
            Organization org = (new Organization(ParentCommand.getProviderName(),
                Long.parseLong(userId))).getFactOrg();
            // 状态1表示已激活
            if (org.getStatus() != 1) {
                return false;
            }
        }
        catch (Exception e) {
            logger.fatal("检测用户是否激活异常。", e);
            return false;
        }
        return true;
    }

    public static void main(String[] args) {

    }

}
