/*
 * Maps one database table onto parallel arrays: column names, java.sql.Types codes and string
 * values, plus an object array used only for binary columns. From these arrays it builds
 * positional-placeholder SQL (INSERT, UPDATE, DELETE, SELECT, COUNT), and every key-based
 * statement treats column 0 as the primary key. Subclasses either pass the arrays to the full
 * constructor or call the default constructor and fill them through the setters. The index-based
 * accessors assume the names, types and values stay the same length and column order. When logging
 * is on, a PropertyChangeSupport with a SystemLog listener and a PropChangeEvent are created
 * together on first request.
 */
package com.ecommerce.data;

import com.ecommerce.base.BaseLog;
import com.ecommerce.base.PropChangeEvent;
import com.ecommerce.base.SystemLog;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.sql.Types;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * 名称：ParentObject.java
 * </p>
 * 说明：此类是组成所有业务数据类的基类。业务数据类以实现特定业务所需要的属性及方法为目标，尽可能使业务数据类中不含SQL语句，只完成配置，
 * 通过调用本类中相应的基类方法完成对数据的操作
 * </p>
 */
public class ParentObject implements Serializable, Cloneable, BaseLog {
	/**
	 * 序列号
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * 日志记录器
	 */
	private final static Logger logger = Logger
			.getLogger(ParentObject.class.getName());

	/**
	 * 该数据类对应的数据表的名字
	 */
	protected String tableName;

	/**
	 * 对该表的序列变量的名字
	 */
	protected String sequenceName;

	/**
	 * 数据库名的字符串
	 */
	private String m_strDBDataSource = null;

	/**
	 * 数据库池名的字符串
	 */
	private String m_strDBPoolName = null;

	/**
	 * 数据库厂商名称
	 */
	protected String m_strProviderName = null;

	/**
	 * 参数的类型
	 */
	protected int[] paramTypes;

	/**
	 * 参数的名字
	 */
	protected String[] paramNames;

	/**
	 * 参数的值
	 */
	protected String[] theParameters;

	/**
	 * 参数值，当数据类的字段有BLOB或二进制类型字段时启用，以存放这些字段的值
	 */
	protected Object[] theObjParameters;

	/**
	 * 是否开启日志操作
	 */
	private boolean m_bOpenLog = false;

	/**
	 * Support对象，提供动作监听注册及发布服务
	 */
	private PropertyChangeSupport m_objSupport = null;

	/**
	 * 事件对象，记录日志记录时所需要的数据
	 */
	private PropChangeEvent m_objEvent = null;

	/**
	 * 数据类所要表达的动作的ID
	 */
	private int m_nClassBaseActionID = Configuration.get(this.getClass()
			.getName(), -1);

	/**
	 * 表名的外显称呼
	 */
	private String m_strClassShowName = "";

	/**
	 * 错误信息
	 */
	private String m_strErrorMessage = "";

	/**
	 * Hashcode值
	 */
	protected int m_nHashCode = -1;

	/**
	 * 默认构造函数
	 */
	public ParentObject() {
	}

	/**
	 * Delegates with logging off and no show name; the data source, pool and provider names stay
	 * null.
	 */
	public ParentObject(String table, String sequence, String[] args,
			int[] argTypes) {
		this(table, sequence, args, argTypes, false, null);
	}

	/**
	 * Takes the same arrays plus connection settings, which are assigned after the delegated
	 * constructor runs; logging stays off.
	 */
	public ParentObject(String table, String sequence, String[] args,
			int[] argTypes, String strDBDataSource, String strDBPoolName,
			String strProviderName) {
		this(table, sequence, args, argTypes, false, null);
		this.m_strDBDataSource = strDBDataSource;
		this.m_strDBPoolName = strDBPoolName;
		this.m_strProviderName = strProviderName;
	}

	/**
	 * The delegated constructor handles the arrays, the logging flag and the show name; the data
	 * source, pool and provider names are stored afterwards.
	 */
	public ParentObject(String table, String sequence, String[] args,
			int[] argTypes, String strDBDataSource, String strDBPoolName,
			String strProviderName, boolean bLog, String strClassShowName) {
		this(table, sequence, args, argTypes, bLog, strClassShowName);
		this.m_strDBDataSource = strDBDataSource;
		this.m_strDBPoolName = strDBPoolName;
		this.m_strProviderName = strProviderName;
	}

