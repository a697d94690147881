/*
 * Covers leave requests on both sides: the parent's history list and its detail screen, and the
 * teacher permitting and refusing pending requests. shownList waits until home's container holds
 * either pull-list type with items, row builds a row view from the adapter, and state reads an
 * item map's state value. shows reaches into the rounded drawable by reflection to compare its
 * bitmap with a decoded resource. decide builds the request screen from the started intent,
 * presses a button and hands the result back to home with receiveResult.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.homeschool.pullrefresh.Activity_AskForLeaveHistory_PullList;
import com.valnenix.homeschool.pullrefresh.Activity_AskForLeave_school_pullList;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.ui.BaseXListView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LeaveTest extends AppTest {

	@Test
	public void parentSeesTheStudentsLeaveHistoryAndOpensARequest() throws Exception {
		MainFrameActivity home = signIn(PARENT, PASSWORD);
		click(home, R.id.applicationhistory);
		BaseXListView list = shownList(home);
		// only the current student's (王小明) requests, newest first: pending, permitted, refused
		assertEquals(3, list.items.size());
		LocalDate today = LocalDate.now();
		// Row 1 is the permitted request: sent twelve days ago, for the tenth to the ninth day
		// before today.
		View row = row(list, 1);
		assertEquals(today.minusDays(12) + "", text(row, R.id.askForleaveMonth));
		// The leave range is shown as the start and end dates joined by a hyphen.
		String dates = today.minusDays(10) + "-" + today.minusDays(9);
		assertEquals(dates, text(row, R.id.askForLeaveDate));
		assertTrue(shows(row, R.id.ispermitimg, R.drawable.permitted));
		assertTrue(shows(row(list, 2), R.id.ispermitimg, R.drawable.nopermit));

		row.performClick();
		Activity_Family_ApplicationForLeave_HistoryInfo info = next(Activity_Family_ApplicationForLeave_HistoryInfo.class);
		assertEquals("王小明", text(info, R.id.studentName));
		assertEquals("妈妈", text(info, R.id.application));
		assertEquals(today.minusDays(12) + "", text(info, R.id.applicationTime));
		assertEquals(dates, text(info, R.id.askForLeaveTime));
		assertEquals("回老家参加亲戚婚礼", text(info, R.id.result));
		assertTrue(shows(info.getWindow().getDecorView(), R.id.isPermitImg, R.drawable.permitted));
	}

	@Test
	public void teacherPermitsOneRequestAndRefusesAnother() throws Exception {
		MainFrameActivity home = signIn(TEACHER, PASSWORD);
		// Before any decision the server counts two pending requests for this teacher.
		assertEquals(2, pendingOnServer());
		click(home, R.id.applicationforleave);
		// After row 0 is permitted, row 1 must still be pending, which decide asserts before
		// opening it.
		decide(home, 0, R.id.permit, "王小明");
		decide(home, 1, R.id.nopermit, "陈小华");

		// the list reloaded from the server shows both decisions, and nothing is left to approve
		BaseXListView list = shownList(home);
		// State 2 follows the permit button and 3 the refuse button; 1 is pending.
		assertEquals("2", state(list, 0));
		assertEquals("3", state(list, 1));
		assertTrue(shows(row(list, 0), R.id.ispermitimg, R.drawable.permitted));
		assertEquals(0, pendingOnServer());
		// a decided request opens without the buttons
		row(list, 1).performClick();
		Activity_School_ApplicationForLeaveInfo info = next(Activity_School_ApplicationForLeaveInfo.class);
		assertEquals(View.GONE, info.findViewById(R.id.permit).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.nopermit).getVisibility());
	}

	/** Opens the pending request at index, presses the button and hands the screen's result back to home. */
	private void decide(MainFrameActivity home, int index, int button, String student) throws Exception {
		BaseXListView list = shownList(home);
		// Only a pending request, state 1, is decided here.
		assertEquals("1", state(list, index));
		row(list, index).performClick();
		Intent intent = nextIntent();
		// Built from the started intent instead of through next(), so that same intent can be
		// passed to home's receiveResult afterwards.
		final Activity_School_ApplicationForLeaveInfo info = Robolectric
				.buildActivity(Activity_School_ApplicationForLeaveInfo.class, intent).setup().get();
		assertEquals(student, text(info, R.id.studentName));
		assertEquals(View.VISIBLE, info.findViewById(button).getVisibility());
		click(info, button);
		waitUntil("the request screen to close", info::isFinishing);
		// The screen must finish with result code 100; that code and its result intent go to home,
		// whose list is then reloaded from the server.
		assertEquals(100, shadowOf(info).getResultCode());
		shadowOf(home).receiveResult(intent, 100, shadowOf(info).getResultIntent());
	}

	private int pendingOnServer() throws Exception {
		// studentLeaveNum among the red-point counts is the server's number of pending requests
		// for the signed-in teacher.
		return BaseDataService.getredPoint(Data.getInstance().teacherUserId, "").getInt("studentLeaveNum");
	}

	/** The leave list home shows in its container, once its first page is in. */
	private BaseXListView shownList(MainFrameActivity home) throws Exception {
		final LinearLayout container = (LinearLayout) home.findViewById(R.id.container);
		// The parent home hosts the history list and the teacher home the school list, so either
		// type counts; an empty list is taken as not yet loaded.
		waitUntil("the leave list", () -> (container.getChildAt(0) instanceof Activity_AskForLeaveHistory_PullList
				|| container.getChildAt(0) instanceof Activity_AskForLeave_school_pullList)
				&& !((BaseXListView) container.getChildAt(0)).items.isEmpty());
		return (BaseXListView) container.getChildAt(0);
	}

	private static View row(BaseXListView list, int index) {
		ListView listView = (ListView) list.findViewById(R.id.xListView);
		// Builds a fresh row view from the adapter with no convertView, so no layout pass is
		// needed.
		return listView.getAdapter().getView(index, null, listView);
	}

	private static String state(BaseXListView list, int index) {
		// Items are maps here; state is compared as text, whatever number type it holds.
		return String.valueOf(((Map) list.items.get(index)).get("state"));
	}

	private static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** Whether the image view shows the picture of the drawable resId (the app rounds its corners). */
	private static boolean shows(View parent, int id, int resId) throws Exception {
		ImageView view = (ImageView) parent.findViewById(id);
		// The drawable's class must declare a bitmapShader field; that shader's mBitmap is the
		// source bitmap, which sameAs compares pixel by pixel with the decoded resource.
		Field shader = view.getDrawable().getClass().getDeclaredField("bitmapShader");
		shader.setAccessible(true);
		Field bitmap = BitmapShader.class.getDeclaredField("mBitmap");
		bitmap.setAccessible(true);
		Bitmap shown = (Bitmap) bitmap.get(shader.get(view.getDrawable()));
		return shown.sameAs(BitmapFactory.decodeResource(view.getResources(), resId));
	}
}
