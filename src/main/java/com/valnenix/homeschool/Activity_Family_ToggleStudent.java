package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.example.jpushdemo.ExampleUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.adapter.DataEU;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the parent's students and switches the default one. A switch rewrites the Data session,
 * logs back into chat as the new student's account, and returns the new student's details to the
 * caller.
 */
public class Activity_Family_ToggleStudent extends Activity implements View.OnClickListener {
	private Handler mHandler = new Handler();
	private LinearLayout back;
	private Context context;
	private LinearLayout toggleStudentLinear;
	private ProgressDialogEx mProgressDialogEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window still
		// shows a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.activity_togglestudent);
		SystemUtil.initState(this, R.id.ll_bar);
		initView();
		initClick();
		LinearLayout linear= (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();

			}
		});
		// Swipes are tracked on the linear view; a completed slide finishes the activity.
		mSildingFinishLayout.setTouchView(linear);
		getStudentList(Data.getInstance().parentId);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		toggleStudentLinear = (LinearLayout) findViewById(R.id.toggleStudentLinear);
	}

	private void initClick() {
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			// The slide-right exit matches the swipe-to-close gesture.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the students on a worker thread and builds one row per student on the main thread
	 * through mHandler.
	 */
	private void getStudentList(final String parentId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService
							.getStudentList(parentId);
					final int code = jsonData.getInt("code");
					// Code 100 means success; any other code leaves the list as it was, with no
					// message.
					if (code == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray jsonArray = jsonData
											.getJSONArray("results");
									List list = JsonUtils
											.parseJsonArray(jsonArray);
									// Clears earlier rows so a repeated load does not duplicate
									// them.
									toggleStudentLinear.removeAllViews();
									List temp = new ArrayList();
									// the current student is moved to the top of the list
									for (int k = 0; k < list.size(); k++) {
										temp.add(list.get(k));
										Map map1 = (Map) list.get(k);

										String studentIddiaoxu = map1.get(
												"studentId").toString();
										if (studentIddiaoxu.equals(Data.getInstance().studentId))
										{
											temp.remove(k);
											temp.add(0,map1);
										}
									}
									for (int k = 0; k < temp.size(); k++) {
										LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_togglestudent_layout, null);  
										 final ImageView imgStatus=(ImageView) layout.findViewById(R.id.imgStatus);
										 final TextView studentName=(TextView) layout.findViewById(R.id.studentName);
										 final TextView currentStatus=(TextView) layout.findViewById(R.id.currentStatus);		  //切换或当前
										 final ImageView img=(ImageView) layout.findViewById(R.id.img);   //箭头图片 
										
										Map map = (Map) temp.get(k);
										
										int isDefaultIndex = new Integer(
												map.get("isDefault").toString()).intValue();
										// Every result entry must carry each key read here; a
										// missing one makes toString throw and stops the remaining
										// rows from being built.
										final String relation = map.get("relation").toString();
										final String schoolId = map.get("schoolId").toString();
										final String studentIcon = map.get("studentIcon").toString();
										final String studentname = map.get("studentName").toString();
										final String studentClass = map.get("studentClass").toString();
										final String studentSchool = map.get("studentSchool").toString();
										final String studentId = map.get("studentId").toString();
										final String emobCode = map.get("emobCode").toString();
										final String studentCode = map.get("studentCode").toString();
										// The current student's row gets no click listener, so
										// only other students can be switched to.
										if(Data.getInstance().studentId.equals(studentId))
										{
										 imgStatus.setImageResource(R.drawable.toggleidentify_classed);
										 studentName.setText(studentname);
										 currentStatus.setText("当前");
										 img.setVisibility(View.INVISIBLE);
										}
										else
										{
										 imgStatus.setImageResource(R.drawable.toggleidentify_class); 
										 studentName.setText(studentname);
										 currentStatus.setText("切换");
										 img.setVisibility(View.VISIBLE);
										
										 layout.setOnClickListener(new View.OnClickListener() {
											
											
											
											@Override
											public void onClick(View v) {
												 
												 // The switch request goes to a worker thread, as
												 // network calls cannot run on the main thread.
												 new Thread(new Runnable() {
													 
													 
													
													@Override
													public void run() {
														try {
															JSONObject json = BaseDataService.changeStudentDefault(studentId,parentId);
															int code=json.getInt("code");
															// On success the session fields are overwritten
															// before the red-point, chat and contact requests,
															// because those read them from Data.
															if(code==100){	
															   DialogUtils.showPopMsgInHandleThread(context,mHandler,"切换成功!");																												
													           EMClient.getInstance().logout(true);
															   Data.getInstance().schoolId=studentname;
															   Data.getInstance().studentId=studentId;
															   Data.getInstance().relation=relation;
															   Data.getInstance().studentSchool=studentSchool;
															   Data.getInstance().studentName=studentname;
															   Data.getInstance().studentClass = studentClass;	
															   Data.getInstance().parenthxAccount = emobCode;
															   Data.getInstance().schoolId=schoolId;
															   Data.getInstance().studentIcon = studentIcon;
															   Data.getInstance().studentCode = studentCode;
															   final Intent mIntent = new Intent();
															   mIntent.putExtra("studentName", studentname);
															   mIntent.putExtra("studentClass", studentClass);
															   mIntent.putExtra("studentSchool", studentSchool);
															//获取红点值
																   getRedPoint(Data.getInstance().userId,Data.getInstance().studentId);
																	  EMClient.getInstance().logout(true);
																	  // Logs into chat with the selected student's
																	  // emobCode, copied into parenthxAccount just above.
																	  EMClient.getInstance().login(Data.getInstance().parenthxAccount,"<EM_PASSWORD>",new EMCallBack() {//回调
																				@Override
																			public void onSuccess() {
																				Log.d("TAG", "login: onSuccess");
																				EMClient.getInstance().groupManager().loadAllGroups();
																				EMClient.getInstance().chatManager().loadAllConversations();
							
																				DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
																				
																				
																			}
								
																			@Override
																			public void onProgress(int progress, String status) {
																				Log.d("TAG", "login: onProgress");
																			}
										
																		    @Override
																			public void onError(int code, String message) {
																				Log.d("TAg", "login: onError: "+code);
																				DialogUtils.showPopMsgInHandleThread(context,mHandler,Text.ChatLoginFault);
																			}
																	  });
																	  ExampleUtil.getInstence().setAlias(Data.getInstance().userId);  // 极光推送  userId
																	  //获取联系人列表
																	  getFamilyContact(Data.getInstance().studentId,Data.getInstance().userId);
																	  
																	  
																	  mProgressDialogEx.simpleModeShowHandleThread();
															          final Timer timer=new Timer();
															         TimerTask task=new TimerTask() {
            												 		 @Override
             												 		public void run() {
															        	 timer.cancel();
															        	 mHandler.post(new Runnable() {
																		@Override
																		public void run() {
														            	   mProgressDialogEx.closeHandleThread();
					     			                                       // Result code 200 carries the new student's name,
					     			                                       // class and school back to the starting activity.
					     			                                       setResult(200,mIntent);
						                                                   finish();
					    	                                               overridePendingTransition(0, R.anim.base_slide_right_out);
            																 }	
															        	 });
																	}
																};
																// The page closes 1500 ms later whether or not the
																// login, red-point and contact requests have
																// finished.
																timer.schedule(task, 1500);	   //延时  
																
															}else {
																// A failed switch also closes the page, after the
																// failure message.
																DialogUtils.showPopMsgInHandleThread(context,mHandler,"切换失败!");
																
																finish();
																overridePendingTransition(0, R.anim.base_slide_right_out);
																	
															}
														} catch (NetConnectionException e) {
															// Network and JSON errors leave the page open with a
															// message, so the user can try again.
															e.printStackTrace();
															DialogUtils.showPopMsgInHandleThread(context,mHandler,Text.NetConnectFault);
														} catch (JSONException e) {
															e.printStackTrace();
															DialogUtils.showPopMsgInHandleThread(context,mHandler,Text.ParseFault);
														}
													}
												}).start();
												 
												 
											}
										});
									
									  
									
								   }
									
										toggleStudentLinear.addView(layout);
										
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
				} finally {
					// Runs whether the request succeeds or throws, so the progress dialog never
					// stays up after a network or JSON error.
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
	/**
	 * Reloads the unread counts for the given user and student into Data on a worker thread.
	 */
	protected void getRedPoint(final String userId, final String studentId) {
		new Thread(new Runnable() {
		    @Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getredPoint(userId,studentId);
					Map map = JsonUtils.parseJson(jsonData);
					// Each count must be present and be an integer string, or the assignment
					// throws.
					Data.getInstance().unReadNum=new Integer(map.get("noticeNum").toString()); //未读通知
					Data.getInstance().qingjia=new Integer(map.get("studentLeaveNum").toString());// 请假条
					Data.getInstance().huodong=new Integer(map.get("activityNum").toString()); //活动	
					Data.getInstance().shipu=new Integer(map.get("recipeNum").toString());  //食谱
					Data.getInstance().kaoqin=new Integer(map.get("kaoqin").toString());  //考勤
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Rebuilds the shared contact list for the new student on a worker thread.
	 */
	private void getFamilyContact(final String studentId,final String userId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					final JSONObject jsonData = BaseDataService
							.getContacts(studentId,userId);
					int code = jsonData.getInt("code");

					if (code == 100) {
						JSONArray jsonArray = jsonData.getJSONArray("results");
						// The list is cleared only after a code-100 reply, so a failed request
						// keeps the old contacts. Two loads at once take turns on the list.
						synchronized (Data.getInstance().userContactList) {
							Data.getInstance().userContactList.clear();
							List list = JsonUtils.parseJsonArray(jsonArray);
							for (int k = 0; k < list.size(); k++) {
								Map map = (Map) list.get(k);
								String avatar = map.get("icon").toString();
								String username = map.get("name").toString();
								String phone = map.get("phone").toString();
								String position = map.get("postion").toString();
								String userId = map.get("userId").toString();
								String remark = map.get("remarks").toString();
								String emobCode = map.get("emobCode").toString();
								EaseUser user = new EaseUser(username);
								user.setAvatar(avatar);
								user.setPhone(phone);
								user.setNick(username);
								user.setUserId(userId);
								user.setPosition(position);
								user.setRemark(remark);
								user.setEmobCode(emobCode);
								user.setType(2);
								Data.getInstance().userContactList.add(user);

							}
						}

						// DataEU gets the same list instance, so later changes to either are seen
						// by both.
						DataEU.getInstance().userContactList = Data
								.getInstance().userContactList;
					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
		
	
}
