package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DialogUtils {

	/** Shows msg as a Toast on the handler's thread; callable from any thread. */
	public static void showPopMsgInHandleThread(final Context context, Handler handler,
			final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
