package com.dravorix.shineu.database.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;
import com.dravorix.shineu.database.ahibernate.dao.BaseDao;
import com.dravorix.shineu.tools.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reflection DAO for one @Table class. Values always go to SQLite as ? arguments; table and
 * column names come from the annotations. Read methods never return null: on an SQL error they
 * log it and return an empty result. The helper's database is opened once and kept open, since
 * it is shared.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
	private String TAG = "BaseDaoImpl";
	private SQLiteOpenHelper dbHelper;
	private SQLiteDatabase db;
	private Class<T> clazz;
	private String tableName;
	private Field idField;
	private String idColumn;
	// 非主键列: 列名 -> 字段
	private Map<String, Field> columns = new LinkedHashMap<String, Field>();
	// 所有列(含主键), 小写列名 -> 字段, 用于读取游标
	private Map<String, Field> lowerColumns = new HashMap<String, Field>();

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		Table table = clazz.getAnnotation(Table.class);
		this.tableName = table != null ? table.name() : clazz.getSimpleName();
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				boolean isId = field.isAnnotationPresent(Id.class);
				if (Modifier.isStatic(field.getModifiers()) || (column == null && !isId)) {
					continue;
				}
				field.setAccessible(true);
				String name = column != null ? column.name() : field.getName();
				if (isId) {
					idField = field;
					idColumn = name;
				} else {
					columns.put(name, field);
				}
				lowerColumns.put(name.toLowerCase(Locale.US), field);
			}
		}
	}

	private synchronized SQLiteDatabase getDb() {
		if (db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public long insert(T object) {
		return insert(object, false);
	}

	@Override
	public long insert(T object, boolean insertOrReplace) {
		try {
			ContentValues cv = toContentValues(object);
			if (insertOrReplace) {
				Object id = getId(object);
				if (id != null && !(id instanceof Number && ((Number) id).longValue() == 0)) {
					putValue(cv, idColumn, id);
				}
				return getDb().insertWithOnConflict(tableName, null, cv,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			return getDb().insert(tableName, null, cv);
		} catch (Exception e) {
			Logger.e(TAG + "---insert " + tableName + ": " + e);
			return -1;
		}
	}

	@Override
	public void update(T object) {
		if (!checkId()) {
			return;
		}
		Object id = getId(object);
		if (id == null) {
			Logger.e(TAG + "---update: " + tableName + " object has no id");
			return;
		}
		try {
			getDb().update(tableName, toContentValues(object), idColumn + " = ?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Logger.e(TAG + "---update " + tableName + ": " + e);
		}
	}

	@Override
	public void delete(int id) {
		if (!checkId()) {
			return;
		}
		try {
			getDb().delete(tableName, idColumn + " = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Logger.e(TAG + "---delete " + tableName + ": " + e);
		}
	}

	@Override
	public void delete(Integer... ids) {
		if (ids == null || ids.length == 0 || !checkId()) {
			return;
		}
		List<String> args = new ArrayList<String>();
		for (Integer id : ids) {
			if (id != null) {
				args.add(String.valueOf(id));
			}
		}
		SQLiteDatabase database = getDb();
		database.beginTransaction();
		try {
			// 分批, 避免超过SQLite参数个数上限
			for (int start = 0; start < args.size(); start += 500) {
				List<String> part = args.subList(start, Math.min(start + 500, args.size()));
				StringBuilder in = new StringBuilder();
				for (int i = 0; i < part.size(); ++i) {
					in.append(i == 0 ? "?" : ",?");
				}
				database.delete(tableName, idColumn + " in (" + in + ")",
						part.toArray(new String[part.size()]));
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.e(TAG + "---delete " + tableName + ": " + e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public T get(int id) {
		if (!checkId()) {
			return null;
		}
		List<T> list = find(null, idColumn + " = ?", new String[] { String.valueOf(id) },
				null, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderLimit, String limit) {
		Cursor cursor = null;
		try {
			cursor = getDb().query(tableName, columns, selection, selectionArgs, groupBy,
					having, orderLimit, limit);
			return toList(cursor);
		} catch (Exception e) {
			Logger.e(TAG + "---find " + tableName + ": " + e);
			return new ArrayList<T>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<T> rawQuery(String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, args);
			return toList(cursor);
		} catch (Exception e) {
			Logger.e(TAG + "---rawQuery [" + sql + "]: " + e);
			return new ArrayList<T>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		try {
			cursor = getDb().rawQuery(sql, selectionArgs);
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (int i = 0; i < names.length; ++i) {
					map.put(names[i], cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? null
							: cursor.getString(i));
				}
				list.add(map);
			}
		} catch (Exception e) {
			Logger.e(TAG + "---query2MapList [" + sql + "]: " + e);
			list.clear();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * whereString is the WHERE condition (with or without the leading "where"; empty means any
	 * row); a full "select ..." statement is also accepted and run as it is.
	 */
	@Override
	public boolean isExist(String whereString, String[] KeyVaule) {
		String where = whereString == null ? "" : whereString.trim();
		Cursor cursor = null;
		try {
			if (where.matches("(?is)^select\\s.*")) {
				cursor = getDb().rawQuery(where, KeyVaule);
			} else {
				where = where.replaceFirst("(?i)^where\\s+", "");
				cursor = getDb().query(tableName, null, where.length() > 0 ? where : null,
						KeyVaule, null, null, null, "1");
			}
			return cursor.moveToFirst();
		} catch (Exception e) {
			Logger.e(TAG + "---isExist " + tableName + " [" + whereString + "]: " + e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void execSql(String sql, Object[] objects) {
		try {
			if (objects == null || objects.length == 0) {
				getDb().execSQL(sql);
			} else {
				getDb().execSQL(sql, objects);
			}
		} catch (Exception e) {
			Logger.e(TAG + "---execSql [" + sql + "]: " + e);
		}
	}

	private boolean checkId() {
		if (idColumn == null) {
			Logger.e(TAG + "---" + clazz.getName() + " has no @Id field");
		}
		return idColumn != null;
	}

	private Object getId(T object) {
		try {
			return idField == null ? null : idField.get(object);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// 所有非主键列的值
	private ContentValues toContentValues(T object) {
		ContentValues cv = new ContentValues();
		try {
			for (Map.Entry<String, Field> entry : columns.entrySet()) {
				putValue(cv, entry.getKey(), entry.getValue().get(object));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static void putValue(ContentValues cv, String key, Object value) {
		if (value == null) {
			cv.putNull(key);
		} else if (value instanceof Integer) {
			cv.put(key, (Integer) value);
		} else if (value instanceof Long) {
			cv.put(key, (Long) value);
		} else if (value instanceof Double) {
			cv.put(key, (Double) value);
		} else if (value instanceof Float) {
			cv.put(key, (Float) value);
		} else if (value instanceof Short) {
			cv.put(key, (Short) value);
		} else if (value instanceof Byte) {
			cv.put(key, (Byte) value);
		} else if (value instanceof Boolean) {
			cv.put(key, (Boolean) value);
		} else if (value instanceof byte[]) {
			cv.put(key, (byte[]) value);
		} else {
			cv.put(key, value.toString());
		}
	}

	// 每行生成一个新的T, 列名与@Column名匹配(不区分大小写), 匹配不到的列跳过
	private List<T> toList(Cursor cursor) throws Exception {
		List<T> list = new ArrayList<T>();
		Constructor<T> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		String[] names = cursor.getColumnNames();
		Field[] fields = new Field[names.length];
		for (int i = 0; i < names.length; ++i) {
			fields[i] = lowerColumns.get(names[i].toLowerCase(Locale.US));
		}
		while (cursor.moveToNext()) {
			T object = constructor.newInstance();
			for (int i = 0; i < names.length; ++i) {
				if (fields[i] != null) {
					setValue(object, fields[i], cursor, i);
				}
			}
			list.add(object);
		}
		return list;
	}

	private static void setValue(Object object, Field field, Cursor cursor, int i)
			throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(i)) {
			if (!type.isPrimitive()) {
				field.set(object, null);
			}
		} else if (type == int.class || type == Integer.class) {
			field.set(object, cursor.getInt(i));
		} else if (type == long.class || type == Long.class) {
			field.set(object, cursor.getLong(i));
		} else if (type == double.class || type == Double.class) {
			field.set(object, cursor.getDouble(i));
		} else if (type == float.class || type == Float.class) {
			field.set(object, cursor.getFloat(i));
		} else if (type == short.class || type == Short.class) {
			field.set(object, cursor.getShort(i));
		} else if (type == byte.class || type == Byte.class) {
			field.set(object, (byte) cursor.getInt(i));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(object, cursor.getInt(i) != 0);
		} else if (type == String.class) {
			field.set(object, cursor.getString(i));
		} else if (type == byte[].class) {
			field.set(object, cursor.getBlob(i));
		} else {
			Logger.d("BaseDaoImpl---unsupported field type " + type + " for " + field.getName());
		}
	}
}
