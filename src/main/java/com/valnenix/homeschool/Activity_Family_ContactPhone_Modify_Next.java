/*
 * Lets the user enter a new phone number, request a four-digit verification code for it and then
 * submit the change. The code is generated on the device and sent through
 * BaseDataService.sendAddInviteCode on a background thread. On success it is stored with its phone
 * in valMap, and a Timer overwrites it with "unefficacy" after 60 seconds. Pressing modify checks
 * the typed code against valMap, then calls BaseDataService.resetPhone on another thread and
 * updates the cached mobile in Data. valMap is shared by the UI thread, the sending thread and the
 * timer thread.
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
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.yung.timebutton.TimeButton;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改联系电话
 */
public class Activity_Family_ContactPhone_Modify_Next  extends Activity implements View.OnClickListener{
	private Handler mHandler=new Handler();
	private Context context;
	/**
	 * Kept so the TimeButton can be given the same bundle when a code is requested.
	 */
	private Bundle savedInstanceState;
	private LinearLayout back;
	private Button modify;
	private TimeButton timeButton;
	private TextView newphone;
	private EditText valCodeText;
    /**
     * Holds the phone and code from the last send request; both keys are seeded with "" in
     * onCreate so the later get calls never return null.
     */
    private Map<String, String> valMap = new HashMap<String, String>();	
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context=this;
		valMap.put("phone", "");
		valMap.put("ValCode","");
		this.savedInstanceState=savedInstanceState;
		setContentView(R.layout.activity_contactphone_modifysuccess);
		SystemUtil.initState(this,R.id.ll_bar);
		initView();
		initClick();
		LinearLayout linear=(LinearLayout)findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
 
