/*
 * Command-line check of the external authentication command: it builds a GET URL from the server,
 * the configured application path and the URL-encoded login and password. It then parses the XML
 * reply and prints each field of the first "user" element on its own line.
 */
package com.ecommerce.test;

import com.ecommerce.util.Configuration;
import com.pccw.text.xml.parser.ApacheDOMParser;
import com.pccw.text.xml.parser.Element;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Test {
	private static final Logger logger = Logger.getLogger(Test.class);

	/**
	 * Calls the external authentication command and prints the fields of the first "user" element
	 * in the XML reply. args[0], if given, is the server ("http://127.0.0.1:8080"; by default
	 * http://127.0.0.1); args[1] and args[2], if given, the login name and password to check.
	 */
	public static void main(String[] args) throws Exception {
		try {
			// The application path segment comes from configuration.
			URL urlAuthenticate = new URL(new StringBuffer().append(
					args.length > 0 ? args[0] : "http://127.0.0.1").append('/').append(
					Configuration.get("system.app.map.name"))
					.append("/command/ecAdminExternalAuthenticate?")
					.append("principalId=").append(URLEncoder.encode(args.length > 2 ? args[1] : "superAdmin", "UTF-8"))
					.append("&credential=").append(URLEncoder.encode(args.length > 2 ? args[2] : "CREDENTIAL_PLACEHOLDER", "UTF-8"))
					.toString());
			URLConnection urlConn = urlAuthenticate.openConnection();
			urlConn.setDoOutput(true);
			// Caches are turned off so each run fetches a fresh reply from the server.
			urlConn.setUseCaches(false);
			ApacheDOMParser parser = new ApacheDOMParser(urlConn
					.getInputStream());
			Element root = parser.getRoot();
			// Only the first "user" element is printed; an empty or absent list prints nothing.
			Vector vctTmp = root.getElements("user");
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
			// Any failure is logged at fatal level and main returns normally.
			logger.fatal("异常。", exp);
		}
	}
}
