/*
 * Shows one student's attendance in two tabs: today's arrival and leave times, and a month's
 * summary with a row per day. showCheckOnWorkInfo rebuilds the content area for the chosen tab and
 * starts a fetch. getAttendence and attendList each call BaseDataService on a new thread, show and
 * close the progress dialog, and post their view updates to the main thread through mHandler. In
 * the statistics tab, the month text checkonwork_Date drives reloading: the picker's confirm
 * button and the row arrows write a new month into it, and MyWatch reloads attendList whenever its
 * text changes.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 考勤
 */
public class Activity_Family_CheckOnWork extends Activity implements OnClickListener {
	private Context context;
	private LinearLayout back;
	private ProgressDialogEx mProgressDialogEx;
	private Button checkonworkToday,checkonworkStatistics;
	private LinearLayout checkOnWorkLinear;
	// 今日出勤
	private TextView getToTime, leaveTime;

	// 考勤统计
	private LinearLayout attenceContainer;
	private TextView normaldays, absencedays, leavedays,checkonwork_Date;

	private AlertDialog diag;

	/**
	 * Created with the activity on the main thread, so runnables posted to it update views there;
	 * it is also given to ProgressDialogEx and DialogUtils so worker threads can show and close
	 * dialogs.
	 */
	private Handler mHandler = new Handler();

	private StringBuffer sb = new StringBuffer();
	private StringBuffer sb1 = new StringBuffer();

	// 引入布局文件
	LayoutInflater factory;// 引入视图
	private ImageView iv_left;// 对话框左箭头
	private ImageView iv_right;// 对话框右箭头
	private MonthDateView monthDateView;// 月视图控件
	private TextView tv_date;// 显示的日期
	private TextView tv_week;// 显示星期

