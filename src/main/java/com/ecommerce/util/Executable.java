package com.ecommerce.util;

import com.business.b2c.util.ConnectionManager;
import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * 可以执行的类基。
 */
public abstract class Executable
{
	/**
	 * A static initializer has no getClass(), so an anonymous class (named Executable$1) is used
	 * and everything from the last '$' on is dropped, giving this class's name. All subclasses
	 * share this logger.
	 */
	protected final static Logger logger = Logger.getLogger(new Object() {
		public String getClassName()
		{
			String className = getClass().getName();
			return className.substring(0, className.lastIndexOf('$'));
		}
	}.getClassName());
	
	/** Shared reader of the standard input, so lines read ahead are kept for later calls. */
	private static final BufferedReader s_brStdIn = new BufferedReader(new InputStreamReader(System.in));

	/** 停止文件对象。 */
	private File m_objStopFile = null;

	/** 是否自动清理，等待时自动清理无用的系统资源，如关闭数据库连接池等。 */
	private boolean m_bAutoClean = true;

	/** 所有的参数表。 */
	private Map m_mapArgVal = new HashMap();
	
	/** 没有有名称参数的列表，所有的参数都按照出现顺序保存在该列表中。 */
	private StringList m_lstArg = new StringList();

	/**
	 * 执行方法实现类方法。
	 * 
	 * @param args 参数。
	 * @param execCount 执行次序，从1开始。
	 * @return 等于0表示成功，大于0为错误代码。
	 * @exception InterruptedException 用户按CTRL_C等方式停止线程的异常。
	 */
	protected abstract int Execute(String[] args, long execCount)
			throws InterruptedException;

	/**
	 * （子类实现）测试是否可以进行真正的停止了。一般用在发出停止信号时，
	 * 但还有部分操作正在进行，需要等待这部分操作完成后才能真正停止的。
	 * 
	 * @return true表示可以停止，false表示不能停止。
	 */
	protected abstract boolean canStop();

	/** （子类实现）获取程序帮助信息（常用参数信息之后）。 */
	protected abstract String getHelpMsg();

	/** （子类实现）获取程序名称说明文字。 */
	protected abstract String getProgramName();

	/**
	 * 按标准Java规范要求的通用main方法。以main方法内的方式调用。
	 * 
	 * @param args 参数列表。
	 */
	public void commonMain(String[] args)
	{
		commonMain(args, true, true);
	}

	/**
	 * 按标准Java规范要求的通用main方法。以main方法内的方式调用。
	 * 
	 * @param args 命令行参数列表。
	 * @param initPlatformFlag true表示需要初始化平台环境。
	 * @param showMessages true显示提示信息。
	 */
	public void commonMain(String[] args, boolean initPlatformFlag, boolean showMessages)
	{
		parseArg(args);
		
		// Present without a value counts as true, and absent also defaults to true.
		m_bAutoClean = getArgBoolean("autoclean", true, true);
		
		// "help" and "stop" are handled before the platform is loaded, and each ends the process
		// at once.
		if (hasArg("help"))
		{
			showHelp();
			
			System.exit(0);
			
			return;
		}

		if (hasArg("stop"))
		{
			try
			{
				doStop();
			}
			catch (InterruptedException e)
			{
			}

			System.exit(0);
			
			return;
		}

		int iResult;
		// 循环执行。
		long lInterval = getArgLong("t", 0);

		try
		{
			if (initPlatformFlag)
			{
				initPlatform();
			}

			String strProgramName = getProgramName();

			if (showMessages)
			{
				System.out.println("开始执行"
						+ (strProgramName != null ? strProgramName : ""));
			}

			// -t is given in seconds. Zero or a negative value runs Execute exactly once.
			if (lInterval > 0)
			{
				long lExecTimes = 1;
				lInterval *= 1000;
				iResult = 0;
				
				execLoop:
				for (;;)
				{
					if (isStop())
					{
						break;
					}
					
					try
					{
						// Run counts start at 1 and grow by one per run. A failing run is logged
						// and the loop goes on, so only the last run's result reaches the exit
						// code.
						iResult = Execute(args, lExecTimes++);
					}
					catch (InterruptedException e)
					{
						throw e;
					}
					catch (Exception e)
					{
						logger.error("执行异常。", e);
						iResult = 1;
					}

					// Checked again after the run so that a stop signal raised during it skips the
					// cleanup and the wait.
					if (isStop())
					{
						break;
					}
					
					// Closes the connection pool between runs. Pass -autoclean false when the
					// subclass keeps its own threads that hold connections.
					if (m_bAutoClean)
					{
						ConnectionManager.shutdown();
					}
					
					Runtime.getRuntime().gc();
					
					logger.info("等待" + StringUtils.timeToStr(lInterval));
					
					// Waits longer than one minute are slept in 60-second slices with a stop check
					// after each, so a stop request is noticed within about a minute. For example,
					// -t 150 sleeps 60 s, then 60 s, then 30 s.
					if (lInterval <= 60000)
						Thread.sleep(lInterval);
					else
					{
						long lTime = lInterval;
						
						while (lTime > 60000)
						{
							Thread.sleep(60000);
							
							lTime -= 60000;
							
							// Jumping back to execLoop lets the isStop check at the top of the
							// loop end it.
							if (isStop() || lTime <= 0)
								continue execLoop;
						}
						
						Thread.sleep(lTime);
					}
				}
				
				// 休眠小段时间等待其他任务完成。
				lInterval = (lInterval < 60000 ? lInterval : 60000) / 3;
				
				// The canStop poll period is a third of the interval, capped at 20 s: -t 30 polls
				// every 10 s, and -t 300 polls every 20 s.
				logger.info("停止服务！");
				
				// Waits with no time limit until the subclass reports that its remaining work is
				// finished.
				while (!canStop())
				{
					logger.info("等待处理结束" + StringUtils.timeToStr(lInterval));
					Thread.sleep(lInterval);
				}
			}
			else
			{
				iResult = Execute(args, 1);
			}
		}
		catch (java.lang.NoClassDefFoundError e)
		{
			String strMsg = "缺少类库：" + e.getMessage();
			logger.fatal(strMsg, e);

			if (showMessages)
			{
				System.out.println("\r\n" + strMsg);
			}

			iResult = 1;
		}
		catch (java.lang.InterruptedException e)
		{
			// An interrupt, such as one raised from Thread.sleep, is a normal exit with code 0.
			logger.info("退出");
			iResult = 0;
		}
		catch (ECException e)
		{
			logger.error("执行存在错误。", e);
			iResult = 1;
		}
		catch (Exception e)
		{
			logger.error("执行异常。", e);
			iResult = 1;
		}
		catch (OutOfMemoryError e)
		{
			logger.error("内存不足。", e);
			iResult = 1;
		}
		finally
		{
			// Deleting the stop file here is the signal a "-stop" caller is waiting for. It runs
			// on every exit path, including errors.
			notifyStop();
			ConnectionManager.shutdown();
		}

		// The exit code is 0 on success or interruption, Execute's result otherwise, or 1 for a
		// caught error.
		System.exit(iResult);
	}

