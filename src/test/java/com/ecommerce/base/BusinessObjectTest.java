/*
 * Tests the BaseData and BaseCatalog business objects against the application's database and
 * checks each change through the records it leaves in SYSTEMLOGS. Data items are created, changed,
 * saved, copied to provider "shopB" and deleted. Categories are built into a tree, moved to
 * another parent and checked through their up ids, down ids and data ids.
 */
package com.ecommerce.base;

import static com.ecommerce.WebAppRunner.query;
import static com.ecommerce.WebAppRunner.update;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ecommerce.WebAppRunner;

/**
 * The business-object wrappers (BaseData, BaseCatalog) over the business library's stand-in, in
 * the application's database, with their change log written through SystemLog to SYSTEMLOGS.
 * Provider "" is the application's own connection; "shopB" has no settings of its own, so it
 * reaches the same database through its own pool.
 */
public class BusinessObjectTest {

	@BeforeClass
	public static void start() throws Exception {
		// Starts the web application first so its in-memory database exists before any object
		// reads it.
		WebAppRunner.base();
	}

	/** The message of the change-log record of that action whose message starts so. */
	private static String logged(int actionId, String start) throws Exception {
		// LIKE with the prefix plus % and LOG_ID DESC give the newest matching record; the result
		// is null when none matches.
		return query("SELECT MESSAGE FROM SYSTEMLOGS WHERE LOG_TYPE=? AND MESSAGE LIKE ? ORDER BY LOG_ID DESC", actionId, start + "%");
	}

	@Test
	public void aDataItemIsChangedSavedCopiedAndDeletedWithItsChangeLog() throws Exception {
		long id = new BaseData("").createData(2, 0, "样品");
		assertTrue(id > 0);
		BaseData item = new BaseData("", id, true);
		item.setClassBaseActionID(1000);
		item.setClassShowName("样品数据");
		Map<String, String> labels = new HashMap<>();
		labels.put("color", "颜色");
		item.setPropNameMap(labels);
		assertTrue(item.setProp("color", "红"));
		assertTrue(item.setPropInt("weight", 5));
		// Changes stay in the object until save: a fresh read still has no color, returned as an
		// empty string.
		assertEquals("", new BaseData("", id).getPropString("color"));
		assertTrue(item.save());

		BaseData read = new BaseData("", id);
		assertEquals("样品", read.getName(0));
		assertEquals("红", read.getPropString("color"));
		assertEquals(5, read.getPropInt("weight", 0));

		BaseData copy = item.copyTo("shopB");
		assertNotEquals(id, copy.getID());
		assertEquals("红", copy.getPropString("color"));
		assertTrue(item.delete());
		assertEquals(-1, new BaseData("", id).getID());
		assertEquals("红", new BaseData("shopB", copy.getID()).getPropString("color"));

		// Fields are joined by @&#: the id, the show name, the label 颜色 from the label map, the
		// empty old value and the new value 红.
		assertEquals(id + "@&#样品数据@&#颜色@&#@&#红", logged(1102, id + "@&#"));
		assertEquals(id + "@&#样品数据@&#复制对象到@&#" + id + "@&#shopB-" + copy.getID(), logged(1017, id + "@&#"));
		assertEquals(id + "@&#样品数据@&#删除对象操作@&#@&#", logged(1002, id + "@&#"));
		// weight has no label in the map, and the test expects no record that mentions it.
		assertEquals("0", query("SELECT COUNT(*) FROM SYSTEMLOGS WHERE MESSAGE LIKE ?", "%weight%"));
	}

	@Test
	public void categoriesFormATreeHoldDataItemsAndLogAMoveByTheUpIds() throws Exception {
		BaseCatalog maker = new BaseCatalog("");
		Hashtable<String, String> props = new Hashtable<>();
		props.put("code", "A");
		long top = maker.createCatalog(0, "总类", "", "T", -1, -1, 1, props, 2);
		long sub = maker.createCatalog(top, "子类", "", "T", -1, -1, 1, null, 2);
		long other = maker.createCatalog(0, "他类", "", "T", -1, -1, 1, null, 2);
		long data = new BaseData("").createData(2, sub, "条目");
		assertEquals("A", new BaseCatalog("", top).getPropString("code"));

		BaseCatalog moved = new BaseCatalog("", sub, true);
		moved.setClassBaseActionID(5000);
		moved.setClassShowName("类别");
		assertArrayEquals(new long[] { top, sub }, moved.getAllUpID(true));
		assertArrayEquals(new long[] { data }, moved.getDataIDs());
		assertArrayEquals(new long[] { sub }, new BaseCatalog("", top).findDownIDs(0, null));

		// An up id with no category behind it is refused, and sub keeps top as its parent.
		assertFalse(moved.setUp(Integer.MAX_VALUE));
		assertTrue(moved.setUp(other));
		assertTrue(moved.setPropString("code", "B"));
		assertTrue(moved.save());
		assertEquals(other, new BaseCatalog("", sub).getUpID());
		assertEquals("B", new BaseCatalog("", sub).getPropString("code"));
		assertArrayEquals(new long[] { sub }, maker.search(other, new LinkedList<>()));
		// The move is logged once: sub, the show name, the fixed label, then the old up id top and
		// the new up id other.
		assertEquals("1", query("SELECT COUNT(*) FROM SYSTEMLOGS WHERE LOG_TYPE=5013 AND MESSAGE=?", sub + "@&#类别@&#当前对象的上级ID@&#" + top + "@&#" + other));
		// other now holds sub, so the test expects its delete to fail.
		assertFalse(new BaseCatalog("", other).delete());
	}
}
