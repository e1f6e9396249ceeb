/*
 * Drives Word over COM through the JACOB bridge to fill templates, replace text and bookmarks, run
 * macros, save, and convert documents to HTML or, by printing to PostScript and passing that file
 * to a distiller COM component, to PDF. Each instance keeps at most one Word component and
 * document in its fields. openWord creates them only after closeWord has quit any earlier session
 * and obtainLock has taken an exclusive lock on a fixed temp file, which serialises the instance
 * sessions across threads and processes. Three static maps keyed by the component record each live
 * Word, its document and its absolute path, so a file already registered is refused and a JVM
 * shutdown hook can save and quit whatever is left. Failures are logged and gathered as text for
 * getErrorMessage, and bookmark values that could not be written are kept for hasError to store in
 * a properties file.
 */
package com.ecommerce.util.activeX;

import com.business.util.BufferedRandomAccessFile;
import com.business.util.FileOperation;
import com.ecommerce.util.Configuration;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Each instance keeps one session in its fields, so two threads using the same instance would
 * replace each other's component, document and lock.
 */
public class Dispatch_MSWord {
    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger
            .getLogger(Dispatch_MSWord.class);

    /**
     * Fixed lock file shared by every instance and every process on the host; obtainLock creates
     * it when absent and releaseLock deletes it after unlocking.
     */
    private File m_objSyncFile = new File("c:\\Temp\\WordSync.tmp");

    /**
     * Open handle and lock on the sync file, both non-null only between a successful obtainLock
     * and the next releaseLock; finalize checks the lock to tell whether cleanup is pending.
     */
    private BufferedRandomAccessFile m_objSyncAccessFile = null;
    private java.nio.channels.FileLock m_objSyncLock = null;

    /**
     * Word component of the current session; null means no session, which the text and bookmark
     * methods treat as nothing to do.
     */
    private ActiveXComponent m_objWordCom = null;
    /**
     * Document dispatch returned by Documents.Open, used by save, saveAs, the macro calls and
     * PrintOut.
     */
    private Dispatch m_objWordDoc = null;

    /**
     * Lazily created Variant booleans reused for the PrintOut arguments of the PDF methods.
     */
    private Variant False = null;

    private Variant True = null;

    /**
     * Path of the current document: set to the destination by openTemplate and replaced by the
     * absolute path when openWord opens a local file; callWordMacro(String, Object[]) reopens this
     * path.
     */
    private String m_strFile = null;

    /**
     * Bookmark name to value pairs that updateBookMark failed to write; cleared at each openWord
     * and written out by hasError.
     */
    private java.util.Properties m_lstFailData = null;

    /**
     * Properties file for the failed bookmarks, derived by openTemplate from the destination name.
     */
    private String m_strPropertiesFile = null;
    /**
     * Accumulated error text; openTemplate resets it to null when no destination is given.
     */
    private StringBuffer m_sbufErrorMessage = null;

    /**
     * Registry of live Word components, keyed and valued by the component, that the shutdown hook
     * walks.
     */
    private static java.util.HashMap g_mapWord = new java.util.HashMap();
    /**
     * Maps each registered component to its open document so the shutdown hook can save and close
     * it.
     */
    private static java.util.HashMap g_mapWordDoc = new java.util.HashMap();
    /**
     * Maps each registered component to its document path; containsValue on it is the
     * duplicate-open test, and the map is also the monitor for openWord, closeWord's map updates
     * and docToHtml.
     */
    private static java.util.HashMap g_mapWordFileName = new java.util.HashMap();

    static {
        // Runs once at class load so any Word session still registered at JVM exit is saved and
        // quit; a missing addShutdownHook method or a bad argument is ignored silently and other
        // failures are only logged, so class loading goes on.
        try {
            // Register the shutdown hook via reflection
            Runtime runtime = Runtime.getRuntime();
            java.lang.reflect.Method methodShutdown = runtime.getClass().getMethod("addShutdownHook",
                    new Class[] { Thread.class });
            ShutdownThread objShutdown = new ShutdownThread();
            // Priority, daemon flag and name have to be set before the runtime starts the hook
            // thread.
            objShutdown.setThreadInfo();
            methodShutdown.invoke(runtime, objShutdown);
        } catch (NoSuchMethodException nosuchmethodexception) {
        } catch (IllegalArgumentException illegalargumentexception) {
        } catch (Exception exception) {
            logger.fatal("创建Word关闭监控线程时异常：", exception);
        }

    }

    /**
     * Separates entries with CRLF; the first message creates the buffer, so messages A then B read
     * as A, a line break, then B.
     */
    private void addErrorMessage(String strMessage) {
        if (m_sbufErrorMessage == null) {
            m_sbufErrorMessage = new StringBuffer();
        } else {
            m_sbufErrorMessage.append("\r\n");
        }
        m_sbufErrorMessage.append(strMessage);
    }

