/*
 * Reads, resizes and converts images on disk and reports their size, dimensions and type from a
 * file or a byte array. The resize overloads all end in one method that checks the paths, works
 * out the target size from fixed values or ratios, and then copies the file unchanged, writes one
 * GIF frame, or writes through a Jimi writer. Image details come from one private method that
 * decodes with ImageIO to get the dimensions and tests fixed header bytes to name the type. The
 * two JPG conversions feed a Jimi image producer into a writer set to quality 100. Failures
 * surface as ECException, except in getPicWH, which returns zeros instead.
 */
package com.ecommerce.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 图片工具类 <code>ImageUtils</code>
 */
public class ImageUtils
{
	/**
	 * Holds the class object for the logger; it is filled by the logger initializer on first use.
	 */
	static Class imageUtilsClass;

	/**
	 * The ternary loads this class through classForName once and caches it in imageUtilsClass.
	 */
	public static final Logger logger = Logger.getLogger(imageUtilsClass == null ? (imageUtilsClass = classForName("com.ecommerce.util.ImageUtils")) : imageUtilsClass);

	/**
	 * 修改图片大小。
	 * 
	 * @param srcFile
	 *            源图片
	 * @param destFile
	 *            修改之后的图片
	 * @param width
	 *            修改之后的宽度(单位为px)
	 * @param height
	 *            修改之后的高度(单位为px)
	 * @throws ECException
	 */
	public static void changeDimension(String srcFile, String destFile, double width, double height) throws ECException
	{
		// Ratios of 1.0 only matter when width or height is 0, so a zero keeps that side at its
		// source size: 800x600 with (0, 200) gives 800x200.
		changeDimension(srcFile, destFile, width, height, 1.0D, 1.0D);
	}

	/**
	 * 修改图片大小。
	 * 宽度或高度为0时，该方向按widthRatio或heightRatio缩放；不为0时，对应的比例被忽略。
	 * 
	 * @param srcFile
	 *            源图片
	 * @param destFile
	 *            修改之后的图片
	 * @param width
	 *            修改之后的宽度
	 * @param height
	 *            修改之后的高度
	 * @param widthRatio
	 *            宽度缩放比例
	 * @param heightRatio
	 *            高度缩放比例
	 * @throws ECException
	 */
	protected static void changeDimension(String srcFile, String destFile, double width, double height, double widthRatio, double heightRatio) throws ECException
	{
		// Source and target are both checked before any decoding, so bad paths fail with a message
		// and no exception is logged.
		if ((srcFile == null) || (srcFile.length() == 0) || (!new File(srcFile).exists()))
		{
			throw new ECException("源图片文件不存在");
		}
		if ((destFile == null) || (destFile.length() == 0))
		{
			throw new ECException("目标图片文件不能为空");
		}
		// This compares the raw strings, so two different spellings of the same file pass the
		// check.
		if (srcFile.equals(destFile))
		{
			throw new ECException("源图片文件与目标图片文件不能相同");
		}
		try
		{
			File oldFileObj = new File(srcFile);
			File newFileObj = new File(destFile);
			// ImageIO.read returns null when no reader fits, and the getWidth call below then
			// throws a NullPointerException, which is logged and wrapped by the catch.
			Image image = ImageIO.read(oldFileObj);
			// The writer is created from the destination path before the copy and GIF branches,
			// both of which return without using it.
			JimiWriter bmpWriter = Jimi.createJimiWriter(newFileObj.getAbsolutePath());
			double sourceWidth = image.getWidth(null);
			double sourceHeight = image.getHeight(null);
			// A zero width picks the ratio path: source width 800 with widthRatio 0.5 gives 400.
			double destWidth = width == 0.0D ? sourceWidth * widthRatio : width;
			double destHeight = height == 0.0D ? sourceHeight * heightRatio : height;
			// The cast truncates, so 300.7 becomes 300.
			int sourceWidthToInt = (int) destWidth;
			int sourceHeightToInt = (int) destHeight;
			// The unrounded doubles are compared, so an unchanged size copies the file bytes as
			// is, with no re-encoding.
			if ((sourceWidth == destWidth) && (sourceHeight == destHeight))
			{
				FileUtils.copyFile(oldFileObj, newFileObj);
				return;
			}
			// Type 1 is BufferedImage's RGB type without alpha; a truncated size of 0 makes this
			// constructor throw, and the catch wraps that.
			BufferedImage destImg = new BufferedImage(sourceWidthToInt, sourceHeightToInt, 1);
			destImg.getGraphics().drawImage(image, 0, 0, sourceWidthToInt, sourceHeightToInt, null);
			// The choice rests on the source file's suffix, not the destination's, and this branch
			// writes the scaled image as a single frame.
			if (srcFile.toLowerCase().trim().endsWith("gif"))
			{
				AnimatedGifEncoder e = new AnimatedGifEncoder();
				e.start(newFileObj.getAbsolutePath());
				e.addFrame(destImg);
				e.finish();
				return;
			}
			bmpWriter.setSource(destImg);
			bmpWriter.putImage(newFileObj.getAbsolutePath());
		} catch (Exception ex)
		{
			logger.fatal("图片缩放异常，" + ex.getMessage());
			throw new ECException(ex);
		}
	}

