/*
 * Holds one row of the USERS table as string values in the parent's parameter arrays, where each
 * row is either a user or a department depending on IS_DEPT_ENTITY. Each column is reached through
 * a fixed index field, and date columns are reformatted by Utility when they are read. On top of
 * the row, the object lazily loads and keeps, for its own lifetime, the role ids granted to the
 * user and the application ids and keys those roles grant. A USER_ID of "0" counts as super
 * administrator and skips the application lookup. It also uses an Organization record to read and
 * write login names and to build the chain of ancestor names.
 */
package com.ecommerce.data;

import cn.net.nvq.base.Organization;

import com.business.b2c.util.StringList;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.helper.RoleApplicationHelper;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 用户数据对象。
 * <p/>
 * 用户数据对象，由用户和部门两部分组成。
 * 提供对用户登录名、密码，判断用户是否为超级管理员，判断用户状态，
 * 及是否具有执行特定命令的权限等操作功能。
 *
 */
public class User extends ParentObject {
   
   public static final long serialVersionUID = 1L;
   
   /**
    * Position of each column in the parameter arrays; the values must match the order of the names
    * passed to setParameterNames in the constructor, because getParameter and setParameter address
    * columns only by this index.
    */
   private int USER_ID = 0;
   private int PARENT_ID = 1;
   private int ROOT_REF = 2;
   private int CURRENT_LEVEL = 3;
   private int IS_LAST_LEVEL = 4;
   private int USER_NAME = 5;
   private int LOGIN_NAME = 6;
   private int PASSWORD = 7;
   private int DEPT_CODE = 8;
   private int LICENSE_NUMBER = 9;
   private int IS_ACTIVE = 10;
   private int IS_DEPT_ENTITY = 11;
   private int VALID_FROM = 12;
   private int VALID_TO = 13;
   private int LAST_MODIFIED_BY = 14;
   private int LAST_MODIFIED_DATE = 15;
   private int SORT_BY = 16;
   private int IS_VISIBLE = 17;
   private int BY_N1 = 18;
   private int BY_N2 = 19;
   private int BY_N3 = 20;
   private int BY_N4 = 21;
   private int BY_N5 = 22;
   private int BY_C1 = 23;
   private int BY_C2 = 24;
   private int BY_C3 = 25;
   private int BY_C4 = 26;
   private int BY_C5 = 27;
   private int BY_D1 = 28;
   private int BY_D2 = 29;
   private int BY_D3 = 30;
   private int BY_D4 = 31;
   private int BY_D5 = 32;
   /**
    * Sizes the value and type arrays, one slot per name given to setParameterNames.
    */
   private int NUMPARAMETERS = 33;
   
   private static final Logger logger = Logger.getLogger(User.class);
   
   //业务平台组件用户信息
   private Organization m_objCoreUser;
   //业务扩展是否可用列表－加速访问
   private Hashtable m_lstAllApps = null;
   //业务扩展KEY值列表
   private StringList m_lstAllAppKey = null;
   //用户授权角色信息列表
   private List m_lstUserRoles;
   //可访问的角色列表 - 加速访问
   private Hashtable m_lstAccessableRoles = null;
   
   /**
    * 根据系统配置信息构造对象。
    */
   public User() {
      // The table and sequence names are handed to the parent, which uses them for persistence.
      setTableName("USERS");
      setSequenceName("S_USER_ID");
      setParameterNames(new String[]{"USER_ID", "PARENT_ID", "ROOT_REF"
                                     , "CURRENT_LEVEL", "IS_LAST_LEVEL", "USER_NAME"
                                     , "LOGIN_NAME", "PASSWORD", "DEPT_CODE"
                                     , "LICENSE_NUMBER", "IS_ACTIVE", "IS_DEPT_ENTITY"
                                     , "VALID_FROM", "VALID_TO", "LAST_MODIFIED_BY"
                                     , "LAST_MODIFIED_DATE", "SORT_BY", "IS_VISIBLE"
                                     , "BY_N1", "BY_N2", "BY_N3", "BY_N4", "BY_N5"
                                     , "BY_C1", "BY_C2", "BY_C3", "BY_C4", "BY_C5"
                                     , "BY_D1", "BY_D2", "BY_D3", "BY_D4", "BY_D5"});
      // The value and type arrays are allocated here, before the private setParameterTypes() call
      // below writes a JDBC type into each slot.
      setParameters(new String[NUMPARAMETERS]);
      setParameterTypes(new int[NUMPARAMETERS]);
      setParameterTypes();
      // A new object starts with PARENT_ID "-1", the same value setParentId stores for a blank
      // parent.
      setParentId("-1");
   }
   