	/**
	 * 根据已经解析过的参数，试着停止当前正在运行的服务。
	 * 
	 * @throws InterruptedException 等待时被打断异常。
	 */
	private void doStop() throws InterruptedException
	{
		// The stop file name comes from the runtime class, so -stop only reaches a running process
		// of the same class that uses the same temp directory.
		setStopFile();
		
		try
		{
			long lBegin = System.currentTimeMillis();
			
			// Creating the file is the stop request. The running instance sees it in isStop and
			// deletes it in notifyStop when it has finished.
			if (!m_objStopFile.exists())
				m_objStopFile.createNewFile();
						
			// Polls every 500 ms for at most 60 s. After that it gives up and leaves the file in
			// place.
			for (;;)
			{
				Thread.sleep(500);
				
				long lNewTime = System.currentTimeMillis();
				
				// 最多等待1分钟还不能退出，则认为异常。
				if (lNewTime - lBegin > 60000)
				{
					System.out.println("超过"
							+ StringUtils.timeToStr(60000) + "未能停止服务，停止等待。");
					
					return;
				}
				
				if (!m_objStopFile.exists())
					break;
			}
		}
		catch (IOException e)
		{
			System.out.println("无法创建文件："
					+ m_objStopFile.getAbsolutePath());
			return;
		}
		
	}

	/**
	 * 修正参数名称，去掉横杠等字符，变成小写过程方便使用。
	 * 
	 * @param strArgName 参数名称。
	 * @return 处理过的参数名称。
	 */
	private final String fixArgName(String strArgName)
	{
		// Removes one leading "--", "-" or "/", then trims and lowercases, so "--Stop " becomes
		// "stop". Every key in m_mapArgVal is in this form.
		String strReturn;

		if (strArgName.startsWith("--"))
		{
			strReturn = strArgName.substring(2).trim();
		}
		else if (strArgName.startsWith("-") || strArgName.startsWith("/"))
		{
			strReturn = strArgName.substring(1).trim();
		}
		else
		{
			strReturn = strArgName.trim();
		}

		return strReturn.toLowerCase();
	}

	/**
	 * 获取所有定义了指定名称的参数，返回为字符串数组，每个元素对应一个参数，顺序按
	 * 照出现的先后而定。
	 * 
	 * @param strArgName 参数名，不包含横杠。
	 * @return 空数组表示没有这项参数。
	 */
	public String[] getAllArg(String strArgName)
	{
		if (strArgName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal
					.get(fixArgName(strArgName));

			if (lstArgVal != null)
			{
				return lstArgVal.toStringArray();
			}
		}

		return new String[0];
	}

