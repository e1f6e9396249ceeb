/* Stand-in for the business library's XMLProperties (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Properties kept in an XML file, read and written with the JDK DOM. A key is a dotted path of
 * element names below the root element &lt;properties&gt;, optionally ending in "@attr=value",
 * which selects (or creates) the last element carrying that attribute value. The property value
 * is the element's text. "hash@id=5" is &lt;properties&gt;&lt;hash id="5"&gt;value&lt;/hash&gt;&lt;/properties&gt;.
 * A missing or unreadable file starts empty.
 */
public class XMLProperties
{
	private static final Logger logger = Logger.getLogger(XMLProperties.class);
	private static final String ROOT_NAME = "properties";
	private String m_strFilePath;
	private Document m_objDocument;

	public XMLProperties(String strFilePath)
	{
		m_strFilePath = strFilePath;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			File file = new File(strFilePath);
			if (file.isFile())
			{
				try
				{
					m_objDocument = builder.parse(file);
				}
				catch (Exception e)
				{
					logger.error("读取XML属性文件失败，按空文件处理：" + strFilePath, e);
				}
			}
			if (m_objDocument == null)
			{
				m_objDocument = builder.newDocument();
				m_objDocument.appendChild(m_objDocument.createElement(ROOT_NAME));
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException("无法创建XML解析器：" + e.getMessage(), e);
		}
	}

	/**
	 * The element the key names; created along the way when bCreate, else null when missing.
	 */
	private Element findElement(String strKey, boolean bCreate)
	{
		String strPath = strKey;
		String strAttrName = null;
		String strAttrValue = null;
		int nAt = strKey.indexOf('@');
		if (nAt >= 0)
		{
			strPath = strKey.substring(0, nAt);
			String strSelector = strKey.substring(nAt + 1);
			int nEq = strSelector.indexOf('=');
			strAttrName = nEq >= 0 ? strSelector.substring(0, nEq) : strSelector;
			strAttrValue = nEq >= 0 ? strSelector.substring(nEq + 1) : "";
		}
		String[] arrayName = strPath.split("\\.");
		Element elem = m_objDocument.getDocumentElement();
		for (int i = 0; i < arrayName.length; i++)
		{
			boolean bLast = i == arrayName.length - 1;
			Element child = null;
			for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(arrayName[i])
						&& (!bLast || strAttrName == null || strAttrValue.equals(((Element) n).getAttribute(strAttrName))))
				{
					child = (Element) n;
					break;
				}
			}
			if (child == null)
			{
				if (!bCreate)
					return null;
				child = m_objDocument.createElement(arrayName[i]);
				if (bLast && strAttrName != null)
					child.setAttribute(strAttrName, strAttrValue);
				elem.appendChild(child);
			}
			elem = child;
		}
		return elem;
	}

	/**
	 * The value, or null when the key is not there.
	 */
	public String getProperty(String strKey)
	{
		Element elem = findElement(strKey, false);
		return elem == null ? null : elem.getTextContent();
	}

	public void setProperty(String strKey, String strValue)
	{
		findElement(strKey, true).setTextContent(strValue);
	}

	/**
	 * Writes the file (UTF-8), creating its folder when needed.
	 */
	public void save()
	{
		try
		{
			File file = new File(m_strFilePath);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(m_objDocument), new StreamResult(file));
		}
		catch (Exception e)
		{
			logger.error("保存XML属性文件失败：" + m_strFilePath, e);
		}
	}
}
