package com.ecommerce.tree;

import com.ecommerce.data.Txb;
import com.ecommerce.helper.TxbHelper;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Bean to build and display the tree of address-book groups.
 * Keeps built Trees in a Hashtable by name. The key method is renderHTML,
 * which draws the tree based on the set of 'open' node IDs.
 */
public class TxbGroupTreeBean {

	private static final Logger logger = Logger.getLogger(com.ecommerce.tree.TxbGroupTreeBean.class);
	private String owner = ""; // 查询的所属者
	private String postAction = "";		// the form's post action
	private Hashtable trees = new Hashtable();  // Trees, by name
	private int nodeId = 1;			// counter to uniquely ID all nodes
	private Hashtable openNodes = new Hashtable(); 	// maintains the currently open node's IDs
	private String treeName = "";		// name of the tree to be displayed (e.g 'main')
	private String treePage = "";		// page w/ tree bean on it (used for link gen)
	private String leafPage = "";	        // For leaves to get to the item's details
	private String leafTarget = "";	        // Target Frame
	private String openImage = "/"+Configuration.get("system.app.map.name")+"/images/zh_CN/fldo.gif";
	private String closedImage = "/"+Configuration.get("system.app.map.name")+"/images/zh_CN/fldc.gif";
	private String leafImage = "/"+Configuration.get("system.app.map.name")+"/images/zh_CN/rgn.gif";
	private String treeStyle = "";		// stylesheet for the tree

	private int open = 0;		// id of the node to force open
	private int absopen;		// absolute open value (-open if negative)
	private String oldopen = ""; 	// the nodes we opened earlier (colon delim)
	private boolean reload = false;		// whether to force a reload of the tree (e.g. changed data?)

	private TreeObject _addLeaf(Txb txb)	{
		return new TreeLeaf(txb.getName(), "javascript:doSubmit('"+txb.getPrimaryKey()+"')");
	}

	/** Recursive method to build a node and its descendents. */
	private TreeObject _addNode(Txb txb) throws ECException {
		String parent = txb.getPrimaryKey();

		// build the node
		TreeNode node = new TreeNode(nodeId++,txb.getName(),"javascript:doSubmit('"+parent+"')");
		for (Iterator iter = new TxbHelper().getChildGroups(parent).iterator(); iter.hasNext();) {
			Txb temp = (Txb)iter.next();
			if(new TxbHelper().isLastLevelGroup(temp.getPrimaryKey())) {
				node.addChild(_addLeaf(temp));
			}else{
				node.addChild(_addNode(temp));
			}
		}
		return node;
	}

	public String adjustScrollPosition() {
	  return "<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>";
	}

	static Class class$(String name) {
    	try {
      		return Class.forName(name);
    	}
    	catch (ClassNotFoundException e) {
      		throw new NoClassDefFoundError(e.getMessage());
    	}
  	}

	private TreeNode generateRootNode(TreeNode tree) throws ECException {
		List lst = new TxbHelper().getFirstLevelTxbGroup(owner);
		Iterator itr = lst.iterator();
		Txb temp;
		while(itr.hasNext()){
			temp = (Txb)itr.next();
			if(new TxbHelper().isLastLevelGroup(temp.getPrimaryKey())){
				tree.addChild(_addLeaf(temp));
			}else{
				tree.addChild(_addNode(temp));
			}
		}
		return tree;
	}

	public String getLeafPage() { return leafPage; }
	public String getLeafTarget() { return leafTarget; }

	/** Gets the open nodes (e.g. "1:2:3"). */
	public String getOldopen() { return oldopen; }

	public int getOpen() { return open; }
	public String getOwner() { return owner; }
	public String getPostAction() { return postAction; }
	public boolean getReload() { return reload; }
	public String getTreeName() { return treeName; }
	public String getTreePage() { return treePage; }
	public String getTreeStyle() { return treeStyle; }

	/** Escapes the characters that have a meaning in HTML markup. */
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Checks whether the node is currently expanded. */
	private boolean isVisible(TreeNode node) {
		if (openNodes.containsKey(new Integer(node.getId()))) return true;
		return false;
	}

