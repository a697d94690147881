/*
 * Runs the launch screen: two seconds after start it either logs in automatically with the
 * credentials saved in shared preferences or opens the login screen. An automatic login runs on a
 * worker thread. The server's status code picks the parent, teacher or dual-role path and fills
 * the shared Data singleton from the reply. For parents and teachers it then starts more threads
 * that fetch badge counts and contacts. The contact thread logs into the chat client and opens the
 * main frame, or opens the password-change screen instead, while network and parse failures go
 * through backToLogin.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.Activity_Family_ModifySecret;
import com.valnenix.homeschool.Login;
import com.valnenix.homeschool.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.example.jpushdemo.ExampleUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.adapter.DataEU;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch activity; each branch that opens another screen also calls finish, so Back does not
 * return here.
 */
public class Lanuch extends Activity {
	private Context context;
	/**
	 * Built as a field while the activity is created on the main thread, so runnables posted from
	 * worker threads or chat callbacks run there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only after the family contact list was fetched with code 100 and handed to DataEU.
	 */
	private boolean familyContactsLoaded = false;
	/**
	 * Set only after the teacher contact list was fetched with code 100 and handed to DataEU.
	 */
	private boolean teacherContactsLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanuch);
		context = this;
		// 透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// 判断是否自动登录
		final String loginName = SharedPreferencesUtils.getString(context,
				"loginName", "");
		final String passWord = SharedPreferencesUtils.getString(context,
				"passWord", "");
		final Timer mTimer = new Timer();// Timer任务，两秒后执行TimerTask中的方法
		mTimer.schedule(new TimerTask() {
			public void run() {
				mTimer.cancel();
				// This runs on the Timer's own thread. Both saved values must be non-empty to try
				// an automatic login as type 1; if either is empty the user goes to Login.
				if (!TextUtils.isEmpty(loginName)
						&& !TextUtils.isEmpty(passWord))
					login(loginName, passWord, 1);

				else {
					Intent mIntent = new Intent(context, Login.class);
					startActivity(mIntent);
					overridePendingTransition(R.anim.base_slide_right_in,
							R.anim.base_slide_remain);
					finish();
				}
			}
		}, 2000);
	}

	/**
	 * Sends the login request on a new thread so network I/O stays off the main thread. The codes
	 * are tested with separate ifs, so a code other than 100 to 103 takes no branch.
	 */
	private void login(final String loginName, final String passWord,
			final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jsonData = BaseDataService.loginUser(loginName,
							passWord, type);
					// A missing "code" key throws JSONException and ends in the parse-fault path
					// below.
					int code = jsonData.getInt("code");// 登录返回状态码判断，
					if (code == 100)// 状态码为100为家长登录，之后直接登录到主页面，并更新数据
					{
						// The flag, role and doubleIdentify values are set first. saveUserInfo
						// then writes the userId and studentId that the next two calls read, so
						// this order matters.
						Data.getInstance().doubleIdentify = false;
						Data.getInstance().flag = 1;
						Data.getInstance().role = 1;
						JSONObject obj = jsonData.getJSONObject("result");
						Map map = JsonUtils.parseJson(obj);
						// 保存数据
						saveUserInfo(map);
						// 获取红点信息
						getRedPoint(Data.getInstance().userId,
								Data.getInstance().studentId);
						// The password is passed on so the contact thread can choose between the
						// password-change screen and the main frame.
						getFamilyContact(Data.getInstance().studentId,
								Data.getInstance().userId, passWord);
						ExampleUtil.getInstence().setAlias(
								Data.getInstance().userId);

					}
					if (code == 101)// 101代表用户或密码错误，返回登录页面
					{
						backToLogin("手机号或密码错误");
					}
					if (code == 102)// 等于102代表老师登录
					{
						// saveTeacherInfo fills teacherUserId before the red-point, alias and
						// contact calls read it. The red-point call gets an empty studentId
						// because a teacher has none.
						Data.getInstance().doubleIdentify = false;
						Data.getInstance().flag = 2;
						Data.getInstance().role = 2;
						JSONObject obj = jsonData.getJSONObject("result");
						Map map = JsonUtils.parseJson(obj);
						// 保存老师信息
						saveTeacherInfo(map);
						// 获取红点信息
						getRedPoint(Data.getInstance().teacherUserId, "");
						// 设置别名
						ExampleUtil.getInstence().setAlias(
								Data.getInstance().teacherUserId);
						getTeacherContact(Data.getInstance().teacherUserId,
								passWord);
					}
					// The dual-role reply carries a "results" array instead of "result": element 0
					// holds the parent record and element 1 the teacher record.
					if (code == 103) {
						// 家长老师都有的双身份存进单例
						Data.getInstance().doubleIdentify = true;
						Data.getInstance().role = 3;
						JSONArray jsonArray = jsonData.getJSONArray("results");
						List li = JsonUtils.parseJsonArray(jsonArray);
						Map map1 = (Map) li.get(0);
						saveUserInfo(map1);
						// These lines write again fields that saveUserInfo already set from the
						// same map, and add sex, username and loginName, which saveUserInfo leaves
						// untouched.
						Data.getInstance().parentId = map1.get("parentId")
								.toString();
						Data.getInstance().usericon = map1.get("icon")
								.toString();
						Data.getInstance().studentIcon = map1.get("studentIcon")
								.toString();
						Data.getInstance().studentCode = map1.get("studentCode")
								.toString();
						// The text of sex is parsed into an int, so "2" becomes 2.
						Data.getInstance().sex = new Integer(map1.get("sex")
								.toString());
						Data.getInstance().studentId = map1.get("studentId")
								.toString();
						Data.getInstance().userId = map1.get("userId")
								.toString();
						Data.getInstance().relation = map1.get("relation")
								.toString();
						Data.getInstance().studentName = map1.get("studentName")
								.toString();
						Data.getInstance().username = map1.get("userName")
								.toString();
						Data.getInstance().schoolId = map1.get("schoolId")
								.toString();
						Data.getInstance().studentClass = map1.get(
								"studentClass").toString();
						Data.getInstance().studentSchool = map1.get(
								"studentSchool").toString();
						Data.getInstance().mobile = map1.get("mobile")
								.toString();
						Data.getInstance().loginName = map1.get("loginName")
								.toString();
						// 环信账号存显示家长端
						Data.getInstance().parenthxAccount = map1
								.get("emobCode").toString();

						// saveTeacherInfo writes studentSchool from the teacher map's "school" key
						// after the parent value was stored above.
						Map map2 = (Map) li.get(1);
						saveTeacherInfo(map2);
						Data.getInstance().teacherUserId = map2.get("userId")
								.toString();
						Data.getInstance().teachericon = map2.get("icon")
								.toString();

						Data.getInstance().teacherUsername = map2.get(
								"userName").toString();
						Data.getInstance().teacherMobile = map2.get("mobile")
								.toString();
						Data.getInstance().teacherLoginName = map2.get(
								"loginName").toString();
						Data.getInstance().teacherSchoolId = map2
								.get("schoolId").toString();

						// Unlike codes 100 and 102, this branch starts no red-point or contact
						// thread and opens the next screen directly. A password equal to this
						// fixed string opens the password-change screen; any other password opens
						// the role chooser.
						if (passWord.equals("000000")) {

							Intent mIntent = new Intent(context,
									Activity_Family_ModifySecret.class);
							startActivity(mIntent);
						} else {
							Intent mIntent = new Intent(context,
									AppRoleChooseActivity.class);
							startActivityForResult(mIntent, 0);

						}

						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
						// Runs for both screens, so the splash activity closes whichever one was
						// opened.
						finish();
					}

				} catch (NetConnectionException e) {
					// A network failure or a bad reply sends the user back to the login screen.
					e.printStackTrace();
					backToLogin("网络未连接！");
				} catch (JSONException e) {
					e.printStackTrace();
					backToLogin(Text.ParseFault);
				}
			}
		}).start();
	}

	/**
	 * Shows the message and opens the login screen, where the user can sign in by hand.
	 */
	private void backToLogin(String msg) {
		DialogUtils.showPopMsgInHandleThread(context, mHandler, msg);
		Intent mIntent = new Intent(context, Login.class);
		startActivity(mIntent);
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
		// Every caller reaches this from a worker thread or a chat callback, and it always ends by
		// closing the splash screen.
		finish();
	}

	/**
	 * Fetches badge counts on its own thread; nothing waits for it. Failures are only printed, so
	 * on error Data keeps its earlier values; for a parent, unReadNum stays as saveUserInfo set
	 * it. For example, noticeNum "3" overwrites unReadNum with 3.
	 */
	protected void getRedPoint(final String userId, final String studentId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getredPoint(userId,
							studentId);
					Map map = JsonUtils.parseJson(jsonData);
					Data.getInstance().unReadNum = new Integer(map.get(
							"noticeNum").toString());
					Data.getInstance().qingjia = new Integer(map.get(
							"studentLeaveNum").toString());

					// activityNum 活动显示数
					Data.getInstance().huodong = new Integer(map
							.get("activityNum").toString());
					// recipeNum 食谱显示数
					Data.getInstance().shipu = new Integer(map.get("recipeNum")
							.toString());
					// kaoqin 今日是否签到
					Data.getInstance().kaoqin = new Integer(map.get("kaoqin")
							.toString());

				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Copies the parent record into Data. Here userName goes to familyParent, and the unread count
	 * comes from "UnReadNum", which getRedPoint later replaces with "noticeNum".
	 */
	public void saveUserInfo(Map map) {
		Data.getInstance().userId = map.get("userId").toString();
		Data.getInstance().studentIcon = map.get("studentIcon").toString();
		Data.getInstance().schoolId = map.get("schoolId").toString();
		Data.getInstance().parentId = map.get("parentId").toString();
		Data.getInstance().studentId = map.get("studentId").toString();
		Data.getInstance().usericon = map.get("icon").toString();
		Data.getInstance().relation = map.get("relation").toString();
		Data.getInstance().studentSchool = map.get("studentSchool").toString();
		Data.getInstance().studentName = map.get("studentName").toString();
		Data.getInstance().mobile = map.get("mobile").toString();
		Data.getInstance().studentClass = map.get("studentClass").toString();
		Data.getInstance().familyParent = map.get("userName").toString();
		Data.getInstance().parenthxAccount = map.get("emobCode").toString();
		Data.getInstance().studentCode = map.get("studentCode").toString();

		Data.getInstance().unReadNum = new Integer(map.get("UnReadNum")
				.toString());
	}

	/**
	 * Copies the teacher record into Data. The "postion" key, spelled that way in the reply, feeds
	 * teacherPosition, and "school" overwrites studentSchool.
	 */
	public void saveTeacherInfo(Map map) {

		Data.getInstance().teachericon = map.get("icon").toString();

		Data.getInstance().teacherSex = new Integer(map.get("sex").toString());
		Data.getInstance().studentSchool = map.get("school").toString();
		Data.getInstance().teacherPosition = map.get("postion").toString();
		Data.getInstance().teacherUserId = map.get("userId").toString();
		// 环信账号存显示老师端
		Data.getInstance().teacherhxAccount = map.get("emobCode").toString();

		Data.getInstance().teacherUsername = map.get("userName").toString();
		Data.getInstance().teacherMobile = map.get("mobile").toString();
		Data.getInstance().teacherLoginName = map.get("loginName").toString();
		Data.getInstance().teacherSchoolId = map.get("schoolId").toString();
		// The cast to List<String> is unchecked because generics are erased, so a wrong element
		// type would only fail when an element is read.
		Data.getInstance().powerList = (List<String>) map.get("powerCode");

	}

	/**
	 * Loads the parent's contacts, then decides the next screen. Only a reply with code 100 does
	 * anything; any other code leaves the splash screen open.
	 */
	private void getFamilyContact(final String studentId, final String userId,
			final String passWord) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getContacts(
							studentId, userId);
					int code = jsonData.getInt("code");
					if (code == 100) {
						JSONArray jsonArray = jsonData.getJSONArray("results");
						// The list is cleared before refilling, so a repeated load does not
						// duplicate contacts.
						Data.getInstance().userContactList.clear();
						List li = JsonUtils.parseJsonArray(jsonArray);
						// Each entry becomes an EaseUser of type 2 whose username and nick both
						// come from "name".
						for (int k = 0; k < li.size(); k++) {
							Map map = (Map) li.get(k);

							String avatar = map.get("icon").toString();
							String username = map.get("name").toString();
							String phone = map.get("phone").toString();
							String position = map.get("postion").toString();
							String contactUserId = map.get("userId").toString();
							String remark = map.get("remarks").toString();

							String emobCode = map.get("emobCode").toString();

							EaseUser user = new EaseUser(username);
							user.setAvatar(avatar);
							user.setPhone(phone);
							user.setNick(username);
							user.setUserId(contactUserId);
							user.setPosition(position);
							user.setRemark(remark);
							user.setEmobCode(emobCode);
							user.setType(2);
							Data.getInstance().userContactList.add(user);
						}

						// This assigns the same list object, so later changes through either
						// singleton show in both.
						DataEU.getInstance().userContactList = Data
								.getInstance().userContactList;

						if (passWord.equals("000000")) {

							Intent mIntent = new Intent(context,
									Activity_Family_ModifySecret.class);

							startActivity(mIntent);
							finish();
						} else {
							// Logging out first ends any chat session still open before logging in
							// with the parent's chat account.
							EMClient.getInstance().logout(true);
							EMClient.getInstance().login(
									Data.getInstance().parenthxAccount, "IM_PASSWORD_PLACEHOLDER",
									new EMCallBack() {

										@Override
										public void onSuccess() {
											Log.d("TAG", "login: onSuccess");
											EMClient.getInstance()
													.groupManager()
													.loadAllGroups();
											EMClient.getInstance()
													.chatManager()
													.loadAllConversations();
											// 获取用户头像
											DemoHelper
													.getInstance()
													.getUserProfileManager()
													.asyncGetCurrentUserInfo();
											// Posting to mHandler runs the switch to the main
											// frame on the main thread, whatever thread delivers
											// the callback.
											mHandler.post(new Runnable() {

												@Override
												public void run() {

													Intent mIntent = new Intent(
															context,
															MainFrameActivity.class);
													// A mark of 1 tells MainFrameActivity it was opened
													// on the parent path; the teacher path passes 2.
													mIntent.putExtra("mark", 1);
													startActivityForResult(
															mIntent, 0);
													finish();

												}
											});

										}

										@Override
										public void onProgress(int progress,
												String status) {
											Log.d("TAG", "login: onProgress");
										}

										@Override
										public void onError(final int code,
												String message) {
											Log.d("TAg",
													"login: onError: " + code);
											// A failed chat login sends the user back to the login
											// screen with the chat-fault message.
											backToLogin(Text.ChatLoginFault);
										}
									});
						}
						// This runs as soon as the login call returns, before either callback
						// fires.
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);

						familyContactsLoaded = true;
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
					backToLogin("网络未连接！");
				} catch (JSONException e) {
					e.printStackTrace();
					backToLogin(Text.ParseFault);
				}

			}
		}).start();

	}

	/**
	 * Loads the teacher's contacts and then, like getFamilyContact, opens the password-change
	 * screen or logs into chat and opens the main frame. Only code 100 is acted on.
	 */
	private void getTeacherContact(final String UserId, final String passWord) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject jsonData = BaseDataService
							.getContactsTeacher(UserId);
					int code = jsonData.getInt("code");
					if (code == 100) {
						Data.getInstance().teacherContactList.clear();
						JSONArray jsonArray = jsonData.getJSONArray("results");
						List li = JsonUtils.parseJsonArray(jsonArray);
						for (int k = 0; k < li.size(); k++) {
							Map map = (Map) li.get(k);
							// Type 1 marks a student's parent, stored under the student's name
							// with class and relation; any other type is built as a staff contact
							// of type 2.
							int type = new Integer(map.get("type").toString());
							String username = map.get("studentName")
									.toString();
							EaseUser user = new EaseUser(username);

							if (type == 1) {
								String avatar = map.get("icon").toString();
								String phone = map.get("phone").toString();
								String relativeShip = map.get("relativeShip")
										.toString();
								String studentId = map.get("studentId")
										.toString();
								String userId = map.get("userId").toString();
								String studentClass = map.get("studentClass")
										.toString();
								String parentName = map.get("parentName")
										.toString();
								String remark = map.get("remarks").toString();
								String emobCode = map.get("emobCode").toString();
								// A JSON null can arrive as the text "null"; it is turned into an
								// empty string so it is not used as a chat account.
								if (emobCode.equals("null"))
									emobCode = "";

								user.setAvatar(avatar);
								user.setPhone(phone);
								user.setNick(username);
								user.setStudentName(username);
								user.setNickname(username);
								user.setParentName(parentName);
								user.setRelativeShip(relativeShip);
								user.setStudentClass(studentClass);
								user.setStudentId(studentId);
								user.setUserId(userId);
								user.setRemark(remark);
								user.setType(1);
								user.setEmobCode(emobCode);

							} else {
								String avatar = map.get("icon").toString();
								String phone = map.get("phone").toString();
								String position = map.get("postion").toString();
								String userId = map.get("userId").toString();
								String remark = map.get("remarks").toString();
								String emobCode = map.get("emobCode").toString();
								if (emobCode.equals("null"))
									emobCode = "";
								user.setAvatar(avatar);
								user.setPhone(phone);
								user.setNick(username);
								user.setUserId(userId);
								user.setPosition(position);
								user.setRemark(remark);
								user.setEmobCode(emobCode);
								user.setType(2);
							}

							Data.getInstance().teacherContactList.add(user);
						}
						// This shares the field that the parent path also sets, so DataEU ends up
						// holding the list from whichever load ran last.
						DataEU.getInstance().userContactList = Data
								.getInstance().teacherContactList;
						if (passWord.equals("000000")) {

							Intent mIntent = new Intent(context,
									Activity_Family_ModifySecret.class);

							startActivity(mIntent);
							finish();
						} else {
							EMClient.getInstance().logout(true);
							EMClient.getInstance().login(
									Data.getInstance().teacherhxAccount, "IM_PASSWORD_PLACEHOLDER",
									new EMCallBack() {

										@Override
										public void onSuccess() {
											Log.d("TAG", "login: onSuccess");
											EMClient.getInstance()
													.groupManager()
													.loadAllGroups();
											EMClient.getInstance()
													.chatManager()
													.loadAllConversations();
											// 获取用户头像
											DemoHelper
													.getInstance()
													.getUserProfileManager()
													.asyncGetCurrentUserInfo();
											mHandler.post(new Runnable() {

												@Override
												public void run() {

													Intent mIntent = new Intent(
															context,
															MainFrameActivity.class);
													// A mark of 2 opens the main frame on the teacher
													// path.
													mIntent.putExtra("mark", 2);
													startActivityForResult(
															mIntent, 0);
													finish();

												}
											});

										}

										@Override
										public void onProgress(int progress,
												String status) {
											Log.d("TAG", "login: onProgress");
										}

										@Override
										public void onError(final int code,
												String message) {
											Log.d("TAg",
													"login: onError: " + code);
											// On chat-login failure the user returns to the login
											// screen, just as on the parent path.
											backToLogin(Text.ChatLoginFault);
										}
									});
						}
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_remain);
						teacherContactsLoaded = true;
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
					backToLogin("网络未连接！");
				} catch (JSONException e) {
					e.printStackTrace();
					backToLogin(Text.ParseFault);
				}

			}
		}).start();

	}

}
