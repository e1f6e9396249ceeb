/*
 * Holds one NBTEMAILUSERS row, pairing a USER_ID with NBT_ADDRESS text under its own NEU_ID, as
 * three indexed strings in ParentObject. The constructor sets table, sequence, names and types,
 * and accessors read or write single slots.
 */
package com.ecommerce.data;

import java.sql.Types;

/****************************
* Java Object for NBTEMAILUSERS
***************************/
public class NbtEmailUser extends ParentObject{
	public static final long serialVersionUID = 1L;

	private int NEU_ID = 0;
	private int USER_ID = 1;
	private int NBT_ADDRESS = 2;
	private int NUMPARAMETERS = 3;

	public NbtEmailUser(){
		setTableName("NBTEMAILUSERS");
		setSequenceName("S_NEU_ID");
		setParameterNames(new String[]{"NEU_ID","USER_ID","NBT_ADDRESS"});
		setParameters(new String[NUMPARAMETERS]);
		setParameterTypes(new int[NUMPARAMETERS]);
		setParameterTypes();
	}

	public String getNbtAddress(){
		return getParameter(NBT_ADDRESS);
	}

	public String getNeuId(){
		return getParameter(NEU_ID);
	}

	public String getUserId(){
		return getParameter(USER_ID);
	}

	public void setNbtAddress(String nbtAddress){
		setParameter(NBT_ADDRESS,nbtAddress);
	}

	public void setNeuId(String neuId){
		setParameter(NEU_ID,neuId);
	}

	/**
	 * Both ids are INTEGER and NBT_ADDRESS is VARCHAR; none of the getters reformat values.
	 */
	private void setParameterTypes(){
		setParameterType(NEU_ID,Types.INTEGER);
		setParameterType(USER_ID,Types.INTEGER);
		setParameterType(NBT_ADDRESS,Types.VARCHAR);
	}

	public void setUserId(String userId){
		setParameter(USER_ID,userId);
	}
}
