/*
 * Holds one row of the USERINFOS table, a person's detail record, as string values in the parent's
 * parameter arrays, with each column reached through a fixed index field. The constructor
 * registers the table, its sequence, the column names and the JDBC type of each column, and the
 * getters and setters then read and write single slots. BIRTHDAY and LAST_MODIFIED_DATE are stored
 * as raw strings and converted to the default date format by Utility only when they are read.
 */
package com.ecommerce.data;

import com.ecommerce.util.Utility;

import java.sql.Types;

/**
 * 用户具体信息数据对象。
 *
 */
public class UserInfo extends ParentObject {
   
   public static final long serialVersionUID = 1L;
   
   /**
    * Each index must match the position of its name in the array passed to setParameterNames,
    * because values are read and written only by this index.
    */
   private int UI_ID = 0;
   /**
    * USER_ID holds a numeric user id, typed INTEGER below.
    */
   private int USER_ID = 1;
   private int TRUE_NAME = 2;
   private int SEX = 3;
   private int BIRTHDAY = 4;
   private int IDENTITY_CARD_ID = 5;
   private int EMAIL = 6;
   private int TELEPHONE = 7;
   private int FAX = 8;
   private int MOBILE = 9;
   private int ZIP = 10;
   private int STREET = 11;
   private int TEL_HOME = 12;
   private int WEB_SITE_URL = 13;
   private int DUTY_NAME = 14;
   private int DESCRIPTION = 15;
   private int LAST_MODIFIED_BY = 16;
   private int LAST_MODIFIED_DATE = 17;
   
   /**
    * Sizes the value and type arrays for the eighteen registered column names.
    */
   private int NUMPARAMETERS = 18;
   
   /**
    * 默认的构造方法。
    */
   public UserInfo() {
      setTableName("USERINFOS");
      setSequenceName("S_USER_INFO_ID");
      setParameterNames(new String[]{"UI_ID", "USER_ID", "TRUE_NAME"
            , "SEX", "BIRTHDAY", "IDENTITY_CARD_ID", "EMAIL", "TELEPHONE"
            , "FAX", "MOBILE", "ZIP", "STREET", "TEL_HOME", "WEB_SITE_URL"
            , "DUTY_NAME", "DESCRIPTION", "LAST_MODIFIED_BY", "LAST_MODIFIED_DATE"});
      // The arrays are allocated before the private setParameterTypes() call below writes into
      // them, so this order must be kept.
      setParameters(new String[NUMPARAMETERS]);
      setParameterTypes(new int[NUMPARAMETERS]);
      setParameterTypes();
   }

    /**
     * 返回生日.
     */
    public String getBirthday() {
        // The stored string is converted to the default date format on every read; setBirthday
        // stores its argument unchanged.
        return Utility.convertToDefaultDateFormat(getParameter(BIRTHDAY));
    }

    /**
     * 返回描述.
     */
    public String getDescription() {
        return getParameter(DESCRIPTION);
    }

    /**
     * 返回职务.
     */
    public String getDutyName() {
        return getParameter(DUTY_NAME);
    }

    /**
     * 返回电子邮箱.
     */
    public String getEmail() {
        return getParameter(EMAIL);
    }

    /**
     * 返回传真.
     */
    public String getFax() {
        return getParameter(FAX);
    }

    /**
     * 返回身份证号.
     */
    public String getIdentityCardId() {
        return getParameter(IDENTITY_CARD_ID);
    }

    /**
     * 返回最后一次修改人的编号.
     */
    public String getLastModifiedBy() {
        return getParameter(LAST_MODIFIED_BY);
    }

    /**
     * 返回最后一次修改时间.
     */
    public String getLastModifiedDate() {
        // This value is formatted the same way as the birthday on read and stored raw by
        // setLastModifiedDate.
        return Utility.convertToDefaultDateFormat(getParameter(LAST_MODIFIED_DATE));
    }

    /**
     * 返回移动电话.
     */
    public String getMobile() {
        return getParameter(MOBILE);
    }

    /**
     * 返回性别.
     */
    public String getSex() {
        return getParameter(SEX);
    }

    /**
     * 返回街道.
     */
    public String getStreet() {
        return getParameter(STREET);
    }

    /**
     * 返回家庭电话.
     */
    public String getTelHome() {
        return getParameter(TEL_HOME);
    }

