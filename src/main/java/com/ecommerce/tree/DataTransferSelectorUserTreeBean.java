/*
 * Builds a user tree from UserHelper lookups, caches it per tree name, and renders it as an HTML
 * form of nested tables whose folders open and close through query links. populateJdbc builds each
 * named tree once, or again when reload is set, recursing through _addNode and _addLeaf and
 * dropping non-last-level users without visible children. renderHTML(HttpServletRequest) merges
 * the open-folder list from the session, the oldopen property and the open property, saves it, and
 * walks the cached tree. While rendering, each expanded folder with a link triggers further
 * UserHelper lookups to decide which send buttons appear. Folder ids come from build order, so a
 * saved open list fits only an unchanged tree shape.
 */
package com.ecommerce.tree;

import com.ecommerce.data.User;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * <p>
 * Title: 用户树构建业务Bean
 * </p>
 * 
 */

public class DataTransferSelectorUserTreeBean {

	private static final Logger logger = Logger.getLogger(DataTransferSelectorUserTreeBean.class);

	private String postAction = "";
	private String rootNodeId = "0";
	private java.util.List rootIds = new java.util.ArrayList();
	/**
	 * Built trees keyed by treeName; a tree is reused on later renders by this bean until reload
	 * is set.
	 */
	private Hashtable trees = new Hashtable();
	/**
	 * Folder id counter, reset to 1 per build and advanced in pre-order; leaves and pruned users
	 * take no id, so root, leaf, folder B, folder C numbers root 1, B 2, C 3.
	 */
	private int nodeId = 1;
	/**
	 * Expanded folder ids as Integer keys with their text as values; entries from earlier renders
	 * on the same instance stay unless a negative open removes them.
	 */
	private Hashtable openNodes = new Hashtable();
	private String treeName = "";
	private String treePage = "";
	private String leafPage = "";
	private String leafTarget = "";
	private String openImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/fldo.gif";
	private String closedImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/fldc.gif";
	private String leafImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/rgn.gif";
	private String singleImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/single.gif";
	private String groupImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/group.gif";
	private String treeStyle = "";
	/**
	 * Positive id opens that folder, negative closes it; absopen holds the magnitude for the
	 * scroll anchor.
	 */
	private int open = 0;
	private int absopen;
	/**
	 * Colon-separated open ids such as "2:7:", passed along by folder links, the session and the
	 * myOldOpen field.
	 */
	private String oldopen = "";
	/**
	 * Forces populateJdbc to rebuild a cached tree when true.
	 */
	private boolean reload = false;

	private TreeObject _addLeaf(User user) {
		// The leaf link calls doSubmit with the user's primary key and '1'.
		TreeLeaf leaf = new TreeLeaf(user.getUserName(), new StringBuffer().append("javascript:doSubmit('").append(user.getPrimaryKey()).append("', '1')").toString());
		return leaf;
	}

	private TreeObject _addNode(User user) throws ECException {

		// add the root node
		String rootUserId = user.getPrimaryKey();
		// The id is taken before children are added; the user's primary key is stored as the third
		// argument.
		TreeObject root = new TreeNode(nodeId++, user.getUserName(), rootUserId);
		for (Iterator iter = new UserHelper().getVisibleChildren(rootUserId).iterator(); iter.hasNext();) {
			User visibleChild =  (User) iter.next();

			// Last-level users become leaves; other users become folders only when UserHelper
			// reports visible children, so an empty branch vanishes from the tree.
			if (visibleChild.isLastLevel()) {
				((TreeNode) root).addChild(_addLeaf(visibleChild));
			} else {
				// 判断是否有子节点，如果有的话，就增加子节点；如果没有的话，则不增加该节点
				if (new UserHelper().hasVisibleChildren(visibleChild.getUserId())) {
					((TreeNode) root).addChild(_addNode(visibleChild));
				}
			}
		}

		return root;
	}

