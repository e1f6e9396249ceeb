package com.ecommerce.tree;

import com.ecommerce.data.User;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 用户Tree类. Generates a tree of user from a parent id
 * 
 */

public class BindUserTreeBean {
	private static final Logger logger = Logger
			.getLogger(BindUserTreeBean.class);

	/** Holds value of property deptId. */
	private String deptId = "0";

	/** Holds value of property trees. */
	private Hashtable trees = new Hashtable();

	/** Holds value of property nodeId. */
	private int nodeId = 1;

	/** Holds value of property openNodes. */
	private Hashtable openNodes = new Hashtable();

	/** Holds value of property treeName. */
	private String treeName = "";

	/** Holds value of property treePage. */
	private String treePage = "";

	/** Holds value of property leafPage. */
	private String leafPage = "";

	/** Holds value of property leafTarget. */
	private String leafTarget = "";

	/** Holds value of property openImage. */
	private String openImage = new StringBuffer("/").append(
			Configuration.get("system.app.map.name"))
			.append("/images/zh_CN/fldo.gif").toString();

	/** Holds value of property closedImage. */
	private String closedImage = new StringBuffer("/").append(
			Configuration.get("system.app.map.name"))
			.append("/images/zh_CN/fldc.gif").toString();

	/** Holds value of property leafImage. */
	private String leafImage = new StringBuffer("/").append(
			Configuration.get("system.app.map.name"))
			.append("/images/zh_CN/rgn.gif").toString();

	/**
	 * Holds value of propert stylesheet name
	 * 
	 */
	private String treeStyle = "";

	/** Holds value of property open. */
	private int open = 0;

	/** Holds value of property absopen. */
	private int absopen;

	/** Holds value of property oldopen. */
	private String oldopen = "";

	/** Holds value of property reload. */
	private boolean reload = false;

	/** converts a User object into a TreeObject */
	private TreeObject _addLeaf(final User data) {
		TreeLeaf tl = new TreeLeaf(escapeHtml(data.getUserName()), new StringBuffer("javascript:doSubmit('").append(escapeJs(data.getPrimaryKey())).append("', '").append(escapeJs(data.getUserName())).append("')").toString());
		return tl;
	}

