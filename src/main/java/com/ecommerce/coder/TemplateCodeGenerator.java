/*
 * Generates source files and mapping entries for one database table from templates. generate()
 * first loads the table's columns and fills the shared template map m_mapData. It then walks the
 * numbered entries in /code.properties, copies each selected template to a temporary file and
 * renders it into the target path through generateCode(). After all files are done,
 * generateOther() may add controller entries to the MappingTable set by setMapping(). Files are
 * rendered in the order the entries are numbered, and all of them share one backup timestamp.
 */
package com.ecommerce.coder;

import com.business.b2c.util.StringUtils;
import com.business.util.FileOperation;
import com.business.util.Util;
import com.ecommerce.util.ECException;
import com.ecommerce.util.MappingTable;
import com.ecommerce.util.Platform;
import com.ecommerce.util.TableEntry;
import com.ecommerce.util.TableEntryGroup;
import com.ecommerce.util.Utility;
import com.ecommerce.util.WordDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>
 * 代码生成器<br>
 * 根据指定的数据库表，生成对应的数据类、辅助类、命令类、初始化测试等代码<br>
 * </p>
 */
public class TemplateCodeGenerator extends CodeGenerator
{
	private static final Logger logger = Logger.getLogger(TemplateCodeGenerator.class);
	
	/**
	 * 生成代码的配置文件
	 */
	private static final String CODE_PROPERTIES_FILENAME = "/code.properties";
	
	/**
	 * 模板文件所在的目录
	 */
	private static final String TEMPLATE_DIR = "/res/";
	
	/**
	 * 文件名中系统关键字的查找字符串
	 */
	private static final String[] FILE_NAME_FIND = new String[] {
		"%DATA_CLASSNAME_LOWER%", "%DATA_CLASSNAME%"
	};
	
	/**
	 * 路径中系统关键字的查找字符串
	 */
	private static final String[] PATH_FIND = new String[] {
		"\\",				// "\" 转换到 "/"
		"%SOURCE_DIR%",		// 插入源码路径
		"%TEST_SOURCE_DIR%",// 插入测试源码路径
		"%APP_DIR%",		// 插入App源码路径
		"%PACKAGE_PATH%",	// 插入包路径
		"%DATA_CLASSNAME_LOWER%",	// 插入类名的小写
		"%DATA_CLASSNAME%",	// 插入类名
	};
	
	/**
	 * 要生成的文件类型：数据类
	 */
	public static final int FILE_TYPE_DATA = 1;
	
	/**
	 * 要生成的文件类型：辅助类
	 */
	public static final int FILE_TYPE_HELPER = 2;
	
	/**
	 * 要生成的文件类型：命令类
	 */
	public static final int FILE_TYPE_COMMAND = 3;
	
	/**
	 * 要生成的文件类型：测试类
	 */
	public static final int FILE_TYPE_TEST = 4;
	
	/**
	 * 要生成的文件类型：JSP类
	 */
	public static final int FILE_TYPE_JSP = 5;
	
	/**
	 * 要生成的文件类型：Mapping配置
	 */
	public static final int FILE_TYPE_MAPPING = 6;
	
	/**
	 * Template variables shared by every file in one run; initTemplateValue() refills it and
	 * generateCode() overwrites the "manualCode" key before each file.
	 */
	private Map						m_mapData = new HashMap();			// 存入要生成代码的数据
	private boolean					m_bIsGenDataClass;					// 是否生成数据类
	private boolean					m_bIsGenHelperClass;				// 是否生成辅助类
	private boolean					m_bIsGenCommandClass;				// 是否生成命令类
	private boolean					m_bIsGenTestClass;					// 是否生成初始化测试类
	private boolean					m_bIsGenJSP;					    // 是否生成JSP文件
	private boolean					m_bIsGenMapping;					// 是否生成Mapping配置
	/**
	 * Read directly by generateMappingEntry(); when false, entries whose control key already
	 * exists are left as they are.
	 */
	private boolean					m_bIsReplaceMapping;				// 是否替换已存在的Mapping配置
	/**
	 * When false, any target file that already exists is skipped entirely, so it is neither backed
	 * up nor rendered.
	 */
	private boolean					m_bIsReplaceExists;					// 是否替换已经存在的代码
	private MappingTable            m_objMapping;                       // Mapping配置

