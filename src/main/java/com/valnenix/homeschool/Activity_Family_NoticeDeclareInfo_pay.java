/*
 * Shows a paid notice's HTML in a WebView with a thub JavaScript bridge. When the page calls
 * submitFun with a price, setOrder asks BaseDataService to create an order for noticeId and Data's
 * current user and student. On code 100 it opens WXPayActivity with that price, the title extra
 * and the orderNo returned by the server, which shadows the orderNo field read from the intent. A
 * radio group records the chosen payment method in payType.
 */
package com.valnenix.homeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.wxapi.WXPayActivity;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 公告付钱内容ui
 */
public class Activity_Family_NoticeDeclareInfo_pay extends Activity implements
		View.OnClickListener {

	private LinearLayout back;
	private Context context;
	private Handler mHandler = new Handler();
	private WebView webView;
	private String title;
	private final String mimeType = "text/html; charset=UTF-8";// 页面编码
	private final String encoding = "UTF-8";
	private String content, noticeId, orderNo;
	private RadioGroup radioGroup;
	private RadioButton radioButton_Payone, radioButton_Paytwo;
	/**
	 * 0 for radioButton_Payone and 1 for radioButton_Paytwo, written by myListener.
	 */
	private int payType = 0;// 支付方式

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;

		content = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		noticeId = getIntent().getStringExtra("noticeId");
		orderNo = getIntent().getStringExtra("orderNo");
		setContentView(R.layout.activity_messageinfopay);

		SystemUtil.initState(this, R.id.ll_bar);

		initView();
		initClick();
		webViewContent();
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						Activity_Family_NoticeDeclareInfo_pay.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(linear);
		// Called after initClick so myListener receives this first selection and payType starts at
		// 0.
		radioGroup.check(R.id.radioButton_Payone);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webView);
		radioGroup = (RadioGroup) findViewById(R.id.msginfo_pay);
		radioButton_Payone = (RadioButton) findViewById(R.id.radioButton_Payone);
		radioButton_Paytwo = (RadioButton) findViewById(R.id.radioButton_Paytwo);

	}

	private void initClick() {
		back.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(myListener);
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
	 * 与页面的js交互(js调用android方法)
	 */
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context;
		}

		@JavascriptInterface
		public void submitFun(String name, String price) {
			// The price string is parsed as a double, so "12.5" becomes 12.5; text that is not a
			// number throws NumberFormatException on the bridge call.
			setOrder(new Double(price));
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * 开始打开支付界面
	 */
	public void setOrder(final double price) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The order request runs on the worker thread; only its result handling moves
					// to the main thread.
					final JSONObject jsonData = BaseDataService.setOrder(
							noticeId, Data.getInstance().userId,
							Data.getInstance().studentId);
					int code = jsonData.getInt("code");
					if (code == 100) {
						// mHandler was created on the main thread, so the pay screen is started
						// from the UI thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String orderNo = null;
								try {
									// If the reply has no orderNo, the value stays null and is
									// still passed to WXPayActivity.
									orderNo = jsonData.getString("orderNo");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent nIntent = new Intent();
								// Sent as a double extra, so the receiver must read it with
								// getDoubleExtra.
								nIntent.putExtra("PayPrice", price);
								nIntent.setClass(context,
										WXPayActivity.class);
								nIntent.putExtra("title", title);
								nIntent.putExtra("orderNo", orderNo);
								startActivityForResult(nIntent, 0);

							}
						});
					} else {
						// toasts must be shown from the UI thread
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (NetConnectionException e) {
					// Network and parse failures are only logged; the user sees no message and
					// stays on this screen.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds a WXPayActivity intent from fixed extras. Its PayPrice is an int, unlike the double
	 * that setOrder sends.
	 */
	private class PayClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "开始支付啦！！！");
			Intent nIntent = new Intent();
			nIntent.putExtra("orderPaymentTypeName", 2);
			nIntent.putExtra("orderId", "123456");
			nIntent.putExtra("billno", "1");
			nIntent.putExtra("Desc", "不开心");
			nIntent.putExtra("PayPrice", 23);
			nIntent.setClass(context, WXPayActivity.class);
			startActivityForResult(nIntent, 0);
			startActivityForResult(nIntent, 0);
		}
	}

	/**
	 * Maps the checked radio button id to payType; any other id leaves payType unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener myListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radioButton_Payone:
				payType = 0;
				break;
			case R.id.radioButton_Paytwo:
				payType = 1;
				break;
			default:
				break;
			}
		}
	};
}
