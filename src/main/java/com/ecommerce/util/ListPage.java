package com.ecommerce.util;

/**
 * Page arithmetic for a list, with 1-based page numbers and a 0-based startItem. Every value is
 * fixed in the constructor.
 */
public class ListPage
{
	private int itemsPerPage;
	private int itemCount;
	private int pageNum;
	private int pageCount;
	private int startItem;
	private int countOfItemsToDisplay;
	private boolean firstPage;
	private boolean lastPage;
	private boolean prevEnabled;
	private boolean nextEnabled;

	/**
	 * 以第一页为当前页。
	 *
	 * @param itemsPerPage
	 * @param itemCount
	 */
	public ListPage(int itemsPerPage, int itemCount)
	{
		this(itemsPerPage, itemCount, 1);
	}

	/**
	 * @param itemsPerPage
	 * @param itemCount
	 * @param curPageNum
	 */
	public ListPage(int itemsPerPage, int itemCount, int curPageNum)
	{

		this.itemsPerPage = itemsPerPage;

		this.itemCount = itemCount;
		this.pageCount = 1;
		// This is ceiling division, so itemsPerPage must be non-zero whenever itemCount is.
		// Example: 25 items at 10 per page give 3 pages. With no items there is still one page.
		if (itemCount != 0)
		{
			if (itemCount % itemsPerPage == 0)
				this.pageCount = (itemCount / itemsPerPage);
			else
				this.pageCount = (itemCount / itemsPerPage + 1);
		}

		this.pageNum = 1;
		if (itemCount > 0)
		{
			// curPageNum is clamped to the range 1..pageCount.
			if (curPageNum <= this.pageCount)
			{
				this.pageNum = Math.max(1, curPageNum);
			} else
			{
				this.pageNum = this.pageCount;
			}
		}
		this.firstPage = (this.pageNum == 1);
		this.lastPage = (this.pageNum == this.pageCount);

		this.startItem = ((this.pageNum - 1) * itemsPerPage);
		this.countOfItemsToDisplay = 0;
		if (itemCount > 0)
		{
			// Continuing the example, page 3 starts at item 20 and shows 25 % 10 = 5 items. Every
			// other page shows a full 10.
			if ((this.lastPage) && (itemCount % itemsPerPage != 0))
			{
				this.countOfItemsToDisplay = (itemCount % itemsPerPage);
			} else
			{
				this.countOfItemsToDisplay = itemsPerPage;
			}
		}
		this.prevEnabled = false;
		// With no items, both navigation flags stay false even though the single page is both
		// first and last.
		if (itemCount > 0)
		{
			this.prevEnabled = !this.firstPage;
		}
		this.nextEnabled = false;
		if (itemCount > 0)
		{
			this.nextEnabled = !this.lastPage;
		}
	}

	/**
	 * 获取一共显示元素的数目。
	 * 
	 * @return the countOfItemsToDisplay
	 */
	public int getCountOfItemsToDisplay()
	{		
		return this.countOfItemsToDisplay;
	}

	/**
	 * 获取表格或列表元素总数。
	 * 
	 * @return the itemCount
	 */
	public int getItemCount()
	{
		return this.itemCount;
	}

	/**
	 * 获取每页显示的元素的数目。
	 * 
	 * @return the itemsPerPage
	 */
	public int getItemsPerPage()
	{
		return this.itemsPerPage;
	}

	/**
	 * 获取总页数。
	 * 
	 * @return the pageCount
	 */
	public int getPageCount()
	{
		return this.pageCount;
	}

	/**
	 * 获取当前页位置。
	 * 
	 * @return the pageNum
	 */
	public int getPageNum()
	{
		return this.pageNum;
	}

	/**
	 * 获取开始元素的位置。
	 * 
	 * @return the startItem
	 */
	public int getStartItem()
	{
		return this.startItem;
	}

	/**
	 * 获取第一页与否。
	 * 
	 * @return the firstPage
	 */
	public boolean isFirstPage()
	{
		return this.firstPage;
	}

	/**
	 * 获取最后一页与否。
	 * 
	 * @return the lastPage
	 */
	public boolean isLastPage()
	{
		return this.lastPage;
	}

	/**
	 * 获取下一页的可用状态。如果当前为最后一页则返回false，反之返回true。
	 * 
	 * @return Returns the nextEnabled.
	 */
	public boolean isNextEnabled()
	{
		return this.nextEnabled;
	}

	/**
	 * 获取上一页的可用状态。如果当前为第一页则返回false，反之返回true。
	 * 
	 * @return the prevEnabled
	 */
	public boolean isPrevEnabled()
	{
		return this.prevEnabled;
	}
}
