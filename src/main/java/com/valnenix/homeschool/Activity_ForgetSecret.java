/*
 * Runs the forgot-password step. The user enters a phone number and requests a four-digit code,
 * which is sent through BaseDataService. The user types the code back, and on a match the screen
 * moves on to Activity_UpdateSecret with that phone. The code and the phone it went to live in
 * valMap: the sending thread and the one-minute expiry timer write it, and the next button reads
 * it on the UI thread. Until a send succeeds, the stored code is empty, so no typed input can
 * match.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.yung.timebutton.TimeButton;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class Activity_ForgetSecret extends Activity {
	private Button bt_next;
	private TextView nowlogin;
	private Context context;
	private EditText login_phone;
	private TimeButton timeButton;
	private EditText valCodeText;
	private Handler mHandler = new Handler();
	/**
	 * Holds the last phone a code was sent to and that code. It is a concurrent map because a
	 * worker thread and a Timer thread write it while the UI thread reads it. The code is empty
	 * before any send or after a failed one, and set to unefficacy once it expires.
	 */
	private Map<String, String> valMap = new ConcurrentHashMap<String, String>();
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.activity_forgetsecret);
		context = this;
		// Seeding both keys keeps the lookups in the next handler from returning null before the
		// first send.
		valMap.put("phone", "");
		valMap.put("ValCode", "");
		SystemUtil.initState(this, R.id.ll_bar);

		bt_next = (Button) findViewById(R.id.bt_next);
		nowlogin = (TextView) findViewById(R.id.nowlogin);
		timeButton = (TimeButton) findViewById(R.id.timeButton);

		login_phone = (EditText) findViewById(R.id.login_phone);
		valCodeText = (EditText) findViewById(R.id.valCodeText);

		bt_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = login_phone.getText().toString();
				String _valCode = valCodeText.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler,
							"请输入电话号码！");
				} else {
					boolean isPhone = TextEl.isMobileNO(phone);
					if (!isPhone) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"请输入正确的电话号码！");
					} else {
						if (TextUtils.isEmpty(_valCode)) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, "请输入验证码！");
						} else {
							String valPhone = valMap.get("phone");
							String valCode = valMap.get("ValCode")
									.toString();

							// Checks run in this order. If the typed code equals the stored one
							// but the phone differs, the phone message shows. An expired code is
							// reported next, and any other mismatch falls to the wrong-code
							// message. Example: a code goes to one number, then the user edits the
							// number and types that code, which gives the phone message.
							if (!phone.equals(valPhone) && _valCode.equals(valCode)) {
								DialogUtils
										.showPopMsgInHandleThread(
												context,
												mHandler,
												"手机号与发送验证码手机号不一致,请重新输入！");
							} else if (valCode.equals("unefficacy")) {
								DialogUtils
								.showPopMsgInHandleThread(
										context,
										mHandler,
										"验证码已失效,请重新发送！");
							} else if (!_valCode.equals(valCode)) {

								DialogUtils
										.showPopMsgInHandleThread(
												context,
												mHandler,
												"验证码输入有误,请重新输入！");
							} else {
								Intent mIntent = new Intent(
										Activity_ForgetSecret.this,
										Activity_UpdateSecret.class);
								// Reaching here means the typed phone and code both equal the
								// stored pair, so valPhone is the number the code was sent to.
								mIntent.putExtra("phone", valPhone);
								startActivityForResult(mIntent, 0);
								overridePendingTransition(
										R.anim.base_slide_right_in,
										R.anim.base_slide_remain);
								finish();
							}

						}
					}

				}

			}
		});

		nowlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_remain);
				finish();
			}
		});
		timeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getIdetifyCode();

			}
		});
		login_phone.addTextChangedListener(new MyWatch());
	}

	public void getIdetifyCode() {

		String phone = login_phone.getText().toString();
		if (phone.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号!");
		} else {

			boolean phoneFlag = TextEl.isMobileNO(phone);
			if (!phoneFlag) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,
						"请输入正确的手机号!");
			} else {
				valCodeText.setFocusable(true);
				valCodeText.setFocusableInTouchMode(true);
				valCodeText.requestFocus();
				timeButton.onCreate(savedInstanceState);
				// The countdown of 60 * 1000 ms matches the 60000 ms expiry that is scheduled once
				// the send succeeds.
				timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
						.setLenght(60 * 1000);

				// The network call runs off the UI thread, and messages go through mHandler so
				// they can reach the screen from this worker.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// four-digit code, 1000..9999
						String ValCode = (new SecureRandom().nextInt(9000) + 1000)
								+ "";
						try {
							// A response code of 100 counts as sent. Any other code clears the
							// stored code, so earlier input no longer matches.
							if (BaseDataService
									.sendAddInviteCode(phone, ValCode).getInt(
											"code") == 100) {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "验证码发送成功！");
								valMap.put("phone", phone);
								valMap.put("ValCode", ValCode);

								// the code expires after one minute
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										valMap.put("phone", phone);
										valMap.put("ValCode", "unefficacy");
										// Cancelling after the single run ends the Timer's thread.
										timer.cancel();
									}
								}, 60000);

							} else {
								DialogUtils.showPopMsgInHandleThread(context,
										mHandler, "验证码发送失败！");
								valMap.put("phone", phone);
								valMap.put("ValCode", "");
							}
						} catch (JSONException e) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, "验证码发送失败！");
							e.printStackTrace();
						} catch (NetConnectionException e) {
							DialogUtils.showPopMsgInHandleThread(context,
									mHandler, "网络连接失败！");
							e.printStackTrace();
						}

					}
				}).start();

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the menu key leaves it unhandled and skips the default handling;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Passes the phone field's full text to timeButton after every edit.
	 */
	private class MyWatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			timeButton.setPhone(login_phone.getText().toString());

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

}
