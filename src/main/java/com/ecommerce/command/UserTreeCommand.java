/*
 * Builds, caches and edits the organization trees shown to users: each command method reads
 * request parameters, calls Organization or SQASchool, and leaves its output in request or session
 * attributes for the page. The session attribute "downName" holds the tree currently shown, and
 * the cached trees sit under "treeUserHierarchy" or under a tree-name key. SelectorUserHierarchy
 * encodes root ids, and for NBT trees a role id, into a tree name and records it through
 * addInitUserTree in numbered configuration keys. initUserTree later reads those keys back, parses
 * the names, and builds and renders each tree once. The add, delete and update commands set a
 * "reload" or "msg" attribute, and several then hand off to downTree or userTreeList to build the
 * response.
 */
package com.ecommerce.command;

import cn.net.nvq.base.Organization;
import cn.net.nvq.base.SQASchool;
import cn.net.nvq.base.ui.OrganizationTreeNodeObject;

import com.business.b2c.ui.tree.HtmlTree;
import com.business.b2c.util.LongList;
import com.business.util.ParamUtils;
import com.ecommerce.data.User;
import com.ecommerce.helper.UserVisibleDomainHelper;
import com.ecommerce.permission.UserTreePermissionChecker;
import com.ecommerce.util.Configuration;
import com.ecommerce.util.ECException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * 树的命令类
 */
public class UserTreeCommand extends ParentCommand
{
	private static final Logger logger = Logger.getLogger(UserTreeCommand.class);
	/**
	 * 保存打开的树。
	 */
	private static Hashtable m_lstTreeName = new Hashtable();
	
	/**
	 * Used as the downName of NBT trees, and as the marker segment in the NBT tree names built by
	 * SelectorUserHierarchy.
	 */
	public static final String NBT_USER_TREE_DOWNNAME = "NBT";
	
	/**
	 * NBT树
	 */
	public static final int INIT_USER_TREE_TYPE_NBT = 1;
	/**
	 * 默认树
	 */
	public static final int INIT_USER_TREE_TYPE_DEFAULT = 2;
	
	/**
	 * Key prefixes for the recorded trees; addInitUserTree and initUserTree append a 1-based
	 * counter, giving keys such as "system.init.usertree.nbt1", "...nbt2" and so on.
	 */
	public static final String INIT_USER_TREE_SETTING_NBT = "system.init.usertree.nbt";
	public static final String INIT_USER_TREE_SETTING_DEFAULT = "system.init.usertree.default";
	
	public UserTreeCommand()
	{
		super();
	}

	public UserTreeCommand(ParentCommand parent)
	{
		super(parent);
	}

