/*
 * Handles role assignment requests: quick grant and revoke of chosen roles for selected
 * departments, plus per-user viewing and editing of roles. The quick actions pass the raw deptId
 * and roleId arrays to UserRoleHelper and set msg and url for a result page. updateUserRoles may
 * rewrite a user's roles and then calls the private showUserRoleDetails, so the page shows the
 * stored roles after the change. Exceptions are logged and rethrown as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.User;
import com.ecommerce.helper.RoleHelper;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.helper.UserRoleHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.util.List;

import org.apache.log4j.Logger;

public class UserRoleCommand extends ParentCommand
{

	private static final Logger logger = Logger.getLogger(UserRoleCommand.class);
	
	public UserRoleCommand()
	{
	}

	public UserRoleCommand(ParentCommand com)
	{
		super(com);
	}

	public void quickAuthorizePermission() throws ECException
	{
		//快速授予权限给所选择机构及其所属下级的用户
		try
		{
			// getParameterValues gives null rather than an empty array when a parameter is absent;
			// both arrays reach the helper unchanged.
			String[] deptIds = getRequest().getParameterValues("deptId");
			String[] roleIds = getRequest().getParameterValues("roleId");
			UserRoleHelper helper = new UserRoleHelper();
			//根据选择的机构和选定的角色进行快速授权
			helper.authorizePermission(deptIds, roleIds);
			getRequest().setAttribute("msg","机构及其所有下属被成功授予选定角色的权限!");
			getRequest().setAttribute("url","/"+getAppMapName()+"/command/ecAdminAdvanceQuickPermission");
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	public void quickUnAuthorizePermission() throws ECException
	{
		//快速撤销所选择机构及其所属下级的用户的所选角色权限
		try
		{
			String[] deptIds = getRequest().getParameterValues("deptId");
			String[] roleIds = getRequest().getParameterValues("roleId");
			UserRoleHelper helper = new UserRoleHelper();
			//对选择机构和选定角色进行快速撤权操作
			helper.unAuthorizePermission(deptIds, roleIds);
			getRequest().setAttribute("msg","机构及其所有下属被成功撤销选定角色的权限!");
			getRequest().setAttribute("url","/"+getAppMapName()+"/command/ecAdminAdvanceQuickPermission");
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/**
	 * Public entry point that reads userId from the request and delegates to the private overload,
	 * which updateUserRoles also uses.
	 */
	public void showUserRoleDetails() throws ECException
	{
		try
		{
			String userId = getRequest().getParameter("userId");
			//显示用户的角色详细信息
			showUserRoleDetails(userId);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/**
	 * Sets three attributes: the user's current roles as "userRoles", the roles still assignable
	 * as "availableUserRoles", and the User as "userInfo".
	 */
	private void showUserRoleDetails(String userId) throws ECException
	{
		try
		{

			String myOldOpen = getRequest().getParameter("myOldOpen");
			//获得该用户的详细信息
			UserHelper userHelper = new UserHelper();
			User user = userHelper.get(userId);

			RoleHelper roleHelper = new RoleHelper();
			//获得用户的角色信息
			List itemListOfUser = roleHelper.getRolesOfUser(userId);
			//获得用户可用的角色信息
			List itemListOfAvailable = roleHelper.getAvailableRolesOfUser(userId);

			//放置角色信息userRoles
			getRequest().setAttribute("userRoles", itemListOfUser);
			//放置角色信息availableUserRoles
			getRequest().setAttribute("availableUserRoles", itemListOfAvailable);

			//放置用户信息项
			getRequest().setAttribute("userInfo", user);
			if (myOldOpen == null)
			{
				return;
			}

			//在页面中标识已经打开的树节点，默认全部关闭
			getRequest().setAttribute("myOldOpen", myOldOpen);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	/**
	 * changeFlag must be present. For example, a changeFlag of "1" sends the checked roleIds, with
	 * the current user and timestamp, to updateUserRoles, while "" skips the helper and only
	 * redisplays the details. A missing changeFlag throws inside the try and ends as an
	 * ECException.
	 */
	public void updateUserRoles() throws Exception
	{
		try
		{
			int changed = 0;
			String lastModifiedBy = getUser().getCurrentUserId();
			String lastModifiedDate = Utility.getTimeStamp();
			String userId = getRequest().getParameter("userId");
			String[] roleIds = null;
			String changeFlag = getRequest().getParameter("changeFlag");
			//获取页面的changeFlag值，如果长度大于0，即用户编辑了相应的授权操作，则执行权限分配
			if (changeFlag.length() > 0)
			{
				//changed值从0变成1
				changed = 1;
			}
			
			if (changed != 0)
			{
				//获取新分配权限的角色IDs，用于重新分配权限
				roleIds = getRequest().getParameterValues("roleId");

				UserRoleHelper helper = new UserRoleHelper();
				//重新执行权限分配命令
				helper.updateUserRoles(userId, roleIds,lastModifiedBy,lastModifiedDate);
			}
			
			//展现用户现有权限信息
			showUserRoleDetails(userId);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
}
