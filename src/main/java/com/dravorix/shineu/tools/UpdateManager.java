/*
 * Runs the update as a chain of callbacks. checkUpdate sends the installed versionCode to
 * HttpAction.checkUpdate; a higher server code stores downloadUrl and opens the notice dialog,
 * whose update button opens the progress dialog and starts DownloadApkThread. The worker streams
 * the file into apkFile and reports back only through mHandler, which runs on the main looper and
 * is the only code that touches the dialog and the progress bar. The volatile fields apkFile,
 * progress and cancelUpdate are the state the two threads share.
 */
package com.dravorix.shineu.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dravorix.shineu.R;
import com.dravorix.shineu.httpaction.HttpAction;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件版本检查与更新: asks the server for the newest version, offers the download when it is newer
 * than the installed one, downloads the apk with a progress dialog and starts the installer.
 */
public class UpdateManager {
	/** Android sysType, the same value setBaiduInfo sends. */
	private static final String SYS_TYPE = "3";
	/**
	 * A fixed name, so each download overwrites the file of the one before.
	 */
	private static final String APK_NAME = "shineu.apk";
	/**
	 * what codes for mHandler; only the worker thread sends them.
	 */
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	private String downloadUrl;
	private volatile File apkFile;
	private volatile int progress;
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so messages from the worker update views on the UI thread,
	 * whichever thread built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				if (mProgress != null) {
					// Reads progress when the message is handled, so a later percentage may
					// already be showing; only the newest one matters.
					mProgress.setProgress(progress);
				}
				break;
			case DOWNLOAD_FINISH:
				dismissDownloadDialog();
				// Reached only when the read loop hit end of stream with no cancel and no
				// exception.
				installApk();
				break;
			case DOWNLOAD_FAILED:
				dismissDownloadDialog();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		final int versionCode = getVersionCode();
		HttpAction.checkUpdate(SYS_TYPE, versionCode, new HttpAction.ClientCallback() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject json = (JSONObject) response;
					JSONObject data = json.getJSONObject("returnData");
					int serverCode = data.getInt("versionCode");
					Logger.d("checkUpdate local:" + versionCode + " server:" + serverCode);
					// Only a strictly higher server code offers the update; an equal code counts
					// as up to date.
					if (serverCode > versionCode) {
						downloadUrl = data.getString("url");
						showNoticeDialog();
					} else {
						ShowToast.shortToast(mContext, R.string.soft_update_no);
					}
				} catch (Exception e) {
					// A missing key or a response that is not a JSONObject is only logged; the
					// user sees nothing.
					Logger.e("checkUpdate parse error:" + e.getMessage());
				}
			}

			@Override
			public void onFailure(String error) {
				Logger.e("checkUpdate failed:" + error);
			}

			@Override
			public void onError(Exception e) {
				Logger.e("checkUpdate error:" + e.getMessage());
			}
		});
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Logger.e("getVersionCode error:" + e.getMessage());
			// 0 lies below any real server code, so a failed package lookup still lets any
			// positive server code offer the update.
			return 0;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// A percentage scale, matching the 0..100 values the worker computes.
		mProgress.setMax(100);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The worker checks this flag before each read, then reports
						// DOWNLOAD_FAILED, which only dismisses the already-closed dialog.
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		// Reset before the thread starts, because a cancel of an earlier download left it true and
		// the new read loop would end at once.
		cancelUpdate = false;
		new DownloadApkThread().start();
	}

	private void dismissDownloadDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
	}

	/**
	 * 下载文件线程
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			boolean finished = false;
			try {
				// getExternalFilesDir returns null when shared storage is unavailable; the app
				// cache directory is used then.
				File dir = mContext.getExternalFilesDir(null);
				if (dir == null) {
					dir = mContext.getCacheDir();
				}
				if (!dir.exists()) {
					dir.mkdirs();
				}
				apkFile = new File(dir, APK_NAME);
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.connect();
				// -1 when the server sends no length; then no progress messages go out and the bar
				// stays at 0 until the dialog closes.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// The long multiply keeps count * 100 from overflowing int on files over
						// about 21 MB; for example 2,000,000 of 8,000,000 bytes gives 25.
						int p = (int) (count * 100L / length);
						// A message goes out only when the whole percentage changes, so at most
						// about 100 are posted.
						if (p != progress) {
							progress = p;
							mHandler.sendEmptyMessage(DOWNLOADING);
						}
					}
				}
				// A cancel that arrives after the last read still counts as a failure.
				finished = !cancelUpdate;
			} catch (Exception e) {
				Logger.e("download apk error:" + e.getMessage());
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Logger.e("close stream error:" + e.getMessage());
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Sent only after the streams are closed, so the installer opens a fully written file.
			mHandler.sendEmptyMessage(finished ? DOWNLOAD_FINISH : DOWNLOAD_FAILED);
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Guards against a finish message with no file on disk.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed when mContext is not an Activity, since starting an activity from any other
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
