/*
 * Runs the screen where a parent adds an invitee, checking the invitee's phone with a code sent by
 * SMS before submitting. Two worker threads run from onCreate: one loads the students and one
 * loads the relation names, and each posts its results back through mHandler. The student loader
 * builds one checkbox per student and fills listAttention and studentlist, which share the same
 * index. getIdetifyCode makes a code locally and sends it through BaseDataService, then records it
 * in valMap, where a Timer marks it expired after 60 seconds. Confirm checks the input against
 * valMap, joins the checked student IDs and calls addInvite on a worker thread.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.yung.timebutton.TimeButton;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增邀请者
 */
public class Activity_Family_FamilyInvite_Add extends Activity implements View.OnClickListener{
	@SuppressWarnings("unused")
	private Context context;
	private LinearLayout back,relation_Linear,student_Linear;
	private EditText invite_Name,invite_Phone,valcodeText;
	private TextView invite_Relation;
	private Button invite_Confirm;
	private ProgressDialogEx mProgressDialogEx;
	private Handler mHandler = new Handler();
	private TimeButton timeButton;
	/**
	 * Holds the phone the last code was sent to and that code, or "unefficacy" once the timer has
	 * expired it. Both keys are seeded in onCreate, so the get(...).toString() calls on confirm
	 * never meet null.
	 */
	private Map<String, String> valMap = new HashMap<String, String>();
	/**
	 * Student IDs in the order the server returned them. Index k matches studentlist[k] and the
	 * tag of the k-th checkbox.
	 */
	private List  listAttention=new ArrayList();
	private StringBuffer sb = new StringBuffer();
	/**
	 * Default choices for the relation dialog, used until getRelative replaces the whole array
	 * with the server's list.
	 */
	private String[] relations = new String[]{"亲人", "朋友", "父亲"};
	/**
	 * One checked flag per student. It stays null until the student list has been posted to the UI
	 * thread.
	 */
	public boolean[] studentlist = null;
	/**
	 * Kept only so getIdetifyCode can pass it to timeButton.onCreate.
	 */
	Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		valMap.put("phone", "");
		valMap.put("ValCode", "");
		this.savedInstanceState = savedInstanceState;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.activity_family_addnewinvitation);
		SystemUtil.initState(this, R.id.ll_bar);
		initView();
		initClick();
		ScrollView sc = (ScrollView) findViewById(R.id.sc);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mSildingFinishLayout.setTouchView(sc);
		// Both loaders return at once and fill the UI later through mHandler, so a relation dialog
		// opened early still shows the default names.
		getStudentList(Data.getInstance().parentId);
		getRelative();
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		invite_Name = (EditText) findViewById(R.id.invite_Name);
		relation_Linear = (LinearLayout) findViewById(R.id.relation_Linear);
		invite_Relation = (TextView) findViewById(R.id.invite_Relation);
		invite_Phone = (EditText) findViewById(R.id.invite_Phone);
		valcodeText = (EditText) findViewById(R.id.valcodeText);
		student_Linear = (LinearLayout) findViewById(R.id.student_Linear);
		invite_Confirm = (Button) findViewById(R.id.invite_Confirm);
		timeButton = (TimeButton) findViewById(R.id.timeButton);
	}
	private void initClick() {
		back.setOnClickListener(this);
		invite_Confirm.setOnClickListener(this);
		relation_Linear.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		invite_Phone.addTextChangedListener(new MyWatch());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.timeButton:
			getIdetifyCode();
			break;
		case R.id.relation_Linear:
			new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("请选择亲属关系")
				.setItems(relations, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						invite_Relation.setText(relations[which]);
					}
				}).show();
			break;
		case R.id.invite_Confirm://确认
			String parentName = invite_Name.getText().toString();
			String _valCode = valcodeText.getText().toString();
			if (TextUtils.isEmpty(parentName)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"请输入邀请人姓名！");
				return;
			}
			String relation = invite_Relation.getText().toString();
			if (TextUtils.isEmpty(relation)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"请选择亲属关系！");
				return;
			}
			String phone = invite_Phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"请输入电话号码！");
				return;
			}
			boolean isPhone = TextEl.isMobileNO(phone);
			if (!isPhone) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"请输入正确的电话号码！");
				return;
			}
			if (TextUtils.isEmpty(_valCode)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"请输入验证码！");
				return;
			}
			String valPhone = valMap.get("phone").toString();
			String valCode =  valMap.get("ValCode").toString();
			// This branch only fires when the typed code matches the stored one but the phone
			// field no longer matches the number the code was sent to. A changed phone with a
			// wrong code is left to the later checks.
			if (!phone.equals(valPhone) && _valCode.equals(valCode)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"手机号与发送验证码手机号不一致,请重新输入！");
				return;
			}
			// The expiry marker is checked before the code comparison, so a code older than 60
			// seconds gets its own message instead of "wrong code".
			if (valCode.equals("unefficacy")) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"验证码已失效,请重新发送！");
				return;
			}
			// valCode is still empty when no code was sent or the send failed. The typed code is
			// non-empty at this point, so it cannot match.
			if (!_valCode.equals(valCode)) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,"验证码输入有误,请重新输入！");
				return;
			}
			// Only pairs with i == j and a checked flag append anything, so this appends each
			// checked index in list order. For example, IDs [a,b,c] with flags [true,false,true]
			// give "a,c". The comma is added only while j is below the last index. If the students
			// have not loaded yet, listAttention is empty and the check below stops the request.
			for (int i = 0; i < listAttention.size(); i++) {
				for (int j = 0; j < studentlist.length; j++) {
					boolean flag = studentlist[j];
					if (flag) {
						if(i == j){
							sb.append(listAttention.get(i));
							if (j<listAttention.size()-1)
							sb.append(",");
						}
					}
				}
			}
			if (sb.toString().equals("")){
				
			 	DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择你要关注的学生！");
				return;
				
			}
			addInvite(Data.getInstance().userId, parentName, relation, phone, sb.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Shows and closes the progress dialog through its handler-thread helpers, and the finally
	 * block closes it on every path. Any server reply finishes the activity: code 100 after
	 * "success", any other code after "failure". Network and JSON errors are only logged, and the
	 * screen stays open.
	 */
	private void addInvite(final String userId, final String parentName, final String relativeName, final String phone, final String attentions) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject jsonData = BaseDataService.addInvite(userId, parentName, relativeName, phone, attentions);
					if (jsonData.getInt("code") == 100) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "添加成功！");
						// With RESULT_OK the starting activity can tell a successful add apart
						// from a back press, which leaves the default RESULT_CANCELED.
						setResult(Activity.RESULT_OK);
						finish();
						overridePendingTransition(0, R.anim.base_slide_right_out);
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "添加失败！");
						finish();
						overridePendingTransition(0, R.anim.base_slide_right_out);
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}finally{
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * Fetches the parent's students on a worker thread, then builds the checkbox rows inside
	 * mHandler.post, because views must be changed on the UI thread. Anything other than code 100
	 * leaves the student area empty.
	 */
	private void getStudentList(final String parentId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsonData = BaseDataService.getStudentList(parentId);
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray jsonArray = jsonData.getJSONArray("results");
									List list = JsonUtils.parseJsonArray(jsonArray);
									student_Linear.removeAllViews();
									// The array is recreated at the size of the returned list, so
									// flags from any earlier load are dropped.
									studentlist=new boolean[list.size()];
									LinearLayout modle = null;
									student_Linear.removeAllViews();
									for (int k = 0; k < list.size(); k++) {
										studentlist[k]=false;
										LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_set_invite_layout, null);
										// Students go in rows of two. Each even k starts a new
										// horizontal row that the odd k after it shares, so 5
										// students give rows of 2, 2 and 1.
										if (k % 2 == 0) {
											modle = new LinearLayout(context);
											LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											modle.setOrientation(LinearLayout.HORIZONTAL);
											modle.setLayoutParams(lp);
											student_Linear.addView(modle);
										}
										modle.addView(view);
										final CheckBox check = (CheckBox) view.findViewById(R.id.check);
										TextView studentName = (TextView) view.findViewById(R.id.studentName);
										Map map = (Map) list.get(k);
										final String studentname = map.get("studentName").toString();
										final String studentId=map.get("studentId").toString();
										// Inserting at k keeps listAttention aligned with the
										// checkbox tag and studentlist index k.
										listAttention.add(k,studentId);
										studentName.setText(studentname);
										// The tag and s are both k, so the tag == s checks always
										// pass. The listener only copies the checkbox state into
										// studentlist[k].
										final int s=k;
										check.setTag(k);
										check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
											@Override
											public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
												int tag = (Integer) buttonView.getTag();
												if (isChecked) {
													if (tag == s) {
														studentlist[tag]=true;
													}
												} else {
													if (tag == s) {
														studentlist[tag]=false;
													}
												}
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Loads the relation names on a worker thread and swaps them into relations on the UI thread.
	 * Each result item is cast to String, so the server must return an array of strings.
	 */
	private void getRelative() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsonData = BaseDataService.getRelative();
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									JSONArray obj = jsonData.getJSONArray("results");
									List list = JsonUtils.parseJsonArray(obj);
									relations = new String[list.size()];
									for (int k = 0; k < list.size(); k++) {
										relations[k] = (String) list.get(k);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Checks the phone field before anything is sent. A valid number moves focus to the code
	 * field, starts the 60-second countdown on timeButton, and sends a new code from a worker
	 * thread.
	 */
	public void getIdetifyCode() {
		final String phone = invite_Phone.getText().toString();
		if (phone.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号!");
		} else {
			boolean phoneFlag = TextEl.isMobileNO(phone);
			if (!phoneFlag) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确的手机号!");
			} else {
				valcodeText.setFocusable(true);
				valcodeText.setFocusableInTouchMode(true);
				valcodeText.requestFocus();
				timeButton.onCreate(savedInstanceState);
				timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 四位验证码，范围 1000-9999
						String ValCode = String.valueOf(new SecureRandom().nextInt(9000) + 1000);
						try {
							//调用发送邀请码接口 参数 电话号 和 验证码
							JSONObject jsonData = BaseDataService.sendAddInviteCode(phone, ValCode);
							// The phone and code are stored only when the send reports code 100,
							// so a failed send leaves no usable code.
							if (jsonData.getInt("code") == 100) {
								DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送成功！");
								valMap.put("phone", phone);
								valMap.put("ValCode", ValCode);
								//设置能被使用得验证码有效期为 一分钟
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										valMap.put("phone", phone);
										valMap.put("ValCode", "unefficacy");
										timer.cancel();
									}
								}, 60 * 1000);
							} else {
								DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送失败！");
								// Storing an empty code after a failed send makes any code typed
								// on confirm fail the comparison.
								valMap.put("phone", phone);
								valMap.put("ValCode", "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NetConnectionException e) {
							// Only a network failure shows a message here. A JSON error is just
							// logged.
							DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络连接失败！");
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * Passes the phone field's current text to timeButton after every edit.
	 */
	private class MyWatch implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			timeButton.setPhone(invite_Phone.getText().toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
