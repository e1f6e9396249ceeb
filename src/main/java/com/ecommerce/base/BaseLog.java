/*
 * Defines the contract for objects whose changes get logged, plus the numeric action IDs used to
 * label each change. The action IDs fall into bands: base actions 1–17 for changes to common
 * fields, capped by ACTIONID_BASE_MAX (99); property actions 100–102, capped by ACTIONID_PROP_MAX
 * (199); and ACTIONID_USER_MAX (499) as the overall ceiling. Implementations expose display names
 * for properties and property values, an ID, and a display name, and hold a PropertyChangeSupport
 * and a PropertyChangeEvent for firing changes.
 */
package com.ecommerce.base;

import com.ecommerce.util.ECException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

public interface BaseLog
{
  /**
   * An error code paired with its reason text. The value 100 is an error code, not an action ID,
   * even though it equals ACTIONID_PROP_ADD numerically.
   */
  public static final int USERACTIONID_CONFLICT_ERRORCODE = 100;
  public static final String USERACTIONID_CONFLICT_REASON = "用户自定义事件ID冲突";
  
  /**
   * Base action IDs record adds, deletes, copies and changes to the shared fields of an object
   * (name, note, status, times, user, order, type, parent).
   */
  public static final int ACTIONID_ADD = 1;
  
  public static final int ACTIONID_DEL = 2;
  
  public static final int ACTIONID_UPDATE_NAME = 3;
  
  public static final int ACTIONID_UPDATE_NOTE = 4;
  
  public static final int ACTIONID_UPDATE_STATUS = 5;
  
  public static final int ACTIONID_UPDATE_GENTIME = 6;
  
  public static final int ACTIONID_UPDATE_MODTIME = 7;
  
  public static final int ACTIONID_UPDATE_STARTTIME = 8;
  
  public static final int ACTIONID_UPDATE_ENDTIME = 9;
  
  public static final int ACTIONID_UPDATE_USERID = 10;
  
  public static final int ACTIONID_UPDATE_ORDER = 11;
  
  public static final int ACTIONID_UPDATE_TYPE = 12;
  
  public static final int ACTIONID_UPDATE_UPID = 13;
  
  public static final int ACTIONID_ADD_ATONCE = 14;
  
  public static final int ACTIONID_ADD_CHILD = 15;
  
  public static final int ACTIONID_COPY_FROM = 16;
  
  public static final int ACTIONID_COPY_TO = 17;
  
  /**
   * Upper bound of the base band; property actions start above it at 100.
   */
  public static final int ACTIONID_BASE_MAX = 99;
  
  public static final int ACTIONID_PROP_ADD = 100;
  
  public static final int ACTIONID_PROP_DEL = 101;
  
  public static final int ACTIONID_PROP_UPDATE = 102;
  
  public static final int ACTIONID_PROP_MAX = 199;

  /**
   * Highest action ID in the scheme, above both the base and property bands.
   */
  public static final int ACTIONID_USER_MAX = 499;
  
  /**
   * 得到属性表明
   */
  public java.util.Map getPropNameMap();
  
  public void setPropNameMap(java.util.Map newPropNameMap);
  
  public java.util.Map getPropValueNameMap();
  
  public void setPropValueNameMap(java.util.Map newPropValueNameMap);
  
  /**
   * SystemLog finds a public method with this name on an event source by reflection, and uses its
   * result as the resource ID in each log record.
   */
  public long getID();
  
  /**
   * SystemLog reads this method the same way to get the resource name for its log record.
   */
  public String getClassShowName();
  
  public void setClassShowName(String newClassShowName);
  
  public int getClassBaseActionID();
  
  /**
   * Declared to throw ECException, so an implementation can reject a base action ID.
   */
  public void setClassBaseActionID(int newClassBaseActionID)
    throws ECException;
  
  public java.util.Map getUserActionMap();
  
  /**
   * Declared to throw ECException, so an implementation can reject a map of user actions.
   */
  public void setUserActionMap(java.util.Map newUserActionMap)
    throws ECException;
  
  public PropertyChangeSupport getPropertyChangeSupport();
  
  public void setPropertyChangeSupport(PropertyChangeSupport newPropertyChangeSupport);
  
  public PropertyChangeEvent getPropertyChangeEvent();
  
  public void setPropertyChangeEvent(PropertyChangeEvent newPropertyChangeEvent);
}
