/*
 * Pulls a user's BMI, BMR, waist and weight history from the server through HttpAction, turns each
 * record's meas_date into a yyyymmdd integer, and hands the entity lists to the per-user database
 * classes for insert-or-update. Each request method checks the return code with checkReturnCode
 * before reading the payload. It then pads each series with zero-valued entries for every day in
 * the requested window that the server left out, using getformertime to walk backwards from
 * queryDate. The remaining static methods convert between yyyy-MM-dd strings, millisecond times,
 * Date objects and yyyymmdd integers for those steps.
 */
package com.dravorix.shineu.httpaction;

import android.content.Context;
import android.util.Log;

import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.database.entity.BmiEntity;
import com.dravorix.shineu.database.entity.BmrEntity;
import com.dravorix.shineu.database.entity.WaistEntity;
import com.dravorix.shineu.database.entity.WeightEntity;
import com.dravorix.shineu.database.impl.BmiImpl;
import com.dravorix.shineu.database.impl.BmrImpl;
import com.dravorix.shineu.database.impl.WaistImpl;
import com.dravorix.shineu.database.impl.WeightImpl;
import com.dravorix.shineu.tools.ShowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and one shared formatter; no per-request state lives here, so each
 * request builds its own lists, sets and database objects.
 */
public class HttpHelper {
	/**
	 * Shared formatter, used only by getformertime to parse queryDate, under its own lock since
	 * requests on other threads call it too. Parsing is lenient and uses the default time zone.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Returns true only when returnCode equals Constants.REQUEST_SUCCESS. A system-error code also
	 * shows a short toast, and every other code, listed or not, returns false with no visible
	 * effect. A null returnCode throws NullPointerException from equals.
	 */
	public static boolean checkReturnCode(Context context, String returnCode) {
		boolean ifSuccess = false;
		if (returnCode.equals(Constants.REQUEST_SUCCESS)) {
			// 成功
			ifSuccess = true;
		} else if (returnCode.equals(Constants.REQUEST_ERROR)) {
			// 系统错误
			ShowToast.shortToast(context, Constants.ERROR_TOAST);
		} else if (returnCode.equals(Constants.REQUEST_FIRST_AUTHORIZE)) {
			// 客户端第一次授权
		} else if (returnCode.equals(Constants.REQUEST_ILLEGAL_PARAMS)) {
			// 非法参数
		} else if (returnCode.equals(Constants.REQUEST_ILLEGAL_TOKEN)) {
			// 非法token
		} else if (returnCode.equals(Constants.REQUEST_DECODE_FAILURE)) {
			// 解码失败
		}
		return ifSuccess;
	}
	
	
	
