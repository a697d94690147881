/*
 * Keeps at most one ProgressDialog per instance and shows or dismisses it by posting to the
 * handler. Both calls therefore run on the handler's thread, in the order they were made.
 */
package com.valnenix.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * One progress dialog, shown and closed through the handler so any thread may call it.
 */
public class ProgressDialogEx {

	private Context context;
	private Handler handler;
	private ProgressDialog dialog;

	public ProgressDialogEx(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void simpleModeShowHandleThread() {
		handler.post(new Runnable() {
			public void run() {
				// The dialog is created lazily on the first show and reused, so repeated shows
				// never stack dialogs.
				if (dialog == null) {
					dialog = new ProgressDialog(context);
					dialog.setMessage("请稍候...");
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public void closeHandleThread() {
		handler.post(new Runnable() {
			public void run() {
				// Closing before any show does nothing, because dialog is still null.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
