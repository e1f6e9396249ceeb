/*
 * Maps one row of the NEWSCATEGORYS table onto a ParentObject, holding every column as a string in
 * a numbered slot, including columns for a parent id, a root reference and a level. The
 * constructor sets the table and sequence names and lists eighteen column names. It then allocates
 * value and type arrays of NUMPARAMETERS slots and fills in a java.sql.Types code for each slot.
 * Getters and setters read and write slots by index. isFirstLevel, isLastLevel and isRoot test
 * stored strings against fixed text.
 */
package com.ecommerce.data;

import java.sql.Types;

import com.ecommerce.util.Utility;

public class NewsCategory extends ParentObject {

    /**
     * Each index is the slot shared by the column-name, value and type arrays: CATE_ID at 0 pairs
     * with "CATE_ID", and URL_TARGET at 17 pairs with the last name "URL_TARGET".
     */
    private int CATE_ID = 0;
    private int PARENT_ID = 1;
    private int ROOT_REF = 2;
    private int CURRENT_LEVEL = 3;
    private int IS_LAST_LEVEL = 4;
    private int DEPT_ID = 5;
    private int CATE_NAME = 6;
    private int DESCRIPTION = 7;
    private int LAST_MODIFIED_BY = 8;
    private int LAST_MODIFIED_DATE = 9;
    private int SORT_BY = 10;
    private int POSITION = 11;
    private int URL = 12;
    private int IS_ACTIVE = 13;
    private int IS_ROLL_NEWS = 14;
    private int IS_PIC_NEWS = 15;
    private int VALID_NUMBER = 16;
    private int URL_TARGET = 17;

    /**
     * Array length, which must be one past the highest index (17 + 1 = 18) so that URL_TARGET has
     * a slot.
     */
    private int NUMPARAMETERS = 18;

	public static final long serialVersionUID = 1L;


    public NewsCategory() {
       this.setTableName("NEWSCATEGORYS");
       this.setSequenceName("S_NEWS_CATEGORY_ID");
       // Names are listed in index order; reordering them without renumbering the index fields
       // would store values under the wrong column names.
       this.setParameterNames(new String[] {"CATE_ID",
                                            "PARENT_ID",
                                            "ROOT_REF",
                                            "CURRENT_LEVEL",
                                            "IS_LAST_LEVEL",
                                            "DEPT_ID",
                                            "CATE_NAME",
                                            "DESCRIPTION",
                                            "LAST_MODIFIED_BY",
                                            "LAST_MODIFIED_DATE",
                                            "SORT_BY",
                                            "POSITION",
                                            "URL",
                                            "IS_ACTIVE",
                                            "IS_ROLL_NEWS",
                                            "IS_PIC_NEWS",
                                            "VALID_NUMBER",
                                            "URL_TARGET"
                                            });
    // Field initializers have already set NUMPARAMETERS to 18 by this point. Both arrays must
    // exist before setParameterTypes() writes into the type array.
    this.setParameters(new String[NUMPARAMETERS]);
    this.setParameterTypes(new int[NUMPARAMETERS]);
    setParameterTypes();
    }

    public String getCateId() {
        return this.getParameter(CATE_ID);
    }

    public String getCateName() {
        return this.getParameter(CATE_NAME);
    }

    public String getCurrentLevel() {
        return this.getParameter(CURRENT_LEVEL);
    }

    public String getDeptId() {
        return this.getParameter(DEPT_ID);
    }

    public String getDescription() {
        return this.getParameter(DESCRIPTION);
    }

    public String getIsActive() {
        return this.getParameter(IS_ACTIVE);
    }

    public String getIsLastLevel() {
        return this.getParameter(IS_LAST_LEVEL);
    }

    public String getIsPicNews() {
        return this.getParameter(IS_PIC_NEWS);
    }

    public String getIsRollNews() {
        return this.getParameter(IS_ROLL_NEWS);
    }

    public String getLastModifiedBy() {
        return this.getParameter(LAST_MODIFIED_BY);
    }

    /**
     * The stored date text goes through Utility.convertToDefaultDateFormat, so the result can
     * differ from the string given to setLastModifiedDate.
     */
    public String getLastModifiedDate() {
        return Utility.convertToDefaultDateFormat(this.getParameter(LAST_MODIFIED_DATE));
    }

    public String getParentId() {
        return this.getParameter(PARENT_ID);
    }

    public String getPosition() {
        return this.getParameter(POSITION);
    }

    public String getRootRef() {
        return this.getParameter(ROOT_REF);
    }

    public String getSortBy() {
        return this.getParameter(SORT_BY);
    }

    public String getUrl() {
        return this.getParameter(URL);
    }

    public String getUrlTarget() {
        return this.getParameter(URL_TARGET);
    }

