/*
 * Builds and renders, as an HTML table of checkboxes named toUser, the user hierarchy limited to
 * the ids that UserHelper.getAllParentUserIds returns for the configured userId. populateJdbc
 * walks UserHelper.getChildren downward from the top parent id "-1". Users whose isLastLevel is
 * true become TreeLeaf objects and the rest become numbered TreeNode objects. The resulting Tree
 * is cached under treeName until reload is set. renderHTML(HttpServletRequest) first calls
 * populateJdbc, merges the colon-separated open-node list from the session with the open field,
 * stores it back, and renders every node expanded.
 */
package com.ecommerce.tree;

import com.ecommerce.data.User;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 用户树(带“人员--选择”列)。
 *
 */
public class DataTransferTopUserTreeBean {
	private static final Logger logger = Logger.getLogger(DataTransferTopUserTreeBean.class);
	private String userId = "";
	/**
	 * Ids that may appear in the tree; reloaded by each rebuild in populateJdbc and read by the
	 * recursive builders, so it must be set before generateRootNode runs.
	 */
	private List accessableUserIds = null;
	/**
	 * Built trees keyed by tree name; an entry is only ever replaced by a successful rebuild.
	 */
	private Hashtable trees = new Hashtable();
	/**
	 * Next id handed to a TreeNode; reset to 1 at the start of each rebuild.
	 */
	private int nodeId = 1;
	/**
	 * Open node ids mapped to their string form; filled in renderHTML and kept across calls on
	 * this bean.
	 */
	private Hashtable openNodes = new java.util.Hashtable();
	private String treeName = "";
	private String treePage = "";
	private String leafPage = "";
	private String leafTarget = "";
	private String treeStyle = "";
	/**
	 * Node id to add to the open set, or when negative the id to remove; in this class it keeps
	 * its initial 0, so id 0 is added on every render.
	 */
	private int open = 0;
	private String oldopen = "";
	private boolean reload = false;

	/**
	 * The leaf link is the user's primary key, which renderLeafHTML writes as the checkbox value.
	 */
	private TreeObject _addLeaf(User user) {
		TreeLeaf treeLeaf;

		treeLeaf = new TreeLeaf(user.getUserName(), user.getPrimaryKey());
		return treeLeaf;
	}

	/**
	 * Recursively builds a subtree. Each child from getChildren is kept only if its getUserId is
	 * in accessableUserIds, and becomes a leaf when isLastLevel is true or a further node
	 * otherwise. Ids are taken depth-first, so a parent always gets a lower id than its
	 * descendants.
	 */
	private TreeObject _addNode(User user) throws ECException {
		User currentUser;
		String userId = user.getPrimaryKey();
		// The post-increment claims this id before any child is visited.
		TreeNode node = new TreeNode(nodeId++, user.getUserName(), userId);
		UserHelper helper = new UserHelper();
		List list = helper.getChildren(userId);
		for (int i = 0; i < list.size(); i++) {
			currentUser = (User) list.get(i);
			// A child left out here is never recursed into, so its whole subtree is dropped as
			// well.
			if (accessableUserIds.contains(currentUser.getUserId())) {
				if (currentUser.isLastLevel()) {
					node.addChild(_addLeaf(currentUser));
				} else {
					node.addChild(_addNode(currentUser));
				}
			}

		}

		return node;
	}

	/**
	 * Returns a script that jumps to the anchor named A and then scrolls the window up 20 pixels.
	 */
	public String adjustScrollPosition() {
		return "<SCRIPT> " + "window.location.href=\"#A\"; "
				+ "window.scrollBy(0, -20); " + "</SCRIPT>";
	}

