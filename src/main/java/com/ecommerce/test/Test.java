package com.ecommerce.test;

import com.ecommerce.util.Configuration;
import com.pccw.text.xml.parser.ApacheDOMParser;
import com.pccw.text.xml.parser.Element;

import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Test {
	private static final Logger logger = Logger.getLogger(Test.class);

	/**
	 * Calls the external authentication command on the local host and prints the fields of the
	 * first "user" element in the XML reply.
	 */
	public static void main(String[] args) throws Exception {
		try {
			// Only the application path segment comes from configuration. Host and default port
			// are fixed.
			URL urlAuthenticate = new URL(new StringBuffer().append(
					"http://127.0.0.1/").append(
					Configuration.get("system.app.map.name"))
					.append("/command/ecAdminExternalAuthenticate?")
					.append("principalId=superAdmin&credential=CREDENTIAL_PLACEHOLDER")
					.toString());
			URLConnection urlConn = urlAuthenticate.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			ApacheDOMParser parser = new ApacheDOMParser(urlConn
					.getInputStream());
			Element root = parser.getRoot();
			Vector vctTmp = root.getElements("user");
			// If the reply has no "user" element, nothing is printed.
			if (vctTmp != null && vctTmp.size() > 0) {
				Element e = (Element) vctTmp.elementAt(0);
				System.out
						.println(e.getElement("userId").getValue());
				System.out.println(e.getElement("userName")
						.getValue());
				System.out.println(e.getElement("loginName")
						.getValue());
				System.out.println(e.getElement("description")
						.getValue());
				System.out.println(e.getElement("sex").getValue());
				System.out.println(e.getElement("birthday")
						.getValue());
				System.out.println(e.getElement("identityCardId")
						.getValue());
				System.out.println(e.getElement("telephone")
						.getValue());
				System.out.println(e.getElement("email")
						.getValue());
				System.out.println(e.getElement("fax").getValue());
				System.out.println(e.getElement("mobile")
						.getValue());
				System.out
						.println(e.getElement("dutyName")
								.getValue());
				System.out.println(e.getElement("address")
						.getValue());
				System.out.println(e.getElement("zip").getValue());
			}
		} catch (Exception exp) {
			logger.fatal("异常。", exp);
		}
	}
}