    /**
     * Works on the session opened earlier and neither saves nor closes; returns false when no Word
     * component exists or any COM call throws, recording the reason.
     */
    public boolean callReplaceWord(String strReplaceContent, String strNewContent) {
        if (m_objWordCom == null) {
            return false;
        }
        try {
            // Find is taken from the application's current Selection rather than from a range of
            // the document.
            Dispatch objSelection = m_objWordCom.getProperty("Selection").toDispatch();
            Dispatch objFind = Dispatch.call(objSelection, "Find").toDispatch();
            Dispatch.put(objFind, "Text", strReplaceContent);
            Variant trueValue = new Variant(true);
            Variant falseValue = new Variant(false);
            Variant replaceStrValue = new Variant();
            Variant newStrValue = new Variant();
            // Execute receives these values by position, so the order of the array below, not
            // these variable names, decides which Word parameter each value fills.
            Variant matchCaseValue = falseValue;
            Variant matchRegularValue = trueValue;
            Variant matchCompleteWordValue = trueValue;
            Variant matchSoundsValue = trueValue;
            Variant matchWildcardsValue = falseValue;
            Variant matchWordDataValue = falseValue;
            Variant matchAllByWordKindValue = falseValue;
            Variant matchWrapValue = new Variant(1);
            Variant optionValue = new Variant(2);
            // 要找的字
            replaceStrValue.putString(strReplaceContent);
            // 替换成
            newStrValue.putString(strNewContent);
            // 执行替换方法
            Dispatch.callN(objFind, "Execute", new Variant[] { replaceStrValue, matchCompleteWordValue,
                    matchSoundsValue, matchWildcardsValue, matchWordDataValue, matchAllByWordKindValue,
                    matchRegularValue, matchWrapValue, matchCaseValue, newStrValue, optionValue });
            // True means the Execute call returned without an exception, not that a match was
            // found.
            return true;
        } catch (Exception ef) {
            addErrorMessage(new StringBuffer("替换文字失败：").append(ef.getMessage()).toString());
            logger.fatal("替换Word文字异常！", ef);
            return false;
        }
    }

    /**
     * Replace the character in the doc file and save it.
     * 
     * @param wordFile
     * @param strReplaceContent
     * @param strNewContent
     */
    public void callReplaceWord(String wordFile, String strReplaceContent, String strNewContent) {
        // Open the given file
        if (!openWord(wordFile)) {
            // openWord may have taken the lock or created Word before failing, so closeWord runs
            // to release them.
            closeWord();
            return;
        }
        try {
            // Get the property of selection
            Dispatch objSelection = m_objWordCom.getProperty("Selection").toDispatch();
            Dispatch objFind = Dispatch.call(objSelection, "Find").toDispatch();

            Dispatch.put(objFind, "Text", strReplaceContent);

            Variant trueValue = new Variant(true);
            Variant falseValue = new Variant(false);

            Variant replaceStrValue = new Variant();
            Variant newStrValue = new Variant();

            Variant matchCaseValue = falseValue;
            Variant matchRegularValue = trueValue;
            Variant matchCompleteWordValue = trueValue;
            Variant matchSoundsValue = trueValue;
            Variant matchWildcardsValue = falseValue;
            Variant matchWordDataValue = falseValue;
            Variant matchAllByWordKindValue = falseValue;
            // Wrap mode and replace mode
            Variant matchWrapValue = new Variant(1);
            Variant optionValue = new Variant(2);
            // Need to find the new string
            replaceStrValue.putString(strReplaceContent);
            // replace it with new string
            newStrValue.putString(strNewContent);

            // Same positional argument list as the two-argument overload; Save then writes the
            // change to the file opened above before the session ends.
            Dispatch.callN(objFind, "Execute", new Variant[] { replaceStrValue, matchCompleteWordValue,
                    matchSoundsValue, matchWildcardsValue, matchWordDataValue, matchAllByWordKindValue,
                    matchRegularValue, matchWrapValue, matchCaseValue, newStrValue, optionValue });
            // Save the document in place
            Dispatch.call(m_objWordDoc, "Save");
            closeWord();

        } catch (Exception e) {
            addErrorMessage(new StringBuffer("替换文字失败：").append(e.getMessage()).toString());
            logger.fatal("替换Word文字异常！", e);
        } finally {
            // The session ends through finally whether or not Execute or Save throws; the repeated
            // call finds m_objWordCom null and only reaches releaseLock.
            closeWord();
        }
    }

    /**
     * Opens the file in a session of its own, runs the named macro on the document dispatch with
     * args as its arguments and closes again, so closeWord's save keeps whatever the macro
     * changed. A failing macro is logged and recorded, and the session is still closed.
     */
    public void callWordMacro(String wordFile, String macroName, Object[] args) {
        // Open the given file
        if (!openWord(wordFile)) {
            closeWord();
            return;
        }
        try {
            // Invoke the macro
            Dispatch.invoke(m_objWordDoc, macroName, Dispatch.Method, args, new int[1]);
        } catch (Exception exception) {
            addErrorMessage(exception.getMessage());
            logger.fatal("调用宏异常！", exception);
        }

        closeWord();
    }

    /**
     * Reruns a macro on the current session's file: openWord first closes and saves that session,
     * then reopens m_strFile, so earlier changes are on disk before the macro runs. Unlike the
     * file-based overload it leaves the session open for further calls.
     */
    public boolean callWordMacro(String macroName, Object[] args) {
        // Refuses only when there is neither a live component nor a remembered file name.
        if (m_objWordCom == null && (m_strFile == null || m_strFile.length() == 0)) {
            addErrorMessage("文档未打开！");
            logger.fatal("Word未打开！");
            return false;
        }
        if (!openWord(m_strFile)) {
            closeWord();
            return false;
        }
        try {
            Dispatch.invoke(m_objWordDoc, macroName, Dispatch.Method, args, new int[1]);
        } catch (Exception exception) {
            addErrorMessage(exception.getMessage());
            logger.fatal("调用宏异常！", exception);
        }
        // True once the reopen succeeded, even when the macro threw; the macro failure shows only
        // in getErrorMessage.
        return true;
    }

