/*
 * Hosts a pull-to-refresh list of activities. The screen closes from the back button, the system
 * back key or a swipe on the SildingFinishLayout. Both back paths play the slide-out exit. The
 * list view is built in code and added to excitingActivityLinear.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.valnenix.homeschool.pullrefresh.Activity_ExcitingActivities_PullList;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.SystemUtil;

public class Activity_School_ExcitingActivities extends Activity implements
		OnClickListener {
	private LinearLayout back;
	private LinearLayout excitingActivityLinear;
	private Activity_ExcitingActivities_PullList view;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_excitingactivity);
		SystemUtil.initState(this, R.id.ll_bar);
		context = this;
		initView();
		initClick();
		// Runs after initView because it fills excitingActivityLinear.
		showExcitingData();

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						// A completed swipe closes the screen without the slide-out override used
						// by the back paths.
						finish();
					}
				});

		mSildingFinishLayout.setTouchView(linear);

	}

	private void initClick() {
		back.setOnClickListener(this);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		excitingActivityLinear = (LinearLayout) findViewById(R.id.excitingActivityLinear);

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

	private void showExcitingData() {
		// Clearing first keeps a single list in the container if this is called again.
		excitingActivityLinear.removeAllViews();
		// The list takes the context plus the values 0 and 2, passed as they stand, and is sized
		// to fill the container in both directions.
		view = new Activity_ExcitingActivities_PullList(context, 0, 2);
		excitingActivityLinear.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
