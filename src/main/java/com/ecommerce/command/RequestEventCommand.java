/*
 * Admin handlers for request events grouped into categories. Each reads request parameters and
 * works through RequestEventHelper, plus EventCategoryHelper for moves. Each leaves attributes for
 * the view: msg and url for a result page, or the data to display. Add and update share
 * getRequestEventInfo to build the record from the form, then stamp the current user and time.
 * Every handler logs any exception and rethrows it wrapped in ECException, so no msg is set when a
 * call fails.
 */
package com.ecommerce.command;

import com.ecommerce.data.EventCategory;
import com.ecommerce.data.RequestEvent;
import com.ecommerce.helper.EventCategoryHelper;
import com.ecommerce.helper.RequestEventHelper;
import com.ecommerce.servlets.CentralServlet;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Allow user to manage request event table.
 *
 */

public class RequestEventCommand extends ParentCommand{
  private static final Logger logger = Logger.getLogger(RequestEventCommand.class);

  public RequestEventCommand() {
    super();
  }

  public RequestEventCommand(ParentCommand parentCommand) {
    super(parentCommand);
  }

  public void addRequestEvent() throws ECException {
    try {
      String now = com.ecommerce.util.Utility.getTimeStamp();
      RequestEvent reqEvent = this.getRequestEventInfo();
      // The modified-by and date values read from the form are overwritten here with the logged-in
      // user and a fresh timestamp.
      reqEvent.setLastModifiedBy(getUser().getCurrentUserId());
      reqEvent.setLastModifiedDate(now);
      RequestEventHelper reqEventHelper = new RequestEventHelper(null);
      reqEventHelper.add(reqEvent);

      // Returns to the listing of the event's category, for example
      // ...ecAdminALMShowEventsOfCategory?categoryId=12 when the form posted categoryId 12.
      String url = new StringBuffer("/").append(getAppMapName()).append("/command/ecAdminALMShowEventsOfCategory?categoryId=").append(reqEvent.getEventCategory()).toString();

      getRequest().setAttribute("msg", "访问页面已经被成功添加！");
      getRequest().setAttribute("url", url);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  public void deleteRequestEvent() throws ECException {
    try {
      String requestEventId = getRequest().getParameter("eventId");
      String categoryId = getRequest().getParameter("categoryId");

      // The return link is built from the posted categoryId, not from the deleted record's stored
      // category.
      String url = new StringBuffer("/").append(getAppMapName()).append("/command/ecAdminALMShowEventsOfCategory?categoryId=").append(categoryId).toString();

      RequestEventHelper requestEventHelper = new RequestEventHelper(null);
      requestEventHelper.delete(requestEventId);

      getRequest().setAttribute("msg", "访问页面已经被成功删除！");
      getRequest().setAttribute("url", url);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  /**
   * Copies the form fields into a new RequestEvent without checks. Missing fields stay null,
   * except allowLogOn, which becomes "0".
   */
  private RequestEvent getRequestEventInfo() {
    RequestEvent reqEvent = new RequestEvent();
    String allowLogOn = getRequest().getParameter("allowLogOn");
    if (allowLogOn == null) allowLogOn = "0";

    reqEvent.setEventId(getRequest().getParameter("eventId"));
    reqEvent.setEventCategory(getRequest().getParameter("categoryId"));
    reqEvent.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
    reqEvent.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));
    reqEvent.setName(getRequest().getParameter("name"));
    reqEvent.setRequestEvent(getRequest().getParameter("requestEvent"));
    reqEvent.setSortKey(getRequest().getParameter("sortKey"));
    reqEvent.setAllowLogOn(allowLogOn);
    reqEvent.setDescription(getRequest().getParameter("description"));

    return reqEvent;
  }

  public void moveCategory()  throws ECException  {
    try {
      String msg = "";
      String url = "";
      String target = "_self";

      String eventId = getRequest().getParameter("eventId");
      String oldCategoryId = getRequest().getParameter("categoryId");
      String newCategoryId = getRequest().getParameter("moveTo");

      RequestEventHelper requestEventHelper = new RequestEventHelper(null);
      // The event and both categories are loaded before the ids are compared. A lookup failure
      // therefore ends in ECException even when the move would be refused, and a missing
      // categoryId parameter fails at equals with NullPointerException.
      RequestEvent requestEvent = requestEventHelper.get(eventId);
      EventCategoryHelper eventCategoryHelper = new EventCategoryHelper();
      EventCategory oldCategory = eventCategoryHelper.get(oldCategoryId);
      EventCategory newCategory = new EventCategoryHelper().get(newCategoryId);

      // Same category: only the message is set, with an empty url and target _self.
      if (oldCategoryId.equals(newCategoryId)) {
        msg = "移动的目标节点和当前节点相同，请重新选择！" ;
      } else {
        // Only a last-level category may receive the event. On success the whole record is saved
        // with its new category, and the result page targets _parent to open the page settings
        // view.
        if (newCategory.isLastLevel()) {
          requestEvent.setEventCategory(newCategoryId);

          new RequestEventHelper(null).update(requestEvent);

          msg = new StringBuffer("当前访问页面已经成功从节点“").append(oldCategory.getCategoryName()).append("”移动到节点“").append(newCategory.getCategoryName()).append("”！").toString();
          url = new StringBuffer("/").append(getAppMapName()).append("/command/ecAdminALMShowPageSettings").toString();
          target = "_parent";
        } else {
          msg = "移动的目标节点不是末级目录，请重新选择！";
        }
      }

      getRequest().setAttribute("msg", msg);
      getRequest().setAttribute("url", url);
      getRequest().setAttribute("target", target);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  public void newRequstEvent() throws ECException {
    try {
      String categoryId = getRequest().getParameter("categoryId");

      //搜索所有当前页面没有被定义的命令
      RequestEventHelper reqEventHelper = new RequestEventHelper(((CentralServlet)getApplication().getAttribute("CS")).getMappingTable());
      List availableEventList = reqEventHelper.getAvailableEvents();
      getRequest().setAttribute("availableEvents", availableEventList);
      getRequest().setAttribute("categoryId", categoryId);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  public void showEventsOfCategory() throws ECException {
    try {
      String categoryId = getRequest().getParameter("categoryId");
      String reqPage = getRequest().getParameter("reqPage");

      // The category's event count is read first so Paging can be built from reqPage, that total
      // and getItemsPerPage(). The page's rows are then fetched with that Paging and stored back
      // into it.
      int maxNumberOfEventsForCategory = new RequestEventHelper(null).getRequestEventsNumberOfCategory(categoryId);
      Paging paging = new Paging(reqPage, maxNumberOfEventsForCategory, getItemsPerPage());

      RequestEventHelper reqEventHelper = new RequestEventHelper(null);
      List requestEventList = reqEventHelper.getRequestEventsOfCategory(categoryId, paging);
      paging.setData(requestEventList);

      getRequest().setAttribute("paging", paging);
      getRequest().setAttribute("categoryId", categoryId);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  public void showRequestEventDetails()   throws ECException {
    try {
      String eventId = getRequest().getParameter("eventId");

      RequestEventHelper requestEventHelper = new RequestEventHelper(null);
      RequestEvent requestEvent = requestEventHelper.get(eventId);
      getRequest().setAttribute("item", requestEvent);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }

  /**
   * Same steps as addRequestEvent but saved with update, so the posted eventId selects the record.
   * Although Exception is declared, any Exception leaves wrapped in ECException.
   */
  public void updateRequestEvent() throws Exception {
    try {
      String now = com.ecommerce.util.Utility.getTimeStamp();
      RequestEvent reqEvent = this.getRequestEventInfo();
      reqEvent.setLastModifiedBy(getUser().getCurrentUserId());
      reqEvent.setLastModifiedDate(now);
      RequestEventHelper reqEventHelper = new RequestEventHelper(null);
      reqEventHelper.update(reqEvent);

      String url = new StringBuffer("/").append(getAppMapName()).append("/command/ecAdminALMShowEventsOfCategory?categoryId=").append(reqEvent.getEventCategory()).toString();

      getRequest().setAttribute("msg", "访问页面已经被成功更新！");
      getRequest().setAttribute("url", url);
    } catch (Exception e) {
      logger.error("命令执行异常：" + e.getMessage(), e);
      throw new ECException(e);
    }
  }
}
