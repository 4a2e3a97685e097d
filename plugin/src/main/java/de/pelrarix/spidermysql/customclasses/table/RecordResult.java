package de.pelrarix.spidermysql.customclasses.table;

import de.pelrarix.spidermysql.customclasses.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All rows of a result, read at once. Each getter gives one entry per row.
 */
public class RecordResult {
	
	private Map<String, List<Object>> columns = new TreeMap<String, List<Object>>(String.CASE_INSENSITIVE_ORDER);
	private int size;
	
	/**
	 * A null result (the query failed) has no rows.
	 */
	public RecordResult(ResultSet resultSet) {
		if (resultSet == null) {
			return;
		}
		try {
			int count = resultSet.getMetaData().getColumnCount();
			for (int i = 1; i <= count; i++) {
				columns.put(resultSet.getMetaData().getColumnLabel(i), new ArrayList<Object>());
			}
			while (resultSet.next()) {
				for (int i = 1; i <= count; i++) {
					columns.get(resultSet.getMetaData().getColumnLabel(i)).add(resultSet.getObject(i));
				}
				size++;
			}
			resultSet.getStatement().close();
		} catch (SQLException e) {
			ConnectionManager.handleException(e, false);
		}
	}
	
	public int getSize() {
		return size;
	}
	
	public Object[] getObject(String column) {
		return columns.containsKey(column) ? columns.get(column).toArray() : new Object[size];
	}
	
	public String[] getString(String column) {
		Object[] objects = getObject(column);
		String[] ret = new String[objects.length];
		for (int i = 0; i < objects.length; i++) {
			ret[i] = objects[i] == null ? null : objects[i].toString();
		}
		return ret;
	}
	
	/**
	 * The first row's value, or null without rows.
	 */
	public String getFirstString(String column) {
		return size == 0 ? null : getString(column)[0];
	}
}
