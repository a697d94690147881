/*
 * Settings screen that opens the profile, password, about and identity-switch screens, shows timed
 * progress dialogs for the update check and cache clearing, and logs the user out. onCreate reads
 * the mark extra, wires the rows, hides the identity row unless Data reports doubleIdentify, shows
 * the installed version and starts autoUpdate. autoUpdate asks the server for version info on a
 * worker thread and hands the returned URL to UpdateManager on the UI thread. Both progress
 * dialogs are driven by CountDownTimers that step the shared colorStep field to pick bar colours.
 * Logout finishes every tracked activity, clears the stored password and alias, logs out of
 * EMClient and opens Login.
 */
package com.valnenix.homeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.tp.DemoApplication;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.UpdateManager;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.example.jpushdemo.ExampleUtil;
import com.hyphenate.chat.EMClient;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Activity_School_Set extends Activity implements OnClickListener {
	private LinearLayout back, set_personalinfo, set_editsecret, set_clearcache, set_checkupdate, set_aboutus,
			set_loginout, set_toggleidentify;
	private TextView versionCode;
	private Context context;
	private Handler mHandler = new Handler();
	/**
	 * Built with mHandler so that autoUpdate can show and close it from its worker thread.
	 */
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Passed on unchanged to the profile screen; it is 0 when the launching intent has no mark
	 * extra.
	 */
	private int mark = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_school);
		SystemUtil.initState(Activity_School_Set.this, R.id.ll_bar);
		context = this;
		// Must exist before autoUpdate runs at the end of onCreate.
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		mark = this.getIntent().getIntExtra("mark", 0);

		initView();
		initClick();

		// The identity-switch row stays visible only when doubleIdentify is true.
		if (!Data.getInstance().doubleIdentify) {
			set_toggleidentify.setVisibility(View.GONE);
		}

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				Activity_School_Set.this.finish();
			}
		});
		mSildingFinishLayout.setTouchView(linear);

		double currentVersionCode = UpdateManager.getAPPVersionCodeFromAPP(context);
		// The version is a double, so concatenation shows a decimal point; for example, 12 is
		// displayed as 12.0.
		versionCode.setText(currentVersionCode + "");
		autoUpdate();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		set_personalinfo = (LinearLayout) findViewById(R.id.set_personalinfo);
		set_editsecret = (LinearLayout) findViewById(R.id.set_editsecret);
		set_clearcache = (LinearLayout) findViewById(R.id.set_clearcache);
		set_checkupdate = (LinearLayout) findViewById(R.id.set_checkupdate);
		versionCode = (TextView) findViewById(R.id.versionCode);
		set_aboutus = (LinearLayout) findViewById(R.id.set_aboutus);
		set_toggleidentify = (LinearLayout) findViewById(R.id.set_toggleidentify);
		set_loginout = (LinearLayout) findViewById(R.id.set_loginout);

	}

	private void initClick() {
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Activity_School_Set.this.overridePendingTransition(0, R.anim.base_slide_right_out);
				Activity_School_Set.this.finish();
			};
		});

		set_checkupdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
						.setTitleText("检查更新中...");
				pDialog.show();
				pDialog.setCancelable(false);
				// Runs 1500 ms with a tick every 500 ms. Each tick advances colorStep to the next
				// bar colour, and steps past 2 match no case and change nothing.
				new CountDownTimer(1500, 500) {
					public void onTick(long millisUntilFinished) {
						// colorStep is a shared field starting at -1, so the first tick selects colour 0.
						colorStep++;
						switch (colorStep) {
						case 0:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
							break;
						case 1:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.material_deep_teal_50));
							break;
						case 2:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.success_stroke_color));
							break;
						}
					}

					public void onFinish() {
						colorStep = -1;
						// No server request is made in this path: onFinish re-reads the installed
						// version, updates the label and turns the dialog into a success message
						// showing that version.
						double currentVersionCode = UpdateManager.getAPPVersionCodeFromAPP(context);
						versionCode.setText(currentVersionCode + "");
						pDialog.setTitleText("当前版本" + currentVersionCode + ",暂无更新!").setConfirmText("确认")
								.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					}
				}.start();
			}
		});
		set_clearcache.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
						.setTitleText("清除缓存中...");
				pDialog.show();
				pDialog.setCancelable(false);
				// Runs 3500 ms with 500 ms ticks, so colorStep walks through the colour cases 0 to
				// 6. The timer alone does the waiting, and onFinish reports success.
				new CountDownTimer(3500, 500) {
					public void onTick(long millisUntilFinished) {
						colorStep++;
						switch (colorStep) {
						case 0:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
							break;
						case 1:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.material_deep_teal_50));
							break;
						case 2:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.success_stroke_color));
							break;
						case 3:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.material_deep_teal_20));
							break;
						case 4:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.material_blue_grey_80));
							break;
						case 5:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.warning_stroke_color));
							break;
						case 6:
							pDialog.getProgressHelper()
									.setBarColor(getResources().getColor(R.color.success_stroke_color));
							break;
						}
					}

					public void onFinish() {
						// colorStep is shared with the update timer, so it is reset here as well.
						colorStep = -1;
						pDialog.setTitleText("清除成功!").setConfirmText("确认").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					}
				}.start();
			}
		});

		set_loginout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Builder build = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				build.setTitle("退出登录");
				build.setMessage("确认退出吗？");
				// A null listener means the cancel button only closes the dialog.
				build.setNegativeButton("取消", null);
				build.setPositiveButton("确认", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 从后往前遍历，移除元素不会跳过后面的界面
						for (int i = DemoApplication.activity.size() - 1; i >= 0; i--) {
							Activity ac = DemoApplication.activity.get(i);
							ac.finish();
							DemoApplication.activity.remove(i);
						}

						// The stored password is set to an empty string before Login is started.
						Intent mIntent = new Intent(context, Login.class);

						// 清除密码
						SharedPreferencesUtils.put(context, "passWord", "");
						Activity_School_Set.this.startActivityForResult(mIntent, 0);

						// 清除别名
						ExampleUtil.getInstence().setAlias("");
						// 环信登出
						EMClient.getInstance().logout(true);

						Activity_School_Set.this.overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
						// After the loop, finish() is called on this activity directly so it
						// closes behind Login.
						Activity_School_Set.this.finish();
					}
				});
				build.create().show();
			}
		});

		// These four rows share the activity's onClick; update, cache, logout and back have inline
		// listeners.
		set_personalinfo.setOnClickListener(this);
		set_editsecret.setOnClickListener(this);
		set_aboutus.setOnClickListener(this);
		set_toggleidentify.setOnClickListener(this);

	}

	/**
	 * Field initialisers run at construction, so colorStep is already -1 before any click, even
	 * though it is declared after initClick.
	 */
	private int colorStep = -1;

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.set_personalinfo:
			mIntent = new Intent(context, Activity_School_PersonalInfo.class);
			// Forwards the mark this screen received.
			mIntent.putExtra("mark", mark);
			break;
		case R.id.set_editsecret:
			mIntent = new Intent(context, Activity_Family_ModifySecret.class);
			break;
		case R.id.set_aboutus:
			mIntent = new Intent(context, Activity_Family_AboutUs.class);
			break;
		case R.id.set_toggleidentify:
			mIntent = new Intent(context, Activity_Family_ToggleIdentify.class);
			// The toggle screen is always given mark 1, and this screen finishes as it opens.
			mIntent.putExtra("mark", 1);
			finish();
			break;
		}
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	public void autoUpdate() {
		// Runs the version request off the UI thread; the progress dialog is opened and closed
		// through its handler-based methods.
		new Thread(new Runnable() {
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final double currentVersion = UpdateManager.getAPPVersionCodeFromAPP(context);
					final JSONObject jsobj = BaseDataService.getVersionInfo(currentVersion);
					// Only code 100 leads to an update prompt; any other code ends quietly once
					// the dialog closes.
					if (jsobj.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								String url = null;
								try {
									// A missing url key leaves url null, and that null is still
									// passed to checkUpdateInfo.
									url = jsobj.getString("url");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								UpdateManager updateManager = new UpdateManager(context);
								updateManager.checkUpdateInfo(url, null);
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					// The finally block closes the progress dialog after success, after a non-100
					// code and after either caught failure.
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is set after the default back handling so the screen slides out to
		// the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