	/**
	 * @see com.ecommerce.coder.CodeGenerator#generate()
	 */
	public void generate() throws Exception
	{
		InputStream is = null;
		Properties props = null;
		// Taken once per run, so every backup made in this call carries the same suffix.
		long lTimestamp = System.currentTimeMillis();	// 备份文件的时间戳

		// The name is compared ignoring case, so "test" and "TEST" are rejected too, before any
		// database or file work happens.
		if ("Test".equalsIgnoreCase(getDataClassName()))
		{
			throw new ECException("不能使用数据类名："+getDataClassName());
		}

		initFromDBTable();								// 从数据库的表结构导入字段数据
		// initTemplateValue copies m_lstColField and the has*Col flags into the map, so it must
		// run after the table import.
		initTemplateValue();							// 加载模板参数赋值

		props = new Properties();
		try
		{
			is = Util.getResourceAsStream(CODE_PROPERTIES_FILENAME, getClass());
			props.load(is);
		}
		catch (Exception ex)
		{
			// A missing or unreadable configuration aborts the whole run before any file is
			// written, because the exception is rethrown.
			logger.fatal("无法加载代码生成配置文件。");
			throw ex;
		}
		finally
		{
			try { if (is != null) is.close(); } catch (Exception ex) {}
		}
		
		// Entries are keyed template1/filename1/path1/filetype1/encoding1, template2..., and so
		// on. The loop stops at the first index where any of the first four keys is missing or
		// empty, so a numbering gap ends the list. The encoding key may be absent and is then
		// passed on as null.
		int nIdx = 1;
		String strTemplateFile, strTargetFile, strFile, strPath, strFileType, strEncoding;
		while (true)
		{
			strTemplateFile = props.getProperty("template"+nIdx, null);		// 模板文件名
			strFile = props.getProperty("filename"+nIdx, null);	// 目标文件名
			strPath = props.getProperty("path"+nIdx, null);		// 目标文件路径
			strFileType = props.getProperty("filetype"+nIdx, null);		// 目标文件类型
			strEncoding = props.getProperty("encoding"+nIdx, null);		// 目标文件编码
			
			if (	strTemplateFile == null || strTemplateFile.length() == 0
				||	strFile == null || strFile.length() == 0
				||	strPath == null || strPath.length() == 0
				||	strFileType == null || strFileType.length() == 0)
			{
				break;
			}

			// A non-numeric filetype throws NumberFormatException and ends generate() for all
			// remaining entries. Type 6 and unknown types have no flag check, so they always pass;
			// for example, filetype3 is skipped only while command class generation is off.
			int nFileType = Integer.parseInt(strFileType);
			if (!(	(nFileType != FILE_TYPE_DATA || isGenDataClass())
				&&	(nFileType != FILE_TYPE_HELPER || isGenHelperClass())
				&&	(nFileType != FILE_TYPE_COMMAND || isGenCommandClass())
				&&	(nFileType != FILE_TYPE_TEST || isGenTestClass())
				&&	(nFileType != FILE_TYPE_JSP || isGenJSP())))
			{
				nIdx++;
				continue;
			}
			
			// With data class "Order", "%DATA_CLASSNAME%Helper.java" becomes "OrderHelper.java"
			// and "%DATA_CLASSNAME_LOWER%.jsp" becomes "order.jsp".
			strTargetFile = StringUtils.replace(strFile, FILE_NAME_FIND, new String[]{m_strDataClassName.toLowerCase(), m_strDataClassName});
			// The replacement values line up with PATH_FIND by position: backslashes become "/"
			// first, then the source, test and app directories, the package path, and the
			// lower-case and plain class names are inserted.
			strPath = StringUtils.replace(strPath, PATH_FIND, new String[]{"/",
																		m_strSourceDir,
																		m_strTestSourceDir,
																		m_strAppSourceDir,
																		m_strPackageName.replace('.', File.separatorChar),
																		m_strDataClassName.toLowerCase(),
																		m_strDataClassName});
			// Guarantees a separator, so strPath + strTargetFile below forms a full file path.
			if (!strPath.endsWith("/")) strPath += '/';

			// 已存在的文件只在要求替换时重新生成
			if (!isReplaceExists() && new File(strPath + strTargetFile).exists())
			{
				logger.info("文件已存在，未替换："+strPath+strTargetFile);
				nIdx++;
				continue;
			}
			
			InputStream isTemplate = null;
			OutputStream osTemplate = null;
			// openTemplate() takes a file name, so the classpath template is first copied to a
			// temporary .ftl file named after the current millisecond.
			String strTempTemplateFile = System.getProperty("java.io.tmpdir") + File.separatorChar + System.currentTimeMillis() + ".ftl";
			new FileOperation().createDir(strTempTemplateFile);
			try
			{
				isTemplate = Util.getResourceAsStream(TEMPLATE_DIR+strTemplateFile, getClass());
				osTemplate = new FileOutputStream(strTempTemplateFile, false);
				byte[] arrByte = new byte[2048];
				// Copies in 2048-byte chunks until read() returns -1 at end of stream.
				for (int nCount = isTemplate.read(arrByte); nCount > 0; nCount = isTemplate.read(arrByte))
				{
					osTemplate.write(arrByte, 0, nCount);
					osTemplate.flush();
				}
				isTemplate.close();
				isTemplate = null;
				osTemplate.close();
				osTemplate = null;

				File f = new File(strPath + strTargetFile);

				// 备份文件
				if (m_bBackup && f.exists())
				{
					// For target Foo.java and timestamp 12345, the copy is Foo.java.12345.bak next
					// to the original.
					Utility.copyFile(f, new File(f.getAbsolutePath()+'.'+lTimestamp+".bak"));
				}

				// 生成代码
				if (!generateCode(f.getAbsolutePath(), strTempTemplateFile, strEncoding))
				{
					// A rendering failure is only logged; the loop continues with the next entry.
					logger.error("生成代码失败："+getErrorMessage());
				}
			}
			catch (Exception ex)
			{
				// Any exception during copy, backup or rendering is logged under this message and
				// the remaining entries still run. The finally block removes the temporary
				// template in every case.
				logger.fatal("无法加载模板文件："+strTemplateFile);
			}
			finally
			{
				try { if (isTemplate != null) isTemplate.close(); } catch (Exception ex) {}
				try { if (osTemplate != null) osTemplate.close(); } catch (Exception ex) {}
				(new File(strTempTemplateFile)).delete();
			}
			
			nIdx ++;
		}
		
		// Runs after the file loop even if some files failed.
		generateOther();
	}