	/**
	 * 修改图片大小
	 * 
	 * @param SourceFile
	 *            源文件
	 * @param destFile
	 *            目标文件
	 * @param widthRatio
	 *            宽缩放比例
	 * @param heightRatio
	 *            高缩放比例
	 * @throws ECException
	 */
	public static void changeDimensionByRatio(String SourceFile, String destFile, double widthRatio, double heightRatio) throws ECException
	{
		// A zero ratio takes the other one, so (0, 0.5) becomes (0.5, 0.5); only (0, 0) still
		// leaves both at zero and is rejected.
		if (widthRatio == 0.0D)
			widthRatio = heightRatio;
		if (heightRatio == 0.0D)
			heightRatio = widthRatio;
		if ((heightRatio == 0.0D) || (widthRatio == 0.0D))
		{
			throw new ECException("图片压缩比率不能全为0");
		}
		// Passing 0 for width and height makes changeDimension use the ratios for both sides.
		changeDimension(SourceFile, destFile, 0.0D, 0.0D, widthRatio, heightRatio);
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the call can sit in the static
	 * field initializer.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * 获取src图片硬盘的图片信息
	 * 
	 * @param src
	 *            图片路径
	 * @return ImageModel
	 * @throws ECException
	 */
	public static ImageModel getImageModel(String src) throws ECException
	{
		// A null array makes the private overload read the bytes from the path.
		return getImageModel(src, null);
	}

	/**
	 * 获取图片的大小、长度、类型
	 * 
	 * @param src
	 *            硬盘路径
	 * @param imageData
	 *            字节数组
	 * @return ImageModel
	 * @throws ECException
	 */
	private static ImageModel getImageModel(String src, byte[] imageData) throws ECException
	{
		ImageModel ImageModel = new ImageModel();
		String imageExtendName = null;
		byte[] fileByte = null;
		int width = 0, hight = 0;
		try
		{
			// A non-empty array wins over the path; a null or empty array makes this read the
			// whole file into memory.
			fileByte = (imageData != null && imageData.length > 0) ? imageData : readFromFile(src);
			ByteArrayInputStream bais = new ByteArrayInputStream(fileByte);
			// A null result means no reader accepts the bytes; throwing IOException sends it
			// through the same log-and-wrap path as a failed read.
			BufferedImage bi = javax.imageio.ImageIO.read(bais);
			if (bi == null)
			{
				throw new IOException("无法识别的图片格式");
			}
			width = bi.getWidth();
			hight = bi.getHeight();
			// These tests run in order and the first match sets the type; if none matches, the
			// extension stays null while the size and dimensions are still set.
			if ((fileByte[0] == 71) && (fileByte[1] == 73) && (fileByte[2] == 70) && (fileByte[3] == 56) && ((fileByte[4] == 55) || (fileByte[4] == 57)) && (fileByte[5] == 97))
			{
				imageExtendName = "GIF";
			} else if (((fileByte[6] == 74) && (fileByte[7] == 70) && (fileByte[8] == 73) && (fileByte[9] == 70))
					|| ((fileByte[6] == 69) && (fileByte[7] == 120) && (fileByte[8] == 105) && (fileByte[9] == 102)))
			{
				imageExtendName = "JPG";
			} else
			{
				if ((fileByte[0] == 66) && (fileByte[1] == 77))
				{
					imageExtendName = "BMP";
				} else
				{
					if ((fileByte[1] == 80) && (fileByte[2] == 78) && (fileByte[3] == 71))
					{
						imageExtendName = "PNG";
					}
				}
			}
			// The size is the byte count as text: a 20480-byte image gives "20480".
			ImageModel.setImageSize(String.valueOf(fileByte.length));
			ImageModel.setImageExtendName(imageExtendName);
			ImageModel.setImageWidth(width);
			ImageModel.setImageHeight(hight);
		} catch (IOException e)
		{
			logger.error("获取图片信息失败", e);
			throw new ECException(e);
		}
		return ImageModel;
	}

	/**
	 * 获取src字节数组完整的图片信息内容
	 * 
	 * @param imageData
	 *            图片字节
	 * @return ImageModel
	 * @throws ECException
	 */
	public static ImageModel getImageModel(byte[] imageData) throws ECException
	{
		return getImageModel(null, imageData);
	}

	/**
	 * 读取图片长宽度
	 * 
	 * @param path
	 * @return double[]数组0:宽,1:高
	 */
	public static double[] getPicWH(String path)
	{
		// Both entries stay 0 when the path is missing or reading fails, so callers get {0, 0}
		// rather than an exception.
		double size[] = new double[2];
		if ((path == null) || (path.length() == 0) || (!new File(path).exists()))
		{
			return size;
		}
		try
		{
			File oldFileObj = new File(path);
			Image srcFile = ImageIO.read(oldFileObj);
			double sourceWidth = srcFile.getWidth(null);
			double sourceHight = srcFile.getHeight(null);
			size[0] = sourceWidth;
			size[1] = sourceHight;
		} catch (Exception e)
		{
			logger.error("读取图片异常", e);
		}
		return size;
	}

	/**
	 * Manual entry point that prints the detected type of one image file.
	 */
	public static void main(String[] args) throws ECException
	{
		ImageModel imageModel = getImageModel("E:\\photo\\smaile.jpg");
		System.out.println(imageModel.getImageExtendName());
	}

	/**
	 * 将图片文件内容读取为字节数组
	 * 
	 * @param fileName
	 * @return byte[]字节数组
	 * @throws IOException
	 */
	private static byte[] readFromFile(String fileName) throws IOException
	{
		InputStream is = new FileInputStream(fileName);
		// The buffer length comes from available(), and a single read call fills it.
		byte[] buf = new byte[is.available()];
		is.read(buf);
		is.close();
		return buf;
	}

	/**
	 * 转换为JPG格式
	 * 
	 * @param is
	 *            InputStream
	 * @param destPath
	 *            String
	 * @throws ECException
	 */
	public static void toJPG(InputStream is, String destPath) throws ECException
	{
		// Unlike the path overload, there is no source-equals-destination check, since the source
		// is a stream.
		if (is == null)
		{
			throw new ECException("源图片文件不存在");
		}
		if ((destPath == null) || (destPath.length() == 0))
		{
			throw new ECException("目标图片文件不能为空");
		}
		try
		{
			JPGOptions options = new JPGOptions();
			ImageProducer imp = Jimi.getImageProducer(is);
			JimiWriter writer = Jimi.createJimiWriter(destPath);
			// The options take effect only because they are attached to the writer before
			// putImage.
			options.setQuality(100);
			writer.setSource(imp);
			writer.setOptions(options);
			writer.putImage(destPath);
			// Logged only on success; failures are not logged here, and the wrapped message
			// carries only the original exception's text, not its cause.
			logger.debug("图片转换为：" + destPath + "成功");
		} catch (Exception ex)
		{
			throw new ECException("图片转换为JPG格式异常" + ex.getMessage());
		}
	}

	/**
	 * 转换为JPG格式
	 * 
	 * @param srcPath
	 *            String
	 * @param destPath
	 *            String
	 * @throws ECException
	 */
	public static void toJPG(String srcPath, String destPath) throws ECException
	{
		// Unlike changeDimension, this trims the path first, so a path of only spaces is rejected
		// too.
		if ((srcPath == null) || (srcPath.trim().equals("")) || (!new File(srcPath).exists()))
		{
			throw new ECException("源图片文件不存在");
		}
		if ((destPath == null) || (destPath.length() == 0))
		{
			throw new ECException("目标图片文件不能为空");
		}
		if (srcPath.equals(destPath))
		{
			throw new ECException("源图片文件与目标图片文件不能相同");
		}
		try
		{
			JPGOptions options = new JPGOptions();
			// Jimi reads straight from the path here, rather than from bytes loaded by this class.
			ImageProducer imp = Jimi.getImageProducer(srcPath);
			JimiWriter writer = Jimi.createJimiWriter(destPath);
			options.setQuality(100);
			writer.setSource(imp);
			writer.setOptions(options);
			writer.putImage(destPath);
		} catch (Exception ex)
		{
			throw new ECException("图片转换为JPG格式异常" + ex.getMessage());
		}
	}
}
