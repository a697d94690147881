package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.RoundAngleImageView;

/**
 * 请假详情 (家长): one request of the leave history, from the extras the list row passes.
 */
public class Activity_Family_ApplicationForLeave_HistoryInfo extends Activity implements OnClickListener {
	private LinearLayout back;
	private TextView studentName;
	private TextView application;
	private TextView applicationTime;
	private TextView askForLeaveTime;
	private RoundAngleImageView isPermitImg;
	private TextView result;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applicationforleave_historyinfo);
		SystemUtil.initState(this, R.id.ll_bar);
		context = this;
		initView();
		back.setOnClickListener(this);
		getAskForLeaveInfo();

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				finish();
			}
		});
		mSildingFinishLayout.setTouchView(linear);
	}

	/**
	 * State 1 pending, 2 permitted, 3 refused; date is start and end already joined by the list.
	 */
	private void getAskForLeaveInfo() {
		int state = getIntent().getIntExtra("state", 0);
		if (state == 1) {
			ImageUtils.setRoundByImg(context, 30, isPermitImg, R.drawable.permitting);
		}
		if (state == 2) {
			ImageUtils.setRoundByImg(context, 30, isPermitImg, R.drawable.permitted);
		}
		if (state == 3) {
			ImageUtils.setRoundByImg(context, 30, isPermitImg, R.drawable.nopermit);
		}
		studentName.setText(Data.getInstance().studentName);
		application.setText(getIntent().getStringExtra("relationShip"));
		applicationTime.setText(getIntent().getStringExtra("createDate"));
		askForLeaveTime.setText(getIntent().getStringExtra("date"));
		result.setText(getIntent().getStringExtra("content"));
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
