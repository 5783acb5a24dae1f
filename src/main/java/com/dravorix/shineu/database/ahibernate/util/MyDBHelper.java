/*
 * Builds a CREATE TABLE statement for each model class from its @Column fields and runs them all
 * when the database is first made. On a version change it drops each model's table by its @Table
 * name and runs onCreate again.
 */
package com.dravorix.shineu.database.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravorix.shineu.database.ahibernate.annotation.Column;
import com.dravorix.shineu.database.ahibernate.annotation.Id;
import com.dravorix.shineu.database.ahibernate.annotation.Table;
import com.dravorix.shineu.tools.Logger;

import java.lang.reflect.Field;

/**
 * Creates one table per model class from its @Table/@Column/@Id annotations; an upgrade drops
 * every model's table and creates them again (stored data is lost).
 */
public class MyDBHelper extends SQLiteOpenHelper {
	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
			int version, Class<?>[] models) {
		super(context, dbName, factory, version);
		this.modelClasses = models;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			// A model with @Id @Column int id and @Column double weight gives "CREATE TABLE t (id
			// INTEGER PRIMARY KEY AUTOINCREMENT, weight REAL)".
			String sql = getCreateSql(clazz);
			Logger.i("MyDBHelper---onCreate---" + sql);
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			// IF EXISTS keeps the drop from failing for a model whose table was never made.
			db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
		}
		onCreate(db);
	}

	// int -> INTEGER, double -> REAL, 其他 -> TEXT; @Id为自增主键
	private static String getCreateSql(Class<?> clazz) {
		StringBuilder cols = new StringBuilder();
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			// The comma goes only between columns, never before the first.
			if (cols.length() > 0) {
				cols.append(", ");
			}
			cols.append(column.name()).append(' ');
			// @Id is checked first, so the key is always the autoincrement INTEGER whatever the
			// field's type; a field with @Id but without @Column gets no column.
			if (field.isAnnotationPresent(Id.class)) {
				cols.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (field.getType() == int.class) {
				cols.append("INTEGER");
			} else if (field.getType() == double.class) {
				cols.append("REAL");
			} else {
				cols.append("TEXT");
			}
		}
		return "CREATE TABLE " + clazz.getAnnotation(Table.class).name() + " (" + cols + ")";
	}
}
