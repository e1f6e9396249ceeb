/*
 * Serves the audit-log administration pages. searchLogs builds a count query and a data query over
 * audit logs joined with users and request events, then stores the resulting Paging in the session
 * under "NetAdminLogSearchPaging"; showLogsOfCertainPage reads it back, so a search must run in
 * the session before any page turn. The select and toSelect methods drive the user and event
 * pickers: they copy the current filter parameters back as request attributes, so the form keeps
 * its values while choices are made. An id starting with "c" marks an event category rather than a
 * single event. showOnlineUsers pages through the AuthenticatedUsers registry, and every method
 * logs any failure and rethrows it as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.authentication.AuthenticatedUsers;
import com.ecommerce.data.RequestEvent;
import com.ecommerce.data.User;
import com.ecommerce.helper.AuditLogHelper;
import com.ecommerce.helper.EventCategoryHelper;
import com.ecommerce.helper.RequestEventHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * 类名：AuditLogCommand.java
 *
 * 类的功能描述：日志管理操作类
 *
 *
 *---------------------------------------------------------------
 */
public class AuditLogCommand extends ParentCommand {

  /**
   * 日志记录器
   */
  private static final Logger logger = 
    Logger.getLogger(AuditLogCommand.class);

  /**
   * 默认构造函数
   */
  public AuditLogCommand() {
    super();
  }

  /**
   * 初始构造函数
   */
  public AuditLogCommand(ParentCommand command) {
    super(command);
  }

