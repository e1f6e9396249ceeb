/*
 * Fills named bookmarks in a Word document through JACOB COM automation, and uses an exclusive
 * lock on a shared sync file so that only one caller drives Word at a time, even across processes.
 * The call order is openTemplate, then updateBookMark for each value, then save or saveAs, then
 * close. openTemplate can first copy a template to the target path, then takes the lock through
 * obtainLock, starts a hidden Word and opens the target document. Values that could not be placed
 * are collected in a Properties table, and hasError writes that table to a .properties file beside
 * the target. The Word component and document handles are static and shared by every instance in
 * the JVM, while the lock, the error text and the failed data belong to each instance.
 */
package com.ecommerce.util.activeX;

import com.ecommerce.util.Configuration;

import java.util.Enumeration;

import org.apache.log4j.Logger;

public class WordDocument {

    private static final Logger logger = Logger.getLogger(WordDocument.class);

    /**
     * Fixed path shared by every process on the machine; the lock taken on its channel is what
     * serializes Word use, and releaseLock deletes the file afterwards.
     */
    private java.io.File m_objSyncFile = new java.io.File("c:\\Temp\\WordSync.tmp");

    /**
     * Opened in rw mode by obtainLock only to reach a FileChannel, kept open as long as the lock
     * is held, and closed by releaseLock after the lock is released.
     */
    private com.business.util.BufferedRandomAccessFile m_objSyncAccessFile;

    /**
     * Null whenever this instance holds no lock; openTemplate and finalize test it to decide
     * whether close must run first.
     */
    private java.nio.channels.FileLock m_objSyncLock;

    /**
     * Static, so an openTemplate on any instance replaces the handle, and close on any instance
     * quits whichever Word is current.
     */
    private static com.jacob.activeX.ActiveXComponent m_objWord;

    /**
     * m_objDocument is set by openTemplate and used by save and saveAs; m_objWordObject is the
     * Application dispatch used to hide the window.
     */
    private static com.jacob.com.Dispatch m_objDocument, m_objWordObject;

    private String m_strFile;

    /**
     * Maps each bookmark name to the value that could not be placed; it is created on the first
     * failure, so null means no update has failed yet.
     */
    private java.util.Properties m_lstFailData;

    /**
     * Derived from the target path by replacing its extension, e.g. D:\out\report.doc gives
     * D:\out\report.properties; hasError writes the failed data here.
     */
    private String m_strPropertiesFile;

    private StringBuffer m_sbufErrorMessage = null;

    /**
     * The first message creates the buffer with no separator, and later ones are joined with CRLF,
     * so "a" then "b" reads "a\r\nb".
     */
    private void addErrorMessage(String strMessage) {
        if (m_sbufErrorMessage == null) {
            m_sbufErrorMessage = new StringBuffer();
        }
        else {
            m_sbufErrorMessage.append("\r\n");
        }
        m_sbufErrorMessage.append(strMessage);
    }

    /**
     * Quits Word and releases the COM thread only when a Word component exists; releaseLock runs
     * afterwards in every case, because a failing Quit is caught and logged first.
     */
    public void close() {
        try {
            if (m_objWord != null) {
                m_objWord.invoke("Quit", new com.jacob.com.Variant[] {});
                m_objWord = null;
                com.jacob.com.ComThread.Release();
            }
        }
        catch (Exception e) {
            logger.fatal("关闭Word异常。", e);
        }
        releaseLock();
    }

    /**
     * Calls close for callers that never call it themselves, when this instance still holds the
     * lock.
     */
    protected void finalize() {
        if (m_objSyncLock != null) {
            close();
        }
    }

    /**
     * Returns an empty string rather than null when nothing was recorded.
     */
    public String getErrorMessage() {
        if (m_sbufErrorMessage != null) {
            return m_sbufErrorMessage.toString();
        }
        return "";
    }

    public String getFailDataFileName() {
        return m_strPropertiesFile;
    }

    public String getFileName() {
        return m_strFile;
    }

