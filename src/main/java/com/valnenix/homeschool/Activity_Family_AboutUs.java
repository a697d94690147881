package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.UpdateManager;
import com.valnenix.utils.ui.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们: the app's version and the text the server keeps about the school.
 */
public class Activity_Family_AboutUs extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private TextView about_version_code, content;
	private Context context;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_aboutus);
		SystemUtil.initState(this, R.id.ll_bar);

		back = (LinearLayout) findViewById(R.id.back);
		about_version_code = (TextView) findViewById(R.id.about_version_code);
		content = (TextView) findViewById(R.id.content);
		back.setOnClickListener(this);

		about_version_code.setText("版本号：" + UpdateManager.getAPPVersionCodeFromAPP(context));
		getAboutUs(Data.getInstance().userId);

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				Activity_Family_AboutUs.this.finish();
			}
		});
		mSildingFinishLayout.setTouchView(linear);
	}

	private void getAboutUs(final String userId) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getAboutUs(userId);
					if (jsonData.getInt("code") == 100) {
						final String text = jsonData.getString("content");
						mHandler.post(new Runnable() {
							public void run() {
								content.setText(text);
							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
