/*
 * Shows a school's meal plan for one weekday, using five day buttons, a date field and a calendar
 * dialog. The date text drives everything: onCreate, the day buttons (through judgeWeek) and the
 * dialog's confirm button all write a yyyy-MM-dd string into dateText. MyWatch reacts to each
 * change by clearing the meals and starting getCookBook on a background thread. That thread
 * fetches the recipe list and posts the result through mHandler into dietData and showData.
 * showData maps the date's weekday to a button, and showWeekDietInfo and changeData then fill the
 * five meal views from the matching record.
 */
package com.valnenix.homeschool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.DateUtil;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.slideclosenew.SildingFinishLayout;
import com.valnenix.utils.FontManager;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.dsw.datepicker.MonthDateView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食谱的Activity
 * 
 */

public class Activity_Family_WeekDiet extends Activity implements View.OnClickListener {
	private TextView tv_date, tv_week, bt_time_cacle, bt_time_confirm;
	private ImageView iv_left, iv_right;
	private MonthDateView monthDateView;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler();
	private LinearLayout back, fontLinear,weekdietDate;
	private Button monday, tuesday, wednesday, thursday, friday;
	private TextView breakfast, dessert_Morning, lunch, dessert_Afternoon, dinner;
	/**
	 * Holds the Calendar weekday constant of the last day button pressed, which judgeWeek uses as
	 * its target.
	 */
	private int week_Flag = 0;
	private TextView dateText;
	private ProgressDialogEx mProgressDialogEx;
	private ProgressDialog mProgressDialog;
	private Context context;
	private int week_year, week_month, week_day;
	private int intervalDays = 0;
	/**
	 * These names serve two comparisons: the suffix of DateUtil's weekday string in showData, and
	 * the "week" field of each recipe record in changeData.
	 */
	private String[] weeks = { "星期一", "星期二", "星期三", "星期四", "星期五" };
	/**
	 * Each element is a Map carrying "content" and "week" keys; it is replaced only when a request
	 * returns a non-empty list.
	 */
	private List dietData = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weekdiet);
		SystemUtil.initState(this, R.id.ll_bar);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		initView();
		initClick();
		// initClick has already attached the watcher, so setting today's date here starts the
		// first recipe request.
		String date = currentDate();
		dateText.setText(date);
		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		FontManager.changeFonts(fontLinear, this);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				Activity_Family_WeekDiet.this.finish();
			}
		});
		// Only touches inside this view can start the slide-to-close gesture that finishes the
		// activity.
		mSildingFinishLayout.setTouchView(linear);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);
		monday = (Button) findViewById(R.id.monday);
		tuesday = (Button) findViewById(R.id.tuesday);
		wednesday = (Button) findViewById(R.id.wednesday);
		thursday = (Button) findViewById(R.id.thursday);
		friday = (Button) findViewById(R.id.friday);
		breakfast = (TextView) findViewById(R.id.breakfast);
		dessert_Morning = (TextView) findViewById(R.id.dessert_Morning);
		lunch = (TextView) findViewById(R.id.lunch);
		dessert_Afternoon = (TextView) findViewById(R.id.dessert_Afternoon);
		dinner = (TextView) findViewById(R.id.dinner);
		fontLinear = (LinearLayout) findViewById(R.id.fontLinear);
		weekdietDate = (LinearLayout) findViewById(R.id.weekdietDate);
		dateText = (TextView) findViewById(R.id.dateText);
	}

	/**
	 * 添加相应的监听事件
	 */
	private void initClick() {
		back.setOnClickListener(this);
		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
		weekdietDate.setOnClickListener(this);
		dateText.addTextChangedListener(new MyWatch());
	}
	/*
	 * 判断日期属于哪个星期,展示相应的内容
	 */
	private void showData(String date) {
		String _weekOfDay = DateUtil.getInstence().getWeek(date);
		if (_weekOfDay.endsWith(weeks[0])) {
			showWeekDietInfo(R.id.monday);
		} else if (_weekOfDay.endsWith(weeks[1])) {
			showWeekDietInfo(R.id.tuesday);
		} else if (_weekOfDay.endsWith(weeks[2])) {
			showWeekDietInfo(R.id.wednesday);
		} else if (_weekOfDay.endsWith(weeks[3])) {
			showWeekDietInfo(R.id.thursday);
		} else if (_weekOfDay.endsWith(weeks[4])) {
			showWeekDietInfo(R.id.friday);
		} else {
			resetBg();
		}
	}

	/**
	 * Uses the same yyyy-MM-dd pattern that judgeWeek parses and that the date picker writes, so
	 * all three agree on the text in dateText.
	 */
	private String currentDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String date = fmt.format(new Date());
		return date;
	}

	/**
	 * Moves pTime to the chosen weekday of its Sunday-first Calendar week and writes the result to
	 * dateText, which triggers a new fetch. For example, on a Thursday (5) choosing Monday (2)
	 * adds -3 days. On a Sunday (1) it adds +1, so Sunday jumps forward to the next Monday. If
	 * parsing fails, the calendar keeps the current time and the shift is applied to today.
	 */
	public void judgeWeek(String pTime, int weekFlag) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(pTime));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// 移到同一周中 weekFlag 对应的那一天
		c.add(Calendar.DAY_OF_WEEK, weekFlag - dayOfWeek);
		week_year = c.get(Calendar.YEAR);// 获取年
		week_month = c.get(Calendar.MONTH) + 1;// 获取月
		week_day = c.get(Calendar.DATE);
		// Single-digit months and days get a leading zero, so month 3 and day 7 become "-03-07".
		// This keeps the text equal to what currentDate produces.
		dateText.setText(week_year + "-" + (week_month < 10 ? "0" + week_month : week_month) + "-"
				+ (week_day < 10 ? "0" + week_day : week_day));
	}

	public void clearData() {
		breakfast.setText("");
		dessert_Morning.setText("");
		lunch.setText("");
		dessert_Afternoon.setText("");
		dinner.setText("");
	}

	@Override
	public void onClick(View v) {
		// The date is read before any case runs, so judgeWeek shifts the date that was showing
		// when the button was pressed.
		String pTime = dateText.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.weekdietDate:
			showDatePicker();
			break;
		case R.id.monday:
			// The button is highlighted and filled from the data already held, then judgeWeek
			// changes the date; the watcher then clears the meals and refetches for the new date.
			showWeekDietInfo(R.id.monday);
			week_Flag = Calendar.MONDAY;
			judgeWeek(pTime, week_Flag);
			break;
		case R.id.tuesday:
			showWeekDietInfo(R.id.tuesday);
			week_Flag = Calendar.TUESDAY;
			judgeWeek(pTime, week_Flag);
			break;
		case R.id.wednesday:
			showWeekDietInfo(R.id.wednesday);
			week_Flag = Calendar.WEDNESDAY;
			judgeWeek(pTime, week_Flag);
			break;
		case R.id.thursday:
			showWeekDietInfo(R.id.thursday);
			week_Flag = Calendar.THURSDAY;
			judgeWeek(pTime, week_Flag);
			break;
		case R.id.friday:
			showWeekDietInfo(R.id.friday);
			week_Flag = Calendar.FRIDAY;
			judgeWeek(pTime, week_Flag);
			break;
		default:
			break;
		}
	}

	/**
	 * 将所有按钮恢复到未选中背景
	 */
	private void resetBg() {
		// Restores the unselected look on every day button; both showWeekDietInfo and the weekend
		// branch of showData rely on this.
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
	 * 展示选中那天的食谱内容
	 */
	private void showWeekDietInfo(int key) {
		// Clearing all buttons first guarantees that only the one matching key ends up
		// highlighted.
		resetBg();
		if (R.id.monday == key) {
			monday.setBackgroundResource(R.drawable.weekdietchecked);
			monday.setTextColor(Color.WHITE);
			changeData(weeks[0]);
		}
		if (R.id.tuesday == key) {
			tuesday.setTextColor(Color.WHITE);
			tuesday.setBackgroundResource(R.drawable.weekdietchecked);
			changeData(weeks[1]);
		}
		if (R.id.wednesday == key) {
			wednesday.setTextColor(Color.WHITE);
			wednesday.setBackgroundResource(R.drawable.weekdietchecked);
			changeData(weeks[2]);
		}
		if (R.id.thursday == key) {
			thursday.setTextColor(Color.WHITE);
			thursday.setBackgroundResource(R.drawable.weekdietchecked);
			changeData(weeks[3]);
		}
		if (R.id.friday == key) {
			friday.setTextColor(Color.WHITE);
			friday.setBackgroundResource(R.drawable.weekdietchecked);
			changeData(weeks[4]);
		}
	}

	/**
	 * 改变要展示的内容
	 */
	public void changeData(String weekName) {
		// Every record is checked, and a later record with the same week overwrites an earlier
		// one. If none matches, the meal views stay empty from clearData.
		if (dietData != null && dietData.size() > 0) {
			clearData();
			for (int i = 0; i < dietData.size(); i++) {
				Map map = (Map) dietData.get(i);
				String content = map.get("content").toString();
				String week = map.get("week").toString();
				// The pipe is escaped because split takes a regex. For example "a|b|c|d|e" gives
				// five meals, while "a|b|c|d|" gives four, since split drops trailing empty
				// strings.
				String[] arr = content.split("\\|");
				if (week.equals(weekName)) {
					setCookBookData(arr);
				}
			}
		}
	}

	/**
	 * 获取食谱
	 */
	private void getCookBook(final String date, final String schoolId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The progress dialog is driven through the handler passed to
					// ProgressDialogEx, so it can be opened from this worker thread; the finally
					// block closes it on every path.
					mProgressDialogEx.simpleModeShowHandleThread();
					String userId = Data.getInstance().userId;
					String studentId = Data.getInstance().studentId;
					// When flag is 2 the teacher's user id is sent with an empty student id;
					// otherwise the student's own pair is used.
					if (Data.getInstance().flag == 2) {
						userId = Data.getInstance().teacherUserId;
						studentId = "";
					}
					final JSONObject jsonData = BaseDataService.getRecipe(userId, date, schoolId, studentId);
					// Codes 101 and 100 are checked separately; for any other code nothing is
					// shown beyond closing the progress dialog.
					if (jsonData.getInt("code") == 101) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								DialogUtils.showPopMsgInHandleThread(context, mHandler, "该日期没有食谱,请重新选择!");
							}
						});
					}
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// A reply for a date no longer shown is dropped.
								if (!date.equals(dateText.getText().toString())) {
									return;
								}
								try {
									JSONArray jsonArray = jsonData.getJSONArray("results");
									List list = JsonUtils.parseJsonArray(jsonArray);
									// An empty result keeps the previous dietData, but the meal
									// views were already cleared when the date changed.
									if (list.size() == 0 || list == null) {
										DialogUtils.showPopMsgInHandleThread(context, mHandler, "该日期没有食谱,请重新选择!");
									} else {
										dietData = list;
										showData(date);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
					}
				} catch (NetConnectionException e) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.NetConnectFault);
					e.printStackTrace();
				} catch (JSONException e) {
					// The meals stay cleared from before the request.
					DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
					e.printStackTrace();
				} finally {
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * 为数据赋值
	 */
	public void setCookBookData(String[] arr) {
		// 少于五餐时无法逐项填充
		if (arr.length < 5) {
			clearData();
		} else {
			breakfast.setText(arr[0]);
			dessert_Morning.setText(arr[1]);
			lunch.setText(arr[2]);
			dessert_Afternoon.setText(arr[3]);
			dinner.setText(arr[4]);
		}
	}
	/**
	 * 显示时间选择
	 */
	public void showDatePicker() {
		// 自定义的时间选择对话框
		View popView = getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
		iv_left = (ImageView) popView.findViewById(R.id.iv_left);
		iv_right = (ImageView) popView.findViewById(R.id.iv_right);
		monthDateView = (MonthDateView) popView.findViewById(R.id.monthDateView);
		tv_date = (TextView) popView.findViewById(R.id.date_text);
		tv_week = (TextView) popView.findViewById(R.id.week_text);
		monthDateView.setTextView(tv_date, tv_week);
		bt_time_cacle = (TextView) popView.findViewById(R.id.bt_time_cacle);
		bt_time_confirm = (TextView) popView.findViewById(R.id.bt_time_confirm);
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		bt_time_cacle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		bt_time_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int year = monthDateView.getmSelYear();
				// The picker's month is shifted by one before formatting, the same step judgeWeek
				// applies to Calendar.MONTH.
				int month = monthDateView.getmSelMonth() + 1;
				int day = monthDateView.getmSelDay();
				// Writing dateText here fires the watcher, which loads recipes for the picked date
				// even if the dialog is dismissed afterwards.
				dateText.setText(year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day));
				dialog.dismiss();
				dialog.cancel();

			}
		});
		setOnlistener();
		dialog.setView(popView);
		dialog.show();
	}
	/**
	 * 设置点击事件监听
	 */
	private void setOnlistener() {
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthDateView.onLeftClick();
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthDateView.onRightClick();
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-out animation as the back button in onClick, so both exits look
		// alike.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	private class MyWatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text clears the old meals and requests recipes for that date. Flag 1
			// sends schoolId, and every other flag sends teacherSchoolId.
			if (s.length() > 0) {
				String date = dateText.getText().toString();
				clearData();
				if (Data.getInstance().flag == 1) {
					getCookBook(date, Data.getInstance().schoolId);
				} else {
					getCookBook(date, Data.getInstance().teacherSchoolId);
				}
			} else {
				clearData();
			}
		}

	}
}