	/**
	 * 用户树选择器
	 */
	public void SelectorUserHierarchy()
		throws ECException
	{
		HtmlTree cTree = null;
		try
		{
			//用户为空时跳转页面。
			if (getUser() == null)
			{
				setIsRedirect(true);
				this.getResponse().sendRedirect(Configuration.get("system.http.session.timeout.redirect.page"));
				return;
			}
			
			String strUserId = ((User)getUser()).getUserId();
			//树下级关系
			String downName = this.getRequest().getParameter("downName");
			// The tree last shown in this session; it decides whether the cached tree can be
			// reused.
			String currDownName = (String)getSession().getAttribute("downName");
			//当前树判断
			if (downName != null && !downName.equals(currDownName))
			{
				// A new downName that differs from the session value forces a rebuild.
				cTree = null;
			}
			else
			{
				// With no downName parameter, or the same one as before, the session's downName
				// and cached tree are used, so cTree is null only if nothing is cached yet.
				downName = currDownName;
				cTree = (HtmlTree)getSession().getAttribute("treeUserHierarchy");
			}

			if (cTree == null)
			{
				OrganizationTreeNodeObject tempUser = new OrganizationTreeNodeObject();
				StringBuffer treeName = new StringBuffer();
				treeName.append("SUH").append('-');
				// An empty (not null) downName selects the default tree, rooted at the user's
				// visible domains; a null downName falls through to the NBT branch below.
				if (downName != null && downName.length() <= 0)
				{
					//取部门或用户的可见域
					List vDomains;
					LongList alRootId = new LongList();
					
					// Each visible domain id becomes a root id and is appended to the name with a
					// trailing comma, e.g. ids "10" and "20" give "SUH-10,20,"; initUserTree later
					// splits this back into the ids.
					if ((vDomains	= new UserVisibleDomainHelper()
						.getVisibleDomainIds(strUserId)) != null)
					{
						for (int dd = 0; dd < vDomains.size(); dd++)
						{
							alRootId.add(Long.parseLong((String)vDomains.get(dd)));
							treeName.append(((String)vDomains.get(dd)).trim());
							treeName.append(',');
						}
						tempUser.setRootIds(alRootId);
					}
					
					// Records the name under the default keys so initUserTree can prebuild it; if
					// there are no domains the name is just "SUH-", which initUserTree logs as a
					// bad name and skips.
					addInitUserTree(2 , treeName.toString());
				}
				else
				{
					// Any other named downName gives the name "SUH-" plus that name and is not
					// recorded for initialization.
					if (downName != null && !"NBT".equals(downName))
					{
						treeName.append(downName);
					}
					else
					{
						LongList alRootId = new LongList();
						// NBT names take the form "SUH-NBT-<ids>,<roleId>", e.g.
						// "SUH-NBT-10,20,<roleId>"; initUserTree treats the last comma item as the
						// role and the rest as root ids.
						treeName.append("NBT").append('-');
						//取部门或用户的可见域
						List vDomains = new UserVisibleDomainHelper()
							.getVisibleDomainIds(strUserId);
						if (vDomains != null)
						{
							for (int dd = 0; dd < vDomains.size(); dd++)
							{
								alRootId.add(Long.parseLong((String)vDomains.get(dd)));
								treeName.append(((String)vDomains.get(dd)).trim());
								treeName.append(',');
							}
							tempUser.setRootIds(alRootId);
						}
						
						UserTreePermissionChecker tupc = 
							new UserTreePermissionChecker(getUser().getCurrentRole());
						treeName.append(getUser().getCurrentRole().getRoleId());
						tempUser.setChecker(tupc);
						downName = NBT_USER_TREE_DOWNNAME;
						
						// Records the NBT name under the NBT keys; with no visible domains the
						// last segment holds only the role id, and initUserTree logs such a name
						// as bad.
						addInitUserTree(1 , treeName.toString());
					}
					
					tempUser.setDownName(downName);
				}

				// Stored only when known, so a later request without a downName parameter reuses
				// this tree type.
				if (downName != null)
				{
					getSession().setAttribute("downName", downName);
				}
				logger.debug(new StringBuffer("显示用户树：")
					.append(treeName.toString()).toString());
				cTree = new HtmlTree(tempUser);
				cTree.setLeafTarget("_parent");
				cTree.setTreeName(treeName.toString());
				cTree.setShowGroupIcon(true);
				cTree.setShowSingleIcon(true);
				cTree.setLeafImage("../images/zh_CN/tree_leaf_user.gif");
				cTree.setOpenImage("../images/zh_CN/fldo.gif");
				cTree.setClosedImage("../images/zh_CN/fldc.gif");
				cTree.setEmptyImage("../images/zh_CN/flde.gif");
				cTree.setOpen(1);

				// The static table is cleared first, so it only ever holds the most recently built
				// tree, keyed by its name, and it is shared across all sessions.
				getSession().setAttribute("treeUserHierarchy", cTree);
				m_lstTreeName.clear();
				m_lstTreeName.put(treeName.toString(), cTree);
			}
			
			this.getRequest().setAttribute("tree", cTree);

			cTree = null;
		}
		catch (Exception e)
		{
			logger.error(new StringBuffer("命令执行异常：")
				.append(e.getMessage()).toString() , e);
			throw new ECException(e);
		}
	}
	
	/**
	 * 添加到初始化树中。
	 * @param type		类型
	 * @param szTree	树
	 * @return 成功或失败
	 */
	public static synchronized boolean addInitUserTree(int type , String szTree)
	{
		// Null or empty names are refused without touching the configuration.
		if(szTree == null || szTree.length() == 0)
		{
			return false;
		}
		String name;
		switch(type)
		{
		case INIT_USER_TREE_TYPE_DEFAULT:
			name = INIT_USER_TREE_SETTING_DEFAULT;
			break;
		case INIT_USER_TREE_TYPE_NBT:
			name = INIT_USER_TREE_SETTING_NBT;
			break;
		default:
			logger.error(new StringBuffer("类型不支持")
				.append(type).toString());
			return false;
		}
		// Scans keys prefix1, prefix2, ... until one is missing or empty; that offset is the first
		// free slot.
		int offset = 1;
		String tree;
		while((tree = Configuration.get(new StringBuffer(name).append(offset).toString())) != null && tree.length() > 0)
		{
			offset++;
			// A name already present is reported as success without a new write, so duplicates are
			// never stored; e.g. with nbt1="A" and nbt2="B", adding "B" returns true and adding
			// "C" writes nbt3.
			if(tree.equals(szTree))
			{
				return true;
			}
		}
		// The class-level lock keeps two concurrent calls from both picking the same free offset
		// before it is written.
		Configuration.set(new StringBuffer(name).append(offset).toString() , szTree);
		logger.debug(new StringBuffer("加入自动初始化树").append(szTree).toString());
		// The configuration is saved on every new entry, so the recorded trees persist for later
		// initUserTree runs.
		Configuration.saveConfiguration();
		return true;

	}
	
