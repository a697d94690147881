/*
 * Opens the parent attendance screen from the home screen and compares it with what
 * BaseDataService returns. The today view shows the arrival and leaving times and the checked-in
 * background. The statistics view shows the month's counts and day rows, first for the current
 * month and then, after the left arrow, for the month before. A student with no attendance gets a
 * 暂无数据! toast and empty fields on both views.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.tp.MainFrameActivity;

import java.time.YearMonth;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A parent's attendance screen, opened from the home screen: today's times and the month's statistics. */
public class Activity_Family_CheckOnWorkTest extends AppTest {

	@Test
	public void todayShowsTheArrivalAndLeavingTimes() throws Exception {
		Activity_Family_CheckOnWork screen = open(signIn(PARENT, PASSWORD));
		JSONObject today = BaseDataService.parentTjDay("301", "1001").getJSONObject("result");
		// waitForText covers the background load; once the arrival time shows, the leaving time is
		// asserted directly.
		waitForText(screen, R.id.getToTime, today.getString("in"));
		assertEquals(today.getString("out"), text(screen, R.id.leaveTime));
		// The background is compared by the drawable resource it was created from.
		assertEquals(R.drawable.checkonworked,
				shadowOf(screen.findViewById(R.id.checkonworkToday).getBackground()).getCreatedFromResId());
	}

	@Test
	public void statisticsShowTheMonthsCountsAndDaysAndTheArrowSwitchesMonth() throws Exception {
		Activity_Family_CheckOnWork screen = open(signIn(PARENT, PASSWORD));
		click(screen, R.id.checkonworkStatistics);
		// YearMonth gives the yyyy-MM text that both the header and the server query use.
		showsMonth(screen, YearMonth.now().toString());
		click(screen, R.id.left);
		showsMonth(screen, YearMonth.now().minusMonths(1).toString());
	}

	@Test
	public void aStudentWithoutAttendanceGetsNoData() throws Exception {
		BaseDataService.resetPassWord("1004", PASSWORD); // 赵小军's parent, past the initial password
		Activity_Family_CheckOnWork screen = open(signIn(INITIAL, PASSWORD));
		waitForToast("暂无数据!");
		assertEquals("", text(screen, R.id.getToTime));
		// Clearing the recorded toasts makes the second wait need a new toast rather than accept
		// the first one.
		ShadowToast.reset();
		click(screen, R.id.checkonworkStatistics);
		waitForToast("暂无数据!");
		assertEquals("", text(screen, R.id.normaldays));
		// With no data, no day rows are added to the container.
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.attenceContainer)).getChildCount());
	}

	private Activity_Family_CheckOnWork open(MainFrameActivity home) throws Exception {
		click(home, R.id.checkonwork);
		return next(Activity_Family_CheckOnWork.class);
	}

	/** The header shows the month, and the counts and the rows are those the server keeps for it. */
	private void showsMonth(final Activity_Family_CheckOnWork screen, String month) throws Exception {
		// The expected counts and rows come straight from BaseDataService for this month.
		final JSONObject expected = BaseDataService.parentAttendanceListByMonth("2024301", month);
		final JSONArray days = expected.getJSONArray("results");
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.attenceContainer);
		assertEquals(month, text(screen, R.id.checkonwork_Date));
		waitUntil("the rows of " + month, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The container may still hold the previous month's rows, so the wait checks the
				// first row's date as well as the count.
				return rows.getChildCount() == days.length()
						&& cell(rows.getChildAt(0), R.id.date).equals(days.getJSONObject(0).getString("date"));
			}
		});
		assertEquals(expected.getInt("zc") + "", text(screen, R.id.normaldays));
		assertEquals(expected.getInt("que") + "", text(screen, R.id.absencedays));
		assertEquals(expected.getInt("jia") + "", text(screen, R.id.leavedays));
		for (int i = 0; i < days.length(); i++) {
			JSONObject day = days.getJSONObject(i);
			assertEquals(day.getString("date"), cell(rows.getChildAt(i), R.id.date));
			// Type 1 shows 请假, type 2 shows 缺勤, and any other type shows the arrival time, so type
			// 0 with in "08:05" shows 08:05.
			String shown = day.getInt("type") == 1 ? "请假" : day.getInt("type") == 2 ? "缺勤" : day.getString("in");
			assertEquals(shown, cell(rows.getChildAt(i), R.id.attence));
		}
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
