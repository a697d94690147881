package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.fragment.ContactListInfo;
import com.valnenix.fragment.ContactListInfo_School;
import com.valnenix.homeschool.Activity_Family_CheckOnWork;
import com.valnenix.homeschool.Activity_Family_ExcitingActivities;
import com.valnenix.homeschool.Activity_Family_Set;
import com.valnenix.homeschool.Activity_Family_ToggleStudent;
import com.valnenix.homeschool.Activity_Family_WeekDiet;
import com.valnenix.homeschool.Activity_School_ExcitingActivities;
import com.valnenix.homeschool.Activity_School_NoticeDeclare;
import com.valnenix.homeschool.Activity_School_Set;
import com.valnenix.homeschool.Activity_School_StudentStatisticsInfo;
import com.valnenix.homeschool.R;
import com.valnenix.homeschool.pullrefresh.Activity_AskForLeaveHistory_PullList;
import com.valnenix.homeschool.pullrefresh.Activity_AskForLeave_school_pullList;
import com.valnenix.homeschool.pullrefresh.Activity_NoticeDeclare_PullList;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SystemUtil;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 主页面: mark 1 家长, 2 老师. The menu of the role opens the other screens; the notices (parent),
 * the leave lists and the contacts show in the container below the menu.
 */
public class MainFrameActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_TOGGLESTUDENT = 1;

	private Context context;
	private int mark;
	private TextView studentName, studentClass, studentSchool;
	private LinearLayout container;
	private BaseAdapter contactAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainframe);
		SystemUtil.initState(this, R.id.ll_bar);
		context = this;
		mark = getIntent().getIntExtra("mark", 1);
		DemoApplication.activity.add(this);

		studentName = (TextView) findViewById(R.id.studentName);
		studentClass = (TextView) findViewById(R.id.studentClass);
		studentSchool = (TextView) findViewById(R.id.studentSchool);
		container = (LinearLayout) findViewById(R.id.container);
		LinearLayout layoutMainmenu = (LinearLayout) findViewById(R.id.layoutMainmenu);

		int[] menu;
		if (mark == 1) {
			getLayoutInflater().inflate(R.layout.activity_mainframe_layoutfamily, layoutMainmenu);
			menu = new int[] { R.id.noticedeclare, R.id.excitingactivity, R.id.weekdietmenu, R.id.checkonwork,
					R.id.applicationhistory, R.id.btncontact, R.id.student_Linear, R.id.setting };
			studentName.setText(Data.getInstance().studentName);
			studentClass.setText(Data.getInstance().studentClass);
			studentSchool.setText(Data.getInstance().studentSchool);
			showNotices();
		} else {
			getLayoutInflater().inflate(R.layout.activity_mainframe_layoutschool, layoutMainmenu);
			menu = new int[] { R.id.noticedeclare, R.id.excitingactivity, R.id.weekdietmenu, R.id.checkonwork,
					R.id.applicationforleave, R.id.btncontact, R.id.setting };
			studentName.setText(Data.getInstance().teacherUsername);
			studentClass.setVisibility(View.GONE);
			studentSchool.setText(Data.getInstance().studentSchool);
		}
		for (int id : menu) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 小红点: the counts in Data show at once, and again when the server's answer comes.
		showRedPoints();
		if (mark == 1) {
			getRedPoint(Data.getInstance().userId, Data.getInstance().studentId);
		} else {
			getRedPoint(Data.getInstance().teacherUserId, "");
		}
		// A remark edited on the contact screen shows when the list comes back.
		if (contactAdapter != null) {
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the counts of the side shown into Data on a worker thread, as login does, and shows them.
	 */
	private void getRedPoint(final String userId, final String studentId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map map = JsonUtils.parseJson(BaseDataService.getredPoint(userId, studentId));
					Data.getInstance().unReadNum = new Integer(map.get("noticeNum").toString());
					Data.getInstance().qingjia = new Integer(map.get("studentLeaveNum").toString());
					Data.getInstance().huodong = new Integer(map.get("activityNum").toString());
					Data.getInstance().shipu = new Integer(map.get("recipeNum").toString());
					Data.getInstance().kaoqin = new Integer(map.get("kaoqin").toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showRedPoints();
						}
					});
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showRedPoints() {
		showRedPoint(R.id.unReadNum, Data.getInstance().unReadNum);
		showRedPoint(R.id.huodong, Data.getInstance().huodong);
		showRedPoint(R.id.shipu, Data.getInstance().shipu);
		showRedPoint(R.id.kaoqin, Data.getInstance().kaoqin);
		showRedPoint(R.id.qingjia, Data.getInstance().qingjia);
	}

	private void showRedPoint(int id, int num) {
		TextView view = (TextView) findViewById(id);
		view.setText(num + "");
		view.setVisibility(num == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch (v.getId()) {
		case R.id.noticedeclare:
			if (mark == 1) {
				showNotices();
			} else {
				mIntent = new Intent(context, Activity_School_NoticeDeclare.class);
			}
			break;
		case R.id.excitingactivity:
			mIntent = new Intent(context, mark == 1 ? Activity_Family_ExcitingActivities.class
					: Activity_School_ExcitingActivities.class);
			break;
		case R.id.weekdietmenu:
			// Activity_Family_WeekDiet serves the teacher too (Data flag 2).
			mIntent = new Intent(context, Activity_Family_WeekDiet.class);
			break;
		case R.id.checkonwork:
			if (mark == 1) {
				mIntent = new Intent(context, Activity_Family_CheckOnWork.class);
			} else {
				mIntent = new Intent(context, Activity_School_StudentStatisticsInfo.class);
				mIntent.putExtra("name", Data.getInstance().teacherUsername);
			}
			break;
		case R.id.applicationhistory:
			showInContainer(new Activity_AskForLeaveHistory_PullList(context, 0));
			break;
		case R.id.applicationforleave:
			showInContainer(new Activity_AskForLeave_school_pullList(context, 0));
			break;
		case R.id.btncontact:
			showContacts(mark == 1 ? Data.getInstance().userContactList : Data.getInstance().teacherContactList);
			break;
		case R.id.student_Linear:
			startActivityForResult(new Intent(context, Activity_Family_ToggleStudent.class), REQUEST_TOGGLESTUDENT);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			break;
		case R.id.setting:
			if (mark == 1) {
				mIntent = new Intent(context, Activity_Family_Set.class);
			} else {
				mIntent = new Intent(context, Activity_School_Set.class);
				mIntent.putExtra("mark", mark);
			}
			break;
		default:
			break;
		}
		if (mIntent != null) {
			startActivityForResult(mIntent, 0);
			overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		}
	}

	private void showNotices() {
		showInContainer(new Activity_NoticeDeclare_PullList(context, 0, Data.getInstance().studentId, 1));
	}

	private void showInContainer(View view) {
		container.removeAllViews();
		contactAdapter = null;
		container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * 通讯录: name (or the remark) and position, or relation for a student's parent (type 1).
	 */
	private void showContacts(final List<EaseUser> list) {
		ListView listView = new ListView(context);
		showInContainer(listView);
		contactAdapter = new BaseAdapter() {
			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				EaseUser user = list.get(position);
				String remark = user.getRemark();
				((TextView) convertView.findViewById(android.R.id.text1)).setText(
						TextUtils.isEmpty(remark) || remark.equals("null") ? user.getUsername() : remark);
				((TextView) convertView.findViewById(android.R.id.text2)).setText(
						user.getType() == 1 ? user.getRelativeShip() : user.getPosition());
				return convertView;
			}
		};
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EaseUser user = list.get(position);
				Intent mIntent = new Intent(context, user.getType() == 1 ? ContactListInfo_School.class
						: ContactListInfo.class);
				mIntent.putExtra("userId", user.getUserId());
				mIntent.putExtra("emobCode", user.getEmobCode());
				startActivityForResult(mIntent, 0);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 切换学生: 200 carries the new student's name, class and school.
		if (requestCode == REQUEST_TOGGLESTUDENT && resultCode == 200) {
			studentName.setText(data.getStringExtra("studentName"));
			studentClass.setText(data.getStringExtra("studentClass"));
			studentSchool.setText(data.getStringExtra("studentSchool"));
		}
		// 200 after a student switch or a notice sign-up: the notices show the new state.
		if (mark == 1 && resultCode == 200) {
			showNotices();
		}
		// 请假审批: 100 after a permit or refuse; the list shows the new state.
		if (mark == 2 && resultCode == 100) {
			showInContainer(new Activity_AskForLeave_school_pullList(context, 0));
		}
	}
}
