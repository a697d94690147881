/*
 * Shows a student's attendance summary and a per-day list of clock-in and clock-out rows for the
 * date or month written in dateText. dateText is the single query key: every non-empty change to
 * it goes through MyWatch into attenceList. Those changes come from onCreate, the picker's confirm
 * button or the left and right arrows. attenceList fetches on a worker thread and posts the result
 * back through mHandler, where it is applied only if dateText still holds the queried string. The
 * calendar picker and the arrow handlers are wired on the first tap of date_pop, so monthDateView
 * is set before any of them run.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.slideclosenew.SildingFinishLayout.OnSildingFinishListener;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.dsw.datepicker.MonthDateView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_School_StudentStatisticsInfo extends Activity implements OnClickListener {

	private LinearLayout	back, date_pop, left, right, container;

	private TextView		title, dateText, normaldays, absencedays, leavedays;
	private TextView		tv_date, tv_week;

	private ImageView		iv_left, iv_right;

	private Context			context;

	/**
	 * Created on the main thread along with the activity, so Runnables posted from attenceList's
	 * worker thread run on the UI thread, where views may be changed.
	 */
	private Handler			mHandler	= new Handler();

	private ProgressDialogEx mProgressDialogEx;
	
	/**
	 * Assigned only when the date picker is first built in onClick; every handler that uses it is
	 * registered in that same branch, after the assignment.
	 */
	private MonthDateView	monthDateView;
	
	private StringBuffer sb = new StringBuffer();
	private StringBuffer sb1 = new StringBuffer();
	
	int year, month, day, hour, min;

	private String studentName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkonwork_statistices_schoolinfo);


		context = this;
		SystemUtil.initDefaultState(context);
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		initView();

		initClick();

		ScrollView sc = (ScrollView) findViewById(R.id.sc);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				Activity_School_StudentStatisticsInfo.this.finish();
			}
		});

		// The swipe-to-finish gesture is tracked on the scroll view, so sliding the content closes
		// the activity through onSildingFinish.
		mSildingFinishLayout.setTouchView(sc);

		// Today's date in yyyy-MM-dd form is the first query key. MyWatch is already attached by
		// initClick, so this setText also reaches attenceList through onTextChanged, besides the
		// direct call below.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");		
		String currentDate = fmt.format(new Date());
		dateText.setText(currentDate);
		
		attenceList(Data.getInstance().teacherUserId, currentDate);
		
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		
		date_pop = (LinearLayout) findViewById(R.id.date_pop);
		dateText = (TextView) findViewById(R.id.dateText);
		
		left = (LinearLayout) findViewById(R.id.left);
		right = (LinearLayout) findViewById(R.id.right);
		
		normaldays = (TextView) findViewById(R.id.normaldays);
		absencedays = (TextView) findViewById(R.id.absencedays);
		leavedays = (TextView) findViewById(R.id.leavedays);
		
		container = (LinearLayout) findViewById(R.id.container);
		
		// Read once from the launching intent; if the extra is absent, Java string concatenation
		// puts the text "null" before the title suffix.
		studentName = getIntent().getStringExtra("name");
		
		title.setText(studentName + "的考勤");
	}

	private void initClick() {
		back.setOnClickListener(this);
		date_pop.setOnClickListener(this);
		// The watcher turns every edit of dateText into a fetch, so code that writes dateText
		// needs no separate call to attenceList.
		dateText.addTextChangedListener(new MyWatch());
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.date_pop:
			// Builds the picker view and a single AlertDialog once; the listener installed on
			// date_pop below captures them, so reopening reuses the same dialog, view and
			// selection.
			final View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_time_picker, null);
			
			iv_left = (ImageView) view.findViewById(R.id.iv_left);
			iv_right = (ImageView) view.findViewById(R.id.iv_right);

			monthDateView = (MonthDateView)view.findViewById(R.id.monthDateView);
			tv_date = (TextView) view.findViewById(R.id.date_text);
			tv_week = (TextView) view.findViewById(R.id.week_text);
			monthDateView.setTextView(tv_date, tv_week);
		
			final TextView bt_time_cacle = (TextView)view.findViewById(R.id.bt_time_cacle);
			final TextView bt_time_confirm = (TextView)view.findViewById(R.id.bt_time_confirm);
			final AlertDialog dialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
			date_pop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			bt_time_cacle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
			}
			});
			
			bt_time_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// One is added to the picker's month before formatting, and values below 10
					// get a leading zero: a picker month of 8 is written as "09", 11 as "12". No
					// day part is written, so the query becomes year-month rather than the
					// yyyy-MM-dd used at start.
					int year = monthDateView.getmSelYear();
					int month = monthDateView.getmSelMonth()+1;
					monthDateView.getmSelDay();
					dateText.setText(year + "-" + (month<10?"0"+month:month));
					dialog.dismiss();
				}
			});
			// Needs iv_left and iv_right, assigned above from the inflated view. The dialog's own
			// arrows only page monthDateView without writing dateText, so inside the dialog only
			// confirm starts a query.
			setOnlistener();
		
			dialog.setView(view);
			dialog.show();
			}
		});
			// This first tap opens the picker too; later taps show the same picker again.
			date_pop.performClick();

		// Registered here rather than in initClick because monthDateView exists only from this
		// branch on. Each tap pages the calendar and writes its year-month to dateText, which
		// starts a new fetch through MyWatch.
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				monthDateView.onLeftClick();
				int year = monthDateView.getmSelYear();
				int month = monthDateView.getmSelMonth()+1;
				dateText.setText(year + "-" + (month<10?"0"+month:month));
				
			}
		});
		
		right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				monthDateView.onRightClick();			
				int year = monthDateView.getmSelYear();
				int month = monthDateView.getmSelMonth()+1;
				dateText.setText(year + "-" + (month<10?"0"+month:month));
				
			}
		});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Queries attendance for userId on day, where day is whatever dateText held: yyyy-MM-dd or
	 * yyyy-MM. The network call runs on a new thread, and all view changes go through mHandler.
	 */
	private void attenceList(final String userId,final String day) {

		new Thread(new Runnable() {
			public void run() {
				try {
					// The progress dialog is raised from the worker thread through the handler;
					// the finally block below closes it whatever the outcome.
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.teacherAttendanceListByday(userId, day);

					// Only code 100 counts as success; any other code shows a no-data popup and
					// leaves the previous rows and counters on screen.
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								// A reply for a date no longer shown is dropped.
								if (!day.equals(dateText.getText().toString())) {
									return;
								}
								try {
									
									JSONArray jsonArray = jsonData.getJSONArray("results");
									// zc, que and jia go into normaldays, absencedays and
									// leavedays respectively, each with the day unit appended.
									String zc = jsonData.getString("zc");
									String que = jsonData.getString("que");
									String jia = jsonData.getString("jia");
									normaldays.setText(zc + "天");
									absencedays.setText(que + "天");
									leavedays.setText(jia + "天");
									
									List list = JsonUtils.parseJsonArray(jsonArray);
									
									// Cleared before rows are added, so a new query replaces the
									// rows of the last one instead of appending to them.
									container.removeAllViews();
									for(int i = 0;i < list.size();i++){
										View v = getLayoutInflater().inflate(R.layout.activity_checkonwork_statistices_layout, null);
										TextView date = (TextView)v.findViewById(R.id.date);
										TextView attence = (TextView)v.findViewById(R.id.attence);
										TextView leave = (TextView)v.findViewById(R.id.leave);
										
										Map map = (Map)list.get(i);
										
										// Each item must carry "type" and "date", and type must
										// parse as an int. A missing key or non-numeric text
										// throws an exception that the JSONException catch does
										// not handle.
										int  type = new Integer(map.get("type").toString());	
										String _date = map.get("date").toString();
										String _attence = "";
										String _leave = "";
										// Only type 0 fills the "in" and "out" values; any other
										// type leaves both columns blank and shows just the date.
										if(type == 0){
											_attence = map.get("in").toString();
											_leave = map.get("out").toString();
										}
								
										
										date.setText(_date);
										attence.setText(_attence);
										leave.setText(_leave);
										
										container.addView(v);
									}
									
									
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "暂无数据!");
					}
				} catch (NetConnectionException e) {
					// Network failure and an unparsable reply each show their own message; the
					// list keeps its previous content.
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					mProgressDialogEx.closeHandleThread();
				}

			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		// The slide-out animation is applied after the default back handling finishes the
		// activity.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	
	/**
	 * Runs each time the picker dialog is shown, binding the dialog's arrow images to
	 * monthDateView.onLeftClick and onRightClick.
	 */
	private void setOnlistener(){
		iv_left.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				monthDateView.onLeftClick();
			}
		});
		
		iv_right.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				monthDateView.onRightClick();
			}
		});
	}
	
	/**
	 * Only onTextChanged acts; the other two callbacks are empty.
	 */
	private class MyWatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable text) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text is skipped, so clearing dateText starts no request. Any other change
			// queries with the full current text, not just the changed range.
			if(s.length() > 0){
				String date = dateText.getText().toString();
				attenceList(Data.getInstance().teacherUserId, date);
			}
		}
	}
}
