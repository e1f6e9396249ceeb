/* Stand-in for the business library's file store over a document database
 * (com.business.b2c.util.mongodb.fs.DFS, kept in MongoDB in the original), which can't be had here:
 * written from this project's callers. Folders and files are kept on disk under the folder named
 * by app.dfs.store.dir (default target/dfs/), with org.bson.types.ObjectId ids. */
package com.business.b2c.util.mongodb.fs;

import com.business.util.FileOperation;
import com.business.util.Util;
import com.ecommerce.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

/**
 * One type is the store, a folder, a file and a cursor over a folder's children, as the callers use
 * it.
 * <ul>
 * <li>new DFS(provider, db, owner) opens the store of that provider, database and owner, the folder
 * &lt;app.dfs.store.dir&gt;/&lt;provider&gt;/&lt;db&gt;/&lt;owner&gt;/ (each name made safe for a
 * path; "default" when empty), and stands for its root folder, which is made on first use.</li>
 * <li>Every entry is the file &lt;id&gt;.properties (name, kind, parent, content type, length, time
 * of the last change); a file's content is &lt;id&gt;.data beside it.</li>
 * <li>find(id) gives a file or folder of the store, getFolder("/a/b/") a folder by the names on its
 * path, getFolderByID(hex) a folder by id: null when there is none, with getErrorMessage().</li>
 * <li>createFolder(name) and createFile(file[, name]) add a sub-folder or a copy of the file to this
 * folder. Names hold no "/" or "\"; folder names are unique within a folder.</li>
 * <li>hasNext()/next() give the sub-folders by name, then after getFiles() the files by name.</li>
 * <li>remove() deletes a file, or a folder with all it holds; the root stays.</li>
 * </ul>
 */
public class DFS
{
	private static final Logger logger = Logger.getLogger(DFS.class);
	private static final String META = ".properties";
	private static final String DATA = ".data";
	private static final String ROOT = "root.id";
	/** Changes of every store go one at a time. */
	private static final Object g_objLock = new Object();
	private static final Comparator<DFS> g_objByName = new Comparator<DFS>()
	{
		public int compare(DFS a, DFS b)
		{
			int n = a.m_strName.compareToIgnoreCase(b.m_strName);
			return n != 0 ? n : a.m_objID.compareTo(b.m_objID);
		}
	};

	/** The store's folder; null when it could not be opened. */
	private File m_fileStore;
	private ObjectId m_objID;
	/** null for the root folder. */
	private ObjectId m_objParentID;
	private String m_strName;
	private boolean m_bIsFolder;
	private String m_strContentType;
	private long m_lLength;
	private long m_lLastModified;
	private String m_strErrorMessage;
	/** Cursor over the children: sub-folders first, files after getFiles(). */
	private List<DFS> m_lstChildren;
	private int m_nCursor;

	/**
	 * Opens the store of the provider, database (or collection) and owner; any of them may be null.
	 * The object stands for the store's root folder.
	 */
	public DFS(String strProvider, String strDB, Object objOwner)
	{
		String strDir = Configuration.get("app.dfs.store.dir", "");
		File objStore = new File(strDir.trim().length() > 0 ? strDir.trim() : "target/dfs/");
		objStore = new File(new File(new File(objStore, safeName(strProvider)), safeName(strDB)),
				safeName(objOwner == null ? null : objOwner.toString()));

		synchronized (g_objLock)
		{
			try
			{
				if (!objStore.isDirectory() && !objStore.mkdirs())
					throw new IOException("无法创建目录" + objStore.getAbsolutePath());

				File objRootFile = new File(objStore, ROOT);
				DFS objRoot = null;

				if (objRootFile.isFile())
				{
					String strID = new String(Files.readAllBytes(objRootFile.toPath()), StandardCharsets.UTF_8).trim();
					if (ObjectId.isValid(strID))
						objRoot = load(objStore, new ObjectId(strID));
				}

				if (objRoot == null)
				{
					objRoot = new DFS(objStore);
					objRoot.m_objID = new ObjectId();
					objRoot.m_strName = "/";
					objRoot.m_bIsFolder = true;
					objRoot.m_lLastModified = System.currentTimeMillis();
					objRoot.save();
					Files.write(objRootFile.toPath(), objRoot.m_objID.toHexString().getBytes(StandardCharsets.UTF_8));
				}

				copy(objRoot);
			}
			catch (Exception e)
			{
				m_fileStore = null;
				m_strErrorMessage = "打开文件库失败：" + e.getMessage();
				logger.error(m_strErrorMessage, e);
			}
		}
	}

