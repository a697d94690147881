package com.valnenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Shows the drawable resource with corners of the given radius (px). */
	public static void setRoundByImg(Context context, int radius, ImageView view, int resId) {
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bm == null) {
			// not a bitmap (e.g. an XML drawable): shown as it is
			view.setImageResource(resId);
			return;
		}
		view.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bm, radius, 0));
	}

	/** Loads the image at url with UIL and shows it with corners of the given radius (px). */
	public static void setRoundByUrl(Context context, int radius, ImageView view, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(radius)).build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	public static Bitmap scaleBitmap(Bitmap bm, int width, int height) {
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/** Writes bm, scaled to width x height, as a JPEG file at path. */
	public static void saveJPEGImage(String path, Bitmap bm, int width, int height, int quality) {
		Bitmap out = bm.getWidth() == width && bm.getHeight() == height ? bm
				: Bitmap.createScaledBitmap(bm, width, height, true);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
