/*
 * Checks notices for a parent and a teacher, and provides the list helpers that
 * ExcitingActivitiesTest also uses. listIn takes a screen's pull list from a container's first
 * child, row builds a row view from its adapter, titles joins row titles with '|', tapRow clicks a
 * row, and shownPage returns the HTML last loaded into the WebView. The sign-up and payment tests
 * call the page's thub JavaScript interface by reflection, as the page's script would. They then
 * read the notice back from the server through serverNotice to see what changed.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.homeschool.wxapi.WXPayActivity;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.ui.BaseXListView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends AppTest {

	/** 王小明's notices, newest first. */
	private static final String PARENT_NOTICES = "亲子运动会报名|大一班家长开放日|假期安全提醒|研学活动费用|大一班绘本阅读材料费";

	/** The pull list a screen hosts in the given container. */
	static BaseXListView listIn(Activity screen, int containerId) {
		// Expects the list to be the container's first child.
		return (BaseXListView) ((ViewGroup) screen.findViewById(containerId)).getChildAt(0);
	}

	private static ViewGroup row(BaseXListView list, int i) {
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		return (ViewGroup) rows.getAdapter().getView(i, null, rows);
	}

	/** The row titles as the list shows them, joined with '|'. */
	static String titles(BaseXListView list) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.items.size(); i++)
			shown.append(i == 0 ? "" : "|").append(((TextView) row(list, i).findViewById(R.id.excitingtitle)).getText());
		return shown.toString();
	}

	/** Taps the row as the user does. */
	static void tapRow(BaseXListView list, int i) {
		// The click goes to excitingLinear inside the row, not to the row view itself.
		row(list, i).findViewById(R.id.excitingLinear).performClick();
	}

	/** The HTML the screen's WebView was given to show. */
	static String shownPage(Activity screen) {
		// Reads what was last passed to the WebView's loadData.
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadData().data;
	}

	private void waitForRows(final BaseXListView list, final int count) throws Exception {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return list.items.size() == count;
			}
		});
	}

	/** Calls thub.submitFun(a, b) as the page's script does. */
	private static void submit(Activity screen, String a, String b) throws Exception {
		Object thub = shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("thub");
		// getMethod finds public methods only; setAccessible lets the call go through even when
		// the interface's class is not public.
		Method submitFun = thub.getClass().getMethod("submitFun", String.class, String.class);
		submitFun.setAccessible(true);
		submitFun.invoke(thub, a, b);
	}

	/** The notice as the server now gives it to 王小明's parent. */
	private static JSONObject serverNotice(String noticeId) throws Exception {
		// Queries the notice list with fixed ids and scans its results for noticeId; a notice
		// absent from those results fails with an AssertionError.
		JSONArray rows = BaseDataService.getNotice("301", 6, 1, "1001").getJSONArray("results");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("noticeId").equals(noticeId))
				return rows.getJSONObject(i);
		throw new AssertionError("no notice " + noticeId);
	}

	/** The notices the parent's home shows, once its list has loaded. */
	private BaseXListView parentNotices(MainFrameActivity home) throws Exception {
		BaseXListView list = listIn(home, R.id.container);
		// The parent home shows five notices, and the wait ends only at that count.
		waitForRows(list, 5);
		return list;
	}

	@Test
	public void parentHomeListsTheStudentsNotices() throws Exception {
		assertEquals(PARENT_NOTICES, titles(parentNotices(signIn(PARENT, PASSWORD))));
	}

	@Test
	public void signUpNoticeSignsTheStudentUp() throws Exception {
		MainFrameActivity home = signIn(PARENT, PASSWORD);
		tapRow(parentNotices(home), 0);
		Intent open = nextIntent();
		// Built from the intent directly so that same intent can later be handed to home's
		// receiveResult.
		Activity notice = Robolectric.buildActivity(Activity_Family_NoticeDeclareInfo.class, open).setup().get();
		assertTrue(shownPage(notice).contains("我要报名"));
		// Passes the notice title and "0"; the paid notice below passes "120.00", which the pay
		// screen receives as its price.
		submit(notice, "亲子运动会报名", "0");
		waitForToast("报名成功!");
		assertTrue(notice.isFinishing());
		// Result code 200 is later fed to home so it reloads the notices.
		assertEquals(200, shadowOf(notice).getResultCode());
		assertTrue(serverNotice("401").getString("content").contains("已报名"));
		// back on the home, the reloaded notice no longer offers the sign-up
		shadowOf(home).receiveResult(open, 200, null);
		tapRow(parentNotices(home), 0);
		assertFalse(shownPage(next(Activity_Family_NoticeDeclareInfo.class)).contains("我要报名"));
	}

	@Test
	public void paidNoticeOrdersAndOpensTheWeChatPayScreenAndStaysUnpaid() throws Exception {
		tapRow(parentNotices(signIn(PARENT, PASSWORD)), 3);
		Activity notice = next(Activity_Family_NoticeDeclareInfo_pay.class);
		submit(notice, "研学活动费用", "120.00");
		Intent pay = nextIntent();
		assertEquals(WXPayActivity.class.getName(), pay.getComponent().getClassName());
		String orderNo = pay.getStringExtra("orderNo");
		// The order number given to the pay screen must be the one the server now stores on notice
		// 404.
		assertEquals(orderNo, serverNotice("404").getString("orderNo"));
		// The string "120.00" arrives as the double 120.0.
		assertEquals(120.0, pay.getDoubleExtra("PayPrice", 0), 0);
		assertEquals("研学活动费用", pay.getStringExtra("title"));
		// the user leaves the pay screen unpaid: the notice screen stays and the notice still asks for payment
		WXPayActivity wx = Robolectric.buildActivity(WXPayActivity.class, pay).setup().get();
		wx.onBackPressed();
		// The back-pressed pay screen's result code and intent are relayed to the notice screen,
		// which must stay open.
		shadowOf(notice).receiveResult(pay, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
		assertFalse(notice.isFinishing());
		assertTrue(serverNotice("404").getString("content").contains("立即缴费"));
	}

	@Test
	public void teacherNoticesIncludeStaffNoticesAndOpenTheirContent() throws Exception {
		MainFrameActivity home = signIn(TEACHER, PASSWORD);
		click(home, R.id.noticedeclare);
		Activity notices = next(Activity_School_NoticeDeclare.class);
		BaseXListView list = listIn(notices, R.id.notifyDeclareLinear);
		waitForRows(list, 6);
		// The teacher sees a staff notice ahead of the parent's five.
		assertEquals("教职工例会通知|" + PARENT_NOTICES, titles(list));
		tapRow(list, 0);
		Activity info = next(Activity_School_NoticeDeclareInfo.class);
		assertTrue(shownPage(info).contains("本周五下午四点在多功能厅召开全体教职工例会"));
	}
}
