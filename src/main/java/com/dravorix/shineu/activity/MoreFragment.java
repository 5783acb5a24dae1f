/*
 * Shows the More tab: an avatar, plus buttons that open the about, feedback and settings screens
 * or log out. The avatar comes from a cached file under AppConfig.ALBUM_PATH if one exists.
 * Otherwise AnotherTask downloads it in the background from the user.weixin.headimgurl property,
 * and if that property is empty the launcher icon is used. Both the disk image and the downloaded
 * image pass through the shared bitmap field. Logout needs a network, a confirmation and a server
 * reply equal to Constants.REQUEST_SUCCESS before it clears islogin and opens AppLoad.
 */
package com.dravorix.shineu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dravorix.shineu.R;
import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.app.Constants;
import com.dravorix.shineu.app.MyApplication;
import com.dravorix.shineu.httpaction.HttpAction;
import com.dravorix.shineu.tools.Logger;
import com.dravorix.shineu.tools.ShowToast;
import com.dravorix.shineu.tools.testintelnetconnect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MoreFragment extends Fragment {

	private Button aboutxu,logout,feedback,setting;
	private RoundImageView roundImageView;
	/**
	 * Static, so every instance shares it; initView sets it just before starting AnotherTask,
	 * which reads it on the background thread.
	 */
	public static String URL_PATH = null;
	/**
	 * Written by getDiskBitmap, getImageViewInputStream and AnotherTask; whatever it last holds is
	 * what those methods return.
	 */
	private Bitmap bitmap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.moreinformation, container,false);
		initView(view);
		return view;
	}
	
	/**
	 * Returns the bitmap field, not a local: if the file is missing or decoding throws, the
	 * previous field value comes back, and decodeFile yields null for an unreadable image.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	
/**
 * Runs on AnotherTask's background thread. An invalid URL_PATH makes new URL throw, which reaches
 * the task as an IOException. The result is null unless the server answers 200 and the stream
 * decodes.
 */