    public String getValidNumber() {
        return this.getParameter(VALID_NUMBER);
    }

    /**
     * True only when the stored CURRENT_LEVEL text is exactly "1". Because strings are compared
     * rather than numbers, "01" or " 1" give false. With the literal as receiver, a null value
     * gives false instead of throwing.
     */
    public boolean isFirstLevel() {
        return "1".equals(this.getParameter(CURRENT_LEVEL));
    }

    /**
     * Reads the separate IS_LAST_LEVEL flag rather than deriving it from CURRENT_LEVEL. A category
     * whose two columns both hold "1" is therefore both first level and last level.
     */
    public boolean isLastLevel() {
        return "1".equals(this.getParameter(IS_LAST_LEVEL));
    }

    /**
     * Identifies the root by a category id of exactly "0", not by PARENT_ID or ROOT_REF. An id of
     * "10" or "00" is not root under this exact string match.
     */
    public boolean isRoot() {
        return "0".equals(this.getParameter(CATE_ID));
    }

    public void setCateId(String cateId) {
        this.setParameter(CATE_ID, cateId);
    }

    public void setCateName(String cateName) {
        this.setParameter(CATE_NAME, cateName);
    }

    public void setCurrentLevel(String currentLevel) {
        this.setParameter(CURRENT_LEVEL, currentLevel);
    }

    public void setDeptId(String deptId) {
        this.setParameter(DEPT_ID, deptId);
    }

    public void setDescription(String description) {
        this.setParameter(DESCRIPTION, description);
    }

    public void setIsActive(String isAcitve) {
        this.setParameter(IS_ACTIVE, isAcitve);
    }

    public void setIsLastLevel(String isLastLevel) {
        this.setParameter(IS_LAST_LEVEL, isLastLevel);
    }

    public void setIsPicNews(String isPicNews) {
        this.setParameter(IS_PIC_NEWS, isPicNews);
    }

    public void setIsRollNews(String isRollNews) {
        this.setParameter(IS_ROLL_NEWS, isRollNews);
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.setParameter(LAST_MODIFIED_BY, lastModifiedBy);
    }

    /**
     * Stores the string unchanged; conversion happens only when getLastModifiedDate reads it.
     */
    public void setLastModifiedDate(String lastModifiedDate) {
        this.setParameter(LAST_MODIFIED_DATE, lastModifiedDate);
    }

    public void setParentId(String parentId) {
        this.setParameter(PARENT_ID, parentId);
    }

    public void setPosition(String position) {
        this.setParameter(POSITION, position);
    }

    public void setRootRef(String rootRef) {
        this.setParameter(ROOT_REF, rootRef);
    }

    public void setSortBy(String sortBy) {
        this.setParameter(SORT_BY, sortBy);
    }

    public void setUrl(String url) {
        this.setParameter(URL, url);
    }

    public void setUrlTarget(String urlTarget) {
        this.setParameter(URL_TARGET, urlTarget);
    }

    public void setValidNumber(String validNumber) {
        this.setParameter(VALID_NUMBER, validNumber);
    }

    /**
     * Records the SQL type of each slot by index. The flags (IS_LAST_LEVEL, IS_ACTIVE,
     * IS_ROLL_NEWS, IS_PIC_NEWS), ids, level, position, VALID_NUMBER and URL_TARGET are INTEGER,
     * while URL is VARCHAR. A new column needs an entry here as well as a name and an index, or
     * its type slot keeps the int default of 0.
     */
    private void setParameterTypes() {
        this.setParameterType(CATE_ID, Types.INTEGER);
        this.setParameterType(PARENT_ID, Types.INTEGER);
        this.setParameterType(ROOT_REF, Types.INTEGER);
        this.setParameterType(CURRENT_LEVEL, Types.INTEGER);
        this.setParameterType(IS_LAST_LEVEL, Types.INTEGER);
        this.setParameterType(DEPT_ID, Types.INTEGER);
        this.setParameterType(CATE_NAME, Types.VARCHAR);
        this.setParameterType(DESCRIPTION, Types.VARCHAR);
        this.setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
        this.setParameterType(LAST_MODIFIED_DATE, Types.DATE);
        this.setParameterType(SORT_BY, Types.VARCHAR);
        this.setParameterType(POSITION, Types.INTEGER);
        this.setParameterType(URL, Types.VARCHAR);
        this.setParameterType(IS_ACTIVE, Types.INTEGER);
        this.setParameterType(IS_ROLL_NEWS, Types.INTEGER);
        this.setParameterType(IS_PIC_NEWS, Types.INTEGER);
        this.setParameterType(VALID_NUMBER, Types.INTEGER);
        this.setParameterType(URL_TARGET, Types.INTEGER);
    }

}