	public void addUserTree()
		throws ECException
	{
		long rootNodeId = -1;
		String downName = null;
		String downNameTitle = null, description = null;

		try
		{
			// -1 is the sentinel for a missing or non-numeric root id.
			rootNodeId = ParamUtils.getLongParameter(getRequest() ,"rootNodeId",-1);
			downName = ParamUtils.getParameter(getRequest() ,"downName", false);
			downNameTitle	= ParamUtils.getParameter(getRequest(), "downNameTitle", true);
			description	= ParamUtils.getParameter(getRequest(), "description", true);

			Organization down = new Organization(ParentCommand.getProviderName(),-2);
			boolean done = false;

			// Both a root id and a tree name are needed; otherwise only the message is set.
			if (rootNodeId != -1 && downName != null)
			{
				//根用户站点
				done = down.addRootUser(downName , rootNodeId , downNameTitle, description);
				if (!done)
				{
					this.getRequest().setAttribute("msg", (Object)down.getErrorMessage());
				}
			}
			else
			{
				this.getRequest().setAttribute("msg", "没有选择根节点或名称为空");
			}

			// Always shows the refreshed list of tree names, whether or not the add succeeded.
			this.userTreeList();
		}
		catch (Exception e)
		{
			logger.error(e);
			throw new ECException(e);
		}
	}

	public void deleteRootNode()
		throws ECException
	{
		String downName = null;
		long rootNodeId = -1;

		try
		{
			//得到命令参数
			downName = ParamUtils.getParameter(getRequest() , "downName");
			rootNodeId = ParamUtils.getLongParameter(getRequest() , "rootNodeId" , -1);

			Organization down = new Organization(ParentCommand.getProviderName(),-2);
			boolean done = false;

			if (rootNodeId != -1)
			{
				logger.debug(new StringBuffer("开始删除lRootNodeId=")
					.append(rootNodeId).toString());
				// Removes the single root id from the named tree; a failure is not reported to the
				// page, only the reload is skipped.
				done = down.removeRootUser(downName , rootNodeId);
				if (done)
				{
					logger.debug("删除成功！");
				}
			}
			else
			{
				logger.debug("请选择要删除的根节点。");
			}
			
			// Set before downTree so it sees the same downName; the "reload" attribute is what
			// makes downTree discard its cached tree after a successful delete.
			getSession().setAttribute("downName", downName);
			if (done)
			{
				this.getRequest().setAttribute("reload", new Boolean(true));
			}
			this.downTree();
		}
		catch (Exception e)
		{
			logger.error(e);
			throw new ECException(e);
		}
	}

	public void deleteTreeNode()
		throws ECException
	{
		String downName = null;
		long currNodeId = -1;
		boolean done = false;
		
		try
		{
			//得到命令参数
			downName = ParamUtils.getParameter(getRequest() ,"downName", false);
			currNodeId = ParamUtils.getLongParameter(getRequest() ,"currNodeId", -1);
			String msg = null;

			// The literal string "null" is rejected as well, since a page can send it as the
			// value.
			if (downName != null && !"null".equals(downName)
				&& downName.length() > 0 && currNodeId > -1)
			{
				Organization up = new Organization(ParentCommand.getProviderName(),currNodeId);
				// Looks up the parent of the current node within this tree.
				up = up.getUpOrganization(downName , true);
				// A negative parent id means the node has no parent in this tree, i.e. it is a
				// root, which this method refuses to delete.
				if (up.getID() >= 0)
				{
					//删除节点
					logger.debug("删除节点");
					done = up.removeDown(downName ,currNodeId);
					if (!done)
					{
						msg = up.getErrorMessage();
						logger.error(new StringBuffer("删除")
							.append(downName).append("的下级")
							.append(currNodeId)
							.append("失败：").append(msg).toString());
					}
				}
				else
				{
					msg = "不能删除根用户";
					logger.error(new StringBuffer(msg)
						.append("currNodeId=").append(currNodeId).toString());
				}
			}
			else
			{
				msg = "操作失败，非法参数。downName=" +  downName  + ",  nodeId=" + currNodeId;
				logger.debug(msg);
			}
			
			// On success only "reload" is set; on any failure the reason goes to "msg" instead.
			getSession().setAttribute("downName", downName);
			if (done)
				this.getRequest().setAttribute("reload", new Boolean(true));
			else
				this.getRequest().setAttribute("msg", msg);
		}
		catch (Exception e)
		{
			logger.error("删除节点异常。", e);
			throw new ECException(e);
		}
	}

	//删除树
	public void deleteUserTree()
		throws ECException
	{
		String[] selectDownName = null;
		try
		{
			selectDownName = ParamUtils.getParameters(getRequest(), "downNames");
			Organization down	= new Organization(ParentCommand.getProviderName(),-2);
			boolean done	= false;
			int failCount= 0;
			String msg = null;
			
			if (selectDownName != null && selectDownName.length > 0)
			{
				logger.debug(new StringBuffer("开始删除downNames.size=")
					.append(selectDownName.length).toString());
				for (int ii = 0; ii < selectDownName.length; ii++)
				{
					// 删除每一条纪录
					done = down.removeRootUser(selectDownName[ii]);
					if (!done)
					{
						++failCount;
					}
				}

				// e.g. 5 selected and 2 failed gives a message that 2 of the 5 items were not
				// deleted.
				if (failCount > 0)
				{
					msg = new StringBuffer(String.valueOf(selectDownName.length))
						.append("条选择项目中，有").append(failCount).append("条没有删除").toString();
					logger.debug(msg);
					this.getRequest().setAttribute("msg", msg);
				}
				else
				{
					logger.debug("删除了所选条目");
				}
				// The list is refreshed only when something was selected; with nothing selected no
				// list attributes are set.
				this.userTreeList();
			}
			else
			{
				logger.debug("请选择要删除的条目");
			}
		}
		catch (Exception e)
		{
			logger.error(e);
			throw new ECException(e);
		}
	}

