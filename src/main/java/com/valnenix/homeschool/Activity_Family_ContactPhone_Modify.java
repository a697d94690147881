/*
 * Asks the user to re-enter the login password before allowing a contact-phone change. The next
 * button compares the typed text with the "passWord" value in SharedPreferences and, on a match,
 * opens Activity_Family_ContactPhone_Modify_Next for a result. When that screen returns RESULT_OK,
 * this one passes RESULT_OK back to its own caller and closes, so both screens leave together.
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

import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;

/**
 * 修改联系电话 
 */
public class Activity_Family_ContactPhone_Modify  extends Activity implements View.OnClickListener{

	/**
	 * Created during construction on the main thread, so prompts shown through DialogUtils with
	 * this handler are posted to the UI thread.
	 */
	private Handler mHandler=new Handler();
	private LinearLayout back;
	private Button modify_next;
	private EditText loginPwd;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, otherwise Android throws
		// once the window content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_contactphone_modify);
		SystemUtil.initState(this,R.id.ll_bar);
		initView();
		initClick();
		LinearLayout linear=(LinearLayout)findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) this.findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
 
            @Override
            public void onSildingFinish() {
            	
                Activity_Family_ContactPhone_Modify.this.finish();
            }
        });
        // The swipe is tracked on the inner linear layout, and finishing it closes the screen just
        // as the back button does.
        mSildingFinishLayout.setTouchView(linear);
	}

	
	/**
	 * 初始化组件
	 */
	private void initView() {
		back=(LinearLayout)this.findViewById(R.id.back);
		modify_next=(Button)this.findViewById(R.id.modify_next);
		loginPwd=(EditText)this.findViewById(R.id.loginPwd);
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initClick() {
		back.setOnClickListener(this);
		modify_next.setOnClickListener(this);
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
    		Activity_Family_ContactPhone_Modify.this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.modify_next:
			/**
			 * 输入登陆密码
			 */
			String pwd=loginPwd.getText().toString();
			// Empty input stops here with a prompt, before any comparison is made.
			if(TextUtils.isEmpty(pwd)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入登录密码！");
				return;
			}
			// The stored password defaults to an empty string, but empty input was already
			// rejected, so a missing preference can never match.
			String password=SharedPreferencesUtils.getString(context, "passWord", "");
			if(!pwd.equals(password)){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "密码输入有误！");
				return;
			}
			/**
			 * 初始化跳转到 修改联系电话下一步
			 */
            Intent mIntent = new Intent(context,Activity_Family_ContactPhone_Modify_Next.class);
            startActivityForResult(mIntent, 0);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The next screen sets RESULT_OK after both a successful and a failed update, so this
        // screen closes in either case. Leaving it with the back key gives RESULT_CANCELED and
        // keeps this screen open.
        if (resultCode == RESULT_OK) {
            // 在这里得到返回的结果，处理操作
            setResult(RESULT_OK);
            finish();
        }
    }


	 @Override
		public void onBackPressed(){
			
			super.onBackPressed();
			// Uses the same slide-out animation as the back button.
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
}
