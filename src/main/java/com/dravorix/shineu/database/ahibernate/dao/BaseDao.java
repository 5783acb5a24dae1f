package com.dravorix.shineu.database.ahibernate.dao;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 * Data access for one entity type T; SQL that takes arguments fills each ? placeholder from the
 * array, in order.
 */
public interface BaseDao<T> {

	long insert(T object);
	
	long insert(T object, boolean insertOrReplace);

	void update(T object);

	void delete(int id);

	void delete(Integer... ids);

	T get(int id);

	List<T> find();
	
	List<T> rawQuery(String sql,String[] args);
	
	/**
	 * 查询数据结果
	 * 
	 * @param sql
	 * @param selectionArgs
	 *            查询条件中?内容的值
	 * @return List<Map<String, String>> 返回数据结果
	 * */
	List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);

	SQLiteOpenHelper getDbHelper();
	
	/**
	 * 检查是否存在此记录
	 * @param whereString
	 * @param KeyVaule
	 * @return
	 */
	boolean isExist(String whereString,String[] KeyVaule);
	
	 
	/**
	 * 执行SQL语句
	 * @param sql SQL语句
	 * @param objects SQL语句参数
	 */
	public void execSql(String sql, Object[] objects) ;

	/**
	 * Arguments go in the order columns, selection, selectionArgs, groupBy, having, orderLimit,
	 * limit.
	 */
	List<T> find(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderLimit, String limit);

}
