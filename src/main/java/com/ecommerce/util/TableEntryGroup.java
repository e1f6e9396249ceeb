/*
 * Groups configuration entries of a MappingTable under a block of comment lines, keeping the
 * group's own entry list in step with the owner's table. Entries come in through addTableEntry,
 * which refuses null or duplicate control keys before adding to both sides, and the delete methods
 * remove from both. Comment text is trimmed by addComment, and toString writes a '#'-framed header
 * followed by the entries in the order getTableEntry sorts them.
 */
package com.ecommerce.util;

import com.business.b2c.util.StringList;
import com.business.util.ObjectComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 ** This is the public class 配置信息组
 */
public class TableEntryGroup {
	private static final Logger logger = Logger.getLogger(TableEntryGroup.class);

	/** 拥有者。 */
	private MappingTable m_objOwner;

	/** 注释。 */
	private StringList   m_lstComment = new StringList();

	/** 列表。 */
	private List         m_lstTableEntry = new ArrayList();

	/**
	 ** This is the constructor of the class TableEntryGroup
	 */
	public TableEntryGroup(MappingTable objOwner)
	{
		m_objOwner = objOwner;
	}

	/**
	*加入注释。
	*
	*@param 	strComment	要加入的注释字符串。
	*
	*/
	public final void addComment(String strComment)
	{

		if(strComment != null)
		{
			int i = strComment.length();

			if(i > 0)
			{
				StringBuffer buffer = new StringBuffer(strComment);

				// One leading '#' is removed, together with the space after it if there is one;
				// e.g. "# load ##" becomes "load ##" and i drops from 9 to 7.
				if(buffer.charAt(0) == '#')
				{
					if((i > 1) && (buffer.charAt(1) == ' '))
					{
						buffer.delete(0, 2);
						i -= 2;
					}
					else
					{
						buffer.delete(0, 1);
						i--;
					}
				}

				// i now points at the last character; in the example it goes to 6, and the loop
				// deletes indices 6, 5 and 4 before stopping at 'd', leaving "load".
				i--;

				for(; i >= 0; i--)
				{
					char c;

					if(((c = buffer.charAt(i)) == ' ') || (c == '\t') || (c == '#'))
					{
						buffer.delete(i, i + 1);
					}
					else
					{
						break;
					}
				}

				// A line made only of markers, such as "#" or "# ##", ends up empty and is not
				// stored.
				if(buffer.length() > 0)
				{
					m_lstComment.add(buffer);
				}
			}
		}
	}

	/**
	*加入一个新的配置信息项。
	*<pre>
	*说明：不允许同一个配置文件中配置有相同的控制字。
	*</pre>
	*@param 	newTableEntry	要加入的新的配置信息项。
	*
	*/
	public boolean addTableEntry(TableEntry newTableEntry)
	{
		// A null entry or one without a control key is logged and refused; the line number appears
		// only when it is positive.
		if((newTableEntry == null) || (newTableEntry.getControlKey() == null))
		{
			logger.fatal("试图增加无效的" +
						 (((newTableEntry != null) && (newTableEntry.getLineNumber() > 0))
						  ? ("第" + newTableEntry.getLineNumber() + "行")
						  : "") + "Mapping条目：" + newTableEntry);

			return false;
		}

		// Duplicates are checked against the whole owner table, so a key used in any group is
		// refused; the existing entry is looked up only to describe both lines in the log.
		if(m_objOwner.hasEntry(newTableEntry.getControlKey()))
		{
			TableEntry objExistEntry = m_objOwner.getEntryByControlKey(newTableEntry.getControlKey());

			if(objExistEntry == null)
			{
				objExistEntry = m_objOwner.getEntry(newTableEntry.getControlKey());
			}

			logger.fatal("Mapping条目：" + newTableEntry.getControlKey() + "已经存在！\r\n" +
						 "已存在" + ((objExistEntry.getLineNumber() > 0)
									 ? ("第" + objExistEntry.getLineNumber() + "行")
									 : "") + "条目数据：" + objExistEntry.toString() + "\r\n" +
						 ((newTableEntry.getLineNumber() > 0)
						  ? ("第" + newTableEntry.getLineNumber() + "行")
						  : "") + "重复条目数据：" + newTableEntry.toString());

			return false;
		}

		// Both the local list and the owner are updated, since the delete methods remove from
		// both.
		m_lstTableEntry.add(newTableEntry);
		m_objOwner.addTableEntry(newTableEntry);

		return true;
	}

	/**
	*删除本配置组。
	*
	*/
	public boolean delete()
	{
		if(m_objOwner != null)
		{
			return (m_objOwner.deleteTableEntryGroup(this) != null);
		}

		else
		{
			return false;
		}
	}

