/* Stand-in for the business library's LinkedList (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.Serializable;

/**
 * Intrusive doubly linked list: the nodes are the elements. It is circular around a header node,
 * which marks the end. Callers synchronise on the list when they change it.
 */
public class LinkedList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final LinkedListNode m_objHeader;

	public LinkedList()
	{
		m_objHeader = new LinkedListNode(null, null, null);
		m_objHeader.m_objNext = m_objHeader;
		m_objHeader.m_objPrevious = m_objHeader;
	}

	/**
	 * The first node, or null when the list is empty.
	 */
	public LinkedListNode getFirst()
	{
		return m_objHeader.m_objNext == m_objHeader ? null : m_objHeader.m_objNext;
	}

	/**
	 * Links objNode at the tail.
	 */
	public void addLast(LinkedListNode objNode)
	{
		objNode.m_objNext = m_objHeader;
		objNode.m_objPrevious = m_objHeader.m_objPrevious;
		m_objHeader.m_objPrevious.m_objNext = objNode;
		m_objHeader.m_objPrevious = objNode;
	}

	/**
	 * True for null and for the end marker, where a walk over the list stops.
	 */
	public boolean isInvalidNode(LinkedListNode objNode)
	{
		return objNode == null || objNode == m_objHeader;
	}
}
