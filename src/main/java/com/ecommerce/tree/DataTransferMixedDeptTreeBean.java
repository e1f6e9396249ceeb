package com.ecommerce.tree;

import com.ecommerce.data.User;
import com.ecommerce.helper.UserHelper;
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

public class DataTransferMixedDeptTreeBean {
    private static final Logger logger = Logger.getLogger(DataTransferMixedDeptTreeBean.class);

	private String userId="0";
	private String postAction="";

    /**
     * A Collection of all the trees in the app.
     */
    private Hashtable trees = new Hashtable();
    /**
     * The ID to assign to the next node.
     */
    private int nodeId = 1;

    /**
     * A Hashtable of all the nodes that are open.
     */
    private Hashtable openNodes = new Hashtable();

    /**
     * The name of the tree being rendered.
     */
    private String treeName = "";

    /**
     * The name and parameters of the treeBean's expansion JSP.
     */
    private String treePage = "";

    /**
     * HREF to open leaf pages in.
     */
    private String leafPage = "";

    /**
     * Target of the tree form.
     */
    private String leafTarget = "";

    /**
     * URL of the open node GIF.
     */
    private String openImage =  "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/fldo.gif";

    /**
     * URL of the closed node GIF.
     */
    private String closedImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/fldc.gif";

    /**
     * URL of the leaf node GIF.
     */
    private String leafImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/rgn.gif";

    /**
     * single link image
     */
    private String singleImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/single.gif";
    
    /**
     * group link image
     */
    private String groupImage = "/" + Configuration.get("system.app.map.name") + "/images/zh_CN/group.gif";

    /**
     * Style to apply to the HTML TABLE in which the tree is drawn.
     */
    private String treeStyle = "";

    /**
     * Node to toggle.
     */
    private int open = 0;

    /**
     * Abs value of node to toggle.
     */
    private int absopen;

    /**
     * Serialisation of oldopen to parent pages.
     */
    private String oldopen = "";

    /**
     * Set to force reloading from DB.
     */
    private boolean reload = false;

    private TreeObject _addNode(User dept) throws ECException {
  	  String deptId=dept.getPrimaryKey();
  	  TreeNode toReturn = new TreeNode(nodeId++, dept.getUserName(), deptId);
  	  List depts=new UserHelper().getVisibleDepts(deptId);
  	  for (Iterator it = (Iterator)depts.iterator();it.hasNext();){
  	    dept = (User) it.next();
	   	 String currentDeptId=dept.getUserId();
	   	if ((new UserHelper()).isLastLevelVisibleDepts(currentDeptId)) {
		   //叶结点
           toReturn.addChild(_addLeaf(dept));
	   	}else {
	   		//子部门
	   		toReturn.addChild(_addNode(dept));
	   	}
   }
   return toReturn;
  }

  private TreeObject _addLeaf(User dept) {
	return new TreeLeaf(dept.getUserName(), new StringBuffer().append("javascript:doSubmit('").append(dept.getPrimaryKey()).append("', '1')").toString());
  }

  private TreeObject _addNode(List items, int theIndex) throws ECException {
     TreeNode _result = null;
     if (theIndex >= 0) {
       User nodeDept = (User)items.get(theIndex);
       _result = new TreeNode(nodeId++, nodeDept.getUserName(), new StringBuffer().append("javascript:doSubmit('").append(nodeDept.getUserId()).append("','1');").toString());
       _result.addChild((TreeNode)_addNode(items, theIndex - 1));
     }
     else {
       _result = (TreeNode)_addNode(new UserHelper().get(userId));
     }
     return _result;
	}

    /**
     * Renders HTML to adjust the scroll position of the {@link Frame} that contains
     * the Tree application to the position of the currently open node.
     * @return the JavaScript needed to adjust the scroll position of the tree.
     */
    public String adjustScrollPosition () {
        return "<SCRIPT> window.location.href=\"#A\"; window.scrollBy(0, -20); </SCRIPT>";
    }

