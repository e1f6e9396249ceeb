/*
 * Runs SQL over one JDBC connection and reads the results back row by row. The connection comes
 * from one of three sources: a named provider through ConnectionManager, a named pool through
 * DBPoolManager, or a JNDI DataSource. getConnectionType picks the source on first use, in the
 * order provider, pool, data source, unless a setter forces one. performSQL and performPreparedSQL
 * either open a result set or run an update. The fetch methods then walk that result set, using
 * the shared counters, the max-rows limit and the start index. A repeated query with equal
 * parameters reuses the open cursor through nextQueryMode. close releases the connection only when
 * autocommit is on, so startTransaction, several statements and then commit or rollback all share
 * one connection.
 */
package com.ecommerce.db;

import com.business.b2c.util.ConnectionManager;
import com.ecommerce.db.pool.ConnectionPool;
import com.ecommerce.db.pool.DBPoolManager;
import com.ecommerce.util.ECException;
import com.ecommerce.util.QueryObject;
import com.ecommerce.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * 数据库操作基类，支持数据提供者、连接池、数据源三种连接方式，提供统一访问接口。
 */
public class DatabaseManager {
	private static final Logger logger = Logger
			.getLogger(DatabaseManager.class);

	/** 无效连接类型 */
	private static final int CONNECTION_TYP_INVALID = 0;

	/** 数据提供者连接型式 */
	private static final int CONNECTION_TYP_PROVIDER = 1;

	/** 数据库连接池连接类型 */
	private static final int CONNECTION_TYP_POOL = 2;

	/** 数据源连接类型 */
	private static final int CONNECTION_TYP_DATASOURCE = 3;

	/** 当前数据库连接 */
	private Connection m_objDBConnection;

	/** 当前数据库操作语句 */
	private Statement m_objDBStatement;

	/** 当前数据集 */
	private ResultSet m_objDBResultSet;

	/** 每次查询的上限行数 */
	private int m_nMaxRows = 0;

	/** 循环结束计数 */
	private int m_nCountTo = 0;

	/** 当前已读取或受影响的记录计数 */
	private int m_nCount = 0;

	/** 是否启用最大行数限制 */
	private boolean m_bUseMaxRows = false;

	/** 已处理数据行数 */
	private int m_nDoneRows = 0;

	/** 是否有更多记录 */
	private boolean m_bHasMore = false;

	/** 上下文环境 */
	private InitialContext m_objCtx = null;

	/** 当前采用连接方式（数据提供者、连接池、数据源） */
	private int m_nConnectionType;

	/** 当前数据源名称，当m_nConnectionType = 3时有效 */
	private String m_strDBDataSource;

	/** 当前数据源连接池名称，当m_nConnectionType = 2时有效 */
	private String m_strDBPoolName;

	/** 当前数据库提供者名称，当m_nConnectionType = 1时有效 */
	private String m_strProviderName;

	/** 当前数据库连接URL地址，连接池连接方式下可用 */
	private String m_strDBURL = null;

	/** 数据范围起点（从0开始） */
	private int m_nStartIndex = 0;

	/** 记录最近执行查询语句 */
	private String m_strSQL;

	/** 记录最近一次查询的入参数值列表 */
	private String[] m_arrayLastValue;

	/** 是否对数据记录结果集进行过滤 */
	private boolean m_bFilterFlag = true;

	/** 各字段是否进行过滤的列表 */
	private List m_lstFilterFlag = null;

	/**
	 * 默认构造方法，连接方式需另行指定
	 */
	public DatabaseManager() {
		// No name is set here, so getConnection throws ECException until setProviderName,
		// setDbPoolName or setDataSource supplies one.
		m_nConnectionType = CONNECTION_TYP_INVALID;
	}

	/**
	 * 按数据提供者名称构造
	 * 
	 * @param strProviderName
	 *            数据提供者名称
	 */
	public DatabaseManager(String strProviderName) {
		// The assignment inside the condition stores the trimmed name. A blank name is only logged
		// at fatal level; the object is still built, and getConnection fails later.
		if (strProviderName == null
				|| (strProviderName = strProviderName.trim()).length() == 0) {
			logger.fatal("没有指定有效的数据库连接名称，请检查config.properties。");
		}

		// The type stays INVALID so that getConnectionType can resolve it on first use. A
		// non-empty name here makes it PROVIDER.
		m_strProviderName = strProviderName;
		m_nConnectionType = CONNECTION_TYP_INVALID;
	}

	/**
	 * 构造方法 每个实例化对象只有一种连接方式生效，按数据提供者-连接池-数据源的优先级进行。 <br>
	 * 
	 * @param strDBDataSource
	 *            数据源名称
	 * @param strDBPoolName
	 *            数据库连接池名称
	 * @param strProviderName
	 *            数据提供者名称
	 */
	public DatabaseManager(String strDBDataSource, String strDBPoolName,
			String strProviderName) {
		// Each name is trimmed only when its test is evaluated. Because && stops at the first
		// non-empty name, names after that one are stored as given. Example: ("ds", " p ", null)
		// keeps " p " with its spaces.
		if ((strDBDataSource == null || (strDBDataSource = strDBDataSource
				.trim()).length() == 0)
				&& (strDBPoolName == null || (strDBPoolName = strDBPoolName
						.trim()).length() == 0)
				&& (strProviderName == null || (strProviderName = strProviderName
						.trim()).length() == 0)) {
			// Only logged. The instance is still usable if a setter supplies a name later.
			logger.fatal("没有指定有效的数据库连接方式，请检查config.properties。");
		}

		// All three names are kept, but getConnectionType checks provider first, then pool, then
		// data source. With every name set, only the provider is used.
		m_strDBDataSource = strDBDataSource;
		m_strDBPoolName = strDBPoolName;
		m_strProviderName = strProviderName;
		m_nConnectionType = CONNECTION_TYP_INVALID;
	}

	/**
	 * 主动关闭传入数据流参数
	 * 
	 * @param a_objInputStreams
	 *            待明确关闭的数据流对象列表
	 * @throws ECException
	 */
	private void cleanupStreams(InputStream a_objInputStreams[])
			throws ECException {
		// Slots are null for parameters that were not bound through a stream. A close failure is
		// logged and not thrown, so the caller's own exception or result is not replaced.
		try {
			for (int i = 0; i < a_objInputStreams.length; i++) {
				if (a_objInputStreams[i] != null)
					a_objInputStreams[i].close();
			}
		} catch (Exception ex) {
			logger.error(ex);

		}
	}

	/**
	 * 关闭当前结果集与语句，不在事务中时同时关闭数据库连接，并重置计数
	 * 
	 * @throws ECException
	 */
	public final void close() throws ECException {
		// This overload also clears m_nCountTo. The execute methods call close(false) so that a
		// setCountTo value survives a new statement.
		close(true);
	}

	/**
	 * 关闭当前数据库连接，并重置字段记数;如果在事务里，等待事务提交/回滚时自动关闭。
	 * 
	 * @param a_bResetCount
	 *            重置记录个数计数
	 * @throws ECException
	 */
	public void close(boolean a_bResetCount) throws ECException {
		// m_nDoneRows and m_bHasMore are always cleared, so the max-rows stop in the fetch methods
		// counts from zero again after every close.
		if (a_bResetCount)
			m_nCountTo = 0;

		m_nDoneRows = 0;
		m_bHasMore = false;

		try {
			// reset closes the result set and then the statement. The finally makes sure the
			// connection decision below still runs when reset throws.
			reset();
		} finally {
			// 当不在事务时才关闭连接
			try {
				// With autocommit off, the connection and JNDI context are kept so that later
				// statements join the open transaction. commitTransaction and rollbackTransaction
				// turn autocommit back on before their own close.
				if (!inTransaction()) {
					if (m_objDBConnection != null) {
						m_objDBConnection.close();
						m_objDBConnection = null;
					}
					if (m_objCtx != null) {
						m_objCtx.close();
						m_objCtx = null;
					}
				}
			} catch (SQLException e) {
				logger.error(e);
				throw new ECException(e);
			} catch (NamingException e) {
				logger.error(e);
				throw new ECException(e);
			}
		}

	}

	/**
	 * Commits, restores autocommit and then closes. A null connection throws ECException, but the
	 * finally still runs close().
	 */
	public void commitTransaction() throws ECException {
		try {
			if (m_objDBConnection == null) {
				String strMSG = "提交事务时发现数据库连接为空！";
				logger.fatal(strMSG);
				throw new ECException(strMSG);
			}

			m_objDBConnection.commit();
			// Autocommit must be true before the close in finally, or close would keep the
			// connection. If commit throws, this line is skipped, autocommit stays off, and close
			// leaves the connection open.
			m_objDBConnection.setAutoCommit(true);
		} catch (SQLException sqlErr) {
			logger.error(sqlErr);
			throw new ECException(sqlErr);
		} finally {
			// 事务结束后强制关闭连接
			close();
		}
	}

