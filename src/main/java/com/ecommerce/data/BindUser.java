/*
 * Holds one row of the BINDUSERS table linking a user id to a bound account id, with each value
 * kept as a string slot in ParentObject and bound as an INTEGER column.
 */
package com.ecommerce.data;

import java.sql.Types;

/**
 * 
 * 一个用户可以被绑定到多个帐号
 * 一个帐号可以绑定多个用户
 */
public class BindUser extends ParentObject {

	public static final long serialVersionUID = 1L;

	// 绑定记录编号
	private int BU_ID = 0;

	// 用户信息
	private int USER_ID = 1;

	// 被绑定帐号信息
	private int BIND_ID = 2;

	/**
	 * Sizes both arrays, so it must equal the three column names.
	 */
	private int NUMPARAMETERS = 3;

	public BindUser() {
		setTableName("BINDUSERS");
		setSequenceName("S_BU_ID");
		setParameterNames(new String[] { "BU_ID", "USER_ID", "BIND_ID" });
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		// Types are assigned only after the type array exists on the line above.
		setParameterTypes();
	}

	public String getBindId() {
		return getParameter(BIND_ID);
	}

	public String getBuId() {
		return getParameter(BU_ID);
	}

	public String getUserId() {
		return getParameter(USER_ID);
	}

	public void setBindId(String bindId) {
		setParameter(BIND_ID, bindId);
	}

	public void setBuId(String buId) {
		setParameter(BU_ID, buId);
	}

	private void setParameterTypes() {
		setParameterType(BU_ID, Types.INTEGER);
		setParameterType(USER_ID, Types.INTEGER);
		setParameterType(BIND_ID, Types.INTEGER);
	}

	public void setUserId(String userId) {
		setParameter(USER_ID, userId);
	}

}
