package com.ecommerce.base;

import com.business.b2c.B2CFactory;
import com.business.b2c.BaseObject;
import com.business.b2c.BaseObjectMgr;
import com.business.b2c.cp.Product;
import com.business.b2c.cp.ProductMgr;
import com.business.b2c.util.StringList;
import com.business.b2c.yh.UserMgr;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * BaseData 是基本数据类的封装类
 *
 * <p>Title: BaseData </p>
 * <p>Description: BaseData</p>
 */

public  class BaseData implements BaseLog {
    /**
     * A data object that wraps one Product loaded by ID from a named provider. When enabled, it
     * reports each change as an event numbered from the class base ID.
     */
    protected static final Logger logger = Logger.getLogger(BaseData.class); //定义日志。
    //该类的事件用户自定义ID
    protected int m_nClassBaseActionID=Configuration.get(this.getClass().getName() ,-1);// 从配置中读取数值

    // 该类的可显示类名称
    protected String m_strClassShowName="";
    //事件支持类
    protected PropertyChangeSupport m_objSupport = null;

    //!!!!!!!!子类的事件发生类!!!!!!!!!!
    protected PropChangeEvent m_objEvent = new PropChangeEvent(this);


    //属性名与属性中文名的对应表
    private Map m_mapPropName = new java.util.HashMap(); // 未设置时不记录属性事件
    private Map m_mapPropValueName;//属性值对应的名称
    //用户自定义事件ID与事件名的对应关系表
    private Map m_mapUserAction;

    protected Product m_oData;

    private ProductMgr m_objMgr;
    private String m_strErrorMessage;
    protected String m_strProviderName=null;

    private UserMgr m_objUserMgr=null;

    /**
      * BaseData
      * 构造函数。
      * @param strProviderName String 用以指定使用的数据源名。
      */
    public BaseData(String strProviderName) {
        // -1 means create without loading data.
        this(strProviderName, -1);
    }

    /**
     * BaseData
     * 构造函数。
     * @param strProviderName String 用以指定使用的数据源名。
     * @param nID long 初始化此对象的ID。
     */
    public BaseData(String strProviderName, long nID) {
        this(strProviderName, nID, null);
    }

    /**
     * BaseData
     * 构造函数：创建一个基本的数据对象。
     * @param strProviderName String 用以指定使用的数据源名。
     * @param nID long 初始化此对象的ID。
     * @param objUserMgr UserMgr 用户管理类对象。
     */
    public BaseData(String strProviderName, long nID, UserMgr objUserMgr) {
        this.m_strProviderName = strProviderName;
        this.m_objUserMgr=objUserMgr;
        // Zero or negative IDs, including the -1 passed by the shorter constructors, load nothing.
        // m_oData then stays null and most calls return defaults or fail.
        if (nID > 0) {
            m_oData = getMgr().getProduct(nID);

            // m_objMgr can be cast directly here because the getMgr() call just above has already
            // filled it. Changing that call to take the manager from anywhere else would leave
            // m_objMgr null on this path.
            if (m_oData == null)
                m_strErrorMessage = ( (BaseObjectMgr) m_objMgr).getErrorMessage();
        }
    }

    /**
      * BaseData
      * 构造函数。
      * @param strProviderName String 用以指定使用的数据源名。
      * @param nID long 初始化此对象的ID。
     * @param bIsNeedPropertyChangeSupport 该类是否需要属性事件
      */
    public BaseData(String strProviderName, long nID, boolean bIsNeedPropertyChangeSupport) {
        this(strProviderName, nID, null, bIsNeedPropertyChangeSupport);


    }
    /**
      * BaseData
      * 构造函数。
      * @param strProviderName String 用以指定使用的数据源名。
      * @param nID long 初始化此对象的ID。
      * @param objUserMgr UserMgr
     * @param bIsNeedPropertyChangeSupport 该类是否需要属性事件
      */
    public BaseData(String strProviderName, long nID, UserMgr objUserMgr, boolean bIsNeedPropertyChangeSupport) {
        this.m_strProviderName = strProviderName;
        this.m_objUserMgr=objUserMgr;
        if (bIsNeedPropertyChangeSupport) {
            m_objSupport = new PropertyChangeSupport(this);
            // Events are created only when this constructor is asked for them. The log listener's
            // provider comes from "system.logdata.provider" and falls back to this object's own
            // provider name.
            m_objSupport.addPropertyChangeListener(SystemLog.getInstance(Configuration.get("system.logdata.provider", strProviderName )));
        }
        if (nID > 0) {
            m_oData = getMgr().getProduct(nID);

            if (m_oData == null)
                m_strErrorMessage = ( (BaseObjectMgr) m_objMgr).getErrorMessage();
        }
    }