	/**
	 * 获取所有已经定义了的参数的名称。
	 * 
	 * @return 所有参数的名称。
	 */
	public String[] getAllArgName()
	{
		return new StringList(m_mapArgVal.keySet()).toStringArray();
	}

	/**
	 * 获取指定位置索引的无命名参数值。
	 * 
	 * @param nIndex 索引位置，从0开始计算。
	 * @param strDefaultValue 缺省值。
	 * @return 参数值。
	 */
	public String getArg(int nIndex, String strDefaultValue)
	{
		if (nIndex >= 0 && nIndex < m_lstArg.size())
		{
			return m_lstArg.getString(nIndex);
		}
		
		return strDefaultValue;
	}
	
	/**
	 * 获取指定参数的名称对应的第一个参数值。
	 * 
	 * @param strArgName 参数名。
	 * @param strDefaultValue 缺省值。
	 * @return 参数值。
	 */
	public String getArg(String strArgName, String strDefaultValue)
	{
		if (strArgName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal
					.get(fixArgName(strArgName));

			if (lstArgVal != null && lstArgVal.size()>0)
			{
				return lstArgVal.getString(0);
			}
		}

		return strDefaultValue;
	}

	/**
	 * 获取参数值，即参数名之后紧跟的、不以横杠开头的参数。
	 * 
	 * @param aryArg 命令行参数列表。
	 * @param strParName 参数名，与命令行中的写法一致（不区分大小写）。
	 * @param strDefaultVal 默认值。
	 * @return 参数值。
	 */
	public static String getArg(String[] aryArg, String strParName, String strDefaultVal)
	{
		// Matches the whole token, dash included and case ignored, so "-c" does not match "--c".
		// The value is the next token unless it starts with '-'.
		int nIdx = -1;
		
		for (int i=0; i<aryArg.length; i++)
		{
			if (strParName.equalsIgnoreCase(aryArg[i]))
			{
				nIdx = i;
				break;
			}
		}
		
		if (nIdx >= 0)
		{
			if (aryArg.length > nIdx+1 && aryArg[nIdx+1] != null && !aryArg[nIdx+1].startsWith("-"))
			{
				return aryArg[nIdx+1];
			}

			// A name that is present without a value returns "" when no default is given. Callers
			// passing null can thus tell "given without value" ("") from "absent" (null).
			if (strDefaultVal == null)
				return "";
		}

		return strDefaultVal;
	}
	
	/**
	 * 根据输入参数的位置索引，获取布尔值。
	 * 
	 * @param nArgIdx 参数索引，从0开始计算。
	 * @param bDefaultVal 如果没有找到该参数，或该参数不是明确的布尔值，则采用该参数。
	 * @return 布尔值。
	 */
	public boolean getArgBoolean(int nArgIdx, boolean bDefaultVal)
	{
		return getArgBoolean(nArgIdx, bDefaultVal, bDefaultVal);
	}
	
	/**
	 * 根据输入参数的位置索引，获取布尔值。
	 * 
	 * @param nArgIdx 参数索引，从0开始计算。
	 * @param bDefaultVal 如果该参数不是明确的布尔值，则采用该参数。
	 * @param bMinArgVal 如果没有指定此参数，则采用该参数。
	 * @return 布尔值。
	 */
	public boolean getArgBoolean(int nArgIdx, boolean bDefaultVal, boolean bMinArgVal)
	{
		if (nArgIdx >= 0 &&	nArgIdx < m_lstArg.size())
		{
			String strVal = m_lstArg.getString(nArgIdx).trim();
			
			if (StringUtils.isTrue(strVal))
				return true;
			if (StringUtils.isFalse(strVal))
				return false;
				
			return bDefaultVal;
		}
		
		return bMinArgVal;
	}
	
	/**
	 * 获取指定名称参数的布尔值。
	 * 
	 * @param strArgName 参数名。
	 * @param bDefaultVal 如果没有找到该参数，或该参数不是明确的布尔值，则采用该参数。
	 * @return 布尔值。
	 */
	public boolean getArgBoolean(String strArgName, boolean bDefaultVal)
	{
		return getArgBoolean(strArgName, bDefaultVal, bDefaultVal);
	}
	