   /**
    * 返回用户访问角色。
    * 返回结果中，索引值为该用户所授权的角色ID，内容为"T"。
    * 
    * @see #getAllAccessableRoles()
    * @see #hasSwitchableRoles()
    * @see #isAccessableToRole(String)
    * 
    * @return 用户访问角色hashtable，载入角色信息失败时返回null
    */
   public Hashtable getAccessableRoles() {
      // Roles are loaded only on the first call; if that load fails the cache stays null, so the
      // next call tries again.
      if (m_lstAccessableRoles == null && !loadRolesInfo())
         return null;            
      return m_lstAccessableRoles;
   }
   
   /**
    * 返回用户所管理的用户角色列表。
    * 
    * @see #getAccessableRoles()
    * 
    * @return 返回用户所管理的用户角色列表，载入失败时返回空列表
    */
   public List getAllAccessableRoles() {
      // When both caches are already filled, the stored list is returned without going to the
      // database; otherwise loadRolesInfo refreshes both, and a failed load yields a fresh empty
      // list instead of null.
      if ((m_lstAccessableRoles != null && m_lstUserRoles != null) || loadRolesInfo())
         return m_lstUserRoles;
      else
         return new ArrayList();
   }
   
   /**
    * 返回所有业务扩展key值
    * 
    * @return 业务扩展key值列表
    */
   public StringList getAllAppKey() {
      // The key list is filled as a side effect of a permission check on app id "1": a super
      // administrator gets every key from Permission, any other user gets the keys of the apps
      // their roles grant.
      if (m_lstAllAppKey == null)
         hasPermissionToApp("1");//载入所有业务扩展
      return m_lstAllAppKey;
   }
   
   /**
    * 返回用户组件登录名，该方法主要是为了方便相关组件操作。
    * 
    * @see cn.net.nvq.base.Organization
    * 
    * @return 用户登录名称，由于支持多登录名，所以返回为字符串数组，
    * 即使只有一个登录名记录也返回单元素的字符串数组。
    */
   public String[] getAllLoginName() {
      // The Organization record is fetched once and kept; the -2L instance is used only to look it
      // up by this object's numeric USER_ID, so a non-numeric id makes Long.parseLong throw.
      if (m_objCoreUser == null) {
         Organization core = new Organization(Configuration.get("base.db.providername", null), -2L);
         m_objCoreUser = core.getOrganization(Long.parseLong(getUserId()));
         // On lookup failure the stored LOGIN_NAME is returned as a one-element array, and the
         // record stays null so a later call tries again.
         if (m_objCoreUser == null) {
            String[] loginnames = {getLoginName()};
            logger.fatal("设置用户登录名失败：" + core.getErrorMessage());
            return loginnames;
         }
      }
      
      return m_objCoreUser.getAllLoginName();
   }
   
   /**
    * 返回表达式.
    */
   public String getByC1() {
      return getParameter(BY_C1);
   }
   
   /**
    * 返回表达式.
    */
   public String getByC2() {
      return getParameter(BY_C2);
   }
   
   /**
    * 返回表达式.
    */
   public String getByC3() {
      return getParameter(BY_C3);
   }
   
   /**
    * 返回表达式.
    */
   public String getByC4() {
      return getParameter(BY_C4);
   }
   
   /**
    * 返回表达式.
    */
   public String getByC5() {
      return getParameter(BY_C5);
   }
   
   /**
    * 返回日期.
    */
   public String getByD1() {
      // Date columns are stored as raw strings and only converted to the default display format on
      // read; the setters store whatever string they are given.
      return Utility.convertToDefaultDateFormat(getParameter(BY_D1));
   }
   