	/**显示并操作树
	 */
	public void downTree()
		throws ECException
	{
		
		try
		{
			// A reload can come from the request parameter or from the "reload" attribute set by
			// deleteRootNode, rootNodeAdd and similar commands in the same request.
			boolean isReload = ParamUtils.getBooleanParameter(getRequest() , "reload", false)
				|| Boolean.TRUE.equals(getRequest().getAttribute("reload"));
			if (getUser() == null)
			{
				setIsRedirect(true);
				this.getResponse().sendRedirect(Configuration.get("system.http.session.timeout.redirect.page"));
				
				return;
			}
			
			String downName = this.getRequest().getParameter("downName");
			// The session key of the cached tree; several tree pages can each cache their own tree
			// under a different name.
			String treeName = ParamUtils.getParameter(getRequest(), "treeName", false);
			if(treeName == null)
			{
				treeName = "treeUserTreeMgr";
			}
			String currDownName = (String)getSession().getAttribute("downName");
			HtmlTree cTree = null;
			// A new downName or a reload rebuilds the tree; on reload without a downName parameter
			// the session's downName is kept.
			if ((downName != null && !downName.equals(currDownName)) || isReload)
			{
				cTree = null;
				if(downName == null)
				{
					downName = currDownName;
				}
			}
			else
			{
				// Otherwise the tree cached under treeName is reused, if one exists.
				downName = currDownName;
				cTree = (HtmlTree)getSession().getAttribute(treeName);
			}

			if (cTree == null)
			{
				OrganizationTreeNodeObject tempUser = new OrganizationTreeNodeObject();
				tempUser.setIsShowAll(true);
				// With no downName the node object is created without a tree name or root ids.
				if (downName != null && downName.length() > 0)
				{
					Organization up = new Organization(ParentCommand.getProviderName(),-2);
					// All root ids of the named tree become the roots of the displayed tree.
					long[] rootId = up.getRootUserID(downName);
					tempUser.setDownName(downName);
					LongList alRootId = new LongList();
					for (int ii = 0; ii < rootId.length; ii++)
					{
						alRootId.add(rootId[ii]);
					}
					tempUser.setRootIds(alRootId);
				}
				
				if (downName != null)
				{
					getSession().setAttribute("downName", downName);
				}
	
				cTree = new HtmlTree(tempUser);
				cTree.setSubmitMode(1);
				cTree.setIsSubmitFullPath(true);			
				cTree.setLeafTarget("_parent");
				// Named "DT-" plus the downName, the same form initUserTree uses when it prebuilds
				// these trees.
				cTree.setTreeName(new StringBuffer("DT-").append(downName).toString());
				cTree.setShowGroupIcon(false);
				cTree.setShowSingleIcon(false);
				cTree.setLeafImage("../images/zh_CN/tree_leaf_user.gif");
				cTree.setOpenImage("../images/zh_CN/fldo.gif");
				cTree.setClosedImage("../images/zh_CN/fldc.gif");
				cTree.setEmptyImage("../images/zh_CN/flde.gif");
				// The tree page URL is the "CS.cu" request attribute plus the treeName and
				// downName, so requests from the tree come back to the same cached tree.
				cTree.setTreePage(new StringBuffer(String.valueOf(ParamUtils.getAttribute(getRequest() ,"CS.cu", true)))
						.append("?treeName=").append(treeName)
						.append("&downName=").append(downName).toString());
	
				getSession().setAttribute(treeName, cTree);
			}

			this.getRequest().setAttribute("tree", cTree);

			cTree = null;
		}
		catch (Exception e)
		{
			logger.error("显示树异常。", e);
			throw new ECException(e);
		}
	}

	public void init(ServletConfig config, ServletContext application)
	{
	}