	/**
	 * 生成代码文件
	 * @return boolean 执行结果标识
	 */
	private boolean generateCode(String strFileName, String strTemplateFilename, String strEncoding) throws IOException
	{
		WordDocument objWordDocument = new WordDocument();

		// 从已存在的文件中抽出手工编写的代码
		File f = new File(strFileName);
		// Text extracted from the existing target is handed to the template as "manualCode" so it
		// can be written back.
		if (isKeepManualCode() && f.exists() && f.isFile())
		{
			m_mapData.put("manualCode", readManualCode(new FileReader(f)));
		}
		else
		{
			// Reset to empty so a value read from the previous file does not leak into this one.
			m_mapData.put("manualCode", "");
		}
		
		if (!objWordDocument.openTemplate(strTemplateFilename, strFileName, m_mapData, strEncoding))
		{
			// Copied into m_strErrorMessage so that generate() can report it through
			// getErrorMessage().
			m_strErrorMessage = objWordDocument.getErrorMessage();
			
			logger.fatal("打开模板出错，"+getErrorMessage());
			return false;
		}
		
		boolean bReturn = objWordDocument.save();
		if (!bReturn)
		{
			m_strErrorMessage = objWordDocument.getErrorMessage();
			return false;
		}

		return true;
	}
	
	/**
	 * @see com.ecommerce.coder.CodeGenerator#generateDemoMethod()
	 */
	protected void generateDemoMethod()
	{
	}

	/**
	 * 生成文件头
	 */
	protected void generateHeader()
	{
	}
	
