/*
 * Checks that a parent with two students can switch from the home screen to the other student. The
 * switch must reach the server, the shared Data instance and the home screen. The switch screen is
 * built with Robolectric from the exact intent that home started. Its result is then handed back
 * to home by hand with that same intent.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.homeschool.pullrefresh.Activity_NoticeDeclare_PullList;
import com.valnenix.tp.MainFrameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Activity_Family_ToggleStudentTest extends AppTest {

	@Test
	public void parentSwitchesToTheOtherStudent() throws Exception {
		MainFrameActivity home = signIn(PARENT, PASSWORD);
		click(home, R.id.student_Linear);
		Intent intent = nextIntent();
		assertEquals(Activity_Family_ToggleStudent.class.getName(), intent.getComponent().getClassName());
		Activity_Family_ToggleStudent toggle = Robolectric.buildActivity(Activity_Family_ToggleStudent.class, intent)
				.setup().get();
		final LinearLayout rows = (LinearLayout) toggle.findViewById(R.id.toggleStudentLinear);
		// The rows come from the server, so their count is polled rather than read at once.
		waitUntil("the parent's students", () -> rows.getChildCount() == 2);
		// the current student comes first and cannot be chosen again
		View current = rows.getChildAt(0), other = rows.getChildAt(1);
		assertEquals("王小明", text(current, R.id.studentName));
		assertEquals("当前", text(current, R.id.currentStatus));
		assertFalse(current.hasOnClickListeners());
		assertEquals("王小红", text(other, R.id.studentName));
		assertEquals("切换", text(other, R.id.currentStatus));

		other.performClick();
		waitForToast("切换成功!");
		waitUntil("the switch screen to close", toggle::isFinishing);
		assertEquals(200, shadowOf(toggle).getResultCode());
		shadowOf(home).receiveResult(intent, 200, shadowOf(toggle).getResultIntent());

		// the server keeps 王小红 as the default student
		JSONArray students = BaseDataService.getStudentList(Data.getInstance().parentId).getJSONArray("results");
		// Afterwards exactly one student is the default: 1 for 王小红 and 0 for every other student.
		for (int i = 0; i < students.length(); i++)
			assertEquals(students.getJSONObject(i).getString("studentName").equals("王小红") ? 1 : 0,
					students.getJSONObject(i).getInt("isDefault"));
		// the month attendance asks for her by her code
		assertEquals("2024302", Data.getInstance().studentCode);
		// the home shows her, and her notices (中二班) instead of 王小明's (大一班)
		assertEquals("王小红", text(home, R.id.studentName));
		assertEquals("中二班", text(home, R.id.studentClass));
		final LinearLayout container = (LinearLayout) home.findViewById(R.id.container);
		// The notice list is rebuilt after the switch, so this waits until the container's first
		// child is the pull list and it holds loaded items.
		waitUntil("her notices", () -> container.getChildAt(0) instanceof Activity_NoticeDeclare_PullList
				&& !((Activity_NoticeDeclare_PullList) container.getChildAt(0)).items.isEmpty());
		List<String> titles = new ArrayList<String>();
		// Items are maps; the titles are gathered so that a failing assertion prints the whole
		// list.
		for (Object item : ((Activity_NoticeDeclare_PullList) container.getChildAt(0)).items)
			titles.add(String.valueOf(((Map) item).get("title")));
		assertTrue(titles.toString(), titles.contains("中二班园服费用"));
		assertFalse(titles.toString(), titles.contains("大一班绘本阅读材料费"));
	}

	/**
	 * Reads a TextView inside a row, since the list rows are plain views rather than activities.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
