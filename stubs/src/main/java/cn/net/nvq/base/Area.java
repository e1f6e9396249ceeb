/* Stand-in for the organisation library's Area (not available): written from this project's
 * callers. A region of the hierarchy in the AREAS table (db/schema.sql holds its rows). */
package cn.net.nvq.base;

import java.sql.Types;
import java.util.List;

import org.apache.log4j.Logger;

public class Area {

	private static final Logger logger = Logger.getLogger(Area.class);

	/** The country, the region the provinces lie in. */
	private static final long TOP_ID = 0L;

	private long m_lID = -1L;
	private String m_strName = "";
	private boolean m_bIsValid;

	/**
	 * The country.
	 */
	public Area() {
		this(TOP_ID);
	}

	/**
	 * The region of that id; getID() is -1 when there is none.
	 */
	public Area(long lId) {
		try {
			List<String[]> rows = Organization.query("SELECT AREA_ID,AREA_NAME,IS_VALID FROM AREAS WHERE AREA_ID=?", new String[]{String.valueOf(lId)}, new int[]{Types.INTEGER});
			if (rows.size() > 0)
				set(rows.get(0));
		}
		catch (Exception e) {
			logger.error("读取区域异常：" + lId, e);
		}
	}

	private Area(String[] row) {
		set(row);
	}

	private void set(String[] row) {
		m_lID = Long.parseLong(row[0]);
		m_strName = row[1];
		m_bIsValid = "1".equals(row[2]);
	}

	public long getID() {
		return m_lID;
	}

	public String getName() {
		return m_strName;
	}

	public Area[] getDownArea() {
		return getDown("");
	}

	public Area[] getDownValidArea() {
		return getDown(" AND IS_VALID=1");
	}

	private Area[] getDown(String strFilter) {
		try {
			List<String[]> rows = Organization.query("SELECT AREA_ID,AREA_NAME,IS_VALID FROM AREAS WHERE PARENT_ID=?" + strFilter + " ORDER BY AREA_ID", new String[]{String.valueOf(m_lID)}, new int[]{Types.INTEGER});
			Area[] areas = new Area[rows.size()];
			for (int i = 0; i < areas.length; i++)
				areas[i] = new Area(rows.get(i));
			return areas;
		}
		catch (Exception e) {
			logger.error("读取下级区域异常：" + m_lID, e);
			return new Area[0];
		}
	}

	public boolean isValidArea() {
		return m_bIsValid;
	}
}
