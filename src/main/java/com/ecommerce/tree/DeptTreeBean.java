/*
 * Builds and renders a collapsible department tree rooted at deptId, inside a POST form whose
 * links call a JavaScript doSubmit with a department's primary key. populateJdbc loads the root
 * with UserHelper.get, recursively keeps only children for which isDept is true, and caches the
 * Tree under treeName until reload is set. renderHTML(HttpServletRequest) merges the session's
 * open-node list with the open field and writes it back. It draws the children of a node only when
 * that node's id is in the open set. Each folder icon links to treePage with the open value that
 * toggles that node.
 */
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
 * 部门树。
 *
 */
public class DeptTreeBean {
	private static final Logger logger = Logger.getLogger(DeptTreeBean.class);
	private String deptId = "";
	private Hashtable trees = new Hashtable();
	private int nodeId = 1;
	private Hashtable openNodes = new java.util.Hashtable();
	private String treeName = "";
	private String treePage = "";
	private String leafPage = "";
	private String leafTarget = "";
	/**
	 * The open-folder, closed-folder and leaf icons default to the images directory under the
	 * configured system.app.map.name; each one can be replaced by its setter.
	 */
	private String openImage = "/"
			+ Configuration.get("system.app.map.name")
			+ "/images/"
			+ "zh_CN/fldo.gif";
	private String closedImage = "/"
			+ Configuration.get("system.app.map.name")
			+ "/images/"
			+ "zh_CN/fldc.gif";
	private String leafImage = "/" + Configuration.get("system.app.map.name")
			+ "/images/" + "zh_CN/rgn.gif";
	private String treeStyle = "";
	/**
	 * A signed toggle request: a non-negative id opens that node, and a negative one closes the
	 * node with its absolute value.
	 */
	private int open = 0;
	/**
	 * The absolute value of open, set only by setOpen; renderNodeHTML uses it to put the scroll
	 * anchor on the toggled node.
	 */
	private int absopen;
	private String oldopen = "";
	private boolean reload = false;

	/**
	 * The leaf link is a doSubmit JavaScript call carrying the department's primary key.
	 */
	private TreeObject _addLeaf(User user) {
		TreeLeaf treeLeaf;
		treeLeaf = new TreeLeaf(user.getUserName(), "javascript:doSubmit('"
				+ user.getPrimaryKey() + "')");
		return treeLeaf;
	}

	/**
	 * Recursive builder. Only children with isDept true are kept, and isLastLevelDept decides
	 * whether each becomes a leaf or a node, so a leaf gets no expand control. Node ids come
	 * depth-first from nodeId.
	 */
	private TreeObject _addNode(User user) throws ECException {
		String userId;
		boolean isLastLevel;
		User currentDept;
		userId = user.getPrimaryKey();
		TreeNode node = new TreeNode(nodeId++, user.getUserName(),
				"javascript:doSubmit('" + userId + "')");
		UserHelper helper = new UserHelper();
		List list = helper.getChildren(userId);

		for (int i = 0; i < list.size(); i++) {
			currentDept = ((User) list.get(i));
			// userId is reused for the child's getUserId, which is the key passed to
			// isLastLevelDept.
			userId = currentDept.getUserId();
			if (currentDept.isDept()) {
				isLastLevel = helper.isLastLevelDept(userId);
				if (isLastLevel) {
					node.addChild(_addLeaf(currentDept));
				} else {
					node.addChild(_addNode(currentDept));
				}
			}
		}
		return node;
	}

	/**
	 * The script jumps to the anchor that renderNodeHTML puts on the node whose id equals absopen,
	 * and then scrolls the window up 20 pixels.
	 */
	public String adjustScrollPosition() {
		return "<SCRIPT> " + "window.location.href=\"#A\"; "
				+ "window.scrollBy(0, -20); " + "</SCRIPT>";
	}

	public String getDeptId() {
		return this.deptId;
	}

	public String getLeafPage() {
		return this.leafPage;
	}

	public String getLeafTarget() {
		return this.leafTarget;
	}

	public String getOldopen() {
		return this.oldopen;
	}

	public int getOpen() {
		return this.open;
	}

	public boolean getReload() {
		return this.reload;
	}

	public String getTreeName() {
		return this.treeName;
	}

	public String getTreePage() {
		return this.treePage;
	}

	public String getTreeStyle() {
		return this.treeStyle;
	}

	/**
	 * A node's children are drawn only when its id is an Integer key in openNodes.
	 */
	private boolean isVisible(TreeNode node) {
		return this.openNodes.containsKey(new Integer(node.getId()));
	}

