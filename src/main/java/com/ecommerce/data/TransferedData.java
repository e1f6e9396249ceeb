/*
 * Maps one row of the TRANSFEREDDATAS table onto the parameter arrays inherited from ParentObject,
 * using fixed integer indices so that each typed getter and setter reads or writes one slot as a
 * string. Date getters reformat stored values through Utility, and a few setters validate numeric
 * input before storing it. A second store of named, multi-valued extra properties is loaded lazily
 * from TransferedDataHelper on first use. It is kept in three tables: all current values, values
 * changed from loaded ones, and newly added names. Other helpers supply attachments, the receiver
 * list and the sender's organization; when a provider name is set, each helper is built for that
 * provider.
 */
package com.ecommerce.data;

import cn.net.nvq.base.Organization;

import com.ecommerce.helper.AttachHelper;
import com.ecommerce.helper.TransferToUserHelper;
import com.ecommerce.helper.TransferedDataHelper;
import com.ecommerce.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 传送数据。
 */
public class TransferedData extends ParentObject {

	public static final long serialVersionUID = 0x1L;
	/**
	 * Caches the Class object used as the logger's category; the logger initializer below fills it
	 * in when it reads it as null.
	 */
	static Class transferedDataClass;
	/**
	 * The logger category is this class, resolved by name through loadClass when
	 * transferedDataClass is still null, so the logger and the cached Class are set together
	 * during class initialization.
	 */
	private static final Logger logger = Logger
			.getLogger(transferedDataClass != null ? transferedDataClass
					: (transferedDataClass = loadClass("com.ecommerce.data.TransferedData")));

	/**
	 * Resolves a class by its fully qualified name and turns a ClassNotFoundException into
	 * NoClassDefFoundError, an Error, so a failure surfaces while this class initializes rather
	 * than as a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * 档案数据ID
	 */
	private int TD_ID = 0;
	/**
	 * 标题
	 */
	private int TITLE = 1;
	/**
	 * 选择文件内容
	 */
	private int CONTENT = 2;
	/**
	 * 描述
	 */
	private int DESCRIPTION = 3;
	/**
	 * 逻辑类型
	 */
	private int LOGIC_TYPE = 4;
	/**
	 * 数据类型
	 */
	private int DATA_TYPE = 5;
	/**
	 * 来自用户（ID）
	 */
	private int FROM_USER = 6;
	/**
	 * 审核状态
	 */
	private int APPROVE_STATUS = 7;
	/**
	 * 下载状态
	 */
	private int DOWNLOAD_STATUS = 8;
	/**
	 * 链接地址
	 */
	private int URL = 9;
	/**
	 * 创建人
	 */
	private int CREATED_BY = 10;
	/**
	 * 创建时间
	 */
	private int CREATED_DATE = 11;
	/**
	 * 审核人
	 */
	private int APPROVED_BY = 12;
	/**
	 * 审核时间
	 */
	private int APPROVED_DATE = 13;
	/**
	 * 下载人
	 */
	private int DOWNLOADED_BY = 14;
	/**
	 * 下载时间
	 */
	private int DOWNLOADED_DATE = 15;
	/**
	 * 收集状态
	 */
	private int GATHER_STATUS = 16;
	/**
	 * 收集人
	 */
	private int GATHERED_BY = 17;
	/**
	 * 收集日期
	 */
	private int GATHERED_DATE = 18;
	/**
	 * 档号
	 */
	private int FILE_NUMBER = 19;
	/**
	 * 关键字
	 */
	private int KEY_WORD = 20;
	/**
	 * 删除标志 1-已删除
	 */
	private int DEL_FLAG = 21;
	/**
	 * 查阅标志
	 */
	private int READ_FLAG = 22;
	/**
	 * 目标email地址
	 */
	private int TO_EMAIL_ADDR = 23;
	/**
	 * 备用字符串 1
	 */
	private int BY_C1 = 24;
	/**
	 * 备用字符串 2
	 */
	private int BY_C2 = 25;
	/**
	 * 备用字符串 3
	 */
	private int BY_C3 = 26;
	/**
	 * 备用字符串 4
	 */
	private int BY_C4 = 27;
	/**
	 * 备用字符串 5
	 */
	private int BY_C5 = 28;
	/**
	 * 备用数字 1
	 */
	private int BY_N1 = 29;
	/**
	 * 备用数字 2
	 */
	private int BY_N2 = 30;
	/**
	 * 备用数字 3
	 */
	private int BY_N3 = 31;
	/**
	 * 备用数字 4
	 */
	private int BY_N4 = 32;
	/**
	 * 备用数字 5
	 */
	private int BY_N5 = 33;
	/**
	 * 备用日期 1
	 */
	private int BY_D1 = 34;
	/**
	 * 备用日期 2
	 */
	private int BY_D2 = 35;
	/**
	 * 备用日期 3
	 */
	private int BY_D3 = 36;
	/**
	 * 备用日期 4
	 */
	private int BY_D4 = 37;
	/**
	 * 备用日期 5
	 */
	private int BY_D5 = 38;
	/**
	 * 参数数量。
	 */
	private int NUMPARAMETERS = 39;
	/**
	 * 附加属性。
	 */
	private Hashtable m_lstProp = null;
	/**
	 * 修改的附加属性。
	 */
	private Hashtable m_lstPropMod = null;
	/**
	 * 新的附加属性。
	 */
	private Hashtable m_lstPropNew = null;

