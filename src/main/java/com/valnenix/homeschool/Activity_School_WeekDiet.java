/*
 * Shows a Monday-to-Friday selector in which one weekday button is highlighted at a time. Each
 * weekday click goes through onClick to showWeekDietInfo. That method first resets all five
 * buttons with resetBg, then gives the matching one white text on the checked background, so the
 * selection lives only in the buttons' styling. Monday is selected when the screen opens, and
 * FontManager replaces the fonts under fontLinear. Both the back button and a swipe on the content
 * close the activity.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.FontManager;
import com.valnenix.utils.SystemUtil;

public class Activity_School_WeekDiet extends Activity implements
		OnClickListener {

	private LinearLayout back;
	private LinearLayout fontLinear;
	private Button monday, tuesday, wednesday, thursday, friday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weekdiet);
		SystemUtil.initState(this, R.id.ll_bar);
		initView();
		initClick();
		// Monday is the first selection; this runs after initView so the buttons exist.
		showWeekDietInfo(R.id.monday);
		FontManager.changeFonts(fontLinear,this);
		
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						Activity_School_WeekDiet.this.finish();
					}
				});

		// The swipe gesture is tracked on the linear layout; finishing the slide only calls
		// finish, without the slide-out animation that the back paths add.
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		monday = (Button) findViewById(R.id.monday);
		tuesday = (Button) findViewById(R.id.tuesday);
		wednesday = (Button) findViewById(R.id.wednesday);
		thursday = (Button) findViewById(R.id.thursday);
		friday = (Button) findViewById(R.id.friday);
		fontLinear=(LinearLayout) findViewById(R.id.fontLinear);
	}

	private void initClick() {
		back.setOnClickListener(this);
		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through with no effect.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.monday:
			showWeekDietInfo(R.id.monday);
			break;
		case R.id.tuesday:
			showWeekDietInfo(R.id.tuesday);
			break;
		case R.id.wednesday:
			showWeekDietInfo(R.id.wednesday);
			break;
		case R.id.thursday:
			showWeekDietInfo(R.id.thursday);
			break;
		case R.id.friday:
			showWeekDietInfo(R.id.friday);
			break;
		}
	}

	/**
	 * Returns all five buttons to the unselected colour and background; showWeekDietInfo relies on
	 * this so an earlier highlight never remains.
	 */
	private void resetBg() {
		int textColor = getResources().getColor(R.color.homeschool_Textcolor);
		monday.setTextColor(textColor);
		monday.setBackgroundResource(R.drawable.weekdietnocheck);
		tuesday.setTextColor(textColor);
		tuesday.setBackgroundResource(R.drawable.weekdietnocheck);
		wednesday.setTextColor(textColor);
		wednesday.setBackgroundResource(R.drawable.weekdietnocheck);
		thursday.setTextColor(textColor);
		thursday.setBackgroundResource(R.drawable.weekdietnocheck);
		friday.setTextColor(textColor);
		friday.setBackgroundResource(R.drawable.weekdietnocheck);
	}

	/**
	 * key is a view id, not a day index. For example, with key R.id.wednesday, resetBg clears all
	 * five, then only the Wednesday test matches and that button turns white on the checked
	 * background. An id matching none of the five leaves every button unselected.
	 */
	private void showWeekDietInfo(int key) {

		resetBg();

		if (R.id.monday == key) {
			monday.setBackgroundResource(R.drawable.weekdietchecked);
			monday.setTextColor(Color.WHITE);
		}
		if (R.id.tuesday == key) {
			tuesday.setTextColor(Color.WHITE);
			tuesday.setBackgroundResource(R.drawable.weekdietchecked);
		}
		if (R.id.wednesday == key) {
			wednesday.setTextColor(Color.WHITE);
			wednesday.setBackgroundResource(R.drawable.weekdietchecked);
		}
		if (R.id.thursday == key) {
			thursday.setTextColor(Color.WHITE);
			thursday.setBackgroundResource(R.drawable.weekdietchecked);
		}
		if (R.id.friday == key) {
			friday.setTextColor(Color.WHITE);
			friday.setBackgroundResource(R.drawable.weekdietchecked);
		}
	}

	@Override
	public void onBackPressed() {
		// Adds the same slide-out animation that the back button in onClick uses.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
