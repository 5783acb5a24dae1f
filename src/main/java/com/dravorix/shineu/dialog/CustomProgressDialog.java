/*
 * Builds the app's centred progress dialog from a layout and sets its message; the only way to get
 * one is createDialog.
 */
package com.dravorix.shineu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dravorix.shineu.R;

/**
 * The app's progress dialog: a spinner with a message, in the CustomProgressDialog style.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Private, so every dialog goes through createDialog and always has its layout and message
	 * set.
	 */
	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.loading_self_progress);
		// Centres the dialog in its window.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		((TextView) dialog.findViewById(R.id.progressContent)).setText(message);
		return dialog;
	}
}