            @Override
            public void onSildingFinish() {
            	
                finish();
            }
        });
        mSildingFinishLayout.setTouchView(linear);
	}

	
	/**
	 * 初始化组件
	 */
	private void initView() {
		back=(LinearLayout)this.findViewById(R.id.back);
		modify=(Button)this.findViewById(R.id.modify);
		timeButton=(TimeButton)this.findViewById(R.id.timeButton);
		newphone = (TextView)this.findViewById(R.id.newphone);
		valCodeText = (EditText)findViewById(R.id.valCodeText);
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initClick() {
		back.setOnClickListener(this);
		modify.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		newphone.addTextChangedListener(new MyWatch());
	}
		/**
		 * 点击跳转监听事件
		 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.back://返回
	
			finish();
    		Activity_Family_ContactPhone_Modify_Next.this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.modify:
			/** 
			 * 获取修改后的手机号
			 * */
			final String newPhone=newphone.getText().toString();
			String _valCode=valCodeText.getText().toString();
			/**
			 * 如果验证码没有输入
			 */
			if(TextUtils.isEmpty(_valCode)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入验证码！");
				return ;
			}
			final String valPhone=valMap.get("phone").toString();
			final String valCode=valMap.get("ValCode").toString();
			/**
			 * 验证手机号是否与发送验证码的手机号是否一致
			 */
			if(!newPhone.equals(valPhone)&&_valCode.equals(valCode)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "手机号与发送验证码手机号不一致,请重新输入！");
				return;
			}
			// Set by the timer 60 seconds after a successful send; it is checked before the code
			// comparison so an expired code reports expiry rather than a wrong code.
			if(valCode.equals("unefficacy")){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码已失效,请重新发送！");
				return;
			}
			
			// If no code was ever sent, the stored value is "", so any non-empty input lands here.
			if(!_valCode.equals(valCode)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码输入有误,请重新输入！");
				return;
			}
			// Role 2 updates the number under teacherUserId; every other role uses userId.
			modifyPhone(Data.getInstance().role==2?Data.getInstance().teacherUserId:Data.getInstance().userId,newPhone);
			break;
		case R.id.timeButton:
			 getIdetifyCode();
			break;
		}
		
	}
	
	/**
	 * 修改电话接口
	 * @param userId
	 * @param phone
	 */
	private void modifyPhone(final String userId,final String phone){
		// The network call runs off the UI thread, and its prompts go through mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject json=BaseDataService.resetPhone(userId,phone);
					int code=json.getInt("code");
					if(code==100){
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改成功！");
						// Only roles 1 and 2 update a cached number; other roles change nothing
						// locally.
						if(Data.getInstance().role==1){
						   Data.getInstance().mobile=phone;
						}
						else if(Data.getInstance().role==2){
							   Data.getInstance().teacherMobile=phone;
						}
						setResult(RESULT_OK);
						finish();
	            		Activity_Family_ContactPhone_Modify_Next.this.overridePendingTransition(0, R.anim.base_slide_right_out);
					}
					else{
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
						// RESULT_OK is returned on failure too, so the calling password screen
						// closes after either outcome.
						setResult(RESULT_OK);
						finish();
	            		Activity_Family_ContactPhone_Modify_Next.this.overridePendingTransition(0, R.anim.base_slide_right_out);
					}
				} catch (NetConnectionException e) {
					// Network and JSON errors are only logged; no message appears and the screen
					// stays open.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	/**
	 * 发送验证码
	 */
	public void getIdetifyCode(){
		final String phone=newphone.getText().toString();
		 if (TextUtils.isEmpty(phone)) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号!");
	        } 
		else {
	            boolean phoneFlag=TextEl.isMobileNO(phone);
	           if(phoneFlag==false){
	        	   DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确的手机号!");
	           }
	           else{
	        	   // The code field is made focusable and focused so the user can type the code
	        	   // straight away.
	        	   valCodeText.setFocusable(true);
	        	   valCodeText.setFocusableInTouchMode(true);
	        	   valCodeText.requestFocus();
	   		    timeButton.onCreate(savedInstanceState);
	        	   // The 60 000 ms countdown matches the delay of the timer that expires the code.
	        	   timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码").setLenght(60 * 1000);
	        	   new Thread(new Runnable() {
	   				
	   				@Override
	   				public void run() {
	   					// 四位验证码 1000-9999
	   					int valcode=1000+new SecureRandom().nextInt(9000);
	   					// The same string is sent to the server and, after a successful send,
	   					// stored in valMap for the comparison in onClick.
	   					final String	ValCode=String.valueOf(valcode);
	   					JSONObject json;
	   					
	   					try {
	   						json=BaseDataService.sendAddInviteCode(phone, ValCode);
	   						int code=json.getInt("code");
	   						if(code==100){
	   							DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送成功！");
	   							// Stored only after the server reports code 100, so a failed send
	   							// never leaves a usable code.
	   							valMap.put("phone", phone);
	   							valMap.put("ValCode", ValCode);
	   							Timer timer = new Timer();
	   							timer.schedule(new TimerTask() {
	   				 				
	   				 				@Override
	   				 				public void run() {
	   				 					valMap.put("phone", phone);
	   								    valMap.put("ValCode","unefficacy");
	   				 					// The timer cancels itself after its single run, which
	   				 					// ends its thread.
	   				 					timer.cancel();
	   				 				}
	   				 			}, 60*1000);
	   						}
	   						else{
	   							DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送失败！");
	   							// A failed send clears the code but still records the phone.
	   							valMap.put("phone", phone);
	   							valMap.put("ValCode","");
	   						}
	   					} catch (JSONException e) {
	   						e.printStackTrace();
	   					} catch (NetConnectionException e) {
	   						// A network failure shows a message without touching valMap, so any
	   						// earlier code stays as it was.
	   						DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络连接失败！");
	   						e.printStackTrace();
	   					}
	   				}
	   			}).start();
	   		
	        	   
	           }
	        }
		
	}
	@Override
	 public void onBackPressed(){
		
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	 
	private class MyWatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit passes the current text to the TimeButton.
			timeButton.setPhone(newphone.getText().toString());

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
