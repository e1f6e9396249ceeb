/* Stand-in for the business library's HTML tree widget (HtmlTree): written from this project's
 * callers. It renders the nodes of an OrganizationTreeNodeObject as nested HTML lists that open and
 * close in the browser; a node that may be picked calls the page's doSubmit('<id>','<name>'). */
package com.business.b2c.ui.tree;

import cn.net.nvq.base.Organization;
import cn.net.nvq.base.ui.OrganizationTreeNodeObject;

import com.ecommerce.util.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A tree reads the organisation when first rendered and keeps what it read (trees are kept in the
 * session) until reload() marks every tree stale.
 */
public class HtmlTree
{
	private static final Logger logger = Logger.getLogger(HtmlTree.class);
	private static volatile int s_nVersion;

	private OrganizationTreeNodeObject m_objSource;
	private List<Node> m_lstNodes;
	private int m_nVersion;
	private String m_strTreeName;
	private String m_strTreePage;
	private String m_strLeafTarget;
	private String m_strImagePath = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/";
	private String m_strLeafImage = m_strImagePath + "rgn.gif";
	private String m_strOpenImage = m_strImagePath + "fldo.gif";
	private String m_strClosedImage = m_strImagePath + "fldc.gif";
	private String m_strEmptyImage = m_strImagePath + "flde.gif";
	private boolean m_bShowGroupIcon;
	private boolean m_bShowSingleIcon;
	private boolean m_bSubmitFullPath;
	private boolean m_bAutoRefresh = true;
	private boolean m_bShowNodeLink;
	private int m_nOpen = 1;
	private int m_nSubmitMode;

	private static class Node
	{
		long id;
		String name;
		String path;
		boolean dept;
		boolean canSubmit;
		List<Node> down = new ArrayList<Node>();
	}

	public HtmlTree()
	{
	}

	public HtmlTree(OrganizationTreeNodeObject objRoot)
	{
		m_objSource = objRoot;
	}

	/**
	 * Marks every tree stale: its next rendering reads the organisation again.
	 */
	public void reload()
	{
		s_nVersion++;
	}

	private List<Node> build(List<Organization> orgs, String strPath, int nDepth)
	{
		List<Node> nodes = new ArrayList<Node>();
		for (Organization org : orgs)
		{
			Node node = new Node();
			node.id = org.getID();
			node.name = org.getName();
			node.path = strPath == null ? node.name : strPath + "/" + node.name;
			node.dept = org.isDeptEntity();
			node.canSubmit = m_objSource.isCanSubmit(org);
			if (nDepth < 100)
				node.down = build(m_objSource.getDown(org), node.path, nDepth + 1);
			nodes.add(node);
		}
		return nodes;
	}

	private List<Node> getNodes()
	{
		if (m_lstNodes == null || (m_bAutoRefresh && m_nVersion != s_nVersion))
		{
			logger.debug("读取树：" + m_strTreeName);
			m_nVersion = s_nVersion;
			m_lstNodes = build(m_objSource.getRoots(), null, 0);
		}
		return m_lstNodes;
	}

	public String renderHTML()
	{
		StringBuilder html = new StringBuilder();
		if (m_objSource != null)
			render(html, getNodes(), 0);
		if (m_strTreePage != null && m_strTreePage.length() > 0)
			html.append("<p><a href=\"").append(escapeHtml(m_strTreePage + (m_strTreePage.indexOf('?') >= 0 ? "&" : "?") + "reload=true"))
				.append("\" target=\"_self\">刷新</a></p>\n");
		return html.toString();
	}

	private void render(StringBuilder html, List<Node> nodes, int nDepth)
	{
		html.append("<ul class=\"tree\">\n");
		for (Node node : nodes)
		{
			html.append("<li>");
			if (node.down.isEmpty())
			{
				image(html, node.dept ? m_strEmptyImage : m_strLeafImage);
				link(html, node, node.canSubmit, null, node.name);
				if (m_bShowSingleIcon)
					link(html, node, node.canSubmit, "1", "单发");
			}
			else
			{
				html.append(nDepth < m_nOpen ? "<details open><summary>" : "<details><summary>");
				image(html, nDepth < m_nOpen ? m_strOpenImage : m_strClosedImage);
				link(html, node, node.canSubmit && (m_bShowNodeLink || m_nSubmitMode == 1), null, node.name);
				if (m_bShowGroupIcon)
					link(html, node, node.canSubmit, "2", "群发");
				html.append("</summary>\n");
				render(html, node.down, nDepth + 1);
				html.append("</details>");
			}
			html.append("</li>\n");
		}
		html.append("</ul>\n");
	}

