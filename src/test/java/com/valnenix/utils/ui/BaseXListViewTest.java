package com.valnenix.utils.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.valnenix.AppTest;
import com.valnenix.config.Text;
import com.valnenix.homeschool.Activity_School_NoticeDeclare;
import com.valnenix.homeschool.R;
import com.valnenix.tp.MainFrameActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import me.maxwin.view.XListView;

import org.junit.Test;

/**
 * Paging, through the teacher's notices: the list asks for pages of 6, and 李老师 sees 8 notices (seed), so page 2
 * holds 2 and page 3 is empty.
 */
public class BaseXListViewTest extends AppTest {

	private BaseXListView list;

	private String titles() {
		StringBuilder shown = new StringBuilder();
		for (Object row : list.items)
			shown.append(shown.length() == 0 ? "" : "|").append(((Map) row).get("title"));
		return shown.toString();
	}

	/** Whether the widget would ask for the next page on reaching the bottom. */
	private boolean loadsMore() throws Exception {
		Field enabled = XListView.class.getDeclaredField("mEnablePullLoad");
		enabled.setAccessible(true);
		return enabled.getBoolean(list.findViewById(R.id.xListView));
	}

	private void waitForRows(final int count, final boolean moreExpected) throws Exception {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return list.items.size() == count && loadsMore() == moreExpected;
			}
		});
	}

	@Test
	public void pagesAppendUntilAnEmptyPageAndRefreshStartsOverAtPageOne() throws Exception {
		MainFrameActivity home = signIn(TEACHER, PASSWORD);
		click(home, R.id.noticedeclare);
		Activity notices = next(Activity_School_NoticeDeclare.class);
		list = (BaseXListView) ((ViewGroup) notices.findViewById(R.id.notifyDeclareLinear)).getChildAt(0);
		String page1 = "教职工例会通知|亲子运动会报名|大一班家长开放日|假期安全提醒|研学活动费用|大一班绘本阅读材料费";
		waitForRows(6, true);
		assertEquals(page1, titles());

		list.onLoadMore();
		waitForRows(8, true);
		assertEquals(page1 + "|消防安全培训|大一班教学计划提交", titles());

		list.onLoadMore(); // page 3 is empty: the list keeps its rows and stops asking for more
		waitForRows(8, false);

		list.onRefresh();
		waitForRows(6, true);
		assertEquals(page1, titles());
		list.onLoadMore(); // paging starts over: the next page is page 2 again
		waitForRows(8, true);

		server.stop();
		list.onRefresh();
		waitForToast(Text.NetConnectFault);
		assertEquals(8, list.items.size());
	}
}
