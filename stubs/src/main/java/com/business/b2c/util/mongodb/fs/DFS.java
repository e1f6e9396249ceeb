/* Stand-in for the business library's MongoDB file store (DFS: store, folder, file and folder cursor in one); skeleton until the file store issue fills it. */
package com.business.b2c.util.mongodb.fs;

import java.io.File;

import org.bson.types.ObjectId;

public class DFS
{
	public DFS(String strProvider, String strDB, Object objOwner)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS createFile(File objFile)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS createFile(File objFile, String strFileName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS createFolder(String strName)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS find(ObjectId objID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public File getCacheFile()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getContentType()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getErrorMessage()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getFilename()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public void getFiles()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS getFolder(String strPath)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS getFolderByID(String strID)
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public ObjectId getId()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public String getIdString()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public long getLastModified()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean hasNext()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public DFS next()
	{
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean remove()
	{
		throw new UnsupportedOperationException("not written yet");
	}
}
