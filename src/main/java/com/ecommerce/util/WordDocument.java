/*
 * Fills a FreeMarker template with a map of named values and writes the rendered text to an output
 * file, reporting each step's outcome as a boolean and collecting failure texts for
 * getErrorMessage. Callers use openTemplate first, which loads the template from its own folder
 * and opens the output writer. Next they add values with updateBookMark, updateMarker or
 * updatePicMarker, which escape &, < and > in strings (recursively through lists and maps) into
 * the shared data map. Last they call save, which renders that map and closes the writer.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringUtils;
import com.business.util.Base64;
import com.business.util.FileOperation;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * RTF的word文档类
 * 
 */
public class WordDocument {

	/**
	 * 日志实例变量
	 */
	private static final Logger logger = Logger.getLogger(WordDocument.class);
	
	/**
	 * 错误消息
	 */
	private StringBuffer m_sbufErrorMessage = null;
	
	/**
	 * FreeMarker的配置对象
	 */
	private Configuration m_objConfiguration = null;
	
	/**
	 * 传入的数据
	 */
	private Map m_mapData = new HashMap();
	
	/**
	 * 模板对象
	 */
	private Template m_objTemplate = null;
	
	/**
	 * 输出流对象
	 */
	private Writer m_objWriter = null;
	
	/**
	 * 输出编码
	 */
	private String m_strEncoding = null;
	
	/**
	 * 转义处理字符串
	 */
	private static final String[] g_arrayEncodeFrom = {"&", "<", ">"};
	/**
	 * Parallel arrays: each entry in g_arrayEncodeFrom maps to the entry at the same index here,
	 * e.g. "a<b" becomes "a&lt;b".
	 */
	private static final String[] g_arrayEncodeTo = {"&amp;", "&lt;", "&gt;"};
	
	/**
	 * 构造函数
	 */
	public WordDocument() {
		// One configuration serves the whole instance; openTemplate points its template directory
		// at each template's folder.
		this.m_objConfiguration = new Configuration();
		this.m_objConfiguration.setDefaultEncoding("UTF-8");
	}
	
	/**
	 * 添加错误消息
	 * @param strMessage
	 */
	private void addErrorMessage(String strMessage) {
		
		// The first message starts the buffer and later ones are joined with CRLF, so "A" then "B"
		// gives "A\r\nB".
		if (this.m_sbufErrorMessage == null)
		{
			this.m_sbufErrorMessage = new StringBuffer();
		}else{
			this.m_sbufErrorMessage.append("\r\n");
		}
		
		this.m_sbufErrorMessage.append(strMessage);
	}
	
	/**
	 * 转义处理
	 * @param list
	 */
	private void encode(List list) {
		
		// Strings are replaced in place by index, and nested maps and lists are escaped
		// recursively. Other element types are left untouched.
		for (int i = 0; i < list.size(); i++)
		{
			
			Object objData = list.get(i);
			
			if (objData instanceof String)
			{
				list.set(i, StringUtils.replace((String)objData, g_arrayEncodeFrom, g_arrayEncodeTo));
			}else if (objData instanceof Map)
			{
				this.encode((Map)objData);
			}else if (objData instanceof List)
			{
				this.encode((List)objData);
			}
		}
	}
	
	/**
	 * 转义处理
	 * @param map
	 */
	private void encode(Map map) {
		
		Set setKeys = map.keySet();
		
		// Only existing keys get new values, so the key set is not structurally changed during
		// this loop.
		for (Object objKey : setKeys)
		{
			Object objData = map.get(objKey);
			
			if (objData instanceof String)
			{
				map.put(objKey, StringUtils.replace((String)objData, g_arrayEncodeFrom, g_arrayEncodeTo));
			}else if (objData instanceof List)
			{
				this.encode((List)objData);
			}else if (objData instanceof Map)
			{
				this.encode((Map)objData);
			}
		}
	}
	
	/**
	 * 获取错误消息
	 * @return String
	 */
	public String getErrorMessage() {
		
		// Returns an empty string when no error has been recorded.
		if (this.m_sbufErrorMessage != null)
		{
			return this.m_sbufErrorMessage.toString();
			
		}else
		{
			return "";
		}
	}
	
	/**
	 * 打开模板文件
	 * @param strTemplateFileName 模板文件名称。
	 * @param strOutputFileName 输出文件名称。
	 * @return boolean 是否打开模板文件成功。
	 */
	public boolean openTemplate(String strTemplateFileName, String strOutputFileName) {
		// Null encoding falls back to UTF-8, and null data keeps the current map.
		return this.openTemplate(strTemplateFileName, strOutputFileName, null, null);
	}
	
	/**
	 * 打开模板文件
	 * @param strTemplateFileName 模板文件名称。
	 * @param strOutputFileName 输出文件名称。
	 * @param mapData 传入的数据。
	 * @return boolean 是否打开模板文件成功。
	 */
	public boolean openTemplate(String strTemplateFileName, String strOutputFileName, Map mapData) {
		return this.openTemplate(strTemplateFileName, strOutputFileName, mapData, null);
	}
	