	/**
	 * The tree is cached per treeName unless reload is true. Its single top node is the department
	 * fetched by deptId, which gets id 1 because nodeId is reset first. Any exception is logged
	 * and returns false with nothing stored.
	 */
	public synchronized boolean populateJdbc() {
		boolean errorLogged = false;
		if (this.treeName == null || this.treeName.length() == 0) {
			this.treeName = "default";
		}

		if (this.trees.get(this.treeName) != null && !this.reload) {
			return true;
		} else {
			Tree tree = new Tree("root");
			this.nodeId = 1;
			try {
				tree.addChild(this._addNode(new UserHelper().get(this.deptId)));
			} catch (Exception e) {
				logger.fatal("添加下级节点异常。", e);
				errorLogged = true;
			}

			if (!errorLogged) {
				this.trees.put(this.treeName, tree);
			}
			return !errorLogged;
		}
	}

	public final String renderHTML() {
		return this.renderHTML((HttpServletRequest) null);
	}

	/**
	 * Works like the other overload, except that a node's children row is emitted only when
	 * isVisible is true; this is how collapsed folders hide their subtrees.
	 */
	private final String renderHTML(Tree tree) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
		if (this.treeStyle != null && this.treeStyle.length() > 0) {
			sb.append(" class=\"").append(escapeHtml(this.treeStyle)).append("\"");
		}

		sb.append(">\n");

		for (int i = 0; i < tree.size(); ++i) {
			TreeObject node = tree.getChild(i);
			if (node.getType() == Tree.NODE) {
				TreeNode node2;
				sb.append(this.renderNodeHTML(node2 = (TreeNode) node));
				if (this.isVisible(node2)) {
					sb.append("<tr><td>&nbsp;</td><td>")
							.append(this.renderHTML(node2.getChildren()))
							.append("</td></tr>");
				}
			} else {
				sb.append(this.renderLeafHTML((TreeLeaf) node));
			}
		}

