/*
 * Extends the standard property-change event with its own mutable copies of the property name, old
 * value and new value. This lets one instance be re-initialised and fired again instead of being
 * rebuilt each time. The overridden getters read these copies, not the superclass fields. The
 * initPropChangeParam variants either overwrite this instance and return it, or, when newFlag is
 * true, build a fresh event with the same source. Some variants also set the propagation ID, which
 * SystemLog parses as the numeric action ID.
 */
package com.ecommerce.base;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

public class PropChangeEvent
extends PropertyChangeEvent implements Cloneable
{
  private static final long serialVersionUID = 1L;
  /**
   * The logger is named after the class loaded through loadClass, not after this class.
   */
  private static final Logger logger = Logger.getLogger(PropChangeEvent.parentObjectClass != null ? PropChangeEvent.parentObjectClass : (PropChangeEvent.parentObjectClass = loadClass("com.ecommerce.data.ParentObject")));
  /**
   * java.beans.PropertyChangeEvent has no setters for the name and values, so these fields carry
   * the mutable state that the overridden getters return.
   */
  private String m_strPropName = null;
  private Object m_objOldValue = null;
  private Object m_objNewValue = null; static Class parentObjectClass;
  
    public PropChangeEvent()
    {
      this(null, null, null, null);
    }
    
    public PropChangeEvent(Object source)
    {
      this(source, null, null, null);
    }
  
  public PropChangeEvent(Object source, String propName, Object oldValue, Object newValue)
  {
    super(source, propName, oldValue, newValue);
    this.m_strPropName = propName;
    this.m_objOldValue = oldValue;
    this.m_objNewValue = newValue;
  }
  
  /**
   * Turns a ClassNotFoundException into NoClassDefFoundError, so a missing class makes class
   * initialisation fail instead of returning null.
   */
  static Class loadClass(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}
  
  /**
   * Object.clone already makes a shallow copy of all fields. The old and new values are shared
   * references, not copies, and the source and propagation ID are carried over too.
   */
  public Object clone()
  {
    try
    {
      PropChangeEvent newObj = (PropChangeEvent)super.clone();
      newObj.m_strPropName = this.m_strPropName;
      if (this.m_objOldValue != null) {
        newObj.m_objOldValue = this.m_objOldValue;
      }
      if (this.m_objNewValue != null) {
        newObj.m_objNewValue = this.m_objNewValue;
      }
      return newObj;
    }
    catch (CloneNotSupportedException ex) {
      logger.fatal("不支持克隆", ex);
    }
    // Reached only when cloning is refused, after that is logged as fatal.
    return null;
  }
  
public Object getNewValue()
  {
    return this.m_objNewValue;
  }
public Object getOldValue()
  {
    return this.m_objOldValue;
  }
public String getPropertyName()
  {
    return this.m_strPropName;
  }
/**
 * Overwrites this instance in place and returns it. The propagation ID keeps whatever value it had
 * before.
 */
public PropChangeEvent initPropChangeParam(String propName, Object oldValue, Object newValue)
{
  this.m_strPropName = propName;
  this.m_objOldValue = oldValue;
  this.m_objNewValue = newValue;
  return this;
}

/**
 * The propagation ID set here is what SystemLog parses into its action ID, for example 102 for a
 * property update.
 */
public PropChangeEvent initPropChangeParam(String propName, Object oldValue, Object newValue, int propagationId)
{
  this.m_strPropName = propName;
  this.m_objOldValue = oldValue;
  this.m_objNewValue = newValue;
  setPropagationId(new Integer(propagationId));
  return this;
}

/**
 * With newFlag true, the original instance is left untouched and the new event shares its source.
 * With newFlag false, this instance is changed. In both cases the propagation ID is set on the
 * event that is returned.
 */
public PropChangeEvent initPropChangeParam(String propName, Object oldValue, Object newValue, int propagationId, boolean newFlag)
{
  PropChangeEvent result = null;
  if (newFlag) {
    
    result = new PropChangeEvent(getSource(), propName, oldValue, newValue);
  }
  else
    result = initPropChangeParam(propName, oldValue, newValue);
  result.setPropagationId(new Integer(propagationId));
  return result;
}
/**
 * A new event made here has no propagation ID, so SystemLog logs action -1 for it. A reused
 * instance keeps its earlier propagation ID.
 */
public PropChangeEvent initPropChangeParam(String propName, Object oldValue, Object newValue, boolean newFlag) {
    if (newFlag) {
      return new PropChangeEvent(getSource(), propName, oldValue, newValue);
    }
      return initPropChangeParam(propName, oldValue, newValue);
}
}
