/* Stand-in for the image codec library's Jimi (not available): written from this project's callers
 * (util/ImageUtils, util/ConvertImg). It hands on to javax.imageio: images are read with ImageIO,
 * and a writer encodes in the format its file name's extension names. */
package com.sun.jimi.core;

import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.imageio.ImageIO;

public class Jimi {

	/**
	 * A writer for the format that the file name's extension names (jpg/jpeg, png, gif, bmp, wbmp,
	 * tif/tiff, in any case). An extension that no installed encoder takes is refused.
	 */
	public static JimiWriter createJimiWriter(String strFile) throws JimiException {
		if (strFile == null) {
			throw new JimiException("no file name given");
		}
		String strName = new File(strFile).getName();
		int nDot = strName.lastIndexOf('.');
		String strExt = nDot >= 0 ? strName.substring(nDot + 1).toLowerCase(Locale.ROOT) : "";
		String strFormat;
		if (strExt.equals("jpg") || strExt.equals("jpeg") || strExt.equals("jpe")) {
			strFormat = "jpeg";
		} else if (strExt.equals("tif")) {
			strFormat = "tiff";
		} else {
			strFormat = strExt;
		}
		if (strFormat.length() == 0 || !ImageIO.getImageWritersByFormatName(strFormat).hasNext()) {
			throw new JimiException("no encoder for the file type of " + strFile);
		}
		return new JimiWriter(strFormat);
	}

	/**
	 * The image the stream holds (any format ImageIO reads), or null when it holds none it can
	 * decode; a writer given null refuses to write. The stream is read but not closed.
	 */
	public static ImageProducer getImageProducer(InputStream in) {
		try {
			return in == null ? null : toProducer(ImageIO.read(in));
		} catch (IOException e) {
			return null;
		}
	}

	/** The image in the file, or null when the file is missing or holds no image ImageIO reads. */
	public static ImageProducer getImageProducer(String strFile) {
		try {
			return strFile == null ? null : toProducer(ImageIO.read(new File(strFile)));
		} catch (IOException e) {
			return null;
		}
	}

	private static ImageProducer toProducer(BufferedImage image) {
		return image == null ? null : image.getSource();
	}
}
