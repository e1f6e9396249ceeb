/* Stand-in for the XML reader library's ApacheDOMParser (not available): written from this
 * project's callers, over the JDK's own DOM parser (javax.xml.parsers). */
package com.pccw.text.xml.parser;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a whole XML document from a stream. No DTD or other outside file is fetched while
 * reading.
 */
public class ApacheDOMParser {

	private final Element m_objRoot;

	/** Reads the document; a stream that is not well-formed XML throws. */
	public ApacheDOMParser(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Errors reach the caller as the exception alone, without the parser's own report on the console.
		builder.setErrorHandler(new DefaultHandler() {
			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		m_objRoot = new Element(builder.parse(in).getDocumentElement());
	}

	/** The document's outermost element. */
	public Element getRoot() {
		return m_objRoot;
	}
}