    /**
     * 返回联系电话.
     */
    public String getTelephone() {
        return getParameter(TELEPHONE);
    }

    /**
     * 返回真实姓名.
     */
    public String getTrueName() {
        return getParameter(TRUE_NAME);
    }

    /**
     * 返回自动编号.
     */
    public String getUiId() {
        return getParameter(UI_ID);
    }

    /**
     * 返回用户编号.
     */
    public String getUserId() {
        return getParameter(USER_ID);
    }

    /**
     * 返回URL.
     */
    public String getWebSiteUrl() {
        return getParameter(WEB_SITE_URL);
    }

    /**
     * 返回邮政编码.
     */
    public String getZip() {
        return getParameter(ZIP);
    }

    /**
     * 设置生日.
     */
    public void setBirthday(String b) {
        setParameter(BIRTHDAY, b);
    }

    /**
     * 设置描述.
     */
    public void setDescription(String b) {
        setParameter(DESCRIPTION, b);
    }

    /**
     * 设置职务.
     */
    public void setDutyName(String b) {
        setParameter(DUTY_NAME, b);
    }

    /**
     * 设置电子邮箱.
     */
    public void setEmail(String b) {
        setParameter(EMAIL, b);
    }

    /**
     * 设置传真.
     */
    public void setFax(String b) {
        setParameter(FAX, b);
    }

    /**
     * 设置身份证号.
     */
    public void setIdentityCardId(String b) {
        setParameter(IDENTITY_CARD_ID, b);
    }

    /**
     * 设置最后一次修改人的编号.
     */
    public void setLastModifiedBy(String b) {
        setParameter(LAST_MODIFIED_BY, b);
    }

    /**
     * 设置最后一次修改时间.
     */
    public void setLastModifiedDate(String b) {
        setParameter(LAST_MODIFIED_DATE, b);
    }

    /**
     * 设置移动电话.
     */
    public void setMobile(String b) {
        setParameter(MOBILE, b);
    }

    /**
     * 设置参数类型.
     */
    private void setParameterTypes() {
        // Only the id columns and LAST_MODIFIED_BY are INTEGER, and the two date columns are DATE;
        // every text field, SEX included, is VARCHAR.
        setParameterType(UI_ID, Types.INTEGER);
        setParameterType(USER_ID, Types.INTEGER);
        setParameterType(TRUE_NAME, Types.VARCHAR);
        setParameterType(SEX, Types.VARCHAR);
        setParameterType(BIRTHDAY, Types.DATE);
        setParameterType(IDENTITY_CARD_ID, Types.VARCHAR);
        setParameterType(EMAIL, Types.VARCHAR);
        setParameterType(TELEPHONE, Types.VARCHAR);
        setParameterType(FAX, Types.VARCHAR);
        setParameterType(MOBILE, Types.VARCHAR);
        setParameterType(ZIP, Types.VARCHAR);
        setParameterType(STREET, Types.VARCHAR);
        setParameterType(TEL_HOME, Types.VARCHAR);
        setParameterType(WEB_SITE_URL, Types.VARCHAR);
        setParameterType(DUTY_NAME, Types.VARCHAR);
        setParameterType(DESCRIPTION, Types.VARCHAR);
        setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
        setParameterType(LAST_MODIFIED_DATE, Types.DATE);
    }

    /**
     * 设置性别.
     */
    public void setSex(String b) {
        setParameter(SEX, b);
    }

    /**
     * 设置街道.
     */
    public void setStreet(String b) {
        setParameter(STREET, b);
    }

    /**
     * 设置家庭电话.
     */
    public void setTelHome(String b) {
        setParameter(TEL_HOME, b);
    }

    /**
     * 设置联系电话.
     */
    public void setTelephone(String b) {
        setParameter(TELEPHONE, b);
    }

    /**
     * 设置真实姓名.
     */
    public void setTrueName(String b) {
        setParameter(TRUE_NAME, b);
    }

    /**
     * 设置自动编号.
     */
    public void setUiId(String b) {
        setParameter(UI_ID, b);
    }

    /**
     * 设置用户编号.
     */
    public void setUserId(String b) {
        setParameter(USER_ID, b);
    }

    /**
     * 设置URL.
     */
    public void setWebSiteUrl(String b) {
        setParameter(WEB_SITE_URL, b);
    }

    /**
     * 设置邮政编码.
     */
    public void setZip(String b) {
        setParameter(ZIP, b);
    }
    
}
