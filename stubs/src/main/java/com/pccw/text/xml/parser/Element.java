/* Stand-in for the XML reader library's Element (not available): written from this project's
 * callers, over an element of the JDK's DOM (org.w3c.dom). */
package com.pccw.text.xml.parser;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * An element of a document read by ApacheDOMParser: its child elements by tag name, and its text.
 */
public class Element {

	private final org.w3c.dom.Element m_objElement;

	Element(org.w3c.dom.Element objElement) {
		m_objElement = objElement;
	}

	/** The first child element with that tag name, or null when there is none. */
	public Element getElement(String strTagName) {
		for (Node node = m_objElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(strTagName)) {
				return new Element((org.w3c.dom.Element) node);
			}
		}
		return null;
	}

	/** The child elements with that tag name, in document order (Elements; empty when none). */
	public Vector getElements(String strTagName) {
		Vector vctElements = new Vector();
		for (Node node = m_objElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(strTagName)) {
				vctElements.addElement(new Element((org.w3c.dom.Element) node));
			}
		}
		return vctElements;
	}

	/** The element's text: the text of everything inside it, entities resolved. */
	public String getValue() {
		return m_objElement.getTextContent();
	}
}