	private DFS(File objStore)
	{
		m_fileStore = objStore;
	}

	/** A name that is one safe path element: letters, digits, "-" and "_"; "default" when empty. */
	private static String safeName(String strName)
	{
		if (strName == null || (strName = strName.trim()).length() == 0)
			return "default";

		StringBuilder sb = new StringBuilder(strName.length());
		for (int i = 0; i < strName.length(); i++)
		{
			char ch = strName.charAt(i);
			sb.append(Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' ? ch : '_');
		}
		return sb.toString();
	}

	private void copy(DFS objFrom)
	{
		m_fileStore = objFrom.m_fileStore;
		m_objID = objFrom.m_objID;
		m_objParentID = objFrom.m_objParentID;
		m_strName = objFrom.m_strName;
		m_bIsFolder = objFrom.m_bIsFolder;
		m_strContentType = objFrom.m_strContentType;
		m_lLength = objFrom.m_lLength;
		m_lLastModified = objFrom.m_lLastModified;
	}

	/** The entry of that id, or null when the store has none. */
	private static DFS load(File objStore, ObjectId objID) throws IOException
	{
		File objMeta = new File(objStore, objID.toHexString() + META);

		if (!objMeta.isFile())
			return null;

		Properties props = new Properties();
		try (Reader in = Files.newBufferedReader(objMeta.toPath(), StandardCharsets.UTF_8))
		{
			props.load(in);
		}

		DFS objEntry = new DFS(objStore);
		String strParent = props.getProperty("parent", "");

		objEntry.m_objID = objID;
		objEntry.m_objParentID = ObjectId.isValid(strParent) ? new ObjectId(strParent) : null;
		objEntry.m_strName = props.getProperty("name", "");
		objEntry.m_bIsFolder = "true".equals(props.getProperty("folder"));
		objEntry.m_strContentType = props.getProperty("contentType");
		objEntry.m_lLength = Long.parseLong(props.getProperty("length", "0"));
		objEntry.m_lLastModified = Long.parseLong(props.getProperty("modified", "0"));
		return objEntry;
	}

	/** Writes this entry's description (to a new file that then takes the old one's place). */
	private void save() throws IOException
	{
		Properties props = new Properties();

		props.setProperty("name", m_strName);
		props.setProperty("folder", String.valueOf(m_bIsFolder));
		props.setProperty("parent", m_objParentID == null ? "" : m_objParentID.toHexString());
		if (m_strContentType != null)
			props.setProperty("contentType", m_strContentType);
		props.setProperty("length", String.valueOf(m_lLength));
		props.setProperty("modified", String.valueOf(m_lLastModified));

		File objMeta = new File(m_fileStore, m_objID.toHexString() + META);
		File objTemp = new File(m_fileStore, m_objID.toHexString() + META + ".tmp");

		try (Writer out = Files.newBufferedWriter(objTemp.toPath(), StandardCharsets.UTF_8))
		{
			props.store(out, null);
		}
		Files.move(objTemp.toPath(), objMeta.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Every entry of the store. */
	private List<DFS> entries() throws IOException
	{
		List<DFS> lstEntry = new ArrayList<DFS>();
		String[] arrName = m_fileStore.list();

		for (int i = 0; arrName != null && i < arrName.length; i++)
		{
			String strID;
			DFS objEntry;

			if (arrName[i].endsWith(META) && ObjectId.isValid(strID = arrName[i].substring(0, arrName[i].length() - META.length()))
					&& (objEntry = load(m_fileStore, new ObjectId(strID))) != null)
				lstEntry.add(objEntry);
		}
		return lstEntry;
	}

	/** The sub-folders, or the files, of this folder by name. */
	private List<DFS> children(boolean bFolders) throws IOException
	{
		List<DFS> lstChild = new ArrayList<DFS>();

		if (m_bIsFolder)
		{
			for (DFS objEntry : entries())
			{
				if (m_objID.equals(objEntry.m_objParentID) && objEntry.m_bIsFolder == bFolders)
					lstChild.add(objEntry);
			}
			Collections.sort(lstChild, g_objByName);
		}
		return lstChild;
	}

	/** Checks that the store is open and this entry a folder; sets the error message otherwise. */
	private boolean checkFolder()
	{
		if (m_fileStore == null || m_objID == null)
		{
			if (m_strErrorMessage == null)
				m_strErrorMessage = "文件库没有打开。";
			return false;
		}
		if (!m_bIsFolder)
		{
			m_strErrorMessage = new StringBuffer(m_strName).append("不是文件夹。").toString();
			return false;
		}
		return true;
	}

	/** Checks a new entry's name; sets the error message when it is not usable. */
	private boolean checkName(String strName)
	{
		if (strName == null || strName.trim().length() == 0)
			m_strErrorMessage = "名称不能为空。";
		else if (strName.indexOf('/') >= 0 || strName.indexOf('\\') >= 0 || ".".equals(strName.trim()) || "..".equals(strName.trim()))
			m_strErrorMessage = new StringBuffer("名称不能含有“/”“\\”，也不能是“.”或“..”：").append(strName).toString();
		else
			return true;
		return false;
	}

	/**
	 * Marks this folder as changed now, at least a second after its last change, so that the
	 * Last-Modified time a listing is sent with (whole seconds) changes with every change.
	 */
	private void touch() throws IOException
	{
		DFS objCurrent = load(m_fileStore, m_objID);

		m_lLastModified = Math.max(System.currentTimeMillis(), (m_lLastModified / 1000 + 1) * 1000);
		if (objCurrent != null)
		{
			objCurrent.m_lLastModified = m_lLastModified;
			objCurrent.save();
		}
	}

	/**
	 * Stores a copy of a local file in this folder under the file's own name.
	 * @return the new file, or null (see getErrorMessage())
	 */
	public DFS createFile(File objFile)
	{
		return createFile(objFile, objFile == null ? null : objFile.getName());
	}

	/**
	 * Stores a copy of a local file in this folder under the given name (the file's own name when
	 * empty).
	 * @return the new file, or null (see getErrorMessage())
	 */
	public DFS createFile(File objFile, String strFileName)
	{
		if (!checkFolder())
			return null;

		if (objFile == null || !objFile.isFile())
		{
			m_strErrorMessage = "没有要保存的文件。";
			return null;
		}

		if (strFileName == null || strFileName.trim().length() == 0)
			strFileName = objFile.getName();

		if (!checkName(strFileName))
			return null;

		synchronized (g_objLock)
		{
			DFS objNew = new DFS(m_fileStore);
			File objData = null;

			try
			{
				objNew.m_objID = new ObjectId();
				objNew.m_objParentID = m_objID;
				objNew.m_strName = strFileName.trim();
				objNew.m_strContentType = Util.getContentType(FileOperation.getFileExtFromStr(objNew.m_strName));
				if (objNew.m_strContentType == null)
					objNew.m_strContentType = "application/octet-stream";

				objData = new File(m_fileStore, objNew.m_objID.toHexString() + DATA);
				Files.copy(objFile.toPath(), objData.toPath(), StandardCopyOption.REPLACE_EXISTING);

				objNew.m_lLength = objData.length();
				objNew.m_lLastModified = System.currentTimeMillis();
				objNew.save();
				touch();
				return objNew;
			}
			catch (Exception e)
			{
				if (objData != null)
					objData.delete();
				m_strErrorMessage = new StringBuffer("保存文件失败：").append(e.getMessage()).toString();
				logger.error(m_strErrorMessage, e);
				return null;
			}
		}
	}

	/**
	 * Adds a sub-folder to this folder.
	 * @return the new folder, or null (see getErrorMessage())
	 */
	public DFS createFolder(String strName)
	{
		if (!checkFolder() || !checkName(strName))
			return null;

		strName = strName.trim();

		synchronized (g_objLock)
		{
			try
			{
				for (DFS objChild : children(true))
				{
					if (objChild.m_strName.equals(strName))
					{
						m_strErrorMessage = new StringBuffer("已有同名文件夹：").append(strName).toString();
						return null;
					}
				}

				DFS objNew = new DFS(m_fileStore);

				objNew.m_objID = new ObjectId();
				objNew.m_objParentID = m_objID;
				objNew.m_strName = strName;
				objNew.m_bIsFolder = true;
				objNew.m_lLastModified = System.currentTimeMillis();
				objNew.save();
				touch();
				return objNew;
			}
			catch (Exception e)
			{
				m_strErrorMessage = new StringBuffer("创建文件夹失败：").append(e.getMessage()).toString();
				logger.error(m_strErrorMessage, e);
				return null;
			}
		}
	}

	/**
	 * A file or folder of this store.
	 * @return the entry, or null (see getErrorMessage())
	 */
	public DFS find(ObjectId objID)
	{
		if (m_fileStore == null)
			return null;

		if (objID == null)
		{
			m_strErrorMessage = "没有指定文件。";
			return null;
		}

		try
		{
			DFS objEntry = load(m_fileStore, objID);

			if (objEntry == null)
				m_strErrorMessage = new StringBuffer("文件不存在：").append(objID.toHexString()).toString();
			return objEntry;
		}
		catch (Exception e)
		{
			m_strErrorMessage = new StringBuffer("读取文件信息失败：").append(e.getMessage()).toString();
			logger.error(m_strErrorMessage, e);
			return null;
		}
	}

	/**
	 * The content as a local file, for reading only; null for a folder or when the content is gone.
	 */
	public File getCacheFile()
	{
		if (m_fileStore == null || m_objID == null || m_bIsFolder)
		{
			m_strErrorMessage = "文件夹没有内容。";
			return null;
		}

		File objData = new File(m_fileStore, m_objID.toHexString() + DATA);

		if (!objData.isFile())
		{
			m_strErrorMessage = new StringBuffer("文件内容已不存在：").append(m_strName).toString();
			return null;
		}
		return objData;
	}

	public String getContentType()
	{
		return m_strContentType;
	}

	/** The last error of this object. */
	public String getErrorMessage()
	{
		return m_strErrorMessage;
	}

	/** The stored name ("/" for the root folder). */
	public String getFilename()
	{
		return m_strName;
	}

	/** Sets the cursor to the files of this folder (before it gives the sub-folders). */
	public void getFiles()
	{
		startCursor(false);
	}

	/** Sets the cursor to the start of the sub-folders, or of the files. */
	private void startCursor(boolean bFolders)
	{
		try
		{
			m_lstChildren = m_fileStore == null ? new ArrayList<DFS>() : children(bFolders);
		}
		catch (Exception e)
		{
			m_strErrorMessage = new StringBuffer("读取文件夹失败：").append(e.getMessage()).toString();
			logger.error(m_strErrorMessage, e);
			m_lstChildren = new ArrayList<DFS>();
		}
		m_nCursor = 0;
	}

	/**
	 * A folder of this store by the names on its path, such as "/" (the root) or "/a/b/".
	 * @return the folder, or null (see getErrorMessage())
	 */
	public DFS getFolder(String strPath)
	{
		if (m_fileStore == null)
			return null;

		try
		{
			String strRootID = new String(Files.readAllBytes(new File(m_fileStore, ROOT).toPath()), StandardCharsets.UTF_8).trim();
			DFS objFolder = load(m_fileStore, new ObjectId(strRootID));
			String[] arrName = strPath == null ? new String[0] : strPath.split("/");

			for (int i = 0; objFolder != null && i < arrName.length; i++)
			{
				if (arrName[i].length() == 0)
					continue;

				DFS objNext = null;
				for (DFS objChild : objFolder.children(true))
				{
					if (objChild.m_strName.equals(arrName[i]))
					{
						objNext = objChild;
						break;
					}
				}
				objFolder = objNext;
			}

			if (objFolder == null)
				m_strErrorMessage = new StringBuffer("文件夹不存在：").append(strPath).toString();
			return objFolder;
		}
		catch (Exception e)
		{
			m_strErrorMessage = new StringBuffer("读取文件夹失败：").append(e.getMessage()).toString();
			logger.error(m_strErrorMessage, e);
			return null;
		}
	}

	/**
	 * A folder of this store by its id.
	 * @return the folder, or null when the id is not valid or names no folder
	 */
	public DFS getFolderByID(String strID)
	{
		if (strID == null || !ObjectId.isValid(strID.trim()))
		{
			m_strErrorMessage = new StringBuffer("文件夹ID无效：").append(strID).toString();
			return null;
		}

		DFS objFolder = find(new ObjectId(strID.trim()));

		if (objFolder != null && !objFolder.m_bIsFolder)
		{
			m_strErrorMessage = new StringBuffer("不是文件夹：").append(objFolder.m_strName).toString();
			return null;
		}
		if (objFolder == null && m_fileStore != null)
			m_strErrorMessage = new StringBuffer("文件夹不存在：").append(strID).toString();
		return objFolder;
	}

	public ObjectId getId()
	{
		return m_objID;
	}

	/** The id as 24 hexadecimal digits. */
	public String getIdString()
	{
		return m_objID == null ? null : m_objID.toHexString();
	}

	/** Time of the last change in ms: a file's storing, a folder's last added or removed entry. */
	public long getLastModified()
	{
		return m_lLastModified;
	}

	/** Size of a file's content in bytes (0 for a folder). */
	public long getLength()
	{
		return m_lLength;
	}

	public boolean isFolder()
	{
		return m_bIsFolder;
	}

	/** Whether the cursor has another child: sub-folders first, files after getFiles(). */
	public boolean hasNext()
	{
		if (m_lstChildren == null)
			startCursor(true);
		return m_nCursor < m_lstChildren.size();
	}

	/** The cursor's next child, or null when there is none. */
	public DFS next()
	{
		return hasNext() ? m_lstChildren.get(m_nCursor++) : null;
	}

	/**
	 * Deletes this file, or this folder with everything in it. The root folder is not deleted.
	 * @return whether it was deleted (see getErrorMessage())
	 */
	public boolean remove()
	{
		if (m_fileStore == null || m_objID == null)
		{
			m_strErrorMessage = "文件库没有打开。";
			return false;
		}
		if (m_objParentID == null)
		{
			m_strErrorMessage = "根文件夹不能删除。";
			return false;
		}

		synchronized (g_objLock)
		{
			try
			{
				List<DFS> lstEntry = entries();
				Set<ObjectId> setGone = new HashSet<ObjectId>();
				boolean bMore = true;

				setGone.add(m_objID);
				while (bMore)
				{
					bMore = false;
					for (DFS objEntry : lstEntry)
					{
						if (objEntry.m_objParentID != null && setGone.contains(objEntry.m_objParentID) && setGone.add(objEntry.m_objID))
							bMore = true;
					}
				}

				for (ObjectId objID : setGone)
				{
					Files.deleteIfExists(new File(m_fileStore, objID.toHexString() + META).toPath());
					Files.deleteIfExists(new File(m_fileStore, objID.toHexString() + DATA).toPath());
				}

				DFS objParent = load(m_fileStore, m_objParentID);
				if (objParent != null)
					objParent.touch();
				return true;
			}
			catch (Exception e)
			{
				m_strErrorMessage = new StringBuffer("删除失败：").append(e.getMessage()).toString();
				logger.error(m_strErrorMessage, e);
				return false;
			}
		}
	}
}