	/**
	 * The index fields are instance initializers, so they already hold their values when this body
	 * runs. The names array must list the columns in the same order as those indices, since slot i
	 * of every parameter array belongs to name i. NUMPARAMETERS is 39, one past the last index
	 * BY_D5 = 38. The empty value and type arrays are installed before setParameterTypes() fills
	 * the type slots by index.
	 */
	public TransferedData() {
		setTableName("TRANSFEREDDATAS");
		setSequenceName("S_TD_ID");
		setParameterNames(new String[] { "TD_ID", "TITLE", "CONTENT",
				"DESCRIPTION", "LOGIC_TYPE", "DATA_TYPE", "FROM_USER",
				"APPROVE_STATUS", "DOWNLOAD_STATUS", "URL", "CREATED_BY",
				"CREATED_DATE", "APPROVED_BY", "APPROVED_DATE",
				"DOWNLOADED_BY", "DOWNLOADED_DATE", "GATHER_STATUS",
				"GATHERED_BY", "GATHERED_DATE", "FILE_NUMBER", "KEY_WORD",
				"DEL_FLAG", "READ_FLAG", "TO_EMAIL_ADDR", "BY_C1", "BY_C2",
				"BY_C3", "BY_C4", "BY_C5", "BY_N1", "BY_N2", "BY_N3", "BY_N4",
				"BY_N5", "BY_D1", "BY_D2", "BY_D3", "BY_D4", "BY_D5" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	/**
	 * Calls this() first so the table, sequence and arrays exist before the provider name is
	 * stored; the lazy loaders and helper-based methods below then pick the provider-specific
	 * helper constructors.
	 */
	public TransferedData(String providerName) {
		this();
		setProviderName(providerName);
	}

	/**
	 * 审核状态
	 */
	public String getApproveStatus() {
		return getParameter(APPROVE_STATUS);
	}

	/**
	 * 审核人
	 */
	public String getApprovedBy() {
		return getParameter(APPROVED_BY);
	}

	/**
	 * 审核时间
	 */
	public String getApprovedDate() {
		// Passes the stored value through Utility.convertToDefaultDateFormat, unlike
		// getApprovedDate(String), which hands back the raw value when no pattern is given.
		return Utility.convertToDefaultDateFormat(getParameter(APPROVED_DATE));
	}

	/**
	 * 审核时间
	 * 
	 * @param pattern
	 *            ：时间格式化字符串。
	 */
	public String getApprovedDate(String pattern) {
		// A null or empty pattern skips formatting and returns the value as stored; for example
		// getApprovedDate("") equals getParameter(APPROVED_DATE).
		if (pattern != null && pattern.length() > 0)
			return Utility.formatDate(getParameter(APPROVED_DATE), pattern);
		else
			return getParameter(APPROVED_DATE);
	}

	/**
	 * 根据特性名称获取多个值。
	 */
	public String[] getArrayProp(String propName) {
		// A null name yields an empty array rather than null, so callers can loop over the result
		// without a check.
		if (propName == null)
			return new String[0];
		// First access loads the whole property table for this record from TransferedDataHelper;
		// later calls reuse it, so values written with setProp or setArrayProp are what this
		// returns.
		if (m_lstProp == null)
			if (getProviderName() != null)
				m_lstProp = (new TransferedDataHelper(getProviderName()))
						.getProp(this);
			else
				m_lstProp = (new TransferedDataHelper()).getProp(this);
		// Entries are cast to String[]; a name missing from the table also gives an empty array.
		if (m_lstProp.containsKey(propName))
			return (String[]) m_lstProp.get(propName);
		else
			return new String[0];
	}

	/**
	 * 取得所有附件
	 */
	public List getAttachs() {
		List attachs = null;

		try {
			// With a provider set, the helper is built from this object's data source, pool name
			// and provider; otherwise the default helper is used. Both look up attachments by the
			// fixed first argument "1" and this record's ID.
			if (getProviderName() != null) {
				AttachHelper helper = new AttachHelper(getDataSource(),
						getDbPoolName(), getProviderName());
				attachs = helper.get("1", this.getTdId());
			} else {
				AttachHelper helper = new AttachHelper();
				attachs = helper.get("1", this.getTdId());
			}
		} catch (Exception e) {
			// Any failure is logged and replaced by an empty list, so the error path never returns
			// null.
			logger.error("获取附件异常。", e);
			attachs = new ArrayList();
		}

		return attachs;
	}

	/**
	 * 备用字符串 1
	 */
	public String getByC1() {
		return getParameter(BY_C1);
	}

	/**
	 * 备用字符串 2
	 */
	public String getByC2() {
		return getParameter(BY_C2);
	}

	/**
	 * 备用字符串 3
	 */
	public String getByC3() {
		return getParameter(BY_C3);
	}

	/**
	 * 备用字符串 4
	 */
	public String getByC4() {
		return getParameter(BY_C4);
	}

	/**
	 * 备用字符串 5
	 */
	public String getByC5() {
		return getParameter(BY_C5);
	}

	/**
	 * 备用日期 1
	 */
	public String getByD1() {
		// All five spare date getters reformat the raw stored value through
		// Utility.convertToDefaultDateFormat, while their setters store the string as given.
		return Utility.convertToDefaultDateFormat(getParameter(BY_D1));
	}

	/**
	 * 备用日期 2
	 */
	public String getByD2() {
		return Utility.convertToDefaultDateFormat(getParameter(BY_D2));
	}

	/**
	 * 备用日期 3
	 */
	public String getByD3() {
		return Utility.convertToDefaultDateFormat(getParameter(BY_D3));
	}

	/**
	 * 备用日期 4
	 */
	public String getByD4() {
		return Utility.convertToDefaultDateFormat(getParameter(BY_D4));
	}

	/**
	 * 备用日期 5
	 */
	public String getByD5() {
		return Utility.convertToDefaultDateFormat(getParameter(BY_D5));
	}

	/**
	 * 备用数字 1
	 */
	public String getByN1() {
		return getParameter(BY_N1);
	}

	/**
	 * 备用数字 2
	 */
	public String getByN2() {
		return getParameter(BY_N2);
	}

	/**
	 * 备用数字 3
	 */
	public String getByN3() {
		return getParameter(BY_N3);
	}

	/**
	 * 备用数字 4
	 */
	public String getByN4() {
		return getParameter(BY_N4);
	}

	/**
	 * 备用数字 5
	 */
	public String getByN5() {
		return getParameter(BY_N5);
	}

	/**
	 * 选择文件内容
	 */
	public String getContent() {
		return getParameter(CONTENT);
	}

	/**
	 * 创建人
	 */
	public String getCreatedBy() {
		return getParameter(CREATED_BY);
	}

	/**
	 * 创建时间
	 */
	public String getCreatedDate() {
		// Unlike the other date getters, this uses an explicit pattern with a 12-hour clock and an
		// AM/PM marker; a value at 14:05:09 comes back as 02:05:09 followed by the marker.
		return Utility.formatDate(getParameter(CREATED_DATE),
				"yyyy-MM-dd hh:mm:ss a");
	}

	/**
	 * 数据类型
	 */
	public String getDataType() {
		return getParameter(DATA_TYPE);
	}

	/**
	 * 删除标志 1-已删除
	 */
	public String getDelFlag() {
		return getParameter(DEL_FLAG);
	}

	/**
	 * 描述
	 */
	public String getDescription() {
		return getParameter(DESCRIPTION);
	}

	/**
	 * 下载状态
	 */
	public String getDownloadStatus() {
		return getParameter(DOWNLOAD_STATUS);
	}

	/**
	 * 下载人
	 */
	public String getDownloadedBy() {
		return getParameter(DOWNLOADED_BY);
	}

	/**
	 * 下载时间
	 */
	public String getDownloadedDate() {
		return Utility.convertToDefaultDateFormat(getParameter(DOWNLOADED_DATE));
	}

	/**
	 * 档号
	 */
	public String getFileNumber() {
		return getParameter(FILE_NUMBER);
	}

	/**
	 * 来自用户（ID）
	 */
	public String getFromUser() {
		return getParameter(FROM_USER);
	}

	/**
	 * 收集状态
	 */
	public String getGatherStatus() {
		return getParameter(GATHER_STATUS);
	}

	/**
	 * 收集人
	 */
	public String getGatheredBy() {
		return getParameter(GATHERED_BY);
	}

	/**
	 * 收集日期
	 */
	public String getGatheredDate() {
		return Utility.convertToDefaultDateFormat(getParameter(GATHERED_DATE));
	}

	/**
	 * 关键字
	 */
	public String getKeyWord() {
		return getParameter(KEY_WORD);
	}

	/**
	 * 逻辑类型
	 */
	public String getLogicType() {
		return getParameter(LOGIC_TYPE);
	}

	/**
	 * 获取附加属性列表。
	 */
	public Hashtable getProp() {
		// Same lazy load as the other property accessors, logged at debug level; the live field is
		// returned, so changes the caller makes to it show up in later getProp calls.
		if (m_lstProp == null) {
			logger.debug("未加载扩展属性!");
			if (getProviderName() != null)
				m_lstProp = (new TransferedDataHelper(getProviderName()))
						.getProp(this);
			else
				m_lstProp = (new TransferedDataHelper()).getProp(this);
		}
		return m_lstProp;
	}

	/**
	 * 获取匹配类型的特性列表。
	 * 
	 * @param propType
	 *            ：附加属性类型。
	 */
	public Hashtable getProp(int propType) {
		if (m_lstProp == null) {
			logger.debug("未加载扩展属性!");
			if (getProviderName() != null)
				m_lstProp = (new TransferedDataHelper(getProviderName()))
						.getProp(this);
			else
				m_lstProp = (new TransferedDataHelper()).getProp(this);
		}
		// Type 0 is the full table, 1 the table of changed entries and 2 the table of new entries;
		// any other value falls back to the full table. Tables 1 and 2 are returned as they are,
		// so they stay null until setProp, setArrayProp or setProp(int, Hashtable) creates or
		// assigns them.
		switch (propType) {
		case 0:
			return m_lstProp;

		case 1:
			return m_lstPropMod;

		case 2:
			return m_lstPropNew;
		}
		return m_lstProp;
	}

	/**
	 * 根据特性名称获取单个值。
	 * 
	 * @param propName
	 *            ：特性名称。
	 */
	public String getProp(String propName) {
		if (propName == null)
			return "";
		if (m_lstProp == null)
			if (getProviderName() != null)
				m_lstProp = (new TransferedDataHelper(getProviderName()))
						.getProp(this);
			else
				m_lstProp = (new TransferedDataHelper()).getProp(this);
		// Values are normally String[] and only the first element is returned, or "" if the array
		// is empty. If the stored value is a plain String, the cast throws ClassCastException,
		// which is logged, and the String itself is returned. For example {"a","b"} gives "a",
		// while a stored "x" gives "x" after a logged error.
		if (m_lstProp.containsKey(propName))
			try {
				String values[] = (String[]) m_lstProp.get(propName);
				return values.length > 0 ? values[0] : "";
			} catch (Exception exception) {
				logger.error("获取单个属性异常。", exception);
				return (String) m_lstProp.get(propName);
			}
		else
			return "";
	}

	/**
	 * 查阅标志
	 */
	public String getReadFlag() {
		return getParameter(READ_FLAG);
	}

	/**
	 * 档案数据ID
	 */
	public String getTdId() {
		return getParameter(TD_ID);
	}

	/**
	 * 标题
	 */
	public String getTitle() {
		return getParameter(TITLE);
	}

	/**
	 * 目标email地址
	 */
	public String getToEmailAddr() {
		return getParameter(TO_EMAIL_ADDR);
	}

	/**
	 * 检查接收者状态：若有接收者对应的组织机构无效则返回 "-1"，否则返回 null。
	 * 
	 * @param category
	 *            ：类型，仅用于日志。
	 */

	public String getToUserStatus(int category) {
		// This returns "-1" as soon as one receiver's organisation has an ID of 0 or less, or if an
		// exception was logged. It returns null if all are valid or if there are no receivers.
		String status = null;
		TransferToUserHelper helper = null;
		// The receiver helper follows the same provider rule as the property loaders.
		if (getProviderName() != null) {
			helper = new TransferToUserHelper(getProviderName());
		} else {
			helper = new TransferToUserHelper();
		}
		try {
			List receivers = helper.getReceivers(this.getTdId());
			for (int i = 0; i < receivers.size(); i++) {
				TransferToUser ttu = null;
				ttu = (TransferToUser) receivers.get(i);
				// Null entries in the receiver list are skipped and do not affect the result.
				if (ttu == null) {
					continue;
				}
				// A receiver ID that is not numeric throws here. The loop ends and "-1" is
				// returned.
				Organization org = new Organization("", Long.parseLong(ttu
						.getToUser()));
				if (org.getID() <= 0) {
					status = "-1";
					break;
				}
			}
		} catch (Exception e) {
			logger.error((new StringBuffer())
					.append("获取TOUSER类型为 ").append(category).append(" 出现异常！")
					.toString(), e);
			status = "-1";
		}
		return status;
	}

	/**
	 * 链接地址
	 */
	public String getUrl() {
		return getParameter(URL);
	}

	/**
	 * 根据当前用户及其所属的组织机构的类型获取其上级相应的机构对象。 如果参数为空值、或者为0长度的字符串，则返回此组织机构的上级机构对象。
	 * 
	 * @param orgType
	 *            ：组织机构的类型。
	 * 
	 * @return 若成功，则为用户所属的相应类型的上级机构对象、失败则为：new Organization("",-2)
	 */
	public Organization getUserOrg(String orgType) {
		// FROM_USER must hold a numeric ID; a null, empty or non-numeric value throws
		// NumberFormatException, which lands in the catch below and yields the -2 result.
		try {
			Organization organization = new Organization("", Long
					.parseLong(getFromUser()));
			// An organization for which isDeptEntity() is true is returned directly, without
			// looking upward.
			if (organization.isDeptEntity())
				return organization;
			Organization upOrganization = null;
			// A non-empty orgType asks for the nearest superior of that type, passing false as the
			// second argument; otherwise the immediate superior is taken.
			if (orgType != null && orgType.length() > 0)
				upOrganization = organization.getUpOrganization(orgType, false);
			else
				upOrganization = organization.getUpOrganization();
			if (upOrganization != null) {
				// Prefers the superior's getFactOrg() when it exists and has an ID of zero or
				// more; a null or negative-ID result falls back to the superior itself.
				Organization factOrg = upOrganization.getFactOrg();
				if (factOrg != null && factOrg.getID() >= 0L)
					return factOrg;
				else
					return upOrganization;
			}
			// Reached only when no superior was found; the starting organization's error text is
			// logged before the -2 fallback.
			logger.fatal((new StringBuffer()).append("无法获取用户上级。")
					.append(organization.getErrorMessage()).toString());
		} catch (Exception exception) {
			logger.fatal("获取用户所属机构机构对象异常。", exception);
		}
		return new Organization("", -2L);
	}

	/**
	 * 是否已经删除。
	 */
	public boolean isDeleted() {
		String delFlag = getParameter(DEL_FLAG);
		// Only the exact string "1" counts as deleted; null, "0" or " 1" all return false, and
		// calling equals on the literal keeps a null flag from throwing.
		return "1".equals(delFlag);
	}

	/**
	 * 审核状态
	 * 
	 * @param approveStatus
	 *            审核状态
	 */
	public void setApproveStatus(String approveStatus) {
		setParameter(APPROVE_STATUS, approveStatus);
	}

	/**
	 * 审核人
	 */
	public void setApprovedBy(String approvedBy) {
		setParameter(APPROVED_BY, approvedBy);
	}

	/**
	 * 审核时间
	 */
	public void setApprovedDate(String approvedDate) {
		setParameter(APPROVED_DATE, approvedDate);
	}

	/**
	 * 设置多个属性值。
	 * 
	 * @param propName
	 *            ：属性名称。
	 * @param values
	 *            ：属性值。
	 */
	public void setArrayProp(String propName, String values[]) {
		// A null name or array is ignored silently, leaving all three tables unchanged.
		if (propName == null || values == null)
			return;
		if (m_lstProp == null)
			if (getProviderName() != null)
				m_lstProp = (new TransferedDataHelper(getProviderName()))
						.getProp(this);
			else
				m_lstProp = (new TransferedDataHelper()).getProp(this);
		// Chooses which change table records the write. A name already in the new table, or absent
		// from the loaded table, goes to the new table; a name that was loaded and not added later
		// goes to the changed table. Example: with {color} loaded, setArrayProp("color", ...)
		// lands in the changed table and setArrayProp("size", ...) in the new table. A second
		// write to "size" stays in the new table, because the name is now there.
		if (m_lstPropNew != null && m_lstPropNew.containsKey(propName)
				|| !m_lstProp.containsKey(propName)) {
			// Change tables are created only when first needed.
			if (m_lstPropNew == null)
				m_lstPropNew = new Hashtable();
			m_lstPropNew.remove(propName);
			m_lstPropNew.put(propName, values);
		} else {
			if (m_lstPropMod == null)
				m_lstPropMod = new Hashtable();
			m_lstPropMod.remove(propName);
			m_lstPropMod.put(propName, values);
		}
		// The full table is updated as well, so later reads see the value whichever change table
		// was chosen.
		m_lstProp.remove(propName);
		m_lstProp.put(propName, values);
	}

	/**
	 * 备用字符串 1
	 */
	public void setByC1(String byC1) {
		setParameter(BY_C1, byC1);
	}

	/**
	 * 备用字符串 2
	 */
	public void setByC2(String byC2) {
		setParameter(BY_C2, byC2);
	}

	/**
	 * 备用字符串 3
	 */
	public void setByC3(String byC3) {
		setParameter(BY_C3, byC3);
	}

	/**
	 * 备用字符串 4
	 */
	public void setByC4(String byC4) {
		setParameter(BY_C4, byC4);
	}

	/**
	 * 备用字符串 5
	 */
	public void setByC5(String byC5) {
		setParameter(BY_C5, byC5);
	}

	/**
	 * 备用日期 1
	 */
	public void setByD1(String byD1) {
		setParameter(BY_D1, byD1);
	}

	/**
	 * 备用日期 2
	 */
	public void setByD2(String byD2) {
		setParameter(BY_D2, byD2);
	}

	/**
	 * 备用日期 3
	 */
	public void setByD3(String byD3) {
		setParameter(BY_D3, byD3);
	}

	/**
	 * 备用日期 4
	 */
	public void setByD4(String byD4) {
		setParameter(BY_D4, byD4);
	}

	/**
	 * 备用日期 5
	 */
	public void setByD5(String byD5) {
		setParameter(BY_D5, byD5);
	}

	/**
	 * 备用数字 1
	 */
	public void setByN1(String byN1) {
		setParameter(BY_N1, byN1);
	}

	/**
	 * 备用数字 2
	 */
	public void setByN2(String byN2) {
		setParameter(BY_N2, byN2);
	}

	/**
	 * 备用数字 3
	 */
	public void setByN3(String byN3) {
		setParameter(BY_N3, byN3);
	}

	/**
	 * 备用数字 4
	 */
	public void setByN4(String byN4) {
		setParameter(BY_N4, byN4);
	}

	/**
	 * 备用数字 5
	 */
	public void setByN5(String byN5) {
		setParameter(BY_N5, byN5);
	}

	/**
	 * 选择文件内容
	 */
	public void setContent(String content) {
		setParameter(CONTENT, content);
	}

	/**
	 * 创建人
	 */
	public void setCreatedBy(String createdBy) {
		setParameter(CREATED_BY, createdBy);
	}

	/**
	 * 创建时间
	 */
	public void setCreatedDate(String createdDate) {
		setParameter(CREATED_DATE, createdDate);
	}

	/**
	 * 数据类型；空值或非数字时不设置。
	 */
	public void setDataType(String dataType) {
		try {
			// A null or empty value returns before parsing and leaves DATA_TYPE unchanged.
			if (dataType == null || dataType.length() <= 0)
				return;
			// Parsed only to validate it: any value that is not a valid int is logged and dropped,
			// so "3" is stored but "3a" is not.
			Integer.parseInt(dataType);
		} catch (Exception exception) {
			logger.error("数据类型不正确");
			return;
		}
		setParameter(DATA_TYPE, dataType);
	}

	/**
	 * 删除标志 1-已删除
	 */
	public void setDelFlag(String delFlag) {
		setParameter(DEL_FLAG, delFlag);
	}

	/**
	 * 描述
	 */
	public void setDescription(String description) {
		setParameter(DESCRIPTION, description);
	}

	/**
	 * 下载状态
	 */
	public void setDownloadStatus(String downloadStatus) {
		setParameter(DOWNLOAD_STATUS, downloadStatus);
	}

	/**
	 * 下载人
	 */
	public void setDownloadedBy(String downloadedBy) {
		setParameter(DOWNLOADED_BY, downloadedBy);
	}

	/**
	 * 下载时间
	 */
	public void setDownloadedDate(String downloadedDate) {
		setParameter(DOWNLOADED_DATE, downloadedDate);
	}

	/**
	 * 档号
	 */
	public void setFileNumber(String fileNumber) {
		setParameter(FILE_NUMBER, fileNumber);
	}

	/**
	 * 来自用户（ID）
	 */
	public void setFromUser(String fromUser) {
		setParameter(FROM_USER, fromUser);
	}

	/**
	 * 收集状态
	 */
	public void setGatherStatus(String gatherStatus) {
		setParameter(GATHER_STATUS, gatherStatus);
	}

	/**
	 * 收集人
	 */
	public void setGatheredBy(String gatheredBy) {
		setParameter(GATHERED_BY, gatheredBy);
	}

	/**
	 * 收集日期
	 */
	public void setGatheredDate(String gatheredDate) {
		setParameter(GATHERED_DATE, gatheredDate);
	}

	/**
	 * 关键字
	 */
	public void setKeyWord(String keyWord) {
		setParameter(KEY_WORD, keyWord);
	}

	/**
	 * 逻辑类型
	 */
	public void setLogicType(String logicType) {
		setParameter(LOGIC_TYPE, logicType);
	}

	/**
	 * 设置参数的类型。
	 */
	private void setParameterTypes() {
		// Gives each slot a type code by index: ID, status, user and spare-number columns share
		// code 4, text columns 12, and date columns 91. Each index used here must be below
		// NUMPARAMETERS, the size of the type array.
		setParameterType(TD_ID, 4);
		setParameterType(TITLE, 12);
		setParameterType(CONTENT, 12);
		setParameterType(DESCRIPTION, 12);
		setParameterType(LOGIC_TYPE, 4);
		setParameterType(DATA_TYPE, 4);
		setParameterType(FROM_USER, 4);
		setParameterType(APPROVE_STATUS, 4);
		setParameterType(DOWNLOAD_STATUS, 4);
		setParameterType(URL, 12);
		setParameterType(CREATED_BY, 4);
		setParameterType(CREATED_DATE, 91);
		setParameterType(APPROVED_BY, 4);
		setParameterType(APPROVED_DATE, 91);
		setParameterType(DOWNLOADED_BY, 4);
		setParameterType(DOWNLOADED_DATE, 91);
		setParameterType(GATHER_STATUS, 4);
		setParameterType(GATHERED_BY, 4);
		setParameterType(GATHERED_DATE, 91);
		setParameterType(FILE_NUMBER, 12);
		setParameterType(KEY_WORD, 12);
		setParameterType(DEL_FLAG, 4);
		setParameterType(READ_FLAG, 4);
		setParameterType(TO_EMAIL_ADDR, 12);
		setParameterType(BY_C1, 12);
		setParameterType(BY_C2, 12);
		setParameterType(BY_C3, 12);
		setParameterType(BY_C4, 12);
		setParameterType(BY_C5, 12);
		setParameterType(BY_N1, 4);
		setParameterType(BY_N2, 4);
		setParameterType(BY_N3, 4);
		setParameterType(BY_N4, 4);
		setParameterType(BY_N5, 4);
		setParameterType(BY_D1, 91);
		setParameterType(BY_D2, 91);
		setParameterType(BY_D3, 91);
		setParameterType(BY_D4, 91);
		setParameterType(BY_D5, 91);
	}

	/**
	 * 设置所有的属性列表。
	 * 
	 * @param propType
	 *            ：属性类型。
	 * @param props
	 *            ：属性值集合。
	 */
	public void setProp(int propType, Hashtable props) {
		// Replaces a whole table by reference, using the same 0, 1 and 2 codes as getProp(int);
		// other codes are ignored. Setting type 0 also stops the lazy loader, which only runs
		// while the full table is null.
		switch (propType) {
		case 0:
			m_lstProp = props;
			break;

		case 1:
			m_lstPropMod = props;
			break;

		case 2:
			m_lstPropNew = props;
			break;
		}
	}

	/**
	 * 设置单个属性值。
	 * 
	 * @param propName
	 *            ：属性名称。
	 * @param value
	 *            ：属性值。
	 */
	public void setProp(String propName, String value) {
		// Same rule as setArrayProp: a null name or value is ignored. The value is wrapped in a
		// one-element array, so getProp(String) and getArrayProp read it back alike;
		// setProp("size", "L") followed by getArrayProp("size") gives {"L"}.
		if (propName == null || value == null)
			return;
		if (m_lstProp == null)
			if (getProviderName() != null)
				m_lstProp = (new TransferedDataHelper(getProviderName()))
						.getProp(this);
			else
				m_lstProp = (new TransferedDataHelper()).getProp(this);
		// The choice between the new and changed tables follows setArrayProp exactly.
		if (m_lstPropNew != null && m_lstPropNew.containsKey(propName)
				|| !m_lstProp.containsKey(propName)) {
			if (m_lstPropNew == null)
				m_lstPropNew = new Hashtable();
			m_lstPropNew.remove(propName);
			m_lstPropNew.put(propName, (new String[] { value }));
		} else {
			if (m_lstPropMod == null)
				m_lstPropMod = new Hashtable();
			m_lstPropMod.remove(propName);
			m_lstPropMod.put(propName, (new String[] { value }));
		}
		m_lstProp.remove(propName);
		m_lstProp.put(propName, (new String[] { value }));
	}

	/**
	 * 查阅标志
	 */
	public void setReadFlag(String readFlag) {
		setParameter(READ_FLAG, readFlag);
	}

	/**
	 * 档案数据ID
	 */
	public void setTdId(String tdId) {
		try {
			// Unlike setDataType, a null or empty ID skips the check and is stored; only a
			// non-empty value that is not a valid int is logged and rejected.
			if (tdId != null && tdId.length() > 0)
				Integer.parseInt(tdId);
		} catch (Exception exception) {
			logger.error("数据ID不正确");
			return;
		}
		setParameter(TD_ID, tdId);
	}

	/**
	 * 标题
	 */
	public void setTitle(String title) {
		setParameter(TITLE, title);
	}

	/**
	 * 目标email地址
	 */
	public void setToEmailAddr(String toEmailAddr) {
		setParameter(TO_EMAIL_ADDR, toEmailAddr);
	}

	/**
	 * 链接地址
	 */
	public void setUrl(String url) {
		setParameter(URL, url);
	}
}
