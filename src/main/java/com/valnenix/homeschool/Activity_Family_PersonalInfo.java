package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.RoundAngleImageView;

/**
 * 个人信息 (家长): the student and parent fields that login stored in Data. The phone row opens
 * the contact phone screen.
 */
public class Activity_Family_PersonalInfo extends Activity implements OnClickListener {
	private LinearLayout back, personalInfo_contactPhone;
	private RoundAngleImageView portrit;
	private TextView portritName, set_studentName, set_studentClass, set_studentSchool, set_studentParent,
			set_studentRelative, set_mobilePhone;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_personalinfo);
		SystemUtil.initState(this, R.id.ll_bar);

		initView();
		initClick();
		showFamilyInfo();

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				Activity_Family_PersonalInfo.this.finish();
			}
		});
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		portrit = (RoundAngleImageView) findViewById(R.id.portrit);
		portritName = (TextView) findViewById(R.id.portritName);
		set_studentName = (TextView) findViewById(R.id.set_studentName);
		set_studentClass = (TextView) findViewById(R.id.set_studentClass);
		set_studentSchool = (TextView) findViewById(R.id.set_studentSchool);
		set_studentParent = (TextView) findViewById(R.id.set_studentParent);
		set_studentRelative = (TextView) findViewById(R.id.set_studentRelative);
		set_mobilePhone = (TextView) findViewById(R.id.set_mobilePhone);
		personalInfo_contactPhone = (LinearLayout) findViewById(R.id.personalInfo_contactPhone);
	}

	/**
	 * The student's icon is loaded from Define.BASEADDR plus studentIcon; without one the
	 * student's name goes into portritName.
	 */
	private void showFamilyInfo() {
		if (!TextUtils.isEmpty(Data.getInstance().studentIcon)) {
			ImageUtils.setRoundByUrl(context, 30, portrit, Define.BASEADDR + Data.getInstance().studentIcon);
		} else {
			portritName.setText(Data.getInstance().studentName);
		}
		set_studentName.setText(Data.getInstance().studentName);
		set_studentClass.setText(Data.getInstance().studentClass);
		set_studentSchool.setText(Data.getInstance().studentSchool);
		set_studentParent.setText(Data.getInstance().familyParent);
		set_studentRelative.setText(Data.getInstance().relation);
		set_mobilePhone.setText(Data.getInstance().mobile);
	}

	private void initClick() {
		back.setOnClickListener(this);
		personalInfo_contactPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.personalInfo_contactPhone:
			Intent mIntent = new Intent(context, Activity_Family_ContactPhone.class);
			mIntent.putExtra("phone", set_mobilePhone.getText().toString());
			startActivityForResult(mIntent, 0);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A number changed on the phone screens shows when this screen comes back.
		set_mobilePhone.setText(Data.getInstance().mobile);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
}
