package com.valnenix.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Translucent status bar for the screens.
 */
public class SystemUtil {

	/** Translucent status bar; the view with the given id becomes a spacer of the bar's height. */
	public static void initState(Context context, int viewId) {
		Activity activity = (Activity) context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			View bar = activity.findViewById(viewId);
			ViewGroup.LayoutParams params = bar.getLayoutParams();
			params.height = getStatusBarHeight(activity);
			bar.setLayoutParams(params);
		}
	}

	/** Translucent status bar without a spacer view: the content keeps clear of the bar itself. */
	public static void initDefaultState(Context context) {
		Activity activity = (Activity) context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content.getChildCount() > 0) {
				content.getChildAt(0).setFitsSystemWindows(true);
			}
		}
	}

	private static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
