/*
 * Contact detail screen for an entry of Data's teacherContactList: it takes userId and emobCode
 * from the starting intent, finds the contact by emobCode, and fills student name, parent name,
 * relationship, class, phone and remark, closing at once if nothing matches. The portrait comes
 * from the contact's avatar path on the server when there is one. Buttons dial, open a chat with
 * the same two extras, and toggle the remark between locked and editable. Saving posts the remark
 * to the server on a worker thread, and mHandler carries that thread's UI work back to the main
 * thread, where a failure restores the last accepted remark.
 */
package com.valnenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.R;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详情页面
 * 
 * 
 */
public class ContactListInfo_School extends Activity implements
		OnClickListener {
	private Context context;
	private TextView header_nickName, contactStudentname_school,
			contactRelative_school, contactClass_school,
			contactFamilyname_school, contactPhone_school;
	private ImageView contactPortrit_school, dial;
	private EaseUser easeUser;
	private LinearLayout back ;
	private String emobCode;
	private String userId;
	/**
	 * Created with the activity on the main thread, so runnables posted from the worker thread run
	 * where views may be changed.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx mProgressDialogEx;
	private Button bt_SendMessage_school, contact_SaveOrEdit_school;
	private EditText contactRemark_school;
	/**
	 * True while the remark field is locked; each press of contact_SaveOrEdit_school flips it, and
	 * the press that turns it back to true submits the text.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before any content view is set, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.activity_infodescription_school);
		initView();
		// initView has to run first, since both following calls use the views it looks up.
		initClick();
		showContactInfo();
		ScrollView sc = (ScrollView) findViewById(R.id.sc);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						ContactListInfo_School.this.finish();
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
		dial.setOnClickListener(this);
		contact_SaveOrEdit_school.setOnClickListener(this);
		bt_SendMessage_school.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		header_nickName = (TextView) findViewById(R.id.header_nickName);
		contactPortrit_school = (RoundAngleImageView) findViewById(R.id.contactPortrit_school);
		contactStudentname_school = (TextView) findViewById(R.id.contactStudentname_school);
		contactFamilyname_school = (TextView) findViewById(R.id.contactFamilyname_school);
		contactRelative_school = (TextView) findViewById(R.id.contactRelative_school);
		contactPhone_school = (TextView) findViewById(R.id.contactPhone_school);
		contactClass_school = (TextView) findViewById(R.id.contactClass_school);
		dial = (ImageView) findViewById(R.id.dial);
		contact_SaveOrEdit_school = (Button) findViewById(R.id.contact_SaveOrEdit_school);
		contactRemark_school = (EditText) findViewById(R.id.contactRemark_school);
		bt_SendMessage_school = (Button) findViewById(R.id.bt_SendMessage_school);
	}

	private void showContactInfo() {
		userId = getIntent().getStringExtra("userId");
		emobCode = getIntent().getStringExtra("emobCode");
		// Looked up by emobCode in the teacher contact list; getUserInfo gives null when nothing
		// matches, and then there is no contact to show.
		easeUser = getUserInfo(emobCode);
		if (easeUser == null) {
			finish();
			return;
		}
		// 头像
		if (!TextUtils.isEmpty(easeUser.getAvatar())) {
			// A non-empty avatar value is joined onto Define.BASEADDR to form the image URL; a
			// null or empty one falls back to EaseUserUtils.setUserAvatar below.
			ImageUtils.setRoundByUrl(context, 40,
					contactPortrit_school, Define.BASEADDR + easeUser.getAvatar());
		} else {
			EaseUserUtils.setUserAvatar(context, easeUser.getUsername(),
					contactPortrit_school);
		}
		// 昵称
		EaseUserUtils.setUserNick(easeUser.getUsername(), header_nickName, null);
		// 学生姓名
		contactStudentname_school.setText(easeUser.getStudentName());
		// 家长姓名
		contactFamilyname_school.setText(easeUser.getParentName());
		// 亲属关系
		contactRelative_school.setText(easeUser.getRelativeShip());
		// 备注
		contactRemark_school.setText(easeUser.getRemark());
		// 电话
		contactPhone_school.setText(easeUser.getPhone());
		// 学生班级
		contactClass_school.setText(easeUser.getStudentClass());
	}

	/**
	 * 通过环信Code获得 用户联系信息
	 * 
	 * @param emobCode
	 *            环信返回的Code
	 */
	public EaseUser getUserInfo(String emobCode) {
		// Linear scan returning the first contact whose emobCode equals the argument; an empty
		// list or a null argument gives null. The list is read through Data.getInstance() on each
		// step, and each contact needs a non-null emobCode or equals throws.
		for (int i = 0; i < Data.getInstance().teacherContactList.size(); i++) {
			EaseUser user = Data.getInstance().teacherContactList.get(i);
			if (user.getEmobCode().equals(emobCode)) {
				return user;
			}
		}
		return null;

	}

	/**
	 * 
	 * 设置点击事件
	 * 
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
		case R.id.dial:
			// Opens the dialer with the number filled in instead of calling; if no app handles
			// ACTION_DIAL nothing happens.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + easeUser.getPhone()));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			break;
		case R.id.contact_SaveOrEdit_school:
			if (flag) {
				// First press: make the remark editable and focus it, so flag goes from true to
				// false and the button shows 保存.
				contactRemark_school.setFocusable(true);
				contactRemark_school.setFocusableInTouchMode(true);
				contactRemark_school.requestFocus();
				contactRemark_school.findFocus();
				contact_SaveOrEdit_school.setText("保存");
				flag = false;
			} else {
				// Second press locks the field before its text is read and sent.
				contactRemark_school.setFocusable(false);
				contactRemark_school.setFocusableInTouchMode(false);
				contact_SaveOrEdit_school.setText("编辑");
				flag = true;
				String content = contactRemark_school.getText().toString();
				// The local remark changes only once the server has kept it (see addRemark).
				// Here the user's own id is Data's teacherUserId.
				addRemark(Data.getInstance().teacherUserId, easeUser.getUserId(), content);
			}
			break;
		case R.id.bt_SendMessage_school:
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
		// The request runs off the main thread; the progress dialog and pop messages use their
		// HandleThread variants, which are given mHandler to reach the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject remarkObject = BaseDataService.addRemark(
							userId, markUserId, content);
					// Only code 100 keeps the remark; any other answer or a failure shows why and
					// puts the kept remark back into the field.
					if (remarkObject.getInt("code") == 100) {
						// Updating the cached contact makes this the remark restoreRemark would
						// put back after a later failure.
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
		// Posted because restoreRemark is called from the worker thread; it discards the unsaved
		// edit and shows the last remark the server accepted.
		mHandler.post(new Runnable() {
			public void run() {
				contactRemark_school.setText(easeUser.getRemark());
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
}
