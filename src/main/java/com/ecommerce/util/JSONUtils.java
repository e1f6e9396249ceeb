/*
 * Turns beans and paged results into json-lib JSONObjects, always leaving out a fixed list of
 * property names plus any names the caller adds. Paged inputs (PageInfo or Paging) are first
 * wrapped in a two-key map of rows and total, with empty defaults for null input. Every conversion
 * gets its JsonConfig from getJsonConfig, which joins the caller's comma- or semicolon-separated
 * names with the default list.
 */
package com.ecommerce.util;

import com.business.b2c.util.PageInfo;
import com.ecommerce.data.Application;
import com.ecommerce.data.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class JSONUtils
{

	/**
	 * <p>默认不需要转换的属性</p>
	 */
	private static final String[] PARENT_OBJECT_EXCLUDE = {
														  "classBaseActionID",
														  "classShowName",
														  "countSqlString",
														  "dataSource",
														  "dbPoolName",
														  "defaultSortBy",
														  "defaultSortByDesc",
														  "deleteSqlString",
														  "errorMessage",
														  "insertSqlString",
														  "objParameters",
														  "openLog",
														  "paramCount",
														  "parameterNames",
														  "parameterTypes",
														  "parameters",
														  "primaryKey",
														  "primaryKeyFieldName",
														  "primaryKeySqlString",
														  "propChangeEvent",
														  "propNameMap",
														  "propValueNameMap",
														  "propertyChangeEvent",
														  "propertyChangeSupport",
														  "providerName",
														  "selectAllByPkSqlString",
														  "selectAllSqlString",
														  "selectByPkSqlString",
														  "sequenceName",
														  "tableColumnsString",
														  "tableName",
														  "updateSqlString",
														  "userActionMap" };

	/**
	 * Default map key for the row list in paged JSON.
	 */
	public static final String DEFAULT_ROWS_NAME = "rows";

	/**
	 * Default map key for the total count in paged JSON.
	 */
	public static final String DEFAULT_TOTAL_NAME = "total";

	/**
	 * <p>Method: fromObject</p>     
	 * @param pageInfo
	 * @return
	 */
	public static final JSONObject fromObject(PageInfo pageInfo)
	{
		// A null exclude means only the default property list is left out.
		return fromObject(pageInfo, null, DEFAULT_ROWS_NAME, DEFAULT_TOTAL_NAME);
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param pageInfo
	 * @param exclude 除了PARENT_OBJECT_EXCLUDE属性之外，额外需要忽略的属性
	 * @return
	 */
	public static final JSONObject fromObject(PageInfo pageInfo, String exclude)
	{
		return fromObject(pageInfo, exclude, DEFAULT_ROWS_NAME, DEFAULT_TOTAL_NAME);
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param pageInfo
	 * @param exclude 除了PARENT_OBJECT_EXCLUDE属性之外，额外需要忽略的属性
	 * @param rowsName
	 * @param totalName
	 * @return
	 */
	public static final JSONObject fromObject(PageInfo pageInfo, String exclude, String rowsName, String totalName)
	{
		Map jsonMap = new HashMap();
		// A null PageInfo still yields both keys, as {"rows":[],"total":0}.
		jsonMap.put(rowsName, pageInfo != null ? pageInfo.getData() : new ArrayList());
		jsonMap.put(totalName, pageInfo != null ? new Integer(pageInfo.getTotal()) : new Integer(0));
		// The exclusion config is passed to json-lib for the whole conversion of the map.
		return JSONObject.fromObject(jsonMap, getJsonConfig(exclude));
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param paging
	 * @return
	 */
	public static final JSONObject fromObject(Paging paging)
	{
		return fromObject(paging, null, DEFAULT_ROWS_NAME, DEFAULT_TOTAL_NAME);
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param paging
	 * @param exclude
	 * @return
	 */
	public static final JSONObject fromObject(Paging paging, String exclude)
	{
		return fromObject(paging, exclude, DEFAULT_ROWS_NAME, DEFAULT_TOTAL_NAME);
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param paging
	 * @param exclude 除了PARENT_OBJECT_EXCLUDE属性之外，额外需要忽略的属性
	 * @param rowsName
	 * @param totalName
	 * @return
	 */
	public static final JSONObject fromObject(Paging paging, String exclude, String rowsName, String totalName)
	{
		Map jsonMap = new HashMap();
		// Paging supplies its rows through getItems and its count through getTotalItemsCount.
		jsonMap.put(rowsName, paging != null ? paging.getItems() : new ArrayList());
		jsonMap.put(totalName, paging != null ? new Integer(paging.getTotalItemsCount()) : new Integer(0));
		return JSONObject.fromObject(jsonMap, getJsonConfig(exclude));
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param obj
	 * @return
	 */
	public static final JSONObject fromObject(Object obj)
	{
		// Only this one-argument form dispatches to the paged wrappers; a null obj matches neither
		// instanceof test.
		if (obj instanceof PageInfo)
			return fromObject((PageInfo) obj);

		if (obj instanceof Paging)
			return fromObject((Paging) obj);

		return JSONObject.fromObject(obj, getJsonConfig(null));
	}

	/**
	 * <p>Method: fromObject</p>     
	 * @param obj
	 * @param exclude 除了PARENT_OBJECT_EXCLUDE属性之外，额外需要忽略的属性
	 * @return
	 */
	public static final JSONObject fromObject(Object obj, String exclude)
	{
		// No PageInfo or Paging dispatch happens here, so such an object is converted as a plain
		// bean.
		return JSONObject.fromObject(obj, getJsonConfig(exclude));
	}

	/**
	 * <p>Method: getJsonConfig</p>     
	 * 过滤属性
	 * @return
	 */
	private static final JsonConfig getJsonConfig(String exclude)
	{
		JsonConfig jsonConfig = new JsonConfig();
		// A null or blank exclude means only the default list. The trim applies to the whole
		// string; spaces around each name are dropped by the split below.
		if (exclude == null || (exclude = exclude.trim()).length() == 0)
		{
			jsonConfig.setExcludes(PARENT_OBJECT_EXCLUDE);
		} else
		{
			// This splits on comma or semicolon and drops the spaces around each separator.
			// "fromUser, toUser" yields "fromUser" and "toUser".
			String[] ignoreNames = exclude.split("\\s*[,;]\\s*");
			// Input made only of separators, such as ";", splits into zero names, so only the
			// default list is used.
			if (ignoreNames != null && ignoreNames.length > 0)
			{
				// Caller names come first, then the 33 defaults: "fromUser, toUser" gives 35
				// entries, and a name repeated from the defaults stays in twice.
				String[] ignoreExclude = new String[ignoreNames.length + PARENT_OBJECT_EXCLUDE.length];
				System.arraycopy(ignoreNames, 0, ignoreExclude, 0, ignoreNames.length);
				System.arraycopy(PARENT_OBJECT_EXCLUDE, 0, ignoreExclude, ignoreNames.length, PARENT_OBJECT_EXCLUDE.length);
				jsonConfig.setExcludes(ignoreExclude);
			} else
			{
				jsonConfig.setExcludes(PARENT_OBJECT_EXCLUDE);
			}
		}

		return jsonConfig;
	}

	/**
	 * Manual check that builds its own exclusion array, whose first two entries contain a dash and
	 * spaces and so differ from the default names.
	 */
	public static void main(String[] args)
	{
		JsonConfig configTest = new JsonConfig();
		String[] parentObjectExclude1 = {
										"classBaseActionID- ",
										" classShowName-",
										"countSqlString",
										"dataSource",
										"dbPoolName",
										"defaultSortBy",
										"defaultSortByDesc",
										"deleteSqlString",
										"errorMessage",
										"insertSqlString",
										"objParameters",
										"openLog",
										"paramCount",
										"parameterNames",
										"parameterTypes",
										"parameters",
										"primaryKey",
										"primaryKeyFieldName",
										"primaryKeySqlString",
										"propChangeEvent",
										"propNameMap",
										"propValueNameMap",
										"propertyChangeEvent",
										"propertyChangeSupport",
										"providerName",
										"selectAllByPkSqlString",
										"selectAllSqlString",
										"selectByPkSqlString",
										"sequenceName",
										"tableColumnsString",
										"tableName",
										"updateSqlString",
										"userActionMap",
										"fromUser",
										"toUser" };

		configTest.setExcludes(parentObjectExclude1);
		Message message = new Message(null, null, "Test");

		// The result of this first conversion is discarded; only the second one is printed.
		JSONObject.fromObject(message, configTest);

		Application application = new Application();

		JSONObject a = JSONObject.fromObject(application, configTest);
		System.out.println(a);

	}

}