    /**
     * Ends the current session: save writes and closes the document, Quit ends Word, the lock is
     * released and the component leaves all three maps. With no session open, only the final
     * releaseLock does anything.
     */
    public void closeWord() {
        try {
            if (m_objWordCom != null) {
                save();
                m_objWordCom.invoke("Quit", new Variant[0]);
                // An openWord waiting for the sync lock holds g_mapWordFileName, so the lock goes first.
                releaseLock();
                synchronized (g_mapWordFileName) {
                    g_mapWord.remove(m_objWordCom);
                    g_mapWordDoc.remove(m_objWordCom);
                    g_mapWordFileName.remove(m_objWordCom);
                    // 清除其他相同文件的引用
                    Iterator iter_Keys = g_mapWordFileName.keySet().iterator();
                    // Every other component registered for the same path is dropped as well, so no
                    // leftover entry keeps openWord or docToHtml refusing that file; removal goes
                    // through the iterator because the map is being walked.
                    while (iter_Keys.hasNext()) {
                        ActiveXComponent objKey = (ActiveXComponent) iter_Keys.next();
                        String strFile = (String) g_mapWordFileName.get(objKey);
                        if (strFile == null) {
                            continue;
                        }
                        if (strFile.equals(m_strFile)) {
                            iter_Keys.remove();
                        }
                    }
                }

                // With the field null, later text, bookmark and close calls treat the instance as
                // having no session.
                m_objWordCom = null;
                // Releases the JACOB COM objects held for the calling thread.
                ComThread.Release();
            }
        } catch (Exception ef) {
            logger.fatal("关闭Word异常。", ef);
        }
        // Runs outside the null check too, so a lock taken by obtainLock is released even when
        // creating or opening Word failed and m_objWordCom was never set.
        releaseLock();
    }

    /**
     * the doc to html file. <br>
     * <p>
     * if the doc file to be processed, return false; if the doc file is processed well, return
     * true.
     * </p>
     * 
     * @param docPath
     * @param htmlPath
     * @return
     */
    public static boolean docToHtml(String docPath, String htmlPath) {
        // Static one-shot conversion with its own Word component; the whole run holds the
        // g_mapWordFileName monitor, so openWord and closeWord map updates in other threads wait
        // until it ends. Returns false for empty arguments, a path already registered, or any COM
        // failure during open or save.
        if (docPath == null || docPath.length() == 0 || htmlPath == null || htmlPath.length() == 0) {
            return false;
        }

        // Judge the doc file whether is processed
        String absWordPath = new File(docPath).getAbsolutePath();
        synchronized (g_mapWordFileName) {
        if (g_mapWordFileName.containsValue(absWordPath)) {
            logger.fatal("Word文件正在处理中：" + absWordPath);
            return false;
        }

            boolean bRet = false;
            ActiveXComponent objWordCom = null;
            Dispatch objWordDoc = null;
            // Created before the try, so a failure to start Word propagates to the caller and
            // nothing is registered.
            objWordCom = new ActiveXComponent("Word.Application");
            // Registering the component, document and path lets the shutdown hook save and quit
            // this Word if the JVM exits mid-conversion.
            g_mapWord.put(objWordCom, objWordCom);

            try {
                // Open the doc file
                Dispatch objDocs = objWordCom.getProperty("Documents").toDispatch();

                // The third argument sits in the position openWord fills with its read-only flag,
                // here true.
                objWordDoc = Dispatch.invoke(objDocs, "Open", Dispatch.Method, new Object[] { absWordPath,
                        new Variant(false), new Variant(true) }, new int[1]).toDispatch();
                g_mapWordDoc.put(objWordCom, objWordDoc);
                // Record the doc file path
                g_mapWordFileName.put(objWordCom, absWordPath);

                // SaveAs writes the converted copy to htmlPath with the numeric format code passed
                // alongside; Close with false then leaves the source unsaved.
                Dispatch.invoke(objWordDoc, "SaveAs", Dispatch.Method, new Object[] { htmlPath,
                        new Variant(8) }, new int[1]);
                Dispatch.call(objWordDoc, "Close", new Variant(false));
                bRet = true;
            } catch (Exception exception) {
                logger.fatal("Word 转换为 Html 异常。", exception);
            } finally {
                // Cleanup runs on success and failure alike before the result is returned.
                g_mapWord.remove(objWordCom);
                g_mapWordDoc.remove(objWordCom);
                g_mapWordFileName.remove(objWordCom);

                objWordCom.invoke("Quit", new Variant[0]);
                ComThread.Release();
            }
            return bRet;
        }
    }

    /**
     * Converts the document already open in this instance: the call passes through the
     * four-argument overload to the five-argument one with no Word file and no PostScript path, so
     * the session stays open and the PostScript name comes from pdfFile.
     */
    public boolean docToPDF(String pdfFile) {
        return docToPDF(null, pdfFile, null, true);
    }

    /**
     * Opens docFile in a session of its own, converts it like the one-argument form and closes it
     * again.
     */
    public boolean docToPDF(String docFile, String pdfFile) {
        return docToPDF(docFile, pdfFile, null, true);
    }

