/*
 * Builds a cached tree of one department's news categories and renders it as a collapsible HTML
 * menu inside a form. populateJdbc fetches the root category with key "0" and recurses through
 * children filtered by deptId. It turns last-level categories into leaves and the others into
 * numbered nodes, and caches the tree under treeName. renderHTML(HttpServletRequest) merges the
 * session's saved open list, the oldopen property and the open toggle into openNodes, stores the
 * result back, and renders nodes recursively. Here every node's name is also a category link, and
 * double-clicking it toggles the node instead.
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

/**
 *
 * 新闻分类树。
 *
 */
public class NewsCategoryTreeBean {
	/**
	 * 日志。
	 */
	private final static Logger logger = Logger.getLogger(NewsCategoryTreeBean.class);
	
	/*数据成员*/
	/**
	 * 部门ID。
	 */
	private String deptId = "";
	
    /**
     * 存放树基对象的哈希表，名据作为关键字。
     */
    private Hashtable trees = new Hashtable();

    /**
     * 节点序。
     */
    private int nodeId = 1;

    /**
     * 展开结点集合。
     */
    private Hashtable openNodes = new Hashtable();

    /**
     * 树名。
     */
    private String treeName = "";

    /**
     * 将树渲染成 HTML 的页面。
     */
    private String treePage = "";

    /**
     * 叶子结点范式串。
     */
    private String leafPage = "";

    /**
     * 叶子结点目标框架名。
     */
    private String leafTarget = "";

    /**
     * 开结点图片路径。
     */
    private String openImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/fldo.gif").toString();

    /**
     * 关结点图片路径。
     */
    private String closedImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/fldc.gif").toString();

    /**
     * 叶子结点图片路径。
     */
    private String leafImage = new StringBuffer("/").append(Configuration.get("system.app.map.name")).append("/images/zh_CN/rgn.gif").toString();

    /**
     * 树的风格。
     */
    private String treeStyle = "";

    /**
     * 树开关选项。
     */
    private int open = 0;

    /**
     * open 的绝对值，用于定位滚动锚点。
     */
    private int absopen;

    /**
     * 历史展开结点序，不同序之间以“：”分隔。
     */
    private String oldopen = "";

    /**
     * 树结构是否刷新。
     */
    private boolean reload = false;

    /**
     * A leaf's link is javascript:doSubmit with the category's primary key; leaves take no node
     * id.
     */
    private TreeObject _addLeaf(NewsCategory category){
        TreeLeaf leaf;
        leaf = new TreeLeaf(category.getCateName(), new StringBuffer("javascript:doSubmit('").append(category.getPrimaryKey()).append("')").toString());
        return leaf;
    }

    /**
     * Recursively builds the subtree in preorder: the root gets id 1 and each further non-leaf
     * category the next number in depth-first order. Because ids follow the order in which the
     * helper returns children, a rebuild after categories change can shift ids still listed in
     * oldopen.
     */
    private TreeObject _addNode(NewsCategory category) throws ECException{
        String categoryId = category.getPrimaryKey();
        // Unlike leaves, non-leaf nodes carry the same kind of doSubmit link, so clicking a folder
        // name selects that category as well.
        String link = new StringBuffer("javascript:doSubmit('").append(categoryId).append("')").toString();
        TreeNode node = new TreeNode(nodeId++, category.getCateName(), link);
        // Children are filtered by deptId, so deptId must be set before the first build; the root
        // itself is fetched without it. An ECException here propagates to populateJdbc.
        List children = (List)(new NewsCategoryHelper()).getChildren(deptId, categoryId);
        for(Iterator it = children.iterator(); it.hasNext();){
            NewsCategory child = (NewsCategory)it.next();
            // Last-level categories become leaves without a further query; all others recurse even
            // if they have no children.
            if(child.isLastLevel()){
                node.addChild(_addLeaf(child));
                continue;
            }
            node.addChild(_addNode(child));
        }
        return node;
    }