    /**
     * Sets the URL of the image to display for a closed node. If this is not
     * called then a default GIF is used.
     * @param closedImage The URL to a Closed Node image.
     */
    public void setClosedImage (final String closedImage) {
        this.closedImage = closedImage;
    }

    /**
     * Setter.
     */
    public void setLeafImage(final String leafImage)
    {
        this.leafImage = leafImage;
    }


    /**
     * Sets the href to use for each leaf in the tree. If this isn't set, the
     * href is just used from the TreeLeaf as it is.
     * @param leafPage The name of JSP to render the TreeLeaf on.
     */
    public void setLeafPage (final String leafPage) {
        this.leafPage = leafPage;
    }

    /**
     * Sets the target of the form the tree is rendered in.
     * @param leafTarget The target of the tree form.
     */
    public void setLeafTarget (final String leafTarget) {
        this.leafTarget = leafTarget;
    }

    /**
     * Setter.
     */
    public void setOldopen(final String oldopen) {
        this.oldopen = oldopen;
    }

    /**
     * Setter that toggles this node.
     */
    public void setOpen(final int open) {
        this.open = open;
        absopen = (open < 0) ? -open : open;
    }

    /**
     * Sets the URL of the image to display for an open node. If this is not
     * called then a default GIF is used.
     * @param openImage The URL to an Open Node image.
     */
    public void setOpenImage (final String openImage) {
        this.openImage = openImage;
    }

    /**
     * Setter.
     */
    public void setPostAction(final String postAction) {
        this.postAction = postAction;
    }

    /**
     * Setter.
     */
    public void setReload(final boolean reload)
    {
        this.reload = reload;
    }

    /**
     * Setter.
     */
    public void setTreeName(final String treeName) {
        this.treeName = treeName;
    }

    /**
     * Setter. This becomes the HREF to the TreeBean's JSP.
     */
    public void setTreePage(final String treePage) {
        this.treePage = treePage;
    }

    /**
     * Setter for {@link #treeStyle}.
     */
    public void setTreeStyle(final String treeStyle) {
        this.treeStyle = treeStyle;
    }

    /**
     * Is the specified node visible?
     * @param theNode the {@link TreeNode}
     * @return <code>true</code> if <code>TheNode</code> is visible,
     * otherwise <code>false</code>.
     */
    private boolean isVisible (final TreeNode theNode) {
        if (openNodes.containsKey (new Integer (theNode.getId ()))) {
          return true;
        }
        return false;
    }

    
  public synchronized boolean populateJdbc () {
	    boolean anError = false;

	    if ( treeName == null || treeName.length() == 0 ) {
	      treeName =  "default";
	    }

	    if ( ( trees.get( treeName ) != null ) && ! reload) {
	      return  true;
	    }

	    Tree toReturn = new Tree ("root");
	    nodeId = 1;


	    try {
	     List depts=new UserHelper().getParents(userId);
	    toReturn.addChild(_addNode(depts, depts.size()-1));
	    }
	    catch (Exception e) {
	      logger.fatal( "添加下级节点异常。" , e);
	      anError = true;
	    }
	    if (!anError) {
	      trees.put(treeName, toReturn);
	    }
	    return  !anError;
	  }
  
    /**
     * <p>Renders the HTML representation of this tree without access to a
     * request or session.</p>
     * @return The HTML for this tree.
     */
    public final String renderHTML () {
      return renderHTML((javax.servlet.http.HttpServletRequest)null);
    }