    /**
     * Runs the five-argument conversion with pdfVersion false and an explicit PostScript path, and
     * stops on failure.
     */
    public void docToPDF(String docFile, String psFile, String pdfFile) {

        if (!docToPDF(docFile, psFile, pdfFile, null, false)) {
            return;
        }

        // After a successful first pass a recorded m_strFile also ends the method, so the second
        // print-and-distill pass below runs only when no file name is recorded.
        if (m_strFile != null) {

            return;
        }

        ActiveXComponent objDistiller = null;

        // Reopening closes and saves any session still open first.
        if (!openWord(docFile)) {
            closeWord();
            return;
        }
        try {
            // Create distiller object.
            try {
                // Same ProgID the five-argument method uses when pdfVersion is false; the return
                // below still runs the finally block, which closes Word.
                objDistiller = new ActiveXComponent("PDFDistiller.PDFDistiller.1");
            } catch (ComFailException objComFailEx) {
                logger.fatal("未安装 Adobe Acrobat 7.0.5 Professional:" + objComFailEx.getMessage(), objComFailEx);
                return;
            }
            Variant ps_printer = new Variant();
            ps_printer.putString("Adobe PDF");
            // Printing goes to Word's active printer, so it is switched to the printer named here
            // first; the PostScript file comes from the OutFile argument.
            m_objWordCom.setProperty("ActivePrinter", ps_printer);
            // get false active x value
            if (False == null) {
                False = new Variant(false);
            }
            if (True == null) {
                True = new Variant(true);
            }
            Variant Background = False;
            Variant appendFile = False;
            // Range: 0 prints the whole document
            Variant Range = new Variant(0);
            Variant OutFile = new com.jacob.com.Variant();
            OutFile.putString(psFile);
            // Arguments go by position: two false flags, the range value and the output path.
            Dispatch.callN(m_objWordDoc, "PrintOut", new Variant[] { Background, appendFile, Range,
                    OutFile });

            logger.info("由word文档打印为ps文档成功！");
            Variant in_file_ps = new com.jacob.com.Variant();
            Variant in_file_pdf = new com.jacob.com.Variant();
            Variant in_file_settings = new com.jacob.com.Variant();
            in_file_ps.putString(psFile);
            in_file_pdf.putString(pdfFile);
            in_file_settings.putString("");
            // The distiller reads psFile and writes pdfFile; an empty string stands in for the
            // settings file.
            Dispatch.callN(objDistiller, "FileToPDF", new Variant[] { in_file_ps, in_file_pdf,
                    in_file_settings });
            logger.info("由ps文档转换为pdf文档成功！");
        } catch (ComFailException objComFailEx) {
            logger.fatal("调用 Adobe Acrobat 7.0.5 Professional COM异常，若持续出现此错误请重新启动操作系统:"
                    + objComFailEx.getMessage(), objComFailEx);
        } catch (Exception ef) {
            logger.fatal("Word转PDF异常！", ef);
        } finally {

            closeWord();

        }

    }

    /**
     * 
     * @param wordFile
     * @param psFile
     * @param pdfFile
     * @param setttingsFile
     * @param pdfVersion
     *            : true：6.0，false：5.0
     * @return
     */
    public boolean docToPDF(String wordFile, String psFile, String pdfFile, String setttingsFile,
            boolean pdfVersion) {
        // Prints the document to PostScript through the printer named below, then has the
        // distiller component turn that file into pdfFile. A non-empty wordFile is opened in a
        // fresh session that the finally block closes; a null or empty one means the session
        // already open in this instance is used and left open. Returns true only when the
        // distiller call returned and pdfFile exists afterwards.
        ActiveXComponent objDistiller = null;

        if (wordFile != null && wordFile.length() > 0) {
            if (!openWord(wordFile)) {
                closeWord();
                return false;
            }
        } else {
            // Normalising an empty name to null makes the finally block skip closeWord, so a
            // caller's open session stays untouched.
            wordFile = null;
        }
        // Cuts the extension and its dot off pdfFile for the default PostScript name: for
        // E:\out\test.pdf the extension length 3 becomes an offset of 4, giving E:\out\test.ps;
        // with no extension the offset stays 0 and .ps is appended.
        int iOffset = FileOperation.getFileExtFromStr(pdfFile).length();
        if (iOffset > 0) {
            iOffset++;
        }
        if (psFile == null || psFile.length() == 0) {
            psFile = pdfFile.substring(0, pdfFile.length() - iOffset) + ".ps";
        }
        // Outputs of an earlier run are removed first, so the exists check at the end reflects
        // only this run.
        FileOperation fsDoc = new FileOperation();
        boolean bRet = fsDoc.delete(psFile);
        bRet = fsDoc.delete(pdfFile);
        try {

            // Create distiller object.
            try {
                // pdfVersion picks both the ProgID here and the conversion method called further
                // down, and the two must stay in step.
                if (!pdfVersion) {
                    objDistiller = new ActiveXComponent("PDFDistiller.PDFDistiller.1"); // pdf5.0
                }
                else {
                    objDistiller = new ActiveXComponent("PDFDistiller.PDFDistiller6.1"); // pdf6.0
                }
            } catch (ComFailException objComFailEx) {
                logger.fatal("未安装 Adobe Acrobat 7.0.5 Professional:" + objComFailEx.getMessage(),
                        objComFailEx);
                // Leaving here still runs the finally block, which closes a session this call
                // opened.
                return false;
            }
            Variant ps_printer = new Variant();
            ps_printer.putString("Adobe PDF");
            // With no session open m_objWordCom is null here, and the NullPointerException lands
            // in the generic handler below, giving false.
            m_objWordCom.setProperty("ActivePrinter", ps_printer);
            // get false active x value
            if (False == null) {
                False = new Variant(false);
            }
            if (True == null) {
                True = new Variant(true);
            }
            Variant Background = False;
            Variant appendFile = False;
            // Range: 0 prints the whole document
            Variant Range = new Variant(0);
            Variant OutFile = new com.jacob.com.Variant();
            OutFile.putString(psFile);
            Dispatch.callN(m_objWordDoc, "PrintOut", new Variant[] { Background, appendFile, Range,
                    OutFile });

            logger.info("由word文档打印为ps文档成功！");
            Variant in_file_ps = new com.jacob.com.Variant();
            Variant in_file_pdf = new com.jacob.com.Variant();
            Variant in_file_settings = new com.jacob.com.Variant();
            in_file_ps.putString(psFile);
            in_file_pdf.putString(pdfFile);
            // A settings path is passed only when it names an existing file; otherwise an empty
            // string goes to the distiller.
            if (setttingsFile == null || setttingsFile.length() == 0
                    || !(new File(setttingsFile).exists())) {
                in_file_settings.putString("");
            } else {
                in_file_settings.putString(setttingsFile);
            }

            // The true branch calls FileToPDF2 with a fourth numeric argument after the three file
            // strings.
            try {
                if (!pdfVersion) {
                    Dispatch.callN(objDistiller, "FileToPDF", new Variant[] { in_file_ps,
                            in_file_pdf, in_file_settings });
                } else {
                    Dispatch.callN(objDistiller, "FileToPDF2", new Variant[] { in_file_ps,
                            in_file_pdf, in_file_settings, new Variant(1.0) });
                }
            } catch (ComFailException exception) {
                // The message text only chooses between two log hints; either way the method
                // returns false and the PostScript file stays on disk.
                if (exception.getMessage().indexOf("FileToPDF") > 0) {
                    logger.fatal("请确认Adobe Acrobat Professional是否激活，"
                            + "并且arcodist.exe是否只有一个进程。", exception);
                } else {
                    logger.fatal("PS文件转换为PDF文档异常，请检查Adobe Acrobat "
                            + "Professional是否激活:" + exception.getMessage(), exception);
                }
                return false;
            }
            logger.info("由ps文档转换为pdf文档完成！");

            // The PostScript file is removed, and success is judged by whether pdfFile now exists
            // rather than by the distiller's return value.
            bRet = fsDoc.delete(psFile);
            bRet = (new File(pdfFile)).exists();
            return bRet;
        } catch (ComFailException exception) {
            logger.fatal("调用 Adobe Acrobat 7.0.5 Professional COM异常，若持续出现此错误请重新启动操作系统:"
                    + exception.getMessage(), exception);
        } catch (Exception exception) {
            logger.fatal("Word转PDF异常！", exception);
        } finally {
            // release the distiller
            if (objDistiller != null) {
                try {
                    objDistiller.safeRelease();
                } catch (Exception e) {
                    logger.fatal("关闭PDF异常。", e);
                }
            }
            // Only a session this call opened is closed; closeWord saves the document before
            // quitting.
            if (wordFile != null) {
                closeWord();
            }
        }
        // Reached only after one of the outer catch blocks ran.
        return false;
    }

