/* Stand-in for the business library's BufferedRandomAccessFile (not available): written from this project's callers. */
package com.business.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile. The callers only open it to take a lock on its channel, so it adds no
 * buffering of its own.
 */
public class BufferedRandomAccessFile extends RandomAccessFile
{
	public BufferedRandomAccessFile(File file, String strMode) throws IOException
	{
		super(file, strMode);
	}
}
