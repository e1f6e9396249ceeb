/*
 * Serves a MongoDB-backed file store (DFS) to web requests: it browses a folder as a listing or
 * streams a single file, and it downloads by id, shows file info, creates folders, removes files
 * and uploads. Each action builds a DFS handle from a provider, db and owner triple. browse
 * resolves that triple per request, trying the request's table entry, then this command's fields,
 * then configuration. The id-based actions call setDFSParam to fill the fields in that same order
 * before building the handle. Results go into request attributes such as msg, result, file and
 * newfile, and the returned forward name is null when nothing should be forwarded.
 */
package com.ecommerce.command;

import com.business.b2c.util.StringList;
import com.business.b2c.util.StringUtils;
import com.business.b2c.util.mongodb.fs.DFS;
import com.business.util.ParamUtils;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.Platform;
import com.ecommerce.util.TableEntry;
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.bson.types.ObjectId;

/**
 * MongoDB文件系统处理命令基类<br>
 * 封装了对动态文件系统(DFS)的操作，包括上传、下载、删除、创建文件夹、浏览文件等
 */
public class DFSCommand extends ParentCommand
{
	private final static Logger logger = Logger.getLogger(DFSCommand.class);

	/**
	 * Together with m_strDB and m_objOwner this picks the DFS space; when all three are null the
	 * space counts as unset, and setDFSParam and browse fall back to other sources.
	 */
	private String m_strProvider;
	private String m_strDB;
	private Object m_objOwner;

	/**
	 * 创建一个默认无任何功能的对象
	 */
	public DFSCommand()
	{
	}

	/**
	 * 创建一个寄生在前置命令内的对象
	 * @param objCurrentCommand parent command object
	 */
	public DFSCommand( ParentCommand objCurrentCommand )
	{
		super( objCurrentCommand );
	}

	/**
	 * 创建一个寄生在前置命令内的对象
	 * @param objCurrentCommand parent command object
	 * @param strProvider 动态文件系统提供者名称
	 * @param strDB 动态文件系统所属数据库名称或集合名称
	 * @param objOwner 动态文件系统所属数据库或集合的所有者
	 */
	public DFSCommand( ParentCommand objCurrentCommand, String strProvider, String strDB, Object objOwner )
	{
		super( objCurrentCommand );
		m_strProvider = strProvider;
		m_strDB = strDB;
		m_objOwner = objOwner;
	}

	/**
	 * 初始化上传类，直接使用已有的上传类
	 * @return MultipartRequest
	 */
	@Override
	protected MultipartRequest initMultipartRequest()
	{
		return getMultipartRequest();
	}

	/**
	 * 设置MongoDB文件系统提供者名称
	 * @param strProvider MongoDB文件系统提供者
	 */
	public final void setProvider( String strProvider )
	{
		m_strProvider = strProvider;
	}

	/**
	 * 设置MongoDB文件系统所属数据库或集合名称
	 * @param strDB MongoDB数据库或集合名称
	 */
	public final void setDB( String strDB )
	{
		m_strDB = strDB;
	}

	/**
	 * 设置MongoDB文件系统所属数据库或集合管理者。它可能是一个数字：用户ID、实验ID、数据库ID等
	 * @param objOwner MongoDB数据库或集合管理者
	 */
	public final void setOwner( Object objOwner )
	{
		m_objOwner = objOwner;
	}

	/**
	 * 查看文件夹
	 * @return 转向的模块名称，为空表示不转向
	 */
	public String browse()
	{
		String strUpInfo;

		// The label comes from configuration only once the platform is initialised; before that
		// the built-in default text is used.
		if( Platform.isInit() )
			strUpInfo = Configuration.get( "message.updirtxt", "[上一级目录]" );
		else
			strUpInfo = "[上一级目录]";

		return browse( strUpInfo );
	}