	/**
	 * 生成Mapping配置
	 */
	protected void generateMappingEntry()
	{
		// Without a table from setMapping(), no entries are produced.
		if (m_objMapping == null)
		{
			return;
		}
		int nCount = 0;
		String strDataClassNameLowerCase = m_strDataClassName.toLowerCase();
		String strGroup, strKey, strClass, strMethod, strReturn, strView, strDescription;
		// The group title uses the display name when one is set, otherwise the data class name.
		if (m_strClassShowName != null && m_strClassShowName.length() > 0)
		{
			strGroup = m_strClassShowName + "处理相关配置";
		}
		else
		{
			strGroup = m_strDataClassName + "处理相关配置";
		}
		boolean bIsNewGroup = false;
		// An existing group is reused. bIsNewGroup records whether the group was created here, so
		// an empty new group can be removed at the end.
		TableEntryGroup g = m_objMapping.getTableEntryGroup(strGroup);
		if (g == null)
		{
			bIsNewGroup = true;
			g = m_objMapping.addTableEntryGroup(strGroup);
		}

		// =================================================================
		strClass = m_strPackageName + ".command." + m_strCommandClassName;

		// =================================================================
		strMethod = "listAll";
		// For class "Order", this entry maps key "/ecOrderList" to method listAll with view
		// "/jsp/template/order/order_list.jsp".
		strView = "/jsp/template/"+strDataClassNameLowerCase+'/'+strDataClassNameLowerCase+"_list.jsp";
		strKey = "/ec"+m_strDataClassName+"List";
		strDescription = "列出数据。";

		if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, null, strDescription))
		{
			nCount ++;
		}

		// =================================================================
		strMethod = "searchAll";
		strView = "/jsp/template/"+strDataClassNameLowerCase+'/'+strDataClassNameLowerCase+"_list.jsp";
		strKey = "/ec"+m_strDataClassName+"Search";
		strDescription = "查询数据。";

		if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, null, strDescription))
		{
			nCount ++;
		}

		// =================================================================
		strMethod = "showDetails";
		strView = "/jsp/template/"+strDataClassNameLowerCase+'/'+strDataClassNameLowerCase+".jsp";
		strKey = "/ec"+m_strDataClassName+"Detail";
		strDescription = "查看数据。";

		if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, null, strDescription))
		{
			nCount ++;
		}

		// =================================================================
		strMethod = "add";
		// The add, delete and update entries use the view "ecMsg" and set no return value.
		strView = "ecMsg";
		strReturn = null;
		strKey = "/ec"+m_strDataClassName+"Add";
		strDescription = "添加新数据。";

		if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, strReturn, strDescription))
		{
			nCount ++;
		}

		// =================================================================
		strMethod = "delete";
		strView = "ecMsg";
		strReturn = null;
		strKey = "/ec"+m_strDataClassName+"Del";
		strDescription = "删除数据。";

		if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, strReturn, strDescription))
		{
			nCount ++;
		}

		// =================================================================
		strMethod = "update";
		strView = "ecMsg";
		strReturn = null;
		strKey = "/ec"+m_strDataClassName+"Update";
		strDescription = "修改数据。";

		if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, strReturn, strDescription))
		{
			nCount ++;
		}

		// =================================================================
		int nSize = m_lstColField.size();
		for (int i=0; i<nSize; i++)
		{
			CodeField f = (CodeField)m_lstColField.get(i);
			
			// Only binary or file columns get a download entry.
			if (!f.isBinaryCol() && !f.isFileCol())
			{
				continue;
			}

			String strColName = f.getUpperCaseColName();
			strView = null;
			strReturn = "ecMsg";
			// For a column whose upper-case name is PHOTO, the key is "/ecOrderDownloadPHOTO" and
			// the method is "downloadPHOTO". No view is set, and the return value is "ecMsg".
			strKey = "/ec"+m_strDataClassName+"Download" + strColName;
			strDescription = "下载数据文件。";
			strMethod = "download"+strColName;

			if (generateMappingEntry(g, m_bIsReplaceMapping, strKey, strClass, strMethod, strView, strReturn, strDescription))
			{
				nCount ++;
			}
		}

		// A group created in this call that received no entries is deleted. The table is saved
		// only if at least one entry was added or replaced.
		if (bIsNewGroup && nCount == 0)
		{
			g.delete();
		}
		else if (nCount > 0)
		{
			// Mapping入库
			if (!m_objMapping.save())
			{
				logger.error("保存Mapping配置失败！");
			}
		}
	}
	
	/**
	 * Returns true when an entry was created or overwritten. It returns false only when the key
	 * already exists and bIsReplace is false.
	 */
	private boolean generateMappingEntry(TableEntryGroup g, boolean bIsReplace, String strKey, String strClass, String strMethod, String strView, String strReturn, String strDescription )
	{
		// The key is looked up across the whole mapping table, not only within group g.
		TableEntry e = g.getMappingTable().getEntryByControlKey(strKey);
		// Equivalent to e == null || bIsReplace.
		if ((e != null && bIsReplace) || e == null)
		{
			if (e == null)
			{
				// Builds the entry from a text line. For example, add becomes "/ecOrderAdd =
				// pkg.command.Cmd, add, true, , ecMsg"; when strReturn is set, ", " plus that
				// value is appended, and a null view leaves its slot empty.
				e = new TableEntry(g, strKey + " = "+strClass+", "+strMethod+
					", true"+
					", "+
					", "+(strView != null ? strView : "")+
					(strReturn != null ? ", "+strReturn : ""), new String[]{strDescription});
			}
			else
			{
				// Overwrites the existing entry in place, so its group is not changed to g.
				e.setTableEntry(strKey, strClass, strMethod, false, false, true, null, strView, strReturn, null, null, null);
			}

			return true;
		}
		
		return false;
	}
	
	/**
	 * 生成业务方法
	 */
	protected void generateMethod()
	{
	}
	
	/**
	 * 生成其他的配置，例如Mapping配置等
	 */
	protected void generateOther()
	{
		// Mapping entries are written only when mapping generation is switched on.
		if (isGenMapping())
		{
			generateMappingEntry();
		}
	}
	
	/**
	 * 填入模板的参数
	 */
	private void initTemplateValue()
	{
		// Cleared first so that values from an earlier generate() call, including "firstField", do
		// not remain.
		m_mapData.clear();

		// Null settings become empty strings so templates always receive a string.
		m_mapData.put("packageName", (getPackageName() != null ? getPackageName() : ""));
		m_mapData.put("tableName", (getSourceTableName()!=null ? getSourceTableName() : ""));
		m_mapData.put("dataClassName", (getDataClassName()!=null ? getDataClassName() : ""));
		m_mapData.put("classShowName", (getClassShowName()!=null ? getClassShowName() : ""));
		m_mapData.put("oracleSequenceName", (getOracleSequenceName() != null ? getOracleSequenceName() : ""));
		m_mapData.put("author", (getAuthor()!=null ? getAuthor() : ""));
		m_mapData.put("date", Utility.formatDate(Utility.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));

		m_mapData.put("useMongoDBFile", new Boolean(m_bUseMongoDBFile));
		m_mapData.put("autoLog", new Boolean(m_bAutoLog));
		m_mapData.put("multiDelete", new Boolean(m_bMultiDelete));
		
		m_mapData.put("setAfterGet", new Boolean(m_bSetAfterGet));
		m_mapData.put("forApp", new Boolean(isForApp()));
		// Unlike the other text values, an unset or empty configuration name is stored as null.
		m_mapData.put("dbConfName", (getDBConfName()!=null && getDBConfName().length()>0 ? getDBConfName() : null));

		// 是否包含一些特定的字段类型
		m_mapData.put("hasBinaryCol", new Boolean(m_bHasBinaryCol));
		m_mapData.put("hasDateCol", new Boolean(m_bHasDateCol));
		m_mapData.put("hasCreateTimeCol", new Boolean(m_bHasCreateTimeCol));
		m_mapData.put("hasFileCol", new Boolean(m_bHasFileCol));
		m_mapData.put("hasLastModifiedDateCol", new Boolean(m_bHasLastModifiedDateCol));
		m_mapData.put("hasModifiedByCol", new Boolean(m_bHasModifiedByCol));
		m_mapData.put("hasSearchCol", new Boolean(m_bHasSearchCol));
		m_mapData.put("hasTreeCol", new Boolean(m_bHasTreeCol));

		m_mapData.put("treeObject", new Boolean(isTreeObject()));
		m_mapData.put("allField", m_lstColField);

		// "firstField" is put only when the table has at least one column; otherwise the key is
		// absent.
		if (m_lstColField.size() > 0)
		{
			m_mapData.put("firstField", m_lstColField.get(0));
		}
	}

	/**
	 * 获得：是否生成命令类
	 * @return boolean
	 */
	public boolean isGenCommandClass()
	{
		return m_bIsGenCommandClass;
	}

	/**
	 * 获得：是否生成数据类
	 * @return boolean
	 */
	public boolean isGenDataClass()
	{
		return m_bIsGenDataClass;
	}

	/**
	 * 获得：是否生成辅助类
	 * @return boolean
	 */
	public boolean isGenHelperClass()
	{
		return m_bIsGenHelperClass;
	}

	/**
	 * 获得：是否生成JSP文件
	 * @return boolean
	 */
	public boolean isGenJSP()
	{
		return m_bIsGenJSP;
	}

	/**
	 * 获得：是否生成Mapping配置
	 * @return boolean
	 */
	public boolean isGenMapping()
	{
		return m_bIsGenMapping;
	}

	/**
	 * 获得：是否生成初始化测试
	 * @return boolean
	 */
	public boolean isGenTestClass()
	{
		return m_bIsGenTestClass;
	}

	/**
	 * 获得：是否替换已经存在的代码
	 * @return boolean m_bIsReplaceExists。
	 */
	public boolean isReplaceExists()
	{
		return m_bIsReplaceExists;
	}
	
	/**
	 * 获得：是否替换已存在的Mapping配置
	 * @return boolean 是否替换Mapping配置
	 */
	public boolean isReplaceMapping()
	{
		return m_bIsReplaceMapping;
	}

	public static void main(String[] args) throws Exception
	{
		// Platform.isInit() is called before the generator is built.
		Platform.isInit();
		TemplateCodeGenerator obj = new TemplateCodeGenerator();

		obj.setSourceDir("E:\\Sample\\demoproject\\src\\src");
		obj.setAppSourceDir("E:\\Sample\\demoproject\\src\\demoprojectApp");
		obj.setSourceTableName("TableTest");
		obj.setDataClassName("TableTest");
		obj.setClassShowName("测试代码生成");
		obj.setPackageName("org.sample.demoproject");
		obj.setOracleSequenceName("TABLETEST");
		obj.setDBConfName("dbdemodata");
		obj.setAuthor("Sample Author");

		// With backup off, existing files are overwritten without a .bak copy.
		obj.setBackup(false);
		obj.setKeepManualCode(true);
		obj.setAutoLog(true);
		obj.setMultiDelete(true);
		obj.setSetAfterGet(false);
		obj.setUseMongoDBFile(true);

		obj.setIsGenDataClass(true);
		obj.setIsGenCommandClass(true);
		obj.setIsGenHelperClass(true);
		obj.setIsGenTestClass(false);
		obj.setIsGenJSP(false);
		// Mapping is off here and no table is set, so generateOther() adds nothing.
		obj.setIsGenMapping(false);

		// Replace-existing is left at its default false, so target files that already exist are
		// skipped.
		obj.generate();
	}

	/**
	 * 设置：是否生成命令类
	 * @param bIsGenCommandClass 是否生成命令类
	 */
	public void setIsGenCommandClass(boolean bIsGenCommandClass)
	{
		m_bIsGenCommandClass = bIsGenCommandClass;
	}

	/**
	 * 设置：是否生成数据类
	 * @param bIsGenDataClass 是否生成数据类
	 */
	public void setIsGenDataClass(boolean bIsGenDataClass)
	{
		m_bIsGenDataClass = bIsGenDataClass;
	}

	/**
	 * 设置：是否生成辅助类
	 * @param bIsGenHelperClass 是否生成辅助类
	 */
	public void setIsGenHelperClass(boolean bIsGenHelperClass)
	{
		m_bIsGenHelperClass = bIsGenHelperClass;
	}

	/**
	 * 设置：是否生成JSP文件
	 * @param bIsGenJSP 是否生成JSP文件
	 */
	public void setIsGenJSP(boolean bIsGenJSP)
	{
		m_bIsGenJSP = bIsGenJSP;
	}

	/**
	 * 设置：是否生成Mapping配置
	 * @param bIsGenMapping 是否生成Mapping配置
	 */
	public void setIsGenMapping(boolean bIsGenMapping)
	{
		m_bIsGenMapping = bIsGenMapping;
	}

	/**
	 * 设置：是否生成初始化测试类
	 * @param bIsGenTestClass 是否生成测试类
	 */
	public void setIsGenTestClass(boolean bIsGenTestClass)
	{
		m_bIsGenTestClass = bIsGenTestClass;
	}

	/**
	 * 设置：是否替换已经存在的代码
	 * @param bIsReplaceExists 是否替换已经存在的代码
	 */
	public void setIsReplaceExists(boolean bIsReplaceExists)
	{
		m_bIsReplaceExists = bIsReplaceExists;
	}

	/**
	 * 设置：是否替换已存在的Mapping配置
	 * @param bReplace 是否替换已存在的Mapping配置
	 */
	public void setIsReplaceMapping(boolean bReplace)
	{
		m_bIsReplaceMapping = bReplace;
	}

	/**
	 * 设置：Mapping配置
	 * @param objMappingTable 要生成的Mapping配置
	 */
	public void setMapping(MappingTable objMappingTable)
	{
		// Until this is set, generateMappingEntry() returns without doing anything.
		m_objMapping = objMappingTable;
	}
}
