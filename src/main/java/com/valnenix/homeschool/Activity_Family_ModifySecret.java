/*
 * Lets a signed-in user change their password. onCreate reads the locally stored password into
 * pwd, and onClick checks the three input fields against it before resetPwd sends the new password
 * to the server on a worker thread. The user id sent depends on Data's role, and for role 3 also
 * on flag, choosing between userId and teacherUserId. On server code 100 the new password replaces
 * the stored one. If the replaced password was "000000", the user is sent to MainFrameActivity or
 * AppRoleChooseActivity before this screen finishes; while it is "000000", the back control in the
 * layout is hidden.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.tp.AppRoleChooseActivity;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Family_ModifySecret extends Activity implements
		View.OnClickListener {

	private LinearLayout back;
	private Context context;
	private Handler mHandler = new Handler();
	private EditText oldPassword, newPassword, newPassword2;
	private Button submit;
	private ProgressDialogEx mProgressDialogEx;
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.activity_contactphone_modifysecret);
		SystemUtil.initState(this, R.id.ll_bar);
		initView();
		initClick();
		// Read after initView because the check below hides back, which initView assigns. The same
		// value is the reference for the old-password check in onClick and decides the redirect in
		// resetPwd.
		pwd = SharedPreferencesUtils.getString(context, "passWord", "");
		if (pwd.equals("000000")) {
			back.setVisibility(View.GONE);
		}
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this
				.findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						Activity_Family_ModifySecret.this.finish();
					}
				});
		// A swipe that starts on linear finishes the activity through the listener set above.
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassWord);
		newPassword2 = (EditText) findViewById(R.id.newPassWord2);
		submit = (Button) findViewById(R.id.submit);
	}

	private void initClick() {
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	/**
	 * Local copy of the saved password, set once in onCreate; it is not updated after a successful
	 * change because the screen then finishes.
	 */
	private String pwd = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.submit:
			// Checks run in order and each returns on its first failure, so only one prompt is
			// shown per tap. For example, a correct old password with an empty new field stops at
			// the new-password prompt.
			String oldPwd = oldPassword.getText().toString();
			if (TextUtils.isEmpty(oldPwd)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入旧密码！");
				return;
			}
			// The old password is checked only against the locally stored copy; the server is not
			// asked.
			if(!pwd.equals(oldPwd)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "旧密码不正确！");
				return;
			}
			String newPwd = newPassword.getText().toString();
			if (TextUtils.isEmpty(newPwd)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入新密码！");
				return;
			}
			// The format rule lives in TextEl; a failure shows the length-and-character prompt.
			boolean new_isProper = TextEl.isPasswordNO(newPwd);
			if (!new_isProper) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,
						"请输入6-16位密码,密码包含字母和数字!");
				return;
			}
			String newPwd2 = newPassword2.getText().toString();
			if (TextUtils.isEmpty(newPwd2)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请再次输入新密码！");
				return;
			}
			boolean new2_isProper = TextEl.isPasswordNO(newPwd2);
			if (!new2_isProper) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,
						"请输入6-16位密码,密码包含字母和数字!");
				return;
			}
			// Equality is tested only after both entries pass the format check, so a mismatch
			// message always refers to two well-formed passwords.
			if(!newPwd.equals(newPwd2)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "两次新密码输入不一致！");
				return;
			}
			// Refusing "000000" as the new value means a successful change never leaves the stored
			// password at the value that triggers the redirect in resetPwd.
			if (newPwd2.equals("000000")) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,
						"密码不能重设为6个0！");
				return;
			}
			// Roles 1 and 3 with flag 1 reset userId; role 2 and role 3 with flag 2 reset
			// teacherUserId. When pwd is "000000", role 3 uses userId whatever flag is. Example:
			// role 3, flag 2, pwd "abc123" calls resetPwd(teacherUserId, newPwd2).
			if (pwd.equals("000000") && Data.getInstance().role == 1) {
				resetPwd(Data.getInstance().userId, newPwd2);
			}else if(Data.getInstance().role == 1){
				resetPwd(Data.getInstance().userId, newPwd2);
			}
			if(pwd.equals("000000") && Data.getInstance().role == 2){
				resetPwd(Data.getInstance().teacherUserId, newPwd2);
			}else if(Data.getInstance().role == 2){
				resetPwd(Data.getInstance().teacherUserId, newPwd2);
			}
			if(pwd.equals("000000") && Data.getInstance().role == 3){
				resetPwd(Data.getInstance().userId, newPwd2);
			}else if(Data.getInstance().role == 3 && Data.getInstance().flag == 1){
				resetPwd(Data.getInstance().userId, newPwd2);
			}else if(Data.getInstance().role == 3 && Data.getInstance().flag == 2){
				resetPwd(Data.getInstance().teacherUserId, newPwd2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the request off the main thread; messages and the progress dialog go through
	 * mHandler-based helpers.
	 */
	private void resetPwd(final String userId, final String newPwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Shown before the request and closed in finally, so it disappears on success,
					// failure or exception.
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject mJSONObject = BaseDataService.resetPassWord(
							userId, newPwd);
					int code = mJSONObject.getInt("code");
					if (code == 100) {
						// Persisting here makes the next visit compare the old-password field
						// against the new value.
						SharedPreferencesUtils.put(context, "passWord", newPwd);
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"修改成功！");
						// pwd still holds the value read in onCreate, so these branches fire only
						// when the password just replaced was "000000".
						if (pwd.equals("000000") && Data.getInstance().role == 1) {
							Intent mIntent = new Intent(context,
									MainFrameActivity.class);
							mIntent.putExtra("mark", 1);
							startActivityForResult(mIntent, 0);
						}else if(pwd.equals("000000") && Data.getInstance().role == 2){
							Intent mIntent = new Intent(context,
									MainFrameActivity.class);
							mIntent.putExtra("mark", 2);
							startActivityForResult(mIntent, 0);
						}else if(pwd.equals("000000") && Data.getInstance().role == 3){
							Intent mIntent = new Intent(context,
									AppRoleChooseActivity.class);
							startActivityForResult(mIntent, 0);
						}
					
						finish();
						overridePendingTransition(0,
								R.anim.base_slide_right_out);

					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"修改失败！");
						finish();
						overridePendingTransition(0,
								R.anim.base_slide_right_out);
					}
				} catch (NetConnectionException e) {
					// Network and parse failures leave the screen open so the user can try again.
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络连接失败！");
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
					e.printStackTrace();
				}finally{
					mProgressDialogEx.closeHandleThread();
				}

			}
		}).start();
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Gives the system back key the same slide-out animation as the back control.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

}