   /**
    * 返回日期.
    */
   public String getByD2() {
      return Utility.convertToDefaultDateFormat(getParameter(BY_D2));
   }
   
   /**
    * 返回日期.
    */
   public String getByD3() {
      return Utility.convertToDefaultDateFormat(getParameter(BY_D3));
   }
   
   /**
    * 返回日期.
    */
   public String getByD4() {
      return Utility.convertToDefaultDateFormat(getParameter(BY_D4));
   }
   
   /**
    * 返回日期.
    */
   public String getByD5() {
      return Utility.convertToDefaultDateFormat(getParameter(BY_D5));
   }
   
   /**
    * 返回数值.
    */
   public String getByN1() {
      return getParameter(BY_N1);
   }
   
   /**
    * 返回数值.
    */
   public String getByN2() {
      return getParameter(BY_N2);
   }
   
   /**
    * 返回数值.
    */
   public String getByN3() {
      return getParameter(BY_N3);
   }
   
   /**
    * 返回数值.
    */
   public String getByN4() {
      return getParameter(BY_N4);
   }
   
   /**
    * 返回数值.
    */
   public String getByN5() {
      return getParameter(BY_N5);
   }
   
   /**
    * 返回当前级别。部门或用户都有该属性。
    * 
    * @return 当前级别
    */
   public String getCurrentLevel() {
      return getParameter(CURRENT_LEVEL);
   }
   
   /**
    * 返回部门代码. 部门使用，用户没有该属性。
    *
    * @return 部门代码
    */
   public String getDeptCode() {
      return getParameter(DEPT_CODE);
   }
   
   /**
    * 返回用户归属的部门ID，即部门信息或部门ID。
    *
    * @return 部门ID
    */
   public String getDeptId() {
      // A department is its own department, so its USER_ID is returned; for a user the department
      // is the parent row.
      if (isDept()) {
         return getParameter(USER_ID);
      } else {
         return getParameter(PARENT_ID);
      }
   }
   
   /**
    * 返回状态信息，"1"为激活.
    */
   public String getIsActive() {
      return getParameter(IS_ACTIVE);
   }
   
   /**
    * 返回是否为部门实体，"1"为部门.
    */
   public String getIsDeptEntity() {
      return getParameter(IS_DEPT_ENTITY);
   }
   
   /**
    * 返回是否是最后一级，"1"为最后一级.
    */
   public String getIsLastLevel() {
      return getParameter(IS_LAST_LEVEL);
   }
   
   /**
    * 返回是否可见，"1"为可见.
    */
   public String getIsVisible() {
      return getParameter(IS_VISIBLE);
   }
   
   /**
    * 返回最后一次修改人的编号.
    */
   public String getLastModifiedBy() {
      return getParameter(LAST_MODIFIED_BY);
   }
   
   /**
    * 返回最后一次修改时间.
    */
   public String getLastModifiedDate() {
      return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
   }
   
   /**
    * 返回部门会员证号.部门使用。
    *
    * @return 部门会员证号
    */
   public String getLicenseNumber() {
      return getParameter(LICENSE_NUMBER);
   }
   
   /**
    * 返回登录名.
    */
   public String getLoginName() {
      return getParameter(LOGIN_NAME);
   }
   
   /**
    * 返回父级ID. 部门使用，父部门ID或用户使用的部门ID.
    *
    * @return 父级ID
    */
   public String getParentId() {
      return getParameter(PARENT_ID);
   }
   
   /**
    * 返回用户密码.
    *
    * @return 用户登录密码
    */
   public String getPassword() {
      return getParameter(PASSWORD);
   }
   
   /**
    * 返回部门顶级参照.部门使用，用户没有该属性。
    *
    * @return 部门顶级参照
    */
   public String getRootRef() {
      return getParameter(ROOT_REF);
   }
   
   /**
    * 返回排序。部门或用户都有该属性。
    * 
    * @return 排序
    */
   public String getSortBy() {
      return getParameter(SORT_BY);
   }
   
   /**
    * 返回编号.
    */
   public String getUserId() {
      return getParameter(USER_ID);
   }
   
