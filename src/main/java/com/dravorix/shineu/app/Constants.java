/*
 * Shared string keys for request parameters, response JSON fields and server return codes, plus
 * the nested filed class naming a database, its tables and columns. The outer fields are non-final
 * statics, while those in filed are final.
 */
package com.dravorix.shineu.app;

public class Constants {
	public static String token = "token";
	public static String pageNum = "pageNum";
	public static String queryDate="queryDate";
	public static String order="order";
	
	/**
	 * Field names read from a server response, where returnCode is compared against the codes
	 * below.
	 */
	public static String RETURNCODE = "returnCode";
	public static String RETURNMSG = "returnMsg";
	public static String RETURNDATA = "returnData";
	/**
	 * Codes are strings, so callers compare them with equals, such as "000" for success.
	 */
	public static String REQUEST_SUCCESS = "000";
	public static String REQUEST_ERROR = "200";// 服务器内部错误
	public static String REQUEST_ILLEGAL_PARAMS = "203";// 参数错误
	public static String REQUEST_ILLEGAL_TOKEN = "202";// 非法的token，即该token未被系统认可，登陆过期
	public static String REQUEST_FIRST_AUTHORIZE = "100";// 第三方应用首次授权
	public static String REQUEST_DECODE_FAILURE = "201";// 解密失败
	public static String ERROR_TOAST="网络请求失败";
	
	public static String BMILIST="bmiList";
	public static String BMRLIST="bmrList";
	public static String WEIGHTLIST="weightList";
	public static String WAISTLIST="waistList";
	/**
	 * Database, table and column names for weight, BMR, BMI and waist records.
	 */
	public static class filed {
		public static final String DB_NAME = "DB_name";
		public static final String TB_WEIGHT = "table_weight";
		public static final String TB_BMR = "table_bmr";
		public static final String TB_BMI = "table_bmi";
		public static final String TB_WAIST = "table_waist";
		public static final String date = "date";
		public static final String weight = "weight";
		public static final String weight_key = "weight_key";
		public static final String bmr = "bmr";
		public static final String bmr_key = "bmr_key";
		public static final String bmi = "bmi";
		public static final String bmi_key = "bmi_key";
		public static final String waist = "waist";
		public static final String waist_key = "waist_key";
	}
}