  /**
   * 按类名加载类
   */
  static Class class$(String className) {
    try {
      // Loads the class with the caller's class loader and rethrows a missing class as the
      // unchecked NoClassDefFoundError, so callers handle no checked exception.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * 查询数据
   * @throws ECException
   */
  public void searchLogs() throws ECException {
    // One WHERE tail is built and shared by the count query and the data query, so both always
    // apply the same filters and the same bound values.
    try {
      // 构造QueryObject
      QueryObject queryObject = new QueryObject();

      // 定义QueryObject的查询变量
      List paraTypes = new ArrayList();
      // The two lists stay parallel: each "?" appended to queryStringEnd adds exactly one type and
      // one value, in the same order, so the nth entry of each matches the nth placeholder.
      List paraValues = new ArrayList();

      // 从前台获取参数
      String loginName = getRequest().getParameter("loginName");
      // All five text parameters must be present, because length() is called on them unguarded; a
      // missing one throws inside the try and reaches the caller as ECException.
      String userName = getRequest().getParameter("userName");
      String ipAddress = getRequest().getParameter("ipAddress");
      String logDateFrom = getRequest().getParameter("logDateFrom");
      String logDateTo = getRequest().getParameter("logDateTo");

      String queryString = "SELECT COUNT(1) FROM AUDITLOGS A, "
        + "USERS B, REQUESTEVENTS C";
      // The join conditions come first in the tail, so every later filter can simply be appended
      // with AND.
      String queryStringEnd = " WHERE A.USER_ID=B.USER_ID AND "
        + "A.PAGE_VISITED=C.REQUEST_EVENT ";
      setIsNoCache(false);

      // 组合查询条件
      if (loginName.length() > 0 && !loginName.equals("*")) {
        // An empty value or "*" adds no filter; any other value is wrapped in % for a substring
        // match, e.g. loginName "adm" binds "%adm%".
        queryStringEnd += " AND B.LOGIN_NAME LIKE ?";
        paraTypes.add(Types.VARCHAR + "");
        paraValues.add("%" + loginName + "%");
      }
      if (userName.length() > 0 && !userName.equals("*")) {
        queryStringEnd += " AND B.USER_NAME LIKE ?";
        paraTypes.add(Types.VARCHAR + "");
        paraValues.add("%" + userName + "%");
      }
      if (ipAddress.length() > 0 && !ipAddress.equals("*")) {
        queryStringEnd += " AND A.IP_ADDRESS LIKE ?";
        paraTypes.add(Types.VARCHAR + "");
        paraValues.add("%" + ipAddress + "%");
      }
      if (logDateFrom.length() > 0) {
        // Both bounds are inclusive (>= and <=) and are bound as Types.DATE but passed as the
        // strings Utility returns, so the same day in both fields covers that whole day.
        String dateStart = Utility.getDayStart(logDateFrom); // 取得当天起始时间
        queryStringEnd += " AND A.LOG_DATE>=?";
        paraTypes.add(Types.DATE + "");
        paraValues.add(dateStart);
      }
      if (logDateTo.length() > 0) {
        String dateEnd = Utility.getDayEnd(logDateTo); // 取得当天结束时间
        queryStringEnd += " AND A.LOG_DATE<=?";
        paraTypes.add(Types.DATE + "");
        paraValues.add(dateEnd);
      }

      String[] userIds = getRequest().getParameterValues("userIds");
      if (userIds != null && userIds.length > 0) {
        // The seed keeps the IN list non-empty and lets each id be appended with a leading comma,
        // e.g. userIds {"5"} whose only descendant is 7 gives IN(-100,5,7). These ids go into the
        // SQL text, so nothing is added to the parameter lists.
        String userIdList = "-100"; // 用户ID必须为int
        // 获取userIds下的所有子用户
        for (int i = 0; i < userIds.length; i++) {
          // 只拼接数字ID，防止SQL注入
          if (userIds[i].matches("-?\\d+")) {
            // A selected id is appended only when it is an optionally signed integer, while
            // getAllChildren is called for every entry and all descendants it returns are
            // appended.
            userIdList += "," + userIds[i];
          }
          List children = new UserHelper().getAllChildren(userIds[i]);
          for (int j = 0; j < children.size(); j++) {
            userIdList += "," + ((User)children.get(j)).getUserId();
          }
        }
        queryStringEnd += " AND A.USER_ID IN(" + userIdList + ")";
      }

      String[] requestEvents = getRequest().getParameterValues("requestEvents");
      if (requestEvents != null && requestEvents.length > 0) {
        // Seeded for the same reason as the user list, so the clause is valid even when nothing
        // matches.
        String requestEventList = "-1"; // 事件ID必须为int
        // 获取事件类别下的所有事件
        boolean isCategory = false;
        // 根据第一个元素判断是否为事件类别
        if (requestEvents[0].startsWith("c")) { // 为事件类别
          isCategory = true;
        }
        // Only the first value picks the mode. If it starts with "c", every value is read as a
        // category id with its first character dropped and expanded to that category's events;
        // otherwise each value must be a numeric event id. E.g. {"c3","c4"} yields all event ids
        // of categories 3 and 4.
        for (int j = 0; j < requestEvents.length; j++) {
          if (isCategory) { // 当前元素为类别，则其下元素也为类别
            // 类别
            List events = new RequestEventHelper(null).getRequestEventsOfCategory(
              requestEvents[j].substring(1));
            for (int k = 0; k < events.size(); k++) {
              requestEventList += "," + ((RequestEvent)events.get(k)).getEventId();
            }
          } else if (requestEvents[j].matches("-?\\d+")) { // 事件，只拼接数字ID
            requestEventList += "," + requestEvents[j];
          }
        }
        queryStringEnd += " AND C.EVENT_ID IN(" + requestEventList + ")";
      }

      // 获取查询条数
      queryObject.setQueryString(queryString + queryStringEnd);
      queryObject.setParaTypes(paraTypes);
      queryObject.setParaValues(paraValues);
      // The count runs first with the finished tail and bindings, and its total sizes the Paging.
      int queryNumber = new AuditLogHelper().getQueryNumber(queryObject);
      String reqPage = null;
      // No page is requested, so a new search ignores any reqPage parameter; later pages go
      // through showLogsOfCertainPage.
      Paging paging = new Paging(reqPage, queryNumber, getItemsPerPage());

      // 获取得到的日志数据
      queryString = "SELECT A.LOG_ID, B.LOGIN_NAME, B.USER_NAME, "
        + "A.IP_ADDRESS, C.NAME, A.LOG_DATE FROM AUDITLOGS A, "
        + "USERS B, REQUESTEVENTS C";
      // Only the select list changes: the same queryObject, with the same parameter lists, now
      // carries the data query, newest log first, and the Paging holds it for later page fetches.
      queryObject.setQueryString(queryString + queryStringEnd
                                 + " ORDER BY A.LOG_DATE DESC");
      paging.setQueryObject(queryObject);
      paging.setData(new AuditLogHelper().get(paging));

      // 设置session值
      getSession().setAttribute("NetAdminLogSearchPaging", paging);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  /**
   * 日志管理－高级查询
   * @throws ECException
   */
  public void selectEvents() throws ECException {
    // Copies the text filters into request attributes so the form can be redrawn, then turns the
    // chosen user ids and event ids into objects the page can display.
    try {
      String loginName = getRequest().getParameter("loginName");
      String userName = getRequest().getParameter("userName");
      String ipAddress = getRequest().getParameter("ipAddress");
      String logDateFrom = getRequest().getParameter("logDateFrom");
      String logDateTo = getRequest().getParameter("logDateTo");
      getRequest().setAttribute("loginName", loginName);
      getRequest().setAttribute("userName", userName);
      getRequest().setAttribute("ipAddress", ipAddress);
      getRequest().setAttribute("logDateFrom", logDateFrom);
      getRequest().setAttribute("logDateTo", logDateTo);

      setIsNoCache(false);

      String[] userIds = getRequest().getParameterValues("userIds");
      List users = new ArrayList();
      // Each user id is looked up on its own; with no ids the list is empty rather than null.
      if (userIds != null) {
        for (int i = 0; i < userIds.length; i++) {
          users.add(new UserHelper().get(userIds[i]));
        }
      }
      getRequest().setAttribute("users", users);

      String[] parentIds = getRequest().getParameterValues("parentIds");
      List events = new ArrayList();
      if (parentIds != null) {
        for (int i = 0; i < parentIds.length; i++) {
          // Each pair keeps the id as sent, with any "c" prefix, plus a display name. Unlike
          // searchLogs, the prefix is checked per element, e.g. "c12" gives the name of category
          // 12 and "40" the name of event 40.
          String[] event = new String[2];  // ID和名称对
          event[0] = parentIds[i];
          if (parentIds[i].startsWith("c")) {
            event[1] = new EventCategoryHelper().get(
              parentIds[i].substring(1)).getCategoryName();
          } else {
            event[1] = new RequestEventHelper(null).get(parentIds[i]).getName();
          }
          events.add(event);
        }
      }
      getRequest().setAttribute("events", events);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  /**
   * 日志管理－高级查询
   * @throws ECException
   */
  public void selectUsers() throws ECException {
    // Mirrors selectEvents, except that the chosen users arrive as parentIds and the chosen events
    // as requestEvents.
    try {
      String loginName = getRequest().getParameter("loginName");
      String userName = getRequest().getParameter("userName");
      String ipAddress = getRequest().getParameter("ipAddress");
      String logDateFrom = getRequest().getParameter("logDateFrom");
      String logDateTo = getRequest().getParameter("logDateTo");
      getRequest().setAttribute("loginName", loginName);
      getRequest().setAttribute("userName", userName);
      getRequest().setAttribute("ipAddress", ipAddress);
      getRequest().setAttribute("logDateFrom", logDateFrom);
      getRequest().setAttribute("logDateTo", logDateTo);

      String[] parentIds = getRequest().getParameterValues("parentIds");
      List users = new ArrayList();
      if (parentIds != null) {
        for (int i = 0; i < parentIds.length; i++) {
          User user = new UserHelper().get(parentIds[i]);
          users.add(user);
        }
      }
      getRequest().setAttribute("users", users);

      String[] requestEvents = getRequest().getParameterValues("requestEvents");
      List events = new ArrayList();
      if (requestEvents != null) {
        for (int i = 0; i < requestEvents.length; i++) {
          String[] event = new String[2];  // ID和名称对
          event[0] = requestEvents[i];
          if (requestEvents[i].startsWith("c")) { // 为事件类别
            event[1] = new EventCategoryHelper().get(
              requestEvents[i].substring(1)).getCategoryName();
          } else {
            event[1] = new RequestEventHelper(null).get(requestEvents[i]).getName();
          }
          events.add(event);
        }
      }
      getRequest().setAttribute("events", events);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  /**
   * 显示查询后指定页面的日志
   * @throws ECException
   */
  public void showLogsOfCertainPage() throws ECException {
    try {
      // Uses the Paging stored by searchLogs; if no search ran in this session the attribute is
      // null, the next call fails and the caller gets ECException.
      Paging paging = (Paging)
        getSession().getAttribute("NetAdminLogSearchPaging");

      // 查询指定页面
      String reqPage = getRequest().getParameter("reqPage");
      // The stored query and count are reused as they are; only the page changes before the rows
      // are fetched again.
      paging.resetCurPage(reqPage);
      paging.setData(new AuditLogHelper().get(paging));
      setIsNoCache(false);

      // 设置session值
      getSession().setAttribute("NetAdminLogSearchPaging", paging);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  /**
   * 显示在线用户列表
   * @throws ECException
   */
  public void showOnlineUsers() throws ECException {
    try {
      // 当前用户尚未登记时加入在线用户
      if (getUser() != null && 
          AuthenticatedUsers.get(((User)getUser()).getLoginName()) == null) {
        AuthenticatedUsers.put(((User)getUser()).getLoginName(), getUser());
      }
      String reqPage = getRequest().getParameter("reqPage");

      int onlineUserNumber = AuthenticatedUsers.getOnlineUserNumber();
      // The total comes from the registry and the page from reqPage. The Paging is put in the
      // request, not the session, so each page view rebuilds it.
      Paging paging = new Paging(reqPage, onlineUserNumber, getItemsPerPage());
      List users = AuthenticatedUsers.getOnlineUsers(paging);
      paging.setData(users);

      getRequest().setAttribute("paging", paging);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  public void toSelectEventsPage() throws ECException {
    // Prepares one level of the event picker, carrying the text filters and the chosen userIds
    // forward as attributes.
    try {
      // 获取需被保留的条件
      String loginName = getRequest().getParameter("loginName");
      String userName = getRequest().getParameter("userName");
      String ipAddress = getRequest().getParameter("ipAddress");
      String logDateFrom = getRequest().getParameter("logDateFrom");
      String logDateTo = getRequest().getParameter("logDateTo");
      String[] userIds = getRequest().getParameterValues("userIds");
      getRequest().setAttribute("loginName", loginName);
      getRequest().setAttribute("userName", userName);
      getRequest().setAttribute("ipAddress", ipAddress);
      getRequest().setAttribute("logDateFrom", logDateFrom);
      getRequest().setAttribute("logDateTo", logDateTo);
      if (userIds != null) {
        getRequest().setAttribute("userIds", userIds);
      }

      String[] parentIds = getRequest().getParameterValues("parentIds");
      // Without parentIds browsing starts at "c0"; when several are sent, only the first is used.
      String parentId = "c0";
      String isCategory = "1"; // 标识是事件还是事件类别
      List events = new ArrayList();
      if (parentIds != null) {
        parentId = parentIds[0];
      }

      // 根据上级ID取得事件或事件类别
      if (parentId.startsWith("c")) {
        // A category that is not last-level lists its child categories and keeps isCategory "1"; a
        // last-level one lists its events with isCategory "0", telling the page which kind of ids
        // it shows. A parent without the "c" prefix leaves the list empty.
        if (!new EventCategoryHelper().get(
          parentId.substring(1)).isLastLevel()) {
          events = new EventCategoryHelper().getChildren(
            parentId.substring(1));
        } else {
          isCategory = "0";
          events = new RequestEventHelper(null).getRequestEventsOfCategory(
            parentId.substring(1));          
        }
      }
      setIsNoCache(false);
      getRequest().setAttribute("events", events);
      getRequest().setAttribute("isCategory", isCategory);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  public void toSelectUsersPage() throws ECException {
    // Prepares the user picker the same way. The chosen events are carried forward under "events"
    // as the raw id strings, not as pairs.
    try {
      // 获取需要保留的条件
      String loginName = getRequest().getParameter("loginName");
      String userName = getRequest().getParameter("userName");
      String ipAddress = getRequest().getParameter("ipAddress");
      String logDateFrom = getRequest().getParameter("logDateFrom");
      String logDateTo = getRequest().getParameter("logDateTo");
      String[] requestEvents = getRequest().getParameterValues("requestEvents");
      getRequest().setAttribute("loginName", loginName);
      getRequest().setAttribute("userName", userName);
      getRequest().setAttribute("ipAddress", ipAddress);
      getRequest().setAttribute("logDateFrom", logDateFrom);
      getRequest().setAttribute("logDateTo", logDateTo);
      if (requestEvents != null) {
        getRequest().setAttribute("events", requestEvents);
      }

      // 取得上级用户的下级用户
      String[] parentIds = getRequest().getParameterValues("parentIds");
      String parentId = "0";
      if (parentIds != null) {
        parentId = parentIds[0];
      }
      // Lists the direct children of the first parentIds value, or of "0" when none is sent.
      List users = new UserHelper().getChildren(parentId);
      getRequest().setAttribute("users", users);
      setIsNoCache(false);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }
}
