/* Stand-in for the business library's FileOperation (not available): written from this project's callers. */
package com.business.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * File helpers. The static ones work on path text; an instance does one file operation, keeps
 * the reason of its last failure (getErrorMessage) and, after listFile, the directories found.
 */
public class FileOperation
{
	private static final Logger logger = Logger.getLogger(FileOperation.class);

	/** Directory names found by the last listFile, in the order it returned them. */
	public String[] m_lstDir;

	/** Full paths of those directories, index-aligned with m_lstDir. */
	public String[] m_lstFullname;

	private String m_strErrorMessage;

	public FileOperation()
	{
	}

	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}

	/** Last element of a path or URL, without a "?query" part. */
	public static String getFileNameFromStr(String strPath)
	{
		if (strPath == null) return "";
		int nIndex = strPath.indexOf('?');
		if (nIndex >= 0) strPath = strPath.substring(0, nIndex);
		return lastElement(strPath);
	}

	/** Extension without the dot; "" when there is none. */
	public static String getFileExtFromStr(String strPath)
	{
		if (strPath == null) return "";
		String strName = lastElement(strPath);
		int nIndex = strName.lastIndexOf('.');
		return nIndex < 0 ? "" : strName.substring(nIndex + 1);
	}

	/** Last element of a path without its extension. */
	public static String getFileNameWithNoExtFromStr(String strPath)
	{
		if (strPath == null) return "";
		String strName = lastElement(strPath);
		int nIndex = strName.lastIndexOf('.');
		return nIndex < 0 ? strName : strName.substring(0, nIndex);
	}

	/**
	 * Replaces the characters not allowed in a file name (* ? " < > | : and control characters)
	 * with '_'. Separators are kept, so a full path stays a path; so is the colon of a drive
	 * letter ("C:\").
	 */
	public static String getValidFileName(String strPath)
	{
		if (strPath == null) return null;
		StringBuffer sb = new StringBuffer(strPath.length());
		for (int i = 0; i < strPath.length(); i++)
		{
			char c = strPath.charAt(i);
			if (c < ' ' || "*?\"<>|".indexOf(c) >= 0 || (c == ':' && !(i == 1 && Character.isLetter(strPath.charAt(0)))))
				sb.append('_');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Writes the files into a new zip file, each entry under its own file name. */
	public static boolean zipFiles(String strZipFile, String[] arrFile)
	{
		File fileZip = new File(strZipFile);
		ZipOutputStream zos = null;
		try
		{
			if (fileZip.getParentFile() != null) FileUtils.forceMkdir(fileZip.getParentFile());
			zos = new ZipOutputStream(new FileOutputStream(fileZip));
			for (int i = 0; arrFile != null && i < arrFile.length; i++)
			{
				File file = new File(arrFile[i]);
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream is = new FileInputStream(file);
				try
				{
					IOUtils.copy(is, zos);
				}
				finally
				{
					is.close();
				}
				zos.closeEntry();
			}
			zos.close();
			return true;
		}
		catch (IOException e)
		{
			logger.error("压缩文件失败：" + strZipFile, e);
			IOUtils.closeQuietly(zos);
			return false;
		}
	}

	/** Copies a file; a destination ending with a separator, or an existing directory, receives it under its own name. */
	public boolean copyFile(String strSrc, String strDest)
	{
		try
		{
			File fileDest = new File(strDest);
			if (endsWithSeparator(strDest) || fileDest.isDirectory())
				FileUtils.copyFileToDirectory(new File(strSrc), fileDest);
			else
				FileUtils.copyFile(new File(strSrc), fileDest);
			return true;
		}
		catch (IOException e)
		{
			return fail("复制文件失败：" + strSrc + " -> " + strDest, e);
		}
	}

	/** Moves a file, replacing an existing destination file. */
	public boolean moveFile(String strSrc, String strDest)
	{
		try
		{
			File fileDest = new File(strDest);
			if (fileDest.isFile()) FileUtils.forceDelete(fileDest);
			FileUtils.moveFile(new File(strSrc), fileDest);
			return true;
		}
		catch (IOException e)
		{
			return fail("移动文件失败：" + strSrc + " -> " + strDest, e);
		}
	}

	/** Deletes a file or a whole directory tree; true when nothing is left at the path. */
	public boolean delete(String strPath)
	{
		File file = new File(strPath);
		if (!file.exists()) return true;
		try
		{
			FileUtils.forceDelete(file);
			return true;
		}
		catch (IOException e)
		{
			return fail("删除文件失败：" + strPath, e);
		}
	}

	/**
	 * Creates the directory at the path, with its parents ("data/Order" makes data/Order). Only a
	 * path whose last element has an extension ("mail/1.eml") names a file that is about to be
	 * written: then its parent is made.
	 */
	public boolean createDir(String strPath)
	{
		File file = new File(strPath);
		String strName = lastElement(strPath);
		boolean bFile = !endsWithSeparator(strPath) && !file.isDirectory() && strName.lastIndexOf('.') > 0;
		File fileDir = bFile ? file.getAbsoluteFile().getParentFile() : file;
		try
		{
			if (fileDir != null) FileUtils.forceMkdir(fileDir);
			return true;
		}
		catch (IOException e)
		{
			return fail("创建目录失败：" + strPath, e);
		}
	}

	/**
	 * Names in a directory, the directories first, then the files. Fills m_lstDir and
	 * m_lstFullname with the directories. An empty array when the directory cannot be read.
	 */
	public String[] listFile(String strDir)
	{
		File[] arrFile = new File(strDir).listFiles();
		if (arrFile == null)
		{
			m_lstDir = new String[0];
			m_lstFullname = new String[0];
			m_strErrorMessage = "无法读取目录：" + strDir;
			return new String[0];
		}
		List lstDir = new ArrayList();
		List lstFullname = new ArrayList();
		List lstFile = new ArrayList();
		for (int i = 0; i < arrFile.length; i++)
		{
			if (arrFile[i].isDirectory())
			{
				lstDir.add(arrFile[i].getName());
				lstFullname.add(arrFile[i].getAbsolutePath());
			}
			else
				lstFile.add(arrFile[i].getName());
		}
		m_lstDir = (String[])lstDir.toArray(new String[lstDir.size()]);
		m_lstFullname = (String[])lstFullname.toArray(new String[lstFullname.size()]);
		List lstAll = new ArrayList(lstDir);
		lstAll.addAll(lstFile);
		return (String[])lstAll.toArray(new String[lstAll.size()]);
	}

	private boolean fail(String strMessage, Exception e)
	{
		m_strErrorMessage = strMessage + "（" + e.getMessage() + "）";
		logger.error(strMessage, e);
		return false;
	}

	private static boolean endsWithSeparator(String strPath)
	{
		return strPath.endsWith("/") || strPath.endsWith("\\");
	}

	private static String lastElement(String strPath)
	{
		return strPath.substring(Math.max(strPath.lastIndexOf('/'), strPath.lastIndexOf('\\')) + 1);
	}
}
