/*
 * Opens the week menu from a parent's or a teacher's home and compares what the screen shows with
 * what the test server returns for the same day. open waits for the screen's first load, and
 * picker opens the month-calendar dialog. tap turns a date into a touch on its calendar cell.
 * showsMenu fetches the day's meals itself, then checks the five meal fields and the five weekday
 * buttons. Every date is relative to today.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dsw.datepicker.MonthDateView;
import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.tp.MainFrameActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The week menu, opened from the home screen of a parent or a teacher. */
public class Activity_Family_WeekDietTest extends AppTest {

	/**
	 * WEEK and BUTTONS are indexed from Monday as 0 to Friday as 4; MEALS follows the order of the
	 * server's |-separated content.
	 */
	private static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五" };
	private static final int[] MEALS = { R.id.breakfast, R.id.dessert_Morning, R.id.lunch, R.id.dessert_Afternoon,
			R.id.dinner };
	private static final int[] BUTTONS = { R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday };
	private final LocalDate today = LocalDate.now();
	/**
	 * The Sunday that starts this week, or today if today is a Sunday; sunday.plusDays(2) is then
	 * that week's Tuesday, so from a Thursday it is two days back.
	 */
	private final LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));

	@Test
	public void parentSeesTheDayAndTheWeekdayButtonsSwitchTheMenu() throws Exception {
		Activity_Family_WeekDiet diet = open(PARENT);
		assertEquals(today.toString(), text(diet, R.id.dateText));
		click(diet, R.id.tuesday);
		showsMenu(diet, "1001", "301", sunday.plusDays(2));
		click(diet, R.id.friday);
		showsMenu(diet, "1001", "301", sunday.plusDays(5));
	}

	@Test
	public void monthPickerPicksADateAndAWeekFarAwayHasNoMenu() throws Exception {
		Activity_Family_WeekDiet diet = open(PARENT);
		LocalDate picked = null;
		// Searches outward from today, trying i days later before i days earlier, for the nearest
		// other weekday in the same month.
		for (int i = 1; picked == null; i++)
			for (LocalDate d : new LocalDate[] { today.plusDays(i), today.minusDays(i) })
				if (picked == null && d.getMonth() == today.getMonth() && d.getDayOfWeek().getValue() <= 5)
					picked = d;
		Dialog picker = picker(diet);
		tap((MonthDateView) picker.findViewById(R.id.monthDateView), picked);
		picker.findViewById(R.id.bt_time_confirm).performClick();
		showsMenu(diet, "1001", "301", picked);

		picker = picker(diet);
		picker.findViewById(R.id.iv_right).performClick();
		picker.findViewById(R.id.iv_right).performClick();
		picker.findViewById(R.id.bt_time_confirm).performClick();
		waitForToast("该日期没有食谱,请重新选择!");
		// Each month step is applied separately: from January 31 this gives March 28, where
		// plusMonths(2) would give March 31.
		assertEquals(today.plusMonths(1).plusMonths(1).toString(), text(diet, R.id.dateText));
		for (int meal : MEALS)
			assertEquals("", text(diet, meal));
	}

	@Test
	public void teacherSeesTheSchoolMenu() throws Exception {
		Activity_Family_WeekDiet diet = open(TEACHER);
		click(diet, R.id.monday);
		showsMenu(diet, "2001", "", sunday.plusDays(1));
	}

	private Activity_Family_WeekDiet open(String phone) throws Exception {
		MainFrameActivity home = signIn(phone, PASSWORD);
		click(home, R.id.weekdietmenu);
		final Activity_Family_WeekDiet diet = next(Activity_Family_WeekDiet.class);
		waitUntil("the first menu load", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The dialog's context wraps the activity, so the base context picks out this
				// screen's progress dialog; the first load is done once it no longer shows.
				return d instanceof ProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == diet
						&& !d.isShowing();
			}
		});
		return diet;
	}

	private Dialog picker(Activity_Family_WeekDiet diet) {
		click(diet, R.id.weekdietDate);
		ShadowLooper.idleMainLooper(); // lays the dialog out
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		return picker;
	}

	/** Taps the day's cell in the month the calendar shows (drawn in 7 columns from Sunday). */
	private static void tap(MonthDateView month, LocalDate day) {
		// first is the column of the 1st, with Sunday as 0 because 7 mod 7 is 0; in a month that
		// starts on a Wednesday, first is 3 and the 15th is cell 17, in column 3 and row 2.
		int first = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7, cell = first + day.getDayOfMonth() - 1;
		float x = (cell % 7 + 0.5f) * month.getWidth() / 7;
		// Rows divide the height by the week count, (first + days + 6) / 7: 3 + 31 + 6 over 7
		// gives 5, so row 2's centre lies at 2.5/5 of the height.
		float y = (cell / 7 + 0.5f) * month.getHeight() / ((first + day.lengthOfMonth() + 6) / 7);
		long now = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The screen shows the day, its weekday button selected and that day's meals as the server serves them. */
	private void showsMenu(Activity_Family_WeekDiet diet, String userId, String studentId, LocalDate day)
			throws Exception {
		// Monday is 0 and Friday is 4; a weekend day would fall outside WEEK, so callers pass
		// weekdays only.
		int weekday = day.getDayOfWeek().getValue() - 1;
		JSONArray days = BaseDataService.getRecipe(userId, day.toString(), "1", studentId).getJSONArray("results");
		String[] meals = null;
		for (int i = 0; i < days.length(); i++) {
			JSONObject d = days.getJSONObject(i);
			if (d.getString("week").equals(WEEK[weekday]))
				meals = d.getString("content").split("\\|");
		}
		waitForText(diet, R.id.dateText, day.toString());
		// Waits for this day's date and dinner to show before comparing every field.
		waitForText(diet, R.id.dinner, meals[4]);
		for (int i = 0; i < 5; i++) {
			assertEquals(meals[i], text(diet, MEALS[i]));
			// Only the selected weekday's button has the checked background, and the other four
			// have the unchecked one.
			assertEquals(i == weekday ? R.drawable.weekdietchecked : R.drawable.weekdietnocheck,
					shadowOf(diet.findViewById(BUTTONS[i]).getBackground()).getCreatedFromResId());
		}
	}
}
