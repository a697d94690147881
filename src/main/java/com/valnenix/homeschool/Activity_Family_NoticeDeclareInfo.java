/*
 * Shows a notice's HTML, passed in the intent's content extra, in a WebView and exposes a
 * JavaScript bridge named thub. When the page calls submitFun, enroll sends Data's userId and
 * studentId with noticeId to BaseDataService.signUpNotice on a worker thread. noticeId is read
 * from the intent only when the type extra is 1. On server code 100 the activity sets result 200
 * and finishes; the back control, back key or a swipe on linear close it without setting that
 * result.
 */
package com.valnenix.homeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公告内容
 */
public class Activity_Family_NoticeDeclareInfo extends Activity implements
		View.OnClickListener {

	private LinearLayout back;
	private Context context;
	private Handler mHandler = new Handler();
	private WebView webView;
	private final String mimeType = "text/html; charset=UTF-8";// 页面编码
	private final String encoding = "UTF-8";
	private int type;
	private String content;
	private String noticeId;

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		// Defaults to 0 when the extra is absent; only type 1 fills noticeId, otherwise it stays
		// null and is sent as null on enrollment.
		type = getIntent().getIntExtra("type", 0);
		content = getIntent().getStringExtra("content");
		setContentView(R.layout.activity_messageinfo);

		SystemUtil.initState(this, R.id.ll_bar);

		initView();
		initClick();
		if (type == 1) {
			noticeId = getIntent().getStringExtra("noticeId");
		}
		// Must follow initView, which assigns webView.
		webViewContent();
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						Activity_Family_NoticeDeclareInfo.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webView);
	}

	private void initClick() {
		back.setOnClickListener(this);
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

	/**
	 * 活动详情内容
	 */
	@SuppressLint("JavascriptInterface")
	private void webViewContent() {
		// JavaScript must be on for the page's script to reach the thub bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName(encoding);
		webView.loadData(content, mimeType, null);
		webView.addJavascriptInterface(new JsInterface(context), "thub");
	}

	/**
	 * 通知报名
	 */
	private void enroll(final String userId, final String studentId,
			final String taskId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject mJSONObject = BaseDataService.signUpNotice(
							userId, studentId, taskId);
					// A code other than 100 shows nothing and keeps the screen open.
					int code = mJSONObject.getInt("code");
					if (code == 100) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"报名成功!");
						// Result code 200 tells the calling activity that sign-up succeeded.
						setResult(200);
						finish();
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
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

	/**
	 * 与页面的js交互(js调用android方法)
	 */
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void submitFun(String name, String price) {
			// name and price from the page are ignored; the enrollment always uses the current
			// user, student and the noticeId read in onCreate.
			enroll(Data.getInstance().userId,
					Data.getInstance().studentId, noticeId);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-out animation as the back control.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

}