	/**
	*删除指定序号的配置信息项。
	*
	*@param 	index	要删除的配置信息项的序号。
	*
	*
	*/
	public TableEntry deleteTableEntry(int index)
	{
		// An out-of-range index returns null instead of throwing; indexes follow the list's
		// current order, which getTableEntry re-sorts.
		if((index < 0) || (m_lstTableEntry.size() <= index))
		{
			return null;
		}

		TableEntry objEntry = ((TableEntry)m_lstTableEntry.remove(index));

		if(objEntry != null)
		{
			m_objOwner.deleteTableEntry(objEntry.getControlKey(), objEntry.getDynamicEntryPattern());
			return objEntry;
		}

		else
		{
			return null;
		}
	}

	/**
	*删除指定的配置信息项。
	*
	*@param 	objEntry	要删除的配置信息项。
	*
	*/
	public TableEntry deleteTableEntry(TableEntry objEntry)
	{
		if(objEntry == null)
		{
			return null;
		}

		// This overload removes the entry from this group's list and from the owner's table.
		if(m_lstTableEntry.remove(objEntry))
		{
			m_objOwner.deleteTableEntry(objEntry.getControlKey(), objEntry.getDynamicEntryPattern());
			return objEntry;
		}

		else
		{
			return null;
		}
	}

	/**
	*获取本配置组的注释。
	*
	*/
	public StringList getComment()
	{
		return (StringList)m_lstComment.clone();
	}

	/**
	*获取本配置组的拥有者。
	*
	*/
	public final MappingTable getMappingTable()
	{
		return m_objOwner;
	}

	/**
	*获取本配置组的所有配置信息项。
	*
	*/
	public synchronized TableEntry[] getTableEntry()
	{
		// Sorts the shared list in place by each entry's getKey value, so index-based deletes see
		// the new order afterwards.
		Collections.sort(this.m_lstTableEntry, new ObjectComparator(new TableEntry(null, null), "getKey", String.class, false));

		return (TableEntry[])m_lstTableEntry.toArray(new TableEntry[0]);
	}

	/**
	*获取本配置组的配置信息项列表大小。
	*
	*@return int m_lstTableEntry.size();
	*
	*/
	public int getTableEntrySize()
	{
		return m_lstTableEntry.size();
	}

	/**
	*<pre>
	*说明：这是测试函数，严禁在应用中调用。
	*</pre>
	*@param 	args[]	命令行参数。
	*
	*/
	public static void main(String args[]) throws IOException
	{

		// Given a mapping file path, it loads the table, adds a group, fills one entry, adds it
		// and logs whether saving worked; with no arguments it does nothing.
		if(args.length > 0)
		{
			File file = new File(args[0]);

			MappingTable m_objMappingTable = new MappingTable(file);

			Logger logger = Logger.getLogger(TableEntryGroup.class.getName());
			TableEntryGroup group = m_objMappingTable.addTableEntryGroup("测试");

			TableEntry entry = new TableEntry(group, null);

			entry.setTableEntry("/ecTestSearch2", "net.pthl.dadianxiuding.command.FeedBackCommand", "searchAll", true, false, false, "TEST", null, "ecError", null, null, null);

			new TableEntry(group, "/ecTestSearch1 = net.pthl.dadianxiuding.command.FeedBackCommand, searchAll, true, , /jsp/test/feed_back_list.jsp");
			group.addTableEntry(entry);

			boolean result = m_objMappingTable.save();
			logger.info(("保存：" + (result
									? "成功"
									: "失败")));
		}
	}

	/**
	*设置注释。
	*
	*@param 	comment	注释列表。
	*
	*/
	public void setComment(StringList comment)
	{
		// Clearing first means null removes all comments; each line passes through addComment, so
		// it gets the same trimming.
		m_lstComment.clear();

		if(comment != null)
		{
			int size = comment.size();

			for(int i = 0; i < size; i++)
			{
				addComment(comment.getString(i));
			}
		}
	}

	/**
	*
	*@return String
	*
	*/
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(4000);
		TableEntry[] entries = getTableEntry();

		// 87 '#' characters frame the comment lines; a group with no comments still gets a single
		// "#" line between the frames.
		for(int i = 0; i < 87; i++)
		{
			buffer.append('#');
		}

		buffer.append("\r\n");

		int size;

		if((m_lstComment != null) && ((size = m_lstComment.size()) > 0))
		{
			for(int i = 0; i < size; i++)
			{
				buffer.append("# ").append(m_lstComment.getString(i)).append("\r\n");
			}
		}

		else
		{
			buffer.append("#\r\n");
		}

		for(int i = 0; i < 87; i++)
		{
			buffer.append('#');
		}

		buffer.append("\r\n");

		size = entries.length;

		for(int i = 0; i < size; i++)
		{
			buffer.append(entries[i]).append("\r\n");
		}

		return buffer.toString();
	}
}
