/*
 * Renders text as a Code 39 barcode bitmap file with barcode4j. The long makeBarCode checks and
 * normalises the text, configures a Code39Bean, writes the image through a BitmapCanvasProvider
 * and reports the outcome as a boolean. Exceptions are logged rather than thrown. The two-argument
 * overload only supplies fixed rendering settings.
 */
package com.ecommerce.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class BarCode
{
    private static final Logger logger;
    /**
     * Caches the Class object used to obtain the logger in the static initialiser.
     */
    static Class barCodeClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can be
     * called from the static initialiser.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static void main(String[] args) {
    }

    public static boolean makeBarCode(final String text, final File imageFile, final String format, final int resolution, final String fontName, final double wideFactor, final double fontSize, final double moduleWidth, final double barHeight, final boolean doQuietZone, final boolean displayStartStop, final boolean displayChecksum) {
        String memoText;
        // memoText is assigned only when text is non-null. Null, blank, or the word "null" in any
        // letter case yields false before any file is touched.
        if (imageFile == null || text == null || (memoText = text.trim()).length() == 0 || memoText.equalsIgnoreCase("null")) {
            return false;
        }
        try {
            final File parentDir = imageFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            // Only the first hyphen is removed; for example, "12-34-5" becomes "1234-5".
            if (memoText.indexOf("-") != -1) {
                memoText = memoText.replaceFirst("-", "");
            }
            // For the text "AB" this builds "        *    A   B    *        ", so the pattern
            // becomes "AB" followed by that string.
            final StringBuffer strInf = new StringBuffer("        *    ");
            for (int i = 0; i < memoText.length(); ++i) {
                strInf.append(memoText.substring(i, i + 1)).append("   ");
            }
            strInf.append(" *        ");
            final Code39Bean bean = new Code39Bean();
            bean.setWideFactor(wideFactor);
            ((AbstractBarcodeBean) bean).doQuietZone(doQuietZone);
            bean.setDisplayStartStop(displayStartStop);
            bean.setDisplayChecksum(displayChecksum);
            ((AbstractBarcodeBean) bean).setFontSize(fontSize);
            ((AbstractBarcodeBean) bean).setModuleWidth(moduleWidth);
            ((AbstractBarcodeBean) bean).setBarHeight(barHeight);
            ((AbstractBarcodeBean) bean).setFontName(fontName);
            ((AbstractBarcodeBean) bean).setPattern(new StringBuffer(String.valueOf(memoText)).append(strInf).toString());
            final OutputStream out = new FileOutputStream(imageFile);
            try {
            // Writes to the open stream at the requested resolution, with antialiasing off and
            // orientation 0.
            final BitmapCanvasProvider canvas = new BitmapCanvasProvider(out, format, resolution, 12, false, 0);
            bean.generateBarcode(canvas, memoText);
            // finish() completes the image on the stream, so it must run before the stream is
            // closed in the finally block.
            canvas.finish();
            }
            finally {
                out.close();
            }
            return true;
        }
        catch (Exception e) {
            ((Category) BarCode.logger).fatal(new StringBuffer("生成证书条码异常!").append(e.getMessage()).toString(), e);
            return false;
        }
    }
    
    public static boolean makeBarCode(final String code, final String path) {
        final File imageFile = new File(path);
        // Always writes a 200 dpi JPEG with fixed font, size, module width, bar height and Code 39
        // options; the file is created at path.
        return makeBarCode(code, imageFile, "image/jpeg", 200, "courbd", 3.0, 3.2, 0.295, 10.0, false, true, true);
    }
    
    static {
        logger = Logger.getLogger((BarCode.barCodeClass == null) ? (BarCode.barCodeClass = classForName("com.ecommerce.util.BarCode")) : BarCode.barCodeClass);
    }
}
