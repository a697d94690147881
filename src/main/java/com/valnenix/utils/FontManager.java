package com.valnenix.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontManager {

	/** Puts one typeface (the system sans-serif, keeping bold/italic) on every TextView under root. */
	public static void changeFonts(ViewGroup root, Activity activity) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				int style = tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle();
				tv.setTypeface(Typeface.SANS_SERIF, style);
			} else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v, activity);
			}
		}
	}
}
