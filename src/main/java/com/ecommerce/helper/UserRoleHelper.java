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
 * Reads and writes the USERROLES rows that link a user id to a role id. Most public methods call
 * close() in a finally block, so each call ends its own connection use, whether it succeeds or
 * fails.
 */
public class UserRoleHelper extends ParentHelper implements Cloneable
{

    /**
     * Set once in the static block below, from this class's Class object.
     */
    private static final Logger logger;

    public UserRoleHelper()
    {
    }

    public UserRoleHelper(DatabaseManager databasemanager)
    {
        super(databasemanager);
    }

    /**
     * Deletes one row by primary key. It builds a UserRole that carries only the key and passes it
     * to _delete(UserRole).
     */
    public void _delete(String s)
        throws ECException
    {
        try
        {
            UserRole userrole = new UserRole();
            userrole.setPrimaryKey(s);
            _delete(userrole);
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
     * Removes every role of user s whose id is not in the comma separated list s1. Example: s1 "0,
     * 7,9" gives the placeholders "?,?,?" and the values {s, "0", "7", "9"}. Values are trimmed,
     * and user id s stays in slot 0.
     */
    public void _deleteUserRolesNotInList(String s, String s1)
        throws ECException
    {
        try
        {
            // every entry of the comma separated role list is bound as its own parameter
            String as1[] = s1.split(",");
            StringBuffer stringbuffer = new StringBuffer();
            // There is one slot more than the list size, because USER_ID is bound first.
            String as[] = new String[as1.length + 1];
            int ai[] = new int[as1.length + 1];
            as[0] = s;
            ai[0] = 4;
            for(int i = 0; i < as1.length; i++)
            {
                if(i > 0)
                    stringbuffer.append(',');
                stringbuffer.append('?');
                as[i + 1] = as1[i].trim();
                ai[i + 1] = 4;
            }

            String s2 = (new StringBuffer("DELETE FROM USERROLES WHERE USER_ID=? AND ROLE_ID NOT IN(")).append(stringbuffer.toString()).append(")").toString();
            getBroker().performPreparedSQL(s2, as, ai);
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

    public boolean addUserRole(String s, String s1, String s2)
    {
        return addUserRole(s, new String[] {
            s1
        }, s2);
    }

    /**
     * Stops at the first null entry in as. A role already held, or one that repeats in as, is
     * inserted only once, because list grows as rows are added. ECException is logged and not
     * rethrown.
     */
    public boolean addUserRole(String s, String as[], String s1)
    {
        if(s != null && s.length() > 0 && as != null && as.length > 0)
            try
            {
                RoleHelper rolehelper = new RoleHelper();
                List list = rolehelper.getRoleIdsOfUser(s);
                // A null entry ends the loop, so roles after it are never added.
                for(int i = 0; i < as.length && as[i] != null; i++)
                    if(!list.contains(as[i]))
                    {
                        UserRole userrole = new UserRole();
                        userrole.setUserId(s);
                        userrole.setRoleId(as[i]);
                        userrole.setLastModifiedBy(s1);
                        userrole.setLastModifiedDate(Utility.getTimeStamp());
                        String s3 = generateID(userrole);
                        userrole.setPrimaryKey(s3);
                        _add(userrole);
                        // Keeps later entries of as that repeat this role from adding a second
                        // row.
                        list.add(as[i]);
                    }

                return true;
            }
            catch(ECException ecexception)
            {
                logger.error("\u6DFB\u52A0\u7528\u6237\u89D2\u8272\u9519\u8BEF\uFF01", ecexception);
            }
            finally
            {
                try
                {
                    close();
                }
                catch(ECException ecexception1)
                {
                    logger.error("\u5173\u95ED\u6570\u636E\u8FDE\u63A5\u9519\u8BEF!", ecexception1);
                }
            }
        return false;
    }

    /**
     * Grants every role in as1 to each user in as, to all of that user's children, and to all of
     * that user's parents.
     */
    public void authorizePermission(String as[], String as1[])
        throws ECException
    {
        try
        {
            if(as != null && as.length > 0 && as1 != null && as1.length > 0)
            {
                for(int i = 0; i < as.length; i++)
                {
                    List list = (new UserHelper()).getAllChildren(as[i]);
                    List list1 = (new UserHelper()).getParents(as[i]);
                    ArrayList arraylist = new ArrayList();
                    // Order is the user, then its children, then its parents. An id that shows up
                    // in more than one place is processed again.
                    arraylist.add(as[i]);
                    for(int j = 0; j < list.size(); j++)
                        arraylist.add(((User)list.get(j)).getUserId());

                    for(int k = 0; k < list1.size(); k++)
                        arraylist.add(((User)list1.get(k)).getUserId());

                    for(int l = 0; l < arraylist.size(); l++)
                    {
                        String s = (String)arraylist.get(l);
                        for(int i1 = 0; i1 < as1.length; i1++)
                        {
                            // Deleting before adding leaves one row for the pair, even when the
                            // pair already exists.
                            delete(s, as1[i1]);
                            UserRole userrole = new UserRole();
                            userrole.setUserId(s);
                            userrole.setRoleId(as1[i1]);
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
     * Resolves this class once, caches it in a static field, and builds the logger from it.
     */
    static
    {
        Class class1;
        if(UserRoleHelper.class$com$ecommerce$helper$UserRoleHelper != null)
            class1 = UserRoleHelper.class$com$ecommerce$helper$UserRoleHelper;
        else
            class1 = UserRoleHelper.class$com$ecommerce$helper$UserRoleHelper = class$("com.ecommerce.helper.UserRoleHelper");
        logger = Logger.getLogger(class1);
    }

    /**
     * Runs the single-key delete inside its own transaction. Any failure rolls it back and is
     * rethrown as ECException.
     */
    public void delete(String s)
        throws ECException
    {
        try
        {
            startTransaction();
            _delete(s);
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
     * Removes the rows that link user s to role s1. Nothing is removed when no such row exists.
     */
    public void delete(String s, String s1)
        throws ECException
    {
        try
        {
            QueryObject queryobject = new QueryObject();
            List list = new ArrayList();
            List list1 = new ArrayList();
            String s2 = "DELETE FROM USERROLES WHERE USER_ID=? AND ROLE_ID=?";
            list.add("4");
            list.add("4");
            list1.add(s);
            list1.add(s1);
            queryobject.setQueryString(s2);
            queryobject.setParaTypes(list);
            queryobject.setParaValues(list1);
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

    public UserRole get(String s)
        throws ECException
    {
        UserRole userrole;
        try
        {
            UserRole userrole1 = new UserRole();
            userrole1.setPrimaryKey(s);
            userrole = (UserRole)get(userrole1);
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

    public List getAll(int i, int j)
        throws ECException
    {
        List list;
        try
        {
            list = getAll(i, j, null);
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

    public List getAll(int i, int j, String s)
        throws ECException
    {
        List list;
        try
        {
            list = getAll(new UserRole(), i, j, s);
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
     * Both the start index and the page size come from paging. The filter s is passed through
     * unchanged.
     */
    public List getAll(Paging paging, String s)
        throws ECException
    {
        List list;
        try
        {
            list = getAll(paging.getStartIndex(), paging.getItemsPerPage(), s);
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

    public List getAll(String s)
        throws ECException
    {
        List list;
        try
        {
            list = getAll(new UserRole(), s);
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

    public final Class getDataClass()
    {
        return UserRole.class;
    }

    /**
     * Lists the roles, with their ROLE_NAME, that user s holds and user s1 does not hold.
     */
    public List getRoleDiffirence(String s, String s1)
        throws ECException
    {
        List list;
        try
        {
            QueryObject queryobject = new QueryObject();
            List list1 = new ArrayList();
            List list2 = new ArrayList();
            String s2 = "SELECT A.ROLE_ID, B.ROLE_NAME FROM USERROLES A, ROLES B WHERE A.ROLE_ID=B.ROLE_ID AND USER_ID=? AND A.ROLE_ID NOT IN(SELECT ROLE_ID FROM USERROLES WHERE USER_ID=?)";
            list1.add("4");
            list2.add(s);
            list1.add("4");
            list2.add(s1);
            queryobject.setQueryString(s2);
            queryobject.setParaTypes(list1);
            queryobject.setParaValues(list2);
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
     * Collects the role ids of the direct children of user s, then recurses into each child that
     * has roles. The result has no duplicates, and ids keep the order they were first found in.
     */
    public List getRoleIdsOfAllChildren(String s)
        throws ECException
    {
        List list;
        try
        {
            RoleHelper rolehelper = new RoleHelper();
            list = new ArrayList();
            UserHelper userhelper = new UserHelper();
            List list1 = userhelper.getChildren(s);
            for(int i = 0; i < list1.size(); i++)
            {
                String s1 = ((User)list1.get(i)).getUserId();
                List list2 = rolehelper.getRolesOfUser(s1);
                if(list2.size() > 0)
                {
                    for(int j = 0; j < list2.size(); j++)
                    {
                        String s2 = ((Role)list2.get(j)).getRoleId();
                        if(!list.contains(s2))
                            list.add(s2);
                    }

                    List list3 = getRoleIdsOfAllChildren(s1);
                    for(int k = 0; k < list3.size(); k++)
                    {
                        if(!list.contains((String)list3.get(k)))
                            list.add((String)list3.get(k));
                    }

                }
            }

        }
        catch(Exception exception)
        {
            logger.error("\u83B7\u53D6\u7528\u6237\u6240\u6709\u4E0B\u7EA7\u7684\u89D2\u8272", exception);
            throw new ECException(exception);
        }
        finally
        {
            close();
        }
        return list;
    }

    /**
     * Joins ids behind a leading "0", so the result is never empty and NOT IN always gets at least
     * one value. Example: [7, 9] gives "0,7,9". An empty list gives "0".
     */
    public String getRoleListOfAllChildren(List list)
        throws ECException
    {
        String s;
        try
        {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append('0');
            for(int i = 0; i < list.size(); i++)
                stringbuffer.append(',').append((String)list.get(i));

            s = stringbuffer.toString();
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
        return s;
    }

    public int getTotalNumber()
        throws ECException
    {
        int i;
        try
        {
            UserRole userrole = new UserRole();
            i = getTotalNumber(userrole.getTableName());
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
        return i;
    }

    /**
     * Returns true when at least one USERROLES row refers to role s.
     */
    public boolean isRoleUsedByUsers(String s)
        throws ECException
    {
        boolean flag;
        try
        {
            QueryObject queryobject = new QueryObject();
            List list = new ArrayList();
            List list1 = new ArrayList();
            String s1 = "SELECT UR_ID FROM USERROLES WHERE ROLE_ID=?";
            list.add("4");
            list1.add(s);
            queryobject.setQueryString(s1);
            queryobject.setParaTypes(list);
            queryobject.setParaValues(list1);
            flag = exists(queryobject);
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
        return flag;
    }

    public List search(Paging paging)
        throws ECException
    {
        List list;
        try
        {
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
     * Returns the first column of each matching row, parsed as a long. Rows with no columns are
     * skipped. A value that is not numeric throws NumberFormatException.
     */
    public LongList searchUserByRoleID(String s)
        throws ECException
    {
        QueryObject queryobject = new QueryObject();
        List list = new ArrayList();
        List list1 = new ArrayList();
        LongList longlist = new LongList();
        String s1 = "SELECT USER_ID FROM USERROLES WHERE ROLE_ID = ?";
        list.add(String.valueOf(12));
        list1.add(s);
        queryobject.setQueryString(s1);
        queryobject.setParaTypes(list);
        queryobject.setParaValues(list1);
        List list2 = get(queryobject);
        for(int i = 0; i < list2.size(); i++)
        {
            String as[] = (String[])list2.get(i);
            if(as.length > 0)
                longlist.add(Long.parseLong(as[0]));
        }

        return longlist;
    }

    /**
     * Sets role s1 as the default for user s, but only when user s already holds that role.
     * Returns true only in that case. ECException is logged and false is returned.
     */
    public boolean setDefaultUserRole(String s, String s1, String s2)
    {
        if(s != null && s.length() > 0 && s1 != null && s1.length() > 0)
            try
            {
                RoleHelper rolehelper = new RoleHelper();
                List list = rolehelper.getRoleIdsOfUser(s);
                if(list.contains(s1))
                {
                    DefaultHelper defaulthelper = new DefaultHelper();
                    Default default1 = defaulthelper.getUserDefault(s);
                    default1.setRoleId(s1);
                    default1.setUserId(s);
                    default1.setLanguage("zh");
                    String s3 = "CN";
                    default1.setLocale(s3);
                    default1.setLastModifiedBy(s2);
                    default1.setLastModifiedDate(Utility.getTimeStamp());
                    // A default with a non-blank id is updated. Any other default is added as a
                    // new record.
                    if(default1.getDefaultId() != null && default1.getDefaultId().trim().length() > 0)
                        defaulthelper.update(default1);
                    else
                        defaulthelper.add(default1);
                    return true;
                }
            }
            catch(ECException ecexception)
            {
                logger.error("\u8BBE\u7F6E\u7528\u6237\u9ED8\u8BA4\u89D2\u8272\u9519\u8BEF\uFF01", ecexception);
            }
            finally
            {
                try
                {
                    close();
                }
                catch(ECException ecexception1)
                {
                    logger.error("\u5173\u95ED\u8FDE\u63A5\u9519\u8BEF\uFF01", ecexception1);
                }
            }
        return false;
    }

    /**
     * Removes the roles in as1 from each user in as and from all of that user's children. Unlike
     * authorizePermission, parents are left unchanged.
     */
    public void unAuthorizePermission(String as[], String as1[])
        throws ECException
    {
        try
        {
            if(as != null && as.length > 0 && as1 != null && as1.length > 0)
            {
                for(int i = 0; i < as.length; i++)
                {
                    List list = (new UserHelper()).getAllChildren(as[i]);
                    ArrayList arraylist = new ArrayList();
                    arraylist.add(as[i]);
                    for(int j = 0; j < list.size(); j++)
                        arraylist.add(((User)list.get(j)).getUserId());

                    for(int k = 0; k < arraylist.size(); k++)
                    {
                        String s = (String)arraylist.get(k);
                        for(int l = 0; l < as1.length; l++)
                            delete(s, as1[l]);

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
     * Reduces user s to the roles in as plus the roles of the user's children, then adds the roles
     * in as that are still missing. Both steps share one transaction, so any failure rolls back
     * the delete as well.
     */
    public void updateUserRoles(String s, String as[], String s1, String s2)
        throws ECException
    {
        try
        {
            // The keep list is built before the transaction starts. Trimmed ids from as are
            // appended to it, and no id is added twice. A null as (no role ticked) keeps only the
            // children's roles.
            List list = getRoleIdsOfAllChildren(s);
            ArrayList arraylist = new ArrayList();
            for(int i = 0; as != null && i < as.length; i++)
            {
                String s3 = as[i].trim();
                if(!list.contains(s3))
                    list.add(s3);
            }

            String s4 = getRoleListOfAllChildren(list);
            startTransaction();
            // Runs before the roles are read back, so arraylist only sees the roles that survived
            // the delete.
            _deleteUserRolesNotInList(s, s4);
            if(as != null)
            {
                String s5 = "SELECT C.ROLE_ID FROM USERROLES A, USERS B, ROLES C WHERE A.USER_ID=B.USER_ID AND A.ROLE_ID=C.ROLE_ID AND A.USER_ID=?";
                String as1[] = new String[1];
                int ai[] = new int[1];
                as1[0] = s;
                ai[0] = 4;
                // Reads the user's current role ids through the broker's row cursor. Each row
                // contributes its first column.
                getBroker().performPreparedSQL(s5, as1, ai);
                String as2[];
                while((as2 = getBroker().fetchNextRow()) != null) 
                    if(as2 != null && as2.length > 0)
                        arraylist.add(as2[0]);

                for(int j = 0; j < as.length; j++)
                    if(!arraylist.contains(as[j]))
                    {
                        UserRole userrole = new UserRole();
                        Category category = (Category)logger;
                        StringBuffer stringbuffer = new StringBuffer("\u7ED9\u7528\u6237");
                        String s6 = stringbuffer.append(s).append("\u6DFB\u52A0\u89D2\u8272").append(as[j]).toString();
                        category.info(s6);
                        userrole.setUserId(s);
                        userrole.setRoleId(as[j]);
                        userrole.setLastModifiedBy(s1);
                        userrole.setLastModifiedDate(s2);
                        String s7 = generateID(userrole);
                        userrole.setPrimaryKey(s7);
                        try
                        {
                            _add(userrole);
                        }
                        catch(ECException ecexception)
                        {
                            StringBuffer stringbuffer1 = new StringBuffer();
                            for(int k = 0; k < arraylist.size(); k++)
                            {
                                if(k > 0)
                                    stringbuffer1.append(", ");
                                stringbuffer1.append((String)arraylist.get(k));
                            }

                            logger.fatal((new StringBuffer("\u7528\u6237")).append(s).append("\u6CA1\u6709\u5206\u914D\u89D2\u8272").append(as[j]).append("\u4F46\u6DFB\u52A0\u8BB0\u5F55\u65F6\u5F02\u5E38\uFF0C\u8BB0\u5F55\u7684ID\u8BBE\u7F6E\u4E3A\uFF1A").append(s7).append("\u89D2\u8272\u53F7").append(stringbuffer1.toString()).append(" \u4FE1\u606F\uFF1A").append(ecexception.getMessage()).toString());
                            // Rethrown so that the outer catch rolls back the transaction. The
                            // fatal log records the generated id and the roles read back.
                            throw ecexception;
                        }
                    }

            }
            commitTransaction();
        }
        catch(Exception exception)
        {
            logger.error("\u66F4\u65B0\u7528\u6237\u6743\u9650\u5F02\u5E38\u3002", exception);
            rollbackTransaction();
            throw new ECException(exception);
        }
    }

    /**
     * Loads a class by name. A missing class becomes a NoClassDefFoundError instead of a checked
     * exception.
     */
    static Class class$(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    static Class class$com$ecommerce$helper$UserRoleHelper;
}