	/**
	 * 获取指定名称参数的布尔值。
	 * 
	 * @param strArgName 参数名。
	 * @param bDefaultVal 如果该参数不是明确的布尔值，则采用该参数。
	 * @param bMinArgVal 如果没有指定此参数，则采用该参数。
	 * @return 布尔值。
	 */
	public boolean getArgBoolean(String strArgName, boolean bDefaultVal, boolean bMinArgVal)
	{
		// bMinArgVal applies when the name is absent. bDefaultVal applies when it is present but
		// its first value is neither true nor false, as in "-autoclean" alone or "-autoclean
		// maybe".
		if (strArgName != null)
		{
			StringList lstArgVal;
			
			if ((lstArgVal = (StringList) m_mapArgVal.get(fixArgName(strArgName))) != null && lstArgVal.size() > 0)
			{
				String strVal = lstArgVal.getString(0);
				
				if (StringUtils.isTrue(strVal))
					return true;
				if (StringUtils.isFalse(strVal))
					return false;
			}
			
			if (lstArgVal != null)
				return bDefaultVal;
		}

		return bMinArgVal;
	}
	
	/**
	 * 获取参数的布尔值。
	 * 
	 * @param aryArg 命令行参数列表。
	 * @param strParName 参数名，与命令行中的写法一致（不区分大小写）。
	 * @param bDefaultVal 如果该没指定该参数，或者指定的该参数不是布尔值，则返回该值。
	 * @return 布尔值。
	 */
	public static boolean getArgBoolean(String[] aryArg, String strParName, boolean bDefaultVal)
	{
		String strVal = getArg(aryArg, strParName, null);
		
		if (strVal == null)
			return bDefaultVal;
		
		if (StringUtils.isTrue(strVal))
			return true;
		if (StringUtils.isFalse(strVal))
			return false;
		
		return bDefaultVal;
	}

	/**
	 * 获取指定位置索引的参数对应的双精度值。
	 * 
	 * @param nIndex 参数位置，从0开始。
	 * @param dbDefaultValue 默认值。
	 * @return 指定参数对应的值。
	 */
	public double getArgDouble(int nIndex, double dbDefaultValue)
	{
		if (nIndex >= 0 && nIndex < m_lstArg.size())
		{
			String strArgVal = m_lstArg.getString(nIndex);
	
			try
			{
				return Double.parseDouble(strArgVal);
			}
			catch (Exception e)
			{
			}
		}

		return dbDefaultValue;
	}
	
	/**
	 * 获取指定参数名称对应的双精度值。
	 * 
	 * @param strArgName 参数名。
	 * @param dbDefaultValue 默认值。
	 * @return 指定参数对应的值。
	 */
	public double getArgDouble(String strArgName, double dbDefaultValue)
	{
		if (strArgName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal
					.get(fixArgName(strArgName));

			if (lstArgVal != null && lstArgVal.size()>0)
			{
				String strArgVal = lstArgVal.getString(0);
	
				try
				{
					return Double.parseDouble(strArgVal);
				}
				catch (Exception e)
				{
				}
			}
		}

		return dbDefaultValue;
	}