   /**
    * 返回名称.
    */
   public String getUserName() {
      return getParameter(USER_NAME);
   }
   
   /**
    * 获取用户具体部门、公司信息，形如：“公司名—项目名—部门名—姓名”样式。
    * 公共列表路径分隔符“—”。
    * 
    * @return 用户具体部门、公司信息字符串，带有默认格式。
    */
   public String getUserPath() {
      // Uses "—" as the separator and passes null as upKey to the three-argument form.
      return getUserPath("—", null);
   }
   
   /**
    * 获取用户具体部门、公司信息，形如：“公司名—项目名—部门名—姓名”样式。
    * 
    * @param separator 路径期间分隔符
    * @return 用户具体部门、公司信息字符串，带有默认格式。
    */
   public String getUserPath(String separator) {
      return getUserPath(separator, null);
   }
   
   /**
    * 获取用户具体部门、公司信息，形如：“公司名—项目名—部门名—姓名”样式。
    * <p/>
    * 如果发生异常，返回的将是空字符串（""）。
    * 
    * @param separator 路径期间分隔符
    * @param upKey 上级代理KEY值
    * @return 用户具体部门、公司信息字符串，带有默认格式。
    */
   public String getUserPath(String separator, String upKey) {
      try {
         // Any failure, including a non-numeric id or an Organization error, is caught below and
         // turns into an empty string.
         long id = Long.parseLong(getUserId());
         Organization org = new Organization(ParentCommand.getProviderName(), id);
         // The id check tells whether the Organization constructor found this record; if it did
         // not, the method returns "".
         if (org.getID() == id) {
            StringBuffer pathbuf = new StringBuffer();
            pathbuf.append(org.getName());
            long lastid = id;
            
            // Each ancestor's name is put in front of the path. For user C under B under A, the
            // path goes "C", then "B—C", then "A—B—C", and stops when there is no further parent.
            while ((org = org.getUpOrganization(upKey, true)) != null) {
               // A non-positive id ends the walk, so such an entry is never added to the path.
               if (org.getID() <= 0)
                  break;
               pathbuf.insert(0, separator).insert(0, org.getName());
               // If an ancestor has the same id as the one just added, the walk stops, so a record
               // that returns itself as its parent cannot loop forever. Only a repeat of the
               // previous id is caught this way.
               if (lastid == org.getID())
                  break;
               lastid = org.getID();
            }
            
            return pathbuf.toString();
         }
      } catch (Exception e) {
      }
      return "";//简捷测试，只要错误就返回
   }
   
   /**
    * 返回有效期开始日期.
    *
    * @return 有效期开始日期
    */
   public String getValidFrom() {
      return Utility.convertToDefaultDateFormat(getParameter(VALID_FROM));
   }
   
   /**
    * 返回有效期结束日期.
    *
    * @return 有效期结束日期
    */
   public String getValidTo() {
      return Utility.convertToDefaultDateFormat(getParameter(VALID_TO));
   }
   
