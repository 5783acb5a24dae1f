/*
 * DAO for table_bmr built on BaseDaoImpl, each instance opening its own DBHelper on the database
 * the caller names. insertOrUpdateBmrList merges incoming rows by date, and getBmrs reads a date
 * window and wraps the rows in a JSON object with a flag that is true when fewer than 30 rows were
 * found. Both go through getBmrByDate or rawQuery, with SQL built by joining int values into the
 * text.
 */
package com.dravorix.shineu.database.impl;

import android.content.Context;

import com.dravorix.shineu.database.DBHelper;
import com.dravorix.shineu.database.ahibernate.dao.impl.BaseDaoImpl;
import com.dravorix.shineu.database.entity.BmrEntity;
import com.dravorix.shineu.httpaction.HttpHelper;
import com.dravorix.shineu.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: BmrImpl
 * @Description: Bmr
 * 
 */
public class BmrImpl extends BaseDaoImpl<BmrEntity> {
	private String TAG = "BmrImpl";
	private String name = "user_name";
	private Context context;

	public BmrImpl(Context context, String name) {
		super(new DBHelper(context, name), BmrEntity.class);
		this.name = name;
		this.context = context;
	}

	/**
	 * Each element costs one lookup by date, and a date already stored is left as it is; if one
	 * date appears twice in the list, only the first is inserted, because that insert makes the
	 * later lookup match.
	 */
	public void insertOrUpdateBmrList(List<BmrEntity> list) {
		Logger.i(TAG + "---insertOrUpdateBmrList");
		for (int i = 0; i < list.size(); ++i) {
			BmrEntity temp = getBmrByDate(list.get(i).getDate());
			if (temp == null) {
				insert(list.get(i));
			}
		}
	}

	public JSONObject getBmrs(long time, int num) {
		Logger.i(TAG + "---getBmrs");
		boolean ifrequest;
		List<BmrEntity> data = new ArrayList<BmrEntity>();

		// Rows are kept when rate <= date < now and come back newest first; HttpHelper derives
		// both bounds from time and num.
		int now = HttpHelper.forrmatTimeToInt(time);
		int rate = HttpHelper.getFormerNum(time, num);
		String sql = "select * from table_bmr where date < " + now + " and  date>=" + rate
				+ " order by date desc ";
		List<BmrEntity> list = rawQuery(sql, null);
		Logger.i(TAG + "---sql---" + sql);

		Logger.i(TAG + "---list" + list);

		// Both branches keep every row found, and only ifrequest differs: 12 rows give true, while
		// 30 or more give false.
		int LIMIT = 30;
		if (list.size() < LIMIT) {// 本地数据不足LIMIT条,ifrequest为true
			ifrequest = true;
			data.addAll(list);
		} else {
			ifrequest = false;// 本地数据足够,ifrequest为false
			data.addAll(list);
		}

		JSONObject object = new JSONObject();
		try {
			object.put("ifrequest", ifrequest);
			object.put("data", data);
			object.put("finish", true);
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}

		return object;
	}

	public BmrEntity getBmrByDate(int date) {
		// Returns the first row whose date matches exactly, or null when no row matches.
		String sql = "select * from table_bmr where date = " + date;
		List<BmrEntity> list = rawQuery(sql, null);
		return list.size() > 0 ? list.get(0) : null;
	}

}
