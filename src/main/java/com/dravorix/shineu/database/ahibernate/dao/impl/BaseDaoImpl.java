/*
 * Builds a map from column name to field once, by reflection, in the constructor. A write turns
 * every mapped field into text ContentValues. A read creates a new T for each cursor row through
 * its no-argument constructor and fills fields by column name. update, delete and get all find
 * rows by the @Id column with a bound ? argument, so those methods need an @Id field that also
 * carries @Column.
 */
package com.dravorix.shineu.database.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;
import com.dravorix.shineu.database.ahibernate.dao.BaseDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection DAO for one @Table class: each @Column field is a column of that name, the @Id field
 * the key. Values go to SQLite as ? arguments. Query results are never null.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;
	private Field idField;
	private String idColumn;
	// 列名 -> 字段(含主键)
	private Map<String, Field> columns = new HashMap<String, Field>();

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		// getAnnotation gives null for a class without @Table, so such a class throws
		// NullPointerException here.
		this.tableName = clazz.getAnnotation(Table.class).name();
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			// Makes private fields readable and writable for values and toList.
			field.setAccessible(true);
			columns.put(column.name(), field);
			if (field.isAnnotationPresent(Id.class)) {
				idField = field;
				idColumn = column.name();
			}
		}
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public long insert(T object) {
		return insert(object, false);
	}

	/**
	 * Without insertOrReplace the key is left to SQLite; with it the object's own key is written
	 * and a row with that key is replaced.
	 */
	@Override
	public long insert(T object, boolean insertOrReplace) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// replace writes the object's id and overwrites a row with that key; insert leaves the id
		// out so AUTOINCREMENT picks one. Both return the row id, or -1 on failure.
		return insertOrReplace ? db.replace(tableName, null, values(object, true))
				: db.insert(tableName, null, values(object, false));
	}

	@Override
	public void update(T object) {
		// The key is bound as text, so id 7 becomes "7"; the SET list includes the key column, set
		// to its own value.
		dbHelper.getWritableDatabase().update(tableName, values(object, true), idColumn + " = ?",
				new String[] { String.valueOf(get(idField, object)) });
	}

	@Override
	public void delete(int id) {
		dbHelper.getWritableDatabase().delete(tableName, idColumn + " = ?",
				new String[] { String.valueOf(id) });
	}

	@Override
	public void delete(Integer... ids) {
		for (Integer id : ids) {
			delete(id);
		}
	}

	@Override
	public T get(int id) {
		List<T> list = find(null, idColumn + " = ?", new String[] { String.valueOf(id) }, null,
				null, null, null);
		// Gives the first matching row, or null when no row has that id.
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderLimit, String limit) {
		// orderLimit is passed as the ORDER BY argument and limit as the LIMIT.
		return toList(dbHelper.getReadableDatabase().query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderLimit, limit));
	}

	@Override
	public List<T> rawQuery(String sql, String[] args) {
		// Only result columns whose names match a @Column name reach the objects; other columns
		// are skipped.
		return toList(dbHelper.getReadableDatabase().rawQuery(sql, args));
	}

	@Override
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// Every value is read as a string, and LinkedHashMap keeps the query's column
				// order in each row map.
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * whereString is the WHERE condition on this table, its ? filled from KeyVaule.
	 */
	@Override
	public boolean isExist(String whereString, String[] KeyVaule) {
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, whereString,
				KeyVaule, null, null, null);
		// A null whereString matches every row, so this then reports whether the table has any
		// rows.
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}

	@Override
	public void execSql(String sql, Object[] objects) {
		// execSQL with bind arguments does not take null, so a null array becomes an empty one.
		dbHelper.getWritableDatabase().execSQL(sql, objects == null ? new Object[0] : objects);
	}

	// 字段值按列名放入, withId为false时不含主键; SQLite按列类型把文本转为数值
	private ContentValues values(T object, boolean withId) {
		ContentValues cv = new ContentValues();
		for (Map.Entry<String, Field> entry : columns.entrySet()) {
			if (withId || entry.getValue() != idField) {
				Object value = get(entry.getValue(), object);
				// A null field becomes SQL NULL; others go as text, so an int 3 is sent as "3".
				cv.put(entry.getKey(), value == null ? null : value.toString());
			}
		}
		return cv;
	}

	// 每行生成一个T, 列按@Column名写入字段
	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor; any reflection failure is rethrown as
				// RuntimeException, and finally still closes the cursor.
				T object = clazz.getDeclaredConstructor().newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					Field field = columns.get(cursor.getColumnName(i));
					if (field == null) {
						continue;
					}
					// getInt and getDouble give 0 for NULL columns. Other field types are set from
					// getString, so they must accept a String, or set throws and this turns into a
					// RuntimeException.
					if (field.getType() == int.class) {
						field.setInt(object, cursor.getInt(i));
					} else if (field.getType() == double.class) {
						field.setDouble(object, cursor.getDouble(i));
					} else {
						field.set(object, cursor.getString(i));
					}
				}
				list.add(object);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object get(Field field, Object object) {
		try {
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