   /**
    * 返回是否对具体业务扩展(根据业务扩展ID)有权限。
    * <p/>
    * 例如执行：hasPermissionToApp("1")，
    * 用户登录后，根据Object对象得到操作权限实现类实例后，
    * 进行调用此方法。如果权限为真，则进行业务扩展操作。
    * 
    * @param appId 业务扩展信息ID
    * @return 是否对具体业务扩展(根据业务扩展ID)有权限
    * @see #hasPermissionToAppKey(String)
    * @see com.ecommerce.permission.Permission
    */
   public boolean hasPermissionToApp(String appId) {
      try{//异常得到处理
         // A super administrator gets true for every app id without a database query; the full key
         // list is fetched only once so that getAllAppKey can return it.
         if (isSuperAdmin()) {
            if (m_lstAllAppKey == null)
               m_lstAllAppKey = com.ecommerce.permission.Permission.getAllAppKey();
            return true;//超级管理员拥有所有权限，不用判断，直接返回true；
         }
         
         // Both caches are created on the first non-administrator check; 400 is only the starting
         // capacity of the key list.
         if (m_lstAllApps == null)
            m_lstAllApps = new Hashtable();
         if (m_lstAllAppKey == null)
            m_lstAllAppKey = new StringList(400);
         //如果业务扩展列表中没有业务扩展ID，则首先默认为没有，然后请求数据库，确定其权限
         if (!m_lstAllApps.containsKey(appId)) {
            try {
               RoleHelper rlh = new RoleHelper();
               
               //取得该用户的角色列表
               List roles = rlh.getRolesOfUser(this.getUserId());
               //逐个取得该角色所拥有的业务扩展列表
               Role rl;
               RoleApplicationHelper rlah;
               List appids;
               for (int i = 0; i < roles.size(); i++) {
                  rl = (Role) roles.get(i);
                  rlah = new RoleApplicationHelper();
                  
                  //根据role_id 查询所拥有的业务扩展列表
                  appids = rlah.getAccessableAppIdsOfRole(rl.getRoleId());
                  for (int j = 0; j < appids.size(); j++) {
                     String tmpid;
                     //不为null 并且权限没有被存在于列表中，将这个列表放入到所有业务扩展列表中对应ID上
                     if ((tmpid = (String) appids.get(j)) == null || m_lstAllApps.containsKey(tmpid))
                        continue;
                     m_lstAllApps.put(tmpid, "T");
                     m_lstAllAppKey.add(com.ecommerce.permission.Permission.getAppKey(tmpid));
                  }
               }
               // An id that is still not granted after the full load is cached as "" so that
               // repeated denials do not query again. For example, checking "7" when the roles
               // grant only "3" and "5" caches "3" and "5" as "T" and "7" as "", and returns
               // false.
               if (!m_lstAllApps.containsKey(appId)) {//如果加载角色后，还是如果列表中不存在，则认为权限没有
                  m_lstAllApps.put(appId, "");
                  return false;//不进行判断
               }
            } catch (Exception e) {
               // After a failed load no entry is cached for appId, so the lookup below returns
               // false and the next call tries again.
               logger.fatal("获取用户权限异常！", e);
            }
         }
         
         // Hashtable.get returns null for an id that is not cached, and "T".equals(null) is false,
         // so missing and denied ids both give false.
         return ("T".equals((String) m_lstAllApps.get(appId)));//判断是否当前用户拥有此权限
      }catch(Exception e){
         logger.fatal("判断用户业务扩展异常：" + appId,e);
      }
      return false;
   }
   
   /**
    * 返回是否对具体业务扩展(根据业务扩展KEY值从配置管理器中得到)有权限。
    * <p/>
    * 例如执行：hasPermissionToAppKey("com.ecommerce.command.publishartictecommand")，
    * 用户登录后，根据Object对象得到操作权限实现类实例后，进行调用此方法，如果权限为真，
    * 则进行业务扩展操作。
    * 
    * @param appKey 业务扩展信息key
    * @return 是否对具体业务扩展(根据业务扩展KEY值)有权限。
    * @see #hasPermissionToApp(String)
    * @see com.ecommerce.permission.Permission
    */
   public boolean hasPermissionToAppKey(String appKey) {
      try{
         String appId=null;
         // The key is first turned into an app id through Permission's configuration; a key with
         // no configured id is denied and logged without checking roles.
         if ((appId=com.ecommerce.permission.Permission.get(appKey))==null) {
            logger.error("业务扩展 " + appKey + " 未配置！");
            return false;
         }
         
         return hasPermissionToApp(appId);
      }catch(Exception e){
         logger.fatal("判断用户权限异常：" + appKey,e);
      }
      return false;
   }
   
   /**
    * 判断用户是否具有切换组任务的角色。
    * <p/>
    * 一个用户管理多个角色，则该用户具有切换组任务功能。
    *
    * @return 是否拥有切换工作组功能（即用户只管理一个角色，则没有切换工作组功能）
    * @see #getAccessableRoles()
    * @see #isAccessableToRole(String)
    */
   public boolean hasSwitchableRoles() {
      if (m_lstAccessableRoles == null && !loadRolesInfo())
         return false;
      
      // A switch is offered only when two or more roles are granted; zero or one role gives false.
      if (m_lstAccessableRoles.size() <= 1)
         return false;
      return true;
   }
   