public Bitmap getImageViewInputStream() throws IOException {
        
        Bitmap bm = null;//声明Bitmap对象
        InputStream is = null;//声明InputStream
        URL url = new URL(URL_PATH);//将图片的路径封装成url
        if (url != null) {
            try {
                // 使用HttpURLConnection打开连接
              HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setConnectTimeout(3000);//3秒
                urlConn.setRequestMethod("GET");
                urlConn.setDoInput(true);//表示从服务器获取数据
                
                //请求的状态码, 200表示成功.
                if (urlConn.getResponseCode() == 200) {
                    is = urlConn.getInputStream();
                }
            } catch (Exception e) {
                // A toast must be shown on the main thread, so the failure message is posted
                // there; the method then returns null.
                getActivity().runOnUiThread(new Runnable() { public void run() { ShowToast.longToast(getActivity(), "图像获取失败！"); } });
                Logger.d("获取微信图像时，连接网络失败！");
                
            }
            
        }
        
        //判断是否获取得到数据
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);//将InputStream 转为Bitmap
            is.close();
            bm=bitmap;
        }
        
        if (bm != null) {
            return bm;//返回Bitmap对象
        } else {
            return null;
        }
        
    }
	
	
	private void initView(View view) {

		roundImageView= (RoundImageView) view.findViewById(R.id.touxiang);
		logout = (Button) view.findViewById(R.id.logout);
		aboutxu = (Button) view.findViewById(R.id.aboutxu);
		feedback = (Button) view.findViewById(R.id.feedback);
		setting=(Button) view.findViewById(R.id.setting);

		logout.setOnClickListener(listener);
		aboutxu.setOnClickListener(listener);
		feedback.setOnClickListener(listener);
		setting.setOnClickListener(listener);

		// The disk copy takes priority; the network is used only when the file is missing or fails
		// to decode.
		if(FileExists(AppConfig.ALBUM_PATH+"WXImage.jpg")){
			bitmap = getDiskBitmap(AppConfig.ALBUM_PATH+"WXImage.jpg");
		}else{
			bitmap=null;
		}
        if(bitmap != null){
        	roundImageView.setImageBitmap(bitmap);
        }else{
        	
        	URL_PATH =MyApplication.getInstance().getPrivateProperty("user.weixin.headimgurl");
    		// Starts a download only for a non-empty URL; otherwise the launcher icon is shown at
    		// once.
    		if(URL_PATH != null && !URL_PATH.equals("") && URL_PATH !=""){
    		new AnotherTask().execute(URL_PATH);
    		}else{
    			roundImageView.setImageResource(R.drawable.ic_launcher);
    		}
        	
        }
	}

	/**
	 * Any exception while checking, such as a SecurityException, counts as the file not existing.
	 */
	public boolean FileExists(String path){
		try {
			File f = new File(path);
			if(f.exists()){
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.aboutxu:
				redirectTo(MoreFragment.this.getActivity(), AboutShineU.class);
				break;
			case R.id.feedback:
				redirectTo(MoreFragment.this.getActivity(), SoftFeedBack.class);
				break;
			case R.id.setting:
				redirectTo(MoreFragment.this.getActivity(), SettingActivity.class);
				break;
			case R.id.logout:
			// 注销时弹出确认对话框
				testintelnetconnect.noticeNetworkAvailable(MyApplication.getContext());
				if (testintelnetconnect.isNetworkAvailable(MyApplication.getContext())) {
					new AlertDialog.Builder(MoreFragment.this.getActivity())
					.setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("是否确定退出！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences pref = MyApplication.getContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
									// This is an empty string if no token was saved, and it is
									// still sent to the server.
									String token = pref.getString("user.token", "");
									HttpAction.userLogOut(token, "false", 
											new HttpAction.ClientCallback() {
												@Override
												public void onSuccess(Object obj) {
													// The callback expects a String result; any value
													// other than REQUEST_SUCCESS is shown in a toast as
													// an error code.
													String state = (String) obj;
													if(state.equals(Constants.REQUEST_SUCCESS)) {
														MyApplication myApplication = MyApplication
																.getInstance();
														// Stores islogin as "0" before AppLoad opens, then
														// finishes the host activity so back cannot return
														// to it.
														myApplication.setPrivateProperty("islogin",String.valueOf(0));
														Intent it = new Intent(MyApplication.getContext(),AppLoad.class);
														startActivity(it);
														getActivity().finish();
													}else {
														Toast.makeText(MyApplication.getContext(), "出现错误，错误码为：" + state, Toast.LENGTH_SHORT).show();
													}
												}

												@Override
												public void onError(Exception e) {
												}

												@Override
												public void onFailure(String msg) {
													Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
												}
									});
								}
							}).setNegativeButton("取消", null).show();
				}
				break;
			}

		}
	};

	/**
	 * Uses the host activity as the context, which the listener passes in.
	 */
	private void redirectTo(Context context, Class<?> cls) {
		startActivity(new Intent(context, cls));
	}
	
	
	/**
	 * Moves the avatar download off the main thread and hands the result to roundImageView.
	 */
	class AnotherTask extends AsyncTask<String, Void, Bitmap> {
	    
	    /**
	     * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
	     */
		@Override
	    protected Bitmap doInBackground(String... params) {
            try {
            	// On an IOException the returned value is whatever the bitmap field last held.
            	bitmap=getImageViewInputStream();
            } catch (IOException e) {
				e.printStackTrace();
			}

	        return bitmap;
	    }
	    
	    
	    /**
	     * 运行在UI线程中
	     * 
	     * 后台方法执行完之后调用，接收doInBackground的返回参数
	     * 
	     */

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        // Runs on the UI thread, so the view can be updated here; a null result is passed
	        // straight to setImageBitmap.
	        roundImageView.setImageBitmap(result);//设置图片
	    }

	}
	
	
}