		sb.append("\n</TABLE>");
		return sb.toString();
	}

	/**
	 * Returns an error paragraph when populateJdbc fails. Otherwise it takes the open list from
	 * the session attribute treeName + ".oldopen" when present and non-empty, or else from the
	 * oldopen field.
	 */
	public final String renderHTML(HttpServletRequest request) {
		if (!this.populateJdbc()) {
			return "<p><strong>The TreeBean has not been successfully initialised. "
					+ "Check the server\'s stdout for details.</strong></p>";
		} else {
			String openX;
			HttpSession session;
			if (request != null
					&& (openX = (session = request.getSession(false)) != null ? (String) session
							.getAttribute(this.treeName + ".oldopen") : null) != null
					&& openX.length() > 0) {
				this.oldopen = openX;
			}

			// Example: "3:5:" yields the tokens 3 and 5; a non-numeric token is skipped with a
			// console warning.
			StringTokenizer st = new StringTokenizer(this.oldopen, ":");

			while (st.hasMoreElements()) {
				try {
					openX = (String) st.nextToken();
					this.openNodes.put(Integer.valueOf(openX), openX);
				} catch (NumberFormatException ex) {
					System.out
							.println("Warning: TreeBean was passed dodgy parameters!");
				}
			}

			// For example, open = 4 adds node 4 and open = -4 removes it; this is the half of the
			// toggle that renderNodeHTML's links encode.
			if (this.open >= 0) {
				this.openNodes.put(new Integer(this.open),
						String.valueOf(this.open));
			} else {
				this.openNodes.remove(new Integer(-this.open));
			}

			StringBuffer sb = new StringBuffer();

			// A separator follows every element, so the list ends with ":" and its order follows
			// the Hashtable rather than the ids.
			for (Enumeration e = this.openNodes.elements(); e
					.hasMoreElements(); sb.append(":")) {
				sb.append(e.nextElement());
			}

			this.oldopen = sb.toString();
			// getSession(false) never creates a session, so without one the merged list lives only
			// in this bean.
			if (request != null
					&& (session = request.getSession(false)) != null) {
				session.setAttribute(this.treeName + ".oldopen", this.oldopen);
			}

			// The form posts to the ecAdminUMShowUserDetails command under the configured app
			// name, and it targets the window named by the escaped leafTarget.
			StringBuffer content = new StringBuffer();

			// wrap the tree in a form that submits the selected user
			content
					.append("\n<Form method=\"post\" action=\"/")
					.append(Configuration.get("system.app.map.name"))
					.append("/command/ecAdminUMShowUserDetails\" name=\"menu\" target=\"")
					.append(escapeHtml(this.leafTarget)).append("\">");

			content.append(this.renderHTML((Tree) this.trees.get(this.treeName)));

			content.append("\n<table border=\"0\"><tr><td>\n");
			// add one hidden field as default
			content.append("<input type=\"hidden\" name=\"userId\" value=\"\" >\n");
			// myOldOpen carries the merged open list, such as "5:3:", along with the post.
			content.append("<input type=\"hidden\" name=\"myOldOpen\" value=\"")
					.append(this.oldopen).append("\" >\n");
			content.append("</td></tr></table>");
			content.append("\n</Form>\n");
			return content.toString();
		}
	}

	/**
	 * A leaf row shows the leaf icon, then a link whose href is leafPage, when set, directly
	 * followed by the escaped doSubmit call.
	 */
	private final String renderLeafHTML(TreeLeaf leaf) {
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td>");
		// add icon image
		sb.append("<img src='").append(this.leafImage).append("' border='0'>");
		// add link
		sb.append("</td><td class=tree-item><a href=\"");

		if (this.leafPage != null && this.leafPage.length() > 0) {
			sb.append(this.leafPage);
		}

		sb.append(escapeHtml(leaf.getLink())).append("\" ");
		sb.append(">").append(escapeHtml(leaf.getName())).append("</a></td></tr>");
		return sb.toString();
	}

	/**
	 * The icon link toggles the node and carries the current oldopen list so the next render can
	 * rebuild the set. For example, node 4 shown open links to ?oldopen=4:&open=-4, and shown
	 * closed it links to open=4.
	 */
	private final String renderNodeHTML(TreeNode node) {
		StringBuffer sb = new StringBuffer();
		boolean visible = this.isVisible(node);
		sb.append("<tr><td><a ");
		// just add the anchor.
		if (this.absopen == node.getId()) {
			sb.append("name='A' ");
		}

		sb.append("href='").append(this.treePage).append("?");
		sb.append("oldopen=").append(this.oldopen).append("&open=")
				.append(visible ? -node.getId() : node.getId());
		sb.append("' target=\"_self\">");
		// add icon image
		if (visible) {
			sb.append("<img src='").append(this.openImage)
					.append("' border='0'>");
		} else {
			sb.append("<img src='").append(this.closedImage)
					.append("' border='0'>");
		}

		// add link
		sb.append("</a>");
		sb.append("</td><td class=tree-item>");
		String lnk;
		// The name links to the node's doSubmit call, and double-clicking it also navigates to the
		// same toggle URL as the icon.
		if ((lnk = node.getLink()) != null) {
			sb.append("<a href=\"");
			if (this.leafPage != null && this.leafPage.length() > 0) {
				sb.append(this.leafPage);
			}
			sb.append(escapeHtml(lnk)).append("\" ");
			sb.append(" ondblclick='window.location=\"").append(this.treePage)
					.append("?").append("oldopen=").append(this.oldopen)
					.append("&open=")
					.append(visible ? -node.getId() : node.getId()).append(
							"\";'");
			sb.append(">").append(escapeHtml(node.getName())).append("</a>");
		} else {
			sb.append(escapeHtml(node.getName()));
		}

		sb.append("</td></tr>");
		return sb.toString();
	}

	public void setClosedImage(String imageUrl) {
		this.closedImage = imageUrl;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setLeafImage(String imageUrl) {
		this.leafImage = imageUrl;
	}

	public void setLeafPage(String page) {
		this.leafPage = page;
	}

	public void setLeafTarget(String target) {
		this.leafTarget = target;
	}

	public void setOldopen(String string) {
		this.oldopen = string;
	}

	/**
	 * This also stores the absolute value, so -7 gives absopen 7 and the anchor stays on the node
	 * being closed.
	 */
	public void setOpen(int i) {
		this.open = i;
		this.absopen = i < 0 ? -i : i;
	}

	public void setOpenImage(String imageUrl) {
		this.openImage = imageUrl;
	}

	public void setReload(boolean b) {
		this.reload = b;
	}

	public void setTreeName(String string) {
		this.treeName = string;
	}

	public void setTreePage(String string) {
		this.treePage = string;
	}

	public void setTreeStyle(String string) {
		this.treeStyle = string;
	}

	/**
	 * Escapes the five HTML-special characters, so <b> becomes &lt;b&gt;; null is returned
	 * unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
