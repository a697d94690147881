package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.homeschool.R;

import org.json.JSONObject;
import org.junit.Test;

public class MainFrameActivityTest extends AppTest {

	@Test
	public void parentSignInShowsTheStudentAndTheCountsTheServerCounted() throws Exception {
		// the home lists the notices, which reads them: had the parent not read them before, the count would be 5 or
		// none, as the list or the count came first
		BaseDataService.getNotice("301", 6, 1, "1001");
		MainFrameActivity home = signIn(PARENT, PASSWORD);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("王小明", text(home, R.id.studentName));
		assertEquals("大一班", text(home, R.id.studentClass));
		assertEquals("阳光幼儿园", text(home, R.id.studentSchool));
		// seed for 王小明: no unread notices, 3 activities, this week's menu unseen, arrived today, 1 pending leave
		waitForRedPoints(home, "- 3 1 1 1");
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
		waitForRedPoints(home, counted.getInt("noticeNum") + " - " + counted.getInt("recipeNum") + " "
				+ counted.getInt("kaoqin") + " " + counted.getInt("studentLeaveNum"));
	}
}
