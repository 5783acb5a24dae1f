/*
 * Shows a message in a toast built from the customtoast layout. Each method inflates that layout,
 * wraps it in a new Toast, writes the message into the layout's TextViewInfo view and shows it;
 * the long variants also set LENGTH_LONG. The two static fields hold the toast and text view from
 * the latest call.
 */
package com.dravorix.shineu.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravorix.shineu.R;

/**
 * toast的显示工具
 */
public class ShowToast {
	private static TextView info = null;
	private static Toast mToast = null;

	/**
	 * The int overload takes a string resource id, which TextView.setText resolves to its text.
	 */
	public static void shortToast(Context mContext, int s) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.customtoast, null);
		mToast = new Toast(mContext);
		mToast.setView(view);
		info = (TextView) view.findViewById(R.id.TextViewInfo);
		if (mToast == null) {
			mToast = Toast.makeText(mContext, s, Toast.LENGTH_SHORT);

		} else {
			info.setText(s);
		}
		mToast.show();
	}

	public static void shortToast(Context mContext, CharSequence s) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.customtoast, null);
		mToast = new Toast(mContext);
		mToast.setView(view);
		info = (TextView) view.findViewById(R.id.TextViewInfo);
		if (mToast == null) {
			mToast = Toast.makeText(mContext, s, s.length());

		} else {
			info.setText(s);
		}
		mToast.show();
	}

	public static void longToast(Context mContext, int s) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.customtoast, null);
		mToast = new Toast(mContext);
		mToast.setView(view);
		info = (TextView) view.findViewById(R.id.TextViewInfo);
		if (mToast == null) {
			mToast = Toast.makeText(mContext, s, Toast.LENGTH_LONG);

		} else {
			info.setText(s);
		}
		// The toast is created with new Toast, so the long duration is set explicitly before
		// showing.
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}

	public static void longToast(Context mContext, CharSequence s) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.customtoast, null);
		mToast = new Toast(mContext);
		mToast.setView(view);
		info = (TextView) view.findViewById(R.id.TextViewInfo);
		if (mToast == null) {
			mToast = Toast.makeText(mContext, s, s.length());

		} else {
			info.setText(s);
		}
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.show();
	}
}
