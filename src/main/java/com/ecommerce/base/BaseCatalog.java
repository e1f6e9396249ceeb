/*
 * Wraps one catalog record that a catalog manager loads by ID, and forwards reads and writes to
 * that record. The manager comes from a factory and is cached after first use. When no record is
 * loaded, getters return -1, "", false or an empty array, and most mutators store an error message
 * and return false. Before it delegates, a mutator fires a change event through an attached
 * PropertyChangeSupport, but only if one is attached and the class base action ID is not -1.
 * Property-level events also need a display name for the property in the name map. The event
 * number is the base ID plus a fixed offset for that kind of action.
 */
package com.ecommerce.base;

import com.business.b2c.B2CFactory;
import com.business.b2c.BaseObject;
import com.business.b2c.cp.Product;
import com.business.b2c.lb.Catalog;
import com.business.b2c.yh.UserMgr;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Holds at most one loaded catalog in m_oData for its lifetime; no method here reloads it or
 * replaces it after construction.
 */
public class BaseCatalog implements BaseLog {
	//存放实际主数据
    protected Catalog m_oData = null;
    /**
     * The Class object is filled in lazily by the static logger initializer, and classForName
     * resolves the class by its literal name.
     */
    static Class baseCatalogClass;
    //log4J日志管理器
    protected final static Logger logger = Logger.getLogger(baseCatalogClass == null ? (baseCatalogClass = classForName("com.ecommerce.base.BaseCatalog")): baseCatalogClass); 
    /**
     *使用propertyname属性的基本事件号,程序中对象的propeerty的动作保持统耳. 
     */
    protected int m_nClassBaseActionID=Configuration.get(this.getClass().getName(),-1);
    /**
     * Display name for the class; it is only stored and returned here and takes no part in event
     * firing.
     */
    protected String m_strClassShowName="";
    /**
     * Stays null unless the refresh constructors or setPropertyChangeSupport set it; while it is
     * null, no mutator fires any event.
     */
    protected PropertyChangeSupport m_objSupport=null;
    /**
     * A single event formatter is reused for every event this wrapper fires. The offsets added to
     * m_nClassBaseActionID are: 2 delete, 3 name, 4 note, 5 status, 8 start time, 9 end time, 10
     * user, 11 order, 12 type, 13 parent, 14 add data, 15 add child, 16 copy, 17 copy to, 100 add
     * property, 101 delete property, 102 set property. For example, with a base of 1000, setName
     * fires event 1003.
     */
    protected PropChangeEvent m_objEvent=new PropChangeEvent(this); //用于记录的格式化的事件类
    /**
     * 用于存放数据中的某种属性名汉语表达
     * 键:属性名,值:名称
     */
    private Map m_mapPropName = new java.util.HashMap(); // 未设置时不记录属性事件
    /**
     * Only assigned through setUserActionMap, which checks that the values fall in the 199 to 499
     * range.
     */
    private Map m_mapUserAction = null;//the re-defined map
    private Map m_mapPropValueName = null;
    /**
     * Built lazily by getMgr and reused, so the provider name and user manager passed at
     * construction fix which manager is used.
     */
    private com.business.b2c.lb.CatalogMgr m_objMgr;
    /**
     * Filled by setErrorMessage or by a failed load; getErrorMessage may clear it once it has been
     * read.
     */
    private String m_strErrorMessage;
    protected String m_strProviderName=null;
	/**
	 * Passed to the factory when the manager is first created.
	 */
	private UserMgr m_objUserMgr = null;//操作者,可以为null
    
    /**
     * Passes -1 as the ID, so nothing is loaded and the wrapper can only create or search catalogs
     * until a loaded instance is used.
     */
    public BaseCatalog(String strProvider) {
       this(strProvider,-1,null);
    }
    public BaseCatalog(String strProvider, long nID) {
        this(strProvider,nID,null) ;
    }

    /**
     * Loads only when nID is positive. If the manager returns null, its error message is copied
     * here so getErrorMessage can report why. No event support is attached on this path.
     */
    public BaseCatalog(String strProvider,long nID, UserMgr objUserMgr) {
       m_strProviderName = strProvider;
	   m_objUserMgr = objUserMgr;
       if (nID > 0) {
           com.business.b2c.lb.CatalogMgr objMgr = getMgr();
           m_oData = objMgr.getCatalog(nID);
           if(m_oData==null)
           	   m_strErrorMessage = objMgr.getErrorMessage();
       }
    }
    /**
     * With refresh true, a PropertyChangeSupport is attached whose listener is the SystemLog
     * instance picked by a Configuration lookup of "system.logdata.provider", with strProvider as
     * the second argument. The support is set up before loading, and the load works the same way
     * as in the three-argument constructor.
     */
    public BaseCatalog(String strProvider,long nID, UserMgr objUserMgr,boolean refresh) {
        m_strProviderName = strProvider;
     	m_objUserMgr = objUserMgr;
        if (refresh) {
 	       m_objSupport = new PropertyChangeSupport(this); 
 	       m_objSupport.addPropertyChangeListener(SystemLog.getInstance(Configuration.get("system.logdata.provider",strProvider)));
         }    
        if (nID > 0) {
            com.business.b2c.lb.CatalogMgr objMgr = getMgr();
            m_oData = objMgr.getCatalog(nID);
         if(m_oData==null)
         	   m_strErrorMessage = objMgr.getErrorMessage();
        }
     } 
    /**
     * Same as the full refresh constructor, but without a user manager.
     */
    public BaseCatalog(String strProvider,long nID, boolean refresh) {
        this(strProvider,nID,null,refresh);
     } 
    /**
     * Loads nothing and attaches no event support; it only keeps the user manager for getMgr.
     */
    public BaseCatalog(String strProvider, UserMgr objUserMgr) {
        this(strProvider,-1L,objUserMgr);
     }
    	   
