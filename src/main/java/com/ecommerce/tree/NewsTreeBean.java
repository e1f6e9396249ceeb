/*
 * Builds a collapsible HTML tree of news categories inside a form, and remembers which branches
 * are open. populateJdbc loads the category hierarchy starting at category "0" through
 * NewsCategoryHelper. Last-level categories become leaves and the rest become numbered nodes, and
 * the result is cached per treeName. renderHTML(request) merges the open-node ids from the session
 * or oldopen with the signed open toggle and saves the merged list back. It then walks the cached
 * tree, expanding only nodes whose ids are in the open set. adjustScrollPosition emits a script
 * that scrolls to the node named by open.
 */
package com.ecommerce.tree;

import com.ecommerce.data.NewsCategory;
import com.ecommerce.helper.NewsCategoryHelper;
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

public class NewsTreeBean {
    private static final Logger logger = Logger.getLogger(com.ecommerce.tree.NewsTreeBean.class);
    private String deptId;
    /**
     * Cache of built trees keyed by treeName; an entry is reused until reload is set.
     */
    private Hashtable trees;
    /**
     * Next id to give a non-leaf node; populateJdbc resets it to 1 on each rebuild, so the same
     * data yields the same ids.
     */
    private int nodeId;
    /**
     * Open node ids, keyed by Integer id with the id's string as value; it is never cleared, so
     * ids stay open across renders on the same bean until a negative open removes them.
     */
    private Hashtable openNodes;
    private String treeName;
    private String treePage;
    private String leafPage;
    private String leafTarget;
    private String openImage;
    private String closedImage;
    private String leafImage;
    private String treeStyle;
    /**
     * Signed toggle from the request: a positive id opens that node, a negative one closes node
     * -open.
     */
    private int open;
    /**
     * Absolute value of open, used to place the scroll anchor on the toggled node.
     */
    private int absopen;
    /**
     * Colon-separated list of open ids, such as "3:7:", carried between requests in links, a
     * hidden field and the session.
     */
    private String oldopen;
    private boolean reload;

    public NewsTreeBean() {
        deptId = "";
        trees = new Hashtable();
        nodeId = 1;
        openNodes = new Hashtable();
        treeName = "";
        treePage = "";
        leafPage = "";
        leafTarget = "";
        // Image paths are prefixed with the configured application map name as the context path;
        // if that were shop, the open folder icon would be /shop/images/zh_CN/fldo.gif.
        openImage = "/"+Configuration.get("system.app.map.name")+"/images/zh_CN/fldo.gif";
        closedImage = "/"+Configuration.get("system.app.map.name")+"/images/zh_CN/fldc.gif";
        leafImage = "/"+Configuration.get("system.app.map.name")+"/images/zh_CN/rgn.gif";
        treeStyle = "";
        open = 0;
        oldopen = "";
        reload = false;
    }

    /**
     * The leaf link is a javascript: call to doSubmit with the category key; renderLeafHTML writes
     * it after leafPage in the href.
     */
    private TreeObject _addLeaf(NewsCategory category) {
        TreeObject leaf = new TreeLeaf(category.getCateName(), "javascript:doSubmit('"+category.getPrimaryKey()+"')");
        return leaf;
    }

    /**
     * Depth-first build: the node takes the next id before its children are visited, so ids run in
     * preorder over non-leaf categories only (root 1, its first branch child 2, that child's first
     * branch 3). The node's link is null, so renderNodeHTML turns its label into a toggle link.
     * Children are fetched for deptId and this key, and an ECException at any level aborts the
     * whole build.
     */
    private TreeObject _addNode(NewsCategory category) throws ECException {
        String id = category.getPrimaryKey();
        TreeNode node =  new TreeNode(nodeId++, category.getCateName(), null);
        NewsCategoryHelper helper = new NewsCategoryHelper();
        List children = helper.getChildren(deptId, id);
        for(Iterator it = children.iterator();it.hasNext();) {
            NewsCategory thcategory = (NewsCategory)it.next();
            if(thcategory.isLastLevel()) {
                TreeObject tl = _addLeaf(thcategory);
                node.addChild(tl);
            } else {
                TreeObject tn = _addNode(thcategory);
                node.addChild(tn);
            }
        }
        return node;
    }