	/**
	 * 初始化配置中的各个用户树。
	 */
	public void initUserTree(){
		String downNameEntry;
		String[] rootKey;
		long[] tempRootKey;
		// One list, cleared and refilled for each recorded tree in the first two loops.
		LongList tempKey = new LongList(5);
		Organization tempUp	= new Organization(ParentCommand.getProviderName(),-1);
		
		//所有NBO的树
		logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
			.append("开始初始化内部通机构树").toString());
		String nboTreeName;
		// Counter for the NBT keys; like addInitUserTree, scanning stops at the first missing or
		// empty key.
		int ii = 1;
		/**
		 * 初始化NBO树，名称以“-”分隔，最后一段为rootid（多个用“,”号分隔），其最后一项为角色
		 */
		while((nboTreeName = Configuration.get(new StringBuffer(INIT_USER_TREE_SETTING_NBT).append(ii).toString())) != null && nboTreeName.length() > 0)
		{
			logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
				.append("初始化内部通机构树:").append(nboTreeName).toString());
			ii++;
			String[] tree;
			// Names need at least one "-", and only the last segment is used, e.g.
			// "SUH-NBT-10,20,R" gives "10,20,R".
			if((tree = nboTreeName.split("-")) != null && tree.length > 1)
			{
				String szRoot = tree[tree.length - 1];
				String[] szAszRoot;
				// At least two comma items are required: one or more root ids plus the role id at
				// the end.
				if((szAszRoot = szRoot.split(",")) != null && szAszRoot.length > 1)
				{
					//最后一个是角色
					try
					{
						String szSZ = szAszRoot[szAszRoot.length - 1];
						tempKey.clear();
						// Every item except the last must parse as a long; a bad id throws, and
						// the catch below logs it and moves on to the next key.
						for(int ii2 = 0 ; ii2 < szAszRoot.length - 1 ; ii2++)
						{
							tempKey.add(Long.parseLong(szAszRoot[ii2]));
						}
						OrganizationTreeNodeObject tempUser = new OrganizationTreeNodeObject();
						UserTreePermissionChecker tupc = 
							new UserTreePermissionChecker(szSZ);
						tempUser.setChecker(tupc);
						tempUser.setRootIds(tempKey);
						tempUser.setDownName(NBT_USER_TREE_DOWNNAME);

						HtmlTree tree2 = new HtmlTree(tempUser);
						tree2.setLeafTarget("_parent");
						tree2.setTreeName(nboTreeName);
						tree2.setShowGroupIcon(true);
						tree2.setShowSingleIcon(true);
						tree2.setOpen(1);
						// Each tree is built and rendered once here; the tree object is then
						// dropped and not stored by this method.
						tree2.renderHTML();
						tree2 = null;
						logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
							.append("初始化内部通机构树完成").append(nboTreeName).toString());
					}
					catch(Exception e)
					{
						logger.fatal(new StringBuffer("初始化树异常：")
							.append(nboTreeName).toString() , e);
					}
				}
				else
				{
					logger.info(new StringBuffer("名称错不能初始化树：")
						.append(nboTreeName).toString());
				}
				szRoot = null;
				szAszRoot = null;
			}
			else
			{
				logger.info(new StringBuffer("名称错误不能初始化树：")
					.append(nboTreeName).toString());
			}
		}
		
		logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
			.append("开始初始化默认机构树").toString());
		/**
		 * 初始化默认树，名称以“-”分隔，最后一段为rootid（多个用“,”号分隔）
		 */
		int offset = 1;
		// Default trees use a separate counter and have no role item, so every comma item is a
		// root id.
		while((nboTreeName = Configuration.get(new StringBuffer(INIT_USER_TREE_SETTING_DEFAULT).append(offset).toString())) != null && nboTreeName.length() > 0)
		{
			offset++;
			String[] tree;
			if((tree = nboTreeName.split("-")) != null && tree.length > 1)
			{
				String szRoot = tree[tree.length - 1];
				String[] szAszRoot;
				if((szAszRoot = szRoot.split(",")) != null && szAszRoot.length > 0)
				{
					try
					{
						tempKey.clear();
						for(int i = 0 ; i < szAszRoot.length ; i++)
						{
							// Empty items are skipped, although String.split already drops the
							// trailing empty item of names like "SUH-10,20,".
							if(szAszRoot[i] != null && szAszRoot[i].length() > 0)
							{
								tempKey.add(Long.parseLong(szAszRoot[i]));
							}
						}
						OrganizationTreeNodeObject tempUser = new OrganizationTreeNodeObject();
						tempUser.setRootIds(tempKey);

						HtmlTree tree2 = new HtmlTree(tempUser);
						tree2.setLeafTarget("_parent");
						tree2.setTreeName(nboTreeName);
						tree2.setShowGroupIcon(true);
						tree2.setShowSingleIcon(true);
						tree2.setOpen(1);
						tree2.renderHTML();
						tree2 = null;
						logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
							.append("初始化默认机构树完成").append(nboTreeName).toString());
					}
					catch(Exception e)
					{
						logger.fatal(new StringBuffer("初始化树异常：")
							.append(nboTreeName).toString() , e);
					}
				}
				else
				{
					logger.info(new StringBuffer("名称错不能初始化树：")
						.append(nboTreeName).toString());
				}
				szRoot = null;
				szAszRoot = null;
			}
			else
			{
				logger.info(new StringBuffer("名称错误不能初始化树：")
					.append(nboTreeName).toString());
			}
			tree = null;
		}
		logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
			.append("完成初始化默认机构树").toString());

		// After the recorded trees, every tree name known to Organization is built as a "DT-"
		// tree, matching the trees downTree shows.
		rootKey = tempUp.getDownName();

		for (int counter = 0; counter < rootKey.length; counter++)
		{
			downNameEntry = new StringBuffer("DT-").append(rootKey[counter]).toString();
			logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
				.append("开始初始化机构树：").append(downNameEntry).toString());

			OrganizationTreeNodeObject tempRoot = new OrganizationTreeNodeObject();
			tempRoot.setDownName(rootKey[counter]);
			Organization tempUp2 = new Organization(ParentCommand.getProviderName(),-2);
			// Each name is looked up again for its root ids, giving all its roots to the prebuilt
			// tree.
			tempRootKey = tempUp2.getRootUserID(rootKey[counter]);
			LongList tempKey2 = new LongList();
			for (int kk = 0; kk < tempRootKey.length; kk++)
			{
				tempKey2.add(tempRootKey[kk]);
			}
			
			tempRoot.setRootIds(tempKey2);
			HtmlTree rootTree = new HtmlTree(tempRoot);

			rootTree.setSubmitMode(1);
			rootTree.setIsSubmitFullPath(true);
			rootTree.setLeafTarget("_parent");
			rootTree.setTreeName(downNameEntry);
			rootTree.setShowGroupIcon(false);
			rootTree.setShowSingleIcon(false);
			rootTree.setOpen(1);
			rootTree.renderHTML();
			rootTree = null;
			logger.debug(new StringBuffer(String.valueOf(Configuration.get("system.app.map.name")))
				.append("初始化机构树完成：").append(downNameEntry).toString());
		}
	}

	public void rootNodeAdd()
		throws ECException
	{
		//		得到命令参数
		String downName = ParamUtils.getParameter(getRequest(),"downName");
		String rootNode = ParamUtils.getParameter(getRequest(),"rootNode");
		String downNameTitle	= ParamUtils.getParameter(getRequest(), "downNameTitle", true);
		String description	= ParamUtils.getParameter(getRequest(), "description", true);
		long rootNodeId	= ParamUtils.getLongParameter(getRequest(), "rootNodeId", -1);
		try
		{
			Organization tempUp = new Organization(ParentCommand.getProviderName(),-2);
			boolean done = false;

			// Same rule as addUserTree, but the result is shown through downTree instead of the
			// list.
			if (rootNodeId != -1 && downName != null)
			{
				//根用户站点
				done = tempUp.addRootUser(downName , rootNodeId , downNameTitle, description);
				if (!done)
				{
					this.getRequest().setAttribute("msg", (Object)tempUp.getErrorMessage());
				}
			}
			else if (rootNode == null)
			{
				this.getRequest().setAttribute("msg", "没有选择根节点或名称为空");
			}
			// Set before downTree so it uses this downName; "reload" then forces a rebuild after a
			// successful add.
			getSession().setAttribute("downName", downName);
			if (done)
			{
				this.getRequest().setAttribute("reload", new Boolean(true));
			}
			this.downTree();
		}
		catch (Exception e)
		{
			logger.error("添加根节点时错误：", e);
			throw new ECException(e);
		}
	}

	/**
	 * 选用户时用的树。
	 */
	public void selectorUser()
		throws ECException
	{
		HtmlTree cTreeUser	= null;

		try
		{
			//从request取得
			cTreeUser	= (HtmlTree)this.getRequest().getAttribute("tree");

			// A tree already placed in the request by an earlier command is reused unchanged.
			if (cTreeUser == null)
			{
				OrganizationTreeNodeObject tempUser = new OrganizationTreeNodeObject(true);
				cTreeUser = new HtmlTree(tempUser);
				cTreeUser.setLeafTarget("detail");
				cTreeUser.setTreeName("defaultUserTree");
				cTreeUser.setOpen(1);
				cTreeUser.setIsAutoRefresh(false);
				cTreeUser.setSubmitMode(1);
				// Image paths here are absolute under the application map name, unlike the
				// relative paths of the other trees.
				cTreeUser.setLeafImage(new StringBuffer("/").append(getAppMapName()).append("/images/zh_CN/tree_leaf_user.gif").toString());
				cTreeUser.setOpenImage(new StringBuffer("/").append(getAppMapName()).append("/images/zh_CN/fldo.gif").toString());
				cTreeUser.setClosedImage(new StringBuffer("/").append(getAppMapName()).append("/images/zh_CN/fldc.gif").toString());
				cTreeUser.setEmptyImage(new StringBuffer("/").append(getAppMapName()).append("/images/zh_CN/flde.gif").toString());
				// The treeName and downName parameters are passed back into the tree page URL.
				cTreeUser.setTreePage(new StringBuffer(String.valueOf(ParamUtils.getAttribute(getRequest() ,"CS.cu", true)))
						.append("?treeName=")
						.append(ParamUtils.getParameter(getRequest(), "treeName", true))
						.append("&downName=").append(ParamUtils.getParameter(getRequest(), "downName", true))
						.toString());
				cTreeUser.setIsShowNodeLink(true);
			}
			
			this.getRequest().setAttribute("tree", cTreeUser);

			cTreeUser	= null;
		}
		catch (Exception e)
		{
			logger.error(e);
			throw new ECException(e);
		}
	}

	/**
	 * 移动树节点。
	 */
	public String treeNodeMove()
	{
		String forwardPage = null;
		String msg = null;
		String downName = ParamUtils.getParameter(getRequest(), "downName", false);
		boolean isMoveAllDownNode = ParamUtils.getBooleanParameter(getRequest(), "moveAllDown", false);
		long userID = ParamUtils.getLongParameter(getRequest(), "userID", -1);
		long moveToUserID = ParamUtils.getLongParameter(getRequest(), "moveToUserID", -1);
		// Both ids must be zero or greater; -1 marks a missing or non-numeric parameter.
		if(userID >= 0 && moveToUserID >= 0)
		{
			Organization up = new Organization(ParentCommand.getProviderName(),-2);
			if((up = up.getOrganization(userID)) == null)
			{
				msg = "用户不存在。";
			}
			else if(isMoveAllDownNode)
			{
				// With "moveAllDown", the nodes below userID are moved one by one to moveToUserID,
				// not userID itself.
				Organization[] down = up.getDown(downName, true);
				int ii = 0;
				for(ii = 0 ; ii < down.length ; ii++)
				{
					// Stops at the first failing move; ii then counts only the nodes already
					// moved.
					if(down[ii].move(downName , moveToUserID) == false)
					{
						msg = down[ii].getErrorMessage();
						forwardPage = "error";
						break;
					}
				}
				// On full success ii equals down.length, e.g. 4 nodes moved gives "moved 4".
				if(msg == null)
				{
					msg = new StringBuffer("共移动").append(ii).append("个机构或用户。").toString();
				}
				else
				{
					// e.g. 5 nodes where the third fails: the error is followed by 5 nodes in
					// total and 2 moved, and the move is not rolled back.
					msg = new StringBuffer(msg).append("\r\n共有下级节点").append(down.length).append("移动了").append(ii).append("个机构或用户。").toString();
				}
			}
			else
			{
				if(up.move(downName , moveToUserID) == false)
				{
					msg = up.getErrorMessage();
					forwardPage = "error";
				}
				else
					msg = "移动操作完成。";
			}
			up = null;
		}
		else
		{
			msg = "必须指定移动的用户或机构和移动到的机构。";
		}
		this.getRequest().setAttribute("msg", msg);
		msg = null;
		// Returns "error" only when a move failed; it is null for success, for a missing user and
		// for missing parameters.
		return forwardPage;
	}

	public void treeNodeUpdate()
		throws ECException
	{
		String downName = null;
		int caozuo = -1;
		long currNodeId = -1, nodeId = -1;
		String nodeName = null;
		boolean done = false;
		StringBuffer msg = null;

		try
		{
			//		 得到命令参数
			downName = ParamUtils.getParameter(getRequest() ,"downName", false);
			//要操作的分类：0-修改节点属性；1 -为用户 2-虚拟节点 3-部门
			caozuo = ParamUtils.getIntParameter(getRequest() ,"caozuo", -1);
			//当前用户节点编号。
			currNodeId = ParamUtils.getLongParameter(getRequest() ,"currNodeId", -1);
			nodeId = ParamUtils.getLongParameter(getRequest(), "nodeId", -1);
			nodeName = ParamUtils.getParameter(getRequest(), "nodeName", true);
			msg = new StringBuffer();
			
			Organization up = null;
			if (downName != null && !downName.equals("null") && currNodeId > -1)
			{
				// Types 0 and 2 both end in the property update below; type 2 first creates a new
				// virtual node under currNodeId.
				if (caozuo == 0 || caozuo == 2)
				{//修改节点属性，虚拟节点
					int xmglb = ParamUtils.getIntParameter(getRequest(),"xmglb",-1);				
					int szx = ParamUtils.getIntParameter(getRequest(),"szx",-1);				
					int area = ParamUtils.getIntParameter(getRequest(),"area",-1);				
					int isDeptEntity = ParamUtils.getIntParameter(getRequest(), "isDeptEntity" , -1);				
					int isEnable = ParamUtils.getIntParameter(getRequest(), "isEnable" , -1);				
					int isYXJD = ParamUtils.getIntParameter(getRequest(), "isYXJD" , -1);				
					int isVirtual = ParamUtils.getIntParameter(getRequest(), "isVirtual" , -1);				
					int isVirtualUser = ParamUtils.getIntParameter(getRequest(), "isVirtualUser" , -1);				
					String xmgrName = ParamUtils.getParameter(getRequest(), "newFactName", true);
					long xmgrID = ParamUtils.getLongParameter(getRequest(), "newFactID", -1);
					// The properties are then written to the new node's id instead of to
					// currNodeId.
					if(caozuo == 2)
					{//添加虚拟节点
						logger.debug("添加虚拟节点");						
						up = new Organization(ParentCommand.getProviderName(),currNodeId);						
						Organization added = up.addDown(downName, nodeName);
						// A failed add sets currNodeId to -1, which skips the property update.
						if(added.getID() <= 0)
						{
							logger.error(up.getErrorMessage());
							currNodeId = -1;
						}
						else
						{
							done = true;
							logger.debug("操作成功");
							currNodeId = added.getID();
						}
						up = null;
					}
					// Id 0 is skipped here, even though the entry check above allows it.
					if(currNodeId > 0)
					{
						SQASchool sqa =  new SQASchool(currNodeId);
						// These two flags are set for any value above 0; the flags below are set
						// only when the value is exactly 1.
						sqa.setIsSQASchoolManager(xmglb > 0);
						sqa.setIsSQASchoolSZX(szx > 0);
						if(area >= 0)
						{
							if(!sqa.setArea(area))
							{
								msg.append("设置区域失败：").append(area).append(sqa.getErrorMessage());
							}
						}
						// Every non-empty parameter named "prop_<key>" is saved as setting <key>;
						// the cut is at the first underscore, so "prop_a_b" stores "a_b".
						Enumeration itName = this.getRequest().getParameterNames();
						String name = null, value = null;
						while(itName.hasMoreElements())
						{
							if((name = (String)itName.nextElement()) != null && name.length() > 0 && name.startsWith("prop_") && !"prop_".equals(name) && (value = ParamUtils.getParameter(getRequest(), name, true)) != null && value.length() > 0)
							{
								sqa.setSetting(name.substring(name.indexOf("_")+1), value);
							}
						}
						
						sqa.setIsDeptEntity(isDeptEntity == 1);
						sqa.setIsYXJDOrganization(isYXJD == 1);
						sqa.setIsVirtual(isVirtual == 1);
						
						// Asking for a virtual user without both a name and a positive id leaves
						// that flag as it was.
						if(isVirtualUser == 1)
						{
							if(xmgrName.length() > 0 && xmgrID > 0)
							{
								sqa.setIsVirtualUser(true);
								sqa.setFactID(xmgrID);
							}
						}
						else
						{
							sqa.setIsVirtualUser(false);
						}
						// Any isEnable value other than 1, including a missing one, disables the
						// node.
						sqa.setStatus(isEnable == 1 ? 1 : 0);							
						if(!sqa.save())
						{
							msg.append("保存失败：").append(sqa.getErrorMessage());
						}
						sqa = null;
					}						
				}
				else if (caozuo == 1 && nodeId > -1)
				{//添加用户
					logger.debug("添加用户");
					// Type 1 adds the existing node nodeId under currNodeId; type 3 does the same
					// through the three-argument addDown with null. Errors from these two are only
					// logged and are not put into msg.
					up = new Organization(ParentCommand.getProviderName(),currNodeId);
					done = up.addDown(downName, nodeId);
					if(!done)
					{
						String error = up.getErrorMessage();
						logger.error(error);
					}
					else
						logger.debug("操作成功");
					up = null;
				}
				else if (caozuo == 3 && nodeId > -1)
				{//添加分支部门
					logger.debug("添加分支");
					up = new Organization(ParentCommand.getProviderName(),currNodeId);
					done = up.addDown(downName, nodeId, null);
					if (!done)
					{
						String error = up.getErrorMessage();
						logger.error(error);
					}
					else
						logger.debug("操作成功");
					up = null;
				}
				else
				{
					String error = new StringBuffer("操作失败，非法参数。nodeId=").append(nodeId).append(", caozuo").append(caozuo).toString();
					logger.debug(error);
				}
			}
			else
			{
				msg.append("添加失败，非法参数。downName=").append(downName)
					.append(", currNodeId=").append(currNodeId)
					.append(", nodeId=").append(nodeId);
				logger.error(msg.toString());
			}
			// The message goes to the session, not the request, so it survives a redirect; it is
			// set only when non-empty.
			getSession().setAttribute("downName", downName);
			if (done)
				this.getRequest().setAttribute("reload", new Boolean(true));
			
			if(msg.length() > 0)
			{
				logger.error(msg.toString());
				getSession().setAttribute("msg", msg.toString());
				msg = null;
			}
		}
		catch (Exception e)
		{
			logger.error(e);
			throw new ECException(e);
		}
	}


	//显示各种树列表
	public void userTreeList()
		throws ECException
	{
		Organization down = null;
		String[] downName = null;
		String[] arrayTitle = null;
		String[] arrayDescription = null;

		try
		{
			down = new Organization(ParentCommand.getProviderName(),-2);
			// The tree names are the same list that initUserTree uses for its "DT-" trees.
			downName = down.getDownName();
			arrayTitle = new String[downName.length];
			arrayDescription = new String[downName.length];
			for (int i = 0; i < arrayTitle.length; i++)
			{
				// Title and description are read for the first root id of each tree, so every
				// listed tree must have at least one root; otherwise the array access throws and
				// the command fails with ECException.
				arrayTitle[i] =  down.getDownNameTitle(downName[i] , down.getRootUserID(downName[i])[0]);
				arrayDescription[i] =  down.getDownNameDescription(downName[i], 
						down.getRootUserID(downName[i])[0]);
			}

			// The three arrays are parallel: index i of the title and description arrays belongs
			// to index i of the name array.
			this.getRequest().setAttribute("arrayDownName", downName);
			this.getRequest().setAttribute("arrayTitle", arrayTitle);
			this.getRequest().setAttribute("arrayDesc", arrayDescription);
		}
		catch (Exception e)
		{
			logger.error(e);
			throw new ECException(e);
		}
	}
}