    /**
     * Passes no PostScript path, so the five-argument method derives it from outputFile.
     */
    public boolean docToPDF(String wordFile, String outputFile, String setttingsFile,
            boolean pdfVersion) {
        return docToPDF(wordFile, null, outputFile, setttingsFile, pdfVersion);
    }

    /**
     * Uses the session already open, since wordFile is null.
     */
    public boolean docToPDF(String outputFile, String setttingsFile, boolean pdfVersion) {
        return docToPDF(null, outputFile, setttingsFile, pdfVersion);
    }

    /**
     * Cleanup for an instance collected with Word or the lock still held; the garbage collector
     * decides when, if ever, this runs, so it cannot stand in for an explicit closeWord.
     */
    protected void finalize() {
        if (m_objWordCom != null || m_objSyncLock != null) {
            closeWord();
        }
    }

    /**
     * Returns the accumulated messages, or an empty string when none were recorded.
     */
    public String getErrorMessage() {
        if (m_sbufErrorMessage != null) {
            return m_sbufErrorMessage.toString();
        }
        return "";
    }

    /**
     * Null until openTemplate has run past its destination check.
     */
    public String getFailDataFileName() {

        return m_strPropertiesFile;
    }

    public String getFileName() {
        return m_strFile;
    }

    /**
     * Reports whether any bookmark update failed since the last openWord, writing the failed pairs
     * to the properties file each time it is called. The result is true whenever names are
     * pending, even when writing failed, for instance with no properties file name set.
     */
    public boolean hasError() {
        if (m_lstFailData != null) {
            // Save the failed bookmark data
            if (!m_lstFailData.propertyNames().hasMoreElements()) {
                return false;
            }
            FileOutputStream objOut = null;
            try {
                objOut = new FileOutputStream(m_strPropertiesFile);
                m_lstFailData.store(objOut, "FailProperties");
            } catch (Exception ef) {
                logger.fatal("保存错误属性异常！", ef);
            } finally {
                if (objOut != null) {
                    try {
                        objOut.close();
                    } catch (IOException ex) {
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Demonstration: a macro on one file in a separate instance, then on a second instance a
     * template copy, text replacement, macro runs between bookmark updates, a PDF of the open
     * document, and finally save and close.
     */
    public static void main(String[] args) {
        Dispatch_MSWord my = new Dispatch_MSWord();
        Dispatch_MSWord newWord = new Dispatch_MSWord();

        // Call the macro in the word doc
        newWord.callWordMacro("c:/MacroTest.doc", "MyWordMacro", new String[] { "测试宏的参数" });
        my.openTemplate("e:\\pthl\\test.doc", "e:\\pthl\\test-result.doc");

        // Replace string(<<数据>>) in the word doc
        my.callReplaceWord("<<数据>>", "替换的数据");

        // Invoke the macro
        String macroname = "MacAdd";
        Object[] obj = new Object[1];
        obj[0] = macroname;
        // callWordMacro reopens the destination, so the replacement above is saved by the
        // intervening closeWord before the macro runs.
        my.callWordMacro(macroname, obj);

        my.updateBookMark("Name", "名字1");
        obj = new Object[1];
        my.callWordMacro(macroname, obj);

        my.updateBookMark("Name", "名字2");

        // Converts the still open session; the PDF method leaves it open for the save and close
        // that follow.
        my.docToPDF("E:\\pthl\\test.pdf");
        my.save();
        my.closeWord();
    }

    /**
     * Polls for an exclusive lock on the shared sync file once a second, up to the count read for
     * system.activex.retry.word with 60 given as the default argument; with 60 the caller waits
     * about a minute, and a count of zero or less still makes one attempt. On success the file and
     * lock stay in the fields until releaseLock; on timeout both are released and false is
     * returned with a message.
     */
    private boolean obtainLock() {
        try {
            if (!m_objSyncFile.exists()) {
                try {
                    // A creation failure only leads to creating the parent directories; the rw
                    // open below is attempted anyway and any exception it throws lands in the
                    // outer catch.
                    m_objSyncFile.createNewFile();
                } catch (IOException ex2) {
                    logger.fatal("创建文件失败：" + m_objSyncFile.getPath(), ex2);
                    m_objSyncFile.getParentFile().mkdirs();
                }
            }

            // try create lock
            m_objSyncAccessFile = new BufferedRandomAccessFile(m_objSyncFile, "rw");
            java.nio.channels.FileChannel objChannel = m_objSyncAccessFile.getChannel();
            int i = 0;
            int iMaxTimes = Configuration.get("system.activex.retry.word", 60);
            while (true) {
                try {
                    // tryLock returns null when another process holds the lock and throws
                    // OverlappingFileLockException when this JVM already does, for instance
                    // through another instance; both cases fall through to the wait below.
                    m_objSyncLock = objChannel.tryLock();
                } catch (java.nio.channels.OverlappingFileLockException objOverlapEx) {
                    // the lock is already held within this JVM
                }
                if (m_objSyncLock != null && m_objSyncLock.isValid()) {
                    return true;
                }

                logger.info("有其他线程操作Word，等待1秒剩余重试次数" + (iMaxTimes - i - 1));
                Thread.sleep(1000);
                i++;
                if (i >= iMaxTimes) {
                    break;
                }
            }
            // On the timeout path the lock is normally null; this covers a lock that was obtained
            // but found invalid.
            if (m_objSyncLock != null) {
                try {
                    m_objSyncLock.release();
                    m_objSyncLock = null;
                } catch (Exception ex1) {
                }
            }
            try {
                m_objSyncAccessFile.close();
                m_objSyncAccessFile = null;
            } catch (Exception ex1) {
            }
            addErrorMessage("有其他程序正在生成数据，请稍候重试。如果重试多次仍不能生成，请联系管理员解决。");
            return false;
        } catch (Exception ef) {
            logger.fatal("获得Word全局锁异常。", ef);
            // releaseLock closes whatever was opened before the failure.
            releaseLock();
            addErrorMessage("等待生成数据异常，请联系管理员解决。" + "(" + ef.getMessage() + ")");
            return false;
        }
    }

    /**
     * open the template from strSrcFile and saveas the strDestFile. If strSrcFile is given and
     * strDestFile is a link, the link is opened read-only.
     * 
     * @param strSrcFile
     *            the template file name
     * @param strDestFile
     *            the dest file name
     * @return true if open operation success,else false
     */
    public boolean openTemplate(String strSrcFile, String strDestFile) {
        // Copies the template over any existing destination and opens the copy for editing; a
        // destination containing :// with a non-null source is instead opened read-only as an
        // address, with no copy. A missing destination also resets the error text, so this message
        // replaces earlier ones.
        if (strDestFile == null || strDestFile.length() == 0) {
            m_sbufErrorMessage = null;
            addErrorMessage("没有指定目标文件。");
            return false;
        }
        // Recorded before any check below, so getFileName reports the destination even when
        // opening fails.
        m_strFile = strDestFile;

        boolean bUseTempl = true;

        if (strSrcFile != null && strDestFile.indexOf("://") >= 0) {
            boolean bRet = openWord(strDestFile, true);
            if (!bRet) {
                closeWord();
            }
            return bRet;
        }

        // Source and destination are logged only when the destination's base name is shorter than
        // 20 characters.
        if (FileOperation.getFileNameWithNoExtFromStr(strDestFile).length() < 20) {
            logger.info("Word模板文件：" + strSrcFile + " 目标文件：" + strDestFile);
        }

        // The template is used only when a non-empty source is given; otherwise the destination
        // must already exist and is opened as it is.
        if (strSrcFile != null && strSrcFile.length() > 0) {
            if (strDestFile == null || strDestFile.length() <= 0) {
                bUseTempl = false;
            }
        } else {
            bUseTempl = false;
        }

        if (bUseTempl) {
            // copy from template to the destFile
            FileOperation fp = new FileOperation();

            File fileDest = new File(strDestFile);
            if (fileDest.exists()) {
                // absolute path
                strDestFile = fileDest.getAbsolutePath();
                if (!fp.delete(strDestFile)) {
                    addErrorMessage(fp.getErrorMessage());
                }
            }

            // Deletes the sibling file named ~$ followed by the destination name without its first
            // two characters, e.g. report.doc gives ~$port.doc in the same directory.
            String strPattern = fileDest.getParent() + File.separatorChar + "~$"
                    + fileDest.getName().substring(2);
            fp.delete(strPattern);

            // A failed copy stops here before any Word session starts, so no closeWord is needed.
            if (!fp.copyFile(strSrcFile, strDestFile)) {
                addErrorMessage(fp.getErrorMessage());
                logger.fatal(fp.getErrorMessage());
                return false;
            }
        }

        // construction ErrorPropertiesfileName
        int k = strDestFile.lastIndexOf('.');
        if (k > 0) {
            m_strPropertiesFile = strDestFile.substring(0, k + 1) + "properties";
        } else {
            m_strPropertiesFile = strDestFile + ".properties";
        }

        boolean bRet = openWord(strDestFile);
        if (!bRet) {
            closeWord();
        }
        // Only a copy made by this call is removed on failure; a destination opened in place is
        // kept.
        if (!bRet && bUseTempl) {
            FileOperation fp = new FileOperation();
            fp.delete(strDestFile);
        }
        return bRet;
    }

    /**
     * Open the word
     * 
     * @param strFile
     *            filename to be used
     * 
     * @return true if open operation success,else false
     */

    public boolean openWord(String strFile) {
        return openWord(strFile, false);
    }

    /**
     * Starts a new session on strFile under the g_mapWordFileName monitor, so one thread at a time
     * checks for duplicates, takes the lock and registers. A local path must name an existing file
     * not registered by another component; a path containing :// skips both checks and goes to
     * Word as given. Any failure returns false, and callers close afterwards because the lock may
     * already be held.
     */
    public boolean openWord(String strFile, boolean bReadOnly) {

        synchronized (g_mapWordFileName) {
            try {
                java.io.File fileDoc = null;
                if (strFile.indexOf("://") < 0) {
                    fileDoc = new File(strFile);
                    if ((!fileDoc.isFile()) || (!fileDoc.exists())) {
                        addErrorMessage("文件不存在：" + fileDoc.getAbsolutePath());
                        return false;
                    }

                    // Judge the doc file whether is processed
                    boolean bDuplicateFile = g_mapWordFileName.containsValue(fileDoc.getAbsolutePath());
                    // A registered path is refused unless this instance still has a registered
                    // component of its own, which lets callWordMacro reopen the instance's own
                    // file; closeWord just below then removes the old entries.
                    if (bDuplicateFile && (m_objWordCom == null || !g_mapWordFileName.containsKey(m_objWordCom))) {
                        addErrorMessage("文档已打开：" + fileDoc.getAbsolutePath());
                        logger.debug("文档已打开：" + fileDoc.getAbsolutePath());
                        return false;
                    }
                }

                // close the word first if it has been created
                closeWord();
                // The lock wait happens while this thread holds the map monitor, so other threads
                // entering openWord, closeWord's map cleanup or docToHtml wait behind it.
                if (!obtainLock()) {
                    return false;
                }

                // Failed bookmarks belong to one session, so the list starts empty for each file.
                if (m_lstFailData != null) {
                    m_lstFailData.clear();
                }
                try {
                    m_objWordCom = new ActiveXComponent("Word.Application");
                    g_mapWord.put(m_objWordCom, m_objWordCom);
                } catch (com.jacob.com.ComFailException objComFailEx) {
                    logger.fatal("未安装 Word :" + objComFailEx.getMessage(), objComFailEx);
                    return false;
                }

                // Documents.Open receives the path, a false flag and the read-only flag by
                // position.
                m_objWordDoc = Dispatch.invoke(m_objWordCom.getProperty("Documents").toDispatch(), "Open",
                        Dispatch.Method,
                        new Object[] { strFile, new Variant(false), new Variant(bReadOnly) }, new int[1])
                        .toDispatch();
                g_mapWordDoc.put(m_objWordCom, m_objWordDoc);
                // For an address fileDoc stays null and m_strFile keeps its earlier value, such as
                // the address openTemplate stored.
                if (fileDoc != null) {
                    m_strFile = fileDoc.getAbsolutePath();
                }
                g_mapWordFileName.put(m_objWordCom, m_strFile);
                return true;

            } catch (com.jacob.com.ComFailException objComFailEx) {
                // The message only selects the log text: a failure naming Open gets a hint about a
                // blocked process or, for an address, about how it is reached; anything else is
                // logged as a general COM failure. All of these end in false.
                if (objComFailEx.getMessage().indexOf("Open") > 0) {
                    if (strFile.indexOf("://") < 0) {
                        logger.fatal("打开Word文件：" + strFile + " 失败，请确认控制台是否有阻塞的进程！");
                    } else {
                        logger.fatal(
                                "打开地址：" + strFile + " 失败：" + objComFailEx.getMessage()
                                        + "\r\n请确认访问的地址是否直连Java应用服务器而不通过IIS或Apache。");
                    }
                } else {
                    logger.fatal("调用 Word COM异常，若持续出现此错误请重新启动操作系统:" + objComFailEx.getMessage(),
                            objComFailEx);
                }
            } catch (NoClassDefFoundError objClasNoFound) {
                logger.fatal("类不存在异常！", objClasNoFound);
            } catch (UnsatisfiedLinkError objUnsatisfiedEx) {
                logger.fatal("打开Word异常！", objUnsatisfiedEx);

            } catch (Exception ef) {
                logger.fatal("打开Word异常！", ef);
            }
            return false;
        }
    }

    /**
     * Releases the lock, closes the file and deletes the sync file, each only if present, ignoring
     * errors so the later steps still run; a repeat call finds the handles null and only tries the
     * delete.
     */
    private void releaseLock() {
        if (m_objSyncLock != null) {
            try {
                m_objSyncLock.release();
                m_objSyncLock = null;
            } catch (Exception ex) {
            }
        }
        if (m_objSyncAccessFile != null) {
            try {
                m_objSyncAccessFile.close();
                m_objSyncAccessFile = null;
            } catch (Exception ex) {
            }
        }
        if (m_objSyncFile.exists()) {
            m_objSyncFile.delete();
        }
    }

    /**
     * Save and close the document.
     */
    public void save() {
        // Writes the document and then closes it with a false save flag, so afterwards the
        // document is closed while Word keeps running until closeWord's Quit.
        if (m_objWordDoc == null) {
            return;
        }
        try {
            Dispatch.call(m_objWordDoc, "Save");

            Variant saveFlag = new Variant(false);
            Dispatch.call(m_objWordDoc, "Close", saveFlag);

        } catch (java.lang.RuntimeException exception) {
            // A runtime failure whose message contains Save after its first character is ignored;
            // a detached-dispatch message is only logged at debug level, and anything else is
            // recorded for getErrorMessage.
            if (exception.getMessage().indexOf("Save") <= 0) {
                if (exception.getMessage().indexOf("Dispatch not hooked to windows memory") >= 0) {
                    logger.debug("保存Word：" + exception.getMessage());
                } else {
                    addErrorMessage(exception.getMessage() + "，请联系系统管理员。");
                    logger.info("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。", exception);
                }
            }
        } catch (Exception ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.info("保存异常。", ef);
        } catch (java.lang.Error ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.error("保存错误。", ef);
        }
    }

    /**
     * Writes the document under targetFile with the numeric format code passed alongside and
     * closes it, recording any failure instead of throwing; m_strFile and the map entry still name
     * the original path afterwards.
     */
    public void saveAs(String targetFile) {
        try {
            Dispatch.invoke(m_objWordDoc, "SaveAs", Dispatch.Method, new Object[] { targetFile,
                    new Variant(0) }, new int[1]);
            Variant saveFlag = new Variant(false);
            Dispatch.call(m_objWordDoc, "Close", saveFlag);

        } catch (java.lang.RuntimeException exception) {
            addErrorMessage(exception.getMessage() + "，请联系系统管理员。");
            logger.info("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。", exception);
        } catch (Exception ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.info(ef);
        } catch (java.lang.Error ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.error(ef);
        }
    }

    /**
     * Replace the text in the doc file ro a new string.
     * 
     * @param uniqueBookMark
     *            the bookmark to be replaced
     * @param uniqueValue
     *            new text of the bookmark
     * @return true if replace operation success,else false
     */
    public boolean updateBookMark(String uniqueBookMark, String uniqueValue) {
        // Sets the text of the named bookmark's range in the active document to uniqueValue. A
        // null from a COM step, a missing bookmark or an exception ends with false, and the
        // finally block then stores the name and value in m_lstFailData for hasError.
        boolean bRet = false;
        Dispatch wordActDoc = null;
        Dispatch wordBookMarks = null;

        try {
            if (m_objWordCom == null) {
                return bRet;
            }
            wordActDoc = m_objWordCom.getProperty("ActiveDocument").toDispatch();
            if (wordActDoc == null) {
                return bRet;
            }
            wordBookMarks = Dispatch.call(wordActDoc, "Bookmarks").toDispatch();
            if (wordBookMarks == null) {
                return bRet;
            }
            // Checking Exists first turns a missing bookmark into a readable message instead of a
            // COM exception from Item.
            Variant existsBookMark = Dispatch.call(wordBookMarks, "Exists", uniqueBookMark);

            if (existsBookMark == null) {
                return bRet;
            }

            if (!existsBookMark.getBoolean()) {
                addErrorMessage("找不到模板标签" + uniqueBookMark + "，请联系系统管理员。");
                logger.fatal("找不到模板标签 " + uniqueBookMark + "！");
                bRet = false;
                return bRet;
            }

            Dispatch wordBookMarkItem = Dispatch.call(wordBookMarks, "Item", uniqueBookMark).toDispatch();
            if (wordBookMarkItem == null) {
                return bRet;
            }

            Dispatch wordBookMarkItemRange = Dispatch.call(wordBookMarkItem, "Range").toDispatch();
            if (wordBookMarkItemRange == null) {
                return bRet;
            }

            String bookMarkData = null;
            bookMarkData = Dispatch.get(wordBookMarkItemRange, "Text").toString();
            if (bookMarkData == null) {
                return bRet;
            }
            Variant variText = new Variant();
            variText.putString(uniqueValue);
            // The change stays in memory until save or closeWord writes the document.
            Dispatch.put(wordBookMarkItemRange, "Text", variText);
            bRet = true;

        } catch (java.lang.RuntimeException ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.fatal("Word模板已打开，请先关闭模板和word后台进程WINWORD.EXE重新尝试。", ef);
        } catch (java.lang.NoSuchMethodError ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.fatal("替换模板标签异常。", ef);
        } catch (Exception ef) {
            addErrorMessage(ef.getMessage() + "，请联系系统管理员。");
            logger.fatal("替换模板标签异常" + uniqueBookMark, ef);
        } finally {
            // Recorded even for early returns such as no open session; a later success for the
            // same name leaves the entry in place until the next openWord clears the whole list.
            if (!bRet) {
                if (m_lstFailData == null) {
                    m_lstFailData = new java.util.Properties();
                }
                m_lstFailData.put(uniqueBookMark, uniqueValue);
            }
        }
        return bRet;
    }

    /**
     * Shutdown hook that saves, closes and quits each Word component still registered when the JVM
     * exits.
     */
    private static class ShutdownThread extends Thread {
        ShutdownThread() {
        }

        public void run() {
            // Only the other two maps are changed inside the loop, so walking the g_mapWord keys
            // raises no ConcurrentModificationException.
            Iterator objKeys = g_mapWord.keySet().iterator();
            while (objKeys.hasNext()) {
                try {
                    ActiveXComponent objWordCom = (ActiveXComponent) objKeys.next();
                    Dispatch objDoc = (Dispatch) g_mapWordDoc.get(objWordCom);
                    g_mapWordDoc.remove(objWordCom);
                    g_mapWordFileName.remove(objWordCom);
                    try {
                        if (objDoc != null) {
                            Dispatch.call(objDoc, "Save");
                            Dispatch.call(objDoc, "Close", new Variant(false));
                        }
                    } catch (java.lang.RuntimeException objRe) {
                        // Runtime failures mentioning Save are dropped silently, as in save;
                        // others are logged, and Quit still follows.
                        if (objRe.getMessage().indexOf("Save") < 0) {
                            logger.info("自动关闭Word前保存异常。", objRe);
                        }
                    } catch (Exception ef) {
                        logger.info("自动关闭Word前保存异常", ef);
                    } catch (java.lang.Error ef) {
                        logger.error("自动关闭Word前保存错误", ef);
                    }
                    // Quit runs whether saving worked or not, and a failure for one component is
                    // logged before the loop moves on to the next.
                    objWordCom.invoke("Quit", new Variant[0]);
                    ComThread.Release();
                } catch (Exception ef) {
                    logger.fatal("自动关闭Word异常", ef);
                }
            }
        }

        /**
         * Each setting's failure is ignored on its own, so building the hook never stops class
         * loading.
         */
        private void setThreadInfo() {
            try {
                setPriority(java.lang.Thread.NORM_PRIORITY);
            } catch (NullPointerException npe) {
                // Thread NullPointerException
            } catch (SecurityException se) {
                // No Permission To setPriority Thread
            }
            try {
                setDaemon(true);
            } catch (Exception efff) {
                // IllegalThreadStateException, setDaemon Exception
            }
            setName("Word关闭线程");
        }
    }
}