    /**
     * The script jumps to the anchor named A, which renderNodeHTML puts on the node whose id
     * equals absopen, then scrolls 20 pixels up so that row is not flush with the top.
     */
    public String adjustScrollPosition() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>");
        return buffer.toString();
    }

    /** Get the deptId */
    public String getDeptId() {
        return deptId;
    }

    /** Get the leafPage */
    public String getLeafPage() {
        return leafPage;
    }

    /** Get the leafTarget */
    public String getLeafTarget() {
        return leafTarget;
    }

    /** Get the oldopen */
    public String getOldopen() {
        return oldopen;
    }

    /** Get the open */
    public int getOpen() {
        return open;
    }

    /** Get the reload */
    public boolean getReload() {
        return reload;
    }

    /** Get the treeName */
    public String getTreeName() {
        return treeName;
    }

    /** Get the treePage */
    public String getTreePage() {
        return treePage;
    }

    /** Get the treeStyle */
    public String getTreeStyle() {
        return treeStyle;
    }

    /**
     * A node is expanded only when its id is a key in openNodes.
     */
    private boolean isVisible(TreeNode node) {
        if(openNodes.containsKey(new Integer(node.getId())))
            return true;
        else
            return false;
    }

    /**
     * Synchronized, so calls on one bean never rebuild the cache at the same time. A null or empty
     * treeName becomes "default". When a tree is already cached and reload is false, it returns
     * true at once without querying.
     */
    public synchronized boolean populateJdbc() {
        boolean bProblem = false;
        if(treeName == null || treeName.length() == 0)
            treeName = "default";
        Tree tree = (Tree)trees.get(treeName);
        if(tree != null && !reload)
            return true;
        tree = new Tree("root");
        // Resetting the counter makes the root node id 1 on every rebuild.
        nodeId = 1;
        try {
            NewsCategoryHelper helper = new NewsCategoryHelper();
            NewsCategory category = (NewsCategory) helper.get("0");
            // The node for category "0" becomes the only child of the Tree, and everything else
            // hangs below it.
            tree.addChild(_addNode((NewsCategory)category));
        } catch(Exception e) {
            // Any exception leaves the earlier cached tree, if any, in place and makes the method
            // return false.
            logger.fatal("添加下级节点异常。", e);
            bProblem=true;
        }
        if(!bProblem)
            trees.put(treeName, tree);
        return !bProblem;
    }

    /**
     * Without a request the session is neither read nor written, so only the bean's own oldopen
     * carries the open set.
     */
    public final String renderHTML() {
        return renderHTML(((HttpServletRequest) (null)));
    }

    /**
     * Emits one table per tree level. A node row is followed by a row whose second cell nests a
     * table of the node's children, but only when the node is open, so a closed branch produces
     * nothing below its own row.
     */
    private final String renderHTML(Tree tree) {
        StringBuffer html = new StringBuffer();
        html.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
        if(treeStyle != null && treeStyle.length() > 0)
            html.append(" class=\"").append(escapeHtml(treeStyle)).append("\"");
        html.append(">\n");
        for(int i = 0; i < tree.size(); i++) {
            TreeObject child = tree.getChild(i);
            if(child.getType() == Tree.NODE) {
                TreeNode node = (TreeNode) child;
                html.append(renderNodeHTML(node));
                if(isVisible(node))
                    html.append("<tr><td>&nbsp;</td><td>").append(renderHTML(node.getChildren())).append("</td></tr>");
            } else {
                html.append(renderLeafHTML((TreeLeaf)child));
            }
        }
        html.append("\n</TABLE>");
        return html.toString();
    }

    /**
     * Returns an error paragraph when loading fails. The session key is treeName plus ".oldopen",
     * for example "default.oldopen". getSession(false) creates no session, and a non-empty session
     * value replaces the bean's oldopen.
     */
    public final String renderHTML(HttpServletRequest request) {
        if(!populateJdbc())
            return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";
        if(request != null) {
            HttpSession session = request.getSession(false);
            String oldopenFromSession = null;
            if(session != null)
                oldopenFromSession = (String)session.getAttribute(new StringBuffer(String.valueOf(treeName)).append(".oldopen").toString());
            if(oldopenFromSession != null && oldopenFromSession.length() > 0)
                oldopen = oldopenFromSession;
        }
        // Tokens that are not integers are skipped with a console warning, so "3:x:5" adds 3 and
        // 5.
        StringTokenizer st = new StringTokenizer(oldopen, ":");
        do {
            if(!st.hasMoreElements())
                break;
            try {
                String head = st.nextToken();
                openNodes.put(Integer.valueOf(head), head);
            } catch(NumberFormatException nfe) {
               System.out.println("Warning: TreeBean was passed dodgy parameters!");
            }
        } while(true);
        // Example: with openNodes {3,5}, open -5 removes 5 and leaves {3}, while open 7 adds 7.
        // The default open 0 adds id 0, which no node has because ids start at 1, so it only shows
        // up in oldopen.
        if(open >= 0)
            openNodes.put(new Integer(open), String.valueOf(open));
        else
            openNodes.remove(new Integer(-open));
        // Rebuilt from the whole open set with each id followed by a colon; Hashtable gives no
        // fixed order, so "3:7:" may come out as "7:3:".
        StringBuffer sb = new StringBuffer();
        Enumeration elements = openNodes.elements();
        do {
            if(!elements.hasMoreElements())
                break;
            sb.append(elements.nextElement()).append(":");
        } while(true);
        oldopen = sb.toString();
        if(request != null) {
            HttpSession session = request.getSession(false);
            if(session != null)
                session.setAttribute(new StringBuffer(String.valueOf(treeName)).append(".oldopen").toString(), oldopen);
        }
        sb = new StringBuffer();
        // The form posts to the news-of-category command in the window named by leafTarget; the
        // hidden categoryId starts empty and myOldOpen carries the merged open list.
        sb.append(new StringBuffer("\n<Form method=\"post\" action=\"/").append(Configuration.get("system.app.map.name")).append("/command/ecIDPShowNewsOfCategory\" name=\"menu\" target=\"").append(escapeHtml(leafTarget)).append("\">").toString());
        // A tree is cached for treeName at this point because populateJdbc returned true above.
        sb.append(renderHTML((Tree)trees.get(treeName)));
        sb.append("\n<table border=\"0\"><tr><td>\n");
        sb.append("<input type=\"hidden\" name=\"categoryId\" value=\"\" >\n");
        sb.append(new StringBuffer("<input type=\"hidden\" name=\"myOldOpen\" value=\"").append(escapeHtml(oldopen)).append("\" >\n").toString());
        sb.append("</td></tr></table>");
        sb.append("\n</Form>\n");
        return sb.toString();
    }

    /**
     * The leaf image path and the leaf name are written as given; leafPage, when non-empty, is
     * escaped and put before the leaf's link.
     */
    private final String renderLeafHTML(TreeLeaf leaf) {
        StringBuffer sb = new StringBuffer();
        sb.append("<tr><td>");
        sb.append("<img src='").append(leafImage).append("' border='0'>");
        sb.append("</td><td class=tree-item><a href=\"");
        if(leafPage != null && leafPage.length() > 0)
            sb.append(escapeHtml(leafPage));
        sb.append(leaf.getLink()).append("\" ");
        sb.append(">").append(leaf.getName()).append("</a>");
        sb.append("</td></tr>");
        return sb.toString();
    }

    /**
     * The folder icon links back to treePage with the already merged oldopen and a signed id: an
     * open node 3 gets open=-3 so the next click closes it, a closed one gets open=3. The row
     * whose id equals absopen gets the anchor name A.
     */
    private final String renderNodeHTML(TreeNode node) {
        StringBuffer sb = new StringBuffer();
        boolean visible = isVisible(node);
        sb.append("<tr><td><a ");
        if(absopen == node.getId())
            sb.append("name='A' ");
        sb.append("href='").append(escapeHtml(treePage)).append("?");
        sb.append("oldopen=").append(escapeHtml(oldopen));
        sb.append("&open=").append(visible ? -node.getId() : node.getId());
        sb.append("' target=\"_self\">");
        if(visible)
            sb.append("<img src='").append(openImage).append("' border='0'>");
        else
            sb.append("<img src='").append(closedImage).append("' border='0'>");
        sb.append("</a>");
        sb.append("</td><td class=tree-item>");
        // Nodes built by _addNode have a null link, so the else branch runs and the label becomes
        // the same toggle link as the icon.
        String link = node.getLink();
        if(link != null) {
            sb.append("<a href=\"");
            if(leafPage != null && leafPage.length() > 0)
                sb.append(escapeHtml(leafPage));
            sb.append(link).append("\" ");
            sb.append(">").append(node.getName()).append("</a>");
        } else {
            sb.append("<a href='").append(escapeHtml(treePage)).append("?");
            sb.append("oldopen=").append(escapeHtml(oldopen));
            sb.append("&open=").append(visible ? -node.getId() : node.getId());
            sb.append("' target=\"_self\">");
            sb.append(node.getName());
            sb.append("</a>");
        }
        sb.append("</td></tr>");
        return sb.toString();
    }

    /**
     * Replaces the five HTML special characters with entities, so a<b becomes a&lt;b; a null input
     * returns null.
     */
    private static String escapeHtml(String s) {
        if(s == null)
            return null;
        StringBuffer out = new StringBuffer(s.length());
        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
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

    /** Set the closedImage
     * @param closedImage The closedImage to set */
    public void setClosedImage(String closedImage) {
        this.closedImage = closedImage;
    }

    /** Set the deptId
     * @param deptId The deptId to set */
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    /** Set the leafImage
     * @param leafImage The leafImage to set */
    public void setLeafImage(String leafImage) {
        this.leafImage = leafImage;
    }

    /** Set the leafPage
     * @param leafPage The leafPage to set */
    public void setLeafPage(String leafPage) {
        this.leafPage = leafPage;
    }

    /** Set the leafTarget
     * @param leafTarget The leafTarget to set */
    public void setLeafTarget(String leafTarget) {
        this.leafTarget = leafTarget;
    }

    /** Set the oldopen
     * @param oldopen The oldopen to set */
    public void setOldopen(String oldopen) {
        this.oldopen = oldopen;
    }

    /** Set the open
     * @param open The open to set */
    public void setOpen(int open) {
        this.open = open;
        // For example, setOpen(-4) stores open -4 and absopen 4.
        absopen = open >= 0 ? open : -open;
    }

    /** Set the openImage
     * @param openImage The openImage to set */
    public void setOpenImage(String openImage) {
        this.openImage = openImage;
    }

    /** Set the reload
     * @param reload The reload to set */
    public void setReload(boolean reload) {
        this.reload = reload;
    }

    /** Set the treeName
     * @param treeName The treeName to set */
    public void setTreeName(String treeName) {
        this.treeName = treeName;
    }

    /** Set the treePage
     * @param treePage The treePage to set */
    public void setTreePage(String treePage) {
        this.treePage = treePage;
    }

    /** Set the treeStyle
     * @param treeStyle The treeStyle to set */
    public void setTreeStyle(String treeStyle) {
        this.treeStyle = treeStyle;
    }

}
