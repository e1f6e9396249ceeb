/*
 * Fills PDF form templates and also serves, builds and merges whole PDF files. openTemplate must
 * run first: it opens a template through a PdfStamper that writes to a destination file and keeps
 * the template's AcroFields. updateBookMark, updateImageBookMark, addText and addZoomText then
 * write field values, images and text onto that stamper, and close flattens the form and writes
 * the file. printServlet, createMsgPdf and the static mergePdf work on whole files and need no
 * open template. Failures are logged, and some are also collected in a CRLF-separated message
 * buffer that getErrorMessage exposes.
 */
package com.ecommerce.util;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PDFDocument {
    private static final Logger logger = Logger.getLogger(PDFDocument.class);
    /**
     * Null means no error has been recorded, and getErrorMessage then returns an empty string;
     * printServlet and the empty-path branch of openTemplate reset it.
     */
    private StringBuffer m_sbufErrorMessage;
    /**
     * Set by openTemplate and nulled by close; addText, addZoomText and getZoomTextLength
     * dereference it directly, so they need an open template.
     */
    private PdfStamper m_objPdfStamper;
    private AcroFields m_objAcroFields;
    /**
     * -1 means the configured default fonts have not been loaded yet; after the first
     * updateBookMark it holds the loaded count, so a count of 0 also stops further reloads.
     */
    private int m_nNumDefaultFontFile = -1;

    /**
     * Copies an existing file to the response in 1024-byte chunks; returns true on success and
     * false when the path is missing, is not a regular file, or copying fails.
     */
    public boolean printServlet(String fileName, HttpServletResponse response) throws IOException {
        OutputStream out = null;
        FileInputStream in = null;
        // Cleared so getErrorMessage reports only this call's errors.
        m_sbufErrorMessage = null;

        try {
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                byte[] buf = new byte['\u0400'];
                out = response.getOutputStream();
                in = new FileInputStream(file);
                response.setContentType("application/pdf");
                response.setHeader("Content-type", "application/pdf");
                // Inline disposition asks the browser to display the PDF rather than save it.
                response.setHeader("Content-Disposition", "inline;");
                int len = 0;

                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                    out.flush();
                }

                return true;
            } else {
                String errmsg;
                if (file.exists()) {
                    errmsg = "指定的路径不是文件：" + file.getAbsolutePath();
                    this.addErrorMessage(errmsg);
                    logger.error(errmsg);
                } else {
                    errmsg = "指定的PDF文件不存在：" + file.getAbsolutePath();
                    this.addErrorMessage(errmsg);
                    logger.error(errmsg);
                }

                return false;
            }
        } catch (Exception e) {
            // On failure a fresh instance writes a one-line message PDF into the same response
            // stream, and the method falls through to return false.
            String errmsg = "输出PDF:" + fileName + "至Servlet失败！" + e.getMessage();
            logger.fatal(errmsg, e);
            this.addErrorMessage(errmsg);
            PDFDocument pdf = new PDFDocument();
            pdf.createMsgPdf(response.getOutputStream(), "输出PDF至Servlet失败，请检查文件路径是否正确！");
        } finally {
            // Both streams are closed here on every path, including the response output stream.
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

        }

        return false;
    }

    public boolean openTemplate(String strFile, String strDestFileName) {
        try {
            if (strFile != null && strFile.trim().length() > 0) {
                // The extension check is case-sensitive, so a template named ".PDF" is rejected.
                if (!(new File(strFile)).exists() || !strFile.endsWith(".pdf")) {
                    logger.fatal("[PDF Document]模板路径 " + strFile + " 不存在。");
                    return false;
                }

                // Missing parent directories of the destination are created so that the
                // FileOutputStream below can open the file.
                String strParentPath = (new File(strDestFileName)).getParent();
                if (strParentPath != null) {
                    File dir = new File(strParentPath);
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }
                }

                logger.info("[PDF Document]模板路径：" + strFile + " 生成后路径：" + strDestFileName);
                FileOutputStream fos = new FileOutputStream(strDestFileName);
                try {
                    this.m_objPdfStamper = new PdfStamper(new PdfReader(strFile), fos);
                } catch (Exception e) {
                    fos.close();
                    (new File(strDestFileName)).delete();
                    throw e;
                }
                this.m_objAcroFields = this.m_objPdfStamper.getAcroFields();
                return true;
            }

            // Only the blank-path case records to the error buffer; the other failures are only
            // logged.
            this.m_sbufErrorMessage = null;
            this.addErrorMessage("没有指定目标文件。");
        } catch (Exception e) {
            logger.error("[PDF Document]打开模板：" + strFile + " 失败！", e);
        }

        return false;
    }

    public boolean close() {
        try {
            if (this.m_objPdfStamper != null) {
                // Flattening turns the filled fields into static page content; closing the stamper
                // writes the destination file. The null check makes a second call do nothing, and
                // the method returns true even when closing throws.
                this.m_objPdfStamper.setFormFlattening(true);
                this.m_objPdfStamper.close();
                this.m_objPdfStamper = null;
            }
        } catch (Exception e) {
            logger.fatal("关闭PDF异常。", e);
        }

        return true;
    }

    /**
     * Builds a one-page PDF holding str as a single bold, 10pt, red paragraph in the STSong-Light
     * CJK font; returns the writer, or null if the writer could not be created.
     */
    public PdfWriter createMsgPdf(OutputStream out, String str) {
        PdfWriter writer = null;

        try {
            Document document = new Document();
            writer = PdfWriter.getInstance(document, out);
            document.open();
            BaseFont bfontChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            Font fchnFont = new Font(bfontChinese, 10.0F, 1, Color.RED);
            Paragraph paragraph = new Paragraph(str, fchnFont);
            document.add(paragraph);
            document.close();
        } catch (Exception e) {
            logger.error("[PDF Document]创建消息提示 PDF 文件失败。", e);
        }

        return writer;
    }

    public String getErrorMessage() {
        return this.m_sbufErrorMessage != null ? this.m_sbufErrorMessage.toString() : "";
    }

    /**
     * Measures text at fFontSize on page 1 and returns the horizontal scale, as a percentage, that
     * makes it span fWidth; e.g. a width of 200 and a measured width of 250 give 200 / 250 × 100 =
     * 80. Returns 0 when the font cannot be loaded.
     */
    public float getZoomTextLength(String text, String strFontFile, float fFontSize, float fWidth) {
        float fResult = 0.0F;
        PdfContentByte cb = this.m_objPdfStamper.getOverContent(1);

        try {
            BaseFont bfontChinese = BaseFont.createFont(strFontFile, "Identity-H", false);
            cb.beginText();
            cb.setFontAndSize(bfontChinese, fFontSize);
            cb.setTextMatrix(100.0F, 100.0F);
            float fTextLength = cb.getEffectiveStringWidth(text, false);
            fResult = fWidth / fTextLength * 100.0F;
            cb.endText();
        } catch (DocumentException e) {
            logger.error("PDF Document]获取文本宽度失败：" + e.getMessage(), e);
        } catch (IOException e) {
            logger.error("[PDF Document]添加AcroField字体库失败。", e);
        }

        return fResult;
    }

    /**
     * Registers a font file, with Identity-H encoding and not embedded, as a substitution font for
     * field rendering. It throws ECException only when no form is open; font loading errors are
     * logged and not rethrown.
     */
    public void addAcroFieldsFont(String strFontFile) throws ECException {
        try {
            if (this.m_objAcroFields == null) {
                throw new ECException("[PDF Document]无法添加字体至Acro表单中，因为当前表单为NULL。");
            }

            BaseFont bfontChinese = BaseFont.createFont(strFontFile, "Identity-H", false);
            this.m_objAcroFields.addSubstitutionFont(bfontChinese);
        } catch (IOException e) {
            logger.error("[PDF Document]添加AcroField字体库失败，", e);
        } catch (DocumentException e) {
            logger.error("PDF Document]添加字体库失败，原因：" + e.getMessage(), e);
        }

    }

    /**
     * Lays text into the box (x, y)–(xEnd, yEnd) on the given page with ColumnText, wrapping
     * lines; text that does not fit the box is not drawn. Style 1 is bold.
     */
    public boolean addText(String text, String strFontFile, float x, float y, float xEnd, float yEnd, int nPageNumber, float fFontSize, boolean isBold) {
        PdfContentByte cb = this.m_objPdfStamper.getOverContent(nPageNumber);

        try {
            BaseFont bfontChinese = BaseFont.createFont(strFontFile, "Identity-H", false);
            Font fchnFont = null;
            if (isBold) {
                fchnFont = new Font(bfontChinese, fFontSize, 1);
            } else {
                fchnFont = new Font(bfontChinese, fFontSize);
            }

            ColumnText ct = new ColumnText(cb);
            ct.setSimpleColumn(x, y, xEnd, yEnd);
            ct.addText(new Chunk(text, fchnFont));
            ct.go();
            return true;
        } catch (DocumentException e) {
            logger.error("PDF Document]添加字体库失败，原因：" + e.getMessage(), e);
        } catch (IOException e) {
            logger.error("[PDF Document]添加AcroField字体库失败，", e);
        }

        return false;
    }

    /**
     * Scales the chunk horizontally so its width becomes nZoomLength points; e.g. a natural width
     * of 50 and an nZoomLength of 100 give a factor of 2.0, doubling the width.
     */
    public boolean addZoomText(String text, String strFontFile, float x, float y, float xEnd, float yEnd, int nZoomLength, int nPageNumber, float fFontSize, boolean isBold) {
        PdfContentByte cb = this.m_objPdfStamper.getOverContent(nPageNumber);

        try {
            BaseFont bfontChinese = BaseFont.createFont(strFontFile, "Identity-H", false);
            Font fchnFont = null;
            if (isBold) {
                fchnFont = new Font(bfontChinese, fFontSize, 1);
            } else {
                fchnFont = new Font(bfontChinese, fFontSize);
            }

            ColumnText ct = new ColumnText(cb);
            ct.setSimpleColumn(x, y, xEnd, yEnd);
            Chunk chunk = new Chunk(text, fchnFont);
            float fCurLength = chunk.getWidthPoint();
            float fZoomR = (float)nZoomLength / fCurLength;
            chunk.setHorizontalScaling(fZoomR);
            ct.addText(chunk);
            ct.go();
            return true;
        } catch (DocumentException e) {
            logger.error("PDF Document]固定范围类输出文本失败：" + e.getMessage(), e);
        } catch (IOException e) {
            logger.error("[PDF Document]添加AcroField字体库失败。", e);
        }

        return false;
    }

    /**
     * Appends every page of each listed file, in array order, into mergedFile; null entries and
     * paths that do not exist are skipped. Any exception is logged and rethrown as ECException.
     */
    public static void mergePdf(String[] files, String mergedFile) throws ECException {
        try {
            if (files != null && files.length > 0) {
                Document document = new Document();
                PdfCopy copy = new PdfCopy(document, new FileOutputStream(mergedFile));
                document.open();
                try {

                for (int i = 0; i < files.length; ++i) {
                    String file = files[i];
                    if (file != null && (new File(file)).exists()) {
                        PdfReader reader = new PdfReader(file);
                        int n = reader.getNumberOfPages();

                        for (int j = 1; j <= n; ++j) {
                            PdfImportedPage page = copy.getImportedPage(reader, j);
                            copy.addPage(page);
                        }
                    }
                }
                } finally {
                    // Closed in finally so the output document is finished even when reading a
                    // source file fails.
                    document.close();
                }
            } else {
                // A null or empty list only logs and creates no output file.
                logger.fatal("[PDF Document]合并PDF失败，未找到任何需要合并的PDF文件。");
            }
        } catch (Exception e) {
            logger.error("合并PDF文件出错！异常信息：" + e.getMessage(), e);
            throw new ECException("合并PDF文件出错！");
        }

    }

    /**
     * True only for a non-empty key, an open form, and a field item found under that key.
     */
    public boolean hasKey(String key) {
        boolean rtn = false;
        if (key != null && key.length() > 0 && this.m_objAcroFields != null) {
            HashMap fields = this.m_objAcroFields.getFields();
            if (fields != null && this.m_objAcroFields.getFieldItem(key) != null) {
                rtn = true;
            }
        }

        return rtn;
    }

    public boolean updateBookMark(String strKey, String strValue) {
        boolean bResult = false;
        // The first call loads the configured fonts as substitution fonts, so that setField can
        // render characters missing from a field's own font.
        if (this.m_nNumDefaultFontFile == -1) {
            this.m_nNumDefaultFontFile = this.addDefaultFont();
        }

        try {
            if (this.m_objAcroFields != null && this.hasKey(strKey)) {
                // Returns setField's result; it stays false when no form is open, the field is
                // absent, or setting it throws.
                bResult = this.m_objAcroFields.setField(strKey, strValue);
            } else if (this.m_objAcroFields == null) {
                logger.fatal("[PDF Document]更新域 " + strKey + " AcroFields为空。");
            } else {
                logger.fatal("[PDF Document]更新域 " + strKey + " 不存在。");
            }
        } catch (Exception e) {
            logger.error("[PDF Document]更新指定域：" + strKey + " 值：" + strValue + " 失败！", e);
        }

        return bResult;
    }

    /**
     * Draws an image centred inside the first widget of a form field. positions holds the page
     * number, then the lower-left x and y, then the upper-right x and y.
     */
    public boolean updateImageBookMark(String strKey, String strFileName) {
        boolean bResult = false;

        try {
            if (!(new File(strFileName)).exists()) {
                logger.fatal("[PDF Document]更新图片域" + strKey + " 图片 [" + strFileName + "] 不存在。");
            } else if (this.m_objAcroFields != null && this.hasKey(strKey)) {
                float[] positions = this.m_objAcroFields.getFieldPositions(strKey);
                Rectangle rect = new Rectangle(positions[1], positions[2], positions[3], positions[4]);
                Image img = Image.getInstance(strFileName);
                if (img == null) {
                    logger.fatal("[PDF Document]更新图片域 " + strKey + " 获取图片 " + strFileName + " 失败");
                    return bResult;
                }

                // Scaling keeps the aspect ratio; e.g. a 100×50 field and a 200×200 image give a
                // 50×50 image, placed 25 points right of the field's left edge and 0 points above
                // its bottom.
                img.scaleToFit(rect.getWidth(), rect.getHeight());
                float x = positions[1] + (rect.getWidth() - img.getScaledWidth()) / 2.0F;
                float y = positions[2] + (rect.getHeight() - img.getScaledHeight()) / 2.0F;
                img.setAbsolutePosition(x, y);
                // The image goes on the page's over-content, above the field; the field itself is
                // left unchanged.
                PdfContentByte cb = this.m_objPdfStamper.getOverContent((int)positions[0]);
                cb.addImage(img);
                bResult = true;
            } else {
                logger.fatal("[PDF Document]更新图片域 " + strKey + " 不存在。");
            }
        } catch (Exception e) {
            logger.error("更新指定图片域" + strKey + " 值：" + strFileName + " 失败！异常信息：" + e.getMessage(), e);
        }

        return bResult;
    }

    /**
     * Starts the buffer on the first message and puts CRLF before each later one.
     */
    private void addErrorMessage(String message) {
        if (this.m_sbufErrorMessage == null) {
            this.m_sbufErrorMessage = new StringBuffer();
        } else {
            this.m_sbufErrorMessage.append("\r\n");
        }

        this.m_sbufErrorMessage.append(message);
    }

    /**
     * Reads system.pdf.font.file1, file2, … in order until a key is missing or blank, and counts
     * each font for which addAcroFieldsFont did not throw ECException.
     */
    private int addDefaultFont() {
        int index = 1;
        int nResult = 0;

        for (String strFontFile = Configuration.get("system.pdf.font.file" + index, (String)null); strFontFile != null && strFontFile.trim().length() > 0; strFontFile = Configuration.get("system.pdf.font.file" + index, (String)null)) {
            try {
                this.addAcroFieldsFont(strFontFile.trim());
                ++nResult;
            } catch (ECException e) {
                logger.fatal("加载第" + index + "个PDF字体文件异常：" + strFontFile.trim());
            }

            ++index;
        }

        return nResult;
    }

    /**
     * Loads a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