   /**
    * 判断指定角色是否在该用户所管理的用户角色中。
    * 
    * @see #getAccessableRoles()
    * 
    * @param roleid 用户角色编号
    * 
    * @return 是否可访问该角色
    */
   public boolean isAccessableToRole(String roleid) {
      if (m_lstAccessableRoles == null && !loadRolesInfo())
         return false;
      
      //如果当前管理角色中找到，则返回true
      return m_lstAccessableRoles.containsKey(new String(roleid));
   }
   
   /**
    * 判断用户处于激活状态.
    *
    * @return 是否是激活状态
    */
   public boolean isActive() {
      // Flag columns are compared with the string "1" exactly, so null, "0" or any other value
      // reads as false.
      return "1".equals(getParameter(IS_ACTIVE));
   }
   
   /**
    * 判断该数据对象为一个部门实体。
    *
    * @return 是否为一个部门实体
    */
   public boolean isDept() {
      return "1".equals(getParameter(IS_DEPT_ENTITY));
   }
   
   /**
    * 判断该对象是否是第一级。部门或用户都有该属性。
    *
    * @return 是否是第一级
    */
   public boolean isFirstLevel() {
      return "1".equals(getParameter(CURRENT_LEVEL));
   }
   
   /**
    * 判断该对象是否是最后一级。部门或用户都有该属性。
    *
    * @return 是否是最后一级
    */
   public boolean isLastLevel() {
      return "1".equals(getParameter(IS_LAST_LEVEL));
   }
   
   /**
    * 判断该对象是否是是根（ROOT）。部门或用户都有该属性。
    *
    * @return 是否是根（ROOT）
    */
   public boolean isRoot() {
      // Index 0 is the USER_ID slot, so this test is the same one isSuperAdmin makes: the id
      // equals "0".
      return "0".equals(getParameter(0));
   }
   
   /**
    * 判断用户是超级管理员。
    *
    * @return 是否是超级管理员
    */
   public boolean isSuperAdmin() {
      return "0".equals(getParameter(USER_ID));
   }
   
   /**
    * 是否可见. 部门或用户都有该属性。
    *
    * @return 是否可见
    */
   public boolean isVisible() {
      return "1".equals(getParameter(IS_VISIBLE));
   }
   
   /**
    * 载入用户角色信息。如果成功，则加载m_lstAccessableRoles和m_lstUserRoles。
    * 
    * @return 是否成功载入用户授权角色信息
    */
   private boolean loadRolesInfo() {
      try {
         Hashtable tmphash = new Hashtable();
         // Every call queries the roles again and replaces both caches; if getRolesOfUser throws
         // ECException, neither field is reassigned and false is returned.
         m_lstUserRoles = new RoleHelper().getRolesOfUser(this.getUserId());
         
         for (int i = 0; i < m_lstUserRoles.size(); i++)
            tmphash.put(((Role) m_lstUserRoles.get(i)).getRoleId(), "T");
         setAccessableRoles(tmphash);
         
         return true;
      } catch (ECException e) {
         logger.fatal("加载用户角色信息。", e);
      }
      return false;
   }
   
   /**
    * 根据用户角色列表，设置相关属性。
    * 
    * @param accessableRoles 用户角色列表。
    * @see #getAccessableRoles()
    */
   private void setAccessableRoles(Hashtable accessableRoles) {
      m_lstAccessableRoles = accessableRoles;
   }
   
   /**
    * 设置表达式.
    */
   public void setByC1(String b) {
      setParameter(BY_C1, b);
   }
   
   /**
    * 设置表达式.
    */
   public void setByC2(String b) {
      setParameter(BY_C2, b);
   }
   
   /**
    * 设置表达式.
    */
   public void setByC3(String b) {
      setParameter(BY_C3, b);
   }
   
   /**
    * 设置表达式.
    */
   public void setByC4(String b) {
      setParameter(BY_C4, b);
   }
   
   /**
    * 设置表达式.
    */
   public void setByC5(String b) {
      setParameter(BY_C5, b);
   }
   