	/**
	 * <p>
	 * ParentObject 的构造函数
	 * </p>
	 * 
	 * @param table 数据库中的表名
	 * @param sequence 该表对应的序列变量的名字(为空时使用"SEQ"+tableName)
	 * @param args 由表中的字段组成的数组，字段的顺序必须与物理表中存在的顺序相同
	 * @param argTypes 由表中的字段的类型组成的数组，类型必须与java类型对应，并且字段的顺序必须与物理表中存在的顺序相同
	 */
	public ParentObject(String table, String sequence, String[] args,
			int[] argTypes, boolean bLog, String strClassShowName) {
		// A null or empty table name is logged and replaced by an empty string rather than
		// rejected, so the object is still built; any other name is trimmed.
		if (table == null || table.length() == 0) {
			// error
			logger.fatal("表名不能为空！");
			tableName = "";
		} else {
			tableName = table.trim();
		}
		// The default sequence name is the literal prefix SEQ joined to the trimmed table name
		// with no separator, e.g. table ORDERS gives SEQORDERS; an explicit sequence name is kept
		// as given, untrimmed.
		if (sequence == null || sequence.length() == 0) {
			sequenceName = new StringBuffer("SEQ").append(tableName)
					.toString();
		} else {
			sequenceName = sequence;
		}

		// Missing column names leave zero-length name and value arrays; otherwise the value array
		// is sized to the names and every entry starts as null.
		if (args == null) {
			// error
			logger.fatal("必须指定字段名！");
			paramNames = new String[0];
			this.theParameters = new String[0];
		} else {
			paramNames = args;
			theParameters = new String[paramNames.length];
		}

		// Missing types return early, so the count check, the logging flag and the show name below
		// are skipped and keep their field defaults.
		if (argTypes == null) {
			// error
			logger.fatal("必须指定字段类型！");
			paramTypes = new int[0];
			theObjParameters = null;
			return;
		} else {
			paramTypes = argTypes;
			int i = 0;
			// Stops at the first BLOB, BINARY or VARBINARY column; i outlives the loop, so a value
			// below the length means one was found, e.g. types {INTEGER, BLOB} stop at i=1.
			for (i = 0; i < paramTypes.length; ++i) {
				if (paramTypes[i] == Types.BLOB
						|| paramTypes[i] == Types.BINARY
						|| paramTypes[i] == Types.VARBINARY) {
					break;
				}
			}
			// The object-value array exists only when a binary column was found, and it is sized
			// by the name count; otherwise it stays null and the object getters fall back to the
			// string values.
			if (i < paramTypes.length) {
				theObjParameters = new Object[args.length];
			} else {
				theObjParameters = null;
			}
		}

		// 检查字段名的长度与字段类型的长度上的一致性
		if (paramNames.length != paramTypes.length) {
			// A mismatch between the two counts is only logged and is not corrected.
			logger.fatal(new StringBuffer("字段名数量").append(paramNames.length)
					.append("与字段类型数量").append(paramTypes.length)
					.append("不等！").toString());
		}

		m_bOpenLog = bLog;
		// A null show name keeps the empty-string default.
		if (strClassShowName != null) {
			m_strClassShowName = strClassShowName;
		}
	}

	/**
	 * 清除所有参数值
	 */
	public void clearAllParameters() {
		try {
			// Values become empty strings, not null, so getID afterwards returns -1; the
			// object-value array is left untouched, and exceptions such as a null value array are
			// logged.
			for (int i = 0; i < this.theParameters.length; ++i) {
				this.theParameters[i] = "";
			}
		} catch (Exception ex) {
			logger.fatal("清除所有参数异常", ex);
		}
	}

	/**
	 * 克隆方法，如果没有修改数据值请使用本方法创建新的数据类，而非使用new操作符进行的重建对象的操作
	 */
	public Object clone() {
		ParentObject copy = null;
		try {
			// super.clone copies every field by reference, and the arrays are cloned next so the
			// copy's values can change independently. Array elements such as binary objects are
			// still shared. The PropertyChangeSupport is not cloned, so both objects share it and
			// its listener.
			copy = (ParentObject) super.clone();
			copy.paramTypes = (int[]) paramTypes.clone();
			copy.paramNames = (String[]) paramNames.clone();
			copy.theParameters = (String[]) theParameters.clone();
			if (theObjParameters != null) {
				copy.theObjParameters = (Object[]) theObjParameters.clone();
			}
			if (m_objEvent != null) {
				copy.m_objEvent = (PropChangeEvent) m_objEvent.clone();
			}
		} catch (CloneNotSupportedException ex) {
			logger.fatal("不支持克隆", ex);
		}
		return copy;
	}