	/** Does the actually voodoo of populating the tree. */
	public synchronized boolean populateJdbc() {
		boolean error = false;

		// default name is 'default'
		if (treeName == null || treeName.length() == 0) treeName = "default";

		// if no need to rebuild the tree, return immediately
		if (trees.get(treeName) != null && !reload) return true;

		// temp holder for the new tree
		Tree tree = new Tree("root");

		nodeId = 1;
		// root node
		try {
			tree.addChild(generateRootNode(new TreeNode(nodeId++, "通讯组", "javascript:doSubmit('0')")));
		}catch (Exception e) {
			logger.fatal("添加下级节点异常。", e);
			error = true;
		}

		if (!error) trees.put(treeName, tree); // store populated tree in Hashtable

		return (error) ? false : true;
	}

	/**
	 * Renders the Tree as HTML, drawing it based on the set of 'open' IDs.
 	 * Most users will want to <I>get</I> this as opposed to renderHTML(request).
	 */
	public final String renderHTML() {
     return renderHTML((HttpServletRequest)null);
  	}

	/** Renders a Tree in HTML. */
	private final String renderHTML(Tree tree) {

	  	StringBuffer treeHTML = new StringBuffer();
      treeHTML.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
      if (treeStyle != null && treeStyle.length() > 0) treeHTML.append(" class=\"").append(treeStyle).append("\"");
      treeHTML.append(">\n");

      for (int i = 0; i < tree.size(); i++) {
         TreeObject to = tree.getChild(i);
         if (to.getType() == Tree.NODE) {
            TreeNode child = (TreeNode) to;
            treeHTML.append(renderNodeHTML(child));
            if (isVisible(child)) {
               treeHTML.append("<tr><td>&nbsp;</td><td>")
                       .append(renderHTML(child.getChildren()))
                       .append("</td></tr>");
            }
         }else {
			TreeLeaf leaf = (TreeLeaf) to;
			treeHTML.append(renderLeafHTML(leaf));
		 }
      }
      treeHTML.append("\n</TABLE>");
      return treeHTML.toString();
   }

	/** Renders a Tree in HTML, and stores its current state in the session. */
	public final String renderHTML(HttpServletRequest request) {
     if (!populateJdbc()) return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";

	  	// check if we need to restore state, if a ref to request was passed
	  	if (request != null) {
			HttpSession session = request.getSession(false);
			String restore = (session != null) ? (String)session.getAttribute(treeName + ".oldopen") : null;
			if (restore != null && restore.length() > 0) oldopen = restore;
	  	}

	  	StringTokenizer tokens = new StringTokenizer(oldopen,":");
	  	while (tokens.hasMoreElements()) {
			try {
		    	String e = tokens.nextToken();
		    	openNodes.put(Integer.valueOf(e), e);
			}
			catch(NumberFormatException nfe) { System.out.println("Warning: TreeBean was passed dodgy parameters!"); }
	 	}

	  	// now make sure the currently open node is added to the open nodes
	  	if (open >= 0) openNodes.put(new Integer(open),String.valueOf(open));
	  	else openNodes.remove(new Integer(-open));

	  	// now create a buffer with the new string containing nodes
	  	StringBuffer newoldopen = new StringBuffer();
	  	for (Enumeration e = openNodes.elements(); e.hasMoreElements();) newoldopen.append(e.nextElement()).append(":");
	  	oldopen = newoldopen.toString(); // update the tree's oldopen info

      // store state in the session [if a request was passed]
      HttpSession session;
	  	if (request != null && (session = request.getSession(false)) != null) session.setAttribute(treeName + ".oldopen", oldopen);

		StringBuffer html = new StringBuffer();
		html.append("\n<Form method=\"post\" action=\""+postAction+"\" name=\"menu\" target=\"" + leafTarget + "\">");

      Tree tree = (Tree)trees.get(treeName);
      html.append(renderHTML(tree));

		// 隐藏域
		html.append("\n<table border=\"0\"><tr><td>\n");
      html.append("<input type=\"hidden\" name=\"itemId\" value=\"\" >\n");
	  	html.append("<input type=\"hidden\" name=\"myOldOpen\" value=\"" + escapeHtml(oldopen) + "\" >\n");
		html.append("</td></tr></table>");

		html.append("\n</Form>\n");

	  	return html.toString();
   	}