	/**
	 * Scrolls to the name='A' anchor on the folder whose id equals absopen, then 20 pixels up.
	 */
	public String adjustScrollPosition() {
		return "<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>";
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

	public String getPostAction() {
		return postAction;
	}

	public boolean getReload() {
		return this.reload;
	}

	public java.util.List getRootIds() {
		return this.rootIds;
	}

	public String getRootNodeId() {
		return this.rootNodeId;
	}

	public String getTreeName() {
		return this.treeName;
	}

	public String getTreePage() {
		return this.treePage;
	}

	public String getTreeStyle() {
		return treeStyle;
	}

	/**
	 * Expanded means the folder's id is a key of openNodes.
	 */
	private boolean isVisible(TreeNode node) {
		if (openNodes.containsKey(new Integer(node.getId())))
			return true;
		else
			return false;
	}

	/**
	 * Synchronized so builds on one bean don't overlap; true means a tree is cached or was just
	 * built.
	 */
	public synchronized boolean populateJdbc() {

		boolean ok = true;

		// Null or empty names become "default", which also forms the session key.
		if (treeName == null || treeName.length() == 0) {
			treeName = "default";
		}
		if (trees.get(treeName) != null && !reload) {
			// if we already have a tree, then don't re-populate
			return true;
		}

		Tree newTree = new Tree("root");
		String rootId;
		nodeId = 1; // reset so tree gets the same node IDs each time

		try {
			// Each rootIds entry becomes a separate top-level folder; rootNodeId, default "0", is
			// used only when the list is empty.
			if (rootIds.size() > 0) {
				for (int i = 0; i < rootIds.size(); i++) {
					rootId = (String) rootIds.get(i);
					newTree.addChild(_addNode(new UserHelper().get(rootId)));
				}
			} else {
				newTree.addChild(_addNode(new UserHelper().get(rootNodeId)));
			}
		} catch (Exception e) {
			// On any failure nothing is cached and false is returned, so renderHTML shows its
			// error paragraph and the next call retries.
			logger.fatal("添加下级节点异常。", e);
			ok = false;
		}

		if (ok) {
			trees.put(treeName, newTree);
		}
		return ok;
	}

	/**
	 * Without a request, only the oldopen and open properties decide expansion and no session
	 * state is saved.
	 */
	public final String renderHTML() throws ECException {
		return renderHTML((HttpServletRequest) null);
	}

	/**
	 * Render the tree for output.
	 * 
	 * @param tree
	 *            the Tree object
	 * @return the HTML-formatted list of containing data from the tree
	 */
	private final String renderHTML(Tree tree) throws ECException {
		StringBuffer out = new StringBuffer();

		out.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
		if (treeStyle != null && treeStyle.length() > 0) {
			out.append(" class=\"").append(treeStyle).append("\"");
		}
		out.append(">\n");

		TreeObject obj;
		TreeNode node;
		for (int i = 0; i < tree.size(); i++) {
			obj = tree.getChild(i);

			if (obj.getType() == Tree.NODE) {
				node = (TreeNode) obj;
				out.append(renderNodeHTML(node));
				// Collapsed folders are not descended into, which also skips their UserHelper
				// lookups in renderNodeHTML.
				if (isVisible(node)) {
					out.append("<tr><td>&nbsp;</td><td>");
					out.append(renderHTML(node.getChildren()));
					out.append("</td></tr>");
				}
			} else {
				out.append(renderLeafHTML((TreeLeaf) obj));
			}
		} // for
		out.append("\n</TABLE>");

		return out.toString();
	}

	/**
	 * Render the tree output. If a recognised argument is passed in the
	 * request, handle it and show up-to-date output.
	 * 
	 * @param request
	 *            the HttpServletRequest object
	 * @return the HTML-formatted list of containing data from the tree
	 */
	public final String renderHTML(HttpServletRequest request) throws ECException {
		StringBuffer out = new StringBuffer();

		if (populateJdbc() == false) {
			out.append("<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>");
			return out.toString();
		}

		// first try to read the open nodes from the session
		HttpSession session;
		String s_oldopen;
		// getSession(false) doesn't create a session; a non-empty stored value replaces the bean's
		// oldopen.
		if (request != null && (session = request.getSession(false)) != null
				&& ((s_oldopen = (String) session.getAttribute(treeName + ".oldopen")) != null)) {
			if (s_oldopen != null && s_oldopen.length() > 0) {
				oldopen = s_oldopen;
			}
		}

		// read the previously open nodes from the oldopen string
		StringTokenizer st = new StringTokenizer(oldopen, ":");
		// Non-numeric tokens are skipped with a stdout warning: "2:a:7" opens 2 and 7.
		while (st.hasMoreElements()) {
			try {
				String id = st.nextToken();
				openNodes.put(new Integer(id), id);
			} catch (NumberFormatException e) {
				System.out.println("Warning: TreeBean was passed dodgy parameters!");
			}
		}

		// open the requested node, or close it if open is negative
		if (open >= 0) {
			// The default open of 0 adds key 0, which matches no folder because ids start at 1.
			openNodes.put(new Integer(open), String.valueOf(open));
		} else {
			openNodes.remove(new Integer(-open));
		}

		// adjust oldopen string so that it matches the open/closed settings
		StringBuffer oldopenBuff = new StringBuffer();
		// Each id appears once in Hashtable order; a fresh bean with oldopen "2:7:" and open -7
		// ends with "2:".
		Enumeration enu = openNodes.elements();
		while (enu.hasMoreElements()) {
			oldopenBuff.append(enu.nextElement());
			oldopenBuff.append(":");
		}
		oldopen = oldopenBuff.toString();

		// save the open nodes to the session
		if (request != null && (session = request.getSession(false)) != null) {
			session.setAttribute(treeName + ".oldopen", oldopen);
		}

		// render the HTML tree
		StringBuffer sb = new StringBuffer();

		sb.append(new StringBuffer().append("\n<Form method=\"post\" action=\"").append(postAction).append("\" name=\"menu\" target=\"").append(leafTarget).append("\">").toString());
		// Safe to look up here only after populateJdbc returned true.
		sb.append(renderHTML((Tree) trees.get(treeName)));
		sb.append(new StringBuffer().append("\n<table border=\"0\"><tr><td>\n").toString());
		sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"targetNodeId\" value=\"\" >\n").toString());
		sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"submitType\" value=\"\" >\n").toString());
		// myOldOpen sends the merged open list with the post; the other two hidden fields start
		// empty.
		sb.append(new StringBuffer().append("<input type=\"hidden\" name=\"myOldOpen\" value=\"").append(oldopen).append("\" >\n").toString());

		sb.append("</td></tr></table>");
		sb.append("\n</Form>\n");

		return sb.toString();
	}

	/**
	 * Render a single leaf for output.
	 * 
	 * @param leaf
	 *            the TreeLeaf object
	 * @return the HTML-formatted list of containing data from the leaf
	 */
	private final String renderLeafHTML(TreeLeaf leaf) {
		StringBuffer out = new StringBuffer();

		out.append("<tr><td>").append("<img src='").append(leafImage).append("' border='0'>").append("</td>")
			.append("<td class=tree-item>").append("<a href=\"");
		// A non-empty leafPage is prepended to the leaf's javascript link.
		if (leafPage != null && leafPage.length() > 0) {
			out.append(leafPage);
		}
		out.append(leaf.getLink()).append("\" ");
		out.append(">").append(leaf.getName()).append("</a>").append("</td></tr>");

		return out.toString();
	}

	/**
	 * Render a single node for output.
	 * 
	 * @param node
	 *            the TreeNode object
	 * @return the HTML-formatted list of containing data from the node
	 */
	private final String renderNodeHTML(TreeNode node) throws ECException {
		StringBuffer out = new StringBuffer();

		boolean visible = isVisible(node);

		out.append("<tr>").append("<td>").append("<a ");
		// The toggled folder gets the anchor adjustScrollPosition jumps to.
		if (absopen == node.getId()) {
			out.append("name='A' ");
		}
		out.append("href='").append(treePage).append("?");
		// Visible folders link with the negated id so clicking closes them: open 6 links open=-6,
		// closed 6 links open=6.
		out.append("oldopen=").append(oldopen).append("&open=").append((visible) ? -node.getId() : node.getId())
				.append("' target=\"_self\">");

		if (visible) {
			out.append("<img src='").append(openImage).append("' border='0'>");
		} else {
			out.append("<img src='").append(closedImage).append("' border='0'>");
		}
		out.append("</a>");
		out.append("</td>").append("<td class=tree-item>");

		String link = node.getLink();
		if (link != null) {
			out.append("<a href='").append(treePage).append("?");
			out.append("oldopen=").append(oldopen).append("&open=").append((visible) ? -node.getId() : node.getId())
					.append("' target=\"_self\">");
			out.append(node.getName()).append("</a>");
			// The link is used as a user key: the single-send button appears only for an active
			// user, the group-send button only when that user has visible children, at two lookups
			// per rendered folder.
			if (new UserHelper().get(link).isActive()) {
				out.append("<a href=\"javascript:doSubmit('").append(link).append("','1');\" ").append("title='单发'");
				out.append(">").append("<img src='").append(singleImage).append("' border='0'>").append("</a>");
			}
			if (new UserHelper().hasVisibleChildren(link)) {
				out.append("<a href=\"javascript:doSubmit('").append(link).append("','2');\" ").append("title='群发'");
				out.append(">").append("<img src='").append(groupImage).append("' border='0'>").append("</a>");
			}
		} else {
			// A folder with no link shows its name without toggle or send buttons.
			out.append(node.getName());
		}
		out.append("</td>").append("</tr>");

		return out.toString();
	}

	public void setClosedImage(String inClosedImage) {
		this.closedImage = inClosedImage;
	}

	public void setLeafImage(String inLeafImage) {
		this.leafImage = inLeafImage;
	}

	public void setLeafPage(String leafPage) {
		this.leafPage = leafPage;
	}

	public void setLeafTarget(String leafTarget) {
		this.leafTarget = leafTarget;
	}

	public void setOldopen(String inOldopen) {
		this.oldopen = inOldopen;
	}

	public void setOpen(int inOpen) {
		this.open = inOpen;

		// if open is negative, then strip the - sign
		absopen = (open < 0) ? -open : open;
	}

	public void setOpenImage(String inOpenImage) {
		this.openImage = inOpenImage;
	}

	public void setPostAction(String postAction) {
		this.postAction = postAction;
	}

	public void setReload(boolean inReload) {
		this.reload = inReload;
	}

	public void setRootIds(java.util.List inRootIds) {
		// Stored by reference; entries are read as String ids on the next build.
		this.rootIds = inRootIds;
	}

	public void setRootNodeId(String inRootNodeId) {
		this.rootNodeId = inRootNodeId;
	}

	public void setTreeName(String inTreeName) {
		this.treeName = inTreeName;
	}

	public void setTreePage(String inTreePage) {
		this.treePage = inTreePage;
	}

	public void setTreeStyle(String inTreeStyle) {
		this.treeStyle = inTreeStyle;
	}
}
