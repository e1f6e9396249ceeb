/*
 * Holds one row of the ATTACHS table together with a map of extended properties keyed by name,
 * whose values are String arrays. That map is loaded lazily through AttachHelper on the first
 * property read or write, using this object's data source, pool and provider names. Each write
 * goes into the full map and also into one of two change maps: keys absent from the loaded data
 * land in the new-key map, and keys already loaded land in the modified map. getProp(int) and
 * setProp(int, Hashtable) expose and replace the three maps by number.
 */
package com.ecommerce.data;

import com.ecommerce.helper.AttachHelper;

import java.sql.Types;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class Attach extends ParentObject {
	public static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Attach.class);

	private int ATTACH_ID = 0;

	private int REF_TYPE = 1;

	private int REF_ID = 2;
	
	private int ATTACH_LINK = 3;

	private int CREATE_DAY = 4;
	
	private int ATTACHMENT_ID = 5;
	
	private int FILE_NAME = 6;

	/**
	 * Column names and JDBC types are shared static arrays in slot order, matching the index
	 * constants above.
	 */
	private static final String[] PARAMETER_NAMES = { "ATTACH_ID", "REF_TYPE",
			"REF_ID", "ATTACH_LINK", "CREATE_DAY", "ATTACHMENT_ID", "FILE_NAME" };
	private static final int[] PARAMETER_TYPES = { Types.INTEGER, Types.INTEGER,
			Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR };

	public Attach() {
		super("ATTACHS", "S_ATTACH_ID", PARAMETER_NAMES, PARAMETER_TYPES);
	}

	/**
	 * The three names are kept by ParentObject and passed to every AttachHelper created for
	 * property loading.
	 */
	public Attach(String dataSource, String dbPoolName, String providerName) {
		super("ATTACHS", "S_ATTACH_ID", PARAMETER_NAMES, PARAMETER_TYPES,
				dataSource, dbPoolName, providerName);
	}
	
	/**
	 * Returns the stored array itself, or an empty array for a null or unknown key.
	 */
	public String[] getArrayProp (String key) {
		if(key == null) return new String[]{};
		if (m_lstProp == null) {
			AttachHelper objHelper = new AttachHelper(
					getDataSource(), getDbPoolName(), getProviderName());
			m_lstProp = objHelper.getProp(this);
		}
		if(m_lstProp.containsKey(key))
			return (String[]) m_lstProp.get(key);
		else
			return new String[]{};
	}

	public String getAttachId() {
		return getParameter(ATTACH_ID);
	}

	public String getAttachLink() {
		return getParameter(ATTACH_LINK);
	}

	public String getAttachmentId(){
		return getParameter(ATTACHMENT_ID);
	}

	public String getCreateDay() {
		return getParameter(CREATE_DAY);
	}
	
	public String getFileName() {
		return getParameter(FILE_NAME);
	}

	public java.util.Hashtable getProp() {
		if (m_lstProp == null) {
			if (logger.isDebugEnabled())
				logger.debug("未加载扩展属性!");
			AttachHelper objHelper = new AttachHelper(
					getDataSource(), getDbPoolName(), getProviderName());
			if (m_lstProp == null)
				m_lstProp = objHelper.getProp(this);
		}
		return m_lstProp;
	}

	public java.util.Hashtable getProp(int type) {
		java.util.Hashtable hash = null;
		if (m_lstProp == null) {
			if (logger.isDebugEnabled())
				logger.debug("未加载扩展属性!");
			AttachHelper objHelper = new AttachHelper(
					getDataSource(), getDbPoolName(), getProviderName());
			if (m_lstProp == null)
				m_lstProp = objHelper.getProp(this);
		}
		// 0 or any unknown number gives the full map, 1 gives the modified keys and 2 gives the
		// added keys. The change maps stay null until a setter first records into them.
		switch (type) {
		case 0:
			hash = m_lstProp;
			break;
		case 1:
			hash = m_lstPropMod;
			break;
		case 2:
			hash = m_lstPropNew;
			break;
		default:
			hash = m_lstProp;
			break;
		}
		return hash;
	}

	public String getProp(String key) {
		if (key == null)
			return "";
		if (m_lstProp == null) {
			AttachHelper objHelper = new AttachHelper(
					getDataSource(), getDbPoolName(), getProviderName());
			if (m_lstProp == null)
				m_lstProp = objHelper.getProp(this);
		}
		if (m_lstProp.containsKey(key)) {
			try {
				String[] obj;
				obj = (String[]) m_lstProp.get(key);
				// Only the first value is returned, and an empty array gives "".
				return obj.length > 0 ? obj[0] : "";
			} catch (Exception e) {
				if (logger.isEnabledFor(org.apache.log4j.Level.ERROR))
					logger.error("获取单个属性异常。", e);
				// A value stored as a plain String fails the cast above and is returned directly.
				return (String) m_lstProp.get(key);
			}
		} else {
			return "";
		}
	}

	public String getRefId() {
		return getParameter(REF_ID);
	}

	public String getRefType() {
		return getParameter(REF_TYPE);
	}
	
	/**
	 * Full property map, which stays null until it is loaded; the change maps below are created on
	 * the first write.
	 */
	private Hashtable m_lstProp = null;

	
	private Hashtable m_lstPropMod = null;

	private Hashtable m_lstPropNew = null;
	
	public void setArrayProp(String key, String[] value) {
		if(key == null || value == null) return;
		if (m_lstProp == null) {
			AttachHelper objHelper = new AttachHelper(
					getDataSource(), getDbPoolName(), getProviderName());
			m_lstProp = objHelper.getProp(this);
		}
		// 不存在就新增
		if((m_lstPropNew != null && m_lstPropNew.containsKey(key)) || !m_lstProp.containsKey(key)){ 
			if(m_lstPropNew == null) m_lstPropNew = new Hashtable();
			m_lstPropNew.remove(key);
			m_lstPropNew.put(key, value);
		}else{
			if(m_lstPropMod == null) m_lstPropMod = new Hashtable();
			m_lstPropMod.remove(key);
			m_lstPropMod.put(key, value);					
		}
		// The full map is updated in both branches, so later reads see the new value.
		m_lstProp.remove(key);
		m_lstProp.put(key, value);
	}

	public void setAttachId(String attachId) {
		setParameter(ATTACH_ID, attachId);
	}

	public void setAttachLink(String attachLink) {
		setParameter(ATTACH_LINK, attachLink);
	}

	public void setAttachmentId(String attachmentId) {
		setParameter(ATTACHMENT_ID, attachmentId);
	}

	public void setCreateDay(String createDay) {
		setParameter(CREATE_DAY, createDay);
	}
	
	public void setFileName(String fileName) {
		setParameter(FILE_NAME, fileName);
	}

	/**
	 * Replaces a map outright without loading anything, and numbers other than 0, 1 and 2 are
	 * ignored.
	 */
	public void setProp(int i, Hashtable hashtable) {
		switch (i) {
		case 0:
			m_lstProp = hashtable;
			break;
		case 1:
			m_lstPropMod = hashtable;
			break;
		case 2:
			m_lstPropNew = hashtable;
			break;
		default:
			break;
		}
	}
	
	public void setProp(String key, String value) {
		// A null key or value is ignored, and the single value is wrapped in a one-element array.
		if(key == null || value == null) return;
		if (m_lstProp == null) {
			AttachHelper objHelper = new AttachHelper(
					getDataSource(), getDbPoolName(), getProviderName());
			m_lstProp = objHelper.getProp(this);
		}
		
		// A key already in the new map stays there. With loaded keys {a}, setting b twice leaves b
		// only in the new map, while setting a records it as modified.
		if((m_lstPropNew != null && m_lstPropNew.containsKey(key)) || !m_lstProp.containsKey(key)){ 
			if(m_lstPropNew == null) m_lstPropNew = new Hashtable();
			m_lstPropNew.remove(key);
			m_lstPropNew.put(key, new String[]{value});
		}else{
			if(m_lstPropMod == null) m_lstPropMod = new Hashtable();
			m_lstPropMod.remove(key);
			m_lstPropMod.put(key, new String[]{value});					
		}
		m_lstProp.remove(key);
		m_lstProp.put(key, new String[]{value});		
	}

	public void setRefId(String refId) {
		setParameter(REF_ID, refId);
	}

	public void setRefType(String refType) {
		setParameter(REF_TYPE, refType);
	}
}