	/**
	 * Fetches all four measurement series in one request and stores them. pageNum is passed to the
	 * server unchanged and also sets how many days before queryDate are checked for gaps; order is
	 * only passed through. The top-level fields are read on the thread that runs onSuccess, while
	 * per-record parsing, gap filling and database writes run on a new background thread, so
	 * nothing is stored yet when onSuccess returns.
	 */
	public static void requestAllMyData(final Context context, final String name, final String token, final int pageNum, final String queryDate, final int order) {
		HttpAction.queryUserData(token, pageNum, queryDate, order, new HttpAction.ClientCallback() {
			
			public void onSuccess(Object data) {
				try {
					final JSONObject object = (JSONObject) data;
					final String returnCode = object.getString(Constants.RETURNCODE);
					// A failed return code ends the callback here with nothing written.
					if (HttpHelper.checkReturnCode(context, returnCode)) {
						// If returnData or any of the four list keys is missing, JSONException is
						// thrown before the worker thread starts, and the outer catch only prints
						// it, so no series is stored at all.
						final JSONObject returnData = object.getJSONObject(Constants.RETURNDATA);
						// 创建数据库实例
						final BmiImpl bmiImpl = new BmiImpl(context, name);
						final BmrImpl bmrImpl = new BmrImpl(context, name);
						final WaistImpl waistImpl = new WaistImpl(context, name);
						final WeightImpl weightImpl = new WeightImpl(context, name);
						
						// 返回的json数组
						final JSONArray bmis = returnData.getJSONArray(Constants.BMILIST);
						final JSONArray bmrs = returnData.getJSONArray(Constants.BMRLIST);
						final JSONArray waists = returnData.getJSONArray(Constants.WAISTLIST);
						final JSONArray weights = returnData.getJSONArray(Constants.WEIGHTLIST);
						
						
						Log.i("bmis", bmis.toString());
						Log.i("bmrs", bmrs.toString());
						Log.i("waists", waists.toString());
						Log.i("weights", weights.toString());
						
						// 数据库实体类
						final List<BmiEntity> bmiEntities = new ArrayList<BmiEntity>();
						final List<BmrEntity> bmrEntities = new ArrayList<BmrEntity>();
						final List<WaistEntity> waistEntities = new ArrayList<WaistEntity>();
						final List<WeightEntity> weightEntities = new ArrayList<WeightEntity>();

						// 存放返回的日期列表
						final HashSet<String> exitSet1 = new HashSet<String>();
						final HashSet<String> exitSet2 = new HashSet<String>();
						final HashSet<String> exitSet3 = new HashSet<String>();
						final HashSet<String> exitSet4 = new HashSet<String>();
						// Everything captured here is final and created before start(), and only
						// this thread touches the lists and sets afterwards. The outer try/catch
						// does not reach into this thread. A JSONException on one record is caught
						// per record and that record is skipped, but any other exception, such as
						// NumberFormatException from formatDate, ends the thread before any of the
						// four lists is written.
						new Thread(new Runnable() {
							public void run() {
								for (int i = 0; i < bmis.length(); i++) {
									try {
										JSONObject o = bmis.getJSONObject(i);
										String date = o.getString("meas_date");	
										Log.i("meas_date", i+"-----------"+date);
										exitSet1.add(date);
										// For meas_date 2016-03-05 this stores the key 20160305.
										int datetmp = formatDate(date);
										double value = o.getDouble("bmi");
										BmiEntity bmiEntity = new BmiEntity(datetmp, value);
										bmiEntities.add(bmiEntity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// 检测bmi不足的数据，并进行插值操作
								for (int i=1; i<=pageNum; i++) {
									// A queryDate that cannot be parsed yields null here, and the
									// following calls that use it throw, ending this thread before
									// anything is stored.
									String daytimeString = getformertime(queryDate, i);
									Log.i("检测后台是否返回某日期---------", daytimeString);
									if (!exitSet1.contains(daytimeString)) {
										int datetmp = formatDate(daytimeString);
										BmiEntity bmiEntity = new BmiEntity(datetmp, 0);
										bmiEntities.add(bmiEntity);
										Log.i("插入BmiEntity---------", bmiEntity.toString());
										
									}
								}
								Log.i("插0后的bmiEntities************", ""+ String.valueOf(bmiEntities));
								
								
								
								// Same two steps as for BMI: parse each record, then pad missing
								// days with 0. Each series has its own set, so a day present in
								// one series can still be padded in another.
								for (int i = 0; i < bmrs.length(); i++) {
									try {
										JSONObject o = bmrs.getJSONObject(i);
										String date = o.getString("meas_date");
										exitSet2.add(date);
										int datetmp = formatDate(date);
										double value = o.getDouble("bmr");
										BmrEntity bmrEntity = new BmrEntity(datetmp, value);
										bmrEntities.add(bmrEntity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// 检测bmr不足的数据，并进行插值操作，插值为0
								for (int i=1; i<=pageNum; i++) {
									String daytimeString = getformertime(queryDate, i);
									Log.i("检测后台是否返回某日期---------", daytimeString);
									if (!exitSet2.contains(daytimeString)) {
										int datetmp = formatDate(daytimeString);
										BmrEntity bmrEntity = new BmrEntity(datetmp, 0);
										bmrEntities.add(bmrEntity);
										Log.i("插入bmrEntity---------", bmrEntity.toString());
										
									}
								}
								Log.i("插0后的bmrEntities************", ""+ String.valueOf(bmrEntities));
								
								

								for (int i = 0; i < waists.length(); i++) {
									try {
										JSONObject o = waists.getJSONObject(i);
										String date = o.getString("meas_date");
										exitSet3.add(date);
										int datetmp = formatDate(date);
										double value = o.getDouble("waist");
										WaistEntity waistEntity = new WaistEntity(datetmp, value);
										waistEntities.add(waistEntity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// 检测waist不足的数据，并进行插值操作，插值为0
								for (int i=1; i<=pageNum; i++) {
									String daytimeString = getformertime(queryDate, i);
									Log.i("检测后台是否返回某日期---------", daytimeString);
									if (!exitSet3.contains(daytimeString)) {
										int datetmp = formatDate(daytimeString);
										WaistEntity waistEntity = new WaistEntity(datetmp, 0);
										waistEntities.add(waistEntity);
										Log.i("插入waistEntity--------->", waistEntity.toString());
										
									}
								}
								Log.i("插0后的waistEntities************", ""+ String.valueOf(waistEntities));
								
								
								
								for (int i = 0; i < weights.length(); i++) {
									try {
										JSONObject o = weights.getJSONObject(i);
										String date = o.getString("meas_date");
										exitSet4.add(date);
										int datetmp = formatDate(date);
										double value = o.getDouble("weight");
										WeightEntity weightEntity = new WeightEntity(datetmp, value);
										weightEntities.add(weightEntity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								// 检测weight不足的数据，并进行插值操作，值为0
								for (int i=1; i<=pageNum; i++) {
									String daytimeString = getformertime(queryDate, i);
									Log.i("检测后台是否返回某日期---------", daytimeString);
									if (!exitSet4.contains(daytimeString)) {
										int datetmp = formatDate(daytimeString);
										WeightEntity weightEntity = new WeightEntity(datetmp, 0);
										weightEntities.add(weightEntity);
										Log.i("插入的weightEntity---------", weightEntity.toString());
										
									}
								}
								
								Log.i("bmiEntities", bmiEntities.toString());
								Log.i("bmrEntities", bmrEntities.toString());
								Log.i("waistEntities", waistEntities.toString());
								Log.i("weightEntities", weightEntities.toString());
								// The four writes run in this fixed order on the worker thread.
								// Each insertOrUpdate call receives both the real and the
								// zero-padded entries, so a padded day is passed in with value 0
								// even if the database already holds a value for it.
								bmiImpl.insertOrUpdateBmiList(bmiEntities);
								bmrImpl.insertOrUpdateBmrList(bmrEntities);
								waistImpl.insertOrUpdateWaistList(waistEntities);
								weightImpl.insertOrUpdateWeightList(weightEntities);
								
							}
						}).start();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void onFailure(String message) {
				
			}
			
			public void onError(Exception e) {
				
			}

		});
		
	}
	
	
	//更新bmi数据
	public static void requestBmi(final Context context, final String name, final String token, final int pageNum, final String queryDate, final int order) {

		// Single-series counterpart of requestAllMyData for BMI. Parsing, gap filling and the
		// database write all run on the thread that invokes onSuccess, not on a new one.
		HttpAction.queryUserBmiData(token, pageNum, queryDate,order, new HttpAction.ClientCallback() {
			
			public void onSuccess(Object data) {
				try {
					JSONObject object = (JSONObject) data;
					final String returnCode = object.getString(Constants.RETURNCODE);
					if (HttpHelper.checkReturnCode(context, returnCode)) {
						JSONObject returnData = object.getJSONObject(Constants.RETURNDATA);
						BmiImpl bmiImpl = new BmiImpl(context, name);
						
						JSONArray bmis = returnData.getJSONArray(Constants.BMILIST);
						
						final List<BmiEntity> bmiEntities = new ArrayList<BmiEntity>();
						final HashSet<String> exitSet = new HashSet<String>(); 
						// There is no per-record catch: one malformed record throws to the outer
						// catch, and nothing from this response is stored.
						for (int i = 0; i < bmis.length(); i++) {
							JSONObject o = bmis.getJSONObject(i);

							String date = o.getString("meas_date");
							exitSet.add(date);
							int datetmp = formatDate(date);
							double value = o.getDouble("bmi");
							BmiEntity bmiEntity = new BmiEntity(datetmp, value);
							bmiEntities.add(bmiEntity);
						}
						Log.i("原始bmiEntities---------", bmiEntities+"");
						Log.i("exitSet---------", exitSet+"");
						Log.i("exitSet.size()---------", exitSet.size()+"");
						
						// 检测bmi不足的数据，并进行插值操作
						for (int i=1; i<=pageNum; i++) {
							String daytimeString = getformertime(queryDate, i);
							Log.i("检测后台是否返回某日期---------", daytimeString);
							if (!exitSet.contains(daytimeString)) {
								int datetmp = formatDate(daytimeString);
								BmiEntity bmiEntity = new BmiEntity(datetmp, 0);
								bmiEntities.add(bmiEntity);
								Log.i("插入BmiEntity---------", bmiEntity.toString());
								
							}
						}
						Log.i("插0后的bmiEntities************", bmiEntities+"");
						
						// Receives the server records first, then the zero entries.
						bmiImpl.insertOrUpdateBmiList(bmiEntities);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			public void onFailure(String message) {
				
			}
			
			public void onError(Exception e) {
				
			}
		});

	}
	
	
	
	//更新bmr数据
	public static void requestBmr(final Context context, final String name, final String token, final int pageNum, final String queryDate, final int order) {

		// Same flow as requestBmi, reading the bmr field of each record and writing through
		// BmrImpl.
		HttpAction.queryUserBmrData(token, pageNum, queryDate,order, new HttpAction.ClientCallback() {
			
			public void onSuccess(Object data) {
				try {
					JSONObject object = (JSONObject) data;
					final String returnCode = object.getString(Constants.RETURNCODE);
					if (HttpHelper.checkReturnCode(context, returnCode)) {
						JSONObject returnData = object.getJSONObject(Constants.RETURNDATA);
						BmrImpl bmrImpl = new BmrImpl(context, name);
						
						JSONArray bmrs = returnData.getJSONArray(Constants.BMRLIST);
						
						final HashSet<String> exitSet = new HashSet<String>();
						final List<BmrEntity> bmrEntities = new ArrayList<BmrEntity>();
						
						for (int i = 0; i < bmrs.length(); i++) {
							JSONObject o = bmrs.getJSONObject(i);

							String date = o.getString("meas_date");
							exitSet.add(date);
							int datetmp = formatDate(date);
							double value = o.getDouble("bmr");
							BmrEntity bmrEntity = new BmrEntity(datetmp, value);
							bmrEntities.add(bmrEntity);
						}
						Log.i("原始bmrEntities---------", bmrEntities+"");
						Log.i("exitSet---------", exitSet+"");
						Log.i("exitSet.size()---------", exitSet.size()+"");
						
						// 检测bmr不足的数据，并进行插值操作，插值为0
						for (int i=1; i<=pageNum; i++) {
							String daytimeString = getformertime(queryDate, i);
							Log.i("检测后台是否返回某日期---------", daytimeString);
							if (!exitSet.contains(daytimeString)) {
								int datetmp = formatDate(daytimeString);
								BmrEntity bmrEntity = new BmrEntity(datetmp, 0);
								bmrEntities.add(bmrEntity);
								Log.i("插入bmrEntity---------", bmrEntity.toString());
								
							}
						}
						Log.i("插0后的bmrEntities************", bmrEntities+"");
						
						bmrImpl.insertOrUpdateBmrList(bmrEntities);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			public void onFailure(String message) {
				
			}
			
			public void onError(Exception e) {
				
			}
		});

		
	}
	
	
	
	//更新waist数据
	public static void requestWaist(final Context context, final String name, final String token, final int pageNum, final String queryDate, final int order) {

		// Same flow as requestBmi for the waist field, stored through WaistImpl.
		HttpAction.queryUserWaistData(token, pageNum, queryDate,order, new HttpAction.ClientCallback() {
			
			public void onSuccess(Object data) {
				try {
					JSONObject object = (JSONObject) data;
					final String returnCode = object.getString(Constants.RETURNCODE);
					if (HttpHelper.checkReturnCode(context, returnCode)) {
						JSONObject returnData = object.getJSONObject(Constants.RETURNDATA);
						WaistImpl waistImpl = new WaistImpl(context, name);
						
						JSONArray waists = returnData.getJSONArray(Constants.WAISTLIST);
						
						final HashSet<String> exitSet = new HashSet<String>();
						final List<WaistEntity> waistEntities = new ArrayList<WaistEntity>();
						
						// A record missing meas_date or waist throws here and aborts the whole
						// response before the write.
						for (int i = 0; i < waists.length(); i++) {
							JSONObject o = waists.getJSONObject(i);

							String date = o.getString("meas_date");
							exitSet.add(date);
							int datetmp = formatDate(date);
							double value = o.getDouble("waist");
							WaistEntity waistEntity = new WaistEntity(datetmp, value);
							waistEntities.add(waistEntity);
						}
						Log.i("原始waistEntities---------", waistEntities+"");
						Log.i("exitSet---------", exitSet+"");
						Log.i("exitSet.size()---------", exitSet.size()+"");
						
						// 检测waist不足的数据，并进行插值操作，插值为0
						for (int i=1; i<=pageNum; i++) {
							String daytimeString = getformertime(queryDate, i);
							Log.i("检测后台是否返回某日期---------", daytimeString);
							if (!exitSet.contains(daytimeString)) {
								int datetmp = formatDate(daytimeString);
								WaistEntity waistEntity = new WaistEntity(datetmp, 0);
								waistEntities.add(waistEntity);
								Log.i("插入waistEntity--------->", waistEntity.toString());
								
							}
						}
						Log.i("插0后的waistEntities************", waistEntities+"");
						
						waistImpl.insertOrUpdateWaistList(waistEntities);;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			public void onFailure(String message) {
				
			}
			
			public void onError(Exception e) {
				
			}
		});

		
	}
	
	
	
	//更新weight数据
	public static void requestWeight(final Context context, final String name,final String token, final int pageNum, final String queryDate, final int order) {

		// Same flow as requestBmi for the weight field, stored through WeightImpl.
		HttpAction.queryUserWeightData(token, pageNum, queryDate, order,new HttpAction.ClientCallback() {
			
			public void onSuccess(Object data) {
				try {
					JSONObject object = (JSONObject) data;
					final String returnCode = object.getString(Constants.RETURNCODE);
					if (HttpHelper.checkReturnCode(context, returnCode)) {
						JSONObject returnData = object.getJSONObject(Constants.RETURNDATA);
						WeightImpl weightImpl = new WeightImpl(context, name);
						
						JSONArray weights = returnData.getJSONArray(Constants.WEIGHTLIST);
						
						final HashSet<String> exitSet = new HashSet<String>();
						final List<WeightEntity> weightEntities = new ArrayList<WeightEntity>();
						for (int i = 0; i < weights.length(); i++) {
							JSONObject o = weights.getJSONObject(i);

							String date = o.getString("meas_date");
							exitSet.add(date);
							int datetmp = formatDate(date);
							double value = o.getDouble("weight");
							WeightEntity weightEntity = new WeightEntity(datetmp, value);
							weightEntities.add(weightEntity);
						}
						Log.i("原始waistEntities---------", weightEntities+"");
						Log.i("exitSet---------", exitSet+"");
						Log.i("exitSet.size()---------", exitSet.size()+"");
						
						// 检测weight不足的数据，并进行插值操作，值为0
						for (int i=1; i<=pageNum; i++) {
							String daytimeString = getformertime(queryDate, i);
							Log.i("检测后台是否返回某日期---------", daytimeString);
							if (!exitSet.contains(daytimeString)) {
								int datetmp = formatDate(daytimeString);
								WeightEntity weightEntity = new WeightEntity(datetmp, 0);
								weightEntities.add(weightEntity);
								Log.i("插入的weightEntity---------", weightEntity.toString());
								
							}
						}
						
						weightImpl.insertOrUpdateWeightList(weightEntities);;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			public void onFailure(String message) {
				
			}
			
			public void onError(Exception e) {
				
			}
		});

		
	}
	
	
	/**
	 * Removes the hyphens by splitting on - and joining the parts, then parses the digits as an
	 * int, so 2016-03-05 becomes 20160305. Unpadded input gives a different number (2016-3-5
	 * becomes 201635), non-digit text throws NumberFormatException, and null throws
	 * NullPointerException.
	 */
	public static int formatDate(String date) {
		StringBuilder sb = new StringBuilder();
		String result[] = date.split("-");
		for (int i = 0; i < result.length; i++) {
			sb.append(result[i]);
		}
		Log.i("转换后的字符串", sb.toString());
		
		// An eight-digit yyyymmdd value stays far below Integer.MAX_VALUE, and for zero-padded
		// dates the numeric order of these ints matches calendar order.
		return Integer.valueOf(sb.toString());
	}
	
	//将毫秒值转为yyyy-MM-dd格式的日期字符串
    public static String formatTimeToDate(long time){
        // Creates a new formatter per call, using the device's default time zone, so the same
        // millisecond value can map to different days on devices in different zones.
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(time));
    }

    /**
     * Converts a millisecond time to a yyyymmdd int by way of the string form; for example, a time
     * on local day 2016-03-05 gives 20160305.
     */
    public static int forrmatTimeToInt(long time) {
        return formatDate(formatTimeToDate(time));
   }

    
  //得到某一日期前daynum天的日期字符串，解析失败时返回null
    public static String getformertime(String startday, int daynum){
    	// Stays null if parsing fails. Any exception, including one from a null startday, is
    	// caught and printed, so callers get null rather than an exception.
    	String date2 = null;
        long time = 0;
        try {
        	 Date date;
        	 synchronized (mDateFormat) {
        		 date = mDateFormat.parse(startday);
        	 }
        	 // Parsed dates fall at local midnight, and stepping back whole calendar days keeps
        	 // that wall-clock time.
        	 time = date.getTime();
            Calendar cd = Calendar.getInstance();

            cd.setTimeInMillis(time);
            // Calendar.add rolls over months and years, so 2016-03-01 minus 1 day gives
            // 2016-02-29. A negative daynum moves forward instead.
            cd.add(Calendar.DAY_OF_MONTH, -daynum);//往前推daynum天

            date2 = formatTimeToDate(cd.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date2;
    }
    
    // 得到某天之前的某天
    public static int getFormerNum(long time, int num) {
    	// Works from a millisecond time rather than a date string and returns yyyymmdd. For
    	// example, num 7 from any time on 2016-03-05 goes back through 2016-02-29 and gives
    	// 20160227.
    	Calendar cd = Calendar.getInstance();

        cd.setTimeInMillis(time);
        cd.add(Calendar.DAY_OF_MONTH, -num);//往前推num天

        return forrmatTimeToInt(cd.getTimeInMillis());
    }
    
    // 将int类型数据转为日期
    public static Date getFormInt(int date) {
    	// Reverses formatDate for padded values: 20160305 parses to local midnight on 2016-03-05.
    	// The formatter is lenient by default, so an out-of-range month or day is rolled into a
    	// later date rather than rejected, and a parse failure returns null.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    	Date date2 = null;
		try {
			date2 = dateFormat.parse(Integer.toString(date));
		} catch (ParseException e) {
	        e.printStackTrace();
	    }
		return date2;
    }
    
    
    


	private void getUserData() {
		
	}
}
