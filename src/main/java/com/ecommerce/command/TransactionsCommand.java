/*
 * Admin handlers for transaction records. A fresh TransactionsHelper per call does the storage,
 * and results, or a success message with a redirect url to ecTransactionsList, go into request
 * attributes. Unlike template writes, add and update store the record exactly as getInfo builds it
 * from request parameters, with no server-side stamping. Failures are logged with a fixed message
 * per operation rather than the exception text, then rethrown as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.Transactions;
import com.ecommerce.helper.TransactionsHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;

import java.util.List;

import org.apache.log4j.Logger;

public class TransactionsCommand extends ParentCommand {
	
	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger(
			(TransactionsCommand.commandClass != null ? 
					TransactionsCommand.commandClass : 
					(TransactionsCommand.commandClass=TransactionsCommand.loadClass("com.ecommerce.command.TransactionsCommand"))));
	/**
	 * This field has no initializer, so the class loaded while creating the logger is retained.
	 */
	static Class commandClass;
	
	public TransactionsCommand() {}
	
	public TransactionsCommand(ParentCommand cp) {
		super(cp);
	}
	
	public void add() throws ECException {
		try {
			
			// transId and every other field, including amount and transTime, come from the form as
			// unchanged strings.
			Transactions rst = getInfo();
			
			TransactionsHelper oth = new TransactionsHelper();
			oth.add(rst);
			
			getRequest().setAttribute("msg", "添加成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecTransactionsList");
			
		} catch (Exception e) {
			logger.error("添加数据时异常。", e);
			throw new ECException(e);
		}
	}

	static Class loadClass(String className){
		try {
			return Class.forName(className);
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
	
	public void delete() throws ECException {
		try {
			
			// The itemId parameter is passed as it is; a missing parameter sends null to the
			// helper.
			String bufId = getRequest().getParameter("itemId");
			
			TransactionsHelper oth = new TransactionsHelper();
			oth.delete(bufId);
			
			getRequest().setAttribute("msg", "删除成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecTransactionsList");
			
		} catch (Exception e) {
			logger.error("从数据库删除数据异常。", e);
			throw new ECException(e);
		}
		
	}

	public void getAll() throws ECException {
		try {
			
			String bufPage = getRequest().getParameter("reqPage");
			
			TransactionsHelper oth = new TransactionsHelper();
			// The count feeds Paging along with the reqPage string and the per-page size. getAll
			// then reads the page that Paging describes, and the list is attached back onto that
			// same object.
			int bufRow = oth.getTotalNumber();
			
			Paging pg = new Paging(bufPage, bufRow, this.getItemsPerPage());
			
			List lt = oth.getAll(pg);
			
			pg.setData(lt);
			getRequest().setAttribute("paging", pg);
			
		} catch (Exception e) {
			logger.error("获得所有数据异常。", e);
			throw new ECException(e);
		}
	}
	
	private Transactions getInfo() {
		Transactions rst = new Transactions();
		
		rst.setTransId(getRequest().getParameter("transId"));//交易ID
		rst.setType(getRequest().getParameter("type"));//交易类型
		rst.setMethods(getRequest().getParameter("methods"));//支付方式
		rst.setAmount(getRequest().getParameter("amount"));//金额
		rst.setCurrency(getRequest().getParameter("currency"));//货币
		rst.setOrderId(getRequest().getParameter("orderId"));//订单ID
		rst.setUserId(getRequest().getParameter("userId"));//用户ID
		rst.setTransTime(getRequest().getParameter("transTime"));//交易时间
		rst.setDataId(getRequest().getParameter("dataId"));//数据ID
		rst.setResult(getRequest().getParameter("result"));//交易状态
		rst.setDescription(getRequest().getParameter("description"));//交易描述
		
		return rst;
	}
	
	public void showDetails() throws ECException {
		try {
			
			String bufId = getRequest().getParameter("itemId");
			
			TransactionsHelper oth = new TransactionsHelper();
			// The helper's result is published unchanged as "item" for the details page.
			Transactions rst = oth.get(bufId);
			
			getRequest().setAttribute("item", rst);
			
		} catch (Exception e) {
			logger.error("获取详细信息异常。", e);
			throw new ECException(e);
		}
		
	}

	public void update() throws ECException {
		try {
			
			Transactions rst = getInfo();
			
			TransactionsHelper oth = new TransactionsHelper();
			// The success message and url are set only after update returns, so an exception
			// leaves neither attribute set.
			oth.update(rst);
			
			getRequest().setAttribute("msg", "更新成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecTransactionsList");
			
		} catch (Exception e) {
			logger.error("更新数据到数据库异常。", e);
			throw new ECException(e);
		}

	}

}
