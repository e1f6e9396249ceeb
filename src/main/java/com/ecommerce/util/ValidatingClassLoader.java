/*
 * Loads classes from .class files on disk, trying a base directory first and then the directories
 * added with addClassDIR, in the order they were added. Each class it defines is stored in
 * classTable with its source file and that file's modification time. isValid reports false once
 * any of those files has changed, so a caller can drop this loader and load fresh copies. Class
 * names without a dot are looked up inside a command package read from Configuration.
 */
package com.ecommerce.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 ** This is the public class 类加载器
 */
public class ValidatingClassLoader extends ClassLoader {
	private static final Logger logger = Logger.getLogger(ClassLoader.class);

	protected Hashtable classTable = new Hashtable();
	protected String classdir;

	protected LinkedList    m_lstClassDIR = null;

	/**
	 ** This is the constructor of the class ValidatingClassLoader
	 */
	public ValidatingClassLoader(ClassLoader parent, String path)
	{
		super(parent);
		classdir = path;

		// A trailing separator lets getClassFileName append the relative path directly.
		if(classdir != null)
		{
			if(!classdir.endsWith(File.separator))
			{
				classdir = classdir + File.separatorChar;
			}
		}
	}

	/**
	 ** This is the constructor of the class ValidatingClassLoader
	 */
	public ValidatingClassLoader(String path)
	{
		// With no parent given, ClassLoader's no-argument constructor makes the system class
		// loader the parent.
		classdir = path;

		if(classdir != null)
		{
			if(!classdir.endsWith(File.separator))
			{
				classdir = classdir + File.separatorChar;
			}
		}
	}

	public boolean addClassDIR(String p_strDIR)
	{
		if((p_strDIR == null) || (p_strDIR.length() <= 0))
		{
			return false;
		}

		String strDIR = p_strDIR;

		// The separator is added before the duplicate check, so a directory given with and without
		// a trailing separator counts once.
		if(!p_strDIR.endsWith(File.separator))
		{
			strDIR = strDIR + File.separatorChar;
		}

		if(m_lstClassDIR == null)
		{
			m_lstClassDIR = new LinkedList();
		}

		for(int i = 0; i < m_lstClassDIR.size(); i++)
		{
			if(strDIR.equals((String)m_lstClassDIR.get(i)))
			{
				return false;
			}
		}

		m_lstClassDIR.add(strDIR);

		return true;
	}

	/**
	 * loadClass calls this after the parent fails to find the class. The first directory that
	 * yields a readable file wins; when there are no extra directories or all of them fail, the
	 * IOException is wrapped in ClassNotFoundException.
	 */
	protected Class findClass(String classname) throws ClassNotFoundException
	{
		Class newclass = null;
		BufferedInputStream bufin = null;
		String strClassFileName = null;

		try
		{
			//从当前路径装载；
			strClassFileName = getClassFileName(classdir, classname);

			File file = new File(strClassFileName);

			bufin = new BufferedInputStream(new FileInputStream(file));

			byte buffer[] = new byte[bufin.available()];

			bufin.read(buffer);
			bufin.close();

			newclass = defineClass(classname, buffer, 0, buffer.length);
			classTable.put(classname, new TableEntry(newclass, file));
		}
		catch (IOException ioe)
		{
			try
			{
				if(bufin != null)
				{
					bufin.close();
					bufin = null;
				}
			}
			catch (IOException ioe2)
			{
				bufin = null;
			}

			try
			{
				logger.debug("找不到类：" + strClassFileName);

				//当前路径中装载不到就从自定义路径装载；
				if(m_lstClassDIR == null)
				{
					throw new IOException("路径中找不到类文件。");
				}

				int i = 0;

				// Each failing directory is logged and skipped by raising i; a successful read
				// reaches the break.
				while(true)
				{
					if(i >= m_lstClassDIR.size())
					{
						throw new IOException("所有路径中都找不到类文件。");
					}

					try
					{
						strClassFileName = getClassFileName((String)m_lstClassDIR.get(i), classname);

						File file = new File(strClassFileName);

						bufin = new BufferedInputStream(new FileInputStream(file));

						byte buffer[] = new byte[bufin.available()];

						bufin.read(buffer);
						bufin.close();

						newclass = defineClass(classname, buffer, 0, buffer.length);
						classTable.put(classname, new TableEntry(newclass, file));
					}
					catch (IOException ioe3)
					{
						try
						{
							if(bufin != null)
							{
								bufin.close();
								bufin = null;
							}
						}
						catch (IOException ioee)
						{
							bufin = null;
						}

						logger.debug("找不到类：" + strClassFileName);
						i++;
						continue;
					}

					break;
				}
			}
			catch (IOException ioeee)
			{
				throw new ClassNotFoundException("Error loading Class using this ClassLoader: " + classname, ioeee);
			}
		}
		finally
		{
			try
			{
				if(bufin != null)
				{
					bufin.close();
					bufin = null;
				}
			}
			catch (IOException ioee)
			{
				bufin = null;
			}
		}

		return newclass;
	}

	/**
	*封装类文件名称。
	*
	*@param   strTargetClassName   目标类名称。
	*
	*@return  String 加了路径信息的类文件名称
	*
	*/
	private String getClassFileName(String strClassPath, String strTargetClassName)
	{
		StringBuffer bufClassFileName = new StringBuffer();

		bufClassFileName.append(strClassPath);

		if(strTargetClassName != null)
		{
			// On Unix, base "/app/" with "a.b.Foo" gives "/app/a/b/Foo.class"; "Foo" with package
			// "x.cmd" gives "/app/x/cmd/Foo.class".
			if(strTargetClassName.indexOf('.') > 0)
			{
				bufClassFileName.append(strTargetClassName.replace('.', File.separatorChar));
			}

			else
			{
				String strCommandPackage = Configuration.get("system.http.server.command.package");

				if((strCommandPackage != null) && !"".equals(strCommandPackage))
				{
					bufClassFileName.append(strCommandPackage.replace('.', File.separatorChar));

					if(!strCommandPackage.endsWith("."))
					{
						bufClassFileName.append(File.separatorChar);
					}
				}

				bufClassFileName.append(strTargetClassName);
			}

			bufClassFileName.append(".class");
		}

		return bufClassFileName.toString();
	}

	/**
	 * Returns true when nothing has been loaded.
	 */
	public synchronized boolean isValid()
	{
		for(Enumeration e = classTable.elements(); e.hasMoreElements();)
		{
			if(((TableEntry)e.nextElement()).isFileModified())
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Inside this class, TableEntry means this record, not the package's TableEntry.
	 */
	class TableEntry {
		Class c;
		File file;
		long lastModified;

		/**
		 ** This is the constructor of the class TableEntry
		 */
		public TableEntry(Class c, File file)
		{
			this.c = c;
			this.file = file;
			lastModified = file.lastModified();
		}

		public boolean isFileModified()
		{
			return (lastModified != file.lastModified());
		}
	}
}
