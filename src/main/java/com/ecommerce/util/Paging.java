/*
 * Works out page boundaries from a total item count and a page size, and iterates over the current
 * page's items once they are supplied through setData. Each reset* method changes one input and
 * calls calculate again, so the current page is clamped to 1..max and the start and end indexes
 * stay consistent.
 */
package com.ecommerce.util;

import com.business.b2c.util.PageInfo;

import java.util.Iterator;
import java.util.List;

public class Paging implements Iterator {
   private int m_nCurPage = 1;
   private int m_nMaxPage = 1;
   private int m_nTotalItemsCount = 0;
   private int m_nItemsPerPage = 10;
   private int m_nStartIndex = 0;
   private int m_nEndIndex = 0;
   private int m_nCurPageItemsCount = 0;
   /**
    * Null until setData runs, so hasNext, next and resetData need data first.
    */
   private Iterator m_iterData = null;
   private List m_lstItem = null;
   private QueryObject m_objQuery = null;

   public Paging(PageInfo pageInfo) {
      this(pageInfo, (QueryObject)null);
   }

   /**
    * A blank or non-numeric page string falls back to page 1.
    */
   public Paging(String currentPage, int totalItemsCount, int itemsPerPage) {
      if (currentPage == null || currentPage.length() == 0) {
         currentPage = "1";
      }

      this.m_nItemsPerPage = itemsPerPage;
      this.m_nTotalItemsCount = totalItemsCount;

      try {
         this.m_nCurPage = Integer.parseInt(currentPage, 10);
      } catch (Exception e) {
         this.m_nCurPage = 1;
      }

      this.calculate();
   }

   /**
    * With a null pageInfo the defaults stay (page 1, 10 per page, 0 items) and no data is set.
    */
   public Paging(PageInfo pageInfo, QueryObject query) {
      if (pageInfo != null) {
         this.m_nItemsPerPage = pageInfo.getPageSize();
         this.m_nTotalItemsCount = pageInfo.getTotal();
         this.m_nCurPage = pageInfo.getCurrentPage();
      }

      this.setQueryObject(query);
      this.calculate();
      if (pageInfo != null) {
         // The data is fetched for the page after calculate has clamped m_nCurPage.
         this.setData(pageInfo.getData(this.m_nCurPage));
      }
   }

   /**
    * E.g. 25 items at 10 per page give max 3, and page 3 has start index 20, end index 24 and 5
    * items. With 0 items max is 0, page is clamped to 1, end index is -1 and the count is 0.
    */
   public void calculate() {
      this.countMaxPage();
      if (this.m_nCurPage > this.m_nMaxPage) {
         this.m_nCurPage = this.m_nMaxPage;
      }

      if (this.m_nCurPage < 1) {
         this.m_nCurPage = 1;
      }

      this.m_nStartIndex = (this.m_nCurPage - 1) * this.m_nItemsPerPage;
      if (this.m_nCurPage >= this.m_nMaxPage) {
         this.m_nEndIndex = this.m_nTotalItemsCount - 1;
      } else {
         this.m_nEndIndex = this.m_nCurPage * this.m_nItemsPerPage - 1;
      }

      this.m_nCurPageItemsCount = this.m_nEndIndex - this.m_nStartIndex + 1;
   }

   /**
    * Ceiling division of total by page size; an m_nItemsPerPage of 0 throws ArithmeticException.
    */
   public void countMaxPage() {
      if (this.m_nTotalItemsCount % this.m_nItemsPerPage == 0) {
         this.m_nMaxPage = this.m_nTotalItemsCount / this.m_nItemsPerPage;
      } else {
         this.m_nMaxPage = this.m_nTotalItemsCount / this.m_nItemsPerPage + 1;
      }

   }

   public int getCurPage() {
      return this.m_nCurPage;
   }

   public int getCurPageItemsCount() {
      return this.m_nCurPageItemsCount;
   }

   public Iterator getData() {
      return this.m_iterData;
   }

   public int getEndIndex() {
      return this.m_nEndIndex;
   }

   public List getItems() {
      return this.m_lstItem;
   }

   public int getItemsPerPage() {
      return this.m_nItemsPerPage;
   }

   public int getMaxPage() {
      return this.m_nMaxPage;
   }

   public PageInfo getPageInfo() {
      return new PageInfo(this.m_lstItem, this.m_nItemsPerPage, this.m_nCurPage, this.m_nTotalItemsCount, this.m_nStartIndex, 0L);
   }

   public QueryObject getQueryObject() {
      return this.m_objQuery;
   }

   public int getStartIndex() {
      return this.m_nStartIndex;
   }

   public int getTotalItemsCount() {
      return this.m_nTotalItemsCount;
   }

   public boolean hasNext() {
      return this.m_iterData.hasNext();
   }

   public boolean isFirstPage() {
      return this.m_nCurPage == 1;
   }

   public boolean isLastPage() {
      return this.m_nCurPage == this.m_nMaxPage;
   }

   public Object next() {
      return this.m_iterData.next();
   }

   /**
    * Does nothing; items cannot be removed through this iterator.
    */
   public void remove() {
   }

   public void resetCurPage(int currentPage) {
      this.m_nCurPage = currentPage;
      this.calculate();
   }

   public void resetCurPage(String currentPage) {
      if (currentPage == null || currentPage.length() == 0) {
         currentPage = "1";
      }

      try {
         this.m_nCurPage = Integer.parseInt(currentPage, 10);
      } catch (Exception e) {
         this.m_nCurPage = 1;
      }

      this.calculate();
   }

   public void resetData() {
      this.m_iterData = this.m_lstItem.iterator();
   }

   public void resetItemsPerPage(int itemsPerPage) {
      this.m_nItemsPerPage = itemsPerPage;
      this.calculate();
   }

   public void resetTotalItemsCount(int totalItemsCount) {
      this.m_nTotalItemsCount = totalItemsCount;
      this.calculate();
   }

   /**
    * Replaces both the list and the iterator, so iteration starts again from the first item.
    */
   public void setData(List data) {
      this.m_iterData = data.iterator();
      this.m_lstItem = data;
   }

   public void setItems(List items) {
      this.setData(items);
   }

   public void setQueryObject(QueryObject query) {
      this.m_objQuery = query;
   }
}
