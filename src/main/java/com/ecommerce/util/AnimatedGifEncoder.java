/*
 * Writes an animated GIF file frame by frame through the javax.imageio GIF writer. start opens the
 * output stream, the writer and a write sequence. addFrame edits each frame's default metadata and
 * appends the frame, and finish ends the sequence. The writer and output fields are null while the
 * encoder is closed, and the checks on them enforce that order. close resets both fields, so after
 * finish or a failed start the same encoder can be started again.
 */
package com.ecommerce.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;

/**
 * GIF 文件编码器：start 打开输出文件，每次 addFrame 写入一帧，finish 结束并关闭文件。
 * Written over javax.imageio's GIF writer. The first frame sets the picture size; each frame shows
 * without delay and the sequence loops forever. Failures are thrown as UncheckedIOException (or
 * IllegalStateException when called out of order), so the callers' catch blocks report them.
 */
public class AnimatedGifEncoder {

	private static final Logger logger = Logger.getLogger(AnimatedGifEncoder.class);

	private static final String METADATA_FORMAT = "javax_imageio_gif_image_1.0";

	private ImageWriter m_objWriter = null;
	private ImageOutputStream m_objOutput = null;
	private int m_nFrameCount = 0;

	public AnimatedGifEncoder() {
	}

	/**
	 * 开始写入指定的 GIF 文件（已存在时被替换）。
	 */
	public void start(String strFile) {
		if (m_objOutput != null) {
			throw new IllegalStateException("GIF 编码器已经打开");
		}
		try {
			File file = new File(strFile);
			// An existing file is removed first so the sequence goes into a new file; a file that
			// cannot be removed fails the start.
			if (file.exists() && !file.delete()) {
				throw new IOException("无法替换文件：" + file.getAbsolutePath());
			}
			m_objOutput = ImageIO.createImageOutputStream(file);
			if (m_objOutput == null) {
				throw new IOException("无法写入文件：" + file.getAbsolutePath());
			}
			m_objWriter = (ImageWriter) ImageIO.getImageWritersByFormatName("gif").next();
			m_objWriter.setOutput(m_objOutput);
			m_objWriter.prepareWriteSequence(null);
			m_nFrameCount = 0;
		} catch (IOException e) {
			// Releases whatever was already opened, leaving the encoder closed so start can be
			// retried.
			close();
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 写入一帧。
	 */
	public void addFrame(BufferedImage image) {
		if (m_objWriter == null) {
			throw new IllegalStateException("GIF 编码器未打开");
		}
		if (image == null) {
			throw new IllegalArgumentException("帧图像为空");
		}
		try {
			ImageWriteParam param = m_objWriter.getDefaultWriteParam();
			IIOMetadata metadata = m_objWriter.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			// getAsTree gives a DOM tree; edits to it reach the metadata only through setFromTree
			// below.
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(METADATA_FORMAT);
			IIOMetadataNode control = child(root, "GraphicControlExtension");
			// disposalMethod none leaves each frame in place for the next one to draw over, and
			// with transparentColorFlag FALSE the index set below is ignored.
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", "0");
			control.setAttribute("transparentColorIndex", "0");
			// Only the first frame carries the loop block, so it appears once; the count rises
			// only after a successful write, so after a failed first frame the next one adds it.
			if (m_nFrameCount == 0) {
				// NETSCAPE2.0 loop block: sub-block 1, loop count 0 = forever.
				IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
				app.setAttribute("applicationID", "NETSCAPE");
				app.setAttribute("authenticationCode", "2.0");
				app.setUserObject(new byte[] { 1, 0, 0 });
				child(root, "ApplicationExtensions").appendChild(app);
			}
			metadata.setFromTree(METADATA_FORMAT, root);
			m_objWriter.writeToSequence(new IIOImage(image, null, metadata), param);
			m_nFrameCount++;
		} catch (IOException e) {
			// The writer and file stay open after a failed frame; finish still closes them.
			logger.error("写入 GIF 帧失败：" + e.getMessage(), e);
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 结束写入并关闭文件。没有写入任何帧时不成为有效的 GIF 文件。
	 */
	public void finish() {
		if (m_objWriter == null) {
			throw new IllegalStateException("GIF 编码器未打开");
		}
		try {
			// With no frames this is reported as an error, and the finally block still closes the
			// file.
			if (m_nFrameCount == 0) {
				throw new IOException("GIF 文件没有任何帧");
			}
			m_objWriter.endWriteSequence();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			close();
		}
	}

	/**
	 * Each resource is released once and its field nulled; a close error is only logged, so it
	 * does not replace the exception that start or finish is throwing.
	 */
	private void close() {
		if (m_objWriter != null) {
			m_objWriter.dispose();
			m_objWriter = null;
		}
		if (m_objOutput != null) {
			try {
				m_objOutput.close();
			} catch (IOException e) {
				logger.error("关闭 GIF 文件失败：" + e.getMessage(), e);
			}
			m_objOutput = null;
		}
	}

	/** The named child node of the metadata tree, added when missing. */
	private static IIOMetadataNode child(IIOMetadataNode root, String strName) {
		// Matches direct children by name, ignoring case; a missing child is appended, so callers
		// always get a node to edit.
		for (int i = 0; i < root.getLength(); i++) {
			if (root.item(i).getNodeName().equalsIgnoreCase(strName)) {
				return (IIOMetadataNode) root.item(i);
			}
		}
		IIOMetadataNode node = new IIOMetadataNode(strName);
		root.appendChild(node);
		return node;
	}
}
