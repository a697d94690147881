package com.valnenix.config;

import android.graphics.Bitmap;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class Define {

	/** Server root; set with -Dhomeschool.baseurl=http://host:port or by assigning the field. */
	public static String BASEURL = System.getProperty("homeschool.baseurl", "http://127.0.0.1:8080");

	/** Root that relative image paths hang from; -Dhomeschool.baseaddr, defaults to BASEURL. */
	public static String BASEADDR = System.getProperty("homeschool.baseaddr", BASEURL);

	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** A writable folder on the external storage, ending in "/". */
	public static String getPathBase() {
		File dir = new File(Environment.getExternalStorageDirectory(), "homeschool");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
