/*
 * Shows the contact number passed in through the "phone" extra and opens the modify screen for a
 * result. When that screen returns RESULT_OK, the number is re-read from the shared Data instance:
 * mobile for role 1 and teacherMobile for role 2. Swiping or going back closes the screen with a
 * slide-out animation.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.SystemUtil;

/**
 * 描述: 联系电话
 */
public class Activity_Family_ContactPhone extends Activity implements OnClickListener {

	private Context context;
	private LinearLayout back;
	private TextView modify_phone;
	private Button modify;

	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_contactphone);
		SystemUtil.initState(this,R.id.ll_bar);
		initView();
		initClick();

		// A missing or empty extra keeps the layout's default text.
		phone = getIntent().getStringExtra("phone");
		if (!TextUtils.isEmpty(phone)) {
			modify_phone.setText(phone);
		}


		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				Activity_Family_ContactPhone.this.finish();
			}
		});

		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		modify = (Button) findViewById(R.id.modify);
		modify_phone = (TextView) findViewById(R.id.modify_phone);
	}

	private void initClick() {
		back.setOnClickListener(this);
		modify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
			case R.id.modify:
				Intent mIntent = new Intent(context,Activity_Family_ContactPhone_Modify.class);
				// The request code is not checked in onActivityResult, so any OK result from this
				// screen refreshes the number.
				startActivityForResult(mIntent,0);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The returned Intent is ignored; the number shown comes from Data. Roles other than 1 and
		// 2 leave the text unchanged.
		if (resultCode == RESULT_OK) {
			if (Data.getInstance().role == 1) {
				modify_phone.setText(Data.getInstance().mobile);
			} else if (Data.getInstance().role == 2) {
				modify_phone.setText(Data.getInstance().teacherMobile);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// The animation is overridden after the default back handling finishes the activity,
		// matching the back button in onClick.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
