/*
 * Describes one row of the REQUESTEVENTS table by filling the inherited name, type and value
 * arrays for nine columns, with EVENT_ID as column 0. The parent's SQL builders and key methods
 * therefore apply unchanged. Each getter and setter reads or writes one slot of the parent's
 * string values through a fixed index field, and only the last-modified-date getter reformats its
 * value.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

/**
 * <b>说明</b><br>
 * 用户行为数据类 (RequestEvent)<br>
 * 对应数据库中的表名: REQUESTEVENTS<br>
 * 对应数据库中的序列变量的名字 S_REQUEST_EVENT_ID<br>
 * 主键：EVENT_ID(int)<br>
 */
public class RequestEvent extends ParentObject {
    public static final long serialVersionUID = 1L;

    /**
     * 字段序位
     */
	private int iarEventID=0;
	/**
	 * Each index must equal its column's position in parameterNames and in setParameterTypes();
	 * changing one without the others moves values into the wrong columns.
	 */
	private int iarRequestEvent=1;
	private int iarName=2;
	private int iarAllowLogon=3;
	private int iarSortKey=4;
	private int iarLastModifiedBy=5;
	private int iarLastModifiedDate=6;
	private int iarDescription=7;
	private int iarEventCategory=8;
       
    /**
     * 构造函数
     */
    public RequestEvent() {
        // The no-argument parent constructor skips the null checks and the binary-column scan, so
        // the object-value array stays null and logging stays off.
        super();
        setTableName("REQUESTEVENTS");
        setSequenceName("S_REQUEST_EVENT_ID");
        
        String parameterNames[] =
        {
            "EVENT_ID", "REQUEST_EVENT", "NAME", "ALLOW_LOG_ON", "SORT_KEY", "LAST_MODIFIED_BY", "LAST_MODIFIED_DATE", "DESCRIPTION", "EVENT_CATEGORY"
        };
        setParameterNames(parameterNames);

        final int iColumnSize = 9;

        // The value and type arrays are allocated with nine entries to match the nine names; the
        // types array must exist before the private setParameterTypes() writes into it.
        setParameters(new String[iColumnSize]);
        setParameterTypes(new int[iColumnSize]);
        // Calls the private no-argument overload, not the inherited setParameterTypes(int[]).
        setParameterTypes();
    }

    /**
     * 包含提取数据方法
     */
   
       public String getAllowLogOn(){
           return getParameter(iarAllowLogon);}
       public String getDescription(){
           return getParameter(iarDescription);}
       public String getEventCategory(){
           return getParameter(iarEventCategory);}
       public String getEventId(){
           return getParameter(iarEventID);}
       public String getLastModifiedBy(){
           return getParameter(iarLastModifiedBy);}
       public String getLastModifiedDate(){
           // Only this getter converts its value, through Utility.convertToDefaultDateFormat; the
           // matching setter stores the text unchanged.
           return Utility.convertToDefaultDateFormat(getParameter(iarLastModifiedDate));}
       public String getName(){
           return getParameter(iarName);}
       public String getRequestEvent(){
           return getParameter(iarRequestEvent);}
       public String getSortKey(){
           return getParameter(iarSortKey);}
       

    /**
     * 包含装载数据方法
     */
    
    public void setAllowLogOn(String allowLogOn){
    	 setParameter(iarAllowLogon,allowLogOn);}
    public void setDescription(String description){
   	 setParameter(iarDescription,description);}
    public void setEventCategory(String eventCategory){
    	 setParameter(iarEventCategory,eventCategory);}
    public void setEventId(String eventId){
	 setParameter(iarEventID,eventId);}
    public void setLastModifiedBy(String lastModifiedBy){
 	 setParameter(iarLastModifiedBy,lastModifiedBy);}
    public void setLastModifiedDate(String lastModifiedDate){
 	 setParameter(iarLastModifiedDate,lastModifiedDate);}
    public void setName(String name){
 	 setParameter(iarName,name);}
    public void setRequestEvent(String requestEvent){
	 setParameter(iarRequestEvent,requestEvent);}
    public void setSortKey(String sortKey){
	 setParameter(iarSortKey,sortKey);}    
    
    /**
     * 设置字段类型
     */
    private void setParameterTypes() {
    	// Types follow the parameterNames order; LAST_MODIFIED_DATE is declared DATE, which makes
    	// the inherited toString add a date rendering for it.
    	setParameterType(this.iarEventID,Types.INTEGER);
    	setParameterType(this.iarRequestEvent,Types.VARCHAR);
    	setParameterType(this.iarName,Types.VARCHAR);
    	setParameterType(this.iarAllowLogon,Types.INTEGER);
    	setParameterType(this.iarSortKey,Types.INTEGER);
    	setParameterType(this.iarLastModifiedBy,Types.INTEGER);
    	setParameterType(this.iarLastModifiedDate,Types.DATE);
    	setParameterType(this.iarDescription,Types.VARCHAR);
    	setParameterType(this.iarEventCategory,Types.INTEGER);
    }
}
