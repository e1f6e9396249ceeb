/*
 * Maps one row of the TEMPLATES table onto the ParentObject parameter store: each column is a
 * fixed int index into the name, value and type arrays that the constructor registers. Getters and
 * setters read and write those slots as strings. The topper and footer getters fall back to
 * configured page paths when empty, the date getter reformats, and getTempUrlServerName pulls the
 * host out of the stored URL.
 */
package com.ecommerce.data;

import com.ecommerce.util.Configuration;
import com.ecommerce.util.Utility;

public class Template extends ParentObject {
	public static final long serialVersionUID = 1L;
	//Fields
	private int TEMP_ID					= 0;
	private int TEMP_NAME 				= 1;
	private int TEMP_URL				= 2;
	private int DESCRIPTION 			= 3;
	private int TOPPER					= 4;
	private int FOOTER 					= 5;
	private int LAST_MODIFIED_BY		= 6;
	private int LAST_MODIFIED_DATE 		= 7;
	/**
	 * Length of the value and type arrays; it must equal the eight names below and stay one past
	 * the last index, LAST_MODIFIED_DATE = 7.
	 */
	private int NUMPARAMETERS			= 8;
public Template()
{
	setTableName("TEMPLATES");
	setSequenceName("S_TEMPLATE_ID");

	String  names[]	= {
		"TEMP_ID",
		"TEMP_NAME",
		"TEMP_URL",
		"DESCRIPTION",
		"TOPPER",
		"FOOTER",
		"LAST_MODIFIED_BY",
		"LAST_MODIFIED_DATE"
	};
	
	setParameterNames(names);
	
	String  parameters[] = new String[NUMPARAMETERS];
	setParameters(parameters);
	
	int  types[] = new int[NUMPARAMETERS];
	setParameterTypes(types);
	
	// Runs last, once the name, value and type arrays are registered with the parent.
	setParameterTypes();
}
public String getDescription()
{
	return getParameter(DESCRIPTION);
}
public String getFooter()
{
	String aPath = getParameter(FOOTER);
	// Null and empty are treated alike: both fall back to Configuration.get for the footer key,
	// with the built-in JSP path as the second argument.
	if(aPath == null || aPath.length()==0) {
		aPath = Configuration.get("system.app.template.home.footer", "/jsp/template/home/foot.jsp");
	}
	return aPath;
}
public String getLastModifiedBy()
{
	return getParameter(LAST_MODIFIED_BY);
}
public String getLastModifiedDate()
{
	// The stored string is reformatted on read, but setLastModifiedDate stores its argument as
	// given, so a value read back may differ from the one set.
	return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
}
public String getTempId()
{
	return getParameter(TEMP_ID);
}
public String getTempName()
{
	return getParameter(TEMP_NAME);
}
public String getTempUrl()
{
	return getParameter(TEMP_URL);
}
/**
 * Returns the host part between "://" and the next '/', or null if there is none.
 */
public String getTempUrlServerName()
{
	String url = getParameter(TEMP_URL);
	String serverName = null;

	int pos, posServer;
	
	// A host is taken only when "://" sits past index 0, at least one character follows it, and
	// that character is not a dot; otherwise null comes back.
	if ( url!=null &&
		(pos = url.indexOf("://")) > 0 && 
		 url.length()>pos+3 && 
		 url.charAt(pos+3)!='.'
	   ) {
		pos += 3;
		if ((posServer = url.indexOf('/', pos)) < 0) {
			posServer = url.length();
		}
		serverName = url.substring(pos, posServer);
	}
	
	return serverName;
}
public String getTopper()
{
	String aPath = getParameter(TOPPER);
	if(aPath==null || aPath.length()==0) {
		aPath = Configuration.get("system.app.template.home.topper", "/jsp/template/home/top.jsp");
	}
	return aPath;
}
public void setDescription(String newDescription)
{
	setParameter(DESCRIPTION, newDescription);
}
public void setFooter(String newFooter)
{
	setParameter(FOOTER, newFooter);
}
public void setLastModifiedBy(String newLastModifiedBy)
{
	setParameter(LAST_MODIFIED_BY, newLastModifiedBy);
}
public void setLastModifiedDate(String newLastModifiedDate)
{
	setParameter(LAST_MODIFIED_DATE, newLastModifiedDate);
}
private void setParameterTypes()
{
	// Only the id and last-modified-by columns are INTEGER and the date DATE; the rest are
	// VARCHAR, though every value is held as a string.
	setParameterType(TEMP_ID			,java.sql.Types.INTEGER);
	setParameterType(TEMP_NAME			,java.sql.Types.VARCHAR);
	setParameterType(TEMP_URL			,java.sql.Types.VARCHAR);
	setParameterType(DESCRIPTION		,java.sql.Types.VARCHAR);
	setParameterType(TOPPER				,java.sql.Types.VARCHAR);
	setParameterType(FOOTER 			,java.sql.Types.VARCHAR);
	setParameterType(LAST_MODIFIED_BY	,java.sql.Types.INTEGER);
	setParameterType(LAST_MODIFIED_DATE	,java.sql.Types.DATE);
}
public void setTempId(String newTempId)
{
	setParameter(TEMP_ID, newTempId);
}
public void setTempName(String newTempName)
{
	setParameter(TEMP_NAME, newTempName);
}
public void setTempUrl(String newTempUrl)
{
	setParameter(TEMP_URL, newTempUrl);
}
public void setTopper(String newTopper)
{
	setParameter(TOPPER, newTopper);
}
}
