/*
 * Turns request parameters into a UserInfo record for a user's detailed profile, then stores it,
 * updates it or loads it for display, leaving the results as request attributes for the next page.
 * Each write action builds the record through getUserInfo, stamps it with the current user and a
 * timestamp, then calls UserInfoHelper. The admin-side actions also load the owning User through
 * UserHelper under "userInfo", and they pass "myOldOpen" back so the tree page keeps its open
 * nodes. Every failure is logged and rethrown as an ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.User;
import com.ecommerce.data.UserInfo;
import com.ecommerce.helper.UserHelper;
import com.ecommerce.helper.UserInfoHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Utility;

import java.io.IOException;

import org.apache.log4j.Logger;

public class UserInfoCommand extends ParentCommand
{

	private static final Logger logger = Logger.getLogger(UserInfoCommand.class);
	
	public UserInfoCommand()
	{
	}

	public UserInfoCommand(ParentCommand com)
	{
		super(com);
	}

	/**
	 * Creates a profile for the user named by the request's userId parameter. It then puts the new
	 * record under "userDetail" and the owning User under "userInfo".
	 */
	public void addUserInfo() throws IOException, ECException
	{
		try
		{
			String currentTime = Utility.getTimeStamp();
			UserInfo userInfo = getUserInfo();
			String myOldOpen = getRequest().getParameter("myOldOpen");
	
			//设置操作时间
			userInfo.setLastModifiedBy(getUser().getCurrentUserId());
			userInfo.setLastModifiedDate(currentTime);
			UserInfoHelper helper = new UserInfoHelper();
			String uiId = helper.add(userInfo);
			// A null or empty id from add counts as a failed insert. The ECException thrown here
			// is caught by the catch below, logged a second time and wrapped in another
			// ECException.
			if(uiId==null || uiId.length() ==0)
			{
				logger.info("添加用户失败！");
				throw new ECException(new Exception("添加用户失败！"));
			}
	
			getRequest().setAttribute("userDetail", userInfo);
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen", myOldOpen);
			}
	
			UserHelper userHelper = new UserHelper();
			User user = userHelper.get(userInfo.getUserId());
			getRequest().setAttribute("userInfo", user);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	/**
	 * Any userId parameter is replaced by the logged-in user's id, so the record is created for
	 * the caller. On success it sets msg and url for a message page that leads back to
	 * ecCommonShowUserBasicInfo.
	 */
	public void addUserBasicInfo()throws Exception
	{
		try
		{
			String currentTime = Utility.getTimeStamp();
	
			UserInfo userInfo = getUserInfo();
			userInfo.setUserId(getUser().getUserId());
	
			//设置操作时间
			userInfo.setLastModifiedBy(getUser().getCurrentUserId());
			userInfo.setLastModifiedDate(currentTime);
			UserInfoHelper helper = new UserInfoHelper();
			String uiId = helper.add(userInfo);
			if(uiId==null || uiId.length() ==0) throw new ECException(new Exception("添加个人基本信息失败！"));
			
			//成功后设置相应的数据
	        getRequest().setAttribute("msg", "个人基本信息修改成功！");
	        getRequest().setAttribute("url", "/"+getAppMapName()+"/command/ecCommonShowUserBasicInfo");
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	/**
	 * Loads both the profile and the User for the userId parameter. A profile whose userId is null
	 * or empty is treated as absent.
	 */
	public void showUserInfo() throws ECException
	{
		try
		{
			String userId = getRequest().getParameter("userId");
			String myOldOpen = getRequest().getParameter("myOldOpen");
			UserInfoHelper helper = new UserInfoHelper();
			
			//根据用户ID获取个人详细信息
			UserInfo userInfo = helper.getByUserId(userId);
			UserHelper userHelper = new UserHelper();
			User user = userHelper.get(userId);
			getRequest().setAttribute("userInfo", user);
			
			//当数据库存在相应的数据后，展现用户详细的个人信息
			if(userInfo.getUserId()!= null&&userInfo.getUserId().length() >0)
			{
				getRequest().setAttribute("userDetail", userInfo);
			}else{//当不存在要修改的记录时，使用用户ID，用于在处理完错误信息后，跳转到添加用户个人详细信息
				getRequest().setAttribute("userId", userId);
			}
	
			// myOldOpen is forwarded only when the request carried it; the early return skips just
			// that step.
			if (myOldOpen == null)
			{
				return;
			}
	
			getRequest().setAttribute("myOldOpen", myOldOpen);
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}

	/**
	 * Updates the record identified by the request's uiId with the submitted fields, then reloads
	 * the owning User the same way addUserInfo does.
	 */
	public void updateUserInfo() throws Exception
	{
		try
		{
			String currentTime = Utility.getTimeStamp();
			UserInfo userInfo = getUserInfo();
			
			//设置操作时间
			userInfo.setLastModifiedBy(getUser().getCurrentUserId());
			userInfo.setLastModifiedDate(currentTime);
			
			//更新个人详细信息
			UserInfoHelper helper = new UserInfoHelper();
			helper.update(userInfo);
			
			//在页面中标识已经打开的树节点，默认全部关闭
			String myOldOpen = getRequest().getParameter("myOldOpen");
			
			getRequest().setAttribute("userDetail", userInfo);
			if (myOldOpen != null)
			{
				getRequest().setAttribute("myOldOpen", myOldOpen);
			}
	
			//由用户ID获得用户的详细信息
			UserHelper userHelper = new UserHelper();
			User user = userHelper.get(userInfo.getUserId());
			getRequest().setAttribute("userInfo", user);
	
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	public void updateUserBasicInfo()throws Exception
	{
		try
		{
			String currentTime = Utility.getTimeStamp();
	
			UserInfo userInfo = getUserInfo();
	
			//设置操作时间
			userInfo.setLastModifiedBy(getUser().getCurrentUserId());
			userInfo.setLastModifiedDate(currentTime);
			//更新个人基本信息
			UserInfoHelper helper = new UserInfoHelper();
			// The userId is set to the logged-in user's id before the lookup, because that lookup
			// uses it to find the caller's existing uiId. As a result, the record id passed to
			// update comes from the session, not the form.
			userInfo.setUserId(getUser().getUserId());
			userInfo.setUiId(helper.getByUserId(userInfo.getUserId()).getUiId());
			helper.update(userInfo);
		
			//成功后设置相应的数据
	        getRequest().setAttribute("msg", "个人基本信息修改成功！");
	        getRequest().setAttribute("url", "/"+getAppMapName()+"/command/ecCommonShowUserBasicInfo");
		}
		catch (Exception e)
		{
			logger.error("命令执行异常：" +e.getMessage(), e);
			throw new ECException(e);
		}
	}
	/**
	 * Copies each form field into a new UserInfo by parameter name, so a field missing from the
	 * request stays null. lastModifiedBy and lastModifiedDate are read here too, but all four
	 * callers overwrite them with the current user and a timestamp.
	 */
	private UserInfo getUserInfo()
	{
		
		UserInfo info=new UserInfo();
		info.setUiId(getRequest().getParameter("uiId"));
		info.setUserId(getRequest().getParameter("userId"));
		info.setTrueName(getRequest().getParameter("trueName"));
		info.setSex(getRequest().getParameter("sex"));
		info.setIdentityCardId(getRequest().getParameter("identityCardId"));
		info.setBirthday(getRequest().getParameter("birthday"));
		info.setEmail(getRequest().getParameter("email"));
		info.setFax(getRequest().getParameter("fax"));
		info.setMobile(getRequest().getParameter("mobile"));
		info.setTelephone(getRequest().getParameter("telephone"));
		info.setTelHome(getRequest().getParameter("telHome"));	
		info.setWebSiteUrl(getRequest().getParameter("webSiteUrl"));
		info.setDutyName(getRequest().getParameter("dutyName"));
		info.setZip(getRequest().getParameter("zip"));
		info.setStreet(getRequest().getParameter("street"));
		info.setDescription(getRequest().getParameter("description"));
		info.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));
		info.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));
		return info;	
	}

}
