/*
 * Keeps app settings in two java.util.Properties files: a global one inside the private "config"
 * directory returned by Context.getDir, and a per-user one under the app files directory in a
 * subfolder named after the global USER_ID value. Every setter reads the whole file, changes the
 * in-memory Properties and rewrites the whole file, so each call is a full read-modify-write with
 * no locking. The per-user methods look up USER_ID in the global file, so set(USER_ID, ...) must
 * have run before any private* write is saved. One shared instance is kept in a static field
 * together with the first Context it was given.
 */
package com.dravorix.shineu.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dravorix.shineu.tools.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {
	public final static String dialyhealthflag = "dailyhealth";
	public final static String qingchangflag = "qingchang";
	public final static String has_save_basicinfo = "has_save_basicinfo";// 是否保存基础信息
	public static final String hasdailyhealthactivity="hasdailyhealthactivity";//是否有日常健康活动
	public static final String hasqingchangactivity="hasqingchangactivity";//是否有轻畅活动
	public static final String dailyhealthACTIVE_ID="dailyhealthACTIVE_ID";//日常健康活动ID
	public static final String qingchangACTIVE_ID="qingchangACTIVE_ID";//轻畅活动ID
	public final static String dailyhealthstartday="dailyhealthstartday";//日常健康活动开始时间
	public final static String dailyhealthendday="dailyhealthendday";//日常健康活动结束时间
	public final static String qingchangstartday="qingchangstartday";//轻畅活动开始时间
	public final static String qingchangendday="qingchangendday";//轻畅活动结束时间
	public final static String APP_CONFIG = "config";
	public final static String USER_ID = "user.id";// 缓存用户的ID
	public final static String USER_NAME = "user.name";// 缓存用户的名字
	public final static String USER_AGE = "user.age";// 缓存用户的年龄
	public final static String USER_SEX = "user.sex";// 缓存用户的性别
	public final static String USER_TOKEN = "user.token";// 缓存用户的token
	public final static String CALENDAR_CLICK_MONTH = "calendar.click.month";// 被点击的月份
	public final static String CALENDAR_CLICK_DYA = "calendar.click.day";// 被点击的天数
	public final static String ISLOGIN = "islogin";
	/**
	 * 存储微信用户信息
	 */
	public final static String USER_WEIXINTOKEN = "user.weixintoken";// 缓存微信用户的token
	public final static String USER_WEIXIN_HEADIMGURL = "user.weixin.headimgurl";// 微信用户头像
	public final static String USER_WEIXIN_SEX = "user.weixin.sex";// 微信性别
	public final static String USER_WEIXIN_COUNTRY = "user.weixin.country";// 微信国家
	public final static String USER_WEIXIN_CITY = "user.weixin.city";// 微信地区
	public final static String USER_WEIXIN_PROVINCE = "user.weixin.province";// 微信省
	public final static String USER_WEIXIN_OPENID = "user.weixin.openid";// openid
	public final static String USER_WEIXIN_NICKNAME = "user.weixin.nickname";// 微信昵称
	public final static String USER_BAIDU_CHANNELID = "user.baidu.channelid";// 缓存百度推送的chennelID
	public final static String ACTIVE_ID = "active.id";// 缓存健康活动的ID
	public final static String ACTIVE_DAYS = "active.days";// 缓存健康活动的总天数
	/**
	 * Shared instance created by getAppConfig; the private* methods read USER_ID through this
	 * field rather than through this.
	 */
	private static AppConfig appConfig;
	public final static String FILENAME = "WXImage.jpg";// 缓存微信图标
	public final static String weight="weight",waistcm="waistcm",waistin="waistin";
	/**
	 * 应用程序Activity创建后暂存的目录
	 */
	public static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/dravorix_download/";// 图片缓存目录
	// 缓存用户是否打开推送服务
	public static String pushSwitchFlag = "0";
	private Context mContext;

	/**
	 * 单例模式，AppConfig唯一实例
	 * 
	 * @param context
	 * @return
	 */
	public static AppConfig getAppConfig(Context context) {
		// Only the first call stores its context; later calls return the same instance and ignore
		// the context they pass.
		if (appConfig == null) {
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	/**
	 * 获取Preference设置
	 * 
	 * @param context
	 * @return
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		// Works on the default SharedPreferences and is separate from the Properties files the
		// rest of this class manages.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 获取应用程序全局数据
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		Properties props = get();
		// get() never returns null, so this yields null only when the key is absent or the file
		// could not be read.
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * 获取应用程序配置
	 * 
	 * @return
	 */
	public Properties get() {
		// Stays null if the file cannot be opened, for example on first run; the close in finally
		// then throws NullPointerException, which the empty catch swallows.
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取config目录中的config文件
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator
					+ APP_CONFIG);
			// Any read failure is swallowed, so callers get an empty or partly loaded Properties
			// instead of an error.
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * 将数据储存到本地
	 * 
	 * @param p
	 */
	private void setProps(Properties p) {
		// The output stream truncates the file, so p must hold every key to keep; that is why each
		// public setter merges into get() first.
		FileOutputStream fos = null;
		try {
			// 把config建在(自定义)app_config的目录下
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			// On failure the stack trace is printed and the change is lost; callers are not told.
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	// 存储整个Properties
	public void set(Properties ps) {
		// Keys in ps overwrite stored ones and others are kept: a stored a=1,b=2 merged with b=3
		// is saved as a=1,b=3.
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	// 存储单个value
	public void set(String key, String value) {
		Properties props = get();
		// Properties is a Hashtable, so a null key or value throws NullPointerException before
		// anything is written.
		props.setProperty(key, value);
		setProps(props);
	}

	// 删除配置
	public void remove(String... key) {
		Properties props = get();
		// Keys that are not stored are ignored; calling with no keys rewrites the file unchanged.
		for (String k : key) {
			props.remove(k);
		}
		setProps(props);
	}
	
	/**
	 * 获取个人私有配置文件中得数据
	 * @param key
	 * @return
	 */
	public String privateGet(String key) {
		Properties props = privateGet();
		return (props != null) ? props.getProperty(key) : null;
	}
	
	/**
	 * 获取个人私有配置
	 * @return
	 */
	public Properties privateGet() {
		// This reads through the shared instance, so getAppConfig must have run first. Without a
		// global USER_ID it logs and returns an empty Properties, which the setters then don't save.
		String userid = appConfig.get(USER_ID);
		if (userid == null) {
			Logger.e("需要先设置全局的USERID");
			return new Properties();
		}
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取app的私有目录file中该用户目录下的config文件
			File dirConf = MyApplication.getInstance().getFilesDir();
			String streamstr = dirConf.getPath() + File.separator 
					+ userid + File.separator + APP_CONFIG;
			fis = new FileInputStream(streamstr);
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}
	
	/**
	 * 将数据存储到个人私有配置文件中,如果该用户没有则会自动新建
	 * @param p
	 */
	private void privateSetProps(Properties p) {
		// Logs and returns without writing when no global USER_ID is stored, so private writes
		// made before login are dropped.
		String userid = appConfig.get(USER_ID);
		if (userid == null) {
			Logger.e("需要先设置全局的USERID");
			return;
		}
		FileOutputStream fos = null;
		try {
			File dirConf = MyApplication.getInstance().getFilesDir();
			File privateConfDir = new File(dirConf.getAbsolutePath() + File.separator + userid);
			// Creates the per-user folder on first write; if mkdirs fails, the FileOutputStream
			// below throws and the catch prints it.
			if (!privateConfDir.exists()) {
				privateConfDir.mkdirs();
			}
			File conf = new File(privateConfDir, APP_CONFIG);
			fos = new FileOutputStream(conf);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
	
	// 存储整个Properties
	public void privateSet(Properties ps) {
		// Same merge rule as set(Properties), applied to the per-user file.
		Properties props = privateGet();
		props.putAll(ps);
		privateSetProps(props);
	}
	
	//存储个人配置
	public void privateSet(String key, String value) {
		Properties props = privateGet();
		props.setProperty(key, value);
		privateSetProps(props);
	}
	
	// 删除个人配置
	public void privateRemove(String... key) {
		// Reads, removes and rewrites only the current user's file; the global file is untouched.
		Properties props = privateGet();
		for (String k : key) {
			props.remove(k);
		}
		privateSetProps(props);
	}
}
