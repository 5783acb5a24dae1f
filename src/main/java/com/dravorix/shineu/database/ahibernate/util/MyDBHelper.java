package com.dravorix.shineu.database.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;
import com.dravorix.shineu.tools.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates one table per model class from its @Table/@Column/@Id annotations; an upgrade drops
 * every model's table and creates them again (stored data is lost).
 */
public class MyDBHelper extends SQLiteOpenHelper {
	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
			int version, Class<?>[] models) {
		super(context, dbName, factory, version);
		this.modelClasses = models == null ? new Class<?>[0] : models.clone();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			String sql = getCreateSql(clazz);
			Logger.i("MyDBHelper---onCreate---" + sql);
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
		}
		onCreate(db);
	}

	private static String getTableName(Class<?> clazz) {
		Table table = clazz.getAnnotation(Table.class);
		return table != null ? table.name() : clazz.getSimpleName();
	}

	// CREATE TABLE from the annotated fields (superclass fields first)
	private static String getCreateSql(Class<?> clazz) {
		StringBuilder cols = new StringBuilder();
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Column column = field.getAnnotation(Column.class);
				boolean isId = field.isAnnotationPresent(Id.class);
				if (column == null && !isId) {
					continue;
				}
				if (cols.length() > 0) {
					cols.append(", ");
				}
				cols.append(column != null ? column.name() : field.getName()).append(' ');
				if (isId) {
					cols.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else if (column.type().length() > 0) {
					cols.append(column.type());
				} else {
					cols.append(getColumnType(field.getType()));
				}
			}
		}
		return "CREATE TABLE IF NOT EXISTS " + getTableName(clazz) + " (" + cols + ")";
	}

	private static String getColumnType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == short.class || type == Short.class
				|| type == byte.class || type == Byte.class || type == boolean.class
				|| type == Boolean.class) {
			return "INTEGER";
		} else if (type == double.class || type == Double.class || type == float.class
				|| type == Float.class) {
			return "REAL";
		} else if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
