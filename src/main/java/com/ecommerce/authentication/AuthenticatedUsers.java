package com.ecommerce.authentication;

import com.ecommerce.data.SessionUser;
import com.ecommerce.util.Paging;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class will manage authenticated users.This will provide
 * methods to manage the currently active users.
 *
 */
public class AuthenticatedUsers {

	/**
	 * One entry per login name, held for the whole class loader. Each Hashtable call is
	 * synchronized, but a sequence of calls is not atomic.
	 */
	private static Hashtable authenticatedUsers = new Hashtable();

	public static SessionUser get(String strUserLoginName) {
		return (SessionUser) authenticatedUsers.get(strUserLoginName);
	}

	public static int getOnlineUserNumber()
	{
		return authenticatedUsers.size();
	}
	public static SessionUser[] getOnlineUsers()
	{
		// The array is a snapshot; its order follows the hashtable and may change between calls.
		SessionUser[] users = (SessionUser[]) authenticatedUsers.values().toArray(new SessionUser[0]);
		return users;
	}
	
	public static List getOnlineUsers(Paging paging)
	{
		SessionUser[] users = getOnlineUsers();
		List result = new ArrayList();
		// The end index is inclusive: start 0 and end 9 copy ten users. Both indices must lie
		// within the snapshot taken above.
		for(int i=paging.getStartIndex();i<=paging.getEndIndex();i++)
		{
			result.add(users[i]);
		}
		return result;
	}
	
	
	/**
	 * Check whether this user has successfully authenticated, by comparing
	 * the given key with the certify key of the stored
	 * <code> SessionUser </code>.
	 *
	 * @param strUserLoginName Name of the User
	 * @param sUserSessionIdStr certify key to compare
	 * @return true if the user has previously successfully authenticated
	 */
	public static boolean hasAuthenticated(
			String strUserLoginName,
			String sUserSessionIdStr) {
		// A null key never matches a stored user.
		if (sUserSessionIdStr == null) return false;
		SessionUser user;
		return ((user = get(strUserLoginName)) != null) && sUserSessionIdStr.equals(user.getCertifyKey());
	}

	/**
	 * This method will add the user to authenticated users Hashtable
	 *
	 * @param strUserLoginName Name of the User
	 * @param newUser SessionUser object of the user
	 */
	public static void put(String strUserLoginName, SessionUser newUser) {
		if (strUserLoginName == null)
			return;
		// check whether the previous user of the same UserLoginName exists
		// if so remove it
		if (authenticatedUsers.get(strUserLoginName) != null) {
			// Any earlier session under this name is dropped, so a login name never maps to two
			// users. Hashtable rejects a null newUser.
			authenticatedUsers.remove(strUserLoginName);
		}
		// now add the user
		authenticatedUsers.put(strUserLoginName, newUser);
	}

	/**
	 * This method will remove the user with the specified login name from
	 * authenticated users.
	 *
	 * @param strUserLoginName Name of the User
	 */
	public static void remove(String strUserLoginName) {
		authenticatedUsers.remove(strUserLoginName);
	}



}
