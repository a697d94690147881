/*
 * Reads the installed app's version code, and shows a dialog offering a newer version whose accept
 * button opens a URL.
 */
package com.valnenix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed version, and the dialog that offers a newer one.
 */
public class UpdateManager {

	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns 0 when the package manager cannot find this app's own package; the int versionCode
	 * widens to double.
	 */
	public static double getAPPVersionCodeFromAPP(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Offers the new version; accepting opens url. notes may be null. */
	public void checkUpdateInfo(final String url, String notes) {
		// The notes text replaces the default message only when non-null, and the negative button
		// has no listener, so it just closes the dialog.
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage(notes == null ? "有新版本可以下载,是否现在更新?" : notes)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
