/*
 * Lets a user write a message of up to 80 characters and send it through BaseDataService.feedback
 * for the current student in Data. The text watcher trims any input past the limit. The submit
 * button rejects empty text, then sends on a worker thread while ProgressDialogEx shows progress.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Family_GardenerEmail extends Activity implements View.OnClickListener{
	private LinearLayout back;
	private Context context;
	private EditText email_Content;
	/**
	 * Set to the sequence passed to beforeTextChanged, and read in afterTextChanged to decide
	 * whether to trim.
	 */
	private CharSequence temp;
	/**
	 * Maximum number of characters kept in the content field.
	 */
	private int num = 80;
	private int selectionStart;
	private int selectionEnd;
	
	private Button submit;
	private ProgressDialogEx mProgressDialogEx;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.activity_gardeneremail);
        SystemUtil.initState(this, R.id.ll_bar);
		initView();
		initClick();
		final LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		email_Content = (EditText) findViewById(R.id.email_Content);
		submit = (Button) findViewById(R.id.submit);
	}
	private void initClick() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		email_Content.addTextChangedListener(new MyEditListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.submit:
			String content = email_Content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"请输入内容！");
				return;
			}
			feedback(Data.getInstance().studentId, content);
			break;
		default:
			break;
		}
	}

	/**
	 * Any server reply closes the screen, after a success message for code 100 and a failure
	 * message otherwise. Network or JSON errors show a message and keep the text for another try,
	 * and the finally block closes the progress dialog on every path.
	 */
	private void feedback(final String studentId, final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject jsonData = BaseDataService.feedback(studentId, content);
					if (jsonData.getInt("code") == 100) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交成功！");
						finish();
						overridePendingTransition(0, R.anim.base_slide_right_out);
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交失败！");
						finish();
						overridePendingTransition(0, R.anim.base_slide_right_out);
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
					return;
				}finally{
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	private class MyEditListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		/**
		 * Uses the cursor position after the edit to remove the input that went past num.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			int i = num - s.length();
			/** 得到光标开始位置 */
			selectionStart = email_Content.getSelectionStart();
			/** 得到光标结束的位置 */
			selectionEnd = email_Content.getSelectionEnd();
			if (temp.length() > num) {
				// For example, typing one character after the 80th one leaves the cursor at 81, so
				// delete(80, 81) removes just that new character and restores 80 characters.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				email_Content.setText(s);
				email_Content.setSelection(tempSelection);
			}
		}
	}
}