	/**
	 * Fills the given placeholder node with the accessible top-level users, using the same
	 * leaf/node split as _addNode, and returns that same node.
	 */
	private TreeNode generateRootNode(TreeNode ur) throws ECException {
		User currentUser;
		// 顶级部门的 PARENT_ID 为 -1（UserHelper.getParents 也止于 -1），没有编号为 0 的用户
		String userId = "-1";
		UserHelper helper = new UserHelper();
		List list = helper.getChildren(userId);

		for (int i = 0; i < list.size(); i++) {
			currentUser = (User) list.get(i);
			if (accessableUserIds.contains(currentUser.getUserId())) {
				if (currentUser.isLastLevel()) {
					ur.addChild(_addLeaf(currentUser));
				} else {
					ur.addChild(_addNode(currentUser));
				}
			}
		}

		return ur;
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

	public String getUserId() {
		return this.userId;
	}

	/**
	 * Builds the tree for treeName unless one is cached and reload is false; a null or empty name
	 * becomes "default". It is synchronized so concurrent calls do not interleave the shared
	 * nodeId counter and accessableUserIds.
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
				// The accessible set must be loaded first, because the filters in generateRootNode
				// and _addNode read it.
				this.accessableUserIds = new UserHelper()
						.getAllParentUserIds(this.userId);
				// 顶级部门直接作为第一层，不另加一个无名的根（否则显示为可勾选的接收人 0）
				Tree top = generateRootNode(new TreeNode(this.nodeId++, "", "-1")).getChildren();
				for (int i = 0; i < top.size(); i++) {
					tree.addChild(top.getChild(i));
				}
			} catch (Exception e) {
				logger.fatal("添加下级节点异常。", e);
				errorLogged = true;
			}

			// On any exception nothing is stored and false is returned, so no partly built tree is
			// cached.
			if (!errorLogged) {
				this.trees.put(this.treeName, tree);
			}
			return !errorLogged;
		}
	}

	public final String renderHTML() throws Exception {
		return this.renderHTML((HttpServletRequest) null);
	}

	/**
	 * Renders one level as a table. Every node row is followed by a row holding its children
	 * rendered recursively, so this class always shows the whole tree expanded.
	 */
	private final String renderHTML(Tree tree) throws Exception {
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
				sb.append("<tr><td>&nbsp;</td><td>")
						.append(this.renderHTML(node2.getChildren()))
						.append("</td></tr>");
			} else {
				sb.append(this.renderLeafHTML((TreeLeaf) node));
			}
		}

		sb.append("\n</TABLE>");
		return sb.toString();
	}

	/**
	 * Returns an error paragraph when populateJdbc fails. Otherwise the open list comes from the
	 * session attribute treeName + ".oldopen" when present and non-empty, or else from the oldopen
	 * field.
	 */
	public final String renderHTML(HttpServletRequest request) throws Exception {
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

			// A non-negative open adds that id; a negative one removes its absolute value, so -5
			// removes 5.
			if (this.open >= 0) {
				this.openNodes.put(new Integer(this.open),
						String.valueOf(this.open));
			} else {
				this.openNodes.remove(new Integer(-this.open));
			}

			StringBuffer sb = new StringBuffer();

			// A separator follows every element, so the result ends with ":". Hashtable order is
			// unsorted, so {3, 5} may become "5:3:".
			for (Enumeration e = this.openNodes.elements(); e
					.hasMoreElements(); sb.append(":")) {
				sb.append(e.nextElement());
			}

			this.oldopen = sb.toString();
			// getSession(false) never creates a session, so without one the list is kept only in
			// this bean.
			if (request != null
					&& (session = request.getSession(false)) != null) {
				session.setAttribute(this.treeName + ".oldopen", this.oldopen);
			}

			return this.renderHTML((Tree) this.trees.get(this.treeName));
		}
	}

	/**
	 * A leaf is a checkbox whose value is the escaped primary key, followed by the escaped user
	 * name.
	 */
	private final String renderLeafHTML(TreeLeaf leaf) throws Exception {
		String url = leaf.getLink();
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td>");
		sb
				.append("<input type=\"checkbox\" name=\"toUser\" value=\"")
				.append(escapeHtml(url))
				.append("\" ").append(">");
		sb.append("</td><td>");
		sb.append(escapeHtml(leaf.getName()));
		sb.append("</td></tr>");
		return sb.toString();
	}

	/**
	 * A node gets the same checkbox as a leaf, so departments can be selected too; its link is the
	 * primary key set in _addNode.
	 */
	private final String renderNodeHTML(TreeNode node) throws Exception {
		String url = node.getLink();
		StringBuffer sb = new StringBuffer();
		sb.append("<tr><td>");
		sb.append("<input type=\"checkbox\" name=\"toUser\" value=\"")
				.append(escapeHtml(url)).append("\"").append(">");
		sb.append("</td><td>");
		sb.append(escapeHtml(node.getName()));
		sb.append("</td></tr>");
		return sb.toString();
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

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Escapes the five HTML-special characters, so a"b becomes a&quot;b; null is returned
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