	/** Encodes text for use as HTML content or attribute value. */
	private static String escapeHtml(final String s) {
		String str = String.valueOf(s);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Encodes text for use inside a quoted javascript: link string. */
	private static String escapeJs(final String s) {
		String str = String.valueOf(s);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
					|| c == '>' || c == '&' || c == '%' || c == 0x2028
					|| c == 0x2029) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** recursively populates a 'generic' Tree with data from a database */
	private TreeObject _addNode(final User data) throws ECException {
		String pk = data.getPrimaryKey();
		TreeNode tn = new TreeNode(nodeId++, escapeHtml(data.getUserName()), new StringBuffer("javascript:doSubmit('").append(escapeJs(pk)).append("', '").append(
				escapeJs(data.getUserName())).append("')").toString());
		List children = new UserHelper().getChildren(pk);
		for (int i = 0; i < children.size(); i++) {
			User tmp = (User) children.get(i);
			if (tmp.isLastLevel()) {
				tn.addChild(_addLeaf(tmp));
			} else {
				TreeObject to = _addNode(tmp);
				tn.addChild(to);
			}
		}
		return tn;
	}

	/**
	 * Returns a script that scrolls the page to the anchor of the selected
	 * node.
	 */
	public String adjustScrollPosition() {
		return new StringBuffer("<SCRIPT>").append(
				" window.location.href=\"#A\";").append(
				" window.scrollBy(0, -20); </SCRIPT>").toString();
	}

	/** Getter for property deptId. */
	public String getDeptId() {
		return deptId;
	}

	/** Getter for property leafPage. */
	public String getLeafPage() {
		return leafPage;
	}

	/** Getter for property leafTarget. */
	public String getLeafTarget() {
		return this.leafTarget;
	}

	/** Getter for property oldopen. */
	public String getOldopen() {
		return oldopen;
	}

	/** Getter for property open. */
	public int getOpen() {
		return open;
	}

	/** Getter for property reload. */
	public boolean getReload() {
		return reload;
	}

	/** Getter for property treeName. */
	public String getTreeName() {
		return treeName;
	}

	/** Getter for property treePage. */
	public String getTreePage() {
		return treePage;
	}

	/** Getter for property treeStyle. */
	public String getTreeStyle() {
		return treeStyle;
	}

	/** Checks the openNodes Hashtable to determine if a node is open. */
	private boolean isVisible(final TreeNode tn) {
		if (openNodes.containsKey(new Integer(tn.getId()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * initialise the Tree. Only executed on first run or when reload is set
	 * (see renderHTML).
	 */
	public synchronized boolean populateJdbc() {
		boolean errorOccurred = false;

		if (this.treeName == null || this.treeName.length() == 0) {
			this.treeName = "default";
		}

		if (trees.get(this.treeName) != null && !this.reload) {
			// if TreeName already exists, don't recalculate it
			return true;
		}

		// first generate the tree in generic format
		Tree tree = new Tree("root");
		nodeId = 1;
		try {
			tree.addChild(_addNode(new UserHelper().get(deptId)));
		} catch (Exception ex) {
			logger.fatal("绑定用户树异常", ex);
			errorOccurred = true;
		}
		if (!errorOccurred) {
			trees.put(this.treeName, tree);
		}
		return !errorOccurred;
	}

	/** Wrapper method to fill in parameters */
	public final String renderHTML() {
		return this.renderHTML((HttpServletRequest) null);
	}

	/**
	 * Recursively scans the supplied Tree structure and renders an HTML
	 * representation of the Tree.
	 */
	private final String renderHTML(final Tree tree) {
		TreeNode tn;
		TreeLeaf tl;
		TreeObject to;
		StringBuffer sb = new StringBuffer();
		sb.append(
				new StringBuffer("\n").append("<TABLE border=\"0\"")
						.toString());
		if (this.treeStyle != null && this.treeStyle.length() > 0) {
			sb.append(" class=\"").append(treeStyle).append("\"");
		}
		sb.append(">");
		sb.append("\n");
		for (int i = 0; i < tree.size(); i++) {
			to = tree.getChild(i);
			if (to.getType() == Tree.NODE) {
				tn = (TreeNode) to;
				sb.append(renderNodeHTML(tn));
				if (isVisible(tn)) { // for each visible node, render all
					// children recursively
					sb.append(new StringBuffer("<tr><td>&nbsp;</td><td>")
							.append(renderHTML(tn.getChildren())).append(
									"</td></tr>").toString());
				}
			} else {
				tl = (TreeLeaf) to;
				sb.append(renderLeafHTML(tl));
			}
		}
		sb.append(new StringBuffer("\n").append("</TABLE>").toString());
		return sb.toString();
	}

	/** Renders a single HTML tree */
	public final String renderHTML(final HttpServletRequest req) {
		// only execute this branch the first time the method is run, or every
		// time if reload == true
		if (this.populateJdbc() == false) {
			return new StringBuffer("<p><strong>The TreeBean has ")
					.append(
							"not been successfully initialised. Check the server's ")
					.append("stdout for details.</strong></p>").toString();
		}
		HttpSession httpSession = null;

		String contentType;
		if (req != null
				&& (httpSession = req.getSession(false)) != null
				&& (contentType = (String) httpSession
						.getAttribute(new StringBuffer(String
								.valueOf(this.treeName)).append(".oldopen")
								.toString())) != null
				&& contentType.length() > 0)
			this.oldopen = contentType;
		StringTokenizer st = new StringTokenizer(this.oldopen, ":");
		// separate oldopen into delimited Integers and place in the openNodes
		// Hashtable, which is used in determining what nodes are visible.
		while (st.hasMoreElements()) {
			try {
				String value = (String) st.nextToken();
				openNodes.put(Integer.valueOf(value), value);
			} catch (NumberFormatException nfe) {
				System.out
						.println("Warning: TreeBean was passed dodgy parameters!");
			}
		}
		// only time open <> 0 is when user has clicked on a node. A negative
		// number means it is already open and should be closed.
		if (this.open >= 0) {
			openNodes.put(Integer.valueOf(this.open),
					String.valueOf(this.open));
		} else {
			openNodes.remove(Integer.valueOf(-this.open));
		}
		// Construct oldopen string for returning to client
		StringBuffer buff = new StringBuffer();

		for (Enumeration en = openNodes.elements(); en.hasMoreElements();) {
			buff.append(en.nextElement()).append(":");
		}
		this.oldopen = buff.toString();

		// Set data in session for call later
		if (req != null && (httpSession = req.getSession(false)) != null) {
			httpSession.setAttribute(new StringBuffer(String
					.valueOf(this.treeName)).append(".oldopen").toString(),
					this.oldopen);
		}

		// get ready to pass rendered tree back inside a form
		StringBuffer returnString = new StringBuffer();
		returnString
				.append(new StringBuffer("\n")
						.append("<Form method=\"post\"")
						.append(" action=\"/"
								+ Configuration.get("system.app.map.name")
								+ "/command/ecAdminUMShowUserDetails"
								+ "\" name=\"menu\" target=\"").append(
								this.leafTarget).append("\">").toString());
		returnString.append(this.renderHTML((Tree) this.trees.get(this
				.treeName)));
		returnString.append("\n").append("<table border=\"0\">")
				.append("<tr><td>").append("\n");
		returnString.append("<input type=\"hidden\" name=\"userId\" value=\"\" >")
				.append("\n");
		returnString.append(new StringBuffer(
				"<input type=\"hidden\" name=\"myOldOpen\" value=\"").append(
				this.oldopen).append("\" >").append("\n").toString());
		returnString.append("</td></tr></table>");
		returnString.append("\n").append("</Form>").append("\n");
		return returnString.toString();
	}

	/** Utility method to render an HTML TreeLeaf */
	private final String renderLeafHTML(final TreeLeaf tl) {
		StringBuffer sb = new StringBuffer();
		sb
				.append(
						new StringBuffer("<tr><td>").append("<img src='")
								.append(this.leafImage).append(
										"' border='0'></td>").toString()).append("<td class=tree-item>")
				.append("<a href=\"");
		if (this.leafPage != null && this.leafPage.length() > 0) {
			sb.append(this.leafPage);
		}
		sb.append(tl.getLink()).append("\" ");
		sb.append(">").append(tl.getName()).append("</a>").append("</td></tr>");
		return sb.toString();
	}

	/** Utility method to render an HTML TreeNode */
	private final String renderNodeHTML(final TreeNode tn) {
		StringBuffer sb = new StringBuffer();
		String link = null;
		boolean open = isVisible(tn);
		sb.append(new StringBuffer("<tr><td><a ").toString());
		// only the node that is selected should get the anchor tag. Use the int
		// 'absopen' to determine which one that is.
		if (absopen == tn.getId()) {
			sb.append(new StringBuffer("name='A' ").toString());
		}
		sb.append(new StringBuffer("href='").append(this.treePage).append('?')
				.toString());
		sb.append(new StringBuffer("oldopen=").append(this.oldopen).toString()).append(
						new StringBuffer("&open=").append(
						open ? -tn.getId() : tn.getId()).toString())
				.append(new StringBuffer("' target=\"_self\">").toString());
		if (open) {
			sb.append(
					new StringBuffer("<img src='").append(this.openImage)
							.append("' border='0'>").toString()).append("");
		} else {
			sb.append(
					new StringBuffer("<img src='").append(this.closedImage)
							.append("' border='0'>").toString()).append("");
		}
		sb.append("</a>");
		sb.append("</td><td class=tree-item>");
		if ((link = tn.getLink()) != null) { // use link
			sb.append(new StringBuffer("<a href=\"").toString());
			if (this.leafPage != null && this.leafPage.length() > 0) {
				sb.append(this.leafPage);
			}
			sb.append(link).append(new StringBuffer("\" ").toString());
			sb
					.append(" ondblclick='window.location=\"").append(
							this.treePage).append(new StringBuffer("?")
							.toString()).append(
							new StringBuffer("oldopen=").append(this.oldopen)
									.toString()).append(
							new StringBuffer("&open=").append(
									open ? -tn.getId() : tn.getId()).toString())
					.append("\";'");
			sb.append(">").append(tn.getName()).append("</a>");
		} else { // else just print the name
			sb.append(tn.getName());
		}
		sb.append("</td></tr>");
		return sb.toString();
	}

	/** Setter for property closedImage. */
	public void setClosedImage(final String closedImage) {
		this.closedImage = closedImage;
	}

	/** Setter for property deptId. */
	public void setDeptId(final String deptId) {
		this.deptId = deptId;
	}

	/** Setter for property leafImage. */
	public void setLeafImage(final String leafImage) {
		this.leafImage = leafImage;
	}

	/** Setter for property leafPage. */
	public void setLeafPage(final String leafPage) {
		this.leafPage = leafPage;
	}

	/** Setter for property leafTarget. */
	public void setLeafTarget(final String leafTarget) {
		this.leafTarget = leafTarget;
	}

	/** Setter for property oldopen. */
	public void setOldopen(final String oldopen) {
		this.oldopen = oldopen;
	}

	/** Setter for property open. */
	public void setOpen(final int open) {
		this.open = open;
		this.absopen = open < 0 ? -open : open;
	}

	/** Setter for property openImage. */
	public void setOpenImage(final String openImage) {
		this.openImage = openImage;
	}

	/** Setter for property reload. */
	public void setReload(final boolean reload) {
		this.reload = reload;
	}

	/** Setter for property treeName. */
	public void setTreeName(final String treeName) {
		this.treeName = treeName;
	}

	/** Setter for property treePage. */
	public void setTreePage(final String treePage) {
		this.treePage = treePage;
	}

	/** Setter for property treeStyle. */
	public void setTreeStyle(final String treeStyle) {
		this.treeStyle = treeStyle;
	}

}