	int year, month, day,hour,min;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkonwork);
		SystemUtil.initState(this,R.id.ll_bar);
		context = this;
		diag = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		initView();
		initClick();

		// The flag is used once: it is reset to 0 before the statistics tab opens, so later
		// openings start on today's tab.
		if (Data.getInstance().Jpush == 1) {
			Data.getInstance().Jpush = 0;
			showCheckOnWorkInfo(R.id.checkonworkStatistics);
		} else {
			showCheckOnWorkInfo(R.id.checkonworkToday);
		}
		ScrollView sc = (ScrollView) findViewById(R.id.sc);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout.setOnSildingFinishListener(new OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				Activity_Family_CheckOnWork.this.finish();
			}
		});
		mSildingFinishLayout.setTouchView(sc);
	}

	/**
	 * Needs initView to have run first, because the fields are null until then.
	 */
	private void initClick() {
		back.setOnClickListener(this);
		checkonworkToday.setOnClickListener(this);
		checkonworkStatistics.setOnClickListener(this);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.back);

		checkOnWorkLinear = (LinearLayout) findViewById(R.id.checkOnWorkLinear);
		checkonworkToday = (Button) findViewById(R.id.checkonworkToday);
		checkonworkStatistics = (Button) findViewById(R.id.checkonworkStatistics);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(0, R.anim.base_slide_right_out);
				break;
			case R.id.checkonworkToday:
				showCheckOnWorkInfo(R.id.checkonworkToday);
				break;
			case R.id.checkonworkStatistics:
				showCheckOnWorkInfo(R.id.checkonworkStatistics);
				break;
		}
	}


	/**
	 * Clears the content area and resets both tab buttons, then highlights and fills only the tab
	 * matching key. Each call inflates fresh views and reassigns the view fields, so later fetch
	 * results write into the layout that is currently shown.
	 */
	private void showCheckOnWorkInfo(int key) {

		resetBg();
		checkOnWorkLinear.removeAllViews();
		View layout = null;
		if (R.id.checkonworkToday == key) {

			layout = getLayoutInflater().inflate(R.layout.activity_checkonwork_todaywork, null);
			getToTime = (TextView) layout.findViewById(R.id.getToTime);
			leaveTime = (TextView) layout.findViewById(R.id.leaveTime);
			checkonworkToday.setBackgroundResource(R.drawable.checkonworked);
			checkonworkToday.setTextColor(Color.WHITE);
			// 获取今日出勤情况
			getAttendence(Data.getInstance().studentId);
		}

		if (R.id.checkonworkStatistics == key) {
			checkonworkStatistics.setBackgroundResource(R.drawable.statisticschecked);
			checkonworkStatistics.setTextColor(Color.WHITE);
			layout = getLayoutInflater().inflate(R.layout.activity_checkonwork_statistices, null);
			LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.statisticsStateLinear);
			LinearLayout checkonwork_DateLinear = (LinearLayout) layout.findViewById(R.id.checkonwork_DateLinear);
			LinearLayout left = (LinearLayout) layout.findViewById(R.id.left);
			LinearLayout right = (LinearLayout) layout.findViewById(R.id.right);

			normaldays = (TextView) layout.findViewById(R.id.normaldays);
			absencedays = (TextView) layout.findViewById(R.id.absencedays);
			leavedays = (TextView) layout.findViewById(R.id.leavedays);
			checkonwork_Date = (TextView) layout.findViewById(R.id.checkonwork_Date);
			// Produces a four-digit year, a dash and a two-digit month, the same text the picker
			// handlers build, and this text is sent to the server as the month.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
			String currentDate = fmt.format(new Date());
			checkonwork_Date.setText(currentDate);

			// The first load starts before the watcher is attached below, so the setText above
			// does not cause a second fetch.
			attendList(Data.getInstance().studentCode, currentDate);

			checkonwork_Date.addTextChangedListener(new MyWatch());

			// The picker view and its dialog are built once per switch to this tab and reused
			// every time the date row is tapped.
			factory = LayoutInflater.from(context);
			// 弹出对话框
			View view = factory.inflate(R.layout.dialog_date_time_picker, null);
			// 对话框左右俩箭头
			iv_left = (ImageView) view.findViewById(R.id.iv_left);
			iv_right = (ImageView) view.findViewById(R.id.iv_right);
			// 获取月视图控件
			monthDateView = (MonthDateView) view.findViewById(R.id.monthDateView);
			// 主程序日期设置
			tv_date = (TextView) view.findViewById(R.id.date_text);
			tv_week = (TextView) view.findViewById(R.id.week_text);
			monthDateView.setTextView(tv_date, tv_week);

			TextView bt_time_cacle = (TextView) view.findViewById(R.id.bt_time_cacle);
			TextView bt_time_confirm = (TextView) view.findViewById(R.id.bt_time_confirm);
			final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();

			// Each tap re-binds the cancel, confirm and arrow listeners to the same views before
			// showing the dialog.
			checkonwork_DateLinear.setOnClickListener(new OnClickListener() {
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
							int year = monthDateView.getmSelYear();
							// One is added to the picker's selected month before display; the next
							// line zero-pads single digits, so month 3 becomes "03" and month 11
							// stays "11".
							int month = monthDateView.getmSelMonth() + 1;
							int day = monthDateView.getmSelDay();
							// Changing this text fires MyWatch, which reloads the list for the
							// chosen month.
							checkonwork_Date.setText(year + "-" + (month < 10 ? "0" + month : month));
							dialog.dismiss();
						}
					});
					setOnlistener();
					dialog.setView(view);
					dialog.show();

				}
			});
			// The row arrows step the picker's selection and write the resulting year and month
			// straight into the date text, so unlike the dialog arrows they reload the list at
			// once.
			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.onLeftClick();
					int year = monthDateView.getmSelYear();
					int month = monthDateView.getmSelMonth() + 1;
					checkonwork_Date.setText(year + "-" + (month < 10 ? "0" + month : month));
				}
			});
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					monthDateView.onRightClick();
					int year = monthDateView.getmSelYear();
					int month = monthDateView.getmSelMonth() + 1;
					checkonwork_Date.setText(year + "-" + (month < 10 ? "0" + month : month));
				}
			});

			// Assigned after the fetch above was started; this works because the fetch posts its
			// view update to the main thread, which cannot run it until this method returns.
			attenceContainer = (LinearLayout) layout.findViewById(R.id.attenceContainer);
		}

		checkOnWorkLinear.addView(layout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * On code 100, posts the result's "in" and "out" values into the two time views. On code 101
	 * it pops a "no data" message, and any other code changes nothing. Network and JSON errors are
	 * only printed.
	 */
	private void getAttendence(final String studentId) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					mProgressDialogEx.simpleModeShowHandleThread();

					final JSONObject jsonData = BaseDataService.parentTjDay(studentId, Data.getInstance().userId);

					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								try {
									Map<String, Object> result = JsonUtils.parseJson(jsonData.getJSONObject("result"));
									String in = result.get("in").toString();
									String out = result.get("out").toString();
									getToTime.setText(in);
									leaveTime.setText(out);

								} catch (JSONException e) {
									e.printStackTrace();

								}

							}
						});
					} else if (jsonData.getInt("code") == 101) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "暂无数据!");
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, so the progress dialog closes even when the request or
					// parsing fails.
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();

	}

	/**
	 * Loads one month for the student code: the top-level counts go into the three day totals (zc
	 * to normal, que to absent, jia to leave), and each entry of "results" becomes one row.
	 */
	private void attendList(final String studentCode, final String month) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					mProgressDialogEx.simpleModeShowHandleThread();

					final JSONObject jsonData = BaseDataService.parentAttendanceListByMonth(studentCode, month);

					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {

								try {
									int que = jsonData.getInt("que");// 缺勤天数
									int jia = jsonData.getInt("jia");// 请假天数
									int zc = jsonData.getInt("zc");// 正常天数

									normaldays.setText(String.valueOf(zc));
									absencedays.setText(String.valueOf(que));
									leavedays.setText(String.valueOf(jia));

									JSONArray jsonArray = jsonData.getJSONArray("results");
									List<Map<String, Object>> list = JsonUtils.parseJsonArray(jsonArray);
									// Clears the previous month's rows first; without it, each
									// reload would append below the old rows.
									attenceContainer.removeAllViews();
									for (int i = 0; i < list.size(); i++) {


										View view = getLayoutInflater().inflate(R.layout.activity_checkonwork_statistices_layout, null);
										TextView date = (TextView) view.findViewById(R.id.date);
										TextView attence = (TextView) view.findViewById(R.id.attence);
										TextView leave = (TextView) view.findViewById(R.id.leave);

										Map<String, Object> map = list.get(i);
										// Type 0 rows show the server's times, type 1 rows show
										// leave, and type 2 rows show absence. A row is added for
										// any type, and a type not handled below keeps the
										// layout's default texts.
										int type = new Integer(map.get("type").toString());
										if (type == 0) {
											String date_Month = map.get("date").toString();
											String in = map.get("in").toString();
											String out = map.get("out").toString();
											date.setText(date_Month);
											attence.setText(in);
											leave.setText(out);

											// An empty time becomes the absence label only after
											// that day's cutoff has passed: 11:59:59 for arrival
											// and 20:00:00 for leaving. For example, viewing at
											// 15:00 on the row's own date with both times empty
											// marks arrival absent and leaves the leave column
											// blank.
											if (in.equals("")) {
												SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date start=null;
												try {
													start = format.parse(date_Month + " 11:59:59");
												} catch (ParseException e) {
													e.printStackTrace();
												}
												Date now = new Date();
												if (now.after(start)) {
													attence.setText("缺勤");
												}
											}
											if (out.equals("")) {
												SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date start=null;
												try {
													start = format.parse(date_Month + " 20:00:00");
												} catch (ParseException e) {
													e.printStackTrace();
												}
												Date now = new Date();
												if (now.after(start)) {
													leave.setText("缺勤");
												}
											}


										} else if (type == 1) {
											String date_Month = map.get("date").toString();
											SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
											try {
												Date start = format.parse(date_Month);
												Date now = new Date();
												if (start.before(now)) {
													date.setText(date_Month);
													attence.setText("请假");
													leave.setText("请假");
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}

										} else if (type == 2) {
											String date_Month = map.get("date").toString();
											SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
											try {
												Date start = format.parse(date_Month);

												Date now = new Date();
												if (start.before(now)) {
													date.setText(date_Month);
													attence.setText("缺勤");
													leave.setText("缺勤");
												}

												SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date start1 = null;
												try {
													start1 = format1.parse(date_Month + " 11:59:59");
												} catch (ParseException e) {
													e.printStackTrace();
												}
												if (start1.after(now)) {
													attence.setText("");
												}

												Date start2 = null;
												try {
													start2 = format1.parse(date_Month + " 20:00:00");
												} catch (ParseException e) {
													e.printStackTrace();
												}
												if (now.before(start2)) {
													leave.setText("");
												}

											} catch (ParseException e) {
												e.printStackTrace();
											}
										}
										attenceContainer.addView(view);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					} else if (jsonData.getInt("code") == 101) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "暂无数据!");
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();

	}

	/**
	 * Sets both tab buttons back to their unselected look; showCheckOnWorkInfo then highlights
	 * only the chosen one.
	 */
	private void resetBg() {
		checkonworkToday.setBackgroundResource(R.drawable.checkonworknocheck);
		checkonworkToday.setTextColor(getResources().getColor(R.color.homeschool_Textcolor));
		checkonworkStatistics.setBackgroundResource(R.drawable.statistics);
		checkonworkStatistics.setTextColor(getResources().getColor(R.color.homeschool_Textcolor));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		diag.dismiss();
	}

	@Override
	public void onBackPressed() {
		// The animation is overridden after the default back handling finishes the activity, so
		// leaving plays the slide-out.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * The dialog's own arrows only move the picker's selection; the date text, and so the list,
	 * changes only when confirm is pressed.
	 */
	private void setOnlistener() {
		// 设置左右箭头点击事件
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
	 * Watches the month text so that every later change of month triggers a new load.
	 */
	private class MyWatch implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text starts a new fetch on its own thread.
			if (s.length() > 0) {
				String date = checkonwork_Date.getText().toString();
				attendList(Data.getInstance().studentCode, date);
			}
		}
	}

}
