/*
 * Lets the user choose between a family (parent) role and a class-manager (teacher) role, then
 * moves the chat login, push alias and contact list over to that role's account before opening
 * MainFrameActivity. onCreate starts two background threads that fill the parent and teacher
 * contact lists held in the shared Data singleton. Each role click resets the unread counters,
 * refetches them through getRedPoint, logs out of EMClient and logs in with that role's chat
 * account. A successful login posts to mHandler, which starts MainFrameActivity with "mark" set to
 * the role number and closes this screen. A failed login shows Text.ChatLoginFault and keeps the
 * user here.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.homeschool.R;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.example.jpushdemo.ExampleUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.adapter.DataEU;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRoleChooseActivity extends Activity {
	private LinearLayout role_family,role_classManger;
	private Context context;
	/**
	 * Created while the activity is built on the main thread, so the runnables it receives run
	 * there; the login callbacks use it to start the next screen and to show the error popup.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rolechoose);
		SystemUtil.initState(AppRoleChooseActivity.this, R.id.ll_bar);
		context = this;
		role_family = (LinearLayout)findViewById(R.id.role_family);
		role_classManger = (LinearLayout)findViewById(R.id.role_classManger);
		role_family.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重置并获取未读提醒数
				Data.getInstance().unReadNum = 0;
				Data.getInstance().kaoqin = 0;
				Data.getInstance().qingjia = 0;
				Data.getInstance().shipu = 0;
				Data.getInstance().huodong = 0;
				// getRedPoint returns at once, and its thread overwrites the zeroed counters
				// later, so the main screen may open before the new counts arrive.
				getRedPoint(Data.getInstance().userId, Data.getInstance().studentId);
				//设置极光推送的别名
				ExampleUtil.getInstence().setAlias(Data.getInstance().userId);
				// flag and role 1 mark the family role and match the mark 1 passed to
				// MainFrameActivity; they are set before login, so they are already in place when
				// onSuccess starts that activity.
				Data.getInstance().flag=1;
				Data.getInstance().role = 1;
				// Ends any earlier chat session, so the login below binds to the parent's account
				// and not to whichever role was used before.
				EMClient.getInstance().logout(true);
				// This is a reference assignment, so DataEU shares the very list that the contacts
				// thread clears and refills; if that thread has not finished, the list may still
				// be empty or partial.
				DataEU.getInstance().userContactList=Data.getInstance().userContactList;
				EMClient.getInstance().login(Data.getInstance().parenthxAccount,"HX_PASSWORD_PLACEHOLDER",new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						Log.d("TAG", "login: onSuccess");
						// Groups and conversations are loaded before the main screen opens, so its
						// chat views can show them.
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();
						// get user's info
						DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
						// The start of the next activity is posted to mHandler so that it runs on
						// the main thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent mIntent = new Intent();
								mIntent.setClass(context,MainFrameActivity.class);
								mIntent.putExtra("mark", 1);
								startActivityForResult(mIntent, 0);
								// finish() takes the chooser off the back stack, so Back from the
								// main screen does not return here.
								finish();
							}
						});
					}
					@Override
					public void onProgress(int progress, String status) {
						Log.d("TAG", "login: onProgress");
					}
					@Override
					public void onError(final int code, final String message) {
						Log.d("TAg", "login: onError: "+code);
						// On failure the user stays on this screen, but flag, role, the push alias
						// and the DataEU list have already been switched.
						DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ChatLoginFault);
					}
				});
				// The transition animation is applied as soon as the click is handled, before the
				// login finishes.
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		role_classManger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Data.getInstance().unReadNum = 0;
				Data.getInstance().kaoqin = 0;
				Data.getInstance().qingjia = 0;
				Data.getInstance().shipu = 0;
				Data.getInstance().huodong = 0;
				// Teacher counts are requested with an empty studentId, because no child is
				// involved for this role.
				getRedPoint(Data.getInstance().teacherUserId,"");
				//设置极光推送的别名
				ExampleUtil.getInstence().setAlias(Data.getInstance().teacherUserId);

				EMClient.getInstance().logout(true);
				// Same shared-list reference as for the parent, here pointing DataEU at the list
				// the teacher contacts thread fills.
				DataEU.getInstance().userContactList=Data.getInstance().teacherContactList;
				EMClient.getInstance().login(Data.getInstance().teacherhxAccount,"HX_PASSWORD_PLACEHOLDER",new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						Log.d("TAG", "login: onSuccess");
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();
						// get user's info
						DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent mIntent = new Intent();
								mIntent.setClass(context,MainFrameActivity.class);
								mIntent.putExtra("mark", 2);
								startActivityForResult(mIntent, 0);
								finish();
							}
						});
					}
					@Override
					public void onProgress(int progress, String status) {
						Log.d("TAG", "login: onProgress");
					}
					@Override
					public void onError(final int code, final String message) {
						Log.d("TAg", "login: onError: "+code);
						DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ChatLoginFault);
					}
				});

				// flag and role 2 mark the class-manager role and match the mark 2 sent to
				// MainFrameActivity.
				Data.getInstance().flag=2;
				Data.getInstance().role = 2;
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
		// Loads the parent's contacts for the current studentId and userId on a worker thread,
		// because the network request cannot run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
	            try {
	            	JSONObject jsonData = BaseDataService.getContacts(Data.getInstance().studentId,Data.getInstance().userId);
	    			// The list is cleared and refilled only when the response code is 100; any
	    			// other code, or a caught network or JSON exception, leaves the previous
	    			// contents and studentContactsLoaded unchanged.
	    			if(jsonData.getInt("code") == 100){
	    				JSONArray jsonArray =jsonData.getJSONArray("results");
	    				List list = JsonUtils.parseJsonArray(jsonArray);
	    				Data.getInstance().userContactList.clear();
	    				 for (int k = 0; k < list.size(); k++) {
						Map map = (Map)list.get(k);
						String avatar = map.get("icon").toString();
						String username = map.get("name").toString();
						String phone = map.get("phone").toString();
						String position = map.get("postion").toString();
						String userId = map.get("userId").toString();
						String remark = map.get("remarks").toString();
						String emobCode = map.get("emobCode").toString();
						// A chat code that arrives as the text "null" is stored as an empty
						// string, e.g. "null" becomes "", so later code sees no code instead of
						// the word.
						if(emobCode.equals("null")){
							emobCode = "";
						}
						EaseUser user = new EaseUser(username);
						user.setAvatar(avatar);
						user.setPhone(phone);
						user.setNick(username);
						user.setUserId(userId);
						user.setPosition(position);
						user.setRemark(remark);
						user.setEmobCode(emobCode);
						// Type 2 tags staff contacts; teacher-list rows that are not type 1 get
						// the same tag below.
						user.setType(2);
						Data.getInstance().userContactList.add(user);
					}
					// Set only after every entry has been added.
					studentContactsLoaded = true;
    				}
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
	            try {
	            	// Loads the teacher's contacts on a second worker thread, which runs
	            	// independently of the parent loader above.
	            	JSONObject jsonData = BaseDataService.getContactsTeacher(Data.getInstance().teacherUserId);
	    			if(jsonData.getInt("code") == 100){
	    				JSONArray jsonArray =jsonData.getJSONArray("results");
	    				List list = JsonUtils.parseJsonArray(jsonArray);
	    				Data.getInstance().teacherContactList.clear();
	    				 for (int k = 0; k < list.size(); k++) {
						Map map = (Map)list.get(k);
						// Type 1 rows are students' parents and carry the student and parent
						// fields; any other value, e.g. 3, takes the staff branch and is tagged
						// type 2.
						int type = new Integer(map.get("type").toString());
						// studentName is read for every row and becomes the EaseUser name in both
						// branches.
						String username = map.get("studentName").toString();
						EaseUser user = new EaseUser(username);
						if(type == 1){
							String avatar = map.get("icon").toString();
							String phone = map.get("phone").toString();
							String relativeShip = map.get("relativeShip").toString();
							String studentId = map.get("studentId").toString();
							String userId = map.get("userId").toString();
							String studentClass = map.get("studentClass").toString();
							String parentName = map.get("parentName").toString();
							String remark = map.get("remarks").toString();
							String emobCode = map.get("emobCode").toString();
							if(emobCode.equals("null")){
								emobCode = "";
							}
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
							user.setEmobCode(emobCode);
							user.setType(1);
						}else{
							String avatar = map.get("icon").toString();
							String phone = map.get("phone").toString();
							String position = map.get("postion").toString();
							String userId = map.get("userId").toString();
							String remark = map.get("remarks").toString();
							String emobCode = map.get("emobCode").toString();
							if(emobCode.equals("null")){
								emobCode = "";
							}
							user.setAvatar(avatar);
							user.setPhone(phone);
							user.setNick(username);
							user.setUserId(userId);
							user.setPosition(position);
							user.setRemark(remark);
							user.setType(2);
							user.setEmobCode(emobCode);
						}
						Data.getInstance().teacherContactList.add(user);
					} 
					// Set only after the whole teacher list has been rebuilt.
					teacherContactsLoaded = true;
    				}
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * These flags are set to true by the loader threads after a successful fill, and they start
	 * false each time the activity is created.
	 */
	private boolean studentContactsLoaded = false;
	private boolean teacherContactsLoaded = false;
	/**
	 * Fetches the unread counts for the given user and student on a worker thread and writes them
	 * into Data; the caller has already zeroed the counters, so a failed request leaves them at 0.
	 */
	protected void getRedPoint(final String userId, final String studentId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
	            try {
	            	JSONObject jsonData = BaseDataService.getredPoint(userId,studentId);
	            	Map map = JsonUtils.parseJson(jsonData);
	            	// Each count is parsed from its text form, e.g. noticeNum "3" becomes
	            	// unReadNum 3; the keys map to unReadNum, qingjia, huodong, shipu and kaoqin
	            	// in that order.
	            	Data.getInstance().unReadNum = new Integer(map.get("noticeNum").toString());
	            	Data.getInstance().qingjia = new Integer(map.get("studentLeaveNum").toString());
	            	Data.getInstance().huodong = new Integer(map.get("activityNum").toString());
	            	Data.getInstance().shipu = new Integer(map.get("recipeNum").toString());
	            	Data.getInstance().kaoqin = new Integer(map.get("kaoqin").toString());
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	
	}
}
