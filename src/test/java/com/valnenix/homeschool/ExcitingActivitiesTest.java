/*
 * Checks the activities list for a parent and for a teacher. activities() signs in, taps the
 * home's activities entry, finds the pull list on the next screen and waits until it holds the
 * expected count. Rows are read and tapped through NoticeTest's helpers, and the detail screen's
 * WebView content is checked for a known sentence.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valnenix.AppTest;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.ui.BaseXListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Row and page helpers come from NoticeTest: both lists use the same rows. */
public class ExcitingActivitiesTest extends AppTest {

	/** Opens the activities from the home screen and waits for the list's first page. */
	private BaseXListView activities(String phone, Class<? extends Activity> screen, final int count) throws Exception {
		MainFrameActivity home = signIn(phone, PASSWORD);
		click(home, R.id.excitingactivity);
		// The parent and school screens both host the list in excitingActivityLinear, so one
		// lookup serves both.
		final BaseXListView list = NoticeTest.listIn(next(screen), R.id.excitingActivityLinear);
		waitUntil(count + " activities", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly count items; a list of any other size keeps the wait going.
				return list.items.size() == count;
			}
		});
		return list;
	}

	@Test
	public void parentSeesTheStudentsActivitiesAndTheirContent() throws Exception {
		BaseXListView list = activities(PARENT, Activity_Family_ExcitingActivities.class, 3);
		assertEquals("种植园里种下小树苗|大一班外出活动：动物园一日行|文艺汇演精彩回顾", NoticeTest.titles(list));
		NoticeTest.tapRow(list, 1);
		Activity info = next(Activity_Family_ExcitingActivitiesInfo.class);
		assertTrue(NoticeTest.shownPage(info).contains("大一班的小朋友在动物园认识了长颈鹿和大熊猫。"));
		// the detail header it shares with the notices fits an activity too
		ArrayList<View> header = new ArrayList<View>();
		info.getWindow().getDecorView().findViewsWithText(header, "详情", View.FIND_VIEWS_WITH_TEXT);
		assertEquals("详情", ((TextView) header.get(0)).getText().toString());
	}

	@Test
	public void teacherSeesTheClassAndStaffActivitiesAndTheirContent() throws Exception {
		// The teacher sees one more activity than the parent, third in order, and row 2 opens it.
		BaseXListView list = activities(TEACHER, Activity_School_ExcitingActivities.class, 4);
		assertEquals("种植园里种下小树苗|大一班外出活动：动物园一日行|教师技能大赛|文艺汇演精彩回顾", NoticeTest.titles(list));
		NoticeTest.tapRow(list, 2);
		Activity info = next(Activity_School_ExcitingActivitiesInfo.class);
		assertTrue(NoticeTest.shownPage(info).contains("老师们进行了弹唱、绘画和讲故事比赛。"));
	}
}