	/**
	 * 获取参数的数值。
	 * 
	 * @param aryArg 命令行参数数组。
	 * @param strParName 参数名，与命令行中的写法一致（不区分大小写）。
	 * @param dbDefaultVal 默认值。
	 * @return 指定的双精度数值。
	 */
	public static double getArgDouble(String[] aryArg, String strParName, double dbDefaultVal)
	{
		String strVal = getArg(aryArg, strParName, null);
		
		if (strVal != null)
		{
			strVal = strVal.trim();
			
			if (strVal.length() > 0)
			{
				try
				{
					return Double.parseDouble(strVal);
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return dbDefaultVal;
	}
	
	/**
	 * 获取指定位置索引的参数对应的整数值。
	 * 
	 * @param nIndex 参数位置，从0开始。
	 * @param nDefaultValue 当不存在指定参数时的默认值。
	 * @return 指定参数对应的整数值。
	 */
	public int getArgInt(int nIndex, int nDefaultValue)
	{
		// An out-of-range index or unparseable text gives the default. The text is not trimmed, so
		// " 5" also falls back.
		if (nIndex >= 0 && nIndex < m_lstArg.size())
		{
			String strArgVal = m_lstArg.getString(nIndex);
	
			try
			{
				return Integer.parseInt(strArgVal);
			}
			catch (Exception e)
			{
			}
		}

		return nDefaultValue;
	}
	
	/**
	 * 获取指定名称的参数对应的整数值。
	 * 
	 * @param strArgName 参数名，如果指定名称参数包含多个值，只返回第一个。
	 * @param nDefaultValue 当不存在指定参数时的默认值。
	 * @return 指定参数对应的整数值。
	 */
	public int getArgInt(String strArgName, int nDefaultValue)
	{
		if (strArgName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal
					.get(fixArgName(strArgName));

			if (lstArgVal != null && lstArgVal.size()>0)
			{
				String strArgVal = lstArgVal.getString(0);
	
				try
				{
					return Integer.parseInt(strArgVal);
				}
				catch (Exception e)
				{
				}
			}
		}
		return nDefaultValue;
	}

	/**
	 * 获取参数的数值部分。
	 * 
	 * @param aryArg 命令行参数数组。
	 * @param strParName 参数名。
	 * @param nDefaultVal 默认值。
	 * @return 指定参数的数值部分。
	 */
	public static int getArgInt(String[] aryArg, String strParName, int nDefaultVal)
	{
		String strVal = getArg(aryArg, strParName, null);
		
		if (strVal != null)
		{
			strVal = strVal.trim();
			
			if (strVal.length() > 0)
			{
				try
				{
					return Integer.parseInt(strVal);
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return nDefaultVal;
	}
	
	/**
	 * 获取指定索引位置参数对应的长整数值。
	 * 
	 * @param nIndex 参数位置，从0开始。
	 * @param lDefaultValue 默认值。
	 * @return 指定参数对应的值。
	 */
	public long getArgLong(int nIndex, long lDefaultValue)
	{
		if (nIndex >= 0 && nIndex < m_lstArg.size())
		{
			String strArgVal = m_lstArg.getString(nIndex);
	
			try
			{
				return Long.parseLong(strArgVal);
			}
			catch (Exception e)
			{
			}
		}

		return lDefaultValue;
	}
	
	/**
	 * 获取指定名称的参数对应的长整数值。
	 * 
	 * @param strArgName 参数名。
	 * @param lDefaultValue 默认值。
	 * @return 指定参数对应的值。
	 */
	public long getArgLong(String strArgName, long lDefaultValue)
	{
		if (strArgName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal
					.get(fixArgName(strArgName));

			if (lstArgVal != null && lstArgVal.size()>0)
			{
				String strArgVal = lstArgVal.getString(0);
	
				try
				{
					return Long.parseLong(strArgVal);
				}
				catch (Exception e)
				{
				}
			}
		}

		return lDefaultValue;
	}

	/**
	 * 获取指定名称参数的长整形数值。
	 * 
	 * @param aryArg 命令行参数数组。
	 * @param strParName 参数名。
	 * @param lDefaultVal 默认值。
	 * @return 指定参数名称对应值的长整数值。
	 */
	public static long getArgLong(String[] aryArg, String strParName, long lDefaultVal)
	{
		String strVal = getArg(aryArg, strParName, null);
		
		if (strVal != null)
		{
			strVal = strVal.trim();
			
			if (strVal.length() > 0)
			{
				try
				{
					return Long.parseLong(strVal);
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return lDefaultVal;
	}
	
	/**
	 * 获取指定索引参数对应的时间，合法的日期与时间格式都可以。
	 * 
	 * @param nIndex 指定的参数索引号，从0开始。
	 * @param lDefaultValue 默认时间。
	 * @return 指定参数的时间值。
	 */
	public long getArgTime(int nIndex, long lDefaultValue)
	{
		if (nIndex >= 0 &&
				nIndex < m_lstArg.size())
		{
			String strTime = m_lstArg.getString(nIndex);
			
			long lTime = StringUtils.toDateLong(strTime);
			
			if (lTime > 0)
				return lTime;
			
			return lDefaultValue;
		}

		return lDefaultValue;
	}
	
	/**
	 * 获取指定名称参数对应的时间，合法的日期与时间格式都可以。
	 * 
	 * @param strArgName 参数名，如果指定名称参数包含多个值，只返回第一个。
	 * @param lDefaultValue 默认的时间，如果无法获取。
	 * @return 指定参数对应时间格式的时间，毫秒。
	 */
	public long getArgTime(String strArgName, long lDefaultValue)
	{
		long lTime;
		
		if (strArgName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal
					.get(fixArgName(strArgName));

			if (lstArgVal != null && lstArgVal.size()>0)
			{
				String strArgVal = lstArgVal.getString(0);
				
				// A parsed time of 0 or less is treated as a failure and gives the default.
				if ((lTime = StringUtils.toDateLong(strArgVal)) > 0)
				{
					return lTime;
				}
			}
		}

		return lDefaultValue;
	}

	/**
	 * 测试指定索引处是否有参数值。
	 * 
	 * @param nIndex 索引，从0开始计。
	 * @return true有指定索引位置的参数；false没有对应的参数。
	 */
	public boolean hasArg(int nIndex)
	{
		if (nIndex >= 0 && nIndex < m_lstArg.size())
			return true;
		
		return false;
	}
	
	/**
	 * This only trims and lowercases and does not remove dashes, so pass the bare name:
	 * hasArg("help") matches "-help", "--HELP" or "/help".
	 */
	public boolean hasArg(String strArgName)
	{
		if (strArgName != null)
		{
			return m_mapArgVal.containsKey(strArgName.trim().toLowerCase());
		}
		
		return false;
	}

	/**
	 * 测试是否有指定名称的参数。
	 * 
	 * @param aryArg 命令行参数列表。
	 * @param strParName 参数名。
	 * @return true表示有指定参数。
	 */
	public static boolean hasArg(String[] aryArg, String strParName)
	{
		for (int i=0; i<aryArg.length; i++)
		{
			if (strParName.equalsIgnoreCase(aryArg[i]))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 初始化平台信息：设置配置文件与日志配置文件的路径后加载平台。
	 * 
	 * @throws ECException 配置或初始化异常。
	 */
	public void initPlatform()
		throws	ECException
	{
		// fixArgName strips the dash, so this reads "-c", "--c" or "/c". An empty value, such as
		// from a trailing "-c", falls back to the default file name below.
		String strConfig = getArg("-c", "config.properties");
		String strLogConfig = getArg("-l", "logConfig.xml");
		
		if (strConfig == null || strConfig.length() == 0)
			strConfig = "config.properties";
		if (strLogConfig == null || strLogConfig.length() == 0)
			strLogConfig = "logConfig.xml";
		
		Platform.setConfigFile(strConfig);
		Platform.setLogConfigFile(strLogConfig);
		Platform.load();
	}
	
	/**
	 * 初始化平台信息：设置配置文件与日志配置文件的路径后加载平台。
	 * 
	 * @param args 命令行参数列表。
	 * @throws ECException 配置或初始化异常。
	 */
	public static void initPlatform(String[] args)
		throws	ECException
	{
		// Unlike the instance version, these look for the exact tokens "-c" and "-l" only.
		String strConfig = getArg(args, "-c", "config.properties");
		String strLogConfig = getArg(args, "-l", "logConfig.xml");
		
		if (strConfig == null || strConfig.length() == 0)
			strConfig = "config.properties";
		if (strLogConfig == null || strLogConfig.length() == 0)
			strLogConfig = "logConfig.xml";
		
		Platform.setConfigFile(strConfig);
		Platform.setLogConfigFile(strLogConfig);
		Platform.load();
	}
	
	/**
	 * 测试是否需要停止服务。
	 * 
	 * @return true需要停止；false为正常状态。
	 */
	protected boolean isStop()
	{
		// On the first call, a stop file left over from an earlier run is deleted, so a fresh
		// start is not stopped at once by an old request.
		if (m_objStopFile == null)
		{
			setStopFile();
			
			if (m_objStopFile.exists())
			{
				m_objStopFile.delete();
				return false;
			}
		}
		
		if (m_objStopFile.exists())
			return true;
		
		return false;
	}

	/**
	 * 通知外界停止信号。主要是删除停止文件，不让别人再次发送停止信号。
	 */
	protected void notifyStop()
	{
		if (m_objStopFile != null && m_objStopFile.exists())
		{
			if (!m_objStopFile.delete())
			{
				logger.fatal("删除文件失败！请检查目录权限！"
						+ m_objStopFile.getAbsolutePath());
			}
		}
	}

	/**
	 * 解析参数列表。参数列表语法示范：
	 * 
	 * <pre>
	 * arg1 --arg2 arg2-value1 -arg2 arg2-value2 /arg2 arg2-value3
	 * </pre>
	 * 
	 * @param args 常规Main函数的参数列表。
	 */
	private void parseArg(String[] args)
	{
		// Parsing is a small state machine. strPendingName holds a normalized name that is still
		// waiting for its value. A following plain token becomes that value, and a following name
		// records "" for it instead. So "a -b 1 -b 2 -c" gives positional [a], b=[1, 2] and
		// c=[""].
		char cArgMark = 0;
		String strArgName = null;
		String strPendingName = null;
		
		for (int i = 0; i < args.length; i++)
		{
			String strArg = args[i].trim();
			
			if (strArg.length() > 0)
			{
				cArgMark = strArg.charAt(0);
				
				// A token starting with '-', or with '/' and holding no further '/', is taken as a
				// name. A negative number therefore cannot be passed as the value after a name; an
				// absolute path such as "/tmp/config.properties" can.
				if (cArgMark == '-')
				{
					if (strArg.startsWith("--"))
					{
						strArgName = strArg.substring(2).trim();
					}
					else
					{
						strArgName = strArg.substring(1).trim();
					}
					
					// A bare "-" or "--" is not a name and is handled like a plain token.
					if (strArgName.length() == 0) strArgName = null;
				}
				else if (cArgMark == '/' && strArg.indexOf('/', 1) < 0)
				{
					strArgName = strArg.substring(1).trim();
					
					if (strArgName.length() == 0) strArgName = null;
				}
				else
				{
					strArgName = null;
				}

				// 直接参数。
				if (strArgName == null && strPendingName == null)
				{
					// A plain token is positional only when no name is pending, so "-x foo" binds
					// foo to x and foo never reaches the positional list.
					m_lstArg.add(args[i]);
				}
				else
				{
					if (strPendingName != null)
					{
						StringList lstArgVal = (StringList) m_mapArgVal
								.get(strPendingName);

						if (lstArgVal == null)
						{
							lstArgVal = new StringList();
							m_mapArgVal.put(strPendingName, lstArgVal);
						}

						if (strArgName == null)
						{
							lstArgVal.add(args[i]);
						}
						else
						{
							lstArgVal.add("");
						}
					}

					if (strArgName != null)
					{
						int nEqualPos = strArgName.indexOf('=');
						
						// "name=value" stores the value at once and clears any pending name. Only
						// the part before the first '=' is normalized, and the value keeps its
						// case.
						if (nEqualPos > 0)
						{
							String strArgVal = strArgName.substring(nEqualPos + 1);
							strArgName = fixArgName(strArgName.substring(0, nEqualPos));
							StringList lstArgVal = (StringList) m_mapArgVal.get(strArgName);

							if (lstArgVal == null)
							{
								lstArgVal = new StringList();
								m_mapArgVal.put(strArgName, lstArgVal);
							}

							lstArgVal.add(strArgVal);
							strPendingName = null;
						}
						else
						{
							strPendingName = fixArgName(strArgName);
						}
					}
					else
					{
						// strArgName is null here, so this clears the pending name once its value
						// has been stored.
						strPendingName = strArgName;
					}
				}
			}
		}

		// A trailing name with no value gets "" only if it has no values yet, so "-b 1 -b" keeps
		// b=[1].
		if (strPendingName != null)
		{
			StringList lstArgVal = (StringList) m_mapArgVal.get(strPendingName);

			if (lstArgVal == null)
			{
				lstArgVal = new StringList();
				lstArgVal.add("");
				m_mapArgVal.put(strPendingName, lstArgVal);
			}
		}
	}

	/**
	 * 根据命令行参数列表获取一个解析过的Executable对象。
	 * 
	 * @param args 命令行参数数组。
	 * @return Executable对象，里面是已经解析出参数对象了。
	 */
	public static Executable parseCmdArg(String[] args)
	{
		// The stub bodies never run. The instance only gives static callers the named and
		// positional getters.
		Executable exe = new Executable() {
			
			protected int Execute(String[] args, long execCount)
					throws InterruptedException
			{
				return 0;
			}

			protected boolean canStop()
			{
				return true;
			}

			protected String getHelpMsg()
			{
				return null;
			}

			protected String getProgramName()
			{
				return null;
			}};
			
		exe.parseArg(args);
		
		return exe;
	}
	
	/**
	 * 从标准输入流中获取一个布尔值。
	 * 
	 * @param strTip 输入提示。如果为空，则不进行任务提示。
	 * @return 返回的布尔值。
	 */
	public static boolean readBoolean(String strTip)
	{
		String strValue;
		
		// Repeats until the input is recognized as true or false. A failed read gives false.
		do
		{
			if ((strValue = readString(strTip, 0)) == null)
				return false;
			
			if (StringUtils.isTrue(strValue))
				return true;
		} while (!StringUtils.isFalse(strValue));
		
		return false;
	}
	
	/**
	 * 从标准输入流中获取一个字符。
	 * 
	 * @param strTip 输入提示。如果为空，则不进行任务提示。
	 * @return 返回的字符。
	 */
	public static char readChar(String strTip)
	{
		String strValue;
		
		if ((strValue = readString(strTip, 1)) != null &&
				strValue.length() > 0)
			return strValue.charAt(0);
		
		return (char)0;
	}

	/**
	 * 从标准输入流中获取一个双精度浮点数字。
	 * 
	 * @param strTip 输入提示。如果为空，则不进行任务提示。
	 * @return 返回的浮点数字，返回-1表示用户未输入任何值，输入无效。
	 */
	public static double readDouble(String strTip)
	{
		String strValue;
		
		// Unparseable input is asked for again. -1 comes only from a failed read, so a typed -1
		// looks the same.
		while ((strValue = readString(strTip, 1)) != null)
		{
			try
			{
				return Double.parseDouble(strValue);
			}
			catch (Exception e)
			{
			}
		}
		
		return -1;
	}

	/**
	 * 从标准输入流中获取一个整型数据。
	 * 
	 * @param strTip 输入提示。如果为空，则不进行任务提示。
	 * @return 返回的整型数字。
	 */
	public static int readInt(String strTip)
	{
		String strValue;
		
		while ((strValue = readString(strTip, 1)) != null)
		{
			try
			{
				return Integer.parseInt(strValue);
			}
			catch (Exception e)
			{
			}
		}
		
		return -1;
	}

	/**
	 * 从标准输入流中获取一个长整数。
	 * 
	 * @param strTip 输入提示。如果为空，则不进行任务提示。
	 * @return 长整数。
	 */
	public static long readLong(String strTip)
	{
		String strValue;
		
		while ((strValue = readString(strTip, 1)) != null)
		{
			try
			{
				return Long.parseLong(strValue);
			}
			catch (Exception e)
			{
			}
		}
		
		return -1;
	}
	
	/**
	 * 从控制台中读取一个字符串，直到用户按Enter键表示输入结束。
	 * 
	 * @return 输入的字符串，如果用户什么都没有输入，读到的字符串是一个空字符串。
	 */
	public static String readString()
	{
		return readString(null, 0);
	}
	
	/**
	 * 从控制台中读取一个字符串，直到用户按Enter键表示输入结束。
	 * 
	 * @param strTipMsg 显示的提示文字。
	 * @param iLenMin 输入字符串的最小长度。
	 * @return 输入的字符串。出现异常则返回null。
	 */
	public static String readString(String strTipMsg, int iLenMin)
	{
		String strVal = null;

		if (strTipMsg != null)
			System.out.print(strTipMsg);
		try
		{
			BufferedReader br = s_brStdIn;

			// Lines shorter than iLenMin are rejected and the tip is shown again. null is returned
			// when reading throws or the input has ended.
			while ((strVal = br.readLine()) != null && strVal.length() < iLenMin)
			{
				strVal = null;

				if (strTipMsg != null)
					System.out.print(strTipMsg);
			}
		}
		catch (java.io.IOException e)
		{
			logger.error("读取数据异常：" + e, e);
		}

		return strVal;
	}

	/**
	 * 从输入流中获取一个有效的时间，以毫秒数表示之。输入由StringUtils.toDateLong
	 * 检查。
	 * 
	 * @param strTip 输入提示。如果为空，则不进行任务提示。
	 * @return 返回的时间，以毫秒数表示，出错返回-1。
	 */
	public static long readTime(String strTip)
	{
		String strValue;
		long lDateTime;
		
		// Input shorter than 3 characters, or that does not give a positive time, is asked for
		// again.
		while ((strValue = readString(strTip, 3)) != null)
		{
			lDateTime = StringUtils.toDateLong(strValue);
			
			if (lDateTime > 0)
			{
				return lDateTime;
			}
		}
		
		return -1;
	}
	
	/**
	 * 根据类名称设置停止文件的名称，文件放到系统临时目录中。
	 */
	private void setStopFile()
	{
		String strTmpDir;
		
		String strClassName = getClass().getName();
		
		// Uses the simple class name up to the first '$', so "com.x.MyJob" and its anonymous class
		// "com.x.MyJob$1" both give "MyJob.tmp".
		int iDotPos = strClassName.lastIndexOf('.');
		int iNameEnd = strClassName.indexOf('$', iDotPos);
		
		if (iNameEnd < 0)
			iNameEnd = strClassName.length();
		
		// Falls back to the "tmp" system property when java.io.tmpdir is unset or empty.
		if ((strTmpDir = System.getProperty("java.io.tmpdir")) == null || strTmpDir.length() == 0)
			strTmpDir = System.getProperty("tmp");
		if (strTmpDir != null && strTmpDir.length()>0)
		{
			// 最后一个一定是分隔符，否则认为是文件名。
			if (strTmpDir.charAt(strTmpDir.length()-1) != File.separatorChar)
				strTmpDir += File.separatorChar;
		}
		
		File fTmpDir;
		
		if (!(fTmpDir = new File(strTmpDir)).exists())
		{
			fTmpDir.mkdirs();
		}
		
		m_objStopFile = new File((strTmpDir!=null?strTmpDir:"")
				+ strClassName.substring(iDotPos+1, iNameEnd)
				+ ".tmp");
	}

	/* 显示帮助信息。 */
	protected void showHelp()
	{
		String strProgramName = getProgramName();
		
		if (strProgramName != null)
			System.out.println(strProgramName);
		
		System.out.println("\r\n使用方法：");
		System.out.println("-help\t\t\t：显示此帮助信息。");
		System.out.println("-c config.properties路径：指定设置文件路径。默认取当前路径中的config.properties。");
		System.out.println("-l logConfig.xml路径\t：指定日志配置文件路径。默认取当前路径中的logConfig.xml。");
		System.out.println("-t 秒数\t：指定两次执行的间隔时间，单位为秒。默认为0，表示不自动循环执行。");
		System.out.println("-autoclean true或false或1或0\t等待时是否自动清理数据库连接等。默认为true。当处理程序自行进行多线程处理时，应该设置为false，否则会出现第二次处理时不能连接数据库或影响效率。");
		System.out.println("-stop\t\t\t：停止服务。");
		
		String strHelp = getHelpMsg();
		
		if (strHelp != null)
			System.out.println(strHelp);
	}
}
