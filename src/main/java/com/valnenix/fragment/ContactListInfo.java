/*
 * Contact detail screen: it reads a userId and emobCode from the starting intent, finds that
 * contact in the cached user info and fills the name, position, gender, phone and remark fields,
 * closing at once if the user is unknown. Buttons dial the phone, open a chat with the same two
 * extras, and toggle the remark field between locked and editable. Saving sends the remark to the
 * server on a worker thread, and all UI work from that thread goes through mHandler. The cached
 * EaseUser's remark changes only on success, so it stays the value restored after a failure. A
 * swipe on the slide layout closes the screen.
 */
package com.valnenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.R;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.RoundAngleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详情页面
 *
 */
public class ContactListInfo extends Activity implements OnClickListener,OnFocusChangeListener{
	private Context context;
	private TextView header_nickName,
			contactName, contactPosition, contactGender, contactPhone;
	private ImageView contactPortrit;
	private EaseUser easeUser;
	private LinearLayout back,dial_phone;
	private String emobCode;
	private String userId;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread in
	 * addRemark and restoreRemark run where views may be changed.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx mProgressDialogEx;
	private Button bt_SendMessage,contact_SaveOrEdit;
	private EditText contactRemark;
	/**
	 * True while the remark field is locked; each press of contact_SaveOrEdit flips it, and the
	 * press that turns it back to true submits the remark.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		// Pans the window rather than resizing it when the keyboard opens for the remark field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_infodescription);
		SystemUtil.initState(context, R.id.ll_bar);
		// initView must run first, because initClick and showContactInfo use the views it finds.
		initView();
		initClick();
		showContactInfo();

		
		ScrollView sc = (ScrollView) findViewById(R.id.sc);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						ContactListInfo.this.finish();
					}
				});
		mSildingFinishLayout.setTouchView(sc);
	}

	/**
	 * 设置点击事件的监听 方法
	 *
	 */
	private void initClick() {
		back.setOnClickListener(this);
		dial_phone.setOnClickListener(this);
		contact_SaveOrEdit.setOnClickListener(this);
		bt_SendMessage.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 *
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		header_nickName = (TextView) findViewById(R.id.header_nickName);
		contactPortrit = (RoundAngleImageView) findViewById(R.id.contactPortrit);
		contactName = (TextView) findViewById(R.id.contactName);
		contactPosition = (TextView) findViewById(R.id.contactPosition);
		contactGender = (TextView) findViewById(R.id.contactGender);
		contactPhone = (TextView) findViewById(R.id.contactPhone);
		dial_phone = (LinearLayout) findViewById(R.id.dial_phone);
		contact_SaveOrEdit = (Button) findViewById(R.id.contact_SaveOrEdit);
		contactRemark = (EditText) findViewById(R.id.contactRemark);
		bt_SendMessage = (Button) findViewById(R.id.bt_SendMessage);
	}

	/**
	 * 显示联系人信息
	 *
	 */
	private void showContactInfo() {
		// Placeholder portrait first; setUserAvatar below replaces it once a user is found.
		ImageUtils.setRoundByImg(context, 40,
				contactPortrit, R.drawable.test_five);
		userId = getIntent().getStringExtra("userId");
		easeUser = EaseUserUtils.getUserInfo(userId);
		// Null when the cached contact list has no such user; then there is no contact to show.
		if (easeUser == null) {
			finish();
			return;
		}
		
		// emobCode is not used on this screen except to be passed on to the chat screen.
		emobCode = getIntent().getExtras().getString("emobCode");
		EaseUserUtils.setUserNick(easeUser.getUsername(), header_nickName, null);
		EaseUserUtils.setUserAvatar(context, easeUser.getUsername(),
				contactPortrit);
		// 0 shows 女 and 1 shows 男; any other value leaves the gender text as the layout set it.
		int sex = easeUser.getSex();
		if (sex == 0) {
			contactGender.setText("女");

		} else if (sex == 1) {
			contactGender.setText("男");
		}

		contactName.setText(easeUser.getUsername());
		contactPosition.setText(easeUser.getPosition());
		contactPhone.setText(easeUser.getPhone());
		contactRemark.setText(easeUser.getRemark());
	}