    /**
     * BaseData
     * 构造函数：创建一个未加载数据的数据对象。
     * @param strProviderName String 用以指定使用的数据源名。
     * @param objUserMgr UserMgr 用户管理类对象。
     */
    public BaseData(String strProviderName, UserMgr objUserMgr) {
        this(strProviderName, -1 , objUserMgr);
    }

    /**
     * BaseData
     * 构造函数：创建一个未加载数据的数据对象。
     * @param strProviderName String 用以指定使用的数据源名。
     * @param objUserMgr UserMgr 用户管理类对象。
     * @param bIsNeedPropertyChangeSupport boolean
     */
    public BaseData(String strProviderName, UserMgr objUserMgr, boolean bIsNeedPropertyChangeSupport) {
        this(strProviderName, -1 , objUserMgr, bIsNeedPropertyChangeSupport);
    }

    /**
      * BaseData
      * 构造函数：创建一个未加载数据的数据对象。
      * @param strProviderName String 用以指定使用的数据源名。
      * @param bIsNeedPropertyChangeSupport boolean
      */
     public BaseData(String strProviderName, boolean bIsNeedPropertyChangeSupport) {
         this(strProviderName, -1, null, bIsNeedPropertyChangeSupport);
     }
    /**
      * addProp
      * 添加某属性到该对象。
      * @param strPropName String 属性名。
      * @param strPropValue String 属性值
      * @return boolean
      */
    public boolean addProp(String strPropName, String strPropValue) {
        if(m_oData!=null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                // The event ID is the base plus a fixed offset: +100 add, +101 delete, +102 set
                // property. With a base of 1000, addProp fires 1100. The old value is read before
                // the change is applied.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),m_oData.getProp(strPropName),strPropValue,m_nClassBaseActionID+100));
            }
            return m_oData.addProp(strPropName, strPropValue);
        }
        return false;
    }

    /**
      * copy
      * 复制另一个对象的属性给该对象所的数据。
      * @param objSource BaseData 源对象。
      * @return boolean Source对象是否有效
      */
    public boolean copy(BaseData objSource) {
        if (m_oData != null) {
            // The source must hold loaded data with a positive ID. This object must also be
            // loaded, or the message below is set instead.
            if (objSource == null || objSource.getID() <= 0) {
                setErrorMessage("源对象无效！");
                return false;
            }
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                // Offset +16 is object copy. The old and new values are this ID and the source ID.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("复制对象",String.valueOf(getID()),String.valueOf(objSource.getID()),m_nClassBaseActionID+16));
            }
            // This copies from the source's data object, not through the source's public methods.
            return m_oData.copy(objSource.m_oData);
        } else {
            setErrorMessage("数据未加载。");
        }

        return false;
    }

    /**
      * copyTo
      * 把这个对象复制到指定的ProviderName的数据存储上,并返回操作后生成的对象。
      * @param strProviderName String 用以指定返回数据的数据源名。
      * @return BaseData 返回操作后生成的对象
      */
    public BaseData copyTo(String strProviderName)
    {
        if ( m_oData!= null )
        {
            Product objCopy;
            if ( (objCopy = (Product)((BaseObject)m_oData).copyTo(strProviderName) )!= null )
            {
                // 事件发生
                if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                    // The new value is "provider-newID". For example, provider B and new ID 57
                    // give "B-57". A null provider name prints as "null".
                    m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("复制对象到",String.valueOf(getID()),new StringBuffer(String.valueOf(strProviderName)).append('-').append(String.valueOf(objCopy.getID())).toString()	,m_nClassBaseActionID+17));
                }
                // The copy is reloaded by ID on the target provider through the two-argument
                // constructor. The returned object has no event support and no UserMgr, even if
                // this one had them.
                return new BaseData(strProviderName,objCopy.getID());
            }
        } else
        {
            setErrorMessage("数据未加载。");
        }

        return null;
    }

    /**
      * copyTo
      * 把这个对象复制到指定的ProviderName的数据存储上,并返回操作后生成的对象。
      * @param strProviderName String 用以指定返回数据的数据源名。
      * @param bKeepStatus boolean 复制属性时是否保留原状态。
      * @return BaseData 返回操作后生成的对象。
      */
    public BaseData copyTo(String strProviderName, boolean bKeepStatus)
    {
        if ( m_oData!= null )
        {
            Product objCopy;
            // bKeepStatus is passed on as the flag that keeps the original status during the copy.
            if ( (objCopy = (Product)((BaseObject)m_oData).copyTo(strProviderName , bKeepStatus) )!= null )
            {
                // 事件发生
                if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                    m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("复制对象到",String.valueOf(getID()),new StringBuffer(String.valueOf(strProviderName)).append('-').append(String.valueOf(objCopy.getID())).toString()	,m_nClassBaseActionID+17));
                }
                return new BaseData(strProviderName,objCopy.getID());
            }
        } else
        {
            setErrorMessage("数据未加载。");
        }

        return null;
    }

    /**
     * createData
     * 在该对象所包含的产品管理信息上创建一个数据对象(产品信息)的基本数据。
     * @param userID long 所属用户ID。
     * @param categoryID long 分类ID。
     * @param productName String 产品名称。
     * @return long 新建对象的ID，失败时返回-1
     */
    public long createData(long userID,long categoryID,String productName){
        Product objProduct;
        // The created product is not loaded into this object; m_oData stays as it was. Use the
        // returned ID, or -1 on failure, to load it.
        if ( (objProduct = getMgr().createProduct(userID,categoryID,productName)) == null)
        {
            setErrorMessage(((BaseObjectMgr) getMgr()).getErrorMessage());
            return -1;
        }

        return objProduct.getID();
    }

    /**
      * delete
      * 删除此对象保存的数据。
      * @return boolean
      */
    public boolean delete() {
        // An object with data but a non-positive ID is treated as not loaded and is not deleted.
        if (m_oData == null || m_oData.getID() <= 0) {
            setErrorMessage("未加载数据。");
            return false;
        }

        boolean bReturn = ( (BaseObject) m_oData).delete();
        // 事件发生
        if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
            // This event fires after the delete, whether the delete succeeded or not. Offset +2 is
            // the delete action.
            m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("删除对象操作","",null,	m_nClassBaseActionID+2));
        }
        if (!bReturn) 	setErrorMessage( ( (BaseObjectMgr) getMgr()).getErrorMessage());

        return bReturn;
    }

    /**
      * deleteProp
      * 删除某属性。
      * @param strPropName String 属性名称。
      * @return boolean
      */
    public boolean deleteProp(String strPropName) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),m_oData.getProp(strPropName),null,	m_nClassBaseActionID+101));
            }
            return m_oData.deleteProp(strPropName);
        }
        return false;
    }

    /**
      * deletePropAll
      * 删除所有以指定PropName为前级的所有属性。
      * @param strPropPrefix String 属性前缀。
      * @return boolean
      */
    public boolean deletePropAll(String strPropPrefix) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropPrefix)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(new StringBuffer("删除属性前缀为：").append(strPropPrefix).append(" 的值").toString(), "" ,null,m_nClassBaseActionID+101));
            }
            return m_oData.deletePropAll(strPropPrefix);
        }
        return false;
    }
    /**
     * deletePropText
     * 删除某属性文字部份。
     * @param strPropName String 属性名称。
     * @return boolean
     */
    public boolean deletePropText(String strPropName) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                // The old value sent with the event is read with getPropText(name, true) before
                // the text is removed.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),((BaseObject) m_oData).getPropText(strPropName, true),null,	m_nClassBaseActionID+101));
            }
            return ( (BaseObject) m_oData).deletePropText(strPropName);
        }
        return false;
    }

    /**
      * getClassBaseActionID
      * 获得用户定义的类本身事件ID
     * @return int
      */
    public int getClassBaseActionID() {
        return m_nClassBaseActionID;
    }

    /**
        * getClassShowName
        * 类的可显示的名称。
        * @return String
        */
      public String getClassShowName()
      {
          return m_strClassShowName;
      }

    /**
      * getEndTime
      * 获得该对象的结束时间。
      * @return long
      */
    public long getEndTime() {
        return (m_oData != null ? m_oData.getEndTime() : -1);
    }

    /**
      * getEndTimeStr
      * 获得该对象的结束时间的文字描述。
      * @return String
      */
    public String getEndTimeStr() {
        return (m_oData != null ? m_oData.getEndTimeStr() : "");
    }

    /**
      * getEndTimeStr
      * 获得该对象的结束时间的文字描述。
      * @param strDateFormat String
      * @return String
      */
    public String getEndTimeStr(String strDateFormat) {
        return (m_oData != null ? m_oData.getEndTimeStr(strDateFormat) : "");
    }
    /**
      * getErrorMessage
      * 获得最后一次操作的错误信息，该错误信息将在这个方法中被取回。
      * @return String
      */
    public final String getErrorMessage() 
    {
        // If no data is loaded, the stored message is returned and kept. If data is loaded, a
        // non-empty stored message is returned once and then cleared. An empty or null one falls
        // through to the data object's own message.
        if (m_oData == null)
            return m_strErrorMessage;
        if (m_strErrorMessage != null && m_strErrorMessage.length() > 0)
        {
            String strTempErrorMessage = m_strErrorMessage;
            m_strErrorMessage = "";
            return strTempErrorMessage;
        }
        return ((BaseObject) m_oData).getErrorMessage();
    }

    /**
      * getGenTime
      * 获得该对象的创建时间。
      * @return long
      */
    public long getGenTime() {
        // -1 means no data is loaded. The time getters below use the same sentinel, and their
        // string forms return "".
        return (m_oData != null ? ( (BaseObject) m_oData).getGenTime() : -1);
    }

    /**
      * getGenTimeStr
      * 获得该对象的创建时间的文字描述。
      * @return String
      */
    public String getGenTimeStr() {
        return (m_oData != null ? ( (BaseObject) m_oData).getGenTimeStr() : "");
    }

    /**
     * getGenTimeStr
     * 获得该对象的创建时间的文字描述。
     * @param strDateFormat String
     * @return String
     */
    public String getGenTimeStr(String strDateFormat) {
        return (m_oData != null ? ( (BaseObject) m_oData).getGenTimeStr(strDateFormat) : "");
    }

    /**
      * getID
      * 获得当前对象或产品的ID。
      * @return long
      */
    public final long getID() {
        return (m_oData != null ? m_oData.getID() : -1);
    }

    /**
      * getMgr
      * 获得产品管理对象。
      * @return ProductMgr
      */
    public ProductMgr getMgr() {
        // The manager is created on first use from the provider name and the UserMgr, then cached
        // for all later calls.
        return (m_objMgr != null ? m_objMgr :
                (m_objMgr = B2CFactory.getProductMgr( m_strProviderName,m_objUserMgr)));
    }

    /**
      * getModTime
      * 获得该对象的最后修改时间。
      * @return long
      */
    public long getModTime() {
        return (m_oData != null ? ( (BaseObject) m_oData).getModTime() : -1);
    }

    /**
      * getModTimeStr
      * 获得该对象的最后修改时间的文字描述。
      * @return String
      */
    public String getModTimeStr() {
        return (m_oData != null ? ( (BaseObject) m_oData).getModTimeStr() : "");
    }

    /**
     * getModTimeStr
     * 获得该对象的最后修改时间的文字描述。
     * @param strDateFormat String
     * @return String
     */
    public String getModTimeStr(String strDateFormat) {
        return (m_oData != null ? ( (BaseObject) m_oData).getModTimeStr(strDateFormat) : "");
    }

    /**
      * getName
      * 获得当前对象或产品的名称数组，和属性同名用于界面显示。
      * @return StringList
      */
    public StringList getName() {
        // This returns null when no data is loaded. Callers must check before using the list.
        return (m_oData != null ? new StringList(m_oData.getName()) : null);
    }

    /**
      * getName
      * 获得当前对象或产品的名称数组中nIndex的名称。
      * @param nIndex int
      * @return String
      */
    public String getName(int nIndex) {
        return (m_oData != null ? m_oData.getName(nIndex) : null);
    }

    /**
      * getNote
      * 获得当前对象或产品的Note数组描述，和属性同名用于界面显示。
      * @return StringList
      */
    public StringList getNote() {
        return (m_oData != null ? new StringList(m_oData.getNote()) : null);
    }

    /**
      * getNote
      * 获得当前对象或产品的Note数组中nIndex的描述。
      * @param nIndex int
      * @return String
      */
    public String getNote(int nIndex) {
        return (m_oData != null ? m_oData.getNote(nIndex) : null);
    }

    /**
      * getProp
      * 得到PropName 相对应的值，可能多个值。
      * @param strPropName String
      * @return String[]
      */
    public String[] getProp(String strPropName) {
        // When no data is loaded this returns an empty array, not null, so callers can iterate
        // without a null check.
        return (m_oData != null) ? (String[]) m_oData.getProp(strPropName) : new String[0]; 
    }

    /**
      * getPropBoolean
      * 得到PropName 相对应的boolean值。
      * @param strPropName String
      * @param bValueDefault boolean
      * @return boolean
      */
    public boolean getPropBoolean(String strPropName, boolean bValueDefault){
        return (m_oData != null ? ( (BaseObject) m_oData).getPropBoolean(strPropName, bValueDefault) :
                bValueDefault);
    }

    /**
      * getPropDouble
      * 得到PropName 相对应的double值。
      * @param strPropName String
      * @param bValueDefault double
      * @return double
      */
    public double getPropDouble(String strPropName, double bValueDefault) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropDouble(strPropName, bValueDefault) :
                -1);
    }

    /**
      * getPropInt
      * 得到PropName 相对应的Int值。
      * @param strPropName String
      * @param bValueDefault int
      * @return int
      */
    public int getPropInt(String strPropName, int bValueDefault) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropInt(strPropName, bValueDefault) :
                -1);
    }

    /**
      * getPropLong
      * 得到PropName 相对应的Long值。
      * @param strPropName String
      * @param bValueDefault long
      * @return long
      */
    public long getPropLong(String strPropName, long bValueDefault) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropLong(strPropName, bValueDefault) :
                -1);
    }

    /**
     * getPropNameMap
     * 得到属性名称与属性中文名的对应表。
     * 注意：这个方法只是对外的一个接口，而不是直接使用本类中的属性。
     * @return Map
     */
    public Map getPropNameMap() {
       return null;
    }

    /**
      * getPropString
      * 得到PropName 相对应的String值。
      * @param strPropName String
      * @return String
      */
    public String getPropString(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropString(strPropName) : "");
    }

    /**
      * getPropString
      * 得到PropName 相对应的String值，可能多个值。
      * @param strPropName String
      * @param bDescending boolean
      * @return String
      */
    public String getPropString(String strPropName, boolean bDescending) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropString(strPropName,
                bDescending) : "");
    }

    /**
      * getPropText
      * 得到PropName 相对应的Text值，可能多个值。
      * @param strPropName String
      * @param bDescending boolean
      * @return String
      */
    public String getPropText(String strPropName, boolean bDescending) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropText(strPropName,
                bDescending) : "");
    }

    /**
      * getPropTimeDay
      * 得到PropName 相对应的Time值中的几号。
      * @param strPropName String
      * @return int
      */
    public int getPropTimeDay(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeDay(strPropName) : -1);
    }
    /**
      * getPropTimeHour
      * 得到PropName 相对应的Time值中的几时
      * @param strPropName String
      * @return int
      */
    public int getPropTimeHour(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeHour(strPropName) : -1);
    }

    /**
      * getPropTimeMinute
      * 得到PropName 相对应的Time值中的几分。
      * @param strPropName String
      * @return int
      */
    public int getPropTimeMinute(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeMinute(strPropName) :
                -1);
    }

    /**
      * getPropTimeMonth
      * 得到PropName 相对应的Time值中的几月。
      * @param strPropName String
      * @return int
      */
    public int getPropTimeMonth(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeMonth(strPropName) : -1);
    }

    /**
      * getPropTimeSecond
      * 得到PropName 相对应的Time值中的秒值。
      * @param strPropName String
      * @return int
      */
    public int getPropTimeSecond(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeSecond(strPropName) : -1);
    }

    /**
      * getPropTimeStr
      * 得到PropName 相对应的Time值，比如2006-08-08 17:55:00
      * @param strPropName String
      * @return String
      */
    public String getPropTimeStr(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeStr(strPropName) : "");
    }

    /**
     * getPropTimeStr
     * 把PropName 相对应的Time值转换成文本值，比如2006-08-08 17:55:00
     * @param strPropName String
     * @param strDateFormat String 返回文字的日期格式("yyyy-MM-dd HH:mm:ss")，如果为空按默认格式返回。
     * @return String
     */
    public String getPropTimeStr(String strPropName, String strDateFormat) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeStr(strPropName, strDateFormat) :
                "");
    }
    /**
      * getPropTimeStr
      * 得到PropName 相对应的Time值，比如2006-08-08 17:55:00
      * @param strPropName String
      * @param bIsList boolean 是否以逗号形式的多个值
      * @return String
      */
    public String getPropTimeStr(String strPropName, boolean bIsList) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeStr(strPropName, bIsList) :
                "");
    }

    /**
     * getPropTimeStr
     * 把PropName 相对应的Time值转换成文本值，比如2006-08-08 17:55:00
     * @param strPropName String
     * @param strDateFormat String 返回文字的日期格式("yyyy-MM-dd HH:mm:ss")，如果为空按默认格式返回。
     * @param bIsList boolean 是否以逗号形式的多个值
     * @return String
     */
    public String getPropTimeStr(String strPropName, String strDateFormat, boolean bIsList) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeStr(strPropName, strDateFormat, bIsList) :
                "");
    }
    /**
      * getPropTimeYear
      * 得到PropName 相对应的Time值中的年值。
      * @param strPropName String
      * @return int
      */
    public int getPropTimeYear(String strPropName) {
        return (m_oData != null ? ( (BaseObject) m_oData).getPropTimeYear(strPropName) : -1);
    }

    /**
     * getPropValueNameMap
     * 得到属性值与属性值的显示文字的对应关系。
     * @return Map
     */
    public Map getPropValueNameMap() {
        return m_mapPropValueName;
    }

    /**
     * getPropertyChangeEvent
     *
     * @return PropertyChangeEvent
     */
    public PropertyChangeEvent getPropertyChangeEvent() {
	return null;
    }

    /**
     * getPropertyChangeSupport
     * 可以通过该方法得到事件支持类，然后为事件加入监听者。
     * @return PropertyChangeSupport
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        // This is null unless events were requested at construction or a support object was set.
        return m_objSupport;
    }

    /**
      * getProviderName
      * 获得产品管理类的数据源名字。
      * @return String
      */
    public String getProviderName() {
        return m_strProviderName;
    }

    /**
      * getStartTime
      * 获得该对象的开始时间。
      * @return long
      */
    public long getStartTime() {
        return (m_oData != null ? m_oData.getStartTime() : -1);
    }

    /**
      * getStartTimeStr
      * 获得该对象的开始时间的文字描述。
      * @return String
      */
    public String getStartTimeStr() {
        return (m_oData != null ? m_oData.getStartTimeStr() : "");
    }

    /**
      * getStartTimeStr
      * 获得该对象的开始时间的文字描述。
      * @param strDateFormat String
      * @return String
      */
    public String getStartTimeStr(String strDateFormat) {
        return (m_oData != null ? m_oData.getStartTimeStr(strDateFormat) : "");
    }
    /**
      * getStatus
      * 获得产品的状态值。
      * @return int
      */
    public int getStatus() {
        return (m_oData != null ? ( (BaseObject) m_oData).getStatus() : -1);
    }

     /**
     * getUserActionMap
     * 得到该类的控件事件ID与实际事件名的对应关系
     * @return Map
     */
    public Map getUserActionMap()
    {
        return m_mapUserAction;
    }
    /**
      * getUserID
      * 获得当前产品的所属用户ID。
      * @return long
      */
    public long getUserID() {
        return (m_oData != null ? m_oData.getUserID() : -1);
    }

    /**
      * save
      * 保存此对象保存的数据到相应的属性数据存储中。
      * @return boolean
      */
    public boolean save() {
        // This returns false when no data is loaded. It fires no event and sets no message.
        return (m_oData != null ? ( (BaseObject) m_oData).save() : false);
    }

    /**
     * setClassBaseActionID
     * 设置类本身的事件ID.
     * @param nClassBaseActionID int
     */
    public void setClassBaseActionID(int nClassBaseActionID) throws ECException {
        // Setting -1 turns off all event firing for this object.
        m_nClassBaseActionID = nClassBaseActionID;
    }

    /**
       * setClassShowName
       * 设置类的可显示的名称。
       * @param strClassShowName String
       */
    public void setClassShowName(String strClassShowName)
    {
        m_strClassShowName=strClassShowName;
    }

    /**
      * setEndTime
     * 设置当前产品的结束时间。
      * @param nEndTime long
      * @return boolean
      */
    public boolean setEndTime(long nEndTime) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                // Offset +9 is the end time, +8 is the start time and +10 is the owning user. All
                // are sent as strings.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("结束时间",String.valueOf(m_oData.getEndTime()),String.valueOf(nEndTime),m_nClassBaseActionID+9));
            }
              return m_oData.setEndTime(nEndTime);
        }
        setErrorMessage("对象没有初始化。");
        return false;
    }

    public void setErrorMessage(String newErrorMessage)
    {
        // When data is loaded, this message is reported once by getErrorMessage and then cleared.
        m_strErrorMessage=newErrorMessage;
    }

    /**
      * setName
      * 设置产品数组中某一项的名称中的某位。
      * @param nIndex int 数组中的位置，从0开始。
      * @param strName String 产品的数组中某一项的名称
      * @return boolean
      */
    public boolean setName(int nIndex, String strName) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                // The label uses a 1-based suffix, so index 0 becomes name 1. Offset +3 is the
                // name action; setNote uses +4 the same way.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(new StringBuffer("数据名称").append(nIndex+1).toString(),m_oData.getName(nIndex),strName,	m_nClassBaseActionID+3));
            }

            return m_oData.setName(nIndex, strName); 
        }
        setErrorMessage("对象没有初始化。");
        return false;
    }

    /**
      * setName
      * 设置产品 的数组中的名称。
      * @param strName String[] 产品 的数组中的名称。
      * @return boolean
      */
    public boolean setName(String[] strName) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("数据名称",m_oData.getName(),strName,m_nClassBaseActionID+3));
            }

            return m_oData.setName(strName); 
          }


        setErrorMessage("对象没有初始化。");
        return false;
    }

    /**
      * setNote
      * 设置产品 的数组中某位的描述。
      * @param nIndex int 数组中的位置，从0开始。
      * @param strNote String 产品 的数组中某位的描述。
      * @return boolean
      */
    public boolean setNote(int nIndex, String strNote) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(new StringBuffer("数据说明").append(nIndex+1).toString(),m_oData.getNote(nIndex),strNote,	m_nClassBaseActionID+4));
            }
            return m_oData.setNote(nIndex, strNote); 
          }


        setErrorMessage("对象没有初始化。");
        return false;
    }

    /**
      * setNote
      * 设置产品 的数组中某位的描述。
      * @param strNote String[] 产品 的数组中某位的描述。
      * @return boolean
      */
    public boolean setNote(String[] strNote) {
        if (m_oData != null) {
            // 事件发生

            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("数据说明",m_oData.getNote(),strNote,m_nClassBaseActionID+4));
            }

            return m_oData.setNote(strNote); 
         }


        setErrorMessage("对象没有初始化。");
        return false;
    }

    /**
     * setProp
     * 设置某属性的值为唯一一个，所以这个属性的原有多个值被唯一的值覆盖。
     * @param strPropName String 属性名。
     * @param strPropValue String 属性值。
     * @return boolean
     */
    public boolean setProp(String strPropName, String strPropValue) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),((BaseObject) m_oData).getPropString(strPropName),strPropValue,m_nClassBaseActionID+102));
            }
            return m_oData.setProp(strPropName, strPropValue);
        } 

        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
      * setProp
      * 设置某属性的值为多个，所以这个属性的原有值被设定的值覆盖。
      * @param strPropName String 属性名。
      * @param strPropValue String[] 属性值。
      * @return boolean
      */
    public boolean setProp(String strPropName, String[] strPropValue)
    {
        if (m_oData != null)
        {
            // bUnchanged is true when the current and new arrays are equal element by element, or
            // when both are null. An unchanged value then sends no event, unlike the single-value
            // setters.
            boolean bUnchanged=(Arrays.equals( (String[])m_oData.getProp(strPropName),strPropValue));
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null&&bUnchanged==false) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),(String[])m_oData.getProp(strPropName),strPropValue,m_nClassBaseActionID+102));
            }
            return m_oData.setProp(strPropName, strPropValue);
        } 

        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
      * setPropBoolean
      * 设置某属性的boolean值为唯一一个，所以这个属性的原有多个值被唯一的值覆盖。
      * @param strPropName String 属性名。
      * @param bPropValue boolean 属性值。
      * @return boolean
      */
    public boolean setPropBoolean(String strPropName, boolean bPropValue)
    {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                // A missing property is reported with old value false here. The int, long and
                // double setters report a missing property as -1.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),new Boolean(((BaseObject) m_oData).getPropBoolean(strPropName,false)),new Boolean(bPropValue),m_nClassBaseActionID+102));
            }
            return ((BaseObject) m_oData).setPropBoolean(strPropName, bPropValue);
        } 

        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
      * setPropDouble
      * 设置某属性的double值为唯一一个，所以这个属性的原有多个值被唯一的值覆盖。
      * @param strPropName String 属性名。
      * @param dPropValue double 属性值。
      * @return boolean
      */
    public boolean setPropDouble(String strPropName, double dPropValue)
    {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),new Double(((BaseObject) m_oData).getPropDouble(strPropName,-1)),new Double(dPropValue),m_nClassBaseActionID+102));
            }
            return ((BaseObject) m_oData).setPropDouble(strPropName, dPropValue);
        } 

        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
      * setPropInt
      * 设置某属性的int值为唯一一个，所以这个属性的原有多个值被唯一的值覆盖。
      * @param strPropName String 属性名。
      * @param nPropValue int 属性值。
      * @return boolean
      */
    public boolean setPropInt(String strPropName, int nPropValue)
    {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                // The old value is read with a default of -1, so a property stored as -1 and a
                // missing one look the same in the event.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),new Integer(((BaseObject) m_oData).getPropInt(strPropName,-1)),new Integer(nPropValue),m_nClassBaseActionID+102));
            }
            return ((BaseObject) m_oData).setPropInt(strPropName, nPropValue);
        } 

        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
      * setPropLong
      * 设置某属性的Long值为唯一一个，所以这个属性的原有多个值被唯一的值覆盖。
      * @param strPropName String 属性名。
      * @param nPropValue Long 属性值。
      * @return boolean
      */
    public boolean setPropLong(String strPropName, long nPropValue) {
        if (m_oData != null) {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),new Long(((BaseObject) m_oData).getPropLong(strPropName,-1)),new Long(nPropValue),m_nClassBaseActionID+102));
            }

            return ((BaseObject) m_oData).setPropLong(strPropName,nPropValue);
        } 

        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
     * setPropNameMap
     * 设置属性的中文名称与属性名称的对应Map
     * @param mapPropName Map
     */
    public void setPropNameMap(Map mapPropName) {
        // Keys are property names and values are display labels. Only keys in this map produce
        // property events.
        m_mapPropName=mapPropName;
    }

    /**
     * setPropertyChangeEvent
     *
     * @param objEvent PropertyChangeEvent
     */
    public void setPropertyChangeEvent(PropertyChangeEvent objEvent) {

    }

    /**
     * setPropertyChangeSupport
     *
     * @param objSupport PropertyChangeSupport
     */
    public void setPropertyChangeSupport(PropertyChangeSupport objSupport) {
        // A support object passed in here has no listeners added, unlike the one built in the
        // constructor.
        m_objSupport=objSupport;
    }

    /**
      * setPropString
      * 设置某属性的String值为唯一一个，所以这个属性的原有多个值被唯一的值覆盖。
      * @param strPropName String 属性名。
      * @param strPropValue String 属性值。
      * @return boolean
      */
    public boolean setPropString(String strPropName, String strPropValue) {
        if (m_oData != null)
        {
            // 事件发生

            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),((BaseObject) m_oData).getPropString(strPropName),strPropValue,m_nClassBaseActionID+102));
            }

            return ((BaseObject) m_oData).setPropString(strPropName, strPropValue);
        } 
        setErrorMessage("对象没有初始化。");
        return false;

    }

    /**
     * setPropText
     * 设置某属性的Text值，该值应该长的文字。
     * @param strPropName String 属性名。
     * @param strPropValue String 属性值。
     * @return boolean
     */
    public boolean setPropText(String strPropName, String strPropValue) {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1&&m_mapPropName.get(strPropName)!=null) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strPropName).toString(),((BaseObject) m_oData).getPropText(strPropName,true),strPropValue,m_nClassBaseActionID+102));
            }
            return ((BaseObject) m_oData).setPropText(strPropName, strPropValue);
        }
        setErrorMessage("对象没有初始化。");
        return false;

    }
    /**
     * setPropValueNameMap
     * 设置属性值与显示文字的对应关系。
     * @param mapPropValueName Map
     */
    public void setPropValueNameMap(Map mapPropValueName) {
        m_mapPropValueName=mapPropValueName;
    }

    /**
      * setStartTime
     * 设置当前产品的开始时间。
      * @param nStartTime long
      * @return boolean
      */
    public boolean setStartTime(long nStartTime)
    {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("开始时间",String.valueOf(m_oData.getStartTime()),String.valueOf(nStartTime),m_nClassBaseActionID+8));
            }
              return m_oData.setStartTime(nStartTime);
        }
        setErrorMessage("对象没有初始化。");
        return false;
    }


    /**
      * setStatus
      * 设置此数据状态参数。
      * @param nStatus int
      * @return boolean
      */
    public boolean setStatus(int nStatus)
    {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                // Offset +5 is the status change. The old status comes from the data object before
                // it is set.
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("状态",String.valueOf(((BaseObject)m_oData).getStatus()),String.valueOf(nStatus),m_nClassBaseActionID+5));
            }

              return ((BaseObject)m_oData).setStatus(nStatus);
          }
        setErrorMessage("对象没有初始化。");
        return false;

    }
     /**
     * setUserActionMap
     * 设置该类的控件事件ID与实际事件名的对应关系
     * @param mapUserActionMap Map
     */
    public void setUserActionMap(Map mapUserActionMap) throws ECException
    {
        // A null map skips the loop and clears the stored map. This line and the next keep the
        // null case from reaching values().
        Object objValue=mapUserActionMap==null?null:mapUserActionMap.values();
        Iterator iterator=objValue==null?null:((Collection)objValue).iterator();
        // The map is kept as given, and its values are the user-defined action IDs checked below.
        m_mapUserAction=mapUserActionMap;
        long nActionID=-1;
        while(iterator!=null&&iterator.hasNext()) {
            try {
                // Only Long values are accepted. An Integer such as 200 fails the cast, falls back
                // to -1 and is then rejected by the range check below.
                nActionID=((Long)iterator.next()).longValue();
            } catch(Exception objE) {
                nActionID=-1;
                logger.error("事件ID格式有误");
            }
            // 用户自定义事件ID只允许在199到499之间
            if(nActionID<199L||nActionID>499L) {
                throw new ECException("用户自定义事件ID冲突",100);
            }

        }

    }

    /**
    * setUserID
    * 置当前产品所属用户。
    * @param lUserID long
    * @return boolean
    */
    public boolean setUserID(long lUserID)
    {
        if (m_oData != null)
        {
            // 事件发生
            if(m_objSupport!=null&&m_nClassBaseActionID!=-1) {
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("所属用户",String.valueOf(m_oData.getUserID()),String.valueOf(lUserID),m_nClassBaseActionID+10));
            }
              return m_oData.setUserID(lUserID);
          }
        setErrorMessage("对象没有初始化。");
        return false;

    }
}
