/*
 * Turns each property-change event into a log record and passes it to LogMgr.add, with one
 * listener instance per provider name. getInstance lazily creates and caches instances in a static
 * table. The request and session user held on an instance are shared by every caller of that
 * provider name; they are set through synchronized setters and copied under the same lock when an
 * event arrives. propertyChange reads the source's getID and getClassShowName by reflection,
 * flattens and truncates the old and new values, and joins the fields into a single record. It
 * then chooses a LogMgr.add overload depending on whether a request is set. Failures are logged
 * and never passed back to the code that fired the event.
 */
package com.ecommerce.base;

import com.business.b2c.util.LogMgr;
import com.ecommerce.data.SessionUser;
import com.ecommerce.data.User;
import com.ecommerce.util.Configuration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SystemLog
  implements PropertyChangeListener
{
  private static final Logger logger = Logger.getLogger(SystemLog.systemLogClass != null ? SystemLog.systemLogClass : (SystemLog.systemLogClass = loadClass("com.ecommerce.base.SystemLog")));

  /**
   * Maps a provider name to its single instance. getInstance is synchronized so that its check and
   * its put happen as one atomic step.
   */
  private static final Hashtable m_lstListener = new Hashtable();
  /**
   * Passed as the first argument to every LogMgr.add call.
   */
  private final String m_strProviderName;
  /**
   * Used only on the LogMgr.add path taken when no request is set.
   */
  private String m_strDefaultClientName;
  /**
   * Request and user are shared state, guarded by this instance's lock. The latest setter call
   * wins for all events on this provider, whichever thread set it.
   */
  private HttpServletRequest request = null;
  private SessionUser m_objUser = null;
  /**
   * Separator between the fields of the record built in propertyChange.
   */
  public static final String INFO_SPLIT_LETTER = "@&#";

  static Class systemLogClass;

  /**
   * Private, so instances come only from getInstance.
   */
  private SystemLog(String strPrviderName)
  {
    this.m_strProviderName = strPrviderName;
  }

  static Class loadClass(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  public final String getDefaultClientName()
  {
    return this.m_strDefaultClientName;
  }

  /**
   * A null name is stored as "", so getInstance(null) and getInstance("") return the same
   * instance.
   */
  public static final synchronized SystemLog getInstance(String strPrviderName)
  {
    if (strPrviderName == null) {
      strPrviderName = "";
    }
    if (!m_lstListener
      .containsKey(strPrviderName)) {
      m_lstListener
        .put(strPrviderName, new SystemLog(
        strPrviderName));
    }
    return (SystemLog)m_lstListener.get(strPrviderName);
  }
  public void propertyChange(PropertyChangeEvent event) {
    try {
      HttpServletRequest objRequest;
      SessionUser objUser;
      // Copying both fields under one lock gives a request and user that were set together, even
      // if a setter runs during logging.
      synchronized (this) {
        objRequest = this.request;
        objUser = this.m_objUser;
      }
      // Configured maximum lengths, defaulting to 15 for the property name and 50 for each value.
      int iMaxPropNameLen = Configuration.get("system.logdata.propname.length", 15);

      int iMaxValueLen = Configuration.get("system.logdata.value.length", 50);

      // These defaults stay in place when the source has no getID or getClassShowName method.
      String strModID = "-1";

      String strModName = "";

      int iActionID = -1;

      Object objVisitor = null;

      Object objByVisitor = null;

      boolean bID = false;
      boolean bName = false;

      Object objItem = event.getSource();

      String strPropName = event.getPropertyName();

      Object objOldValue = event.getOldValue();

      Object objNewValue = event.getNewValue();

      Object objAction = event.getPropagationId();

      StringBuffer sbValueTmp1 = new StringBuffer();

      StringBuffer sbValueTmp2 = new StringBuffer();

      Method[] arrMethods = objItem.getClass().getMethods();

      // A propagation ID that is not numeric is ignored, leaving the action ID at -1.
      if (objAction != null) {
        try {
          iActionID = Integer.parseInt(objAction.toString());
        }
        catch (Exception localException) {
        }
      }
      Object objResult = null;
      // Method names are matched case-insensitively and invoked with no arguments. The scan stops
      // once both are found. If either call throws, the outer catch logs it as fatal and no record
      // is written.
      if ((arrMethods != null) && (arrMethods.length > 0)) {
        for (int i = 0; i < arrMethods.length; ++i) {
          if (arrMethods[i] == null)
            continue;
          if ("getID".equalsIgnoreCase(arrMethods[i].getName())) {
            objResult = arrMethods[i].invoke(objItem, new Object[0]);
			strModID = objResult.toString();
            bID = true;
          }
          if ("getClassShowName".equalsIgnoreCase(arrMethods[i].getName())) {
            objResult = arrMethods[i].invoke(objItem, new Object[0]);
			strModName = objResult.toString();
            bName = true;
          }
          if ((bID) && (bName)) {
            break;
          }
        }
      }
      String strOldValue = "";
      String strNewValue = "";
      // Array values are flattened by skipping null elements and ending each element with ";". For
      // example, {"a", null, "b"} becomes "a;b;". A null value becomes "".
      if ((objOldValue instanceof Object[])) {
        Object[] arrOBJ_Value = (Object[])objOldValue;
        for (int i = 0; i < arrOBJ_Value.length; ++i) {
          if (arrOBJ_Value[i] == null)
            continue;
          sbValueTmp1.append(arrOBJ_Value[i].toString()).append(";"); }
        strOldValue = sbValueTmp1.toString();
      } else {
        strOldValue = objOldValue != null ? objOldValue.toString() : "";
      }

      if ((objNewValue instanceof Object[])) {
        Object[] arrOBJ_Value = (Object[])objNewValue;
        for (int i = 0; i < arrOBJ_Value.length; ++i) {
          if (arrOBJ_Value[i] == null)
            continue;
          sbValueTmp2.append(arrOBJ_Value[i].toString()).append(";");
        }
        strNewValue = sbValueTmp2.toString();
      } else {
        strNewValue = objNewValue != null ? objNewValue.toString() : "";
      }

      // Each part is cut to its maximum length. For example, a 17-character property name keeps
      // its first 15 characters, and a 30-character value under a limit of 50 is kept whole.
      String strActionProp = strPropName.substring(0, Math.min(strPropName.length(), iMaxPropNameLen));

      String strActionOldValue = strOldValue.substring(0, Math.min(strOldValue.length(), iMaxValueLen));

      String strActionNewValue = strNewValue.substring(0, Math.min(strNewValue.length(), iMaxValueLen));

      // Record layout: id@&#name@&#prop@&#old@&#new, e.g. "42@&#Order@&#status@&#1@&#2".
      String strData = new StringBuffer(String.valueOf(strModID)).append("@&#").append(strModName).append("@&#").append(strActionProp).append("@&#").append(strActionOldValue).append(
        "@&#").append(strActionNewValue).toString();

      if (logger.isDebugEnabled()) {
        // When both the old and new values are empty, the event is reported as an add or delete
        // rather than a property change.
        if ((strOldValue.length() == 0) && (strNewValue.length() == 0)) {
          logger.debug(new StringBuffer("对象：").append(objItem.getClass().getName()).append("有增删操作").toString());
          logger.debug(new StringBuffer("操作信息：").append(strPropName).toString());
        } else {
          logger.debug(new StringBuffer("对象：").append(objItem.getClass().getName()).append("属性发生变化").toString());
          logger.debug(new StringBuffer("属性：").append(strPropName).append(" 由“").append(strOldValue).append("”变化为“").append(strNewValue).append("”").toString());
        }
        logger.debug(new StringBuffer("资源ID：").append(strModID).toString());
        logger.debug(new StringBuffer("资源名称：").append(strModName).toString());
        logger.debug(new StringBuffer("触发者ID：").append(objUser != null ? ((User) objUser).getUserId() : "-1").toString());
        logger.debug(new StringBuffer("事件ID：").append(iActionID).toString());
      }

      boolean bResult = false;

      // Without a user, the user ID is "-1" and the session is -1. A user ID that is not numeric
      // makes parseLong throw, which ends in the outer catch.
      if (objRequest != null) {
        bResult = LogMgr.add(this.m_strProviderName, objRequest, iActionID, 0, Long.parseLong(objUser != null ? ((User) objUser)
          .getUserId() : "-1"), objUser != null ? objUser.getUserSessionId() : -1L, strData);
      }
      else
      {
        // This overload, used when no request is set, also receives the default client name.
        bResult = LogMgr.add(this.m_strProviderName, iActionID, 0, Long.parseLong(objUser != null ? ((User) objUser)
          .getUserId() : "-1"), objUser != null ? objUser.getUserSessionId() : -1L, strData, null, this.m_strDefaultClientName, null);
      }

      // A failed add is only logged as an error; it is not retried.
      if (bResult) {
        logger.debug("日志添加成功！");
      } else {
        logger.error("日志添加失败");
      }
      return;
    } catch (Exception e) {
      logger.fatal("日志添加异常", e); return;  }
  }

  public final void setDefaultClientName(String defaultClientName)
  {
    this.m_strDefaultClientName = defaultClientName;
  }

  public final synchronized void setRequest(HttpServletRequest request)
  {
    this.request = request;
  }

  public final synchronized void setSessionUser(SessionUser objUser)
  {
    this.m_objUser = objUser;
  }
  
}
