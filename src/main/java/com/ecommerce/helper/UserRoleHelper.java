/*
 * Manages the USERROLES rows that link users to roles, building on ParentHelper's broker and its
 * generic get, add and delete methods with UserRole as the data type. Simple lookups pass a
 * template UserRole or a QueryObject to those generic methods. Grant and revoke methods walk the
 * user hierarchy through UserHelper. updateUserRoles replaces a user's role set inside one
 * transaction. Most public methods log a failure, wrap it in ECException and call close() in a
 * finally block, so the helper's connection is released after each call, including nested calls.
 */
package com.ecommerce.helper;

import com.business.b2c.util.LongList;
import com.ecommerce.data.Default;
import com.ecommerce.data.Role;
import com.ecommerce.data.User;
import com.ecommerce.data.UserRole;
import com.ecommerce.db.DatabaseManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Every method relies on ParentHelper's broker and its generic data methods, and getDataClass
 * reports UserRole as the handled type.
 */
public class UserRoleHelper extends ParentHelper implements Cloneable
{

    /**
     * Assigned once, in the static initializer, before any instance exists.
     */
    private static final Logger logger;

    public UserRoleHelper()
    {
    }

    /**
     * Passes broker to the ParentHelper constructor, so getBroker() can supply the DatabaseManager
     * used for raw SQL here.
     */
    public UserRoleHelper(DatabaseManager broker)
    {
        super(broker);
    }

    /**
     * Deletes by key without a transaction of its own; delete(String) wraps it in one.
     */
    public void _delete(String primaryKey)
        throws ECException
    {
        try
        {
            // The generic _delete works on a data object, so only the key is set on an otherwise
            // empty UserRole.
            UserRole userrole = new UserRole();
            userrole.setPrimaryKey(primaryKey);
            _delete(userrole);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            // Runs on success and on failure, so the connection is released even when the
            // exception is rethrown.
            close();
        }
    }

