/*
 * Checks the teacher attendance screen against what the server returns for the same date.
 * showsDays calls teacherAttendanceListByday for teacher 2001 and compares the date label, the
 * three day counts and each row's date, sign-in and sign-out cells. The tests first expect today's
 * date, then move through the month picker and the right arrow and expect a year-month string, so
 * showsDays takes either key.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's attendance screen, opened from the teacher's home screen. */
public class Activity_School_StudentStatisticsInfoTest extends AppTest {

	@Test
	public void teacherSeesTodaysAttendanceUnderTheirName() throws Exception {
		Activity_School_StudentStatisticsInfo screen = open();
		assertEquals("李老师的考勤", text(screen, R.id.title));
		showsDays(screen, LocalDate.now().toString());
	}

	@Test
	public void pickingAMonthOrTheArrowsReloadTheList() throws Exception {
		Activity_School_StudentStatisticsInfo screen = open();
		showsDays(screen, LocalDate.now().toString());
		click(screen, R.id.date_pop); // the second tap shows the same picker again
		click(screen, R.id.date_pop);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// iv_left steps the picker back one month, so confirming loads the previous month in
		// YearMonth form (yyyy-MM).
		picker.findViewById(R.id.iv_left).performClick();
		picker.findViewById(R.id.bt_time_confirm).performClick();
		showsDays(screen, YearMonth.now().minusMonths(1).toString());
		// The right arrow steps forward one month from the picked month, back to the current one.
		click(screen, R.id.right);
		showsDays(screen, YearMonth.now().toString());
	}

	@Test
	public void theFirstTapOnTheDateOpensThePicker() throws Exception {
		Activity_School_StudentStatisticsInfo screen = open();
		showsDays(screen, LocalDate.now().toString());
		click(screen, R.id.date_pop);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing() && picker.findViewById(R.id.monthDateView) != null);
		picker.findViewById(R.id.bt_time_confirm).performClick();
		showsDays(screen, YearMonth.now().toString());
	}

	private Activity_School_StudentStatisticsInfo open() throws Exception {
		click(signIn(TEACHER, PASSWORD), R.id.checkonwork);
		return next(Activity_School_StudentStatisticsInfo.class);
	}

	/** The date shows the day or month asked for, with the counts and rows the server keeps for it. */
	private void showsDays(final Activity_School_StudentStatisticsInfo screen, String day) throws Exception {
		// The expected data is fetched from the server on each call, so the checks follow whatever
		// the fixture holds for that date.
		final JSONObject expected = BaseDataService.teacherAttendanceListByday("2001", day);
		final JSONArray days = expected.getJSONArray("results");
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.container);
		assertEquals(day, text(screen, R.id.dateText));
		// Waits for the row count to match and for the first row to show the first expected date,
		// so rows left from the previous date are not taken for the new ones.
		waitUntil("the rows of " + day, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows.getChildCount() == days.length()
						&& cell(rows.getChildAt(0), R.id.date).equals(days.getJSONObject(0).getString("date"));
			}
		});
		assertEquals(expected.getInt("zc") + "天", text(screen, R.id.normaldays));
		assertEquals(expected.getInt("que") + "天", text(screen, R.id.absencedays));
		assertEquals(expected.getInt("jia") + "天", text(screen, R.id.leavedays));
		for (int i = 0; i < days.length(); i++) {
			JSONObject row = days.getJSONObject(i);
			// type 0 is a present day; any other type must show empty in and out cells.
			boolean present = row.getInt("type") == 0;
			assertEquals(row.getString("date"), cell(rows.getChildAt(i), R.id.date));
			assertEquals(present ? row.getString("in") : "", cell(rows.getChildAt(i), R.id.attence));
			assertEquals(present ? row.getString("out") : "", cell(rows.getChildAt(i), R.id.leave));
		}
	}

	private static String cell(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