	/**
	 * 将所有字段值从一种字符集转换为另一种字符集
	 * 
	 * @param strFrom
	 *            源字符集
	 * @param strTo
	 *            目标字符集
	 */
	public final void convertCharset(String strFrom, String strTo) {
		// Converts only the string values, in place, passing each entry including nulls to
		// Utility.convertCharset; the object-value array is not converted.
		for (int i = 0, length = this.theParameters.length; i < length; i++) {
			theParameters[i] = Utility.convertCharset(theParameters[i],
					strFrom, strTo);
		}
	}

	/**
	 * 获取本类的与某一事件联系的ID，该ID也就是成功与配置文件中配置的ID
	 * 
	 * @return int
	 */
	public final int getClassBaseActionID() {
		// The value comes from a field initializer that calls Configuration.get with the runtime
		// class name, so each subclass reads its own key and gets -1 when none is configured.
		return m_nClassBaseActionID;
	}

	/**
	 * 返回外显名称
	 * 
	 * @return 返回外显名称
	 */
	public final String getClassShowName() {
		return m_strClassShowName;
	}

	/**
	 * 此方法返回的SQL可以得到表中记录的数目
	 * 
	 * @return 查询数据库中所有这个表的记录个数
	 */
	public String getCountSqlString() {
		// For example, table ORDERS gives SELECT COUNT(1) FROM ORDERS; there is no WHERE clause,
		// so every row is counted.
		return new StringBuffer("SELECT COUNT(1) FROM ").append(tableName)
				.toString();
	}

	/**
	 * 数据源名称
	 * 
	 * @return
	 */
	public final String getDataSource() {
		return m_strDBDataSource;
	}

	/**
	 * 数据池名称
	 * 
	 * @return
	 */
	public final String getDbPoolName() {
		return m_strDBPoolName;
	}

	public String getDefaultSortBy() {
		// Sorts by column 0; the leading space lets the result be appended directly to a
		// statement.
		return new StringBuffer(" ORDER BY ").append(paramNames[0]).toString();
	}

	public String getDefaultSortByDesc() {
		return new StringBuffer(" ORDER BY ").append(paramNames[0])
				.append(" DESC").toString();
	}

	/**
	 * 生成删除表中对应记录的SQL
	 * 
	 * @return
	 */
	public String getDeleteSqlString() {
		// Deletes by column 0 only, e.g. names {ID, NAME} on table T give DELETE FROM T WHERE
		// ID=?, so the key value is the single bound parameter.
		return new StringBuffer("DELETE FROM ").append(tableName).append(
				" WHERE ").append(paramNames[0]).append("=?").toString();
	}

	/**
	 * 获取错误信息
	 * 
	 * @return 错误信息
	 */
	public final String getErrorMessage() {
		return m_strErrorMessage;
	}

	/**
	 * 返回主键数值
	 * 
	 * @return
	 */
	public long getID() {
		// Parses the column-0 value as a long: "42" gives 42, while null, empty or non-numeric
		// text such as abc all give -1.
		String sID = this.theParameters[0];
		if (sID != null && sID.length() > 0) {
			try {
				// 将主键内容解析为数值
				return Long.parseLong(sID);
			} catch (Exception ex) {
			}
		}
		return -1L;
	}

	/**
	 * 返回带有占位符的插入数据的SQL语句
	 * 
	 * @return
	 */
	public String getInsertSqlString() {
		// Lists every column, the key included, in array order with one placeholder each; e.g.
		// names {ID, NAME} on table T give INSERT INTO T(ID, NAME) VALUES(?, ?), so values bind in
		// the same order as the arrays.
		return new StringBuffer("INSERT INTO ").append(tableName).append("(")
				.append(getTableColumnsString()).append(") VALUES(").append(
						getPreparedInsertString()).append(")").toString();
	}

	/**
	 * 按名字获取该字段的序列
	 * @param strName 数据类字段名
	 * @return 如果存在返回在 paramNames数据组中序列，否则返回-1
	 */
	public int getNamedParameter(String strName) {
		try {
			// A linear, case-sensitive search that returns the first matching index; a null name,
			// a missing column or any exception such as a null name array gives -1.
			for (int i = 0, j = this.paramNames.length; i < j; i++) {
				if (paramNames[i].equals(strName)) {
					return i;
				}
			}
			return -1;
		} catch (Exception ex) {
		}
		return -1;
	}

