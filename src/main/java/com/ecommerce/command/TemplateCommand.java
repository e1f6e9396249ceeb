/*
 * Admin handlers for page templates: a paged list, one detail view, and add, update and delete.
 * Each handler hands storage to a fresh TemplateHelper and then sets request attributes for the
 * result page. add and update build a Template from request parameters through getInfo, then stamp
 * it with the current user and a timestamp. Write actions set a success message and a redirect url
 * back to the template management command; any Exception is logged and rethrown as ECException.
 */
package com.ecommerce.command;

import com.ecommerce.data.Template;
import com.ecommerce.helper.TemplateHelper;
import com.ecommerce.util.ECException;
import com.ecommerce.util.Paging;
import com.ecommerce.util.Utility;

import java.util.List;

import org.apache.log4j.Logger;

public class TemplateCommand extends ParentCommand {
	
	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger(
			(TemplateCommand.commandClass != null ? 
					TemplateCommand.commandClass : 
					(TemplateCommand.commandClass=TemplateCommand.loadClass("com.ecommerce.command.TemplateCommand"))));
	/**
	 * This field is left without an initializer, so the value stored during logger initialization
	 * survives.
	 */
	static Class commandClass;
	
	public TemplateCommand() {}
	public TemplateCommand(ParentCommand cp) {
		super(cp);
	}
	
	public void add() throws ECException {
		try {
			
			String bufDate = Utility.getTimeStamp();
			
			// getInfo also reads lastModifiedBy and lastModifiedDate from the form, but the next
			// two lines overwrite them, so client values for those fields never reach the helper.
			Template rst = getInfo();
			rst.setLastModifiedBy(getUser().getCurrentUserId());
			rst.setLastModifiedDate(bufDate);
			
			TemplateHelper oth = new TemplateHelper();
			oth.add(rst);
			
			getRequest().setAttribute("msg", "模板添加成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecAdminTemplateManagement");
			
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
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
			
			// The id comes straight from the itemId parameter and is passed to the helper as
			// given.
			String bufId = getRequest().getParameter("itemId");
			
			TemplateHelper oth = new TemplateHelper();
			oth.delete(bufId);
			
			getRequest().setAttribute("msg", "模板删除成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecAdminTemplateManagement");
			
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}

	public void getAll() throws ECException {
		try {
			
			String bufPage = getRequest().getParameter("reqPage");
			
			TemplateHelper oth = new TemplateHelper();
			// The total row count is fetched before Paging is built. Paging combines that count
			// with the requested page string and the per-page size from ParentCommand, and the
			// same Paging object then drives the page query and carries the resulting list.
			int bufRow = oth.getTotalNumber();
			
			Paging pg = new Paging(bufPage, bufRow, this.getItemsPerPage());
			
			List lt = oth.getAll(pg);
			
			pg.setData(lt);
			getRequest().setAttribute("paging", pg);
			
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
	}
	
	private Template getInfo() {
		Template rst = new Template();
		
		// Every field is a raw request string, null when the parameter is absent; nothing here
		// trims or validates it.
		rst.setTempId(getRequest().getParameter("tempId"));//模板ID
		rst.setTempName(getRequest().getParameter("tempName"));//模板名称
		rst.setTempUrl(getRequest().getParameter("tempUrl"));//模板Url
		rst.setDescription(getRequest().getParameter("description"));//描述
		rst.setTopper(getRequest().getParameter("topper"));//页头
		rst.setFooter(getRequest().getParameter("footer"));//页脚
		rst.setLastModifiedBy(getRequest().getParameter("lastModifiedBy"));//最后修改人ID
		rst.setLastModifiedDate(getRequest().getParameter("lastModifiedDate"));//最后修改时间
		
		return rst;
	}
	
	public void showDetails() throws ECException {
		try {
			
			String bufId = getRequest().getParameter("itemId");
			
			TemplateHelper oth = new TemplateHelper();
			// The helper's result is published unchanged as "item".
			Template rst = oth.get(bufId);
			
			getRequest().setAttribute("item", rst);
			
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}
		
	}

	public void update() throws ECException {
		try {
			
			String bufDate = Utility.getTimeStamp();
			
			Template rst = getInfo();
			rst.setLastModifiedBy(getUser().getCurrentUserId());
			rst.setLastModifiedDate(bufDate);
			
			TemplateHelper oth = new TemplateHelper();
			oth.update(rst);
			
			getRequest().setAttribute("msg", "模板更新成功！");
			getRequest().setAttribute("url", "/" +this.getAppMapName() + "/command/ecAdminTemplateManagement");
			
		} catch (Exception e) {
			logger.error("命令执行异常："+e.getMessage(), e);
			throw new ECException(e);
		}

	}

}
