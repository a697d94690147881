/*
 * Lets a user who holds both identities switch between the school side and the parent side. The
 * "mark" extra selects the labels: 1 shows the school side as current, 2 shows the parent side,
 * and any other value leaves the layout defaults. Tapping the toggle row finishes every tracked
 * activity and then logs out of chat through DemoHelper. After that succeeds, Data's flag and role
 * are set to mark, the chat client signs in with the other identity's account, and
 * MainFrameActivity opens with the same mark. Any sign-in failure ends on the login screen.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Text;
import com.valnenix.data.Data;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.tp.DemoApplication;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SystemUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.adapter.DataEU;

public class Activity_Family_ToggleIdentify extends Activity implements OnClickListener
{
	private Context context;
	
	private LinearLayout back;
	private LinearLayout toggleIdentifyLinear;
	
	
	private ImageView imgCurrentIdentify;
	private TextView textCurrentIdentify;
	private ImageView imgToggleIdentify;
	private TextView textToggleIdentify;
	
	/**
	 * Copied from the intent in onCreate; the logout callbacks read it later to pick the account,
	 * contact list and role.
	 */
	private int mark=0;
	
	private Handler mHandler = new Handler(); 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_toggleidentify);
		SystemUtil.initState(this, R.id.ll_bar);
		initView();
		initClick();
		
		// Reading the extra after initView matters, because the branches below write into the
		// views that initView found.
		mark = getIntent().getIntExtra("mark", 0);
		
		if(mark==1){
			imgCurrentIdentify.setBackgroundResource(R.drawable.toggleidentify_teachered);
			textCurrentIdentify.setText("校方");
			imgToggleIdentify.setBackgroundResource(R.drawable.toggleidentify_family);
			textToggleIdentify.setText("家长");
		}
		
		if(mark==2){
			imgCurrentIdentify.setBackgroundResource(R.drawable.toggleidentify_familyed);
			textCurrentIdentify.setText("家长");
			imgToggleIdentify.setBackgroundResource(R.drawable.toggleidentify_teacher);
			textToggleIdentify.setText("校方");		
		}
		
		
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);    
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);  
          
        mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {  
              
            @Override  
            public void onSildingFinish() {  
            	Activity_Family_ToggleIdentify.this.finish();  
            }  
        });  
          
        mSildingFinishLayout.setTouchView(linear); 
	}

	private void initView()
	{
		back = (LinearLayout) findViewById(R.id.back);
		toggleIdentifyLinear = (LinearLayout) findViewById(R.id.toggleIdentifyLinear);
		
		imgCurrentIdentify = (ImageView) findViewById(R.id.imgCurrentIdentify);
		textCurrentIdentify = (TextView) findViewById(R.id.textCurrentIdentify);
		imgToggleIdentify = (ImageView) findViewById(R.id.imgToggleIdentify);
		textToggleIdentify = (TextView) findViewById(R.id.textToggleIdentify);
	}

	private void initClick()
	{
		back.setOnClickListener(this);
		toggleIdentifyLinear.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
			
		case R.id.toggleIdentifyLinear:
			
			// Finish and drop every tracked activity
			for(int i=0;i<DemoApplication.activity.size();i++)
			{
				 Activity ac=DemoApplication.activity.get(i);
				 ac.finish();
				 // As in the settings screen, removing index i and decrementing i keeps reading
				 // index 0 until the list is empty.
				 DemoApplication.activity.remove(i);
				 i--;
			}
			
			// This class adds nothing to the tracked list itself, so it is still running here to
			// carry out the logout after the loop.
			logout();
			
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Shows a spinner, asks DemoHelper to log out, then signs in as the other identity from inside
	 * the success callback, so the steps run strictly in sequence.
	 */
	private void logout() {    
	
		
	    // The spinner ignores outside touches and is dismissed in both the success and the error
	    // callback.
	    final ProgressDialog pd = new ProgressDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);  
	    String st = getResources().getString(R.string.Are_logged_out);  
	    pd.setMessage(st);
	    pd.setCanceledOnTouchOutside(false);  
	    pd.show();  
	      
	    DemoHelper.getInstance().logout(false,new EMCallBack() {  
	          
	        @Override  
	        public void onSuccess() {  
	            // The logout result is moved onto the UI thread before the dialog and the views
	            // are touched.
	            runOnUiThread(new Runnable() {  
	                public void run() { 
	                    pd.dismiss();    
	                    
	                    // With mark 1 (school side current), flag and role become 1 and the chat
	                    // client signs in with the parent account.
	                    if(mark==1){
	                    	
	                    	Data.getInstance().flag=1;
	                		Data.getInstance().role=1;
                			
                			// The chat client is logged out once more with true before the new
                			// sign-in, which uses a fixed password.
                			EMClient.getInstance().logout(true);
                			EMClient.getInstance().login(Data.getInstance().parenthxAccount, "111", new EMCallBack() {//回调  
                			    @Override  
                			    public void onSuccess() {  
                			        Log.d("TAG", "login: onSuccess");
                			          
                			        EMClient.getInstance().groupManager().loadAllGroups();  
                			        EMClient.getInstance().chatManager().loadAllConversations();
                			          
                			        DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo(); 
                			        
                			        // The chat UI's contact list is switched to the parent list
                			        // before the main screen opens.
                			        DataEU.getInstance().userContactList=Data.getInstance().userContactList;
                			          
                					// The login callback posts to mHandler, so the intent starts
                					// on the main thread; MainFrameActivity receives the same mark
                					// value.
                					mHandler.post(new Runnable() {
                						@Override
                						public void run()
                						{
                							Intent mIntent = new Intent(context, MainFrameActivity.class);
                							
                							mIntent.putExtra("mark", mark);
												
                							startActivityForResult(mIntent, 0);
                							overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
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
                			        Log.d("TAg", "login: onError: " + code);
                			        chatLoginFailed();
                			    }  
                			});  
	                    	
	                    }
	                    
	                    // With mark 2 (parent side current), flag and role become 2, and the
	                    // school account and teacherContactList are used instead.
	                    if(mark==2){
	                    	
	                    	Data.getInstance().flag=2;
	                		Data.getInstance().role=2;
		                	
		                	EMClient.getInstance().logout(true);
		    				EMClient.getInstance().login(Data.getInstance().teacherhxAccount, "111", new EMCallBack() {//回调  
		    				    @Override  
		    				    public void onSuccess() {  
				                Log.d("TAG", "login: onSuccess");
				                  
				                EMClient.getInstance().groupManager().loadAllGroups();  
				                EMClient.getInstance().chatManager().loadAllConversations();
				                  
				                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo(); 
				                
				                DataEU.getInstance().userContactList=Data.getInstance().teacherContactList;
		                    	
		                    	mHandler.post(new Runnable() {
									@Override
									public void run()
									{
										Intent mIntent = new Intent(context, MainFrameActivity.class);
										
										mIntent.putExtra("mark", mark);
										
										startActivityForResult(mIntent, 0);
										overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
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
				        Log.d("TAg", "login: onError: " + code);
				        chatLoginFailed();
				    }  
		    				});  
	                    }
	                    
	                    
	                }  
	            });  
	        }  
	      
	        @Override  
	        public void onProgress(int progress, String status) {  
	              
	        }  
	          
	        // If logout fails, the spinner closes and a toast appears, but the tracked screens
	        // were already finished before logout began.
	        @Override  
	        public void onError(int code, String message) {  
	            runOnUiThread(new Runnable() {  
	                public void run() {  
	                    pd.dismiss();  
	                    Toast.makeText(context, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();    
	                }  
	            });  
	        }  
	    });  
	}
	
	
	/** The chat sign-in for the new identity failed: every screen is closed, so the user signs in again. */
	private void chatLoginFailed() {
		// Posted through mHandler because the login error callbacks call this method, and the
		// toast and the new activity need the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, Text.ChatLoginFault, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(context, Login.class));
				finish();
			}
		});
	}
	
	@Override public void onBackPressed() {  
        super.onBackPressed();  
        // Uses the same slide-out animation as the back row.
        overridePendingTransition(0,R.anim.base_slide_right_out);  
    }  
	
	
}
