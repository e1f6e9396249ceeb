/* Stand-in for the image codec library's JimiWriter (not available): written from this project's
 * callers. It encodes its source image with the javax.imageio writer of the format chosen by
 * Jimi.createJimiWriter; JPEG takes the quality of JPGOptions. */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JimiWriter {

	/** The ImageIO format name, e.g. "jpeg", "png". */
	private final String m_strFormat;
	private BufferedImage m_objImage;
	private JPGOptions m_objOptions;

	JimiWriter(String strFormat) {
		m_strFormat = strFormat;
	}

	public void setSource(Image image) {
		m_objImage = image == null ? null : (image instanceof BufferedImage ? (BufferedImage) image : grab(image));
	}

	public void setSource(ImageProducer producer) {
		m_objImage = producer == null ? null : grab(Toolkit.getDefaultToolkit().createImage(producer));
	}

	public void setOptions(JPGOptions options) {
		m_objOptions = options;
	}

	/** Encodes the source into the file, replacing it. No source, or an image the encoder refuses, fails. */
	public void putImage(String strFile) throws JimiException {
		if (m_objImage == null) {
			throw new JimiException("no image to write to " + strFile);
		}
		BufferedImage image = m_objImage;
		// JPEG and BMP have no alpha channel: the picture is laid on white first.
		if (image.getColorModel().hasAlpha() && (m_strFormat.equals("jpeg") || m_strFormat.equals("bmp") || m_strFormat.equals("wbmp"))) {
			image = toRGB(image);
		}
		Iterator writers = ImageIO.getImageWritersByFormatName(m_strFormat);
		if (!writers.hasNext()) {
			throw new JimiException("no encoder for " + m_strFormat);
		}
		ImageWriter writer = (ImageWriter) writers.next();
		File file = new File(strFile);
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			if (out == null) {
				throw new JimiException("cannot write " + strFile);
			}
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (m_strFormat.equals("jpeg") && m_objOptions != null && m_objOptions.getQuality() >= 0) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(m_objOptions.getQuality() / 100f);
			}
			writer.write(null, new IIOImage(image, null, null), param);
		} catch (IOException | IllegalArgumentException e) {
			throw new JimiException("writing " + strFile + " failed: " + e.getMessage(), e);
		} finally {
			writer.dispose();
		}
	}

	/** The image's pixels as an ARGB image; null when it delivers none. */
	private static BufferedImage grab(Image source) {
		PixelGrabber grabber = new PixelGrabber(source, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels() || grabber.getWidth() <= 0 || grabber.getHeight() <= 0) {
				return null;
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		int nWidth = grabber.getWidth();
		int nHeight = grabber.getHeight();
		BufferedImage image = new BufferedImage(nWidth, nHeight, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, nWidth, nHeight, (int[]) grabber.getPixels(), 0, nWidth);
		return image;
	}

	private static BufferedImage toRGB(BufferedImage image) {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rgb;
	}
}