	/**
	 * 查看文件夹
	 * @param strUpLinkName - 上一级目录的链接名称
	 * @return 转向的模块名称，为空表示不转向
	 */
	public final String browse( String strUpLinkName )
	{
		HttpServletRequest objRequest = getRequest();
		// Caching is allowed but kept to two seconds, so a listing can be reused briefly while new
		// uploads still show up soon.
		setIsNoCache( false );

		/*
		 * 设置缓存时间
		 * */
		getResponse().setHeader( "pragma", "max-age=2" );
		getResponse().setHeader( "Cache-Control", "max-age=2" );
		// CS.cp holds the path inside the DFS that the request points at; if it is missing or
		// empty, nothing is shown and no forward happens.
		String strDefPath = ( String ) objRequest.getAttribute( "CS.cp" );

		if( strDefPath == null || strDefPath.length() == 0 )
			return null;

		TableEntry objEntry = ( TableEntry ) objRequest.getAttribute( "CS.ce" );

		if( strDefPath.startsWith( "//" ) )
			strDefPath = strDefPath.substring( 1 );

		String strPathInfo = objRequest.getPathInfo();
		String strDB = null; //DB空间名称
		String strProvider = null; //DFS提供者名称
		Object objOwner = null; //DB空间所属者（可以是个数字：数据库ID、用户ID等，也可以是个对象）
		int nIndex;

		// The number of '/' in the entry key says how many leading path-info segments belong to
		// the mapping. For example, a key with two slashes and path info "/docs/files/abc" leaves
		// nIndex at 5, the second slash; if the path info has too few slashes, nIndex ends at -1.
		if( objEntry != null )
		{
			String strKey = objEntry.getKey();
			int nCount = 0;
			int nCurIndex = -1;

			while( ( nCurIndex = strKey.indexOf( '/', nCurIndex + 1 ) ) >= 0 )
				nCount++;

			nIndex = -1;

			while( nCount > 0 )
			{
				nIndex = strPathInfo.indexOf( '/', nIndex + 1 );
				if( nIndex < 0 )
					break;
				nCount--;
			}

			// The entry's provider, db and owner override this command's fields for this request
			// only; the fields themselves are left unchanged.
			strProvider = objEntry.getNextPage( "provider", false );
			strDB = objEntry.getNextPage( "db", false );
			objOwner = objEntry.getNextPage( "owner", false );
		}
		else
			nIndex = strPathInfo.indexOf( '/', 1 );

		// The fallback applies only when all three entry values are null; any single non-null
		// value is used as is, with the others left null.
		if( strProvider == null && strDB == null && objOwner == null )
		{
			if( m_strProvider == null && m_strDB == null && m_objOwner == null )
			{
				/*
				 * 整站共享目录
				 * */
				strProvider = Configuration.get( "app.dfs.browse.provider" );
				strDB = Configuration.get( "app.dfs.browse.db" );
				objOwner = Configuration.get( "app.dfs.browse.owner" );
			}
			else
			{
				strProvider = m_strProvider;
				strDB = m_strDB;
				objOwner = m_objOwner;
			}
		}

		DFS objMgr = new DFS( strProvider, strDB, objOwner );


		//将系统分隔符替换为/
		strDefPath = StringUtils.replace( strDefPath, File.separator, "/" );
		//将//替换为/
		strDefPath = StringUtils.replace( strDefPath, "//", "/" );

		try
		{
			// A decoding failure is ignored and the path is kept as it was after the separator
			// replacement.
			strDefPath = URLDecoder.decode( strDefPath, "UTF-8" );
		}
		catch( Exception e )
		{
		}

		// A path info that does not end with '/' addresses a single file. Its last segment is
		// taken as the file id and the file is streamed directly instead of producing a listing.
		if( nIndex > 0 && !strPathInfo.endsWith( "/" ) && !strDefPath.endsWith( File.separator ) )
		{

			//如果是个文件
			String strFileID = strDefPath.substring( strDefPath.lastIndexOf( '/' ) + 1 );
			// Text that is not a valid ObjectId gives null here, so it reaches the same notfound
			// branch as an id that is missing from the store.
			DFS objFSFile = ObjectId.isValid( strFileID ) ? objMgr.find( new ObjectId( strFileID ) ) : null;

			if( objFSFile != null )
			{
				downloadFile( objFSFile.getCacheFile().getAbsolutePath(), objFSFile.getFilename(), objFSFile.getContentType() );
			}
			else
			{
				objRequest.setAttribute( "msg", objMgr.getErrorMessage() );
				return "notfound"; //the next page is the store path, not a page that shows msg
			}

			return null;
		}
		

		//文件页面
		List lstPath = new StringList();
		List lstName = new StringList();
		List lstFile = new ArrayList();

		String strModifiedSince = objRequest.getHeader( "If-Modified-Since" );
		String strETagMatch = objRequest.getHeader( "If-None-Match" );

		SimpleDateFormat objFormater = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );

		// A null folder means the path does not resolve in this DFS space; the DFS error message
		// is handed to the notfound page.
		DFS objFolder = objMgr.getFolder( strDefPath );

		if( objFolder == null )
		{
			objRequest.setAttribute( "msg", objMgr.getErrorMessage() );
			return "notfound"; //the next page is the store path, not a page that shows msg
		}

		// The HTTP date format must be in GMT, so the zone is set before the first format call.
		objFormater.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

		String strModified = objFormater.format( new Date( objFolder.getLastModified() ) );
		// The weak ETag wraps the folder id, so it stays the same for a folder while Last-Modified
		// carries the change time.
		String strETag = new StringBuffer( "W/\"" ).append( objFolder.getIdString() ).append( '"' ).toString();

		getResponse().setHeader( "ETag", strETag );

		// A 304 is sent only when the client sends both validators and both match exactly; with
		// only one header present, the full listing is produced.
		if( strModifiedSince != null && strETagMatch != null && strModifiedSince.length() > 0 && strETagMatch.length() > 0 && strModifiedSince.equals( strModified ) && strETagMatch.equals( strETag ) )
		{
			try
			{
				getResponse().sendError( 304 );
				// The response has already been finished with the 304, so the command is flagged
				// as redirected and returns no forward.
				setIsRedirect( true );
				return null;
			}
			catch( IOException e )
			{
				logger.fatal( "设置上次修改时间时异常。", e );
			}
		}

		getResponse().setHeader( "Last-Modified", strModified );

		String strUpLink;
		String strUpName;
		String strURI = URLDecoder.decode( objRequest.getRequestURI(), java.nio.charset.StandardCharsets.UTF_8 ); //decoded like strDefPath, which is cut from its end below

		// An up link is offered only below the mapped root, that is, when path info continues past
		// nIndex. The search starts at length-2 to skip a trailing slash: "/app/dfs/docs/sub/"
		// gives "/app/dfs/docs/".
		if( nIndex > 0 && nIndex < strPathInfo.length() - 1 )
		{
			strUpLink = strURI.substring( 0, strURI.lastIndexOf( '/', strURI.length() - 2 ) + 1 );

			strUpName = strUpLinkName;
		}
		else
			strUpName = strUpLink = "";

		// Cutting the DFS path off the URI end leaves the base URL. For example, "/app/dfs/docs/"
		// with path "/docs/" gives "/app/dfs", and each entry below is rebuilt as base + path +
		// name.
		if( strURI.endsWith( strDefPath ) )
			strURI = strURI.substring( 0, strURI.length() - strDefPath.length() );

		String strFullName;
		DFS objFS;

		// The first pass takes subfolders. Each link ends with "/", so following it lists that
		// folder again through this method.
		while( objFolder.hasNext() )
		{
			objFS = objFolder.next();

			try
			{
				// Names are URL-encoded for the link only; the raw name goes into the names list
				// for display.
				strFullName = URLEncoder.encode( objFS.getFilename(), "UTF-8" );
			}
			catch( Exception e )
			{
				strFullName = objFS.getFilename();
			}

			strFullName = new StringBuffer( strDefPath ).append( strFullName ).toString();
			strFullName = StringUtils.replace( strFullName, File.separator, "/" );

			lstPath.add( new StringBuffer( strURI ).append( strFullName ).append( "/" ).toString() );
			lstName.add( objFS.getFilename() );
			lstFile.add( objFS );
		}

		// After getFiles the same hasNext/next loop runs again, and the entries it yields are
		// linked as files.
		objFolder.getFiles();

		DFS objFSFile;

		while( objFolder.hasNext() )
		{
			objFSFile = objFolder.next();

			try
			{
				strFullName = URLEncoder.encode( objFSFile.getFilename(), "UTF-8" );
			}
			catch( Exception e )
			{
				strFullName = objFSFile.getFilename();
			}

			// A file link ends in "/" plus the file id rather than a trailing slash, which sends
			// the next request down the single-file branch above.
			lstPath.add( new StringBuffer( strURI ).append( strDefPath ).append( strFullName ).append( '/' ).append( objFSFile.getId() ).toString() );
			lstName.add( objFSFile.getFilename() );
			lstFile.add( objFSFile );
		}