    /**
     * Renders the HTML for the specified tree.
     * @param theTree the {@link Tree} to render.
     * @return The HTML for <code>theTree</code>.
     */
    private final String renderHTML (final Tree theTree) {
        StringBuffer _result = new StringBuffer();
        _result.append("\n<TABLE border=\"0\" class=\"ldh-12-20\"");

        // Check for styles
        if ((this.treeStyle != null) && (this.treeStyle.length () > 0)) {
            _result.append (" class=\"").append(this.treeStyle).append("\"");
        }

        _result.append (">\n");

        for (int i = 0; i < theTree.size (); i++) {
            TreeObject object = theTree.getChild (i);
            if (object.getType () == Tree.NODE) {
                TreeNode _node = (TreeNode) object;
                _result.append (this.renderNodeHTML (_node));
                if ( this.isVisible (_node)) {
                    _result.append("<tr><td>&nbsp;</td><td>").append(this.renderHTML (_node.getChildren ())).append("</td></tr>");
                }
            }
            else {
                _result.append (this.renderLeafHTML ((TreeLeaf) object));
            }
        }
        _result.append("\n</TABLE>");
        return  (_result.toString ());
    }
    
 
    /**
     * <p>Renders the HTML representation of this tree, using the Servlet
     * request to access the session in order to maintain the <code>oldopen</code>
     * parameter.</p>
     * @param theRequest the <code>HttpServletRequest</code> to retrieve attributes from,
     * may be <code>null</code>.
     * @return The HTML for this tree.
     */
    public final String renderHTML (HttpServletRequest theRequest) {

        if (populateJdbc() == false) {
            return "<p><strong>The TreeBean has not been successfully initialised. Check the server's stdout for details.</strong></p>";
        }

        StringBuffer treestring;
        HttpSession session = null;
        String sOldopen = null;
        if (theRequest != null) {
        	session = theRequest.getSession (false);
            sOldopen = (session != null) ? (String) session.getAttribute (this.treeName + ".oldopen")
                                         : null;
        }

        if ((sOldopen != null) && (sOldopen.length ()> 0)) {
        	this.oldopen = sOldopen;
        }
        StringTokenizer tokens = new StringTokenizer (this.oldopen, ":");

        while (tokens.hasMoreElements ()) {
            try {
                String nodeId = tokens.nextToken ();
                this.openNodes.put (Integer.valueOf (nodeId),
                                    (nodeId));
            }
            catch (NumberFormatException e) {
                System.out.println ("Warning: TreeBean was passed dodgy parameters!");
            }
        }

        // Now apply open
         if (open >= 0) {
        	openNodes.put(new Integer(open), String.valueOf(open));
        } else {
        	openNodes.remove(new Integer(-open));
        }

        // Write oldopen string
        treestring = new StringBuffer ();

        for (Enumeration e = openNodes.elements (); e.hasMoreElements ();) {
            treestring.append (e.nextElement ()).append (":");
        }
        oldopen = treestring.toString ();

        // Now write the oldopen back into the session for the parent pages
        if ((theRequest != null) && ((session = theRequest.getSession (false)) != null)) {
            session.setAttribute (this.treeName + ".oldopen", oldopen);
        }

        // Now render the tree
        treestring = new StringBuffer();
        
        treestring.append("\n<Form method=\"post\" action=\"" + postAction + "\" name=\"menu\" target=\"" + leafTarget + "\">");
        treestring.append(this.renderHTML (((Tree) this.trees.get(this.treeName))));
        treestring.append("\n<table border=\"0\"><tr><td>\n");
        treestring.append("<input type=\"hidden\" name=\"targetNodeId\" value=\"\" >\n");
        treestring.append("<input type=\"hidden\" name=\"submitType\" value=\"\" >\n");
        treestring.append("<input type=\"hidden\" name=\"myOldOpen\" value=\"" + oldopen + "\" >\n");
        treestring.append("</td></tr></table>");
        treestring.append("\n</Form>\n");
        return  treestring.toString();
    }

    /**
     * <p>Renders the HTML representation of  <code>theTreeLeaf</code>.</p>
     * @param theTreeLeaf the {@link TreeLeaf} object to render.
     * @return the HTML representation of the specified leaf.
     */
   
    private final String renderLeafHTML (final TreeLeaf theTreeLeaf) {
        StringBuffer _result = new StringBuffer();
        _result.append("<tr><td>").append("<img src='" + leafImage + "' border='0'>").append("</td>").append("<td class=tree-item>").append("<a href=\"");
        if (this.leafPage != null && this.leafPage.length () > 0) {
            _result.append (this.leafPage);
        }
        _result.append(theTreeLeaf.getLink()).append("\" ");
        _result.append (">");
        _result.append(escapeHtml(theTreeLeaf.getName()));
        _result.append("</a>");
        _result.append("</td></tr>");
        
        return  (_result.toString ());
    }