    /**
     * Loads nothing; refresh decides whether event logging is attached.
     */
    public BaseCatalog(String strProvider, UserMgr objUserMgr,boolean refresh) {
         this(strProvider,-1L,objUserMgr,refresh);
      }
    /**
     * Loads nothing and has no user manager; refresh decides event logging.
     */
    public BaseCatalog(String strProvider,boolean refresh) {
         this(strProvider,-1L,null,refresh);
      } 
    
    /**
     * The event logs the data ID as the new value with no old value. It returns null without
     * setting an error message when nothing is loaded.
     */
    public com.business.b2c.lb.CatalogDataRelation addData(long nDataID) {
    	if(m_oData != null) {
    		//使用Log记录
            if (m_objSupport!=null && m_nClassBaseActionID!=-1){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("添加马上生效对象",null, String.valueOf(nDataID),m_nClassBaseActionID+14));
            }
            return m_oData.addData(nDataID);
        }
    	return null;
    }
    /**
     * Logs the child catalog ID under offset 15 before delegating. It returns false with no error
     * message when nothing is loaded.
     */
    public boolean addDown(long nCatalogID) {
    	if(m_oData != null) {
    		//使用Log记录
            if (m_objSupport!=null && m_nClassBaseActionID!=-1){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("添加下级类别",null, String.valueOf(nCatalogID),m_nClassBaseActionID+15));
            }
            return m_oData.addDown(nCatalogID);
        }
    	return false;
    }
    
    /**
     * The current value is read before the add, so the event's old value reflects the state before
     * this call.
     */
    public boolean addProp(String strProp, String strValue) {
    	if(m_oData != null) {
    		//使用Log记录
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                 m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(), m_oData.getProp(strProp),strValue,m_nClassBaseActionID+100));
            }
            return m_oData.addProp(strProp ,strValue );
        }
    	return false;
    }
    //按类名加载类,找不到时抛出NoClassDefFoundError
    static Class classForName(String className) {
    	try {
 			return Class.forName(className);
 		} catch (ClassNotFoundException e) {
 			throw new NoClassDefFoundError(e.getMessage());
 		}
    }
    
    /**
     * Both sides must be usable: this wrapper needs loaded data, and the source must have an ID
     * above 0, which getID reports only when the source has data loaded. The source's m_oData is
     * read directly, since the field is accessible within the class.
     */
    public boolean copy(BaseCatalog objCatalog) {
    	if(m_oData != null) {
    		if(objCatalog != null && objCatalog.getID() > 0 ) {
    			if (m_objSupport!=null && m_nClassBaseActionID!=-1){   				
    				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("复制对象",String.valueOf(getID()), String.valueOf(objCatalog.getID()),m_nClassBaseActionID+16));  
                }      		
    			return m_oData.copy(objCatalog.m_oData);
    		}
    		else{
    			setErrorMessage("源对象无效！");
    			return false;
            }
    	}
    	else{
			setErrorMessage("数据未加载。");
			return false;
        }
    }
    /**
     * On success this returns a new wrapper built from the copy's provider and ID through the
     * two-argument constructor, so it has no user manager and no event support. The logged new
     * value has the form provider-id; for example, provider "shop" and copy ID 42 give "shop-42".
     * A failed copy returns null without setting a message.
     */
    public BaseCatalog copyTo(String strProvider) {
    	if(m_oData != null) { 
    		Catalog objCatalog = null;
	    	if((objCatalog = (Catalog)((BaseObject)m_oData).copyTo(strProvider))!=null){
	    		if (m_objSupport!=null && m_nClassBaseActionID!=-1){						
					m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("复制对象到",String.valueOf(getID()), new StringBuffer(String.valueOf(strProvider)).append('-').append(String.valueOf(objCatalog.getID())).toString(),m_nClassBaseActionID+17));  
	            }      					
	    		return new BaseCatalog(strProvider,objCatalog.getID());
	    	}
    	}
    	else{
			setErrorMessage("数据未加载。");
        }
		return null;		
    }
    /**
     * Same flow as copyTo(String), except bChange is handed to the underlying copy.
     */
    public BaseCatalog copyTo(String strProvider,boolean bChange) {
    	if(m_oData != null) { 
    		Catalog objCatalog = null;
	    	if((objCatalog = (Catalog)((BaseObject)m_oData).copyTo(strProvider,bChange))!=null){
	    		if (m_objSupport!=null && m_nClassBaseActionID!=-1){						
					m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("复制对象到",String.valueOf(getID()), new StringBuffer(String.valueOf(strProvider)).append('-').append(String.valueOf(objCatalog.getID())).toString(),m_nClassBaseActionID+17));  
	            }      					
	    		return new BaseCatalog(strProvider,objCatalog.getID());
	    	}
    	}
    	else{
			setErrorMessage("数据未加载。");
        }
		return null;		
    }
    
    /**
     * Needs no loaded data, since it works only through the manager. It returns the new catalog's
     * ID, or -1 after copying the manager's error message. Both getMgr calls reach the same cached
     * manager.
     */
    public long createCatalog(long nUpID,String strName,String strNote,String strType,long nStartTime,long nEndTime,int nStatus, Hashtable tbProps,long lUserID) {
        Catalog objCatalog=null;
        if((objCatalog=getMgr().createCatalog(nUpID,strName, strNote,strType,nStartTime,nEndTime,nStatus, tbProps,lUserID))==null){
            setErrorMessage(getMgr().getErrorMessage());
            return -1;
        } else
            return objCatalog.getID();
    }
    
    /**
     * Needs loaded data with an ID above 0. The delete runs first and the event fires afterwards
     * whatever the outcome, so a failed delete is still logged; on failure the manager's message
     * is stored.
     */
    public boolean delete() {
        if(m_oData != null && m_oData.getID() > 0) {
            boolean bSucceed=m_oData.delete();
            if (m_objSupport!=null && m_nClassBaseActionID!=-1){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("删除对象","", null,m_nClassBaseActionID+2));
            }                
            if(!bSucceed)
                setErrorMessage(getMgr().getErrorMessage());
            return bSucceed;
        }
        else {	
            setErrorMessage("未加载数据。");
            return false;
        }
    }
    
    /**
     * Uses the same offset 2 as delete, but the event's old value is the data ID, not an empty
     * string. It returns false without an error message when nothing is loaded.
     */
    public boolean deleteData(long nDataID) {
    	if(m_oData != null) {
    		if (m_objSupport!=null && m_nClassBaseActionID!=-1){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("删除对象",String.valueOf(nDataID), null,m_nClassBaseActionID+2));
            }             		
    		return m_oData.deleteProduct(nDataID);    		
    	}
    	else  return false;
    }
    /**
     * The old value in the event is the property's value read just before removal.
     */
    public boolean deleteProp(String strProp){
        if(m_oData != null) {	
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                 m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(), m_oData.getProp(strProp),null,m_nClassBaseActionID+101));
            }
            return m_oData.deleteProp(strProp);               
        }
        else  return false;
    }
    /**
     * The event fires only if strProp itself has a display name, yet the logged label is built
     * from strProp as a prefix instead of using that name.
     */
    public boolean deletePropAll(String strProp){
        if(m_oData != null) {	
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                 m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(new StringBuffer("删除属性前缀为：").append(strProp).append(" 的值").toString(),"", null,m_nClassBaseActionID+101));
            }            
            return m_oData.deletePropAll(strProp);               
        }
        else  return false;
    }