	/**
	 * 设置点击事件
	 * 
	 * @param v
	 *            点击类型
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.dial_phone:
			// Opens the dialer with the number filled in rather than calling; if no app handles
			// ACTION_DIAL the press does nothing.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + easeUser.getPhone()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			break;
		case R.id.contact_SaveOrEdit:
			if (flag) {
				// First press: make the remark editable and focus it, so flag goes from true to
				// false and the button shows 保存.
				contactRemark.setFocusable(true);
				contactRemark.setFocusableInTouchMode(true);
				contactRemark.requestFocus();
				contactRemark.findFocus();
				contact_SaveOrEdit.setText("保存");
				flag = false;
			} else {
				// Second press locks the field again before its text is read and sent.
				contactRemark.setFocusable(false);
				contactRemark.setFocusableInTouchMode(false);
				contact_SaveOrEdit.setText("编辑");
				flag= true;
				// When Data's flag is 2 the sender's own id is teacherUserId, otherwise userId;
				// the other side is the contact's own userId.
				String content = contactRemark.getText().toString();
				// The local remark changes only once the server has kept it (see addRemark).
				addRemark(Data.getInstance().flag==2?Data.getInstance().teacherUserId:Data.getInstance().userId,easeUser.getUserId(),content);
			}
			break;
		case R.id.bt_SendMessage:
			Intent mIntent = new Intent(this, ChatActivity.class);
			mIntent.putExtra("userId", userId);
			mIntent.putExtra("emobCode", emobCode);
			startActivity(mIntent);
			overridePendingTransition(R.anim.base_slide_right_in,
					R.anim.base_slide_remain);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加 备注
	 * 
	 * @param userId
	 *            自己的userId
	 * @param markUserId
	 *            对方的userId
	 * @param content
	 *            备注内容
	 */
	private void addRemark(final String userId, final String markUserId, final String content) {
		// The network call runs off the main thread; the progress dialog and pop messages use
		// their HandleThread variants, which are given mHandler to reach the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject remarkObject = BaseDataService.addRemark(
							userId, markUserId, content);
					// Only code 100 keeps the remark; any other answer or a failure shows why and
					// puts the kept remark back into the field.
					if (remarkObject.getInt("code") == 100) {
						// Updating the cached user makes the new remark the one restoreRemark
						// would put back after a later failure.
						easeUser.setRemark(content);
						DialogUtils.showPopMsgInHandleThread(context,
								mHandler, "提交成功!");
					} else {
						restoreRemark("提交失败!");
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					restoreRemark(Text.NetConnectFault);
				} catch (JSONException e) {
					e.printStackTrace();
					restoreRemark(Text.ParseFault);
				} finally {
					// Runs on every path, so the dialog closes after success, a rejected code or
					// an exception.
					mProgressDialogEx.closeHandleThread();
				}
			}

		}).start();

	}

	/**
	 * 备注未保存: 提示原因, 恢复原备注
	 * 
	 * @param msg
	 *            提示内容
	 */
	private void restoreRemark(String msg) {
		DialogUtils.showPopMsgInHandleThread(context, mHandler, msg);
		// Posted because restoreRemark is called from the worker thread; it drops the unsaved edit
		// and shows the last remark the server accepted.
		mHandler.post(new Runnable() {
			public void run() {
				contactRemark.setText(easeUser.getRemark());
			}
		});
	}
	
	/**
	 * 返回键结束此界面
	 * 
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-out exit animation as the back button in onClick.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInputFromInputMethod(getWindow().getDecorView().getWindowToken(),InputMethodManager.SHOW_FORCED);
		} else {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