    /**
     *
     * <p>Renders the HTML representation of the TreeNode, <code>theTreeNode</code>.</p>
     * @param theTreeNode the {@link TreeNode} object to render.
     * @return the HTML representation of the Tree Node.
     */
    private final String renderNodeHTML (final TreeNode theTreeNode) {

        StringBuffer _result = new StringBuffer();

        boolean vis = this.isVisible( theTreeNode );
        _result.append("<tr><td>");
        
        _result.append ("<a ");
        if ( this.absopen == theTreeNode.getId () ) {
            _result.append ("name='A' "); // for scroll positioning
        }
        _result.append ("href='");
        _result.append(treePage).append("?");
        _result.append ("oldopen=").append(oldopen).append("&open=");
        _result.append( (vis ? -theTreeNode.getId() : theTreeNode.getId() )).append("' target=\"_self\">");
        if (vis) {
        	_result.append("<img src='").append(openImage).append("' border='0'>");
        } else {
        	_result.append("<img src='").append(closedImage).append("' border='0'>");
        }
        _result.append("</a>");
        _result.append("</td>");

        _result.append ("<td class=tree-item>");
        String nodeLink;
        if ((nodeLink = theTreeNode.getLink ()) != null) {
        	_result.append ("<a href='");
            _result.append(treePage).append("?");
            _result.append ("oldopen=").append(oldopen).append("&open=");
            _result.append( (vis ? -theTreeNode.getId() : theTreeNode.getId() )).append("' target=\"_self\">");
        	_result.append(escapeHtml(theTreeNode.getName())).append("</a>");
        	
        	// the link is either a ready-made script call or a bare department id
        	if (nodeLink.startsWith("javascript")) {
            	_result.append ("<a href=\"").append(nodeLink).append("\" ").append("title='单发'");
                _result.append (">").append("<img src='").append(singleImage).append("' border='0'>").append("</a>");
            } else {
            	_result.append ("<a href=\"javascript:doSubmit('").append(nodeLink).append("','1');\" ").append("title='单发'");
                _result.append (">").append("<img src='").append(singleImage).append("' border='0'>").append("</a>");
            	_result.append ("<a href=\"javascript:doSubmit('").append(nodeLink).append("','2');\" ").append("title='群发'");
                _result.append (">").append("<img src='").append(groupImage).append("' border='0'>").append("</a>");
            }

        }
        else{
        	_result.append(escapeHtml(theTreeNode.getName()));
        }
        _result.append("</td></tr>");

        return  (_result.toString ());
    }
    
    private static String escapeHtml(final String text) {
        if (text == null) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    /**
     * Getter.
     */
    public String getLeafPage() {
        return this.leafPage;
    }

    /**
     * Getter.
     */
    public String getLeafTarget() {
        return this.leafTarget;
    }

    /**
     * Getter
     */
    public String getOldopen() {
        return this.oldopen;
    }

    /**
     * Getter
     */
    public int getOpen() {
        return this.open;
    }

 
    public String getPostAction() {
        return postAction;
    }
 


    
    /**
     * Getter
     */
    public boolean getReload() {
        return this.reload;
    }

    /**
     * Getter for {@link #treeName}.
     */
    public String getTreeName() {
        return this.treeName;
    }

    /**
     * Getter
     */
    public String getTreePage () {
        return this.treePage;
    }

    /**
     * Getter for {@link #treeStyle}.
     */
    public String getTreeStyle () {
        return this.treeStyle;
    }

	/**
	 * @return Returns the userId.
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

public void setSingleImage(String singleImage) {
	this.singleImage = singleImage;
}
public void setGroupImage(String groupImage) {
	this.groupImage = groupImage;
}





}