	/**
	 * 本类的对象参数，当类成员中有多媒体类型数据及二进制数据及一些其他的特殊类型数据时可以采用。
	 * 通常在多媒体数据类中采用
	 * 
	 * @param i
	 *            第i个字段
	 * @return 字段i的对象值
	 */
	public final Object getObjParameter(int i) {
		try {
			// With no binary columns the string value is returned instead, so any column can be
			// read as an Object; an out-of-range index gives null.
			if (theObjParameters != null) {
				return this.theObjParameters[i];
			} else {
				return this.theParameters[i];
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 本类的对象参数，当类成员中有多媒体类型数据及二进制数据及一些其他的特殊类型数据时可以采用。
	 * 通常在多媒体数据类中采用
	 * 
	 * @return 本类的对象参数值数组
	 */
	public final Object[] getObjParameters() {
		// Returns the live array rather than a copy, so writes through it change this object.
		if (theObjParameters == null) {
			return this.theParameters;
		} else {
			return this.theObjParameters;
		}
	}

	/**
	 * 返回表中字段个数
	 * 
	 * @return 表中字段个数
	 */
	public final int getParamCount() {
		if (paramNames != null) {
			return paramNames.length;
		}
		return 0;
	}

	/**
	 * 返回表中字段值
	 * 
	 * @param i
	 *            字段的序列号
	 * @return 返回表中字段值
	 */
	public final String getParameter(int i) {
		try {
			// Out-of-range indices, including the -1 from a failed name lookup, return null
			// instead of throwing.
			return this.theParameters[i];
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 本类指定字段的值，一般指主要的参数之一
	 * 
	 * @param strName
	 *            字段的名字
	 * @return 该字段的值
	 */
	public final String getParameter(String strName) {
		// An unknown name maps to -1, which getParameter(int) turns into null.
		int i = getNamedParameter(strName);
		return getParameter(i);
	}

	/**
	 * 本类参数的名字失，它与参数的值组和参数的类型组一一对应
	 * 
	 * @param i
	 *            第i个字段
	 * @return 字段i的名字
	 */
	public String getParameterName(int i) {
		try {
			return this.paramNames[i];
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * 返回字段名数组
	 * 
	 * @return
	 */
	public final String[] getParameterNames() {
		return this.paramNames;
	}

	/**
	 * 本类参数的类型，它与参数的值组和参数名组一一对应
	 * 
	 * @param i
	 *            第i个字段
	 * @return 字段i的类型
	 */
	public int getParameterType(int i) {
		try {
			// An out-of-range index falls back to VARCHAR rather than throwing.
			return this.paramTypes[i];
		} catch (Exception ex) {
		}
		return Types.VARCHAR;
	}

	/**
	 * 返回字段类型
	 * 
	 * @return 字段类型数组
	 */
	public final int[] getParameterTypes() {
		return this.paramTypes;
	}

	/**
	 * 返回字段值
	 * 
	 * @return 字段值
	 */
	public final String[] getParameters() {
		return this.theParameters;
	}

	/**
	 * 获取PreparedStatement 查询占位标识 ？
	 * 
	 * @return ? 标识
	 */
	private String getPreparedInsertString() {
		StringBuffer buffer = new StringBuffer();
		// Writes n-1 placeholders followed by a comma and space, then one final placeholder, e.g.
		// three columns give ?, ?, ?.
		for (int i = 0; i < this.paramNames.length - 1; i++) {
			buffer.append("?, ");
		}
		buffer.append("?");
		return buffer.toString();
	}

	private String getPreparedUpdateString() {
		StringBuffer buffer = new StringBuffer();
		// Starts at 1 because the key column goes into the WHERE clause instead; e.g. names {ID,
		// A, B} give A=?, B=?. With a single column the loop does not run and the final entry is
		// column 0 itself, giving ID=?.
		for (int i = 1; i < this.paramNames.length - 1; i++) {
			buffer.append(this.paramNames[i]);
			buffer.append("=?, ");
		}
		buffer.append(this.paramNames[this.paramNames.length - 1]).append("=?");
		return buffer.toString();
	}

	/**
	 * 本对象所对应的记录的主关键字的元素
	 * 
	 * @return theParameters[0] 的值
	 */
	public final String getPrimaryKey() {
		return theParameters[0];
	}

	/**
	 * 返回主键名
	 * 
	 * @return
	 */
	public String getPrimaryKeyFieldName() {
		return paramNames[0];
	}

	/**
	 * 生成查询表中所有主键值的SQL语句
	 * 
	 * @return
	 */
	public String getPrimaryKeySqlString() {
		// Falls back to a column named id when no names are set, so this builder does not index an
		// empty array.
		return new StringBuffer("SELECT ").append(
				(this.paramNames != null && this.paramNames.length > 0) ? this.paramNames[0] : "id")
				.append(" FROM ").append(tableName).toString();
	}

	/**
	 * 获取发布事件
	 * @return 返回发布事件
	 */
	public final PropChangeEvent getPropChangeEvent() {
		// Creates the event and the support together on first use, but only while logging is on;
		// with logging off this returns null unless an event was set explicitly.
		if (m_objEvent == null && m_bOpenLog) {
			initPropertyChange();
		}
		return m_objEvent;
	}

	/**
	 * 此方法返回名称列与名称值对同名称值的索引，默认返回null，由子类重写
	 * 
	 * @return 索引值
	 */
	public Map getPropNameMap() {
		return null;
	}

	/**
	 * 此方法返回字段值与名称值对应的索引，默认返回null，由子类重写
	 * 
	 * @return 索引值
	 */
	public Map getPropValueNameMap() {
		return null;
	}

	/**
	 * 获取PropertyChangeEvent对象
	 * 
	 * @return PropertyChangeEvent 获取PropertyChangeEvent对象
	 */
	public final java.beans.PropertyChangeEvent getPropertyChangeEvent() {
		// Unlike getPropChangeEvent this never triggers lazy creation, so it returns null until an
		// event is created or set.
		return this.m_objEvent;
	}

	/**
	 * 获取PropertyChangeSupport对象
	 * 
	 * @return PropertyChangeSupport对象
	 */
	public final PropertyChangeSupport getPropertyChangeSupport() {
		// Follows the same lazy rule as getPropChangeEvent; both getters share one initialization,
		// so calling either creates both objects.
		if (this.m_objSupport == null && m_bOpenLog) {
			initPropertyChange();
		}
		return this.m_objSupport;
	}

	/**
	 * 数据库驱动提供厂商
	 * 
	 * @return 厂商
	 */
	public final String getProviderName() {
		return m_strProviderName;
	}

	public String getSelectAllByPkSqlString() {
		// Builds the key query without an alias, e.g. SELECT ID, NAME FROM T WHERE ID=?.
		return new StringBuffer("SELECT ").append(getTableColumnsString(null))
				.append(" FROM ").append(tableName).append(" WHERE ").append(
						paramNames[0]).append("=?").toString();
	}

	/**
	 * 此方法返回查询所有字段值的SQL。
	 * 如果需要异种数据库，可以重写此方法
	 * 
	 * @return SQLString
	 */
	public String getSelectAllSqlString() {
		return getSelectAllSqlString(null, false);
	}

	/**
	 * 此方法返回查询所有字段值的SQL。
	 * 如果需要异种数据库，可以重写此方法
	 * 
	 * @param maxRows
	 *            最大记录条数
	 * @return SQLString
	 */
	public String getSelectAllSqlString(int maxRows) {
		return getSelectAllSqlString(null, false, maxRows);
	}

	/**
	 * 此方法返回查询所有字段值的SQL。
	 * 如果需要异种数据库，可以重写此方法
	 * 
	 * @param alias
	 *            别名
	 * @return SQLString
	 */
	public String getSelectAllSqlString(String alias) {
		return getSelectAllSqlString(alias, false);
	}

	/**
	 * 此方法返回查询所有字段值的SQL。
	 * 如果需要异种数据库，可以重写此方法
	 * 
	 * @param alias
	 *            别名
	 * @param maxRows
	 *            最大记录条数
	 * @return SQLString
	 */
	public String getSelectAllSqlString(String alias, int maxRows) {
		return getSelectAllSqlString(alias, false, maxRows);
	}

	/**
	 * 此方法返回查询所有字段值的SQL。
	 * 如果需要异种数据库，可以重写此方法
	 * 
	 * @param alias
	 *            别名
	 * @param isDistinct
	 *            是否去除重复记录
	 * @return SQLString
	 */
	public String getSelectAllSqlString(String alias, boolean isDistinct) {
		// For example, alias a with DISTINCT gives SELECT DISTINCT a.ID, a.NAME FROM T a; a null
		// alias leaves a trailing space after the table name.
		return new StringBuffer("SELECT ").append(isDistinct ? "DISTINCT " : "")
				.append(getTableColumnsString(alias)).append(" FROM ").append(
						tableName).append(" ").append((alias == null) ? "" : alias)
				.toString();
	}

	/**
	 * 此方法返回查询所有字段值的SQL。
	 * 如果需要异种数据库，可以重写此方法
	 * 
	 * @param alias
	 *            别名
	 * @param isDistinct
	 *            是否去除重复记录
	 * @param maxRows
	 *            最大记录条数
	 * @return SQLString
	 */
	public String getSelectAllSqlString(String alias, boolean isDistinct,
			int maxRows) {
		// Zero or negative maxRows means no limit and delegates to the unlimited form, where
		// DISTINCT is still honoured.
		if (maxRows <= 0) { // 大于0才只取前N条数据
			return getSelectAllSqlString(alias, isDistinct);
		}
		// Uses the TOP n row-limit syntax, e.g. maxRows 10 gives SELECT TOP 10 ID, NAME FROM T
		// followed by a space.
		StringBuffer sbSQL = new StringBuffer("SELECT TOP ").append(maxRows)
				.append(" ").append(getTableColumnsString(alias)).append(" FROM ")
				.append(tableName).append(" ").append((alias == null) ? "" : alias);
		// DISTINCT is not added in this form; instead an error is logged together with a new
		// exception so the caller's stack trace is recorded.
		if (isDistinct) {
			logger.error("DISTINCT 被忽略！",new Exception("getSelectAllSqlString()"));
		}
		return sbSQL.toString();
	}

	public String getSelectByPkSqlString() {
		// Appends the key condition to the result of getSelectAllSqlString(), so an override of
		// that method is picked up; its trailing space yields two spaces before WHERE.
		return new StringBuffer(String.valueOf(getSelectAllSqlString())).append(" WHERE ")
				.append(paramNames[0]).append("=?").toString();
	}

	/**
	 * 返回序列名称
	 * 
	 * @return 序列名
	 */
	public final String getSequenceName() {
		return sequenceName;
	}

	/**
	 * 返回字段名，隐藏前缀
	 * 
	 * @return 拼接好的字段名字符串
	 */
	public String getTableColumnsString() {
		return getTableColumnsString(null);
	}

	/**
	 * 返回字段名，带有表前缀
	 * 
	 * @param alias
	 *            表名前缀
	 * @return 拼接好的字段名字符串
	 */
	public String getTableColumnsString(String alias) {
		StringBuffer buffer = new StringBuffer();
		String prefix = "";
		// A null or empty alias adds no prefix; otherwise every column gets the alias plus a dot.
		if (alias != null && alias.length() > 0) {
			prefix = new StringBuffer(alias).append(".").toString();
		} else {
			prefix = "";
		}
		// Writes every column but the last with a comma separator, then the last one alone, e.g.
		// alias a and names {ID, NAME} give a.ID, a.NAME.
		for (int i = 0; i < this.paramNames.length - 1; i++) {
			buffer.append(prefix).append(this.paramNames[i]);
			buffer.append(", ");
		}
		buffer.append(prefix)
				.append(this.paramNames[this.paramNames.length - 1]);
		return buffer.toString();
	}

	/**
	 * 返回表名
	 * 
	 * @return 表名
	 */
	public final String getTableName() {
		return tableName;
	}

	/**
	 * 返回修改数据库的SQL语句，修改表中的哪些字段 UPDATE table_name SET {column_name = ? , ...}
	 * 限定 table_name 的子句。表名或视图名。column_name 包含要更改数据的列的名称。也可以包含标识列的名称。
	 * 
	 * @return 修改表的SQL语句
	 */
	public String getUpdateSqlString() {
		// Column 0 appears only in the WHERE clause and its placeholder comes last, so update
		// values bind as columns 1..n-1 followed by the key, unlike the insert order; e.g. UPDATE
		// T SET A=?, B=? WHERE ID=?.
		return new StringBuffer("UPDATE ").append(tableName).append(" SET ")
				.append(getPreparedUpdateString()).append(" WHERE ").append(
						paramNames[0]).append("=?").toString();
	}

	/**
	 * 此方法返回允许执行的各项操作的索引，默认返回null，由子类重写
	 * 
	 * @return UserActionMap 哈希表
	 */
	public Map getUserActionMap() {
		return null;
	}

	/**
	 * 该方法初始化本类与日志记录相关的组件。包括外显的初始化和事件的初始化
	 */
	private void initPropertyChange() {
		// 获取日志数据使用的Provider名称
		String strLogProvider = Configuration.get("system.logdata.provider", null);
		String strProviderName = null;

		// The configured system.logdata.provider takes precedence over this object's own provider
		// name, which is used only when that setting is unset or empty.
		if (strLogProvider == null || strLogProvider.length() == 0) {
			strProviderName = getProviderName();
		} else {
			strProviderName = strLogProvider;
		}

		// When neither name is set, only an info message is logged, and the null or empty name is
		// still passed to SystemLog.getInstance.
		if (strProviderName == null || strProviderName.length() == 0) {
			logger.info(new StringBuffer(String.valueOf(this.getClassShowName())).append(
					"数据连接没有设置ProviderName，也没有设置参数system.logdata.provider，日志信息将保存到默认Provider配置的数据库。")
					.toString());
		}

		// 创建PropertyChangeSupport对象
		PropertyChangeSupport support = new PropertyChangeSupport(this);
		// 创建PropertyChangeEvent对象
		PropChangeEvent objEvent = new PropChangeEvent(this);
		// 由PropertyChangeSupport对象注册监听者
		support.addPropertyChangeListener(SystemLog.getInstance(strProviderName));
		// 设置PropertyChangeEvent对象
		setPropertyChangeEvent(objEvent);
		// 设置PropertyChangeSupport对象
		setPropertyChangeSupport(support);
	}

	/**
	 * 获取开启日志记录方式
	 * 
	 * @return 是否开启日志
	 */
	public final boolean isOpenLog() {
		return m_bOpenLog;
	}

	/**
	 * 设置本类所要表达的动作对应的ID
	 * 
	 * @param classBaseActionID
	 *            BaseAction ID
	 * @exception ECException
	 */
	public final void setClassBaseActionID(int classBaseActionID) throws ECException {
		m_nClassBaseActionID = classBaseActionID;
	}

	/**
	 * 设置外显称呼
	 * 
	 * @param strClassShowName
	 *            要设置的值
	 */
	public final void setClassShowName(String strClassShowName) {
		m_strClassShowName = strClassShowName;
	}

	/**
	 * 设置数据源名
	 * 
	 * @param strDBDataSource
	 */
	public final void setDataSource(String strDBDataSource) {
		this.m_strDBDataSource = strDBDataSource;
	}

	/**
	 * 设置数据池名
	 * 
	 * @param strDbPoolName
	 */
	public final void setDbPoolName(String strDbPoolName) {
		this.m_strDBPoolName = strDbPoolName;
	}

	/**
	 * 设置错误的信息，如果信息较长可以截取前若干字节之后设置
	 * 
	 * @param strErrorMessage
	 *            错误信息
	 */
	public final void setErrorMessage(String strErrorMessage) {
		m_strErrorMessage = strErrorMessage;
	}

	/**
	 * 设置字段对象值
	 * 
	 * @param i
	 *            字段序列
	 * @param value
	 *            字段对象值
	 */
	public final void setObjParameter(int i, Object value) {
		// Unlike setParameter, this catches nothing, so it throws when the object array is null
		// (no binary column declared and none set) or when i is out of range.
		this.theObjParameters[i] = value;
	}

	/**
	 * 设置对象值
	 * 
	 * @param values
	 *            对象值数组
	 */
	public final void setObjParameter(Object[] values) {
		// Replaces the array as given, with no length check against the names.
		this.theObjParameters = values;
	}

	/**
	 * 设置日志记录开关
	 * 
	 * @param isOpenLog
	 *            是否开启日志
	 */
	public final void setOpenLog(boolean isOpenLog) {
		this.m_bOpenLog = isOpenLog;
	}

	/**
	 * 设置i所表达的字段的值
	 * 
	 * @param i
	 *            字段序列
	 * @param value
	 *            字段值
	 */
	public final void setParameter(int i, String value) {
		try {
			// Out-of-range indices, including the -1 from an unknown name, are silently ignored.
			this.theParameters[i] = value;
		} catch (Exception ex) {
		}
	}

	/**
	 * 设置指定字段名字段的值
	 * 
	 * @param strName
	 *            字段名
	 * @param value
	 *            字段值
	 */
	public final void setParameter(String strName, String value) {
		int i = getNamedParameter(strName);
		setParameter(i, value);
	}

	/**
	 * 设置字段名数组
	 * 
	 * @param paramNames
	 *            字段名数组
	 */
	public final void setParameterNames(String[] paramNames) {
		// Replaces only the names; the values, types and object arrays are not resized, so callers
		// must set arrays of matching length in the same column order.
		this.paramNames = paramNames;
	}

	/**
	 * 设置指定字段名字段的类型
	 * 
	 * @param i
	 *            字段序列
	 * @param iSqlType
	 *            字段类型
	 */
	public void setParameterType(int i, int iSqlType) {
		// Writes into the existing types array, which must already be allocated and long enough.
		this.paramTypes[i] = iSqlType;
	}

	/**
	 * 设置字段类型数组
	 * 
	 * @param paramTypes
	 *            字段类型数组
	 */
	public final void setParameterTypes(int[] paramTypes) {
		this.paramTypes = paramTypes;
	}

	/**
	 * 设置字段值数组
	 * 
	 * @param theParameters
	 *            字段值数组
	 */
	public final void setParameters(String[] theParameters) {
		this.theParameters = theParameters;
	}

	/**
	 * 设置主键
	 * 
	 * @param primaryKey
	 *            主键值
	 */
	public final void setPrimaryKey(String primaryKey) {
		this.setParameter(0, primaryKey);
	}

	/**
	 * 本方法在类重写后有效，因为parentObject中不包含此字段，所以本方法不作任何处理
	 * 
	 * @param objMap
	 *            Map对象
	 */
	public void setPropNameMap(Map objMap) {
	}

	/**
	 * 本方法在类重写后有效，因为parentObject中不包含此字段，所以本方法不作任何处理
	 * 
	 * @param objMap
	 *            Map对象
	 */
	public void setPropValueNameMap(Map objMap) {
	}

	/**
	 * 设置PropertyChangeEvent对象
	 * 
	 * @param objEvent
	 *            事件对象
	 */
	public final void setPropertyChangeEvent(
			java.beans.PropertyChangeEvent objEvent) {
		// Casts to PropChangeEvent, so a plain java.beans.PropertyChangeEvent throws
		// ClassCastException; null is accepted.
		this.m_objEvent = (PropChangeEvent) objEvent;
	}

	/**
	 * 设置PropertyChangeSupport对象
	 * 
	 * @param objSupport
	 *            PropertyChangeSupport对象
	 */
	public final void setPropertyChangeSupport(PropertyChangeSupport objSupport) {
		this.m_objSupport = objSupport;
	}

	/**
	 * 数据库厂商名
	 * 
	 * @param strProviderName
	 *            厂商名
	 */
	public final void setProviderName(String strProviderName) {
		m_strProviderName = strProviderName;
	}

	/**
	 * 设置序列名称
	 * 
	 * @param sequence
	 *            序列名
	 */
	public final void setSequenceName(String sequence) {
		this.sequenceName = sequence;
	}

	/**
	 * 设置表名
	 * 
	 * @param table
	 *            表名
	 */
	public final void setTableName(String table) {
		this.tableName = table;
	}

	/**
	 * 本方法在类重写后有效，本类中不作任何处理
	 * 
	 * @param UserActionMap
	 *            Map对象
	 * @exception ECException
	 */
	public void setUserActionMap(Map UserActionMap) throws ECException {
	}

	/**
	 * 数据类的描写, 继承本类或者子类中实现此方法
	 * 
	 * @return 本类的实际值的描写或者子类中实现此方法
	 */
	public String toString() {
		String strReturn = "";
		try {
			// Starts with the class name and hashCode, then appends name= value| for each column;
			// DATE columns also get the Utility.toDate rendering of the same text.
			strReturn = new StringBuffer(getClass().getName()).append("@")
					.append(hashCode()).append("\r\n\t").toString();
			// Loops over the values array and uses the same index into the names and types arrays.
			for (int i = 0, j = theParameters.length; i < j; i++) {
				strReturn = new StringBuffer(strReturn)
						.append(paramNames[i]).append("= ").append(
								theParameters[i]).append("|   ").toString();
				if (paramTypes[i] == Types.DATE) {

					strReturn = new StringBuffer(strReturn).append(" DATE= ")
							.append(Utility.toDate(theParameters[i]))
							.toString();
				}
			}
			return strReturn;
		} catch (Exception ex) {
			// Any exception is logged and the text built so far is returned.
			logger.fatal("转字符串异常", ex);
		}
		return strReturn;
	}
}