	private void image(StringBuilder html, String strUrl)
	{
		if (strUrl != null && strUrl.length() > 0)
			html.append("<img src=\"").append(escapeHtml(strUrl)).append("\" alt=\"\" border=\"0\"> ");
	}

	private void link(StringBuilder html, Node node, boolean bLink, String strType, String strText)
	{
		if (!bLink)
		{
			if (strType == null)
				html.append(escapeHtml(strText));
			return;
		}
		StringBuilder call = new StringBuilder("javascript:doSubmit('").append(node.id).append("','")
			.append(escapeJs(m_bSubmitFullPath ? node.path : node.name)).append('\'');
		if (strType != null)
			call.append(",'").append(strType).append('\'');
		call.append(')');
		html.append(strType == null ? "" : " ").append("<a href=\"").append(escapeHtml(call.toString())).append('"');
		if (m_strLeafTarget != null && m_strLeafTarget.length() > 0)
			html.append(" target=\"").append(escapeHtml(m_strLeafTarget)).append('"');
		html.append('>').append(escapeHtml(strType == null ? strText : "[" + strText + "]")).append("</a>");
	}

	/**
	 * Escapes text and values of attributes, which are always in double quotes here.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String escapeJs(String s)
	{
		if (s == null)
			return "";
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("%", "\\x25").replace("\r", "\\r").replace("\n", "\\n");
	}

	public void setClosedImage(String strUrl)
	{
		m_strClosedImage = strUrl;
	}

	public void setEmptyImage(String strUrl)
	{
		m_strEmptyImage = strUrl;
	}

	/**
	 * true (the default): the tree follows reload(); false: it keeps what it read first.
	 */
	public void setIsAutoRefresh(boolean bAutoRefresh)
	{
		m_bAutoRefresh = bAutoRefresh;
	}

	/**
	 * Whether nodes with children may be picked too, not only the end nodes.
	 */
	public void setIsShowNodeLink(boolean bShowNodeLink)
	{
		m_bShowNodeLink = bShowNodeLink;
	}

	/**
	 * Whether doSubmit gets the names from the root down ("A/B/C") instead of the node's name.
	 */
	public void setIsSubmitFullPath(boolean bSubmitFullPath)
	{
		m_bSubmitFullPath = bSubmitFullPath;
	}

	public void setLeafImage(String strUrl)
	{
		m_strLeafImage = strUrl;
	}

	public void setLeafTarget(String strTarget)
	{
		m_strLeafTarget = strTarget;
	}

	/**
	 * How many levels are shown open.
	 */
	public void setOpen(int nLevels)
	{
		m_nOpen = nLevels;
	}

	public void setOpenImage(String strUrl)
	{
		m_strOpenImage = strUrl;
	}

	/**
	 * Whether a node with children offers doSubmit(id, name, '2') to pick its whole group.
	 */
	public void setShowGroupIcon(boolean bShow)
	{
		m_bShowGroupIcon = bShow;
	}

	/**
	 * Whether an end node offers doSubmit(id, name, '1') to pick it alone.
	 */
	public void setShowSingleIcon(boolean bShow)
	{
		m_bShowSingleIcon = bShow;
	}

	/**
	 * 1: every node that may be picked is a link; otherwise only end nodes (see setIsShowNodeLink).
	 */
	public void setSubmitMode(int nMode)
	{
		m_nSubmitMode = nMode;
	}

	/**
	 * Names the tree in the log.
	 */
	public void setTreeName(String strName)
	{
		m_strTreeName = strName;
	}

	/**
	 * The page that shows the tree; it gets a link that shows the tree read anew (reload=true).
	 */
	public void setTreePage(String strUrl)
	{
		m_strTreePage = strUrl;
	}
}