   /**
    * 设置日期.
    */
   public void setByD1(String b) {
      setParameter(BY_D1, b);
   }
   
   /**
    * 设置日期.
    */
   public void setByD2(String b) {
      setParameter(BY_D2, b);
   }
   
   /**
    * 设置日期.
    */
   public void setByD3(String b) {
      setParameter(BY_D3, b);
   }
   
   /**
    * 设置日期.
    */
   public void setByD4(String b) {
      setParameter(BY_D4, b);
   }
   
   /**
    * 设置日期.
    */
   public void setByD5(String b) {
      setParameter(BY_D5, b);
   }
   
   /**
    * 设置数值.
    */
   public void setByN1(String b) {
      setParameter(BY_N1, b);
   }
   
   /**
    * 设置数值.
    */
   public void setByN2(String b) {
      setParameter(BY_N2, b);
   }
   
   /**
    * 设置数值.
    */
   public void setByN3(String b) {
      setParameter(BY_N3, b);
   }
   
   /**
    * 设置数值.
    */
   public void setByN4(String b) {
      setParameter(BY_N4, b);
   }
   
   /**
    * 设置数值.
    */
   public void setByN5(String b) {
      setParameter(BY_N5, b);
   }
   
   /**
    * 设置当前级别。部门或用户都有该属性。
    *
    * @param currentLevel 当前级别
    */
   public void setCurrentLevel(String currentLevel) {
      setParameter(CURRENT_LEVEL, currentLevel);
   }
   
   /**
    * 设置部门代码. 部门使用，用户没有该属性。
    *
    * @param deptCode 部门代码
    */
   public void setDeptCode(String deptCode) {
      setParameter(DEPT_CODE, deptCode);
   }
   
   /**
    * 设置状态信息.
    */
   public void setIsActive(String b) {
      setParameter(IS_ACTIVE, b);
   }
   
   /**
    * 设置是否为部门实体.
    */
   public void setIsDeptEntity(String b) {
      setParameter(IS_DEPT_ENTITY, b);
   }
   
   /**
    * 设置是否最后一级.
    */
   public void setIsLastLevel(String b) {
      setParameter(IS_LAST_LEVEL, b);
   }
   
   /**
    * 设置是否可见.
    */
   public void setIsVisible(String b) {
      setParameter(IS_VISIBLE, b);
   }
   
   /**
    * 设置最后一次修改人的编号.
    */
   public void setLastModifiedBy(String b) {
      setParameter(LAST_MODIFIED_BY, b);
   }
   
   /**
    * 设置最后一次修改时间.
    */
   public void setLastModifiedDate(String b) {
      setParameter(LAST_MODIFIED_DATE, b);
   }
   
   /**
    * 设置部门会员证号.部门使用。
    *
    * @param licenseNumber 部门会员证号
    */
   public void setLicenseNumber(String licenseNumber) {
      setParameter(LICENSE_NUMBER, licenseNumber);
   }
   
   /**
    * 设置登录名.
    */
   public void setLoginName(String b) {
      setParameter(LOGIN_NAME, b);
   }
   
   /**
    * 设置组件用户登录ID，该ID也用于商务系统中的登录名。
    * <p/>
    * 该登录名主要是为了方便组件操作。
    * 
    * @param loginnames 组件用户登录名（由于支持多登录名，所以为字符串数组）
    * @see cn.net.nvq.base.Organization
    */
   public void setLoginName(String[] loginnames) {
      int ver = 0;
      // A null or empty array leaves the object unchanged.
      if (loginnames != null && loginnames.length > 0) {
         if (m_objCoreUser == null) {
            Organization core = new Organization(Configuration.get("base.db.providername", null), -2L);
            m_objCoreUser = core.getOrganization(Long.parseLong(getUserId()));
            // If the Organization record cannot be found, neither LOGIN_NAME nor the record is
            // updated.
            if (m_objCoreUser == null) {
               logger.fatal("设置用户登录名失败：" + core.getErrorMessage());
               return;
            }
         }
         
         for (int i = 0; i < loginnames.length; i++) {
            if (loginnames[i] == null || loginnames[i].length() <= 0)
               continue;
            // Only the first non-null, non-empty name is stored as LOGIN_NAME. For example, {null,
            // "", "a", "b"} stores "a".
            if (ver == 0) {//只取第一个非空登录名赋值
               setParameter(LOGIN_NAME, loginnames[i]);
               ver = 1;
            }
         }
         
         //设置组件User中的有效登录名
         m_objCoreUser.setLoginName(loginnames);
      }
   }
   
