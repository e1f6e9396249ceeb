/*
 * Maps one row of the NEWS table onto a ParentObject, keeping every column value as a string in a
 * numbered slot. The constructor registers the table name, sequence name and column names. It then
 * allocates value and type arrays of NUMPARAMETERS slots and records a java.sql.Types code for
 * each slot. Every getter and setter reads or writes one slot through getParameter and
 * setParameter. The column-name array, the index fields and the type assignments must all use the
 * same order.
 */
package com.ecommerce.data;

import java.sql.Types;

import com.ecommerce.util.Utility;

public class News extends ParentObject {

    /**
     * Each index below is one slot position shared by the column-name array, the value array and
     * the type array: NEWS_ID at 0 pairs with the first name "NEWS_ID" in the constructor, and
     * DEPT_ID at 15 pairs with the last name "DEPT_ID".
     */
    private int NEWS_ID = 0;
    private int CATE_ID = 1;
    private int TITLE = 2;
    private int AUTHOR = 3;
    private int KEYWORD = 4;
    private int CONTENT = 5;
    private int IS_LOCKED = 6;
    private int LAST_MODIFIED_BY = 7;
    private int LAST_MODIFIED_DATE = 8;
    private int URL = 9;
    private int PAPER_FROM = 10;
    private int RELATED_PAPER = 11;
    private int SORT_BY = 12;
    private int VISITING_NUMBER = 13;
    private int IMG_URL = 14;
    private int DEPT_ID = 15;

    /**
     * Length of the value and type arrays, which must be one past the highest index (15 + 1 = 16);
     * a smaller value would put DEPT_ID outside both arrays.
     */
    private int NUMPARAMETERS = 16;

	public static final long serialVersionUID = 1L;


    /**
     * Field initializers run before this body, so NUMPARAMETERS already holds 16 when the arrays
     * below are allocated.
     */
    public News() {
       this.setTableName("NEWS");
       this.setSequenceName("S_NEWS_ID");
       // Names are listed in index order; adding or moving a name here without renumbering the
       // index fields would pair values with the wrong column names.
       this.setParameterNames(new String[] {"NEWS_ID",
                                            "CATE_ID",
                                            "TITLE",
                                            "AUTHOR",
                                            "KEYWORD",
                                            "CONTENT",
                                            "IS_LOCKED",
                                            "LAST_MODIFIED_BY",
                                            "LAST_MODIFIED_DATE",
                                            "URL",
                                            "PAPER_FROM",
                                            "RELATED_PAPER",
                                            "SORT_BY",
                                            "VISITING_NUMBER",
                                            "IMG_URL",
                                            "DEPT_ID"
                                          });
       // Both arrays must be installed before setParameterTypes() runs, because it writes into the
       // type array one slot at a time.
       this.setParameters(new String[NUMPARAMETERS]);
       this.setParameterTypes(new int[NUMPARAMETERS]);
       setParameterTypes();
    }


    public String getAuthor() {
        return this.getParameter(AUTHOR);
    }

    public String getCateId() {
        return this.getParameter(CATE_ID);
    }

    public String getContent() {
        return this.getParameter(CONTENT);
    }

    public String getDeptId() {
        return this.getParameter(DEPT_ID);
    }

    public String getImgUrl() {
        return this.getParameter(IMG_URL);
    }

    public String getIsLocked() {
        return this.getParameter(IS_LOCKED);
    }

    public String getKeyword() {
        return this.getParameter(KEYWORD);
    }

    public String getLastModifiedBy() {
        return this.getParameter(LAST_MODIFIED_BY);
    }

    /**
     * Unlike the other getters, this one passes the stored date text through
     * Utility.convertToDefaultDateFormat, so the returned string need not match what
     * setLastModifiedDate stored.
     */
    public String getLastModifiedDate() {
        return Utility.convertToDefaultDateFormat(this.getParameter(LAST_MODIFIED_DATE));
    }

    public String getNewsId() {
        return this.getParameter(NEWS_ID);
    }

    public String getPaperFrom() {
        return this.getParameter(PAPER_FROM);
    }

    public String getRelatedPaper() {
        return this.getParameter(RELATED_PAPER);
    }

    public String getSortBy() {
        return this.getParameter(SORT_BY);
    }

    public String getTitle() {
        return this.getParameter(TITLE);
    }

    public String getUrl() {
        return this.getParameter(URL);
    }

    public String getVisitingNumber() {
        return this.getParameter(VISITING_NUMBER);
    }

    public void setAuthor(String author) {
        this.setParameter(AUTHOR, author);
    }

    public void setCateId(String cateId) {
        this.setParameter(CATE_ID, cateId);
    }

    public void setContent(String content) {
        this.setParameter(CONTENT, content);
    }

    public void setDeptId(String deptId) {
        this.setParameter(DEPT_ID, deptId);
    }

    public void setImgUrl(String imgUrl) {
        this.setParameter(IMG_URL, imgUrl);
    }

    public void setIsLocked(String isLocked) {
        this.setParameter(IS_LOCKED, isLocked);
    }

    public void setKeyword(String keyword) {
        this.setParameter(KEYWORD, keyword);
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.setParameter(LAST_MODIFIED_BY, lastModifiedBy);
    }

    /**
     * Stores the string unchanged; any date conversion happens only on the way out, in
     * getLastModifiedDate.
     */
    public void setLastModifiedDate(String lastModifiedDate) {
        this.setParameter(LAST_MODIFIED_DATE, lastModifiedDate);
    }

    public void setNewsId(String newsId) {
        this.setParameter(NEWS_ID, newsId);
    }

    public void setPaperFrom(String paperFrom) {
        this.setParameter(PAPER_FROM, paperFrom);
    }

    /**
     * Records the SQL type of each slot by index. Identifiers, the lock flag, the modifier and the
     * visit count are INTEGER, the modification time is DATE and the text fields are VARCHAR.
     * Values stay strings in every case. A new column needs an entry here as well as a name and an
     * index, or its type slot keeps the int default of 0.
     */
    private void setParameterTypes() {
        this.setParameterType(NEWS_ID, Types.INTEGER);
        this.setParameterType(CATE_ID, Types.INTEGER);
        this.setParameterType(TITLE, Types.VARCHAR);
        this.setParameterType(AUTHOR, Types.VARCHAR);
        this.setParameterType(KEYWORD, Types.VARCHAR);
        this.setParameterType(CONTENT, Types.VARCHAR);
        this.setParameterType(IS_LOCKED, Types.INTEGER);
        this.setParameterType(LAST_MODIFIED_BY, Types.INTEGER);
        this.setParameterType(LAST_MODIFIED_DATE, Types.DATE);
        this.setParameterType(URL, Types.VARCHAR);
        this.setParameterType(PAPER_FROM, Types.VARCHAR);
        this.setParameterType(RELATED_PAPER, Types.VARCHAR);
        this.setParameterType(SORT_BY, Types.VARCHAR);
        this.setParameterType(VISITING_NUMBER, Types.INTEGER);
        this.setParameterType(IMG_URL, Types.VARCHAR);
        this.setParameterType(DEPT_ID, Types.INTEGER);
    }

    public void setRelatedPaper(String relatedPaper) {
        this.setParameter(RELATED_PAPER, relatedPaper);
    }

    public void setSortBy(String sortBy) {
        this.setParameter(SORT_BY, sortBy);
    }

    public void setTitle(String title) {
        this.setParameter(TITLE, title);
    }

    public void setUrl(String url) {
        this.setParameter(URL, url);
    }

    public void setVisitingNumber(String visitingNumber) {
        this.setParameter(VISITING_NUMBER, visitingNumber);
    }

}