    /**
     * Removes every role of user userId whose id is not in the comma separated list roleList.
     * Example: roleList "0, 7,9" gives the placeholders "?,?,?" and the values {userId, "0", "7",
     * "9"}. Values are trimmed, and userId stays in slot 0.
     */
    public void _deleteUserRolesNotInList(String userId, String roleList)
        throws ECException
    {
        try
        {
            // every entry of the comma separated role list is bound as its own parameter
            String roleIds[] = roleList.split(",");
            StringBuffer placeholders = new StringBuffer();
            // Holds one slot more than there are ids, because slot 0 is taken by userId.
            String values[] = new String[roleIds.length + 1];
            int types[] = new int[roleIds.length + 1];
            values[0] = userId;
            types[0] = 4;
            for(int i = 0; i < roleIds.length; i++)
            {
                // A comma goes before every placeholder except the first, so the number of "?"
                // always equals the number of ids.
                if(i > 0)
                    placeholders.append(',');
                placeholders.append('?');
                values[i + 1] = roleIds[i].trim();
                types[i + 1] = 4;
            }

            // For three ids this gives "DELETE FROM USERROLES WHERE USER_ID=? AND ROLE_ID NOT
            // IN(?,?,?)". The ids are bound and never concatenated into the SQL text. A null
            // roleList fails in split and surfaces as ECException.
            String sql = (new StringBuffer("DELETE FROM USERROLES WHERE USER_ID=? AND ROLE_ID NOT IN(")).append(placeholders.toString()).append(")").toString();
            getBroker().performPreparedSQL(sql, values, types);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return;
    }

    /**
     * Wraps the single id in a one-element array and returns the array overload's result
     * unchanged.
     */
    public boolean addUserRole(String userId, String roleId, String lastModifiedBy)
    {
        return addUserRole(userId, new String[] {
            roleId
        }, lastModifiedBy);
    }

    /**
     * Stops at the first null entry in roleIds. A role already held, or one that repeats in
     * roleIds, is inserted only once, because heldRoleIds grows as rows are added. ECException is
     * logged and not rethrown.
     */
    public boolean addUserRole(String userId, String roleIds[], String lastModifiedBy)
    {
        // With a null or empty userId or roleIds, the database is not touched, close() is not
        // called, and false is returned.
        if(userId != null && userId.length() > 0 && roleIds != null && roleIds.length > 0)
            try
            {
                RoleHelper rolehelper = new RoleHelper();
                // The list holds the ids already granted. contains compares whole strings with
                // equals, so ids are not trimmed before matching.
                List heldRoleIds = rolehelper.getRoleIdsOfUser(userId);
                for(int i = 0; i < roleIds.length && roleIds[i] != null; i++)
                    if(!heldRoleIds.contains(roleIds[i]))
                    {
                        UserRole userrole = new UserRole();
                        userrole.setUserId(userId);
                        userrole.setRoleId(roleIds[i]);
                        userrole.setLastModifiedBy(lastModifiedBy);
                        userrole.setLastModifiedDate(Utility.getTimeStamp());
                        // The key is generated only after user, role and modifier fields are set,
                        // in case generateID reads them.
                        String primaryKey = generateID(userrole);
                        userrole.setPrimaryKey(primaryKey);
                        _add(userrole);
                        // Keeps later entries of roleIds that repeat this role from adding a
                        // second row.
                        heldRoleIds.add(roleIds[i]);
                    }

                // Returns true whenever no ECException occurred, even when every role was already
                // held and nothing was inserted.
                return true;
            }
            catch(ECException e)
            {
                // Only ECException is caught. Any other exception propagates after the finally
                // block runs.
                logger.error("\u6DFB\u52A0\u7528\u6237\u89D2\u8272\u9519\u8BEF\uFF01", e);
            }
            finally
            {
                try
                {
                    // A failure while closing is only logged, so it cannot replace the method's
                    // return value.
                    close();
                }
                catch(ECException e)
                {
                    logger.error("\u5173\u95ED\u6570\u636E\u8FDE\u63A5\u9519\u8BEF!", e);
                }
            }
        return false;
    }

    /**
     * Grants every role in roleIds to each user in userIds, to all of that user's children, and
     * to all of that user's parents.
     */
    public void authorizePermission(String userIds[], String roleIds[])
        throws ECException
    {
        try
        {
            // Null or empty arrays do nothing, but close() still runs in the finally block.
            if(userIds != null && userIds.length > 0 && roleIds != null && roleIds.length > 0)
            {
                for(int i = 0; i < userIds.length; i++)
                {
                    List children = (new UserHelper()).getAllChildren(userIds[i]);
                    List parents = (new UserHelper()).getParents(userIds[i]);
                    // The target list holds the user first, then all children, then the parents.
                    // For a user with two children and one parent, each role is applied to four
                    // users.
                    ArrayList targetUserIds = new ArrayList();
                    targetUserIds.add(userIds[i]);
                    for(int j = 0; j < children.size(); j++)
                        targetUserIds.add(((User)children.get(j)).getUserId());

                    for(int k = 0; k < parents.size(); k++)
                        targetUserIds.add(((User)parents.get(k)).getUserId());

                    for(int l = 0; l < targetUserIds.size(); l++)
                    {
                        String userId = (String)targetUserIds.get(l);
                        for(int j = 0; j < roleIds.length; j++)
                        {
                            // Deleting before adding leaves exactly one row per user and role,
                            // even if the grant is repeated or a user appears twice in the target
                            // list. No transaction spans the loop, so a failure part way keeps the
                            // grants already made.
                            delete(userId, roleIds[j]);
                            UserRole userrole = new UserRole();
                            userrole.setUserId(userId);
                            userrole.setRoleId(roleIds[j]);
                            // Unlike addUserRole, this sets no primary key, modifier or date, and
                            // uses add rather than _add.
                            add(userrole);
                        }

                    }

                }

            }
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
    }

    /**
     * Resolves this class's Class object once, caches it in the static field, and creates the
     * class logger from it.
     */
    static
    {
        Class helperClass;
        if(UserRoleHelper.class$com$ecommerce$helper$UserRoleHelper != null)
            helperClass = UserRoleHelper.class$com$ecommerce$helper$UserRoleHelper;
        else
            helperClass = UserRoleHelper.class$com$ecommerce$helper$UserRoleHelper = class$("com.ecommerce.helper.UserRoleHelper");
        logger = Logger.getLogger(helperClass);
    }

    /**
     * Runs _delete inside a transaction. On any failure the transaction is rolled back before the
     * wrapped exception is rethrown.
     */
    public void delete(String primaryKey)
        throws ECException
    {
        try
        {
            startTransaction();
            _delete(primaryKey);
            commitTransaction();
        }
        catch(Exception exception)
        {
            logger.error(exception);
            rollbackTransaction();
            throw new ECException(exception);
        }
    }

    /**
     * Removes the rows that link user userId to role roleId. Nothing is removed when no such row
     * exists.
     */
    public void delete(String userId, String roleId)
        throws ECException
    {
        // Both ids are bound as parameters. Every matching row is removed, so duplicates disappear
        // together.
        try
        {
            QueryObject queryobject = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            String sql = "DELETE FROM USERROLES WHERE USER_ID=? AND ROLE_ID=?";
            types.add("4");
            types.add("4");
            values.add(userId);
            values.add(roleId);
            queryobject.setQueryString(sql);
            queryobject.setParaTypes(types);
            queryobject.setParaValues(values);
            getBroker().performSQL(queryobject);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
    }

    public UserRole get(String primaryKey)
        throws ECException
    {
        UserRole userrole;
        try
        {
            // The generic get looks a row up by the key held in a key-only template object.
            UserRole lookup = new UserRole();
            lookup.setPrimaryKey(primaryKey);
            userrole = (UserRole)get(lookup);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return userrole;
    }

    public List getAll()
        throws ECException
    {
        List list;
        try
        {
            // The cast selects the getAll(String) overload. A bare null would be ambiguous with
            // getAll(Paging).
            list = getAll((String)null);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    public List getAll(int startIndex, int items)
        throws ECException
    {
        List list;
        try
        {
            // A null filter is passed, so no where condition narrows the rows.
            list = getAll(startIndex, items, null);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    public List getAll(int startIndex, int items, String whereCondition)
        throws ECException
    {
        List list;
        try
        {
            // The empty UserRole tells the generic getAll which table and type to read.
            list = getAll(new UserRole(), startIndex, items, whereCondition);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    public List getAll(Paging paging)
        throws ECException
    {
        List list;
        try
        {
            list = getAll(paging, null);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * Both the start index and the page size come from paging. The filter whereCondition is
     * passed through unchanged.
     */
    public List getAll(Paging paging, String whereCondition)
        throws ECException
    {
        List list;
        try
        {
            // A null paging throws here, and the error is rethrown as ECException.
            list = getAll(paging.getStartIndex(), paging.getItemsPerPage(), whereCondition);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    public List getAll(String whereCondition)
        throws ECException
    {
        List list;
        try
        {
            list = getAll(new UserRole(), whereCondition);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * Declared final, so subclasses cannot change the data type reported to ParentHelper.
     */
    public final Class getDataClass()
    {
        return UserRole.class;
    }

    /**
     * Lists the roles, with their ROLE_NAME, that user userId holds and user otherUserId does not
     * hold.
     */
    public List getRoleDiffirence(String userId, String otherUserId)
        throws ECException
    {
        List list;
        try
        {
            QueryObject queryobject = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            // Example: if userId holds roles 3 and 5 and otherUserId holds role 5, only role 3 is
            // returned, joined with its ROLES entry for the name.
            String sql = "SELECT A.ROLE_ID, B.ROLE_NAME FROM USERROLES A, ROLES B WHERE A.ROLE_ID=B.ROLE_ID AND USER_ID=? AND A.ROLE_ID NOT IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?)";
            types.add("4");
            values.add(userId);
            types.add("4");
            values.add(otherUserId);
            queryobject.setQueryString(sql);
            queryobject.setParaTypes(types);
            queryobject.setParaValues(values);
            list = get(queryobject);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * Collects the role ids of the direct children of user userId, then recurses into each child
     * that has roles. The result has no duplicates, and ids keep the order they were first found in.
     */
    public List getRoleIdsOfAllChildren(String userId)
        throws ECException
    {
        List roleIds;
        try
        {
            RoleHelper rolehelper = new RoleHelper();
            roleIds = new ArrayList();
            UserHelper userhelper = new UserHelper();
            // Only direct children are fetched here. Deeper levels are reached by recursion.
            List children = userhelper.getChildren(userId);
            for(int i = 0; i < children.size(); i++)
            {
                String childId = ((User)children.get(i)).getUserId();
                List childRoles = rolehelper.getRolesOfUser(childId);
                // A child with no roles is not recursed into, so roles of its descendants are not
                // collected. Example: if B has roles 1 and 2 and its child D has roles 2 and 3,
                // while sibling C has none, the result is [1, 2, 3] and C's subtree is skipped.
                if(childRoles.size() > 0)
                {
                    for(int j = 0; j < childRoles.size(); j++)
                    {
                        String roleId = ((Role)childRoles.get(j)).getRoleId();
                        if(!roleIds.contains(roleId))
                            roleIds.add(roleId);
                    }

                    // Each recursive call also closes the connection in its finally block. The
                    // child links must not form a cycle, or the recursion never ends.
                    List descendantRoleIds = getRoleIdsOfAllChildren(childId);
                    for(int k = 0; k < descendantRoleIds.size(); k++)
                    {
                        if(!roleIds.contains((String)descendantRoleIds.get(k)))
                            roleIds.add((String)descendantRoleIds.get(k));
                    }

                }
            }

        }
        catch(Exception exception)
        {
            // Logs a fixed message with the exception, then rethrows it wrapped.
            logger.error("\u83B7\u53D6\u7528\u6237\u6240\u6709\u4E0B\u7EA7\u7684\u89D2\u8272", exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return roleIds;
    }

    public String getRoleListOfAllChildren(List list)
        throws ECException
    {
        String roleList;
        try
        {
            StringBuffer joined = new StringBuffer();
            // The leading 0 keeps the list non-empty, so the NOT IN clause built from it always
            // gets at least one placeholder. Example: ["3","5"] gives "0,3,5", and an empty list
            // gives "0".
            joined.append('0');
            for(int i = 0; i < list.size(); i++)
                joined.append(',').append((String)list.get(i));

            roleList = joined.toString();
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return roleList;
    }

    public int getTotalNumber()
        throws ECException
    {
        int total;
        try
        {
            UserRole userrole = new UserRole();
            // Counts the rows of whatever table the UserRole object names.
            total = getTotalNumber(userrole.getTableName());
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return total;
    }

    /**
     * Returns true when at least one USERROLES row refers to role roleId.
     */
    public boolean isRoleUsedByUsers(String roleId)
        throws ECException
    {
        boolean used;
        try
        {
            QueryObject queryobject = new QueryObject();
            List types = new ArrayList();
            List values = new ArrayList();
            // UR_ID is selected only to have a column. exists reports whether any row came back.
            String sql = "SELECT UR_ID FROM USERROLES WHERE ROLE_ID=?";
            types.add("4");
            values.add(roleId);
            queryobject.setQueryString(sql);
            queryobject.setParaTypes(types);
            queryobject.setParaValues(values);
            used = exists(queryobject);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return used;
    }

    public List search(Paging paging)
        throws ECException
    {
        List list;
        try
        {
            // The empty UserRole serves as the type template, and paging limits the rows returned.
            list = get(new UserRole(), paging);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    public List search(QueryObject queryobject)
        throws ECException
    {
        List list;
        try
        {
            // Runs the caller's query with UserRole as the result type.
            list = get(new UserRole(), queryobject);
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * Unlike the other methods, this neither wraps errors nor calls close(), so exceptions from
     * get propagate as thrown.
     */
    public LongList searchUserByRoleID(String roleId)
        throws ECException
    {
        QueryObject queryobject = new QueryObject();
        List types = new ArrayList();
        List values = new ArrayList();
        LongList userIds = new LongList();
        String sql = "SELECT USER_ID FROM USERROLES WHERE ROLE_ID = ?";
        // The role id is bound with type code 12, not the 4 used for ids elsewhere in this class.
        types.add(String.valueOf(12));
        values.add(roleId);
        queryobject.setQueryString(sql);
        queryobject.setParaTypes(types);
        queryobject.setParaValues(values);
        List rows = get(queryobject);
        for(int i = 0; i < rows.size(); i++)
        {
            String row[] = (String[])rows.get(i);
            // Rows with no columns are skipped. A non-numeric USER_ID throws
            // NumberFormatException.
            if(row.length > 0)
                userIds.add(Long.parseLong(row[0]));
        }

        return userIds;
    }

    /**
     * Sets role roleId as the default for user userId, but only when user userId already holds
     * that role.
     * Returns true only in that case. ECException is logged and false is returned.
     */
    public boolean setDefaultUserRole(String userId, String roleId, String lastModifiedBy)
    {
        // Invalid ids skip all database work and return false without calling close().
        if(userId != null && userId.length() > 0 && roleId != null && roleId.length() > 0)
            try
            {
                RoleHelper rolehelper = new RoleHelper();
                List heldRoleIds = rolehelper.getRoleIdsOfUser(userId);
                // A role the user does not hold is ignored, and the method returns false.
                if(heldRoleIds.contains(roleId))
                {
                    DefaultHelper defaulthelper = new DefaultHelper();
                    // The existing default record is reused, so its fields are overwritten rather
                    // than a second record being created.
                    Default userDefault = defaulthelper.getUserDefault(userId);
                    userDefault.setRoleId(roleId);
                    userDefault.setUserId(userId);
                    // Language and locale are fixed values, whatever they held before.
                    userDefault.setLanguage("zh");
                    String locale = "CN";
                    userDefault.setLocale(locale);
                    userDefault.setLastModifiedBy(lastModifiedBy);
                    userDefault.setLastModifiedDate(Utility.getTimeStamp());
                    // A non-blank id means the record already exists and is updated. Otherwise it
                    // is added as new.
                    if(userDefault.getDefaultId() != null && userDefault.getDefaultId().trim().length() > 0)
                        defaulthelper.update(userDefault);
                    else
                        defaulthelper.add(userDefault);
                    return true;
                }
            }
            catch(ECException e)
            {
                logger.error("\u8BBE\u7F6E\u7528\u6237\u9ED8\u8BA4\u89D2\u8272\u9519\u8BEF\uFF01", e);
            }
            finally
            {
                try
                {
                    close();
                }
                catch(ECException e)
                {
                    logger.error("\u5173\u95ED\u8FDE\u63A5\u9519\u8BEF\uFF01", e);
                }
            }
        return false;
    }

    /**
     * Removes the roles in roleIds from each user in userIds and from all of that user's children.
     * Unlike authorizePermission, parents are left unchanged.
     */
    public void unAuthorizePermission(String userIds[], String roleIds[])
        throws ECException
    {
        try
        {
            // Null or empty arrays do nothing apart from the final close().
            if(userIds != null && userIds.length > 0 && roleIds != null && roleIds.length > 0)
            {
                for(int i = 0; i < userIds.length; i++)
                {
                    List children = (new UserHelper()).getAllChildren(userIds[i]);
                    // Targets are the user followed by all of its children. Parents are not looked
                    // up at all.
                    ArrayList targetUserIds = new ArrayList();
                    targetUserIds.add(userIds[i]);
                    for(int j = 0; j < children.size(); j++)
                        targetUserIds.add(((User)children.get(j)).getUserId());

                    for(int k = 0; k < targetUserIds.size(); k++)
                    {
                        String userId = (String)targetUserIds.get(k);
                        for(int l = 0; l < roleIds.length; l++)
                            delete(userId, roleIds[l]);

                    }

                }

            }
        }
        catch(Exception exception)
        {
            logger.error(exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
    }

    /**
     * Reduces user userId to the roles in roleIds plus the roles of the user's children, then adds
     * the roles in roleIds that are still missing. Both steps share one transaction, so any
     * failure rolls back the delete as well.
     */
    public void updateUserRoles(String userId, String roleIds[], String lastModifiedBy, String lastModifiedDate)
        throws ECException
    {
        try
        {
            // The keep list is built before the transaction starts. Trimmed ids from roleIds are
            // appended to it, and no id is added twice. A null roleIds (no role ticked) keeps only
            // the children's roles.
            List keepRoleIds = getRoleIdsOfAllChildren(userId);
            ArrayList currentRoleIds = new ArrayList();
            for(int i = 0; roleIds != null && i < roleIds.length; i++)
            {
                String roleId = roleIds[i].trim();
                if(!keepRoleIds.contains(roleId))
                    keepRoleIds.add(roleId);
            }

            // Example: if children hold roles 2 and 4 and roleIds is {"4","7"}, the keep list is
            // "0,2,4,7", and every other role of the user is deleted.
            String keepList = getRoleListOfAllChildren(keepRoleIds);
            startTransaction();
            // Runs before the roles are read back, so currentRoleIds only sees the roles that
            // survived the delete.
            _deleteUserRolesNotInList(userId, keepList);
            // With null roleIds nothing is added, and only the delete step is committed.
            if(roleIds != null)
            {
                // The joins to USERS and ROLES count a role only when both its user and its role
                // rows exist.
                String sql = "SELECT C.ROLE_ID FROM USERROLES A, USERS B, ROLES C WHERE A.USER_ID=B.USER_ID AND A.ROLE_ID=C.ROLE_ID AND A.USER_ID=?";
                String values[] = new String[1];
                int types[] = new int[1];
                values[0] = userId;
                types[0] = 4;
                // The broker keeps the result of this statement, and the fetchNextRow loop must
                // follow it directly to read those rows.
                getBroker().performPreparedSQL(sql, values, types);
                String row[];
                while((row = getBroker().fetchNextRow()) != null) 
                    if(row != null && row.length > 0)
                        currentRoleIds.add(row[0]);

                // Continuing the example, if roles 2 and 4 survived the delete, only role 7 is
                // inserted.
                for(int j = 0; j < roleIds.length; j++)
                    if(!currentRoleIds.contains(roleIds[j]))
                    {
                        UserRole userrole = new UserRole();
                        // The cast is valid because the log4j Logger extends Category, and info
                        // logs at INFO level.
                        Category category = (Category)logger;
                        StringBuffer messageBuffer = new StringBuffer("\u7ED9\u7528\u6237");
                        String message = messageBuffer.append(userId).append("\u6DFB\u52A0\u89D2\u8272").append(roleIds[j]).toString();
                        category.info(message);
                        userrole.setUserId(userId);
                        userrole.setRoleId(roleIds[j]);
                        userrole.setLastModifiedBy(lastModifiedBy);
                        userrole.setLastModifiedDate(lastModifiedDate);
                        // Each missing role gets its own generated key before it is inserted.
                        String primaryKey = generateID(userrole);
                        userrole.setPrimaryKey(primaryKey);
                        try
                        {
                            _add(userrole);
                        }
                        catch(ECException e)
                        {
                            // Joins the roles read back as "a, b, c" for the failure log.
                            StringBuffer currentRoles = new StringBuffer();
                            for(int k = 0; k < currentRoleIds.size(); k++)
                            {
                                if(k > 0)
                                    currentRoles.append(", ");
                                currentRoles.append((String)currentRoleIds.get(k));
                            }

                            // Logs the user, the role, the generated key, the current roles and
                            // the error message. Rethrowing sends control to the outer catch,
                            // which rolls back the delete as well.
                            logger.fatal((new StringBuffer("\u7528\u6237")).append(userId).append("\u6CA1\u6709\u5206\u914D\u89D2\u8272").append(roleIds[j]).append("\u4F46\u6DFB\u52A0\u8BB0\u5F55\u65F6\u5F02\u5E38\uFF0C\u8BB0\u5F55\u7684ID\u8BBE\u7F6E\u4E3A\uFF1A").append(primaryKey).append("\u89D2\u8272\u53F7").append(currentRoles.toString()).append(" \u4FE1\u606F\uFF1A").append(e.getMessage()).toString());
                            throw e;
                        }
                    }

            }
            // Reached only when the delete and every insert succeeded. Both are committed
            // together.
            commitTransaction();
        }
        catch(Exception exception)
        {
            logger.error("\u66F4\u65B0\u7528\u6237\u6743\u9650\u5F02\u5E38\u3002", exception);
            // Rolls back before the wrapped exception leaves, so a partial update is never
            // committed.
            rollbackTransaction();
            throw new ECException(exception);
        }
    }

    /**
     * Loads a class by name and converts ClassNotFoundException into NoClassDefFoundError, which
     * is unchecked and can be thrown from the static initializer.
     */
    static Class class$(String className)
    {
        Class loadedClass;
        try
        {
            loadedClass = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return loadedClass;
    }

    /**
     * Null until the static initializer fills it, after which it is reused.
     */
    static Class class$com$ecommerce$helper$UserRoleHelper;
}