    /**
     * Written after the tree, it jumps to anchor A on the node whose id is the absolute value of
     * open, then scrolls up 20 pixels.
     */
    public String adjustScrollPosition()
    {
        return "<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>";
    }

    public String getDeptId() {
		return deptId;
	}
    
    public String getLeafPage()
    {
        return leafPage;
    }

    public String getLeafTarget()
    {
        return leafTarget;
    }

    public String getOldopen()
    {
        return oldopen;
    }

    public int getOpen()
    {
        return open;
    }

    public boolean getReload()
    {
        return reload;
    }

    public String getTreeName()
    {
        return treeName;
    }

    public String getTreePage()
    {
        return treePage;
    }

    public String getTreeStyle()
    {
        return treeStyle;
    }

    /**
     * Expansion is decided only by whether the node's id is a key of openNodes.
     */
    private boolean isVisible(TreeNode node)
    {
        if(openNodes.containsKey(new Integer(node.getId()))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据查询结果生成一棵树，存放 trees 哈希表中。
     *
     * @return 是否生成树。
     */
    public synchronized boolean populateJdbc(){
        //init.
        boolean havingException = false;
        // A null or empty name becomes "default", which is then used both as the cache key and as
        // the session attribute prefix.
        if(treeName == null || treeName.length() == 0){
            treeName = "default";
        }

        // The cached tree is reused unless reload is true; reload is not reset here, so it keeps
        // forcing rebuilds until cleared.
        if(trees.get(treeName) != null && !reload){
            //树已经生成并且不要求重新生成，返回 true。
            return true;
        }

        //生成树。
        Tree treeBase;
        treeBase = new Tree("root");

        //reset.
        nodeId = 1;

        // The root category "0" becomes the single top-level child, so the rendered table starts
        // with one node.
        try{
            NewsCategoryHelper helper = new NewsCategoryHelper();
            NewsCategory category = helper.get("0");
            TreeObject childNode = _addNode(category);
            treeBase.addChild(childNode);
        }catch(Exception ex){
            logger.fatal("添加下级节点异常。", ex);
            havingException = true;
        }
        // A failed build leaves any earlier tree cached, but the false result makes renderHTML
        // return its error paragraph anyway.
        if(!havingException){
            trees.put(treeName, treeBase);
        }

        return !havingException;
    }

    /**
     * 将树渲染成 HTML。
     *
     * @return 树结构的 HTML。
     */
    public final String renderHTML(){
        // Without a request, the session is not touched and only the oldopen and open properties
        // drive expansion.
        return renderHTML((HttpServletRequest)null);
    }

    /**
     * One table row per child; an expanded node is followed by an extra row whose second cell
     * holds its children as a nested table, built recursively.
     */
    private final String renderHTML(Tree treeBase){
        StringBuffer tmpHTML;

        tmpHTML = new StringBuffer();
        tmpHTML.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");
        if(treeStyle != null && treeStyle.length() > 0){
            tmpHTML.append(" class=\"").append(escapeHtml(treeStyle)).append("\"");
        }
        tmpHTML.append(">\n");
        for(int i = 0; i < treeBase.size(); i++)
        {
            TreeObject child = treeBase.getChild(i);
            if(child.getType() == Tree.NODE){
                TreeNode node = (TreeNode)child;
                tmpHTML.append(renderNodeHTML(node));
                if(isVisible(node)){
                    tmpHTML.append("<tr><td>&nbsp;</td><td>").append(renderHTML(node.getChildren())).append("</td></tr>");
                }
            }else{
                TreeLeaf leaf = (TreeLeaf)child;
                tmpHTML.append(renderLeafHTML(leaf));
            }
        }
        tmpHTML.append("\n</TABLE>");

        return tmpHTML.toString();
    }

    /**
     * 住转发的HTML响应中插入树结构 HTML。
     *
     * @param request Servlet请求。
     *
     * @return 插入树结构后的HTML。
     */
    public final String renderHTML(HttpServletRequest request){
        // The tree must exist before the lookup by treeName further down.
        if(!populateJdbc())
            return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";
        // getSession(false) does not create a session. A non-empty list saved under treeName plus
        // ".oldopen" replaces the oldopen property.
        if(request != null){
            HttpSession session = request.getSession(false);
            String savedOldopen;
            if(session != null){
                savedOldopen = (String)session.getAttribute(new StringBuffer(String.valueOf(treeName)).append(".oldopen").toString());
            }else{
                savedOldopen = null;
            }
            if(savedOldopen != null && savedOldopen.length() > 0){
                oldopen = savedOldopen;
            }
        }

        StringTokenizer tmpTokens;
        // Adds each integer token to openNodes and skips bad ones with a console warning.
        // openNodes is never cleared, so ids opened on earlier calls to this bean remain open.
        tmpTokens = new StringTokenizer(oldopen, ":");
        while(tmpTokens.hasMoreElements()) {
            try {
                String token = tmpTokens.nextToken();
                Integer key = Integer.valueOf(token);
                openNodes.put(key, token);
            }
            catch(NumberFormatException e) {
                System.out.println("Warning: TreeBean was passed dodgy parameters!");
            }
        }

        // A positive open expands that node and a negative one collapses it. Open 0 adds key 0,
        // which matches no node because ids start at 1.
        if(open >= 0){
            openNodes.put(new Integer(open), String.valueOf(open));
        }else{
            openNodes.remove(new Integer(-open));
        }

        StringBuffer openList = new StringBuffer();
        // Joins the stored strings with a trailing colon in Hashtable order. With openNodes empty
        // beforehand, oldopen "4" and open 9 give "9:4:" or "4:9:", since the order is not sorted.
        for(Enumeration enumeration = openNodes.elements(); enumeration.hasMoreElements(); openList.append(enumeration.nextElement()).append(":")){
            ;
        }
        oldopen = openList.toString();
        // Saving the list to the session lets the next request restore it without an oldopen
        // parameter.
        if(request != null){
            HttpSession session;
            if((session = request.getSession(false)) != null){
                session.setAttribute(new StringBuffer(String.valueOf(treeName)).append(".oldopen").toString(), oldopen);
            }
        }

        StringBuffer generatedHTML;
        generatedHTML = new StringBuffer();
        // The form posts to the category details command and targets leafTarget, escaped because
        // it is placed in an attribute.
        generatedHTML.append(new StringBuffer("\n<Form method=\"post\" action=\"/").append(Configuration.get("system.app.map.name")).append("/command/ecIDPShowCategoryDetails\" name=\"menu\" target=\"").append(escapeHtml(leafTarget)).append("\">").toString());
        generatedHTML.append(renderHTML((Tree)trees.get(treeName)));
        generatedHTML.append("\n<table border=\"0\"><tr><td>\n");
        // categoryId is sent empty from here, and myOldOpen carries the expansion list.
        generatedHTML.append("<input type=\"hidden\" name=\"categoryId\" value=\"\" >\n");
        generatedHTML.append(new StringBuffer("<input type=\"hidden\" name=\"myOldOpen\" value=\"").append(oldopen).append("\" >\n").toString());
        generatedHTML.append("</td></tr></table>");
        generatedHTML.append("\n</Form>\n");
        return generatedHTML.toString();
    }

    private final String renderLeafHTML(TreeLeaf leaf)
    {
        StringBuffer generatedHTML = new StringBuffer();
        // Each leaf shows leafImage and links to leafPage, when set, followed by its doSubmit
        // link, all escaped for the attribute.
        generatedHTML.append("<tr><td>").append("<img src='").append(escapeHtml(leafImage)).append("' border='0'>").append("</td>").append("<td class=tree-item>").append("<a href=\"");
        if(leafPage != null && leafPage.length() > 0)
            generatedHTML.append(escapeHtml(leafPage));
        generatedHTML.append(escapeHtml(leaf.getLink())).append("\" ");
        generatedHTML.append(">").append(escapeHtml(leaf.getName())).append("</a>");
        generatedHTML.append("</td></tr>");
        return generatedHTML.toString();
    }

    private final String renderNodeHTML(TreeNode node){
        StringBuffer generatedHTML = new StringBuffer();
        boolean isVisible = isVisible(node);

        //start tag table
        generatedHTML.append("<tr><td><a ");
        // The anchor A goes only on the node equal to absopen, so adjustScrollPosition returns to
        // the node that was just toggled.
        if(absopen == node.getId()){
            generatedHTML.append("name='A' ");
        }
        //set link.
        generatedHTML.append("href='").append(escapeHtml(treePage)).append("?");
        generatedHTML.append("oldopen=").append(oldopen).append("&open=");
        // The sign tells the next request what to do: node 5 links with open=-5 while expanded and
        // open=5 while collapsed.
        generatedHTML.append(isVisible ? -node.getId() : node.getId());
        generatedHTML.append("' target=\"_self\">");

        //set image.
        if(isVisible){
            generatedHTML.append("<img src='").append(escapeHtml(openImage)).append("' border='0'>");
        }else{
            generatedHTML.append("<img src='").append(escapeHtml(closedImage)).append("' border='0'>");
        }

        //end tag table
        generatedHTML.append("</a>");
        generatedHTML.append("</td><td class=tree-item>");

        // Nodes from _addNode are given a doSubmit link when they are built; a node with no link
        // shows its name as plain text.
        String url = node.getLink();
        if(url != null){
            generatedHTML.append("<a href=\"");
            if(leafPage != null && leafPage.length() > 0){
                generatedHTML.append(escapeHtml(leafPage));
            }
            generatedHTML.append(escapeHtml(url)).append("\" ");
            generatedHTML.append(" ondblclick='window.location=\"").append(escapeHtml(escapeScript(treePage))).append("?").append("oldopen=").append(oldopen).append("&open=").append(isVisible ? -node.getId() : node.getId()).append("\";'");
            generatedHTML.append(">").append(escapeHtml(node.getName())).append("</a>");
        }else{
            generatedHTML.append(escapeHtml(node.getName()));
        }

        generatedHTML.append("</td></tr>");
        return generatedHTML.toString();
    }

    /**
     * Replaces the five HTML-significant characters with entities. A null value becomes the text
     * "null" through String.valueOf.
     */
    private static String escapeHtml(String value){
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            switch(c){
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

    private static String escapeScript(String value){
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c < 0x20){
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for(int j = hex.length(); j < 4; j++){
                    out.append('0');
                }
                out.append(hex);
            }else{
                out.append(c);
            }
        }
        return out.toString();
    }

    public void setClosedImage(String closedImage)
    {
        this.closedImage = closedImage;
    }

    /**
     * The tree is cached per treeName, not per department, so a new deptId only takes effect after
     * a reload or under another treeName.
     */
    public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
    
    public void setLeafImage(String leafImage)
    {
        this.leafImage = leafImage;
    }

    public void setLeafPage(String leafPage)
    {
        this.leafPage = leafPage;
    }

    public void setLeafTarget(String leafTarget)
    {
        this.leafTarget = leafTarget;
    }

    public void setOldopen(String oldopen)
    {
        this.oldopen = oldopen;
    }

    public void setOpen(int open)
    {
        this.open = open;
        // absopen is the absolute value of open, so -7 gives 7, and it lets the anchor match in
        // both the expanding and the collapsing case.
        absopen = open >= 0 ? open : -open;
    }

    public void setOpenImage(String openImage)
    {
        this.openImage = openImage;
    }

    public void setReload(boolean reload)
    {
        this.reload = reload;
    }

    public void setTreeName(String treeName)
    {
        this.treeName = treeName;
    }

    public void setTreePage(String treePage)
    {
        this.treePage = treePage;
    }

    public void setTreeStyle(String treeStyle)
    {
        this.treeStyle = treeStyle;
    }
}