	/**
	 * 执行Insert/Update/Delete
	 * 
	 * @param a_strSQL
	 *            需要预执行SQL
	 * @param a_arrayValue
	 *            数值记录
	 * @param a_arrayType
	 *            数值类型
	 * @return 受影响的记录数量
	 * @throws ECException
	 */
	public int executeUpdate(String a_strSQL, String a_arrayValue[],
			int a_arrayType[]) throws ECException {
		// One stream slot per value. a_arrayType must have at least as many entries as
		// a_arrayValue, because both are read with the same index.
		InputStream[] objInputStreams = new InputStream[a_arrayValue.length];

		// 结束上次查询保证驱动当前只有一个查询在执行
		close(false);

		try {
			// A connection kept from an open transaction is reused; otherwise a new one is
			// obtained by connection type.
			if (m_objDBConnection == null)
				m_objDBConnection = getConnection();

			// 设置相关上下文参数
			m_strSQL = a_strSQL;
			// m_strSQL is replaced here. The close() in finally drops the result set, so
			// nextQueryMode never reuses a cursor after this method.
			m_objDBStatement = m_objDBConnection.prepareStatement(a_strSQL);

			// 设置需要变量
			for (int i = 0; i < a_arrayValue.length; i++) {

				// JDBC parameter indexes start at 1, so value i binds to placeholder i + 1.
				switch (a_arrayType[i]) {
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.BLOB:

					byte[] bytesInputStream;

					// The binary value arrives as a String and is turned into bytes with the
					// platform default charset. A non-empty array is streamed with its exact
					// length; an empty array goes through setBytes.
					if ((bytesInputStream = a_arrayValue[i].getBytes()) != null
							&& bytesInputStream.length > 0) {
						objInputStreams[i] = new ByteArrayInputStream(
								bytesInputStream);
						((PreparedStatement) m_objDBStatement)
								.setBinaryStream(i + 1, objInputStreams[i],
										bytesInputStream.length);
					} else {
						((PreparedStatement) m_objDBStatement).setBytes(i + 1,
								bytesInputStream);
					}
					break;
				case Types.NULL:
				case Types.OTHER:
				case Types.JAVA_OBJECT:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				default:
					// Null and "" are both bound as a VARCHAR NULL, so an empty string cannot be
					// stored through this branch.
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						((PreparedStatement) m_objDBStatement).setString(i + 1,
								a_arrayValue[i]);
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								java.sql.Types.VARCHAR);
					}
					break;
				case Types.DATE:
					try {
						// The literal text "null" also counts as no date. Exceptions from
						// Utility.toTimestamp are logged here, and binding continues with the next
						// parameter.
						if (a_arrayValue[i] != null
								&& a_arrayValue[i].length() != 0
								&& !a_arrayValue[i].equals("null")) {
							((PreparedStatement) m_objDBStatement)
									.setTimestamp(i + 1,
											Utility.toTimestamp(a_arrayValue[i]));
						} else {
							((PreparedStatement) m_objDBStatement).setNull(
									i + 1, java.sql.Types.VARCHAR);
						}
					} catch (Exception e) {
						logger.error(e);
					}
					break;
				case Types.CLOB: // 使用流赋值
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						// The text is encoded as UTF-8 and the byte count is passed as the stream
						// length. Example: "é" is 2 bytes, so the length is 2, not 1.
						byte[] contextCLOB = a_arrayValue[i].getBytes("UTF-8");
						objInputStreams[i] = new ByteArrayInputStream(
								a_arrayValue[i].getBytes("UTF-8"));
						((PreparedStatement) m_objDBStatement)
								.setAsciiStream(i + 1, objInputStreams[i],
										contextCLOB.length);
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								Types.CLOB);
					}
					break;
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.NUMERIC:
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						((PreparedStatement) m_objDBStatement).setDouble(i + 1,
								Utility.toDouble(a_arrayValue[i]));
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								Types.NUMERIC);
					}
					break;
				case Types.INTEGER:
					// Integers are bound with setLong, so values beyond the int range are passed
					// through as given. This is the last case, so it needs no break.
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						((PreparedStatement) m_objDBStatement).setLong(i + 1,
								Utility.toLong(a_arrayValue[i]));
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								Types.INTEGER);
					}
				}
			}

			// 执行更新
			return ((PreparedStatement) m_objDBStatement).executeUpdate();
		} catch (Exception e) {
			// Every failure, including SQLException, is logged and wrapped in ECException.
			logger.error(e);
			throw new ECException(e);
		} finally {
			cleanupStreams(objInputStreams);
			// Streams are closed first. close() then releases the statement, and also the
			// connection unless a transaction is open.
			close();
		}
	}

	/**
	 * 读取下一行指定字段的二进制数据
	 * 
	 * @param a_nColumn
	 *            字段位置，从0开始
	 * @return byte[]
	 */
	public final byte[] fetchBinaryColumn(int a_nColumn) throws ECException {
		// Moves the cursor one row and counts it in m_nCount; the 0-based column is turned into a
		// 1-based JDBC index. Both end of data and an error return null, and the result set stays
		// open either way.
		byte[] binaryData;

		try {
			if (m_objDBResultSet.next()) {
				m_nCount++;
				binaryData = m_objDBResultSet.getBytes(a_nColumn + 1);
				return binaryData;
			} else {
				return null;
			}
		} catch (Exception ex) {
			logger.error(ex);
			return null;
		}
	}

	/**
	 * 读取当前行指定字段的二进制数据
	 * 
	 * @param a_nColumn
	 *            字段位置，从0开始
	 * @return byte[]
	 */
	public final byte[] fetchCurrentBinaryColumn(int a_nColumn)
			throws ECException {
		byte binaryData[];

		try {
			// Reads the row the cursor is already on, without moving it. A prior next, for example
			// through a fetch method, must have placed the cursor on a row.
			binaryData = m_objDBResultSet.getBytes(a_nColumn + 1);
			return binaryData;
		} catch (Exception ex) {
			logger.error(ex);
			return null;
		}
	}

	/**
	 * Same row handling as fetchBinaryColumn. Under JDBC, the returned stream is readable only
	 * until the cursor moves or the result set is closed.
	 */
	public final InputStream fetchInputStreamColumn(int columnIndex)
			throws ECException {
		InputStream inputStream;
		try {
			if (m_objDBResultSet.next()) {
				m_nCount++;
				inputStream = m_objDBResultSet.getBinaryStream(columnIndex + 1);
				return inputStream;
			} else
				return null;
		} catch (Exception ex) {
			logger.error(ex);
			return null;
		}
	}

	/**
	 * fetchInputStreamColumn
	 * 
	 * @param columnLabel
	 *            String
	 * @return InputStream
	 * @throws ECException
	 */
	public final InputStream fetchInputStreamColumn(String columnLabel)
			throws ECException {
		// By-label form of the method above. The label is passed straight to getBinaryStream.
		InputStream inputStream;
		try {
			if (m_objDBResultSet.next()) {
				m_nCount++;
				inputStream = m_objDBResultSet.getBinaryStream(columnLabel);
				return inputStream;
			} else
				return null;
		} catch (Exception ex) {
			logger.error(ex);
			return null;
		}
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @return Object[]
	 */
	public final Object[] fetchNextObjRow() throws ECException {
		// Nulls come back as "" and no binary flag is returned.
		return fetchNextObjRow(false);
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @param keepNull
	 *            如果本参数设置为false，当查询结果为NULL时保留空串（""）；true时直接返回null
	 * @return Object[] 返回的数组长度等于查询返回的字段数
	 */
	public final Object[] fetchNextObjRow(boolean keepNull) throws ECException {
		return fetchNextObjRow(null, keepNull);
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @param strAnalyzeColumns
	 *            字段名数组，SQL中含有*时按字段名获取数据
	 * @param keepNull
	 *            和fetchNextRow(boolean)方法的keepNull含义相同
	 * @return Object[] 返回的数组长度等于查询返回的字段数
	 */
	public final Object[] fetchNextObjRow(String[] strAnalyzeColumns,
			boolean keepNull) throws ECException {
		return fetchNextObjRow(strAnalyzeColumns, keepNull, null);
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @param strAnalyzeColumns
	 *            字段名数组，SQL中含有*时按字段名获取数据
	 * @param keepNull
	 *            和fetchNextRow(boolean)方法的keepNull含义相同
	 * @param plainText
	 *            返回标识，第一个元素表示该行是否不含二进制字段
	 * @return Object[] 返回的数组长度等于查询返回的字段数
	 */
	public Object[] fetchNextObjRow(String[] strAnalyzeColumns,
			boolean keepNull, boolean[] plainText) throws ECException {
		// Reads one row into objects: binary columns become byte[], everything else becomes
		// String. Returns null when the max-rows limit is reached or the data runs out.
		Object objCols[] = null;

		// 是否按字段位置获取数据
		boolean bUseIndex = false;
		int nColumns;
		boolean bPlainText = true;

		try {
			// The limit applies only when m_bUseMaxRows is on and m_nMaxRows is above 0. It then
			// peeks one row to learn whether more exist. With m_nCountTo above 0, it keeps
			// counting up to m_nCountTo + 1. Example: limit 10, countTo 50, 120 rows: the count
			// goes 10 → 11 → 51.
			if (m_nDoneRows >= m_nMaxRows && m_nMaxRows > 0 && m_bUseMaxRows) {
				boolean bNext;
				if ((bNext = m_objDBResultSet.next()) && m_nCountTo > 0) {
					m_nCount++;
					while (m_nCount <= m_nCountTo) {
						if (!m_objDBResultSet.next())
							break;
						m_nCount++;
					}
				}
				// close() sets m_bHasMore to false, so the peek result is stored only after it.
				close(); // 复位上次查询记录，避免资源浪费
				m_bHasMore = bNext;
				return null;
			}

			// The assignment inside the condition makes hasMoreRows report whether this call found
			// a row.
			if (m_bHasMore = m_objDBResultSet.next()) {
				// 解析最大结果集
				nColumns = m_objDBResultSet.getMetaData().getColumnCount();

				// SQL中含有*时按字段名获取数据
				if (m_strSQL.indexOf('*') > 0)
					bUseIndex = false;
				else
					bUseIndex = true;

				// Any '*' after the first character of the SQL, including a multiplication, turns
				// on by-name reading when names are given. The array then has one slot per name,
				// capped at the column count. Example: 5 names and 3 columns gives 3 slots, read
				// with the first 3 names.
				if (bUseIndex == true
						|| (strAnalyzeColumns == null || strAnalyzeColumns.length == 0)) {
					objCols = new Object[nColumns];
				} else if (strAnalyzeColumns != null
						&& strAnalyzeColumns.length > 0) {
					objCols = new Object[strAnalyzeColumns.length > nColumns ? nColumns
							: strAnalyzeColumns.length];

					// 根据字段名获取数据
				} else {
					objCols = new Object[nColumns];
					logger.fatal("获取表所有字段需要指定字段名作为参数获取数据");
				}

				// With a '*' but no names, reading falls back to column positions.
				if (bUseIndex == false
						&& (strAnalyzeColumns == null || strAnalyzeColumns.length == 0))
					bUseIndex = true;

				// 取所有数据库内容
				for (int i = 0; i < objCols.length; i++) {
					// 设置相关变量
					int nColType = m_objDBResultSet.getMetaData().getColumnType(
							bUseIndex ? i + 1 : m_objDBResultSet
									.findColumn(strAnalyzeColumns[i]));
					// In by-name mode, findColumn maps the name to its position so that the
					// metadata type can be looked up.
					switch (nColType) {
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.BLOB:

						// Reads the stream one byte at a time into a List of Byte, then copies it
						// into an array. A SQL NULL gives a null stream and therefore an empty
						// array, so keepNull never applies to binary columns.
						List listByte = new ArrayList();
						byte bytesBuffer[] = new byte[1];

						InputStream inputStreamByte;

						if (bUseIndex)
							inputStreamByte = m_objDBResultSet
									.getBinaryStream(i + 1);
						else
							inputStreamByte = m_objDBResultSet
									.getBinaryStream(strAnalyzeColumns[i]);

						if (inputStreamByte != null) {
							// Each read fills the one-byte buffer; -1 marks the end of the stream.
							while (inputStreamByte.read(bytesBuffer) != -1)
								listByte.add(new Byte(bytesBuffer[0]));
							inputStreamByte.close();
						}

						// 转换byte
						byte[] bytes = new byte[listByte.size()];
						for (int k = 0; k < listByte.size(); k++)
							bytes[k] = ((Byte) listByte.get(k)).byteValue();

						objCols[i] = bytes;
						// Reported to the caller through plainText[0].
						bPlainText = false;

						break;
					case Types.LONGVARCHAR:
						// A failed TEXT read leaves "" in the slot and is not rethrown. Failures
						// with SQLState HY000 are not even logged.
						try {
							if (bUseIndex)
								objCols[i] = m_objDBResultSet.getString(i + 1);
							else
								objCols[i] = m_objDBResultSet
										.getString(strAnalyzeColumns[i]);
						} catch (SQLException sqlEx) {
							objCols[i] = "";
							if (!"HY000".equals(sqlEx.getSQLState())) {
								logger.fatal("获取TEXT数据异常:" + sqlEx.getSQLState()
										+ "Code" + sqlEx.getErrorCode()
										+ sqlEx.getMessage(), sqlEx);
							}
						}
						break;
					case Types.CLOB:
						Clob clobContext;
						if (bUseIndex) {
							clobContext = m_objDBResultSet.getClob(i + 1);
						} else {
							clobContext = m_objDBResultSet
									.getClob(strAnalyzeColumns[i]);
						}
						// The whole CLOB is copied into a String, starting at position 1 as JDBC
						// requires. A null CLOB leaves the slot null for the step below.
						if (clobContext != null) {
							objCols[i] = clobContext.getSubString(1,
									(int) clobContext.length());
						}
						break;
					default:
						if (bUseIndex)
							objCols[i] = m_objDBResultSet.getString(i + 1);
						else
							objCols[i] = m_objDBResultSet
									.getString(strAnalyzeColumns[i]);
					}// switch
					// 对不同的数据进行相关规格化
					if (objCols[i] == null && keepNull == false) {
						// Nulls become "" only when keepNull is false. A null value is never
						// passed to filter.
						objCols[i] = "";
					} else if (nColType == java.sql.Types.VARCHAR
							&& ((m_lstFilterFlag == null && m_bFilterFlag == true) || (m_lstFilterFlag != null && (i < m_lstFilterFlag
									.size()
									&& ((Boolean) m_lstFilterFlag.get(i))
											.booleanValue() || i >= m_lstFilterFlag
									.size()
									&& m_bFilterFlag == true)))) { // 需要过滤引号、&和<>特殊字符
						// Only VARCHAR values get here. With no per-column list, m_bFilterFlag
						// decides. Otherwise an index inside the list uses its own entry, and an
						// index past the end uses m_bFilterFlag. Example: list [true, false] with
						// the global flag false filters column 0 only.
						if (objCols[i] instanceof String) {
							objCols[i] = filter((String) objCols[i]);
						}
					}
				}

				// 累加已完成行数
				m_nDoneRows++;
				// m_nDoneRows counts rows returned since the last close and drives the limit
				// above. m_nCount keeps a running total that also includes rows skipped at execute
				// time.
				m_nCount++;
			} else
				close(); // 复位上次查询记录，避免资源浪费

			// At end of data, objCols is still null and close() has already run, so null ends the
			// caller's loop. plainText[0] is true unless a binary column was read.
			if (plainText != null && plainText.length > 0) {
				plainText[0] = bPlainText;
			}
			return objCols;

		} catch (Exception e) {
			// close() also clears m_nCountTo and, outside a transaction, releases the connection
			// before the wrapped exception propagates.
			logger.error("获取下一行数据异常:" + e.getMessage(), e);
			close(); // 复位上次查询记录，避免资源浪费
			throw new ECException(e);
		}
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @return String[]
	 */
	public final String[] fetchNextRow() throws ECException {
		return fetchNextRow(false);
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @param keepNull
	 *            如果本参数设置为false，当查询结果为NULL时保留空串（""）；true时直接返回null
	 * @return String[] 返回的数组长度等于查询返回的字段数
	 */
	public final String[] fetchNextRow(boolean keepNull) throws ECException {
		return fetchNextRow(null, keepNull);
	}

	/**
	 * 获取当前指定行集下一条记录
	 * 
	 * @param strAnalyzeColumns
	 *            字段名数组，SQL中含有*时按字段名获取数据
	 * @param keepNull
	 *            和fetchNextRow(boolean)方法的keepNull含义相同
	 * @return String[] 返回的数组长度等于查询返回的字段数
	 */
	public String[] fetchNextRow(String[] strAnalyzeColumns, boolean keepNull)
			throws ECException {
		// String form of fetchNextObjRow. BINARY and BLOB columns have no case of their own here,
		// so they are read with getString.
		String objRows[] = null;

		// 是否按字段位置获取数据
		boolean bUseIndex = false;
		int nColumns;

		try {
			// Same limit-and-peek rule as fetchNextObjRow, including the count up to m_nCountTo +
			// 1.
			if (m_nDoneRows >= m_nMaxRows && m_nMaxRows > 0 && m_bUseMaxRows) {
				boolean bNext;
				if ((bNext = m_objDBResultSet.next()) && m_nCountTo > 0) {
					m_nCount++;
					while (m_nCount <= m_nCountTo) {
						if (!m_objDBResultSet.next())
							break;
						m_nCount++;
					}
				}
				close(); // 复位上次查询记录，避免资源浪费
				m_bHasMore = bNext;
				return null;
			}

			// Stores whether a row was found, for hasMoreRows.
			if (m_bHasMore = m_objDBResultSet.next()) {
				// 解析最大结果集
				nColumns = m_objDBResultSet.getMetaData().getColumnCount();

				// SQL中含有*时按字段名获取数据
				if (m_strSQL.indexOf('*') > 0)
					bUseIndex = false;
				else
					bUseIndex = true;

				// Same slot rule as fetchNextObjRow: by position without a '*', and by name capped
				// at the column count otherwise.
				if (bUseIndex == true
						|| (strAnalyzeColumns == null || strAnalyzeColumns.length == 0)) {
					objRows = new String[nColumns];
				} else if (strAnalyzeColumns != null
						&& strAnalyzeColumns.length > 0) {
					objRows = new String[strAnalyzeColumns.length > nColumns ? nColumns
							: strAnalyzeColumns.length];

					// 根据字段名获取数据
				} else {
					objRows = new String[nColumns];
					logger.fatal("获取表所有字段需要指定字段名作为参数获取数据");
				}

				if (bUseIndex == false
						&& (strAnalyzeColumns == null || strAnalyzeColumns.length == 0))
					bUseIndex = true;

				// 取所有数据库内容
				for (int i = 0; i < objRows.length; i++) {
					// 设置相关变量
					int nColType = m_objDBResultSet.getMetaData().getColumnType(
							bUseIndex ? i + 1 : m_objDBResultSet
									.findColumn(strAnalyzeColumns[i]));
					switch (nColType) {
					case Types.LONGVARCHAR:
						// Preset so that a failed TEXT read leaves "" instead of null.
						objRows[i] = "";
						try {
							if (bUseIndex)
								objRows[i] = m_objDBResultSet.getString(i + 1);
							else
								objRows[i] = m_objDBResultSet
										.getString(strAnalyzeColumns[i]);
						} catch (SQLException sqlEx) {
							if (!"HY000".equals(sqlEx.getSQLState())) {
								logger.fatal("获取TEXT数据异常:" + sqlEx.getSQLState()
										+ "Code" + sqlEx.getErrorCode()
										+ sqlEx.getMessage(), sqlEx);
							}
						}
						break;
					case Types.CLOB:
						Clob clobContext;
						if (bUseIndex) {
							clobContext = m_objDBResultSet.getClob(i + 1);
						} else {
							clobContext = m_objDBResultSet
									.getClob(strAnalyzeColumns[i]);
						}
						// A null CLOB leaves null, which becomes "" below unless keepNull is true.
						if (clobContext != null) {
							objRows[i] = clobContext.getSubString(1,
									(int) clobContext.length());
						}
						break;
					default:
						if (bUseIndex)
							objRows[i] = m_objDBResultSet.getString(i + 1);
						else
							objRows[i] = m_objDBResultSet
									.getString(strAnalyzeColumns[i]);
					}// switch
					// 对不同的数据进行相关规格化
					if (objRows[i] == null && keepNull == false) {
						objRows[i] = "";
					} else if (nColType == java.sql.Types.VARCHAR
							&& ((m_lstFilterFlag == null && m_bFilterFlag == true) || (m_lstFilterFlag != null && (i < m_lstFilterFlag
									.size()
									&& ((Boolean) m_lstFilterFlag.get(i))
											.booleanValue() || i >= m_lstFilterFlag
									.size()
									&& m_bFilterFlag == true)))) { // 需要过滤引号、&和<>特殊字符
						// Every slot here is a String, so no type check is needed before filter.
						objRows[i] = filter(objRows[i]);
					}
				}

				// 累加已完成行数
				m_nDoneRows++;
				// Counted the same way as in fetchNextObjRow.
				m_nCount++;
			} else
				close(); // 复位上次查询记录，避免资源浪费

			return objRows;
		} catch (Exception e) {
			logger.error("获取下一行数据异常:" + e.getMessage(), e);
			close(); // 复位上次查询记录，避免资源浪费
			throw new ECException(e);
		}
	}

	/**
	 * 获取当前指定行集下记录，注意处理行数较大的系统
	 * 
	 * @param a_nEnd
	 *            待获取记录数，-1表示全部。
	 * @return List
	 * @throws ECException
	 */
	public List fetchObjRows(int a_nEnd) throws ECException {
		// -1 reads until fetchNextObjRow returns null. A positive value reads at most that many
		// rows. 0 or any other negative value returns an empty list without touching the cursor.
		// Example: 3 requested and 2 left returns 2; the third call hits the end and closes.
		List lstData = new ArrayList();
		Object[] objArrayLine = null;

		if (a_nEnd == -1) {
			while ((objArrayLine = fetchNextObjRow()) != null) {
				lstData.add(objArrayLine);
			}
			return lstData;
		}

		for (int i = 0; i < a_nEnd; i++) {
			if ((objArrayLine = fetchNextObjRow()) != null) {
				lstData.add(objArrayLine);
			} else {
				break;
			}
		}

		return lstData;
	}

	/**
	 * Reads the current row without moving the cursor and without filtering. Nulls are kept.
	 * LONGVARBINARY, BINARY and VARBINARY columns become "". Any SQLException, such as one from a
	 * closed result set, returns null.
	 */
	public String[] fetchRow() {
		String[] strArrayLine = null;
		try {
			strArrayLine = new String[m_objDBResultSet.getMetaData()
					.getColumnCount()];
			for (int i = 0; i < strArrayLine.length; i++) {
				if (m_objDBResultSet.getMetaData().getColumnType(i + 1) == java.sql.Types.LONGVARBINARY
						|| m_objDBResultSet.getMetaData().getColumnType(i + 1) == java.sql.Types.BINARY
						|| m_objDBResultSet.getMetaData().getColumnType(i + 1) == java.sql.Types.VARBINARY) {
					strArrayLine[i] = new String();
				} else {
					strArrayLine[i] = m_objDBResultSet.getString(i + 1);
				}
			}
		} catch (SQLException e) {
			logger.error(e);
			return null;
		}

		return strArrayLine;
	}

	/**
	 * 获取当前指定行集下记录，注意处理行数较大的系统
	 * 
	 * @param a_nEnd
	 *            待获取记录数，-1表示全部。
	 * @return List
	 * @throws ECException
	 */
	public List fetchRows(int a_nEnd) throws ECException {
		// String counterpart of fetchObjRows, with the same -1 and count rules. Nulls come back as
		// "".
		List lstData = new ArrayList();
		String[] strArrayLine = null;

		if (a_nEnd == -1) {
			while ((strArrayLine = fetchNextRow()) != null) {
				lstData.add(strArrayLine);
			}
			return lstData;
		}

		for (int i = 0; i < a_nEnd; i++) {
			if ((strArrayLine = fetchNextRow()) != null) {
				lstData.add(strArrayLine);
			} else {
				break;
			}
		}

		return lstData;
	}

	/**
	 * 过滤数据，转义HTML特殊字符
	 * 
	 * @param a_strValue
	 *            String
	 * @return String
	 */
	private String filter(String a_strValue) {
		// Null and "" are returned unchanged, so the null handling in the fetch methods is not
		// affected.
		if (a_strValue == null || a_strValue.length() == 0)
			return a_strValue;

		StringBuffer strReturn;
		char ch;

		// Sized to the input length; the buffer grows when escapes lengthen the text.
		strReturn = new StringBuffer(a_strValue.length());

		// Escapes <, >, & and the double quote; single quotes pass through. For example, a<b & "c"
		// becomes a&lt;b &amp; &quot;c&quot;.
		for (int i = 0; i < a_strValue.length(); i++) {
			switch (ch = a_strValue.charAt(i)) {
			case '<':
				strReturn.append("&lt;");
				break;
			case '>':
				strReturn.append("&gt;");
				break;
			case '&':
				strReturn.append("&amp;");
				break;
			case '"':
				strReturn.append("&quot;");
				break;
			default:
				strReturn.append(ch);
			}
		}

		return strReturn.toString();
	}

	/**
	 * 回收前回滚未完成的事务，并关闭未关闭的连接和上下文
	 */
	protected void finalize() {
		// When the collector finds an open transaction, it is rolled back. rollbackTransaction
		// ends in close(), which usually releases the connection, so the next check normally finds
		// it null.
		if (m_objDBConnection != null) {
			try {
				if (inTransaction()) {
					rollbackTransaction();
					logger.fatal("发现程序未提交或回滚数据库事务便关闭连接！事务已被自动回滚！连接名称："
							+ (m_strProviderName == null ? ""
									: m_strProviderName) + " 连接池名称："
							+ (m_strDBPoolName == null ? "" : m_strDBPoolName)
							+ " 数据源名称："
							+ (m_strDBDataSource == null ? ""
									: m_strDBDataSource));
				}
			} catch (ECException e) {
				// ECException can come from inTransaction or from the rollback. The message names
				// all three connection settings so the leaking caller can be traced.
				logger.fatal("发现程序未提交或回滚数据库事务便关闭连接！但回滚异常！连接名称："
						+ (m_strProviderName == null ? "" : m_strProviderName)
						+ " 连接池名称："
						+ (m_strDBPoolName == null ? "" : m_strDBPoolName)
						+ " 数据源名称："
						+ (m_strDBDataSource == null ? "" : m_strDBDataSource)
						+ " 错误信息：" + e.getMessage());
			}
		}

		// A connection still held here was never released through close(). Closing it is logged at
		// fatal level to flag the caller.
		if (m_objDBConnection != null)
			try {
				m_objDBConnection.close();
				logger.fatal("发现程序未关闭连接！连接名称："
						+ (m_strProviderName == null ? "" : m_strProviderName)
						+ " 连接池名称："
						+ (m_strDBPoolName == null ? "" : m_strDBPoolName)
						+ " 数据源名称："
						+ (m_strDBDataSource == null ? "" : m_strDBDataSource));
			} catch (SQLException e) {
				logger.fatal("发现程序未关闭连接！连接名称："
						+ (m_strProviderName == null ? "" : m_strProviderName)
						+ " 连接池名称："
						+ (m_strDBPoolName == null ? "" : m_strDBPoolName)
						+ " 数据源名称："
						+ (m_strDBDataSource == null ? "" : m_strDBDataSource)
						+ " 关闭连接异常：" + e.getMessage());
			}

		m_objDBConnection = null;

		// The JNDI context exists only for the data-source type, and is closed the same way.
		if (m_objCtx != null) {
			try {
				m_objCtx.close();
				logger.fatal("发现程序未关闭数据源！连接名称："
						+ (m_strProviderName == null ? "" : m_strProviderName)
						+ " 连接池名称："
						+ (m_strDBPoolName == null ? "" : m_strDBPoolName)
						+ " 数据源名称："
						+ (m_strDBDataSource == null ? "" : m_strDBDataSource));
			} catch (NamingException ex) {
				logger.fatal("发现程序未关闭数据源！连接名称："
						+ (m_strProviderName == null ? "" : m_strProviderName)
						+ " 连接池名称："
						+ (m_strDBPoolName == null ? "" : m_strDBPoolName)
						+ " 数据源名称："
						+ (m_strDBDataSource == null ? "" : m_strDBDataSource)
						+ " 关闭异常：" + ex.getMessage());
			}
			m_objCtx = null;
		}

	}

	/**
	 * 根据连接类型获取数据库连接。
	 * 
	 * @throws ECException
	 *             当连接类型指定非法时，抛出异常
	 * @return 数据库连接
	 */
	public Connection getConnection() throws ECException {
		// The connection is created only when none is held. After close() nulls it, the next call
		// creates a new one.
		if (m_objDBConnection == null) {
			try {
				// The position of default in the switch does not matter. An INVALID type throws
				// ECException with code 1.
				switch (getConnectionType()) {
				default:
					throw new ECException("Helper类初始化时没有指定有效的数据库连接参数！请检查Helper类构造函数和config.properties中的数据库配置项。",
							1);
				case CONNECTION_TYP_PROVIDER:
					m_objDBConnection = ConnectionManager
							.getConnection(m_strProviderName);
					break;
				case CONNECTION_TYP_POOL:
					// If the pool cannot supply a connection, the configuration keys to check are
					// logged and the original ECException is rethrown.
					ConnectionPool connectionPool = DBPoolManager
							.get(m_strDBPoolName);

					try {
						m_objDBConnection = connectionPool.getConnection();
					} catch (ECException e) {
						String strPoolName;

						// 去掉连接池名称末尾的POOL，得到配置项中的名称
						if (m_strDBPoolName.length() > 4
								&& "POOL"
										.equalsIgnoreCase(m_strDBPoolName
												.substring(m_strDBPoolName
														.length()
														- 4))) {
							strPoolName = m_strDBPoolName
									.substring(
											0,
											m_strDBPoolName.length()
													- 4);
						} else {
							strPoolName = m_strDBPoolName;
						}

						// 输出排查信息
						logger.error("请检查连接池" + m_strDBPoolName
								+ "的以下参数是否正确配置：app.db" + strPoolName
								+ ".driver，app.db" + strPoolName
								+ ".url，app.db" + strPoolName
								+ ".username，app.db" + strPoolName + ".password");
						throw e;
					}

					// Kept for the "table does not exist" message in performPreparedSQL.
					m_strDBURL = connectionPool.getURL();
					break;
				case CONNECTION_TYP_DATASOURCE:
					// 通过JNDI查找数据源
					m_objCtx = new InitialContext();

					DataSource objDataSource = (DataSource) m_objCtx
							.lookup(m_strDBDataSource);

					m_objDBConnection = objDataSource.getConnection();
				}
			} catch (SQLException sqlEx) {
				// The error code and SQLState only choose the log text. Every branch ends in the
				// same wrapped ECException. 08001 and 08S01 with code 0, and codes 17002 and
				// 17008, are logged as connection failures.
				int nSQLErrorCode = sqlEx.getErrorCode();
				String strSQLState = sqlEx.getSQLState();

				// SQLErrorCode只做连接环境异常解释使用
				if (nSQLErrorCode == 0 && "08001".equals(strSQLState)) {
					logger.error("连接数据库" + m_strDBPoolName + "("
							+ m_strProviderName + ")失败：" + sqlEx.getMessage()
							+ "\r\n配置：" + getDBConfigInfo());

				} else if (nSQLErrorCode == 0 && "08S01".equals(strSQLState)) {
					logger.error("连接数据库" + m_strDBPoolName + "("
							+ m_strProviderName + ")失败：" + sqlEx.getMessage()
							+ "\r\n配置：" + getDBConfigInfo());

				} else if (nSQLErrorCode == 17002) {
					logger.error("连接数据库" + m_strDBPoolName + "("
							+ m_strProviderName + ")失败：" + sqlEx.getMessage()
							+ "\r\n配置：" + getDBConfigInfo());

				} else if (nSQLErrorCode == 17008) {
					logger.error("连接数据库" + m_strDBPoolName + "("
							+ m_strProviderName + ")失败：" + sqlEx.getMessage()
							+ "\r\n配置：" + getDBConfigInfo());

				} else if (nSQLErrorCode == 0 && strSQLState == null) {

					logger.error("获取数据库连接失败：" + sqlEx.getMessage()
							+ "\r\n数据库配置：" + getDBConfigInfo());
				} else {
					logger.error("获取数据库连接SQL异常：" + sqlEx.getErrorCode()
							+ " State:" + sqlEx.getSQLState()
							+ sqlEx.getMessage() + "\r\n数据库配置：" + getDBConfigInfo());
				}

				throw new ECException(sqlEx);
			} catch (ECException runtimeEx) {
				// ECException from the INVALID branch or from the pool passes through unwrapped,
				// so code 1 reaches the caller.
				throw runtimeEx;
			} catch (Exception e) {
				logger.error("获取连接异常。", e);
				throw new ECException(e);
			}

		}// if

		return m_objDBConnection;
	}

	/**
	 * 根据优先级确认连接类型。连接的优先级：数据提供者 -&gt; 连接池 -&gt; 数据源
	 * 
	 * @return 连接类型 0没有指定连接方式。
	 * 
	 */
	private final int getConnectionType() {
		// The first resolution is cached. The setters write the type directly, and an empty setter
		// value sets it back to INVALID so it is resolved again. Example: constructed with ("ds",
		// "pool", null), the type resolves to POOL.
		if (m_nConnectionType != CONNECTION_TYP_INVALID)
			return m_nConnectionType;

		if (m_strProviderName != null && m_strProviderName.length() > 0) {
			m_nConnectionType = CONNECTION_TYP_PROVIDER;
			return CONNECTION_TYP_PROVIDER;
		}

		if (m_strDBPoolName != null && m_strDBPoolName.length() > 0) {
			m_nConnectionType = CONNECTION_TYP_POOL;
			return CONNECTION_TYP_POOL;
		}

		if (m_strDBDataSource != null && m_strDBDataSource.length() > 0) {
			m_nConnectionType = CONNECTION_TYP_DATASOURCE;
			return CONNECTION_TYP_DATASOURCE;
		}

		return CONNECTION_TYP_INVALID;
	}

	/**
	 * 获得当前记录计数
	 * 
	 * @return 当前已读取或受影响的记录计数
	 */
	public final int getCount() {
		// After an update this is the affected-row count. After a query it is the rows skipped at
		// execute time plus the rows fetched. close() does not reset it.
		return m_nCount;
	}

	/**
	 * 获得循环控制行数
	 * 
	 * @return 循环控制行数
	 * @see com.ecommerce.db.DatabaseManager#setCountTo
	 */
	public final int getCountto() {
		return m_nCountTo;
	}

	/**
	 * Returns column labels, so aliases are reported. Any failure, including having no open result
	 * set, gives an empty array.
	 */
	public String[] getCurrentColumName() {
		try {

			ResultSetMetaData resultSetMetaData = m_objDBResultSet
					.getMetaData();

			String[] strColumnNames = new String[resultSetMetaData
					.getColumnCount()];

			for (int i = 0; i < strColumnNames.length; i++) {
				strColumnNames[i] = resultSetMetaData.getColumnLabel(i + 1);
			}

			return strColumnNames;
		} catch (Exception err) {
			return new String[0];
		}

	}

	/**
	 * 获取当前数据库连接信息，包括连接类型和具体参数。
	 * 
	 * @return 当前数据库连接信息
	 * @see com.ecommerce.db.DatabaseManager#getConnectionType
	 */
	public String getDBConfigInfo() {
		// Calling this also resolves and caches the connection type.
		StringBuffer sbsDBConfigInfo = new StringBuffer(50);
		sbsDBConfigInfo.append("连接类型：");
		switch (getConnectionType()) {
		case CONNECTION_TYP_PROVIDER:
			sbsDBConfigInfo.append("CONNECTION_TYP_PROVIDER 数据提供者名称：");
			sbsDBConfigInfo.append(getProviderName());
			break;
		case CONNECTION_TYP_POOL:
			sbsDBConfigInfo.append("CONNECTION_TYP_POOL 连接池名称：").append(
					m_strDBPoolName);
			break;
		case CONNECTION_TYP_DATASOURCE:
			sbsDBConfigInfo.append("CONNECTION_TYP_DATASOURCE 数据源名称：");
			sbsDBConfigInfo.append(m_strDBDataSource);
			break;
		default:
			sbsDBConfigInfo.append("CONNECTION_TYP_INVALID");
		}

		return sbsDBConfigInfo.toString();
	}

	/**
	 * 获得数据源名称
	 * 
	 * @return 数据源名称，未设置时返回NULL
	 * @see com.ecommerce.db.DatabaseManager#setDataSource
	 */
	public final String getDataSource() {
		return m_strDBDataSource;
	}

	/**
	 * 获取连接池名称
	 * 
	 * @return 连接池名称，未设置时返回NULL
	 * @see com.ecommerce.db.DatabaseManager#setDbPoolName
	 */
	public final String getDbPoolName() {
		return m_strDBPoolName;
	}

	/**
	 * 获取当前已经完成操作记录数
	 * 
	 * @return 当前已经完成操作记录数
	 */
	public final int getDoneRows() {
		return m_nDoneRows;
	}

	/**
	 * 获取最大查询记录数
	 * 
	 * @return 最大查询记录数
	 * @see com.ecommerce.db.DatabaseManager#setMaxRows
	 */
	public final int getMaxRows() {
		return m_nMaxRows;
	}

	/**
	 * 获得数据提供者名称
	 * 
	 * @return 数据提供者名称，未设置时返回NULL
	 * @see com.ecommerce.db.DatabaseManager#setProviderName
	 */
	public final String getProviderName() {
		return m_strProviderName;
	}

	/**
	 * 是否有更多记录
	 * 
	 * @return 当前语句集是否仍然可以获取下一条记录
	 * @see com.ecommerce.db.DatabaseManager#setMaxRows
	 */
	public final boolean hasMoreRows() {
		// Written by the fetch methods and cleared by close().
		return m_bHasMore;
	}

	/**
	 * 判断是否正处于数据库事务中
	 * 
	 * @return （boolean）是否正处于数据库事务中。
	 * @throws ECException
	 *             判断事务异常或状态异常时抛出
	 */
	public boolean inTransaction() throws ECException {
		// 数据库连接为空视为不在事务状态
		if (m_objDBConnection == null) {
			// With no connection held, nothing is in a transaction, so close() on a fresh instance
			// does nothing.
			return false;
		}

		try {
			// Autocommit off is taken to mean a transaction is open. startTransaction turns it
			// off, and commit or rollback turn it back on.
			return !m_objDBConnection.getAutoCommit();
		} catch (SQLException sqlEx) {
			// A "closed" error also resets the pool named by m_strDBPoolName before the wrapped
			// exception is thrown.
			if (sqlEx.getMessage().indexOf("is closed") >= 0) {
				logger.error(
						"判断事务时发现数据库连接已断！自动重置！请注意检查程序避免Helper作为类成员变量！",
						sqlEx);
				DBPoolManager.reset(m_strDBPoolName);
			} else {
				logger.error("判断事务时数据库错误！", sqlEx);
			}

			throw new ECException(sqlEx);
		}
	}

	/**
	 * 当前是否启用最大行数限制
	 * 
	 * @return 当前是否启用最大行数限制
	 * @see com.ecommerce.db.DatabaseManager#setUseMaxRows
	 */
	public final boolean isUseMaxRows() {
		return m_bUseMaxRows;
	}

	/**
	 * 判断能否复用上次的查询结果
	 * 
	 * @return 1 复用上次结果；2 结果集需要重新打开为可滚动游标；0 重新查询
	 */
	private int nextQueryMode(String a_strSQL, String[] a_strValue, long a_nRows) {
		// Returns 1 to reuse the open result set, 2 to re-run with a scrollable cursor, and 0 to
		// re-run normally. Reuse requires the same SQL text, an open result set and equal
		// parameters.
		boolean bEquals;
		int nReturn;
		nReturn = 0;

		if (a_strSQL.equals(m_strSQL) && m_objDBResultSet != null && // 基础判断
				((m_arrayLastValue == null || m_arrayLastValue.length == 0) ^ (a_strValue == null || a_strValue.length == 0)) == false) { // 必须保证数组或同时空或者同时非空
			bEquals = true;
			if (a_strValue != null && a_strValue.length > 0) // 进一步判断数据是否一致
			{
				// Compares element by element: null equals null, and other values are compared
				// with equals.
				for (int i = 0; i < a_strValue.length; i++) {
					if (a_strValue[i] == null && m_arrayLastValue[i] != null) {
						bEquals = false;
					} else if (a_strValue[i] != null
							&& a_strValue[i].equals(m_arrayLastValue[i]) == false) {
						bEquals = false;
					}
				}
			}

			if (bEquals) {
				try {
					// absolute(n) puts the cursor on row n, so the next next() reads row n + 1.
					// Example: start index 20 means the first fetch reads 1-based row 21, which is
					// 0-based index 20. absolute(0) moves before the first row.
					if (m_nStartIndex > 0) {
						m_objDBResultSet.absolute(m_nStartIndex);
					} else {
						m_objDBResultSet.absolute(0);
					}

					// The counters restart, and the cursor then skips up to a_nRows rows, counting
					// them, just as a fresh execute would.
					m_nDoneRows = 0;
					m_nCount = 0;
					for (int i = 0; i < a_nRows && m_objDBResultSet.next(); i++) {
						m_nCount++;
					}

					nReturn = 1;
				} catch (SQLException e) {
					// SQLState 24000 from absolute on a forward-only cursor returns 2, so the
					// caller reopens the statement as scrollable. Other errors are logged and give
					// 0.
					if ("24000".equals(e.getSQLState())) {
						nReturn = 2;
					} else {
						logger.fatal("获取上次的查询结果异常：" + a_strSQL + " 开始记录" + m_nStartIndex
								+ "错误码" + e.getErrorCode() + " SQLState:"
								+ e.getSQLState(), e);
					}
				}
			}
		}
		return nReturn;
	}

	/**
	 * 执行相同语句/参数结构下多组数据的运算
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @param a_arrayType
	 *            数据的类型
	 * @return 受影响的记录数量
	 * @throws ECException
	 */
	public final int performPreparedSQL(String a_strSQL,
			String[] a_arrayValue, int[] a_arrayType) throws ECException
	{
		// Binary values are null, and the skip count and timeout are 0.
		return performPreparedSQL(a_strSQL, a_arrayValue, null, a_arrayType,
				0L);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @param a_arrayType
	 *            数据的类型
	 * @param a_nMaxRows
	 *            预设返回数据条数
	 * @return 受影响的记录数量
	 * @throws ECException
	 */
	public final int performPreparedSQL(String a_strSQL,
			String[] a_arrayValue, int[] a_arrayType, long a_nMaxRows)
			throws ECException {
		// Passes no binary values and no timeout. a_nMaxRows is the number of rows to skip, not a
		// fetch limit.
		return performPreparedSQL(a_strSQL, a_arrayValue, null, a_arrayType,
				a_nMaxRows, 0);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @param a_arrayType
	 *            数据的类型
	 * @param a_nMaxRows
	 *            预设返回数据条数
	 * @param nQueryTimeOut
	 *            预设超时时间
	 * @return 受影响的记录数量
	 * @throws ECException
	 */
	public final int performPreparedSQL(String a_strSQL,
			String[] a_arrayValue, int[] a_arrayType, long a_nMaxRows,
			int nQueryTimeOut) throws ECException {
		return performPreparedSQL(a_strSQL, a_arrayValue, null, a_arrayType,
				a_nMaxRows, nQueryTimeOut);
	}

	/**
	 * 执行相同语句/参数结构下多组数据的运算
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @param a_objArrayValue
	 *            二进制数据
	 * @param a_arrayType
	 *            数据的类型
	 * @return 受影响的记录数量
	 * @throws ECException
	 */
	public final int performPreparedSQL(String a_strSQL,
			String[] a_arrayValue, Object[] a_objArrayValue, int[] a_arrayType)
			throws ECException
	{
		// No rows are skipped and no timeout is set.
		return performPreparedSQL(a_strSQL, a_arrayValue, a_objArrayValue,
				a_arrayType, 0L);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @param a_objArrayValue
	 *            二进制数据
	 * @param a_arrayType
	 *            数据的类型
	 * @param a_nMaxRows
	 *            预设返回数据条数
	 * @return 受影响的记录数量
	 * @throws ECException
	 */
	public final int performPreparedSQL(String a_strSQL,
			String[] a_arrayValue, Object[] a_objArrayValue, int[] a_arrayType,
			long a_nMaxRows) throws ECException
	{
		return performPreparedSQL(a_strSQL, a_arrayValue, a_objArrayValue,
				a_arrayType, a_nMaxRows, 0);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @param a_objArrayValue
	 *            二进制数据
	 * @param a_arrayType
	 *            数据的类型
	 * @param a_nMaxRows
	 *            预设返回数据条数
	 * @param nQueryTimeOut
	 *            预设超时时间
	 * @throws ECException
	 * @return int
	 */
	public int performPreparedSQL(String a_strSQL, String[] a_arrayValue,
			Object[] a_objArrayValue, int[] a_arrayType, long a_nMaxRows,
			int nQueryTimeOut) throws ECException
	{
		// 变量定义
		boolean bQueryFlag;
		boolean bTooLong;
		int i = 0, nSQLErrorCode;
		String strSQLState;
		String strUpperSQL;
		InputStream[] objInputStreams = null;
		int nInputStream;

		// 预编译
		bQueryFlag = false;
		bTooLong = false;
		// The parameter count comes from a_arrayValue, and a_arrayType and a_objArrayValue are
		// read with the same index.
		nInputStream = a_arrayValue.length;
		objInputStreams = new InputStream[nInputStream];

		// 仅用于判断语句类型，执行时仍使用原语句
		strUpperSQL = a_strSQL.toUpperCase();
		strUpperSQL = strUpperSQL.trim();
		// The SQL counts as a query when it starts with SELECT or contains a carriage return
		// directly before SELECT; a newline alone does not count. Everything else runs through
		// executeUpdate.
		if (strUpperSQL.startsWith("SELECT") || strUpperSQL.indexOf("\rSELECT") > 0) {
			bQueryFlag = true;

			// 如果仍然可以使用原结果，直接返回
			switch (nextQueryMode(a_strSQL, a_arrayValue, a_nMaxRows)) {
			case 1:
				// A reused cursor returns 0 without executing anything; getCount holds the rows
				// skipped during reuse.
				return 0;
			case 2:
				// The statement must be reopened as scrollable, or absolute cannot position the
				// cursor.
				bTooLong = true;
				break;
			default:
				break;
			}
		}

		// 关闭/释放相关引用
		close(false);

		// 设置记数
		m_nCount = 0;

		// A connection kept by an open transaction is reused here.
		try {
			// 获取连接
			if (m_objDBConnection == null)
				m_objDBConnection = getConnection();

			// 关联相关引用
			m_strSQL = a_strSQL;

			// 需要定位起点时使用可滚动游标
			if (m_nStartIndex > 0 || bTooLong == true)
				m_objDBStatement = m_objDBConnection.prepareStatement(a_strSQL,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			else
				m_objDBStatement = m_objDBConnection.prepareStatement(a_strSQL);

			// 设置相关查询超时时间
			if (nQueryTimeOut > 0)
				m_objDBStatement.setQueryTimeout(nQueryTimeOut);

			// 设置需要变量
			for (i = 0; i < a_arrayValue.length; i++) {
				// Unlike executeUpdate, binary values come from a_objArrayValue as byte[]. A null
				// becomes a NULL of the declared type, and any other object is rejected with
				// ECException.
				switch (a_arrayType[i]) {
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.BLOB:
					byte[] bytesInputStream;

					if (a_objArrayValue[i] instanceof byte[]) {
						bytesInputStream = (byte[]) a_objArrayValue[i];

						if (bytesInputStream != null
								&& bytesInputStream.length > 0) {
							objInputStreams[i] = new ByteArrayInputStream(
									bytesInputStream);
							((PreparedStatement) m_objDBStatement)
									.setBinaryStream(i + 1, objInputStreams[i],
											bytesInputStream.length);
						} else {
							((PreparedStatement) m_objDBStatement).setBytes(i
									+ 1, bytesInputStream);
						}
					} else {
						if (a_objArrayValue[i] == null) {

							((PreparedStatement) m_objDBStatement).setNull(i
									+ 1, a_arrayType[i]);
						} else {
							String strMsg = "执行SQL时发现第" + (i + 1)
									+ "个参数的值非二进制类型，无法完成操作，请升级相关类的实现。SQL： "
									+ a_strSQL;
							logger.fatal(strMsg);
							throw new ECException(strMsg);
						}
					}
					break;
				case Types.NULL:
				case Types.OTHER:
				case Types.JAVA_OBJECT:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				default:
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						((PreparedStatement) m_objDBStatement).setString(i + 1,
								a_arrayValue[i]);

					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								java.sql.Types.VARCHAR);
					}
					break;
				case Types.DATE:
					try {
						if (a_arrayValue[i] != null
								&& a_arrayValue[i].length() != 0
								&& !a_arrayValue[i].equals("null")) {
							((PreparedStatement) m_objDBStatement)
									.setTimestamp(i + 1,
											Utility.toTimestamp(a_arrayValue[i]));
						} else {
							((PreparedStatement) m_objDBStatement)
									.setNull(i + 1, java.sql.Types.DATE);
						}
					} catch (Exception e) {
						// Here a bad date is logged and rethrown, ending the statement, and a
						// missing date is bound as a DATE NULL.
						logger.error("设置第" + (i + 1) + "个参数日期型值异常", e);
						throw e;
					}
					break;
				case Types.CLOB: // 使用流赋值
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						byte[] contextCLOB = a_arrayValue[i].getBytes("UTF-8");
						objInputStreams[i] = new ByteArrayInputStream(
								a_arrayValue[i].getBytes("UTF-8"));
						((PreparedStatement) m_objDBStatement)
								.setAsciiStream(i + 1, objInputStreams[i],
										contextCLOB.length);
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								Types.CLOB);
					}
					break;
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.NUMERIC:
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						((PreparedStatement) m_objDBStatement).setDouble(i + 1,
								Utility.toDoubleWithException(a_arrayValue[i]));
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								Types.NUMERIC);
					}
					break;
				case Types.INTEGER:
					if (a_arrayValue[i] != null
							&& a_arrayValue[i].length() != 0) {
						((PreparedStatement) m_objDBStatement).setLong(i + 1,
								Utility.toLongWithException(a_arrayValue[i]));
					} else {
						((PreparedStatement) m_objDBStatement).setNull(i + 1,
								Types.INTEGER);
					}
				}
			}

			// 查询语句打开记录集，其余语句执行更新
			if (bQueryFlag == true) {
				// This holds a copy of the caller's array. Changing that array afterwards
				// does not change what nextQueryMode compares against.
				m_arrayLastValue = (String[]) a_arrayValue.clone();
				// The result set is then moved to the start index with the same absolute rule as
				// nextQueryMode.
				m_objDBResultSet = ((PreparedStatement) m_objDBStatement)
						.executeQuery();

				// 定位到数据范围起点
				if (m_nStartIndex > 0)
				{
					m_objDBResultSet.absolute(m_nStartIndex);
				}
			} else {
				// Clearing the parameters stops nextQueryMode from matching. m_nCount becomes the
				// affected-row count.
				m_arrayLastValue = null;
				m_nCount = ((PreparedStatement) m_objDBStatement)
						.executeUpdate();
			}
		} catch (SQLException sqlEx) {
			nSQLErrorCode = sqlEx.getErrorCode();
			strSQLState = sqlEx.getSQLState();

			StringBuffer strBuf = new StringBuffer();
			int nOutputData = 0;
			m_arrayLastValue = null; // 只要操作异常，上次结果不再缓存
			strBuf.append(m_strDBDataSource).append(' ').append(m_strDBPoolName)
					.append(" SQL 执行异常：").append(a_strSQL);

			// 2627为唯一键冲突；nOutputData标记数据截断
			if (nSQLErrorCode == 2627
					|| (nOutputData = sqlEx.getMessage().indexOf("truncation") < 0 ? 0 : 1) != 0) {
				if (nOutputData != 0) {
					strBuf.append("\r\n有字段的数据比表结构设计的要长！");
				}

				// 进一步输出数据信息
				if (a_arrayValue != null) {
					strBuf.append("数据：");
					for (int j = 0; j < a_arrayValue.length; j++) {
						if (j > 0)
							strBuf.append('\t');

						strBuf.append(a_arrayValue[j]);
					}
					strBuf.append("\r\n");
				}
			}
			strBuf.append(" ErrorCode:").append(nSQLErrorCode).append(" State:")
					.append(strSQLState).append('\t').append(sqlEx.getMessage());

			// 输出出错时正在设置的参数
			if (a_arrayValue != null && i < a_arrayValue.length) {
				// i still holds the index of the parameter being bound. If the failure came from
				// the execute itself, i equals the array length and nothing is added.
				strBuf.append("\r\n错误发生在设置第").append(i + 1).append("个值：")
						.append(a_arrayValue[i]);
			}

			// 208 表不存在
			if (nSQLErrorCode == 208) {
				// The insert point falls right after the "<data source> <pool>" prefix.
				// String.valueOf writes null as "null", just as append did. Example: null and
				// "MAINPOOL" give a prefix of 4 + 8 + 1 = 13 characters.
				strBuf.insert(String.valueOf(m_strDBDataSource).length()
						+ String.valueOf(m_strDBPoolName).length() + 1,
						" :操作的表不存在！" + m_strDBURL);
				logger.fatal(strBuf.toString());
			} else {
				logger.fatal(strBuf.toString(), sqlEx);
			}

			// 连接类异常时重置连接池
			if (nSQLErrorCode == 0 && "08001".equals(strSQLState)) {
				DBPoolManager.reset(m_strDBPoolName);

			} else if (nSQLErrorCode == 0 && "08S01".equals(strSQLState)) {
				if (m_objDBConnection != null) {

					try {
						// The closed state is only logged at debug level; the pool is reset either
						// way.
						if (m_objDBConnection.isClosed()) {
							logger.debug("数据库连接已关闭。");
						}
					} catch (SQLException e) {
						logger.fatal("判断数据库是否关闭异常：" + e.getErrorCode()
								+ " State:" + e.getSQLState() + e.getMessage());
					}
				}

				DBPoolManager.reset(m_strDBPoolName);

			} else if (nSQLErrorCode == 17002) {
				DBPoolManager.reset(m_strDBPoolName);
			} else if (nSQLErrorCode == 17008) {
				DBPoolManager.reset(m_strDBPoolName);
			}

			// 异常情况下主动关闭连接
			close();

			throw new ECException(sqlEx);
		} catch (NumberFormatException e) { // 数据库非法字段处理
			StringBuffer strBuf = new StringBuffer();
			// i identifies the parameter that failed to parse, so the message can name its 1-based
			// position and value.
			strBuf.append(m_strDBDataSource).append(' ').append(m_strDBPoolName)
					.append(" 执行SQL时发现第").append(i + 1).append("个值:\"")
					.append(a_arrayValue[i]).append("\"为非合法数字：")
					.append(a_strSQL);

			logger.fatal(strBuf);

			// 异常情况下主动关闭连接
			close();

			throw new ECException(e);
		} catch (ECException e) {
			// 异常情况下主动关闭连接
			close();

			throw e;
		} catch (Exception e) {
			// 异常情况下主动关闭连接
			close();

			logger.fatal("执行SQL时异常：" + a_strSQL, e);
			throw new ECException(e);
		} finally {
			// Runs on every exit from the try, including success. The early reuse return above
			// happens before this block.
			cleanupStreams(objInputStreams);
		}

		// 按预设返回数据条数移动游标并计数
		try {
			// The row limit is checked first, so with a_nMaxRows 0 the cursor is not touched.
			// Otherwise up to a_nMaxRows rows are skipped and counted. Example: 50 rows and a skip
			// of 20 return 20, and the next fetch reads row 21. Errors here are only logged.
			for (int nRow = 0; nRow < a_nMaxRows && m_objDBResultSet.next(); nRow++) {
				m_nCount++;
			}
		} catch (Exception e) {
			logger.error("", e);
		}

		return m_nCount;
	}

	/**
	 * @param queryObject
	 *            QueryObject
	 * @throws ECException
	 * @return int
	 */
	public int performSQL(QueryObject queryObject) throws ECException {
		int nAffectedCount;
		int nPos; // 当前问号位置

		try {
			// The start index stays set on the instance and applies to later queries until it is
			// changed.
			setStartIndex(queryObject.getStartIndex());
			String strQuerySQL = queryObject.getQueryString();

			// A prepared QueryObject always takes the parameter path. Otherwise a '?' at position
			// 0 is not counted, while a '?' inside a string literal is.
			if (queryObject.isPrepared()) {
				nPos = 1;
			} else {
				// 检查是否有参数
				nPos = strQuerySQL.indexOf("?");
			}

			if (nPos > 0) {
				// 解析参数
				List listParaType = queryObject.getParaTypes();
				List listParaValue = queryObject.getParaValues();

				// 变量类型
				int[] types = new int[listParaType.size()];
				// Types are stored as decimal strings of java.sql.Types codes. If there are fewer
				// values than types, the extra slots stay null and are bound as NULL.
				for (int i = 0; i < types.length; i++)
					types[i] = Integer.parseInt((String) listParaType.get(i));

				// 变量值
				String[] values = new String[types.length];
				for (int i = 0, j = listParaValue.size(); i < j
						&& i < values.length; i++)
					values[i] = listParaValue.get(i).toString();

				// The three-argument overload is used, so no rows are skipped and no timeout is
				// set.
				nAffectedCount = performPreparedSQL(strQuerySQL, values, types);
			} else {
				// With no parameters, the plain Statement path runs with the instance limit
				// m_nMaxRows.
				nAffectedCount = performSQL(strQuerySQL);
			}

			return nAffectedCount;
		} catch (ECException throwExcept) {
			throw throwExcept;
		} catch (Exception e) {
			logger.fatal("执行SQL异常。", e);
			throw new ECException(e);
		}
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param a_strSQL
	 *            String
	 * @throws ECException
	 * @return int
	 */
	public final int performSQL(String a_strSQL) throws ECException {
		return performSQL(a_strSQL, m_nMaxRows);
	}

	/**
	 * 执行SQL语句并返回
	 * 
	 * @param a_strSQL
	 *            String
	 * @param a_nMaxRows
	 *            int
	 * @throws ECException
	 * @return int
	 */
	public int performSQL(String a_strSQL, int a_nMaxRows) throws ECException {
		// 变量定义
		boolean bQueryFlag;
		boolean bTooLong;
		// The statement runs as an update only if it does not look like a SELECT and either has
		// VALUES after the first character or starts with UPDATE or DELETE. Example: "INSERT INTO
		// t(a) VALUES(1)" is an update. An INSERT without VALUES goes to executeQuery.
		String strUpperSQL = a_strSQL.toUpperCase();
		strUpperSQL = strUpperSQL.trim();

		bQueryFlag = false;
		bTooLong = false;

		// 不含SELECT且含有VALUES或以UPDATE/DELETE开头的语句按更新执行，其余按查询执行
		if (strUpperSQL.startsWith("SELECT") || strUpperSQL.indexOf("\rSELECT") > 0
				|| (strUpperSQL.indexOf("VALUES") < 1
						&& !strUpperSQL.startsWith("UPDATE")
						&& !strUpperSQL.startsWith("DELETE"))) {
			bQueryFlag = true;

			// 如果已查过，直接跳出
			switch (nextQueryMode(a_strSQL, null, 0)) {
			case 1:
				return 0;
			case 2:
				bTooLong = true;
				break;
			default:
				break;
			}
		}

		// 设置记数
		m_nCount = 0;
		// m_nCount is already 0, and close(false) keeps the caller's setCountTo value.
		close(false);

		try {
			// 获取连接
			if (m_objDBConnection == null)
				m_objDBConnection = getConnection();

			// 需要定位起点时使用可滚动游标
			if (m_nStartIndex > 0 || bTooLong == true)
				m_objDBStatement = m_objDBConnection.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
			else
				m_objDBStatement = m_objDBConnection.createStatement();

			// 设置相关上下文参数
			this.m_nMaxRows = a_nMaxRows;
			// a_nMaxRows was just stored as the fetch limit, which applies when setUseMaxRows is
			// on. Unlike performPreparedSQL, no rows are skipped here.
			m_strSQL = a_strSQL;
			m_arrayLastValue = null;

			// 查询语句打开记录集，其余语句执行更新
			if (bQueryFlag) {
				m_objDBResultSet = m_objDBStatement.executeQuery(a_strSQL);

				// 定位到数据范围起点
				if (m_nStartIndex > 0) {
					// The cursor is moved to the start index by the same absolute rule, so the
					// first fetch reads the 0-based row m_nStartIndex.
					m_objDBResultSet.absolute(m_nStartIndex);
				}
			} else {
				m_nCount = m_objDBStatement.executeUpdate(a_strSQL);
			}
		} catch (SQLException e) {
			// 异常情况下主动关闭连接
			close();

			logger.error("执行SQL：" + a_strSQL + "异常。ErrorCode:" + e.getErrorCode()
					+ " SQLState:" + e.getSQLState(), e);

			// close() has already run. Only a message containing "Connection reset" also resets
			// the pool.
			if (e.getMessage().indexOf("Connection reset") >= 0) // 连接被重置的异常
			{
				DBPoolManager.reset(m_strDBPoolName);
			}

			throw new ECException(e);
		}

		// A query returns 0 here; an update returns the affected-row count.
		return m_nCount;
	}

	/**
	 * 将参数值依次绑定到SQL中的问号后执行
	 * 
	 * @param a_strSQL
	 *            SQL语句
	 * @param a_arrayValue
	 *            需要变更的数据
	 * @throws ECException
	 * @return int
	 */
	public final int performSQL(String a_strSQL, String[] a_arrayValue)
			throws ECException {
		return performSQL(a_strSQL, a_arrayValue, m_nMaxRows);
	}

	/**
	 * 将参数值依次绑定到SQL中的问号后执行并返回
	 * 
	 * @param a_strSQL
	 *            String
	 * @param a_arrayValue
	 *            String[]
	 * @param a_nMaxRows
	 *            int
	 * @throws ECException
	 * @return int
	 */
	public final int performSQL(String a_strSQL, String[] a_arrayValue,
			int a_nMaxRows) throws ECException {
		// One VARCHAR type per value. An empty value array gives an empty type array and a
		// statement with no parameters.
		int[] arrayType = new int[a_arrayValue.length];
		for (int i = 0; i < arrayType.length; i++) {
			// Every value is bound as VARCHAR; a_nMaxRows here is the fetch limit, not a cursor
			// skip.
			arrayType[i] = Types.VARCHAR;
		}

		// Stored before delegating, so the delegated call picks it up through the fetch methods.
		this.m_nMaxRows = a_nMaxRows;
		return performPreparedSQL(a_strSQL, a_arrayValue, arrayType);
	}

	/**
	 * 关闭上次的结果集和语句
	 */
	private void reset() throws ECException {
		// Both objects are closed and their fields nulled even when closing fails. A
		// NullPointerException thrown by the driver is logged at info level and swallowed.
		try {
			if (m_objDBResultSet != null)
				m_objDBResultSet.close();
		} catch (NullPointerException e) {
			logger.info("发现数据库驱动程序空指针异常！", e);
		} catch (SQLException e) {
			logger.error(e);
			throw new ECException(e);
		} finally {
			m_objDBResultSet = null;

			try {
				if (m_objDBStatement != null)
					m_objDBStatement.close();
			} catch (NullPointerException e) {
				logger.info("发现数据库驱动程序空指针异常！", e);
			} catch (SQLException e) {
				logger.error(e);
				throw new ECException(e);
			} finally {
				m_objDBStatement = null;
			}
		}
	}

	/**
	 * 回滚当前数据库操作
	 * 
	 * @throws ECException
	 */
	public void rollbackTransaction() throws ECException {
		try {
			if (m_objDBConnection == null)
				throw new ECException("数据库连接为空。");

			// A null connection throws ECException, which is not caught here but still passes
			// through the close() in finally.
			m_objDBConnection.rollback();
			// Autocommit must be on before close() so that the connection is released. If rollback
			// throws, it stays off and close keeps the connection.
			m_objDBConnection.setAutoCommit(true);
		} catch (SQLException sqlErr) {
			logger.error(sqlErr);
			throw new ECException(sqlErr);
		} finally {
			close();
		}
	}

	/**
	 * 设置循环控制行数
	 * 
	 * @param nCountTo
	 *            循环控制行数
	 */
	public final void setCountTo(int nCountTo) {
		// Read only at the max-rows stop. close() with no argument clears it.
		m_nCountTo = nCountTo;
	}

	/**
	 * 设置当前数据库连接URL地址
	 * 
	 * @param a_strDBURL
	 *            当前数据库连接URL地址。
	 */
	public final void setDBURL(String a_strDBURL) {
		// Used only in the "table does not exist" log text. A pool connection overwrites it with
		// the pool's URL.
		m_strDBURL = a_strDBURL;
	}

	/**
	 * 设置数据源名称，并切换为数据源连接方式
	 * 
	 * @param dataSource
	 *            数据源名称
	 * @see com.ecommerce.db.DatabaseManager#setDbPoolName
	 * @see com.ecommerce.db.DatabaseManager#setProviderName
	 */
	public final void setDataSource(String dataSource) {
		// Forces the data-source type while keeping the other names. A null or empty name sets the
		// type back to INVALID, so getConnectionType resolves again from any names left. A
		// connection already held is kept until close() releases it.
		if (dataSource != null && dataSource.length() > 0) {
			m_nConnectionType = CONNECTION_TYP_DATASOURCE;
			m_strDBDataSource = dataSource;
		} else {
			m_nConnectionType = CONNECTION_TYP_INVALID;
			m_strDBDataSource = null;
		}
	}

	/**
	 * 设置连接池名称，并切换为连接池连接方式
	 * 
	 * @param dbPoolName
	 *            连接池名称
	 * @see com.ecommerce.db.DatabaseManager#setDataSource
	 * @see com.ecommerce.db.DatabaseManager#setProviderName
	 */
	public final void setDbPoolName(String dbPoolName) {
		// Same rule as setDataSource, for the pool type.
		if (dbPoolName != null && dbPoolName.length() > 0) {
			m_nConnectionType = CONNECTION_TYP_POOL;
			m_strDBPoolName = dbPoolName;
		} else {
			m_nConnectionType = CONNECTION_TYP_INVALID;
			m_strDBPoolName = null;
		}
	}

	/**
	 * 设置某个字段是否进行过滤
	 * 
	 * @param columnIndex
	 *            int 字段列位置
	 * @param filerFlag
	 *            boolean 是否进行过滤
	 */
	public synchronized void setFilterFlag(int columnIndex, boolean filerFlag) {
		// Negative indexes are ignored. The list grows on demand, and any gap is filled with the
		// current global flag. Example: an empty list, global flag true, then (3, false) gives
		// [true, true, true, false].
		if (columnIndex < 0)
			return;

		if (m_lstFilterFlag == null) {
			m_lstFilterFlag = new ArrayList();
		}

		if (columnIndex < m_lstFilterFlag.size()) {
			m_lstFilterFlag.set(columnIndex, new Boolean(filerFlag));
		} else {
			for (int i = m_lstFilterFlag.size(); i < columnIndex; i++)
				m_lstFilterFlag.add(new Boolean(m_bFilterFlag));

			m_lstFilterFlag.add(new Boolean(filerFlag));
		}
	}

	/**
	 * 设置是否对数据记录结果集进行过滤
	 * 
	 * @param a_bFilterFlag
	 *            boolean
	 */
	public void setFilterFlag(boolean a_bFilterFlag) {
		// Also overwrites every per-column entry, so per-column settings must come after this
		// call.
		m_bFilterFlag = a_bFilterFlag;

		if (m_lstFilterFlag != null) {
			for (int i = 0; i < m_lstFilterFlag.size(); i++)
				m_lstFilterFlag.set(i, new Boolean(a_bFilterFlag));
		}
	}

	/**
	 * 设置最大返回记录数
	 * 
	 * @param nMaxRows
	 *            预设返回数据条数（全局）
	 */
	public final void setMaxRows(int nMaxRows) {
		// Applies to the fetch methods only while setUseMaxRows(true) is set. performSQL overloads
		// that take a row limit overwrite it.
		m_nMaxRows = nMaxRows;
	}

	/**
	 * 设置数据提供者名称，并切换为数据提供者连接方式
	 * 
	 * @param a_strProviderName
	 *            数据提供者名称
	 * @see com.ecommerce.db.DatabaseManager#setDataSource
	 * @see com.ecommerce.db.DatabaseManager#setDbPoolName
	 */
	public final void setProviderName(String a_strProviderName) {
		// Same rule as setDataSource, for the provider type.
		if (a_strProviderName != null && a_strProviderName.length() > 0) {
			m_nConnectionType = CONNECTION_TYP_PROVIDER;
			this.m_strProviderName = a_strProviderName;
		} else {
			m_nConnectionType = CONNECTION_TYP_INVALID;
			this.m_strProviderName = null;
		}
	}

	/**
	 * 设置数据查询操作起点记录位置（基0）
	 * 
	 * @param a_nStartIndex
	 *            数据查询操作起点记录位置
	 */
	public final void setStartIndex(int a_nStartIndex) {
		// Stays in effect for later queries. A value above 0 makes statements scrollable and moves
		// the cursor with absolute.
		m_nStartIndex = a_nStartIndex;
	}

	/**
	 * 设置是否启用最大行数限制
	 * 
	 * @param bUseMaxRows
	 *            是否启用最大行数限制
	 */
	public final void setUseMaxRows(boolean bUseMaxRows) {
		// Turns the max-rows stop in fetchNextRow and fetchNextObjRow on or off; the limit itself
		// comes from m_nMaxRows.
		m_bUseMaxRows = bUseMaxRows;
	}

	/**
	 * 启动一个事务
	 * 
	 * @throws ECException
	 */
	public void startTransaction() throws ECException {
		// If autocommit is already off, the call returns at once and joins the open transaction.
		// From then on, close() keeps the connection until commit or rollback.
		try {
			// 获取连接
			if (m_objDBConnection == null)
				m_objDBConnection = getConnection();

			// 自动提交状态下建立事务；否则继续先前的事务
			if (m_objDBConnection.getAutoCommit() == false)
				return;

			m_objDBConnection.setAutoCommit(false);
		} catch (SQLException sqlEx) {
			// A "closed" connection resets the pool named by m_strDBPoolName, then the error is
			// thrown wrapped in ECException.
			if (sqlEx.getMessage().indexOf("is closed") >= 0) {
				logger.error("启动事务时发现数据库连接已断！自动重置！请注意检查程序避免Helper作为类成员变量！",
						sqlEx);
				DBPoolManager.reset(m_strDBPoolName);
			} else {
				logger.error("启动事务时数据库错误！", sqlEx);
			}

			throw new ECException(sqlEx);
		}
	}
}