	/** Renders a TreeLeaf in HTML. */
	private final String renderLeafHTML(TreeLeaf leaf) {

		StringBuffer nodeHTML = new StringBuffer();
      	nodeHTML.append("<tr><td>");

      	nodeHTML.append("<img src='")
		  		.append(leafImage).append("' border='0'>")
              	.append("</td><td class=tree-item>");

		nodeHTML.append("<a href=\"")
			.append((leafPage != null && leafPage.length() > 0)?(leafPage):"")
			.append(leaf.getLink())
      		.append("\" ");

	  	nodeHTML.append(">")
              	.append(escapeHtml(leaf.getName()))
              	.append("</a></td></tr>");

      	return nodeHTML.toString();
   	}

	/** Renders a TreeNode in HTML. */
	private final String renderNodeHTML(TreeNode node) {

	  	StringBuffer nodeHTML = new StringBuffer();

	  	// get the open status
	  	boolean nodeVisible = isVisible(node);

	  	// first render the open/close button, handle the a name link stuff
	  	nodeHTML.append("<tr><td><a ");
		if (absopen == node.getId()) nodeHTML.append("name='A' ");
	  	nodeHTML.append("href='").append(treePage).append("?");
      	nodeHTML.append("oldopen=").append(escapeHtml(oldopen))
              	.append("&open=").append(nodeVisible ? -node.getId() : node.getId())
              	.append("' target=\"_self\">");

      	if (nodeVisible) nodeHTML.append("<img src='").append(openImage).append("' border='0'>");
      	else nodeHTML.append("<img src='").append(closedImage).append("' border='0'>");
      	nodeHTML.append("</a>");
      	nodeHTML.append("</td><td class=tree-item>");

      	// render the name (link it if w/ link); double click toggles the node
      	String nodeLink;
      	if ((nodeLink = node.getLink()) != null) {

			nodeHTML.append("<a href=\"")
				.append((leafPage != null && leafPage.length() > 0)?(leafPage):"")
				.append(nodeLink)
				.append("\" ")
				.append(" ondblclick='window.location=\"").append(treePage).append("?")
				.append("oldopen=").append(escapeHtml(oldopen))
				.append("&open=").append(nodeVisible ? -node.getId() : node.getId())
				.append("\";'")
				.append(">")
				.append(escapeHtml(node.getName()))
				.append("</a>");
		} else nodeHTML.append(escapeHtml(node.getName()));

      	nodeHTML.append("</td></tr>");

      	return nodeHTML.toString();
  	}

	/** Set the closed-node image icon. */
	public void setClosedImage(String value) { this.closedImage = value; }

	/** Set the leaf image icon. */
	public void setLeafImage(String value) { this.leafImage = value; }
	public void setLeafPage(String value) { this.leafPage = value; }
	public void setLeafTarget(String value) { this.leafTarget = value; }

	/** Sets the open nodes (e.g. "1:2:3"). */
	public void setOldopen(String value) { this.oldopen = value; }


	/**
     * Sets the node id to be forced open (used for forcing items to be expanded). Specify
     * a negative number (i.e. -10) to trigger a close event on that node. A negative
     * number automatically causes an 'absolute open' position.
     */
	public void setOpen(int value) {
    	this.open = value;
    	absopen = (open < 0) ? -open : open;
	}

	/** Sets the open-node image icon. */
	public void setOpenImage(String value) { this.openImage = value; }

	/** Sets the owner. */
	public void setOwner(String value) { this.owner = value; }

	/** Sets the action/page which the menu is POSTed to on selection. */
	public void setPostAction(String value) { this.postAction = value; }

	/** Sets the reload value. */
	public void setReload(boolean value) { this.reload = value; }

	/** Sets the name of the Tree as retrieved from the Hashtable of trees. */
	public void setTreeName(String value) { this.treeName = value; }

	/** Sets the tree page. */
	public void setTreePage(String value) { this.treePage = value; }

	/** Sets the style (class) to be applied to the tree. */
	public void setTreeStyle(String value) { this.treeStyle = value; }
}
