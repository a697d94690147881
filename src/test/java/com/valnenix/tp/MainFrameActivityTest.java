package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.homeschool.R;

import org.json.JSONObject;
import org.junit.Test;

public class MainFrameActivityTest extends AppTest {

	private static final int[] COUNTS = { R.id.unReadNum, R.id.huodong, R.id.shipu, R.id.kaoqin, R.id.qingjia };

	/** The red points as the home screen shows them: the number, or "-" where the point is hidden. */
	private static String redPoints(MainFrameActivity home) {
		StringBuilder shown = new StringBuilder();
		for (int id : COUNTS)
			shown.append(home.findViewById(id).getVisibility() == View.VISIBLE ? text(home, id) : "-").append(' ');
		return shown.toString().trim();
	}

	@Test
	public void parentSignInShowsTheStudentAndTheCountsTheServerCounted() throws Exception {
		MainFrameActivity home = signIn(PARENT, PASSWORD);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("王小明", text(home, R.id.studentName));
		assertEquals("大一班", text(home, R.id.studentClass));
		assertEquals("阳光幼儿园", text(home, R.id.studentSchool));
		// seed for 王小明: 5 unread notices, 3 activities, this week's menu unseen, arrived today, 1 pending leave
		assertEquals("5 3 1 1 1", redPoints(home));
	}

	@Test
	public void teacherSignInShowsTheTeacherAndHidesACountOfZero() throws Exception {
		// the teacher has already read the activities (on another phone): that count is 0
		BaseDataService.teachergetActivityList("2001", 6, 1);
		JSONObject counted = BaseDataService.getredPoint("2001", "");
		assertEquals(0, counted.getInt("activityNum"));
		MainFrameActivity home = signIn(TEACHER, PASSWORD);
		assertEquals(2, home.getIntent().getIntExtra("mark", 0));
		assertEquals("李老师", text(home, R.id.studentName));
		assertEquals(View.GONE, home.findViewById(R.id.studentClass).getVisibility());
		assertEquals("阳光幼儿园", text(home, R.id.studentSchool));
		assertEquals(counted.getInt("noticeNum") + " - " + counted.getInt("recipeNum") + " " + counted.getInt("kaoqin")
				+ " " + counted.getInt("studentLeaveNum"), redPoints(home));
	}
}
