package com.ecommerce.util;

import java.lang.reflect.Field;
import java.util.List;

import javax.servlet.Servlet;

import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

import com.business.b2c.util.PageInfo;
import com.ecommerce.WebAppRunner;
import com.ecommerce.command.ParentCommand;
import com.ecommerce.helper.ApplicationHelper;
import com.ecommerce.servlets.CentralServlet;

/**
 * A command for the tests only: no command of the application answers in JSON or streams a PDF yet,
 * so the tests map this one into the running application's mapping table (in memory; the mapping
 * file is not touched) and call ParentCommand.isReturnJSON and PDFDocument.printServlet through
 * the servlet as a mapped command would.
 */
public class UtilProbeCommand extends ParentCommand {

	public static final String JSON_KEY = "/ecTestUtilProbeJson";
	public static final String PDF_KEY = "/ecTestUtilProbePdf";

	/** The applications, two a page, in JSON when the request asks for it (json=true); else the page. */
	public String listApplications() throws ECException {
		List apps = new ApplicationHelper().getAll();
		if (isReturnJSON(new PageInfo(apps, 2, 1))) {
			return null;
		}
		getRequest().setAttribute("msg", "applications: " + apps.size());
		return null;
	}

	/** Streams the PDF named by the "file" parameter. */
	public String printPdf() throws Exception {
		new PDFDocument().printServlet(getRequest().getParameter("file"), getResponse());
		setIsRedirect(true);
		return null;
	}

	/** Maps the two keys into the running application, once. */
	public static synchronized void register() throws Exception {
		WebAppRunner.base();
		Field field = WebAppRunner.class.getDeclaredField("context");
		field.setAccessible(true);
		WebAppContext context = (WebAppContext) field.get(null);
		MappingTable table = null;
		for (ServletHolder holder : context.getServletHandler().getServlets()) {
			Servlet servlet = holder.getServlet();
			// Jetty wraps servlets that are not asynchronous
			while (servlet instanceof ServletHolder.Wrapper) {
				servlet = ((ServletHolder.Wrapper) servlet).getWrapped();
			}
			if (servlet instanceof CentralServlet) {
				table = ((CentralServlet) servlet).getMappingTable();
			}
		}
		if (table.getEntryByControlKey(JSON_KEY) != null) {
			return;
		}
		TableEntryGroup group = table.addTableEntryGroup("test probe");
		String name = UtilProbeCommand.class.getName();
		// a parsed entry joins its group, and so the table
		new TableEntry(group, JSON_KEY + " = " + name + ", listApplications, true, , /jsp/common/msg.jsp");
		new TableEntry(group, PDF_KEY + " = " + name + ", printPdf, true, , /jsp/common/msg.jsp");
	}
}
