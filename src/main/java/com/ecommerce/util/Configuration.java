/*
 * Holds the program's settings in one static ConfProperties store and serves them through typed
 * get overloads that all funnel into get(String, String), which loads config.properties on first
 * use when nothing is loaded yet. Loading prefers a plain file on disk, recorded in
 * g_objConfigFile, and otherwise falls back to a classpath resource found through Util. set
 * changes only the in-memory store, and saveConfiguration writes it back to the recorded file
 * after keeping a dated copy of the old one. main uses the same calls as a command-line editor: it
 * calls Platform.setConfigFile, Platform.setLogConfigFile and Platform.load, then applies
 * name/value arguments and saves.
 */
package com.ecommerce.util;

import com.business.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class Configuration
{
    /**
     * The logger is named after a class loaded by name and cached in logConfigurationClass; if
     * that class is absent, classForName throws NoClassDefFoundError and Configuration itself
     * fails to initialize.
     */
    private static final Logger logger = Logger.getLogger((Configuration.logConfigurationClass != null ? Configuration.logConfigurationClass : (Configuration.logConfigurationClass = classForName("com.ecommerce.log.LogConfiguration"))).getName());
    private static final String CONFIGURATION_FILE = "config.properties";
    /**
     * Null until loadConfigFile or readConfigFile runs; get uses this null check to decide whether
     * to load lazily, while getKey and set only log an error.
     */
    private static ConfProperties g_objConfiguration;
    /**
     * Set only when readConfigFile(File) succeeds, so it keeps its earlier value (initially null)
     * when settings come from a classpath resource or a stream; saveConfiguration writes to this
     * file.
     */
    private static File g_objConfigFile = null; //配置文件
    public static final String HEADER = "e-Commerce System";
    /**
     * Class objects are cached here after the first classForName lookup, so later uses skip
     * Class.forName.
     */
    static Class logConfigurationClass;
    static Class configurationClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can run
     * inside field initializers and conditional expressions without a throws clause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns an empty string rather than null when the key is missing.
     */
    public static String get(String strName)
    {
        return get(strName, "");
    }

    /**
     * Reads the raw text with a null default so a missing key and an empty value both fall back to
     * nDefaultValue; the value is trimmed before parsing, so " 42 " gives 42, while "4x" is logged
     * as fatal and also yields nDefaultValue.
     */
    public static int get(String strName, int nDefaultValue)
    {
        String strValue = get(strName, null);
        try
        {
            if(strValue != null && strValue.length() > 0)
                return Integer.parseInt(strValue.trim());
        }
        catch(Exception exception)
        {
            logger.fatal((new StringBuffer()).append("config.properties配置文件中").append(strName).append("的值：").append(strValue).append("并非合法的整型值。").toString());
        }
        return nDefaultValue;
    }

    /**
     * Same rules as the int overload but parsed with Long.parseLong, so values beyond the int
     * range such as 3000000000 are accepted.
     */
    public static long get(String strName, long nDefaultValue)
    {
        String strValue = get(strName, null);
        try
        {
            if(strValue != null && strValue.length() > 0)
                return Long.parseLong(strValue.trim());
        }
        catch(Exception exception)
        {
            logger.fatal((new StringBuffer()).append("config.properties配置文件中").append(strName).append("的值：").append(strValue).append("并非合法的长整型值。").toString());
        }
        return nDefaultValue;
    }

    /**
     * 从配置文件 config.properties 中读取参数名为strName的属性的值。
     * @param strName 属性名称
     * @param strDefaultValue 默认值。当属性值找不到时返回此值。
     * @return 属性值。
     */
    public static String get(String strName, String strDefaultValue)
    {
        // On the first call loadConfigFile runs and the default goes through Util.toChinese along
        // with any found value; on later calls a missing key returns strDefaultValue untouched.
        // loadConfigFile swallows IOException, so the store can still be null afterwards; the
        // resulting NullPointerException is caught here and the default returned, and while the
        // store stays null each later call tries loading again.
        String strResult = null;
        if(g_objConfiguration == null)
        {
            try
            {
                loadConfigFile(CONFIGURATION_FILE);
                strResult = g_objConfiguration.getProperty(strName, strDefaultValue);
            }
            catch(FileNotFoundException e)
            {
                return strDefaultValue;
            }
            catch(NullPointerException e)
            {
                return strDefaultValue;
            }
        }
        else if((strResult = g_objConfiguration.getProperty(strName)) == null)
            return strDefaultValue;
        // Every value found in the store passes through Util.toChinese before it is returned; set
        // stores values through Util.toUnicode instead.
        return Util.toChinese(strResult);
    }

    /**
     * A missing key comes back as the string form of bDefaultValue, which the checks below turn
     * back into bDefaultValue. Matching is trimmed and case-insensitive: " TRUE " and "1" give
     * true, "0" and "False" give false; anything else non-empty, such as "yes", is logged as fatal
     * and the default returned.
     */
    public static boolean get(String strName, boolean bDefaultValue)
    {
        String strValue = get(strName, String.valueOf(String.valueOf(bDefaultValue)));
        strValue = strValue.trim();
        strValue = strValue.toLowerCase();
        if("1".equals(strValue) || "true".equals(strValue))
            return true;
        if("0".equals(strValue) || "false".equals(strValue))
            return false;
        if(strValue != null && strValue.length() > 0)
            logger.fatal((new StringBuffer()).append("config.properties配置文件中").append(strName).append("的值：").append(strValue).append("并非合法的布尔型值。").toString());
        return bDefaultValue;
    }

   /**
    * Returns null until readConfigFile(File) has succeeded at least once.
    */
   public static File getConfigFile()
   {
       return g_objConfigFile;
   }

    /**
     * 根据键值开头字符串得到key数组
     *
     * @param strKey
     *            键值开头字符串
     * @return 键数组
     */
    public static String[] getKey(String strKey)
    {
        // Unlike get, this never triggers loading; before a store exists it logs an error and
        // returns null, so callers must handle null.
        if(g_objConfiguration != null)
            return g_objConfiguration.getPropertyName(strKey);
        logger.error("核心平台未完成初始化，请检查web.xml是否正常。");
        return null;
    }

    /**
     * 装载配置文件
     */
    public static synchronized void loadConfigFile(String strConfigFileName) throws FileNotFoundException, NullPointerException
    {
        try
        {
            // A path that names an existing regular file wins over the classpath; readConfigFile
            // records it in g_objConfigFile, and its false result on a read failure is ignored
            // here.
            File file = new File(strConfigFileName);
            if(file.exists() && file.isFile())
            {
                readConfigFile(file);
                return;
            }
            URL resourceURLs[] = new URL[1];
            // Util.getResourceAsStream fills resourceURLs[0] with the resource location; it is
            // printed after loading.
            InputStream configStream = Util.getResourceAsStream(strConfigFileName, configurationClass != null ? configurationClass : (configurationClass = classForName("com.ecommerce.util.Configuration")), resourceURLs);
            // This FileNotFoundException is caught by the handler below, which logs again and
            // rethrows a new one whose message carries the absolute path instead of this text.
            if(configStream == null)
            {
                String strMessage = "程序必须先调用Platform.setConfigFile(strSystemConfigFile); Platform.setLogConfigFile(strLogConfigFile); Platform.load();后才能读取配置文件。";
                logger.error(strMessage);
                throw new FileNotFoundException(strMessage);
            }
            // Resource loading replaces the store but leaves g_objConfigFile unchanged, so
            // getConfigFile and saveConfiguration keep pointing at any earlier file.
            g_objConfiguration = new ConfProperties();
            g_objConfiguration.load(configStream);
            configStream.close();
            System.out.println((new StringBuffer()).append("使用资源的配置文件：").append(resourceURLs[0].toString()).toString());
        }
        catch(FileNotFoundException e)
        {
            // The absolute path is resolved against the working directory, so for a name looked up
            // on the classpath it shows where a plain file was looked for.
            File file = new File(strConfigFileName);
            String strMessage = (new StringBuffer()).append("文件").append(file.getAbsolutePath()).append("找不到。").toString();
            System.err.println(strMessage);
            logger.error((new StringBuffer()).append("装载配置文件异常。").append(strMessage).toString(), e);
            throw new FileNotFoundException(strMessage);
        }
        catch(NullPointerException e)
        {
            // A NullPointerException anywhere in loading is rethrown as a new one carrying only
            // the path, with the original kept in the log; get catches it and returns its default.
            File file = new File(strConfigFileName);
            String strMessage = (new StringBuffer()).append("文件：").append(file.getAbsolutePath()).toString();
            System.err.println(strMessage);
            logger.error((new StringBuffer()).append("装载配置文件异常。").append(strMessage).toString(), e);
            throw new NullPointerException(strMessage);
        }
        catch(IOException e)
        {
            // IOException is logged and printed but not rethrown, so the caller continues and the
            // store may be null or left as created before the failure.
            File file = new File(strConfigFileName);
            String strMessage = (new StringBuffer()).append("文件：").append(file.getAbsolutePath()).toString();
            logger.error((new StringBuffer()).append("装载配置文件异常。").append(strMessage).toString(), e);
            System.err.println((new StringBuffer()).append(strMessage).append("\r\n").append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Expects args[0] to be the config file path followed by name/value pairs; with no arguments
     * it uses config.properties in the working directory.
     */
    public static void main(String args[])
    {
        try
        {
            if(args.length >= 1)
            {
                File file = new File(args[0]);
                if(file.exists())
                {
                    // logConfig.xml is looked for in the config file's directory; for a bare file
                    // name getParent is null, the built path starts with "null", and the relative
                    // fallback name is normally used instead.
                    File logConfigFile = new File((new StringBuffer()).append(file.getParent()).append(File.separatorChar).append("logConfig.xml").toString());
                    Platform.setConfigFile(args[0]);
                    if(logConfigFile.exists())
                    {
                        System.out.println((new StringBuffer()).append("加载日志配置文件：").append(logConfigFile.getAbsolutePath()).toString());
                        Platform.setLogConfigFile(logConfigFile.getAbsolutePath());
                    } else
                    {
                        Platform.setLogConfigFile("logConfig.xml");
                    }
                    Platform.load();
                    System.out.println(get("system.app.name"));
                    // Walks the remaining arguments: when a name has a non-empty current value and
                    // another argument follows it, a non-empty next argument replaces the value
                    // and an empty one just prints it, consuming both; otherwise only the name is
                    // skipped. For [cfg, a, 5, b, "", c] with a and b already set, a becomes 5, b
                    // is printed and c is ignored because nothing follows it; a name with no
                    // current value is skipped alone, so its intended value is then examined as a
                    // name.
                    int i = 1;
                    while(i < args.length) 
                    {
                        String strCurrentValue;
                        if(args.length > i + 1 && (strCurrentValue = get(args[i], null)) != null && strCurrentValue.length() > 0)
                        {
                            if(args[i + 1].length() > 0)
                            {
                                System.out.println((new StringBuffer()).append(args[i]).append("的值由:").append(strCurrentValue).append(" 改为:").append(args[i + 1]).toString());
                                set(args[i], args[i + 1]);
                            } else
                            {
                                System.out.println((new StringBuffer()).append(args[i]).append("的值为:").append(strCurrentValue).toString());
                            }
                            i += 2;
                            continue;
                        }
                        i++;
                    }
                    System.out.println((new StringBuffer()).append("\r\n\r\n保存：").append(args[0]).toString());
                    // The new values from the arguments exist only in memory until this call
                    // writes them to g_objConfigFile.
                    saveConfiguration();
                    System.exit(0);
                    return;
                }
                // A missing path is reported but not fatal: control falls through to the default
                // config.properties run below.
                System.out.println((new StringBuffer()).append("文件不存在：").append(file.getAbsolutePath()).toString());
            } else
            {
                // Without arguments the program exits with status 1 unless config.properties
                // exists in the working directory.
                File file = new File("config.properties");
                if(!file.exists())
                {
                    System.out.println("文件不存在：config.properties");
                    System.exit(1);
                    return;
                }
            }
            // Default run: registers config.properties and logConfig.xml with Platform, calls
            // Platform.load, prints three lookups and saves the file back.
            Platform.setConfigFile("config.properties");
            Platform.setLogConfigFile("logConfig.xml");
            Platform.load();
            System.out.println(get("dbuser", "dbuser"));
            System.out.println(get("dbuser"));
            System.out.println(get("system.app.name"));
            saveConfiguration();
        }
        catch(Exception exception)
        {
            // Any failure is logged and printed, yet the process still exits with status 0 below.
            logger.fatal("异常!", exception);
            exception.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * 读取配置文件
     *
     * @param file 配置对象(File)
     */
    public static synchronized boolean readConfigFile(File file)
    {
        // Builds a fresh store before reading, so the previous settings are discarded even if the
        // read fails; g_objConfigFile is updated only after a successful load, and an IOException
        // gives false instead of being thrown.
        try
        {
            FileInputStream configStream = new FileInputStream(file);
            g_objConfiguration = new ConfProperties();
            g_objConfiguration.load(configStream);
            configStream.close();
            g_objConfigFile = file;
            return true;
        }
        catch(IOException e)
        {
            String strMessage = null;
            if(g_objConfigFile != null)
                strMessage = (new StringBuffer()).append("读取配置文件异常：").append(g_objConfigFile.getAbsolutePath()).toString();
            else
                strMessage = "读取配置文件异常。";
            logger.error(strMessage);
            System.err.println((new StringBuffer()).append(strMessage).append("\r\n").append(e.getMessage()).toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stream variant: the caller owns and closes configStream, g_objConfigFile is left unchanged,
     * and IOException propagates instead of being logged.
     */
    public static synchronized boolean readConfigFile(InputStream configStream) throws IOException
    {
        g_objConfiguration = new ConfProperties();
        g_objConfiguration.load(configStream);
        return true;
    }

    /**
     * 保存配置文件
     */
    public static synchronized void saveConfiguration()
    {
        try
        {
            // Before overwriting, the current file is renamed to its path plus ".yyyy-MM-dd" taken
            // from its own last-modified time, so config.properties last changed on some day
            // becomes config.properties.<that day>. If a backup for that date already exists the
            // rename is skipped and the file is overwritten in place, so each date keeps only its
            // first backup.
            if(g_objConfigFile.exists())
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat(".yyyy-MM-dd");
                String strConfigPath = g_objConfigFile.getAbsolutePath();
                File file = new File((new StringBuffer()).append(strConfigPath).append(dateFormat.format(new Date(g_objConfigFile.lastModified()))).toString());
                if(!file.exists())
                    g_objConfigFile.renameTo(file);
            }
            // The header written into the file is the same text as HEADER.
            g_objConfiguration.store(new FileOutputStream(g_objConfigFile), "e-Commerce System");
        }
        catch(IOException e)
        {
            String strMessage = null;
            if(g_objConfigFile != null)
                strMessage = (new StringBuffer()).append("保存配置文件异常：").append(g_objConfigFile.getAbsolutePath()).toString();
            else
                strMessage = "保存配置文件异常。";
            logger.error(strMessage, e);
            System.err.println((new StringBuffer()).append(strMessage).append("\r\n").append(e.getMessage()).toString());
            e.printStackTrace();
        }
    }

    /**
     * 更改配置信息
     * @param strName 关键字
     * @param strValue 值
     */
    public static void set(String strName, String strValue)
    {
        // Changes only the in-memory store, encoding the value with Util.toUnicode; nothing is
        // persisted until saveConfiguration, and before loading the call is logged and ignored.
        if(g_objConfiguration != null)
        {
            g_objConfiguration.setProperty(strName, Util.toUnicode(strValue));
            return;
        } else
        {
            logger.error("核心平台未完成初始化，请检查web.xml是否正常。");
            return;
        }
    }

}
