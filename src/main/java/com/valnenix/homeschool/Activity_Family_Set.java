/*
 * Builds the parent-side settings screen, whose rows open sub-screens, show timed progress dialogs
 * for cache clearing and update checking, or log the user out. onCreate finds the views before
 * wiring the clicks, then hides the identity-toggle row unless Data reports a double identity. It
 * also registers the activity in DemoApplication.activity and starts a background version check.
 * Logout walks that shared list to finish every screen, and onDestroy takes this activity back out
 * of it. Both timed dialogs share the colorStep counter, and the background check reaches the UI
 * only through mHandler.
 */
package com.valnenix.homeschool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.tp.DemoApplication;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.UpdateManager;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.example.jpushdemo.ExampleUtil;
import com.hyphenate.chat.EMClient;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Family_Set extends Activity implements OnClickListener
{
	private LinearLayout back;
	private LinearLayout family_set_personalInfo;
	private LinearLayout family_set_modifySecret;
	private LinearLayout family_set_familyInvite;
	private LinearLayout family_set_gardenerEmail;
	private LinearLayout family_set_clearCache;
	private LinearLayout family_set_checkUpdate;
	private LinearLayout family_set_aboutUs;
	private LinearLayout family_set_toggleIdentify;
	
	private LinearLayout family_set_loginOut;
	
	private TextView versionCode;
	
	/**
	 * Holds the same object that onCreate adds to DemoApplication.activity, so onDestroy removes
	 * exactly that entry.
	 */
	private Activity_Family_Set mActivity_Family_Set;
 	
	private Context context;
	/**
	 * Built with mHandler, so autoUpdate can show and close it from its worker thread through the
	 * HandleThread methods.
	 */
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Created when the activity is constructed, which is on the main thread, so worker threads and
	 * chat callbacks post UI work through it.
	 */
	private Handler mHandler = new Handler();
	
	// Tick counter used to cycle the progress bar colour
	private int colorStep=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		SystemUtil.initState(this, R.id.ll_bar);
		
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		
		// initView has to run before initClick and the visibility check, because both dereference
		// the fields it fills.
		initView();
		initClick();
		
		// Without the double-identity flag, the row that opens Activity_Family_ToggleIdentify is
		// set to GONE, so it takes no space in the layout.
		if(!Data.getInstance().doubleIdentify){
			family_set_toggleIdentify.setVisibility(View.GONE);
		}
		
		mActivity_Family_Set=this;
		// Registering here lets the logout confirmation and the toggle screen finish this activity
		// together with the other tracked screens.
		DemoApplication.activity.add(mActivity_Family_Set);
		
		ScrollView view = (ScrollView) findViewById(R.id.sc);
		
	    LinearLayout linear = (LinearLayout) findViewById(R.id.linear);    
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);  
        
        // A slide gesture closes the screen with plain finish(), without the slide-out animation
        // that the back row uses.
        mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {  
            
            @Override  
            public void onSildingFinish() {  
                Activity_Family_Set.this.finish();  
            }  
        });  
        
        mSildingFinishLayout.setTouchView(linear); 
		
		 // The version code comes back as a double, so the label shows a decimal part; for
		 // example, 3 is displayed as "3.0".
		 double currentVersionCode=UpdateManager.getAPPVersionCodeFromAPP(context);
	 	 versionCode.setText(currentVersionCode+"");
		// Started last, so the version label is already filled when the background check begins.
		autoUpdate();
	}

	/**
	 * On KitKat and later, makes the status and navigation bars translucent and tints the status
	 * bar with the header colour; on older releases it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void initWindow()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(R.color.homeschool_headerTitle_color);
			tintManager.setStatusBarTintEnabled(true);
		}
	}
	
	private void initClick()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
			}
		});  
		
		family_set_personalInfo.setOnClickListener(this);
		family_set_modifySecret.setOnClickListener(this);
		family_set_familyInvite.setOnClickListener(this);
		family_set_gardenerEmail.setOnClickListener(this);
		
		family_set_clearCache.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// The dialog cannot be cancelled, so the user waits the full 3.5 s until it turns
				// into a success dialog with a confirm button.
				final SweetAlertDialog pDialog = new SweetAlertDialog(context,
                        SweetAlertDialog.PROGRESS_TYPE)
                        .setTitleText("清除缓存中...");
                pDialog.show();
                pDialog.setCancelable(false);
                
                 // The timer ticks about every 500 ms over 3500 ms, so roughly seven ticks arrive
                 // and colorStep runs 0 to 6, one colour each; any later value falls to default
                 // and keeps the last colour.
                 new CountDownTimer(3500, 500) {
                    public void onTick(long millisUntilFinished) {
                    	
                    	colorStep++;
						switch (colorStep)
						{
						case 0:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
							break;
						case 1:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
							break;
						case 2:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
							break;
						case 3:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_20));
							break;
						case 4:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_blue_grey_80));
							break;
						case 5:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.warning_stroke_color));
							break;
						case 6:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
							break;
						default:
							break;
						}
                    	
                    }
                    public void onFinish() {
                    	// Resetting to -1 makes the next dialog start again at case 0, since the
                    	// check-update timer increments this same counter.
                    	colorStep=-1;
                    	pDialog.setTitleText("清除成功!")
                                .setConfirmText("确认")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                }.start();
				
			}
		});
		
		family_set_checkUpdate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				final SweetAlertDialog pDialog = new SweetAlertDialog(context,
                        SweetAlertDialog.PROGRESS_TYPE)
                        .setTitleText("检查更新中...");
                pDialog.show();
                pDialog.setCancelable(false);
                
                 // Over 1500 ms with 500 ms ticks, about three ticks arrive, which matches cases 0
                 // to 2.
                 new CountDownTimer(1500, 500) {
                    public void onTick(long millisUntilFinished) {
                    	
                    	colorStep++;
						switch (colorStep)
						{
						case 0:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
							break;
						case 1:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
							break;
						case 2:
							pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
							break;
						default:
							break;
						}    	
                    }
                    public void onFinish() {
                    	colorStep=-1;
                    	// Re-reads the installed version when the timer ends; this dialog always
                    	// reports that no update exists, and the server query is made only in
                    	// autoUpdate.
                    	double currentVersionCode=UpdateManager.getAPPVersionCodeFromAPP(context);
						versionCode.setText(currentVersionCode+"");
                    	
                    	pDialog.setTitleText("当前版本" + currentVersionCode + ",暂无更新!")
                                .setConfirmText("确认")
                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    }
                }.start();
			}
		});
		
		family_set_aboutUs.setOnClickListener(this);
		family_set_toggleIdentify.setOnClickListener(this);
		
		family_set_loginOut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				// Passing null as the negative listener means cancelling just dismisses the
				// dialog.
				AlertDialog.Builder build = new Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				build.setTitle("退出登录");
				build.setMessage("确认退出吗？");
				build.setNegativeButton("取消", null);
				
				build.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{	
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Finish and drop every tracked activity
						for(int i=0;i<DemoApplication.activity.size();i++)
						{
							 Activity ac=DemoApplication.activity.get(i);
							 ac.finish();
							 // Removing index i and then decrementing it keeps the loop reading
							 // index 0; with three entries, each pass finishes and removes the
							 // first one until size() reaches 0.
							 DemoApplication.activity.remove(i);
							 i--;
						}
						
						Intent mIntent = new Intent(context, Login.class);
						
						// Empties the saved password and the push alias before the login screen is
						// started.
						SharedPreferencesUtils.put(context, "passWord", "");
						ExampleUtil.getInstence().setAlias("");
						
						startActivityForResult(mIntent, 0);
						
						// The chat client logs out only after the login screen has been requested,
						// and the success message is posted through mHandler.
						EMClient.getInstance().logout(true);
						overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
						
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "成功退出！");
						
						finish();
					}
				});
				
				AlertDialog dialog = build.create();
				dialog.show();
			}
		});
		
		
	}

	private void initView()
	{
		back = (LinearLayout) findViewById(R.id.back);
		family_set_personalInfo = (LinearLayout) findViewById(R.id.family_set_personalInfo);
		family_set_modifySecret = (LinearLayout) findViewById(R.id.family_set_modifySecret);
		family_set_familyInvite = (LinearLayout) findViewById(R.id.family_set_familyInvite);
		family_set_gardenerEmail = (LinearLayout) findViewById(R.id.family_set_gardenerEmail);
		family_set_clearCache = (LinearLayout) findViewById(R.id.family_set_clearCache);
		family_set_checkUpdate = (LinearLayout) findViewById(R.id.family_set_checkUpdate);
		
		versionCode=(TextView)findViewById(R.id.versionCode);
		
		family_set_aboutUs = (LinearLayout) findViewById(R.id.family_set_aboutUs);
		family_set_toggleIdentify = (LinearLayout) findViewById(R.id.family_set_toggleIdentify);
		family_set_loginOut = (LinearLayout) findViewById(R.id.family_set_loginOut);
		
	}

	@Override
	public void onClick(View v)
	{
		Intent mIntent = null;

		switch (v.getId())
		{
		case R.id.family_set_personalInfo:

			mIntent = new Intent(context, Activity_Family_PersonalInfo.class);
			break;
		case R.id.family_set_modifySecret:

			mIntent = new Intent(context, Activity_Family_ModifySecret.class);
			break;
		case R.id.family_set_familyInvite:

			mIntent = new Intent(context, Activity_Family_FamilyInvite.class);
			break;
		case R.id.family_set_gardenerEmail:

			mIntent = new Intent(context, Activity_Family_GardenerEmail.class);
			break;
		case R.id.family_set_aboutUs:

			mIntent = new Intent(context, Activity_Family_AboutUs.class);
			break;
		case R.id.family_set_toggleIdentify:
			
			mIntent = new Intent(context, Activity_Family_ToggleIdentify.class);
			// Mark 2 tells the toggle screen that the current identity is the parent side, so it
			// offers the school side as the target.
			mIntent.putExtra("mark", 2);
			
			break;
		default:
			break;
		}

		// Every listed row opens its target with the same slide-in animation.
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);

	}
	
	/**
	 * Runs the version query on a new thread, because BaseDataService.getVersionInfo can throw a
	 * network failure; any UI effect goes through mHandler or the HandleThread helpers.
	 */
	public void autoUpdate(){
		
		new Thread(new Runnable(){

			@Override
			public void run()
			{
				try
				{
					mProgressDialogEx.simpleModeShowHandleThread();
					double currentVersion=UpdateManager.getAPPVersionCodeFromAPP(context);
					final JSONObject jsobj = BaseDataService.getVersionInfo(currentVersion);
					// Only a code of exactly 100 leads to the update prompt; any other code just
					// ends, and the dialog still closes in finally.
					int code = jsobj.getInt("code");
					
					if(code==100){

							// checkUpdateInfo builds UI, so it is posted to the main thread
							// instead of being called on the worker.
							mHandler.post(new Runnable(){
								@Override
								public void run()
								{
									String url = null;
									try
									{
										// If "url" is absent, the exception is printed and a null
										// url is passed to checkUpdateInfo.
										url = jsobj.getString("url");
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
									UpdateManager updateMan = new UpdateManager(context);
									updateMan.checkUpdateInfo(url,null);
								}});

					}
				
				}catch (NetConnectionException e) {
					// The message is shown through mHandler; finally still runs after this return,
					// so the progress dialog is closed after either error.
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
					return;
				}catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
					return;
				}finally{
					mProgressDialogEx.closeHandleThread();
				}

			}}).start();
		
	}
	
	@Override public void onBackPressed() {  
        super.onBackPressed();  
        // Uses the same slide-out animation as the back row, so the system back key and the
        // on-screen back look alike.
        overridePendingTransition(0,R.anim.base_slide_right_out);  
    }  
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes this instance from the shared list, so a later logout loop no longer holds or
		// finishes it.
		DemoApplication.activity.remove(mActivity_Family_Set);
	}
	
	
}
