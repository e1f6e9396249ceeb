/*
 * Manages which visible domains users may see: quick grant and revoke for selected departments,
 * per-user viewing and replacement of domain lists, and the tree bean for a domain tree page.
 * Grant, revoke and update calls go through UserVisibleDomainHelper. setVisibleDomains then reuses
 * the private showVisibleDomains, which also serves the public show action, to put the user's
 * domain ids and User on the request. showVisibleDomainsTree reuses a tree bean already on the
 * request or creates one, applies the open-node and reload parameters, and stores it back under
 * "tree".
 */
package com.ecommerce.command;

import com.business.util.ParamUtils;
import com.ecommerce.data.User;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.helper.UserVisibleDomainHelper;
import com.ecommerce.tree.VisibleDomainsTreeBean;
import com.ecommerce.util.ECException;

import java.util.List;

import org.apache.log4j.Logger;

public class UserVisibleDomainCommand extends ParentCommand
{
	private static final Logger logger = Logger.getLogger(UserVisibleDomainCommand.class);
	
	public UserVisibleDomainCommand()
	{
	}

	public UserVisibleDomainCommand(ParentCommand com)
	{
		super(com);
	}
	
	public void quickAuthorizeVisibleDomain() throws ECException
	{
		//快速授予可视域权限给所选择机构及其所属下级的用户
		try
		{
			// When no department or domain is chosen, the array is null rather than empty, and it
			// is passed on as is.
			String[] deptIds = getRequest().getParameterValues("deptId");
			String[] domainIds = getRequest().getParameterValues("domainId");
			UserVisibleDomainHelper helper = new UserVisibleDomainHelper();
			//根据选择的机构和选定的可视域进行快速授权
			helper.authorizeVisibleDomain(deptIds, domainIds);
			getRequest().setAttribute("msg","机构及其所有下属被成功授予选定的可视域!");
			getRequest().setAttribute("url","/"+getAppMapName()+"/command/ecAdminAdvanceVisibleDomain");
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	public void quickUnAuthorizeVisibleDomain() throws ECException
	{
		//快速撤销所选择机构及其所属下级的用户的可视域权限
		try
		{
			String[] deptIds = getRequest().getParameterValues("deptId");
			String[] domainIds = getRequest().getParameterValues("domainId");
			UserVisibleDomainHelper helper = new UserVisibleDomainHelper();
			//对选择机构和选定的可视域进行快速撤权操作
			helper.unAuthorizeVisibleDomain(deptIds, domainIds);
			getRequest().setAttribute("msg","机构及其所有下属被成功撤销选定的可视域!");
			getRequest().setAttribute("url","/"+getAppMapName()+"/command/ecAdminAdvanceVisibleDomain");
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	/**
	 * Follows the same changeFlag rule as role updates. A non-empty value replaces the user's
	 * domains with the checked domainId values, an empty one only redisplays, and a missing one
	 * ends as an ECException.
	 */
	public void setVisibleDomains()throws Exception
	{
		try
		{
			String userId = getRequest().getParameter("userId");
			String changeFlag = getRequest().getParameter("changeFlag");
			int changed = 0;
			
			//获取页面的changeFlag值，如果长度大于0，即用户编辑了相应的授权操作，则执行可视域分配
			if (changeFlag.length() > 0)
			{
				//changed值从0变成1
				changed = 1;
			}

			if (changed != 0)
			{
				//获取新分配的可视域IDs，用于重新分配可视域
				String[] domainIds = getRequest().getParameterValues("domainId");
				
				UserVisibleDomainHelper helper = new UserVisibleDomainHelper();
				//重新执行可视域分配命令
				helper.updateVisibleDomains(userId, domainIds);
				
			}
				//展现用户现有可视域信息
			   showVisibleDomains(userId);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	public void showVisibleDomains() throws ECException
	{
		try
		{
			String userId = getRequest().getParameter("userId");

			showVisibleDomains(userId);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	/**
	 * Puts the user's domain ids under "items" and the User under "userInfo"; myOldOpen is added
	 * only when it was sent.
	 */
	private void showVisibleDomains(String userId) throws ECException
	{
		try
		{
			String myOldOpen = getRequest().getParameter("myOldOpen");
			UserHelper userHelper = new UserHelper();
			//根据用户ID获取用户详细信息
			User user = userHelper.get(userId);

			UserVisibleDomainHelper helper = new UserVisibleDomainHelper();
			//获取用户的所拥有的可视域
			List visibleDomains = helper.getVisibleDomainIds(userId);

			//放置用户拥有的可视域信息
			getRequest().setAttribute("items", visibleDomains);
			//放置用户信息
			getRequest().setAttribute("userInfo", user);
			if (myOldOpen == null)
			{
				return;
			}
			//在页面标识已经打开的树状图节点，默认全部关闭
			getRequest().setAttribute("myOldOpen", myOldOpen);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}

	}
	/**
	 * Always returns null; the result the caller uses is the "tree" attribute left on the request.
	 */
	public String showVisibleDomainsTree()
	{
		VisibleDomainsTreeBean tree = (VisibleDomainsTreeBean)getRequest().getAttribute("tree");
		
		int open = ParamUtils.getIntParameter(getRequest(), "open", -1);

		//树按冒号拆分oldopen，不能为null（节点链接首次带的是空的oldopen）
		String oldopen = ParamUtils.getParameter(getRequest(),"oldopen",true);

		String myoldopen = ParamUtils.getParameter(getRequest(),"myoldopen",false);

		boolean reload = ParamUtils.getBooleanParameter(getRequest(),"reload",false);
		
		// A new bean starts at department "0", opens leaf links in the workFrame target and uses
		// the user-leaf image under the application path.
		if(tree == null)
		{
			tree = new VisibleDomainsTreeBean();
			tree.setLeafTarget("workFrame");
			tree.setLeafImage("/" + getAppMapName() + "/images/zh_CN/tree_leaf_user.gif");

			tree.setTreeName("userTrees");

			tree.setDeptId("0");
			tree.setTreeStyle("ldh-12-20");

		}
		// open falls back to -1 when absent, so only a real node index changes the open node and
		// its oldopen path. For example, open=3 with oldopen "1:2" gives setOpen(3) and oldopen
		// "1:2".
		if (open >= 0)
		{
			tree.setOpen(open);
			tree.setOldopen(oldopen);
		}

		// This runs after the open step, so a myoldopen value replaces any oldopen set there and
		// also forces a reload.
		if (myoldopen != null)
		{
			tree.setReload(true);
			tree.setOldopen(myoldopen);
		}

		if (reload)
		{
			tree.setReload(true);
		}

		getRequest().setAttribute("tree", tree);
		return null;
	}

}