    /**
     * Returns true only when at least one bookmark failed, and each such call rewrites the
     * .properties file; a failed write is only logged and still returns true.
     */
    public boolean hasError() {
        if (m_lstFailData != null) {
            if (!m_lstFailData.propertyNames().hasMoreElements()) {
                return false;
            }
            // 保存所有无法填入的数据
            java.io.FileOutputStream out = null;
            try {
                out = new java.io.FileOutputStream(m_strPropertiesFile);
                m_lstFailData.store(out,
                        "FailProperties");
            }
            catch (Exception e) {
                logger.fatal("保存错误属性异常！", e);
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (java.io.IOException e) {
                        // ignore
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Command-line entry: args[0] is the document to fill in place, without a template copy, and
     * args[1] is a properties file whose keys are bookmark names and whose values are the texts.
     * With fewer than two arguments nothing is done.
     */
    public static void main(String[] args) {
        WordDocument act = new WordDocument();
        java.io.FileInputStream in;
        java.util.Properties prop;
        String strConfigFileName;
        try {
            if (args.length >= 2 && args[1] != null && args[1].length() > 0) {
                strConfigFileName = args[1];
                java.io.File fileConfig = new java.io.File(strConfigFileName);
                try {
                    in = new java.io.FileInputStream(fileConfig);
                    prop = new java.util.Properties();
                    prop.load(in);
                    in.close();

                    act.openTemplate(null, args[0]);
                    // Each property becomes one bookmark update; updates that fail are kept in the
                    // failed data but are not written to a file here, because hasError is not
                    // called.
                    for (Enumeration enumParameter = prop.propertyNames(); enumParameter
                            .hasMoreElements();) {
                        String strVariable = (String) enumParameter.nextElement();
                        act.updateBookMark(strVariable, prop.getProperty(strVariable));
                    }
                    act.save();
                    act.close();
                }
                catch (java.io.FileNotFoundException e) {
                    logger.error(new StringBuffer("装载文件异常。").append(strConfigFileName).toString(), e);
                }
                catch (NullPointerException e) {
                    logger.error(new StringBuffer("装载文件异常。").append(strConfigFileName).toString(), e);
                }
                catch (java.io.IOException e) {
                    logger.error(new StringBuffer("装载配置文件异常。").append(strConfigFileName).toString(), e);
                }
            }
        }
        catch (Exception e) {
            logger.error(e);
        }
        catch (Error e) {
            logger.error(e);
        }
        // The exit status is 0 whether filling succeeded or not.
        System.exit(0);
    }

    /**
     * 获取锁，失败时每秒重试一次，重试次数由配置决定
     * 
     * @return 是否成功
     */
    private boolean obtainLock() {
        try {
            // When the file cannot be created, only its parent directories are made and the code
            // goes on to open it.
            if (!m_objSyncFile.exists()) {
                try {
                    m_objSyncFile.createNewFile();
                }
                catch (java.io.IOException e) {
                    logger.fatal(new StringBuffer("创建文件失败：").append(m_objSyncFile.getPath())
                            .toString(), e);
                    m_objSyncFile.getParentFile().mkdirs();
                }
            }
            m_objSyncAccessFile = new com.business.util.BufferedRandomAccessFile(m_objSyncFile,
                    "rw");
            java.nio.channels.FileChannel channel = m_objSyncAccessFile.getChannel();
            // The limit comes from configuration and defaults to 60, which allows about one minute
            // of waiting at one second per try.
            int iCount = 0, iMaxTry = Configuration.get("system.activex.retry.word", 60);
            do {
                try {
                    // tryLock returns null when another process holds the lock, and it throws
                    // OverlappingFileLockException when this JVM already holds it; both cases fall
                    // through to the retry.
                    m_objSyncLock = channel.tryLock();
                }
                catch (java.nio.channels.OverlappingFileLockException e) {
                    // lock already held within this JVM, retry
                }
                if (m_objSyncLock != null && m_objSyncLock.isValid()) {
                    return true;
                }
                logger.info(new StringBuffer("有其他线程操作Word，等待1秒剩余重试次数")
                        .append(iMaxTry - iCount - 1).toString());
                Thread.sleep(1000);
            } while (++iCount < iMaxTry);
            // Drops a lock object from the last try that exists but was not valid, before the file
            // is closed.
            if (m_objSyncLock != null) {
                try {
                    m_objSyncLock.release();
                    m_objSyncLock = null;
                }
                catch (Exception ee) {
                    // ignore
                }
            }
            try {
                m_objSyncAccessFile.close();
                m_objSyncAccessFile = null;
            }
            catch (Exception ee) {
                // ignore
            }
            addErrorMessage("有其他程序正在生成数据，请稍候重试。如果重试多次仍不能生成，请联系管理员解决。");
            return false;
        }
        catch (Exception e) {
            logger.fatal("获得Word全局锁异常。", e);
            releaseLock();
            addErrorMessage(new StringBuffer("等待生成数据异常，请联系管理员解决。(")
                    .append(e.getMessage()).append(")").toString());
            return false;
        }
    }

    /**
     * strFileName is the template to copy, or null or empty to open the target as it is; the
     * method returns true only once Word has opened the target, and it still holds the lock then.
     */
    public boolean openTemplate(String strFileName, String strFullFileName) {
        if (strFullFileName == null || strFullFileName.length() == 0) {
            // Only this branch clears earlier messages, so the missing target is the only error
            // reported; every other path appends to what is already there.
            m_sbufErrorMessage = null;
            addErrorMessage("没有指定目标文件。");
            return false;
        }
        m_strFile = strFullFileName;
        // A base name of 20 or more characters only changes the log text, and processing goes on.
        if (com.business.util.FileOperation.getFileNameWithNoExtFromStr(m_strFile).length() >= 20) {
            logger.info(new StringBuffer("警告：目标文件名太长，可能会造成文档操作失败！Word模板文件：")
                    .append(strFileName).append(" 目标文件：").append(strFullFileName).toString());
        }
        else {
            logger.info(new StringBuffer("Word模板文件：").append(strFileName).append(" 目标文件：")
                    .append(strFullFileName).toString());
        }
        boolean bIsSwapFile = false;
        if (strFileName != null && strFileName.length() > 0 && strFullFileName != null
                && strFullFileName.length() > 0) {
            com.business.util.FileOperation foOperation = new com.business.util.FileOperation();

            java.io.File swapFile = new java.io.File(strFullFileName);
            if (swapFile.exists()) {
                // A failed delete is recorded, but the copy is still attempted.
                if (!foOperation.delete(strFullFileName)) {
                    addErrorMessage(foOperation.getErrorMessage());
                }
            }
            // Word的临时所有者文件 ~$xxx
            String strOwnerFile = new StringBuffer()
                    .append(swapFile.getParent()).append(java.io.File.separatorChar).append("~$")
                    .append(swapFile.getName().substring(2)).toString();
            foOperation.delete(strOwnerFile);
            // True only when the copy succeeded, and it marks the target as created here, so each
            // false return below deletes it again.
            bIsSwapFile = new com.business.util.FileOperation().copyFile(strFileName, strFullFileName);
        }
        // A path with no dot after its first character gets ".properties" appended, e.g.
        // D:\out\report gives D:\out\report.properties.
        int iExtIndex = strFullFileName.lastIndexOf('.');
        if (iExtIndex > 0) {
            m_strPropertiesFile = new StringBuffer(strFullFileName.substring(0, iExtIndex + 1))
                    .append("properties").toString();
        }
        else {
            m_strPropertiesFile = new StringBuffer(strFullFileName).append(".properties")
                    .toString();
        }
        try {
            // Quit the Word left from this instance's earlier open and drop its lock before taking
            // a new one, because the handles are shared.
            if (m_objSyncLock != null) {
                close();
            }
            // obtainLock has already added its message, and Word is never started.
            if (!obtainLock()) {
                if (bIsSwapFile) {
                    new com.business.util.FileOperation().delete(strFullFileName);
                }
                return false;
            }
            try {
                // A ComFailException at this point means Word.Application could not be created,
                // and close releases the lock that was just taken.
                m_objWord = new com.jacob.activeX.ActiveXComponent("Word.Application");
            }
            catch (com.jacob.com.ComFailException e) {
                String strError = new StringBuffer("未安装 Word:").append(e.getMessage())
                        .toString();
                addErrorMessage(strError);
                logger.fatal(strError, e);
                close();
                if (bIsSwapFile) {
                    new com.business.util.FileOperation().delete(strFullFileName);
                }
                return false;
            }
            if (m_objWord != null) {
                m_objWordObject = m_objWord.getObject();
                com.jacob.com.Dispatch.put(m_objWordObject, "Visible", new com.jacob.com.Variant(
                        false));
                com.jacob.com.Dispatch m_objDocuments = m_objWord.getProperty("Documents")
                        .toDispatch();
                logger.info(new StringBuffer("准备打开文档").append(strFullFileName).toString());
                // The two false Variants are Documents.Open's ConfirmConversions and ReadOnly
                // arguments, so the file opens writable, without prompts, and save can write it
                // back.
                m_objDocument = com.jacob.com.Dispatch
                        .invoke(
                                m_objDocuments,
                                "Open",
                                com.jacob.com.Dispatch.Method,
                                new Object[] { strFullFileName, new com.jacob.com.Variant(false),
                                        new com.jacob.com.Variant(false) }, new int[1])
                        .toDispatch();
                logger.info(new StringBuffer("已打开文档").append(strFullFileName).toString());
                // The caller now owns Word and the lock and must call close later, or leave it to
                // finalize.
                return true;
            }
            logger.fatal("不能创建Word的对象！");
            close();
            if (bIsSwapFile) {
                new com.business.util.FileOperation().delete(strFullFileName);
            }
            return false;
        }
        catch (java.lang.UnsupportedClassVersionError e) {
            addErrorMessage("程序版本不正确，请联系系统管理员。");
            logger.fatal("jocab版本不正确！请检查Weblogic启动时加载的jar包。", e);
        }
        catch (com.jacob.com.ComFailException e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.fatal(new StringBuffer("调用 Word COM异常，若持续出现此错误请重新启动服务器:")
                    .append(e.getMessage()).toString(), e);
        }
        catch (RuntimeException e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger
                    .error("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。",
                            e);
        }
        catch (Exception e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.error("其他异常。", e);
        }
        catch (java.lang.NoClassDefFoundError e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger
                    .fatal("类有变化，请重新启动服务。若问题不能解决，请检查jacob.jar的加载顺序不能和系统库同时加载。",
                            e);
        }
        catch (java.lang.UnsatisfiedLinkError e) {
            // Picks the log advice by matching the message text; the raw message is still added to
            // the error text below.
            String strInfo = e.getMessage();
            if (strInfo.indexOf("no jacob in java.library.path") >= 0) {
                logger
                        .fatal("如果使用jacob-1.14(jacob.jar大小48KB)，请并把jacob-1.14-x86.dll复制到系统目录C:\\WINDOWS\\system32\r\n使用旧版本，如果使用JDK1.4请复制E:\\PTHL\\doc\\jacob-1.9.1.dll 并改名为 C:\\WINDOWS\\system32\\jacob.dll\r\n如果使用JDK1.5请复制E:\\PTHL\\doc\\jacob-1.13.dll 并改名为 C:\\WINDOWS\\system32\\jacob.dll\r\n");
            }
            else if (e.getMessage().indexOf("createInstance") >= 0) {
                logger
                        .fatal("请复制 msvcr80.dll 到系统目录C:\\WINDOWS\\system32\\\r\n如果仍不能解决问题请升级到jacob-1.14，请更新jacob.jar(48KB)并把jacob-1.14-x86.dll复制到系统目录C:\\WINDOWS\\system32\r\n",
                                e);
            }
            else if (e.getMessage().indexOf("already loaded in another classloader") >= 0) {
                logger
                        .fatal("类有变化，请重新启动服务。若问题不能解决，请检查jacob.jar的加载顺序不能和系统库同时加载。");
            }
            else {
                logger.error("如果出现Exception in thread \"main\" java.lang.UnsatisfiedLinkError: no jacob in java.library.path，则更新C:\\WINDOWS\\system32\\jacob.dll，文件版本为1.13，大小为96KB，下载地址为：http://sourceforge.net/project/showfiles.php?group_id=109543&package_id=118368。请确认jacob版本是否与jdk版本有如下对应关系：jdk1.4.2对应jacob1.9.1；jdk1.5对应jacob1.13。");
            }
            strInfo = com.business.util.Util.toChinese(strInfo);

            addErrorMessage(new StringBuffer(String.valueOf(strInfo)).append("，请联系系统管理员。").toString());
            logger.error(com.business.util.Util.toChinese(e.toString()), e);
        }
        // Every catch above falls through to here, so Word and the lock are let go and the copied
        // template is removed before returning false.
        close();
        if (bIsSwapFile) {
            new com.business.util.FileOperation().delete(strFullFileName);
        }
        return false;
    }

    /**
     * 释放锁
     */
    private void releaseLock() {
        // Releases the lock, then closes the file, then deletes the sync file; each step skips a
        // null field and swallows its own failure, so it can be called whether or not anything is
        // held.
        if (m_objSyncLock != null) {
            try {
                m_objSyncLock.release();
                m_objSyncLock = null;
            }
            catch (Exception ee) {
                // ignore
            }
        }
        if (m_objSyncAccessFile != null) {
            try {
                m_objSyncAccessFile.close();
                m_objSyncAccessFile = null;
            }
            catch (Exception ee) {
                // ignore
            }
        }
        // The sync file is removed so that the next obtainLock creates it again.
        if (m_objSyncFile.exists()) {
            m_objSyncFile.delete();
        }
    }

    /**
     * Saves over the file that was opened, then closes the document with SaveChanges false because
     * it was just saved; failures are added to the error text rather than thrown, and Word keeps
     * running until close.
     */
    public void save() {
        try {
            com.jacob.com.Dispatch.call(m_objDocument, "Save");
            com.jacob.com.Dispatch.call(m_objDocument, "Close", new com.jacob.com.Variant(false));
        }
        catch (RuntimeException e) {

            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.info("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。", e);
        }
        catch (Exception e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.info(e);
        }
        catch (java.lang.Error e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.error(e);
        }
    }

    /**
     * Saves under a new path and closes the document; unlike save, failures here are only logged,
     * so getErrorMessage and hasError do not show them.
     */
    public void saveAs(String tempStr) {
        try {
            com.jacob.com.Dispatch.invoke(m_objDocument, "SaveAs",
                    com.jacob.com.Dispatch.Method, new Object[] { tempStr,
                            new com.jacob.com.Variant(0) }, new int[1]);
            com.jacob.com.Dispatch.call(m_objDocument, "Close", new com.jacob.com.Variant(false));
        }
        catch (RuntimeException e) {
            logger.info("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。", e);
        }
        catch (Exception e) {
            logger.info(e);
        }
        catch (java.lang.Error e) {
            logger.error(e);
        }
    }

    /**
     * Replaces the text of the named bookmark in Word's active document and returns true only when
     * that text was set. Every false result, including a missing Word instance or an exception,
     * stores the pair in the failed data through the finally block, and a repeated name keeps only
     * its last value.
     */
    public boolean updateBookMark(String bookMarkName, String info) {
        boolean bIsSuccess = false;
        logger.info(new StringBuffer("替换标签").append(bookMarkName).append("为").append(info)
                .toString());
        try {
            if (m_objWord != null) {
                // Uses the ActiveDocument of the shared Word rather than m_objDocument, so it
                // depends on openTemplate having opened the document last.
                m_objWord.setProperty("Visible", new com.jacob.com.Variant(false));
                com.jacob.com.Dispatch selection = m_objWord.getProperty("ActiveDocument")
                        .toDispatch(); // 得到当前文档
                if (selection != null) {
                    com.jacob.com.Dispatch Bookmarks = com.jacob.com.Dispatch.call(selection,
                            "Bookmarks").toDispatch();
                    if (Bookmarks != null) {
                        // Exists is checked before Item so that a missing bookmark gets its own
                        // message instead of a COM exception.
                        com.jacob.com.Variant variant = com.jacob.com.Dispatch.call(Bookmarks,
                                "Exists", bookMarkName);
                        if (variant != null) {
                            if (variant.getBoolean()) {
                                logger.info(new StringBuffer("成功找到模板标签 ")
                                        .append(bookMarkName).append("！").toString());
                                com.jacob.com.Dispatch bookMark = com.jacob.com.Dispatch.call(
                                        Bookmarks, "Item", bookMarkName).toDispatch(); // 得到标签
                                if (bookMark != null) {
                                    com.jacob.com.Dispatch range = com.jacob.com.Dispatch.call(
                                            bookMark, "Range").toDispatch(); // 得到标签所在的区域
                                    if (range != null) {
                                        String strValue = com.jacob.com.Dispatch.get(range, "Text")
                                                .toString(); // 得到标签内容
                                        if (strValue != null) {
                                            // 用自己的字符串代替标签内容
                                            com.jacob.com.Variant value = new com.jacob.com.Variant();
                                            value.putString(info);
                                            // Writing Range.Text puts info in place of the text
                                            // the bookmark covered.
                                            com.jacob.com.Dispatch.put(range, "Text", value);
                                            bIsSuccess = true;
                                        }
                                        else {
                                            bIsSuccess = false;
                                        }
                                    }
                                    else {
                                        bIsSuccess = false;
                                    }
                                }
                                else {
                                    bIsSuccess = false;
                                }
                            }
                            else {
                                addErrorMessage(new StringBuffer("找不到模板标签")
                                        .append(bookMarkName).append("，请联系系统管理员。").toString());
                                logger.fatal(new StringBuffer("找不到模板标签 ").append(bookMarkName).append(
                                        "！").toString());
                                bIsSuccess = false;
                            }
                        }
                        else {
                            bIsSuccess = false;
                        }
                    }
                    else {
                        bIsSuccess = false;
                    }
                }
                else {
                    bIsSuccess = false;
                }
            }
        }
        catch (RuntimeException e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.fatal("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。", e);
        }
        catch (java.lang.NoSuchMethodError e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.fatal("替换模板标签异常。", e);
        }
        catch (Exception e) {
            addErrorMessage(new StringBuffer(String.valueOf(e.getMessage())).append("，请联系系统管理员。").toString());
            logger.fatal(new StringBuffer("替换模板标签异常").append(bookMarkName).toString(), e);
        }
        finally {
            // Runs on both normal and exception exits, so every unsuccessful update reaches the
            // table that hasError saves.
            if (!bIsSuccess) {
                if (m_lstFailData == null) {
                    m_lstFailData = new java.util.Properties();
                }
                m_lstFailData.put(bookMarkName, info);
            }
        }
        return bIsSuccess;
    }
}
