/*
 * Shows one student's leave request, built only from Intent extras, and lets the school side
 * approve or reject it. The state extra sets the layout: 2 and 3 hide both buttons and show a
 * permitted or rejected badge. Any other value, including the default 0, keeps the buttons. A
 * button press sends the new state to BaseDataService on a worker thread, and a response code of
 * 100 returns result 100 and closes the screen. A swipe or the back button also closes it.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.RoundAngleImageView;

import org.json.JSONException;

public class Activity_School_ApplicationForLeaveInfo extends Activity
		implements OnClickListener {
	private LinearLayout back;
	private TextView studentName;
	private TextView application;
	private TextView applicationTime;
	private TextView askForLeaveTime;
	private RoundAngleImageView isPermitImg;
	private TextView result;
	private Button nopermit;
	private Button permit;

	private Context context;
	private Handler mHandler = new Handler();
	private int tag = 0;
	private String studentname;
	private String relationShip;
	private String createDate;
	private String startDate;
	private String endDate;
	private String content;
	/**
	 * Leave state read from the state extra; 2 and 3 are the settled values that hide the buttons.
	 */
	private int state;
	private String studentLeaveId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applicationforleave_info_school);
		SystemUtil.initState(this, R.id.ll_bar);
		context = this;
		initView();
		initClick();
		// Must run after initView, since it writes into the views, and before the state checks
		// below, since it is what sets state.
		getAskForLeaveInfo();

		if (state == 2) {
			nopermit.setVisibility(View.GONE);
			permit.setVisibility(View.GONE);
			ImageUtils.setRoundByImg(context, 30, isPermitImg,
					R.drawable.permitted);
		}

		if (state == 3) {
			nopermit.setVisibility(View.GONE);
			permit.setVisibility(View.GONE);
			ImageUtils.setRoundByImg(context, 30, isPermitImg,
					R.drawable.nopermit);
		}

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						finish();
					}
				});

		mSildingFinishLayout.setTouchView(linear);

	}

	private void getAskForLeaveInfo() {
		// Any extra missing from the Intent leaves its string null and state at 0.
		state = getIntent().getIntExtra("state", 0);
		studentname = getIntent().getStringExtra("studentName");
		content = getIntent().getStringExtra("content");
		createDate = getIntent().getStringExtra("createDate");
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		relationShip = getIntent().getStringExtra("relationShip");
		studentLeaveId = getIntent().getStringExtra("studentLeaveId");

		studentName.setText(studentname);
		application.setText(relationShip);
		applicationTime.setText(createDate);
		// The period shows start and end joined by 至; a missing date appears as the text null.
		askForLeaveTime.setText(startDate + "至" + endDate);
		result.setText(content);
		// Lets long request content scroll inside its TextView.
		result.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		studentName = (TextView) findViewById(R.id.studentName);
		application = (TextView) findViewById(R.id.application);
		applicationTime = (TextView) findViewById(R.id.applicationTime);
		askForLeaveTime = (TextView) findViewById(R.id.askForLeaveTime);
		result = (TextView) findViewById(R.id.result);
		isPermitImg = (RoundAngleImageView) findViewById(R.id.isPermitImg);

		permit = (Button) findViewById(R.id.permit);
		nopermit = (Button) findViewById(R.id.nopermit);

	}

	private void initClick() {
		back.setOnClickListener(this);
		permit.setOnClickListener(this);
		nopermit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.permit:
			// The type passed matches the state values checked in onCreate: 2 to approve, 3 to
			// reject.
			setIsPermittIng(Data.getInstance().teacherUserId, studentLeaveId, 2);
			break;
		case R.id.nopermit:
			setIsPermittIng(Data.getInstance().teacherUserId, studentLeaveId, 3);
			break;
		default:
			break;
		}
	}

	private void setIsPermittIng(final String userId,
			final String studentLeaveId, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Any code other than 100 leaves the screen open with no message; only network
					// and parse failures show a popup through mHandler.
					if (BaseDataService.setStudentLeaveState(userId,
							studentLeaveId, type).getInt("code") == 100) {
						// Result 100 tells the calling screen that the request was updated.
						setResult(100);
						finish();
						overridePendingTransition(0,
								R.anim.base_slide_right_out);
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Plays the same slide-out exit as the back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