		// The three lists are filled in step, so index i in uris, names and files describes the
		// same entry.
		objRequest.setAttribute( "upLink", strUpLink );
		objRequest.setAttribute( "upName", strUpName );
		objRequest.setAttribute( "uris", lstPath );
		objRequest.setAttribute( "names", lstName );
		objRequest.setAttribute( "files", lstFile );
		objRequest.setAttribute( "folder", objFolder );
		return "dir";
	}

	/**
	 * 设置保存终端服务器上的DFS文件所需要的参数
	 */
	protected final void setDFSParam()
	{
		// Fields that already hold any value are kept. Otherwise the request's table entry is
		// tried first and then configuration, and an error is logged if all three are still null.
		if( m_strProvider == null && m_strDB == null && m_objOwner == null )
		{
			TableEntry objEntry = ( TableEntry ) getRequest().getAttribute( "CS.ce" );

			if( objEntry != null )
			{
				setProvider( objEntry.getNextPage( "provider", false ) );
				setDB( objEntry.getNextPage( "db", false ) );
				setOwner( objEntry.getNextPage( "owner", false ) );
			}

			if( m_strProvider == null && m_strDB == null && m_objOwner == null )
			{
				setProvider( Configuration.get( "app.dfs.browse.provider" ) );
				setDB( Configuration.get( "app.dfs.browse.db" ) );
				setOwner( Configuration.get( "app.dfs.browse.owner" ) );

				if( m_strProvider == null && m_strDB == null && m_objOwner == null )
					logger.error( "没有设置MongoDB文件相关参数：app.dfs.browse.provider、app.dfs.browse.db、app.dfs.browse.owner！" );
			}
		}
	}

	/**
	 * 通过下载文件ID下载终端文件系统上的文件<br>
	 * 参数：
	 * <ol>
	 * <li style="list-style-type:decimal;">id - 文件ID</li>
	 * </ol>
	 * @return 转向的模块名称，为空表示不转向
	 */
	public String downloadFile()
	{
		HttpServletRequest objRequest = getRequest();
		String strID = objRequest.getParameter( "id" );

		//文件ID已经作为参数传递过来了
		if( strID == null || !ObjectId.isValid( strID ) ) //ObjectId.isValid(null) throws
		{
			objRequest.setAttribute( "msg", "文件ID无效。" );
			return "errorid";
		}

		// This must run before the overload below, because that overload builds its DFS handle
		// straight from the fields.
		setDFSParam();

		// A true result means the file was written to the response, so null is returned and no
		// page is forwarded.
		if( !downloadFile( objRequest, getResponse(), new ObjectId( strID ), null, null, null, true ) )
			return "error";

		return null;
	}

	/**
	 * 通过文件ID下载终端文件系统上的文件
	 * @param objID - 下载文件ID
	 * @return 返回true表示文件存在且已经传输给浏览器；false表示文件不存在
	 */
	public final boolean downloadFile( ObjectId objID )
	{
		// Unlike the no-argument action, this and the other overloads do not call setDFSParam; the
		// fields must already be set through the constructor, the setters or setDFSParam.
		return downloadFile( getRequest(), getResponse(), objID, null, null, null, true );
	}

	/**
	 * 通过文件ID下载终端文件系统上的文件
	 * @param strID - 下载文件ID
	 * @return 返回true表示文件存在且已经传输给浏览器；false表示文件不存在
	 */
	public final boolean downloadFile( String strID )
	{
		if( !ObjectId.isValid( strID ) )
		{
			getRequest().setAttribute( "msg", "文件ID无效。" );
			return false;
		}

		return downloadFile( getRequest(), getResponse(), new ObjectId( strID ), null, null, null, true );
	}

	/**
	 * 通过文件ID下载终端文件系统上的文件
	 * @param objID - 下载文件ID
	 * @param strErrorPage - 错误页面
	 * @param bCheckLink - 是否检查访问路径
	 * @return 返回true表示文件存在且已经传输给浏览器；false表示文件不存在
	 */
	public final boolean downloadFile( ObjectId objID, String strErrorPage, boolean bCheckLink )
	{
		return downloadFile( getRequest(), getResponse(), objID, null, null, strErrorPage, bCheckLink );
	}

	/**
	 * 通过文件ID下载终端文件系统上的文件
	 * @param strID - 下载文件ID
	 * @param strErrorPage - 错误页面
	 * @param bCheckLink - 是否检查访问路径
	 * @return 返回true表示文件存在且已经传输给浏览器；false表示文件不存在
	 */
	public final boolean downloadFile( String strID, String strErrorPage, boolean bCheckLink )
	{
		if( !ObjectId.isValid( strID ) )
		{
			getRequest().setAttribute( "msg", "文件ID无效。" );
			return false;
		}

		return downloadFile( getRequest(), getResponse(), new ObjectId( strID ), null, null, strErrorPage, bCheckLink );
	}

	/**
	 * 下载终端服务器上的一个文件
	 * @param objRequest 请求类
	 * @param objResponse - 响应类
	 * @param objID - 文件ID
	 * @param strShowFileName - 浏览器中显示时的文件名称，如果为空，则使用文件所保存的文件名称
	 * @param strContentType - 浏览器接收时的文件类型，如果为空，则使用文件所保存的文件类型
	 * @param strErrorPage - 碰到错误时转向到该页面
	 * @param bCheckLink - 是否检查访问路径
	 * @return 返回true表示文件存在且已经传输给浏览器，同时无错误；false表示出现错误
	 */
	public final boolean downloadFile( HttpServletRequest objRequest, HttpServletResponse objResponse, ObjectId objID, String strShowFileName, String strContentType, String strErrorPage, boolean bCheckLink )
	{
		if( objID == null )
		{
			// The message goes on the command's own request, not on the objRequest argument.
			getRequest().setAttribute( "msg", "没有指定文件。" );
			return false;
		}

		DFS objMgr = new DFS( m_strProvider, m_strDB, m_objOwner );
		DFS objFSFile = objMgr.find( objID );

		// An empty or null display name or content type falls back to the values stored with the
		// file.
		if( objFSFile != null )
			return downloadFile( objRequest, objResponse, objFSFile.getCacheFile().getAbsolutePath(),
				( strShowFileName != null && strShowFileName.length() > 0 ) ? strShowFileName : objFSFile.getFilename(),
				( strContentType != null && strContentType.length() > 0 ) ? strContentType : objFSFile.getContentType(), strErrorPage, false, bCheckLink );
		else
		{
			getRequest().setAttribute( "msg", objMgr.getErrorMessage() );
			return false;
		}
	}

	/**
	 * 获取终端服务器上的文件信息<br>
	 * 文本-一个字符串：1成功、0作为错误<br>
	 * Bean-errorid: 文件ID无效（默认错误ID:0）<br>
	 * Bean-notfound: 文件Id代表的文件已经不存在（默认ID:0）<br>
	 * Bean-file: 文件对象，如果成功<br>
	 * 参数：
	 * <ol>
	 * <li style="list-style-type:decimal;">id - 文件Id</li>
	 * </ol>
	 * @return 转向的模块名称，为空表示不转向
	 */
	public String showFileInfo()
	{
		HttpServletRequest objRequest = getRequest();

		String strID = objRequest.getParameter( "id" );

		//文件ID已经作为参数传递过来了
		if( strID == null || !ObjectId.isValid( strID ) ) //ObjectId.isValid(null) throws
		{
			objRequest.setAttribute( "msg", "文件ID无效。" );
			objRequest.setAttribute( "result", "0" );
			return "errorid";
		}

		setDFSParam();

		// The lookup checks only the id within the resolved space; on success the DFS object is
		// exposed as "file" and result is "1".
		DFS objMgr = new DFS( m_strProvider, m_strDB, m_objOwner );
		DFS objFSFile = objMgr.find( new ObjectId( strID ) );

		if( objFSFile != null )
		{
			objRequest.setAttribute( "file", objFSFile );
			objRequest.setAttribute( "result", "1" );
			return null;
		}
		else
		{
			objRequest.setAttribute( "msg", "文件不存在。" );
			objRequest.setAttribute( "result", "0" );
			return "notfound";
		}
	}

	/**
	 * 创建一个文件夹<br>
	 * 文本-一个字符作为结果：1表示成功、0表示失败<br>
	 * 参数：
	 * <ol>
	 * <li style="list-style-type:decimal;">name - 文件夹名称</li>
	 * <li style="list-style-type:decimal;">folderid - 父级文件夹ID名称</li>
	 * </ol>
	 * @return 转向的模块名称，为空表示不转向
	 */
	public String createFolder()
	{
		HttpServletRequest objRequest = getRequest();
		String strName = objRequest.getParameter( "name" );
		String strID = objRequest.getParameter( "folderid" );
		boolean bHasUp = false;

		if( strName == null || ( strName = strName.trim() ).length() == 0 )
		{
			objRequest.setAttribute( "msg", "文件夹名称不能为空。" );
			objRequest.setAttribute( "result", "0" );
			return "errorname";
		}

		// A blank folderid means the folder is created at the top of the DFS space; a non-blank
		// one must be a valid ObjectId and also resolve to a folder.
		if( strID != null && ( strID = strID.trim() ).length() > 0 )
		{
			bHasUp = ObjectId.isValid( strID );

			if( !bHasUp )
			{
				objRequest.setAttribute( "msg", new StringBuffer( "上级文件夹ID无效。" ).append( strID ).toString() );
				objRequest.setAttribute( "result", "0" );
				return "errorid";
			}
		}

		setDFSParam();

		DFS objMgr = new DFS( m_strProvider, m_strDB, m_objOwner );

		if( bHasUp )
		{
			// From here on the handle is the parent folder itself, so createFolder below creates
			// the child inside it.
			objMgr = objMgr.getFolderByID( strID );

			if( objMgr == null )
			{
				objRequest.setAttribute( "msg", new StringBuffer( "上级文件夹ID无效。" ).append( strID ).toString() );
				objRequest.setAttribute( "result", "0" );
				return "errorid";
			}
		}

		DFS objFSFile = objMgr.createFolder( strName );

		if( objFSFile != null )
		{
			objRequest.setAttribute( "msg", "文件夹创建成功。" );
			objRequest.setAttribute( "result", "1" );
			objRequest.setAttribute( "file", objFSFile );
		}
		else
		{
			// The error text comes from whichever handle attempted the creation, either the root
			// handle or the parent folder handle.
			String strMsg = new StringBuffer( "创建文件夹失败：" ).append( objMgr.getErrorMessage() ).toString();

			logger.error( strMsg );
			objRequest.setAttribute( "msg", strMsg );
			objRequest.setAttribute( "result", "0" );
			return "fail";
		}

		return null;
	}

	/**
	 * 删除终端服务器上的文件<br>
	 * 文本-一个字符作为结果：1表示成功、0表示失败<br>
	 * 参数：
	 * <ol>
	 * <li style="list-style-type:decimal;">id - 文件Id</li>
	 * </ol>
	 * @return 转向的模块名称，为空表示不转向
	 */
	public String remove()
	{
		HttpServletRequest objRequest = getRequest();

		String strID = objRequest.getParameter( "id" );

		//文件ID已经作为参数传递过来了
		if( strID == null || !ObjectId.isValid( strID ) ) //ObjectId.isValid(null) throws
		{
			objRequest.setAttribute( "msg", "文件ID无效。" );
			objRequest.setAttribute( "result", "0" );
			return "errorid";
		}

		setDFSParam();

		DFS objMgr = new DFS( m_strProvider, m_strDB, m_objOwner );
		DFS objFSFile = objMgr.find( new ObjectId( strID ) );

		if( objFSFile != null )
		{
			// The forward is null whether or not removal succeeds; callers tell the outcomes apart
			// only by result and msg.
			boolean bResult = objFSFile.remove();

			objRequest.setAttribute( "result", bResult ? "1" : "0" );

			if( !bResult )
			{
				logger.error( new StringBuffer( "删除动态文件系统文件失败：" ).append( objFSFile.getErrorMessage() ).toString() );
				objRequest.setAttribute( "msg", objFSFile.getErrorMessage() );
			}
		}
		else
		{
			objRequest.setAttribute( "msg", "文件不存在。" );
			objRequest.setAttribute( "result", "0" );
			return "notfound";
		}

		return null;
	}

	/**
	 * 上传终端服务器文件<br>
	 * result-一个字符串：成功为1，失败为0<br>
	 * newfile-DFS文件，成功时存在<br>
	 * msg-失败信息<br>
	 * 参数：
	 * <ol>
	 * <li style="list-style-type:decimal;">file - 上传的文件</li>
	 * <li style="list-style-type:decimal;">folderid - DFS中的文件夹ID</li>
	 * <li style="list-style-type:decimal;">filename - 上传文件后要保存的名称</li>
	 * </ol>
	 * @return 转向的模块名称，为空表示不转向；上传失败或出现异常时返回fail
	 */
	public String uploadFile()
	{
		MultipartRequest objMulti = getMultipartRequest();
		File objFile = objMulti != null ? objMulti.getFile( "file" ) : null;

		HttpServletRequest objRequest = getRequest();

		String strID = ParamUtils.getParameter( objRequest, "folderid", false );
		String strFileName = ParamUtils.getParameter( objRequest, "filename", false );
		try
		{

			// This early return still passes through the finally block, so any temporary upload
			// file present is deleted.
			if( objFile == null || !objFile.exists() )
			{
				objRequest.setAttribute( "msg", "没有上传文件。" );
				objRequest.setAttribute( "result", "0" );
				return "nouploadfile";
			}

			if( strID != null && !ObjectId.isValid( strID ) )
			{
				objRequest.setAttribute( "msg", "文件夹ID无效。" );
				objRequest.setAttribute( "result", "0" );
				return "errorid";
			}

			// A missing filename, or one that checkFileName rejects, falls back to the uploaded
			// file's own name.
			if( strFileName == null ||  !checkFileName( strFileName ) )
			{
				strFileName = objFile.getName();
			}

			setDFSParam();

			DFS objMgr = new DFS( m_strProvider, m_strDB, m_objOwner );
			DFS objFolder;

			if( strID != null )
			{
				// The folder is looked up with find, so any DFS object whose id matches becomes
				// the target that createFile is called on.
				objFolder = objMgr.find( new ObjectId( strID ) );
				if( objFolder == null )
				{
					objRequest.setAttribute( "msg", "文件夹不存在。" );
					objRequest.setAttribute( "result", "0" );
					return "foldernotfound";
				}
				objMgr = objFolder;
				objRequest.setAttribute( "folder", objFolder );
			}

			DFS objFSFile = objMgr.createFile( objFile, strFileName );

			if( objFSFile != null )
			{
				objRequest.setAttribute( "result", "1" );
				objRequest.setAttribute( "newfile", objFSFile );
				return null;
			}
			else
			{
				logger.error( new StringBuffer( "上传文档到动态文件系统失败：" ).append( objMgr.getErrorMessage() ).toString() );
				objRequest.setAttribute( "msg", new StringBuffer( "上传文件失败：" ).append( objMgr.getErrorMessage() ).toString() );
				objRequest.setAttribute( "result", "0" );
			}
		}
		catch( Exception e )
		{
			logger.fatal( "上传文件异常", e );
			return "fail";
		}
		finally
		{
			// The temporary upload is deleted on every path, including success, so createFile must
			// have finished reading it before returning.
			if( objFile != null && objFile.exists() )
				objFile.delete();
		}

		// This is reached only when createFile returned null; msg and result were set above.
		return "fail";
	}

	/**
	 * 上传文件
	 * @param objMulti 上传的文档类
	 * @param strParameterName 上传的文件参数名称
	 * @return String 生成的文件ID，如果上传失败则返回null
	 */
	public String uploadFile( MultipartRequest objMulti, String strParameterName )
	{
		// Defaults to deleting the temporary upload once it is stored.
		return uploadFile( objMulti, strParameterName, true );
	}

	/**
	 * 上传文件
	 * @param objMulti 上传的文档类
	 * @param strParameterName 上传的文件参数名称
	 * @param bAutoDel 是否自动删除上传的文件
	 * @return String 生成的文件ID，如果上传失败则返回null
	 */
	public String uploadFile( MultipartRequest objMulti, String strParameterName, boolean bAutoDel )
	{
		if( objMulti == null )
			return null;

		File objFile = objMulti.getFile( strParameterName );

		if( objFile == null || !objFile.exists() )
		{
			// This method may run without a bound request, so every message write is guarded.
			if( getRequest() != null )
				getRequest().setAttribute( "msg", "没有提交文件。" );
			return null;
		}

		try
		{
			setDFSParam();

			DFS objMgr = new DFS( m_strProvider, m_strDB, m_objOwner );
			DFS objFSFile = objMgr.createFile( objFile );

			if( objFSFile != null )
				return objFSFile.getIdString();
			else if( getRequest() != null )
				getRequest().setAttribute( "msg", objMgr.getErrorMessage() );
		}
		catch( Exception e )
		{
			logger.fatal( "上传文件异常", e );
			if( getRequest() != null )
				getRequest().setAttribute( "msg", new StringBuffer( "上传文件失败：" ).append( e.getMessage() ).toString() );
			return null;
		}
		finally
		{
			// When bAutoDel is false, the caller keeps the temporary file and is responsible for
			// deleting it.
			if( bAutoDel )
				objFile.delete();
		}

		return null;
	}
}
