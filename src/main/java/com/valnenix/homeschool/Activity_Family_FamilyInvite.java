/*
 * Lists the family invitations of the current user and opens Activity_Family_FamilyInvite_Add to
 * create new ones. getInviteList fetches the list from BaseDataService on a worker thread under a
 * progress dialog. It then posts to mHandler so the rows are inflated on the UI thread. When the
 * add screen returns RESULT_OK, the list is fetched again and replaces the old rows.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭邀请
 */
public class Activity_Family_FamilyInvite extends Activity implements View.OnClickListener{

	/**
	 * Bound to the main thread at construction, so Runnables posted to it run on the UI thread.
	 */
	private Handler mHandler=new Handler();
	private LinearLayout back;
	private LinearLayout familyInviteLinear;
	private Context context;
	private LinearLayout familyadd;
	private ProgressDialogEx mProgressDialogEx;
	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		context=this;
		mProgressDialogEx=new ProgressDialogEx(context,mHandler);
		setContentView(R.layout.activity_familyinvitation);
		SystemUtil.initState(this,R.id.ll_bar);
		initView();
		initClick();
		ScrollView sc=(ScrollView)findViewById(R.id.sc);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
 
            @Override
            public void onSildingFinish() {
            	
                finish();
            }
        });
        mSildingFinishLayout.setTouchView(sc);
        // The first load starts after initView, because the posted rows are added to
        // familyInviteLinear.
        getInviteList(Data.getInstance().userId);
	}

	
	/**
	 * 初始化组件
	 */
	private void initView() {
		back=(LinearLayout)this.findViewById(R.id.back);
		familyInviteLinear=(LinearLayout)this.findViewById(R.id.familyInviteLinear);
		familyadd=(LinearLayout)this.findViewById(R.id.familyadd);
	}
	
	/**
	 * 初始化监听事件
	 */
	private void initClick() {
		back.setOnClickListener(this);
		familyadd.setOnClickListener(this);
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
    		Activity_Family_FamilyInvite.this.overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.familyadd://增加邀请
			
            Intent mIntent = new Intent(context,Activity_Family_FamilyInvite_Add.class);
            startActivityForResult(mIntent, 0);
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		}
		
	}
	
	
	private void getInviteList(final String userId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The dialog is shown from the worker thread through the helper's
					// handler-based method.
					mProgressDialogEx.simpleModeShowHandleThread();
					JSONObject jsonData=BaseDataService.getInviteList(userId);
					int code=jsonData.getInt("code");
					// Any other code leaves the existing rows as they are and shows no message.
					if(code==100){
						// Views may only be touched on the UI thread, so parsing the results array
						// and building the rows is posted back through mHandler.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONArray jsonArray=jsonData.getJSONArray("results");
									List list=JsonUtils.parseJsonArray(jsonArray);
									// Old rows are removed before rebuilding, so a reload after
									// adding an invitation shows each invitation once.
									familyInviteLinear.removeAllViews();
									for(int i=0;i<list.size();i++){
										View layout=getLayoutInflater().inflate(R.layout.activity_familyinvitation_layout, null);
										TextView familyInvite_text=(TextView)layout.findViewById(R.id.familyInvite_text);
										TextView familyname=(TextView)layout.findViewById(R.id.familyname);
										TextView familyrelation=(TextView)layout.findViewById(R.id.familyrelation);
										TextView familycontactphone=(TextView)layout.findViewById(R.id.familycontactphone);
										TextView familycareabout=(TextView)layout.findViewById(R.id.familycareabout);
										Map map=(Map) list.get(i);
										String phone=map.get("phone").toString();
										String relationShip=map.get("relationShip").toString();
										String relativeName=map.get("relativeName").toString();
										List listChild=(List) map.get("child");
										StringBuffer sb=new StringBuffer();
										// Child names are joined with " 、 " between them and none
										// after the last. Two children A and B give "A 、 B", one
										// child gives just its name, and none gives an empty
										// string.
										for(int k=0;k<listChild.size();k++){
											Map map2=(Map) listChild.get(k);
											String studentName=map2.get("studentName").toString();
											sb.append(studentName);
											if(k<listChild.size()-1)
												sb.append(" 、 ");
										}
										// Labels count from 1, so the first row reads "邀请1".
										familyInvite_text.setText("邀请"+(i+1));
										familyname.setText(relativeName);
										familyrelation.setText(relationShip);
										familycontactphone.setText(phone);
										familycareabout.setText(sb.toString());
										familyInviteLinear.addView(layout);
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
				}finally{
					// Sits in finally, so the dialog closes on success, on other codes and on
					// exceptions alike; it may close before the posted rows are drawn.
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
		
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload; any other result from the add screen leaves the list
        // as it is.
        if (resultCode == RESULT_OK) {
            // 在这里得到返回的结果，处理操作
        	getInviteList(Data.getInstance().userId);
        }
    }
	 @Override
		public void onBackPressed(){
			
			super.onBackPressed();
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
}