	/**
	 * 打开模板文件
	 * @param strTemplateFileName 模板文件名称。
	 * @param strOutputFileName 输出文件名称。
	 * @param mapData 传入的数据。
	 * @param strEncoding 内容编码。
	 * @return boolean 是否打开模板文件成功。
	 */
	public boolean openTemplate(String strTemplateFileName, String strOutputFileName, Map mapData, String strEncoding) {
		
		//确认内容编码
		if (strEncoding != null)
		{
			strEncoding = strEncoding.trim();
		}
		
		// Blank or null encodings become UTF-8, so " GBK " is used as "GBK" and "  " as "UTF-8".
		if (strEncoding == null || strEncoding.length() == 0)
		{
			strEncoding = "UTF-8";
		}
		this.m_strEncoding = strEncoding;
		
		//格式化输出文件名称
		strOutputFileName = FileOperation.getValidFileName(strOutputFileName);
		
		try
		{
			File objTemplateFile = new File(strTemplateFileName);
			// A missing template fails before any folder or output file is created.
			if (!objTemplateFile.exists())
			{
				this.addErrorMessage(new StringBuffer("模板不存在：").append(objTemplateFile.getAbsolutePath()).toString());
				return false;
			}
			
			File objOutputFile = new File(strOutputFileName);
			File objFolder = objOutputFile.getParentFile();
			// The parent is null when the output name has no directory part, so no folder is made
			// then.
			if (objFolder != null && !objFolder.exists())
			{
				objFolder.mkdirs();
			}
			
			// The template is then looked up by its bare name inside its own folder.
			this.m_objConfiguration.setDirectoryForTemplateLoading(objTemplateFile.getAbsoluteFile().getParentFile());
			// The template file is read with the same encoding the output is written in.
			this.m_objConfiguration.setEncoding(Locale.CHINA, m_strEncoding);
			this.m_objTemplate = this.m_objConfiguration.getTemplate(objTemplateFile.getName(), Locale.CHINA);
			// Opening the stream here creates or truncates the output file before save runs.
			this.m_objWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(objOutputFile), this.m_strEncoding));
			
		}catch (Exception e)
		{
			logger.fatal("打开模板失败。", e);
			this.addErrorMessage(new StringBuffer("打开模板失败：").append(e.toString()).toString());
			return false;
		}
		
		// Null keeps the existing map, including values set before this call. A non-null map
		// replaces it, and its strings are not escaped.
		if (mapData != null)
		{
			this.m_mapData = mapData;
		}
		
		return true;
	}
	
	/**
	 * 保存RTF文件
	 * @return boolean 保存RTF文件是否成功。
	 */
	public boolean save() {
		
		try
		{
			// Needs a successful openTemplate first, since both the template and the writer are
			// set only there.
			this.m_objTemplate.process(this.m_mapData, this.m_objWriter);
			return true;
			
		}catch (TemplateException e)
		{
			logger.info("生成word文件发生TemplateException", e);
			this.addErrorMessage(new StringBuffer("生成word文件发生TemplateException。").append(e.toString()).toString());
			return false;
			
		}catch (Exception e)
		{
			logger.fatal("生成word文件时异常", e);
			this.addErrorMessage(new StringBuffer("生成word文件时异常").append(e.toString()).toString());
			return false;
			
		}finally
		{
			// The writer is closed whether rendering worked or not. The return in this block
			// overrides the try's result, so a close failure turns success into false.
			try
			{
				this.m_objWriter.close();
				
			}catch (IOException e)
			{
				logger.info(new StringBuffer("关闭word文件发生IOException").append(e.toString()).toString());
				this.addErrorMessage(new StringBuffer("关闭word文件发生IOException").append(e.toString()).toString());
				return false;
			}
		}
		
	}
	
	/**
	 * 更新普通标签
	 * @param strMark 标签名称。
	 * @param strData 标签值。
	 * @return boolean 更新标签是否成功。
	 */
	public boolean updateBookMark(String strMark, String strData) {
		
		// An empty mark is rejected, but an empty data string is accepted.
		if (strMark == null || strMark.length() == 0)
		{
			logger.info(new StringBuffer("不能替换空标签名,strMark=").append(strMark).toString());
			this.addErrorMessage("不能替换空标签名。");
			return false;
		}
		
		if (strData == null)
		{
			logger.info("不能用空值替换标签。");
			this.addErrorMessage("不能用空值替换标签。");
			return false;
		}
		
		// Escaped before storing, so "a&b" is stored as "a&amp;b". An existing value under the
		// same mark is overwritten.
		this.m_mapData.put(strMark, StringUtils.replace(strData, g_arrayEncodeFrom, g_arrayEncodeTo));
		
		return true;
	}
	
	/**
	 * 更新变量标签
	 * @param strMark 标签名称。
	 * @param objData 标签值。
	 * @return boolean 更新标签是否成功。
	 */
	public boolean updateMarker(String strMark, Object objData) {
		
		if (strMark == null || strMark.length() == 0)
		{
			logger.info(new StringBuffer("不能替换空标签名,strMark=").append(strMark).toString());
			this.addErrorMessage("不能替换空标签名。");
			return false;
		}
		
		if (objData == null)
		{
			logger.info("不能用空对象替换标签");
			this.addErrorMessage("不能用空对象替换标签。");
			return false;
		}
		
		if (objData instanceof String)
		{
			this.m_mapData.put(strMark, StringUtils.replace((String)objData, g_arrayEncodeFrom, g_arrayEncodeTo));
			
		}else
		{
			// Arrays, including primitive ones, are copied through reflection into a list of boxed
			// values, so int[]{1,2} becomes [1, 2]. Because the copy's declared type is List, the
			// call resolves to the List overload.
			if (objData.getClass().isArray())
			{
				int iLength = Array.getLength(objData);
				List list = new ArrayList(iLength);
				
				for (int i = 0; i < iLength; i++)
				{
					Object objValue = Array.get(objData, i);
					list.add(objValue);
				}
				
				return this.updateMarker(strMark, list);
				
			}else if (objData instanceof Collection)
			{
				// Any List is also a Collection, so list arguments land here and are copied. The
				// caller's list is then not changed, but nested maps and lists in it are shared
				// and are still escaped in place.
				return this.updateMarker(strMark, new ArrayList((Collection)objData));
				
			}else if (objData instanceof Map)
			{
				// The caller's map is escaped in place and stored by reference, so later changes
				// to it show up when rendering.
				Map map = (Map)objData;
				this.encode(map);
				this.m_mapData.put(strMark, map);
				
			}else if (objData instanceof List)
			{
				this.encode((List)objData);
				this.m_mapData.put(strMark, (List)objData);
			}else
			{
				// Other objects are stored as they are, without escaping.
				this.m_mapData.put(strMark, objData);
			}
		}
		
		return true;
	}
	
	/**
	 * 更新大段文字标签
	 * @param strMark 标签名称
	 * @param list 段落内容列表
	 * @return boolean 更新标签是否成功。
	 */
	public boolean updateMarker(String strMark, List list) {
		
		if (strMark == null || strMark.length() == 0)
		{
			logger.info(new StringBuffer("不能替换空标签名,strMark=").append(strMark).toString());
			this.addErrorMessage("不能替换空标签名。");
			return false;
		}
		
		if (list == null)
		{
			logger.info("不能用空列表对象替换标签");
			this.addErrorMessage("不能用空列表对象替换标签。");
			return false;
		}
		
		// The caller's list is escaped in place and stored by reference.
		this.encode(list);
		this.m_mapData.put(strMark, list);
		
		return true;
	}
	
	/**
	 * 更新图片标签
	 * @param strMark 标签名称
	 * @param strPicturePath 图片路径
	 * @return boolean 更新标签是否成功。
	 */
	public boolean updatePicMarker(String strMark, String strPicturePath) {
		
		// Reads the whole file into memory and stores its Base64 text under the mark, as
		// updateBookMark does for plain text.
		File f = new File(strPicturePath);
		byte[] decodedData = null;
		String sContent = "";
		BufferedInputStream bis = null;
		
		try
		{
			// For a missing file, length() is 0 and the stream constructor then throws
			// FileNotFoundException, which the first catch reports.
			decodedData = new byte[(int)f.length()];
			bis = new BufferedInputStream(new FileInputStream(f));
			bis.read(decodedData);
			
		}catch (FileNotFoundException e)
		{
			logger.info(new StringBuffer("替换图片标签").append(strMark).append("失败，指定路径的图片").append(strPicturePath).append("不存在。").toString(), e);
			this.addErrorMessage(new StringBuffer("替换图片标签").append(strMark).append("失败，指定路径的图片").append(strPicturePath).append("不存在。").toString());
			return false;
			
		}catch (IOException e)
		{
			logger.info("替换图片标签失败。", e);
			this.addErrorMessage(new StringBuffer("替换图片标签失败，").append(e.toString()).toString());
			return false;
			
		}finally
		{
			// A close failure is ignored and does not change the result.
			if (bis != null)
			{
				try
				{
					bis.close();
					
				}catch (IOException e){}
			}
		}
		
		// If the file is empty, f.length() is 0, so the array is empty and an empty string is
		// stored under the mark. Base64 output has no '<' or '>', so the escaping in
		// updateBookMark leaves it unchanged.
		sContent = Base64.encodeBytes(decodedData);
		// Mark validation happens in updateBookMark, so a null or empty mark is rejected only
		// after the file has been read.
		return this.updateBookMark(strMark, sContent);
	}
	
}