   /**
    * 设置参数类型.
    */
   private void setParameterTypes() {
      // Gives the JDBC type of each column: ids, flags, levels and the N columns as INTEGER, names
      // and the C columns as VARCHAR, and the validity, modification and D columns as DATE.
      setParameterType(USER_ID, Types.INTEGER);
      setParameterType(PARENT_ID, Types.INTEGER);
      setParameterType(ROOT_REF, Types.INTEGER);
      setParameterType(CURRENT_LEVEL, Types.INTEGER);
      setParameterType(IS_LAST_LEVEL, Types.INTEGER);
      setParameterType(USER_NAME, Types.VARCHAR);
      setParameterType(LOGIN_NAME, Types.VARCHAR);
      setParameterType(PASSWORD, Types.VARCHAR);
      setParameterType(DEPT_CODE, Types.VARCHAR);
      setParameterType(LICENSE_NUMBER, Types.INTEGER);
      setParameterType(IS_ACTIVE, Types.INTEGER);
      setParameterType(IS_DEPT_ENTITY, Types.INTEGER);
      setParameterType(VALID_FROM, Types.DATE);
      setParameterType(VALID_TO, Types.DATE);
      setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
      setParameterType(LAST_MODIFIED_DATE, Types.DATE);
      setParameterType(SORT_BY, Types.VARCHAR);
      setParameterType(IS_VISIBLE, Types.INTEGER);
      setParameterType(BY_N1, Types.INTEGER);
      setParameterType(BY_N2, Types.INTEGER);
      setParameterType(BY_N3, Types.INTEGER);
      setParameterType(BY_N4, Types.INTEGER);
      setParameterType(BY_N5, Types.INTEGER);
      setParameterType(BY_C1, Types.VARCHAR);
      setParameterType(BY_C2, Types.VARCHAR);
      setParameterType(BY_C3, Types.VARCHAR);
      setParameterType(BY_C4, Types.VARCHAR);
      setParameterType(BY_C5, Types.VARCHAR);
      setParameterType(BY_D1, Types.DATE);
      setParameterType(BY_D2, Types.DATE);
      setParameterType(BY_D3, Types.DATE);
      setParameterType(BY_D4, Types.DATE);
      setParameterType(BY_D5, Types.DATE);
   }
   
   /**
    * 设置父标识。为空时设为"-1"。
    *
    * @param parentId 父标识
    */
   public void setParentId(String parentId) {
      // A null, empty or whitespace-only parent becomes "-1", so PARENT_ID is never stored blank
      // through this setter.
      if (parentId == null || parentId.trim().length() == 0)
         parentId = "-1";
      
      setParameter(PARENT_ID, parentId);
   }
   
   /**
    * 设置用户密码.
    *
    * @param password 用户登录密码
    */
   public void setPassword(String password) {
      setParameter(PASSWORD, password);
   }
   
   /**
    * 设置父级顶级参照。部门使用，用户没有该属性。
    *
    * @param rootRef 部门顶级参照
    */
   public void setRootRef(String rootRef) {
      setParameter(ROOT_REF, rootRef);
   }
   
   /**
    * 设置排序.
    */
   public void setSortBy(String b) {
      setParameter(SORT_BY, b);
   }
   
   /**
    * 设置编号.
    */
   public void setUserId(String b) {
      setParameter(USER_ID, b);
   }
   
   /**
    * 设置名称.
    */
   public void setUserName(String b) {
      setParameter(USER_NAME, b);
   }
   
   /**
    * 设置有效期开始日期.
    */
   public void setValidFrom(String b) {
      setParameter(VALID_FROM, b);
   }
   
   /**
    * 设置有效期结束日期.
    */
   public void setValidTo(String b) {
      setParameter(VALID_TO, b);
   }
   
}
