/*
 * Request actions for maintaining work-type records: each public method reads request parameters,
 * delegates storage to a fresh NbtWorkTypeHelper, and hands results back through request
 * attributes. add and update build the record with getInfo and then stamp it with the current user
 * and server time. After add, delete and update, the page receives a "msg" text and a "url" that
 * points back to the ecNWTMgt listing. Every failure is logged and rethrown wrapped in
 * ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.NbtWorkType;
import com.ecommerce.helper.NbtWorkTypeHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;

import org.apache.log4j.Logger;

public class NbtWorkTypeCommand extends com.ecommerce.command.ParentCommand {

	private static final Logger logger = Logger.getLogger(NbtWorkTypeCommand.class);

	//~ Constructors -----------------------------------------------
	public NbtWorkTypeCommand() {
		super() ;
	}

	public NbtWorkTypeCommand(ParentCommand parent) {
		super(parent) ;
	}

	public void add() throws ECException {
		try {
			// 获取系统时间
			String currentTime = Utility.getTimeStamp() ;
			NbtWorkType item = getInfo() ;

			// The lastModifiedBy and lastModifiedDate values that getInfo copied from the form are
			// overwritten here, so the stored audit fields come from the logged-in user and the
			// server clock.
			item.setLastModifiedBy(getUser().getCurrentUserId()) ;
			item.setLastModifiedDate(currentTime) ;

			NbtWorkTypeHelper helper = new NbtWorkTypeHelper() ;
			helper.add(item) ;
	
			// add success message & redirect URL
			getRequest().setAttribute("msg", "职业工种添加成功！") ;
			// The redirect target is built as "/" plus the application mapping plus
			// "/command/ecNWTMgt"; for example, the mapping "shop" gives "/shop/command/ecNWTMgt".
			getRequest().setAttribute("url", new StringBuffer("/").
					append(getAppMapName()).
					append("/command/ecNWTMgt").toString()) ;
		} catch (Exception e) {
			// Any exception, including one raised by the helper, is logged and wrapped, so callers
			// only ever see ECException.
			logger.error(e) ;
			throw new ECException(e) ;
		}
	}

	public void delete() throws ECException {
		try {
			// itemId goes to the helper as received; if the parameter is absent it arrives as
			// null.
			String itemId = getRequest().getParameter("itemId") ;
			
			NbtWorkTypeHelper helper = new NbtWorkTypeHelper() ;
			helper.delete(itemId) ;

			// delete success message & redirect URL
			getRequest().setAttribute("msg", "职业工种删除成功！") ;
			getRequest().setAttribute("url", new StringBuffer("/").
					append(getAppMapName()).
					append("/command/ecNWTMgt").toString()) ;
		} catch (Exception e) {
			logger.error(e) ;
			throw new ECException(e) ;
		}
	}

	public void getAll() throws ECException {
		try {
			String reqPage = getRequest().getParameter("reqPage") ;

			// Get the number of infomations.
			NbtWorkTypeHelper helper = new NbtWorkTypeHelper() ;
			// The total row count is fetched first so that Paging can work out the page bounds
			// from reqPage and getItemsPerPage(); the helper then loads only that page's rows into
			// the same Paging object.
			int numberOfRecords = helper.getTotalNumber() ;
			// Set page parameters.
			Paging page = new Paging(reqPage, numberOfRecords, getItemsPerPage()) ;

			page.setData(helper.getAll(page)) ;

			// The view reads both the rows and the page position from this single "paging"
			// attribute.
			getRequest().setAttribute("paging", page) ;
		} catch (Exception e) {
			logger.error(e) ;
			throw new ECException(e) ;
		}
	}

	public void showDetails() throws ECException {
		try {
			String itemId = getRequest().getParameter("itemId") ;
			NbtWorkTypeHelper helper = new NbtWorkTypeHelper() ;

			NbtWorkType item = helper.get(itemId) ;

			// The record is exposed as "item" for the detail view.
			getRequest().setAttribute("item", item) ;
		} catch (Exception e) {
			logger.error(e) ;
			throw new ECException(e) ;
		}
	}


	public void update() throws ECException {
		try {
			// 获取系统时间
			String currentTime = Utility.getTimeStamp() ;
			NbtWorkType item = getInfo() ;

			// As in add, the form's audit values are replaced by the current user and timestamp
			// before the helper updates the record.
			item.setLastModifiedBy(getUser().getCurrentUserId()) ;
			item.setLastModifiedDate(currentTime) ;

			NbtWorkTypeHelper helper = new NbtWorkTypeHelper() ;
			helper.update(item) ;
	
			// update success message & redirect URL
			getRequest().setAttribute("msg", "职业工种更新成功！") ;
			getRequest().setAttribute("url", new StringBuffer("/").
					append(getAppMapName()).
					append("/command/ecNWTMgt").toString()) ;
		} catch (Exception e) {
			logger.error(e) ;
			throw new ECException(e) ;
		}
	}


	/**
	 * Copies each form field with a matching name into a new NbtWorkType, including zyId and the
	 * numbered by* fields; any parameter missing from the request is set as null.
	 */
	private NbtWorkType getInfo() {
		NbtWorkType item = new NbtWorkType() ;

		// Get the parameters from page.
		item.setZyId(getRequest().getParameter("zyId")) ;
		item.setZyCode(getRequest().getParameter("zyCode")) ;
		item.setZyName(getRequest().getParameter("zyName")) ;
		item.setLastModifiedBy(getRequest().getParameter("lastModifiedBy")) ;
		item.setLastModifiedDate(getRequest().getParameter("lastModifiedDate")) ;
		item.setByN1(getRequest().getParameter("byN1")) ;
		item.setByN2(getRequest().getParameter("byN2")) ;
		item.setByN3(getRequest().getParameter("byN3")) ;
		item.setByN4(getRequest().getParameter("byN4")) ;
		item.setByN5(getRequest().getParameter("byN5")) ;
		item.setByC1(getRequest().getParameter("byC1")) ;
		item.setByC2(getRequest().getParameter("byC2")) ;
		item.setByC3(getRequest().getParameter("byC3")) ;
		item.setByC4(getRequest().getParameter("byC4")) ;
		item.setByC5(getRequest().getParameter("byC5")) ;
		item.setByD1(getRequest().getParameter("byD1")) ;
		item.setByD2(getRequest().getParameter("byD2")) ;
		item.setByD3(getRequest().getParameter("byD3")) ;
		item.setByD4(getRequest().getParameter("byD4")) ;
		item.setByD5(getRequest().getParameter("byD5")) ;

		return item ;
	}

}