/**
 * 删除文本属性
 * @param strProp
 * @return
 */    
    public boolean deletePropText(String strProp){
        // The old value is read as trimmed text before deletion, so the event shows what was
        // removed.
        if(m_oData != null) {	
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                 m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(), ((BaseObject)m_oData).getPropText(strProp,true),null,m_nClassBaseActionID+101));
            }            
            return ((BaseObject)m_oData).deletePropText(strProp);               
        }
        else  return false;
    }
    //查找指定级次内的下级对象ID
    public long[] findDownIDs(int nLevel,long[][] nStatus){
    	// Returns an empty array, not null, when nothing is loaded, so callers can loop over the
    	// result without a check.
    	if (m_oData!=null){
    		return m_oData.findDownIDs(nLevel,nStatus);
    	}
    	return new long[0];
    }
   
    /**
     * Turns the ancestor catalogs into their IDs in the same order; a null ancestor result gives
     * an empty array.
     */
    public long[] getAllUpID(boolean bWithSelf) {
    	com.business.b2c.lb.Catalog[] objUps =null;
        if(m_oData != null && (objUps = m_oData.getAllUp(bWithSelf)) != null) {
            long[] nIDs=new long[objUps.length];
            for(int i=0;i<nIDs.length;i++)
                nIDs[i]=objUps[i].getID();
            return nIDs;
        }
        else return new long[0];
    }
    
    public int getClassBaseActionID() {
        return m_nClassBaseActionID;
    }
    
    public String getClassShowName() {
        return m_strClassShowName;
    }
    
    /**
     * Collects the IDs of the products attached to this catalog in the order the data returns
     * them; the result is empty when nothing is loaded.
     */
    public long[] getDataIDs() {
    	Product[] objProducts = null;
    	if(m_oData != null && (objProducts = m_oData.getProducts()) != null){
    		long[] nIDs = new long[objProducts.length];
    		for(int i = 0; i <nIDs.length;i++)
    			nIDs[i] = objProducts[i].getID();
    		return nIDs;
        } else return new long[0];
    }
    
    /** 根据属性propName取得所有产品ID
     * @param propName
     * @return
     */    	
    public long[] getDataIDs(String propName) {
		// Same as getDataIDs(), but it lists only the products returned for propName.
		Product[] objProducts = null;
		if (m_oData != null && (objProducts = m_oData.getProducts(propName)) != null){
			long[] nIDs = new long[objProducts.length];
			for(int i = 0; i < nIDs.length; i++)
				nIDs[i] =objProducts[i].getID();
			return nIDs;
		} else
			return new long[0];
	}
    
    /**
     * Returns a zero-length array instead of null when nothing is loaded.
     */
    public com.business.b2c.lb.CatalogDataRelation[] getDataRelation() {
    	if(m_oData != null){
    		return m_oData.getDataRelation();
        } 
    	else{
    		return new com.business.b2c.lb.CatalogDataRelation[0];
        }
    	
    }
    
    /**
     * Looks up the relation through getDataRelation with the given data ID; it returns null when
     * nothing is loaded.
     */
    public com.business.b2c.lb.CatalogDataRelation getDataRelation(long nDataID) {
        if(m_oData != null) {
        	return m_oData.getDataRelation(nDataID);    		
    	} 
    	else   return null;
    }
    
    /**
     * Unlike getDataRelation(long), this looks up through getCatalogDataRelation, so nID is not
     * treated as a data ID.
     */
    public com.business.b2c.lb.CatalogDataRelation getDataRelationByID(long nID) {
    if(m_oData != null) {
        return m_oData.getCatalogDataRelation(nID);
    } 
    else   return null;
}
    
    /**
     * -1 means nothing is loaded.
     */
    public long getEndTime(){
        return (m_oData!=null)? m_oData.getEndTime(): -1;
    }
    
    public String getEndTimeStr(){
        return (m_oData!=null)? m_oData.getEndTimeStr(): "";
    }
    
    public String getEndTimeStr(String strFormat){
        return (m_oData!=null)? m_oData.getEndTimeStr(strFormat): "";
    }
    
    /** 
     * 取得出错信息
     * @return 
     */ 
    public final String getErrorMessage() {
        // With nothing loaded, this returns the stored message as it is (which may be null) and
        // does not clear it. With data loaded, a non-empty stored message is returned once and
        // reset to "", so later calls fall through to the data object's own message. For example,
        // after copy fails with "源对象无效！", the first call returns that text and the second returns
        // the data object's message.
        if(m_oData == null)
            return m_strErrorMessage;
        else if ((m_strErrorMessage != null )&& (m_strErrorMessage.length() > 0)){
            String strMessage = m_strErrorMessage;
            m_strErrorMessage = "";
            return strMessage;
        } else
            return ((BaseObject)m_oData).getErrorMessage();
    }
    
    public long getGenTime(){
        return (m_oData!=null)? ((BaseObject)m_oData).getGenTime(): -1;
    }
    
    public String getGenTimeStr(){
        return (m_oData!=null)? ((BaseObject)m_oData).getGenTimeStr(): "";
    }
    
    public String getGenTimeStr(String strFormat){
        return (m_oData!=null)? ((BaseObject)m_oData).getGenTimeStr(strFormat): "";
    }
    
    /**
     * Final so that copy and the event code in subclasses can rely on -1 meaning nothing is
     * loaded.
     */
    public final long getID(){
    	return (m_oData!=null)? m_oData.getID(): -1L;
    }
    
    /**
     * Creates the manager only on the first call, using the provider and user manager fixed at
     * construction.
     */
    public com.business.b2c.lb.CatalogMgr getMgr() {
        if(m_objMgr==null)
            m_objMgr=B2CFactory.getCatalogMgr(m_strProviderName,m_objUserMgr);
        return m_objMgr;
    }
    
    public long getModTime(){
        return (m_oData!=null)? ((BaseObject)m_oData).getModTime(): -1;
    }
    
    public String getModTimeStr(){
        return (m_oData!=null)? ((BaseObject)m_oData).getModTimeStr(): "";
    }
    
    public String getModTimeStr(String strFormat){
        return (m_oData!=null)? ((BaseObject)m_oData).getModTimeStr(strFormat): "";
    }
    
    public String getName(){
    	return (m_oData!=null)? m_oData.getName(): "";
	}
    
    //获得下一个分类的ID
	public long getNextCatalogID() {
	    // Returns the following catalog's ID, or -1 when nothing is loaded or there is no
	    // following catalog.
	    com.business.b2c.lb.Catalog catalog = null;
	    if(m_oData!=null && ((catalog = m_oData.getNextCatalog())!=null))
	       return  catalog.getID();
	   else
		   return -1L;	
    }
    
    public String getNote(){
		return (m_oData != null)? m_oData.getNote(): "";
	}
    public long getOrder(){
        return (m_oData!=null)? m_oData.getOrder(): -1;
    }
    /**
     * Mirrors getNextCatalogID for the preceding catalog.
     */
    public long getPreviousCatalogID() { 	
	    com.business.b2c.lb.Catalog catalog = null;
	    if(m_oData!=null && ((catalog = m_oData.getPreviousCatalog())!=null))
	       return  catalog.getID();
	   else
		   return -1L;	
    }
    
    //取得属性
    public String[] getProp(String strProp) {
    	// The property value is cast to String[]; an empty array stands for nothing being loaded.
    	return (m_oData!=null)? (String[])m_oData.getProp(strProp): new String[0];
    }
    //将字符属性转换为Boolean
    public boolean getPropBoolean(String strProp,boolean bDefValue){
    	// Returns bDefValue both when nothing is loaded and, through the data object, when the
    	// property cannot be read.
    	return (m_oData!=null)? ((BaseObject)m_oData).getPropBoolean(strProp, bDefValue): bDefValue;
    }
    //将字符属性转换为double
    public double getPropDouble(String strProp, double dDefValue) {
    	// When nothing is loaded this returns -1, not dDefValue; the default only reaches the data
    	// object.
    	return (m_oData!=null)? ((BaseObject)m_oData).getPropDouble(strProp, dDefValue): -1d;
    }
    
    //将字符属性转换为Integer	
    public int getPropInt(String strProp, int nDefValue) {
        // As with the double getter, -1 is returned when nothing is loaded, whatever nDefValue is.
        return (m_oData!=null)? ((BaseObject)m_oData).getPropInt(strProp, nDefValue): -1;
    }
    //将字符属性转换为long 
    public long getPropLong(String strProp, long lDefValue) {
       // Returns -1 when nothing is loaded, whatever lDefValue is.
       return (m_oData!=null)? ((BaseObject)m_oData).getPropLong(strProp, lDefValue): -1;
    }
    /**
     * 取得属性名与其显示名称的映射
     * @return 键:属性名,值:名称
     */
	public Map getPropNameMap(){
        // Returns the map itself, so entries added by a caller immediately enable events for those
        // property names.
        return m_mapPropName;
    }
         
    //将字符属性转换为String 
    public String getPropString(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropString(strProp): "";
    }
    
    public String getPropString(String strProp, boolean bTrim) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropString(strProp,bTrim): "";
    }
    
    //将字符属性转换为text 
    public String getPropText(String strProp,boolean bTrim) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropText(strProp,bTrim): "";
    }
    
    //将字符属性转换为DateTime中的day
    public int getPropTimeDay(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeDay(strProp): -1;
    }
    
    //将字符属性转换为DateTime中的hour
    public int getPropTimeHour(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeHour(strProp): -1;
    }
    
    //将字符属性转换为DateTime中的minute
    public int getPropTimeMinute(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeMinute(strProp): -1;
    }
 
    //将字符属性转换为DateTime中的month 
    public int getPropTimeMonth(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeMonth(strProp): -1;
    }
    
    //将字符属性转换为DateTime中的second		
    public int getPropTimeSecond(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeSecond(strProp): -1;
    }
    
    //如果strProp对应的是日期,则得到它的字符串
    public String getPropTimeStr(String strProp) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeStr(strProp): "";
    }
	
    //如果strProp对应的是日期,则按strFormat格式得到它的字符串
    public String getPropTimeStr(String strProp,String strFormat) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeStr(strProp,strFormat): "";
    }
	
    //如果strProp对应的是日期,则得到它的字符串
	public String getPropTimeStr(String strProp,boolean bFull) {
		return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeStr(strProp,bFull): "";
    }
    
    //如果strProp对应的是日期,则按strFormat格式得到它的字符串
    public String getPropTimeStr(String strProp,String strFormat,boolean bFull) {
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeStr(strProp,strFormat,bFull): "";
    }
    
    //将字符属性转换为DateTime中的year
    public int getPropTimeYear(String strProp){
        return (m_oData!=null)? ((BaseObject)m_oData).getPropTimeYear(strProp): -1;
    }
    
    /**
     * 取得属性值含义的映射
     * @return 一个Map对象
     */	
	public java.util.Map getPropValueNameMap()	{
        // Stays null until setPropValueNameMap is called.
        return m_mapPropValueName;
    }
    
    //始终返回null
    public PropertyChangeEvent getPropertyChangeEvent() {
        return null;
    }
    
    //事件中心（可以获得log的对象） 
    public PropertyChangeSupport getPropertyChangeSupport() {
        // Callers can use this to add more listeners to the same support that the mutators fire
        // through.
        return m_objSupport;
    }    
    public java.lang.String getProviderName() {
        return m_strProviderName;
    }
    
    public long getStartTime(){
        return (m_oData!=null)? m_oData.getStartTime(): -1;
    }

    public String getStartTimeStr(){
        return (m_oData!=null)? m_oData.getStartTimeStr(): "";
    }
    
    public String getStartTimeStr(String strFormat){
        return (m_oData!=null)? m_oData.getStartTimeStr(strFormat): "";
    }
    
    /**
     * -1 means nothing is loaded.
     */
    public int getStatus(){
        return (m_oData!=null)? ((BaseObject)m_oData).getStatus(): -1;
    }
    
    public String getType(){
        return (m_oData!=null)? m_oData.getType(): "";
    }
    
    public long getUpID() {
    	return (m_oData!=null)? m_oData.getUpID(): -1L;
    }

    public java.util.Map getUserActionMap() {
        return m_mapUserAction;
    }

	/** 
	 * 取得当前内容所属用户ID 
	 * @return 
	 */ 
	public long getUserID()	{
		return (m_oData!=null)? m_oData.getUserID(): -1L;
    }
     
    /** 
     * 保存 
     * @return 
     */ 
    public boolean save()   {
    	// Returns false without setting an error message when nothing is loaded.
    	return (m_oData!=null)? ((BaseObject)m_oData).save(): false;
    }
        
    public long[] search(long nUpID,java.util.LinkedList lQSpecialSQL) {
    	// Needs no loaded data. Only the parent ID and the special SQL list come from the caller,
    	// and every other argument is fixed.
    	return getMgr().catalogIDs(nUpID,-1L,null,-1,null,-1,null,-1,-1L,-1,-1L,-1,-1,-1,lQSpecialSQL,1);
    }   
    
    /**
     * Setting -1 turns off event firing in every mutator of this instance.
     */
    public void setClassBaseActionID(int nClassID) throws ECException {
        m_nClassBaseActionID=nClassID;
    }
    
    public void setClassShowName(String strName) {
        m_strClassShowName=strName;
    }
    
    /**
     * The old end time is read before the change so that the event records both values.
     */
    public boolean setEndTime(long nEndTime){
        if(m_oData != null){
        	if (m_objSupport!=null && m_nClassBaseActionID!=-1){
 				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("结束时间",String.valueOf(m_oData.getEndTime()), String.valueOf(nEndTime),m_nClassBaseActionID+9));
 			}
            return m_oData.setEndTime(nEndTime);
        }
        setErrorMessage("对象没有初始化。");
        return false;
    }

	
	/**
	 * Stored until getErrorMessage reads it while data is loaded.
	 */
	public void setErrorMessage(String strError) {
		m_strErrorMessage = strError;		
	}
    
    /**
     * The old name is read before delegating, so it is not affected by the change.
     */
    public boolean setName(String strName){
		if(m_oData != null) {
			if (m_objSupport!=null && m_nClassBaseActionID!=-1){
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("类别名称",m_oData.getName(), strName,m_nClassBaseActionID+3));
			}  
			return m_oData.setName(strName);
		} 
		else {
			setErrorMessage("对象没有初始化。");
			return false;		
        }
	}
    //描述
    public boolean setNote(String strNote){
        // Logs the old and new note under offset 4 before delegating.
        if(m_oData != null) {
            if (m_objSupport!=null && m_nClassBaseActionID!=-1){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("类别说明",m_oData.getNote(), strNote,m_nClassBaseActionID+4));
            }  
            return  m_oData.setNote(strNote);
        }
        else {
            setErrorMessage("对象没有初始化。");
            return false;		
        }
    }     
    
	/**
	 * The order numbers are converted to strings for the event.
	 */
	public boolean setOrder(long nOrder) {
		if(m_oData != null) {
			if (m_objSupport!=null && m_nClassBaseActionID!=-1){
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("排列次序",String.valueOf(m_oData.getOrder()), String.valueOf(nOrder),m_nClassBaseActionID+11));
			} 
			return m_oData.setOrder(nOrder);
	    } else {
		   setErrorMessage("对象没有初始化。");
		   return false;		
	    }
    }
    
    /**
     * 设置属性值
    */
    public boolean setProp(String strProp,String strValue) {
        // All setProp-style methods share offset 102, so the log tells them apart only by property
        // name and values.
        if(m_oData != null) {	
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),((BaseObject)m_oData).getPropString(strProp),strValue,m_nClassBaseActionID+102));
            }            
            return m_oData.setProp(strProp,strValue);	           
        }
        else {
            setErrorMessage("对象没有初始化。");
            return false;
         }
    }   
    
    /**
     * The event is skipped when the new array equals the current one element by element, so an
     * unchanged value is not logged; the delegate is still called.
     */
    public boolean setProp(String strProp,String[] strValues) {
        if(m_oData != null) {	
            boolean bNoChange = Arrays.equals((String[])m_oData.getProp(strProp),strValues);
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null && (!bNoChange) ){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),(String[])m_oData.getProp(strProp),strValues,m_nClassBaseActionID+102));
            }            
            return m_oData.setProp(strProp,strValues);    		        
        }
        else {
            setErrorMessage("对象没有初始化。");
            return false;
         }
    }   
    
    /**
     * The old value is read with false as the default, so a property that is missing is logged as
     * false.
     */
    public boolean setPropBoolean(String strProp,boolean bValue){
        if(m_oData != null) {	
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),new Boolean(((BaseObject)m_oData).getPropBoolean(strProp,false)),new Boolean(bValue),m_nClassBaseActionID+102));
            }         
            return ((BaseObject)m_oData).setPropBoolean(strProp, bValue);
        }
        else {
            setErrorMessage("对象没有初始化。");
            return false;
         }
    }
    
    /**
     * The old value is read with -1 as the default, so a missing property is logged as -1.0.
     */
    public boolean setPropDouble(String strProp,double dValue) {
		if(m_oData != null) {	
			if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),new Double(((BaseObject)m_oData).getPropDouble(strProp,-1)),new Double(dValue),m_nClassBaseActionID+102));
			}      		
		    return ((BaseObject)m_oData).setPropDouble(strProp, dValue);
	    }
	    else {
		   setErrorMessage("对象没有初始化。");
		   return false;
	    }
    }
    
    //设置一个int类型的属性对象
  public boolean setPropInt(String strProp,int nValue){
    	// The old value is read with -1 as the default before the int is written.
    	if(m_oData != null) {	
            if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),new Integer(((BaseObject)m_oData).getPropInt(strProp,-1)),new Integer(nValue),m_nClassBaseActionID+102));
    	   }      		
    	    return ((BaseObject)m_oData).setPropInt(strProp, nValue);
    	}
    	else {
    		setErrorMessage("对象没有初始化。");
  	        return false;
  	    }
  }
  
  /**
   * The old value is read with -1 as the default before the long is written.
   */
  public boolean setPropLong(String strProp,long lValue){
	   if(m_oData != null) {	
           if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
               m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),new Long(((BaseObject)m_oData).getPropLong(strProp,-1)),new Long(lValue),m_nClassBaseActionID+102));
   	    }      		
           return ((BaseObject)m_oData).setPropLong(strProp, lValue);
	   }
	   else {
		    setErrorMessage("对象没有初始化。");
		    return false;
	   }
  }

   
    /**
     * 设置属性名与其显示名称的映射
     * @param mapPropName 键:属性名,值:名称
     */
    public void setPropNameMap(java.util.Map mapPropName){
        // Replaces the whole map, and so changes which properties produce events from then on.
        m_mapPropName=mapPropName;
    }
    
   /**
    * The old value is read as an untrimmed string before the change.
    */
   public boolean setPropString(String strProp,String strValue){
    	 if(m_oData != null) {	
			if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),((BaseObject)m_oData).getPropString(strProp),strValue,m_nClassBaseActionID+102));
			}      		
		    return ((BaseObject)m_oData).setPropString(strProp, strValue);
    	 }
    	 else {
			setErrorMessage("对象没有初始化。");
			return false;
         }
   } 
 
   /**
    * The old value is read as trimmed text, matching how deletePropText reports it.
    */
   public boolean setPropText(String strProp,String strValue){
      	if(m_oData != null) {	
          if (m_objSupport!=null && m_nClassBaseActionID!=-1 && m_mapPropName.get(strProp)!=null){
              m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam(m_mapPropName.get(strProp).toString(),((BaseObject)m_oData).getPropText(strProp,true),strValue,m_nClassBaseActionID+102));
         }      		
          return ((BaseObject)m_oData).setPropText(strProp, strValue);
         }
      	else {
			setErrorMessage("对象没有初始化。");
		    return false;
          }
    }
    
    /**
     * 设置属性值含义的映射
     * @param mapPropValueName
     */	    
    public void setPropValueNameMap(Map mapPropValueName){
        // Only stored here; no method in this class reads it.
        m_mapPropValueName = mapPropValueName;
    }
    
    //不做任何处理
    public void setPropertyChangeEvent(PropertyChangeEvent objEvent) {
    	
    }
    
    /**设置log管理接口
     * @param objSupport
     */
    public void setPropertyChangeSupport(PropertyChangeSupport objSupport) {
        // Attaching a support here turns on events for wrappers built without refresh, as long as
        // the base action ID is not -1.
        m_objSupport=objSupport;
    }   
    
    /**
     * Logs the old and new start times under offset 8 before delegating.
     */
    public boolean setStartTime(long nStartTime){
    	if(m_oData != null) {
    		if (m_objSupport!=null && m_nClassBaseActionID!=-1){
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("开始时间",String.valueOf(m_oData.getStartTime()), String.valueOf(nStartTime),m_nClassBaseActionID+8));
			}      		
    		return m_oData.setStartTime(nStartTime);
    	}
    	else {
			setErrorMessage("对象没有初始化。");
			return false;
        }
    }
    
    /**设置状态
     * @param nStatus
     */
    public boolean setStatus(int nStatus) {
    	// The status is read through the BaseObject view for the event's old value.
    	if(m_oData != null) {
    		if (m_objSupport!=null && m_nClassBaseActionID!=-1){
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("状态",String.valueOf(((BaseObject)m_oData).getStatus()), String.valueOf(nStatus),m_nClassBaseActionID+5));
			}      		
    		return ((BaseObject)m_oData).setStatus(nStatus);
    	}
    	else {
    		setErrorMessage("对象没有初始化。");
        	return false;
        }
    }
    //类别
    public boolean setType(String strType){
        // Logs the old and new type under offset 12 before delegating.
        if(m_oData != null) {
            if (m_objSupport!=null && m_nClassBaseActionID!=-1){
                m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("类别类型",m_oData.getType(), strType,m_nClassBaseActionID+12));
            }                 
            return m_oData.setType(strType);
        }
        else {
            setErrorMessage("对象没有初始化。");
            return false;		
        }
    }   
    //直接上级
    public boolean setUp(long nUpID){
    	// Returns true only when the parent was cleared or a parent found by ID was set.
    	if(m_oData != null) {
    		if (m_objSupport!=null && m_nClassBaseActionID!=-1){
				// The old and new values are parent IDs. The event is fired before the new parent
				// is looked up, so it is logged even when nUpID does not exist.
				m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("当前对象的上级ID",String.valueOf(m_oData.getUpID()), String.valueOf(nUpID),m_nClassBaseActionID+13));
			}      		
    		try {
                // Any non-positive ID detaches the catalog from its parent instead of being looked
                // up.
                if(nUpID <= 0)
                    m_oData.setUp(null);
                else {
                	com.business.b2c.lb.Catalog objUp = null;
                    // A parent that does not exist leaves the current parent unchanged and reports
                    // the manager's error.
                    if((objUp=getMgr().getCatalog(nUpID)) != null)
                        m_oData.setUp(objUp);
                    else {
                        setErrorMessage(getMgr().getErrorMessage());
                        return false;
                    }
                }
                return true;
            }  
    		catch (Exception e) {
                setErrorMessage(String.valueOf(e));
                return false;
    		}
    	}
    	else {
            setErrorMessage("对象没有初始化。");
            return false;		
    	}
    }
    
    /**设置userActionMap定义的事件,事件ID须在199到499之间
     * @param mapUserActionMap
     */
    public void setUserActionMap(Map mapUserActionMap) throws ECException {
        // The map is stored before its values are checked, so it stays assigned even when an
        // ECException is thrown. A null map clears it without any checks.
        Collection cActionIDs = ((mapUserActionMap!=null))? mapUserActionMap.values(): null;
        Iterator it =(cActionIDs!=null)? cActionIDs.iterator(): null;
        m_mapUserAction = mapUserActionMap;
        long lAction;
        while(it!=null && it.hasNext()) {
            try {
                // Each value must be a Long. Any other value is logged as an error, becomes -1,
                // and then fails the range check.
                lAction =((Long)it.next()).longValue();
            } catch(Exception e) {
                lAction=-1;
                ((Category)logger).error("事件ID格式有误");
            }            
            // The bounds are inclusive: 199 and 499 pass, while 198 or 500 throw.
            if(lAction<199 || lAction>499)		
                throw new ECException("用户自定义事件ID冲突",100);
        }
    }
    
    //设置用户ID  	
	public boolean setUserID(long nUserID){
	    // Logs the old and new owning user ID under offset 10 before delegating.
	    if(m_oData != null) {
			if (m_objSupport!=null && m_nClassBaseActionID!=-1){
			    m_objSupport.firePropertyChange(m_objEvent.initPropChangeParam("所属用户",String.valueOf(m_oData.getUserID()), String.valueOf(nUserID),m_nClassBaseActionID+10));
			}      		
	        return m_oData.setUserID(nUserID);
	    }
	    else {
	        setErrorMessage("对象没有初始化。");
	        return false;
	    }
	}
}
