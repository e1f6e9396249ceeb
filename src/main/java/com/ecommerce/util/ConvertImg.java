/*
 * Resizes images and converts them to JPEG on disk. The protected six-argument changeDimension
 * does all resizing: it checks the two paths, reads the source with ImageIO, works out the target
 * size from explicit dimensions or from ratios, and either copies the file unchanged or redraws it
 * into an RGB image written by AnimatedGifEncoder for GIF sources or by a Jimi writer otherwise.
 * The four-argument changeDimension and changeDimensionByRatio feed it fixed sizes or ratios
 * respectively. getPicWH reads only the size, toJPG re-encodes through Jimi at quality 100, and
 * failures in changeDimension and toJPG surface as ECException.
 */
package com.ecommerce.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class ConvertImg 
{
	 /**
     * 日志记录器
     * */
    public static final Logger logger =
        Logger.getLogger((ConvertImg.convertImgClass != null)
                         ? ConvertImg.convertImgClass
                         : (ConvertImg.convertImgClass =
                            classForName("com.ecommerce.util.ConvertImg")));
    /**
     * Caches the Class object loaded by name for the logger, which is built from the Class itself
     * rather than from its name.
     */
    static Class convertImgClass;

    /**
     * A zero dimension keeps the original size on that axis, since the ratios passed on are 1.0;
     * for an 800x600 source, (0, 200) gives 800x200, so the aspect ratio is not preserved.
     */
    public static void changeDimension(String source, String target,
            double destWidth, double destHeight) throws ECException
    {
        changeDimension(source, target, destWidth, destHeight, 1.0, 1.0);
    }

    protected static void changeDimension(String source, String target,
            double destWidth, double destHeight,
            double widthRatio, double heightRatio)
        throws ECException
    {
        if (source == null || source.length() == 0) {
            throw new ECException("源图片文件不存在");
        }

        if ( ! (new File(source)).exists()) {
            throw new ECException("源图片文件不存在");
        }

        if (target == null || target.length() == 0) {
            throw new ECException("目标图片文件不能为空");
        }

        // Only identical strings are refused; two different spellings of the same file pass this
        // check.
        if (source.equals(target)) {
            throw new ECException("源图片文件与目标图片文件不能相同");
        }

        try {
            File sourceFile = new File(source);
            File destFile = new File(target);
            Image src = ImageIO.read(sourceFile);
            // The Jimi writer is created from the target path before the size check, so it is
            // built even when the file is then copied or written as GIF.
            JimiWriter writer = Jimi.createJimiWriter(destFile.getAbsolutePath());
            int oldHeight = src.getHeight(null);
            int oldWidth = src.getWidth(null);
            // A zero dimension is derived from the ratio: an 800-pixel width with widthRatio 0.5
            // gives 400.0.
            destWidth = destWidth == 0 ? oldWidth * widthRatio : destWidth;
            destHeight = destHeight == 0 ? oldHeight * heightRatio : destHeight;
            // The casts truncate, so 333.7 becomes 333.
            int newWidth = (int) destWidth;
            int newHeight = (int) destHeight;

            // Compared before truncation, so only an exact match copies the file; the copy keeps
            // the source's format whatever the target name says.
            if (oldHeight == destHeight && oldWidth == destWidth) {
                FileUtils.copyFile(sourceFile, destFile);
                return;
            }

            // TYPE_INT_RGB has no alpha channel, so transparency is lost, and drawImage stretches
            // the image to exactly newWidth by newHeight.
            BufferedImage tag = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
            tag.getGraphics().drawImage(src, 0, 0, newWidth, newHeight, null);

            // The encoder is chosen by the source's extension, not the target's: any source ending
            // in "gif" in any case is written to the target path as a single-frame GIF.
            if (source.toLowerCase().trim().endsWith("gif")) {
                AnimatedGifEncoder age = new AnimatedGifEncoder();
                age.start(destFile.getAbsolutePath());
                age.addFrame(tag);
                age.finish();
            }
            else {
                writer.setSource(tag);
                writer.putImage(destFile.getAbsolutePath());
            }

            logger.info("图片：" + source + "缩放为：" + target + "成功");
        }
        catch (Exception e) {
            // Every failure, including a null from ImageIO.read for an unreadable format, becomes
            // an ECException carrying only the message, not the original exception.
            throw new ECException("图片缩放异常，" + e.getMessage());
        }
    }

    /**
     * 根据压缩比率压缩图片
     *
     * @param source
     *            源文件路径
     * @param target
     *            目标文件路径
     * @param widthRatio
     *            宽缩小比率
     * @param heightRatio
     *            高缩小比率
     * @throws ECException
     */

    public static void changeDimensionByRatio(String source, String target,
            double widthRatio, double heightRatio)
        throws ECException
    {
        // A missing ratio borrows the other: (0, 0.5) becomes (0.5, 0.5), while (0, 0) is rejected
        // below.
        if (widthRatio == 0) {
            widthRatio = heightRatio;
        }

        if (heightRatio == 0) {
            heightRatio = widthRatio;
        }

        if (heightRatio == 0 || widthRatio == 0) {
            throw new ECException("图片压缩比率不能全为0");
        }

        // Zero dimensions make changeDimension derive both sizes from the ratios.
        changeDimension(source, target, 0, 0, widthRatio, heightRatio);
    }
    /**
     * Converts ClassNotFoundException to NoClassDefFoundError so it can be used in the logger's
     * field initializer.
     */
    static  Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }

    }

    /**
     * 某个图片的宽高分辨
     * @param picPath
     * @return
     */
    public static double[] getPicWH(String picPath){
        // Returns {0.0, 0.0} for an empty or missing path or a read error; that zero pair is the
        // only sign of failure to the caller.
        double[] wh = new double[2];
        if (picPath == null || picPath.length() == 0) {
            return wh;
        }
        if ( ! (new File(picPath)).exists()) {
            return wh;
        }
        try
        {
            File sourceFile = new File(picPath);
            Image src = ImageIO.read(sourceFile);
            int oldWidth = src.getWidth(null);
            int oldHeight = src.getHeight(null);
            wh[0] = oldWidth;
            wh[1] = oldHeight;
        }catch(Exception e){
            logger.error("读取图片异常",e);
        }
        return wh;
    }


    public static void toJPG(String source, String target)
        throws ECException
    {
        // Unlike changeDimension, a whitespace-only source is rejected here because of the trim.
        if (source == null || source.trim().equals("")) {
            throw new ECException("源图片文件不存在");
        }

        if ( ! (new File(source)).exists()) {
            throw new ECException("源图片文件不存在");
        }

        if (target == null || target.length() == 0) {
            throw new ECException("目标图片文件不能为空");
        }

        if (source.equals(target)) {
            throw new ECException("源图片文件与目标图片文件不能相同");
        }

        try {
            JPGOptions opts = new JPGOptions();
            // load the source
            ImageProducer img = Jimi.getImageProducer(source);
            // create the writer
            JimiWriter writer = Jimi.createJimiWriter(target);
            // Quality 100 is the highest JPEG quality setting; the options take effect once
            // attached to the writer below.
            opts.setQuality(100);
            // associate the source with the writer
            writer.setSource(img);
            // associate the output options with the writer
            writer.setOptions(opts);
            // write the output file synchronously
            writer.putImage(target);

            logger.info("图片：" + source + "转换为：" + target + "成功");
        }
        catch (JimiException e) {
            // Only JimiException is wrapped; runtime exceptions from Jimi reach the caller
            // unchanged.
            throw new ECException("图片转换为JPG格式异常" + e.getMessage());
        }
    }


}
