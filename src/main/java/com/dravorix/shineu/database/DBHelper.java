/*
 * Opens the database named by the caller through MyDBHelper at version 1 and always registers all
 * four entity classes, so each DAO that builds one sees the same set of tables whichever entity it
 * serves.
 */
package com.dravorix.shineu.database;

import android.content.Context;

import com.dravorix.shineu.database.ahibernate.util.MyDBHelper;
import com.dravorix.shineu.database.entity.BmiEntity;
import com.dravorix.shineu.database.entity.BmrEntity;
import com.dravorix.shineu.database.entity.WaistEntity;
import com.dravorix.shineu.database.entity.WeightEntity;

public class DBHelper extends MyDBHelper {
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { BmiEntity.class, BmrEntity.class,
			WaistEntity.class, WeightEntity.class };

	public DBHelper(Context context, String dbname) {
		super(context, dbname, null, DBVERSION, clazz);
	}
}
