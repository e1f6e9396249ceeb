/* Stand-in for the business library's LinkedListNode (not available): written from this project's callers. */
package com.business.b2c.util;

import java.io.Serializable;

/**
 * A node of the intrusive doubly linked list LinkedList. A subclass may be its own payload
 * (CommandInfo passes null): getObject() then gives the node itself.
 */
public class LinkedListNode implements Serializable
{
	private static final long serialVersionUID = 1L;
	Object m_objObject;
	LinkedListNode m_objNext;
	LinkedListNode m_objPrevious;

	public LinkedListNode(Object objObject, LinkedListNode objNext, LinkedListNode objPrevious)
	{
		m_objObject = objObject;
		m_objNext = objNext;
		m_objPrevious = objPrevious;
	}

	public LinkedListNode getNext()
	{
		return m_objNext;
	}

	/**
	 * The payload, or this node when it has none.
	 */
	public Object getObject()
	{
		return m_objObject != null ? m_objObject : this;
	}

	/**
	 * Unlinks this node from its list. Its next link is kept, so a reader standing on it can still
	 * walk on.
	 */
	public void remove()
	{
		if (m_objPrevious == null)
			return;
		m_objPrevious.m_objNext = m_objNext;
		if (m_objNext != null)
			m_objNext.m_objPrevious = m_objPrevious;
		m_objPrevious = null;
	}
}
