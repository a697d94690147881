/*
 * Drives the contacts tab from a signed-in home screen as a parent or a teacher. Each case opens a
 * contact's detail screen from the list, checks its fields, dials, starts a chat, or saves a
 * remark through the edit/save button. Saved remarks are checked both in the server's answer
 * through BaseDataService and in the list row. Other cases stop the server mid-edit to see the
 * remark field fall back to its earlier text, and launch detail screens directly with no contact
 * list loaded.
 */
package com.valnenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.valnenix.AppTest;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.homeschool.R;
import com.valnenix.tp.MainFrameActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class ContactListInfoTest extends AppTest {

	@Test
	public void parentOpensATeacherDialsAndStartsAChat() throws Exception {
		// contacts() clicks the contacts tab and takes the list from the home screen's container.
		ListView list = contacts(signIn(PARENT, PASSWORD));
		assertEquals("李老师", row(list, 0, android.R.id.text1));
		assertEquals("班主任", row(list, 0, android.R.id.text2));
		ContactListInfo info = open(list, 0, ContactListInfo.class);
		assertEquals("李老师", text(info, R.id.contactName));
		assertEquals("班主任", text(info, R.id.contactPosition));
		assertEquals(TEACHER, text(info, R.id.contactPhone));

		// the phone has a dialer: the number is handed to it
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
		// Registering an activity with a tel: ACTION_DIAL filter gives the dial intent an activity
		// to resolve to.
		pm.addActivityIfNotPresent(dialer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("tel");
		pm.addIntentFilterForActivity(dialer, filter);
		click(info, R.id.dial_phone);
		// Only the started intent is inspected; the dialer itself is never run.
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + TEACHER, dial.getDataString());

		click(info, R.id.bt_SendMessage);
		// The chat intent must carry the teacher's user id and chat code.
		assertChat("2001", "hs_t2001");
	}

	@Test
	public void parentRemarkIsKeptByTheServerAndNamesTheRow() throws Exception {
		ListView list = contacts(signIn(PARENT, PASSWORD));
		ContactListInfo info = open(list, 0, ContactListInfo.class);
		saveRemark(info, R.id.contact_SaveOrEdit, R.id.contactRemark, "小明的班主任");
		// The server's copy for contact 2001 must match, and the row title now shows the remark
		// instead of 李老师.
		assertEquals("小明的班主任", remark(BaseDataService.getContacts("301", "1001"), "2001"));
		assertEquals("小明的班主任", row(list, 0, android.R.id.text1));
	}

	@Test
	public void teacherOpensAParentSavesARemarkAndStartsAChat() throws Exception {
		ListView list = contacts(signIn(TEACHER, PASSWORD));
		// a parent row names the student and the relation; 王小明's second parent is his grandfather
		assertEquals("王小明", row(list, 1, android.R.id.text1));
		assertEquals("爷爷", row(list, 1, android.R.id.text2));
		// Row 1 is a parent row, and it opens ContactListInfo_School rather than ContactListInfo.
		ContactListInfo_School info = open(list, 1, ContactListInfo_School.class);
		assertEquals("王小明", text(info, R.id.contactStudentname_school));
		assertEquals("王建国", text(info, R.id.contactFamilyname_school));
		assertEquals("爷爷", text(info, R.id.contactRelative_school));
		assertEquals("大一班", text(info, R.id.contactClass_school));
		assertEquals("13800000021", text(info, R.id.contactPhone_school));

		saveRemark(info, R.id.contact_SaveOrEdit_school, R.id.contactRemark_school, "小明爷爷");
		// The teacher's remark is kept under the parent's id 1005 in the answer for teacher 2001.
		assertEquals("小明爷爷", remark(BaseDataService.getContactsTeacher("2001"), "1005"));
		click(info, R.id.bt_SendMessage_school);
		// Starting a chat hands the parent's user id and chat code to ChatActivity.
		assertChat("1005", "hs_p1005_s301");
	}

	@Test
	public void teacherRemarkOnAColleagueIsKeptUnderTheTeachersId() throws Exception {
		ListView list = contacts(signIn(TEACHER, PASSWORD));
		// after the four parents of 大一班 come the other staff
		ContactListInfo info = open(list, 4, ContactListInfo.class);
		assertEquals("周老师", text(info, R.id.contactName));
		saveRemark(info, R.id.contact_SaveOrEdit, R.id.contactRemark, "中二班周老师");
		// A colleague's remark is read from the same teacher answer as the parents' remarks, under
		// the colleague's id 2002.
		assertEquals("中二班周老师", remark(BaseDataService.getContactsTeacher("2001"), "2002"));
	}

	@Test
	public void aRemarkTheServerDidNotGetIsNotKept() throws Exception {
		ListView list = contacts(signIn(PARENT, PASSWORD));
		ContactListInfo info = open(list, 0, ContactListInfo.class);
		// This is the text the field must show again once the save fails.
		String kept = text(info, R.id.contactRemark);
		click(info, R.id.contact_SaveOrEdit);
		type(info, R.id.contactRemark, "小明的班主任");
		// With the server stopped, the second click's save request fails, which the screen reports
		// with the connection-fault toast.
		server.stop();
		click(info, R.id.contact_SaveOrEdit);
		waitForToast(Text.NetConnectFault);
		waitForText(info, R.id.contactRemark, kept);
		// The row still shows the name, because no remark reached the server.
		assertEquals("李老师", row(list, 0, android.R.id.text1));
	}

	@Test
	public void aContactMissingFromTheCachedListClosesThePage() throws Exception {
		// as after a restart of the app: no contact list is cached yet
		assertTrue(launch(ContactListInfo_School.class, new Intent().putExtra("emobCode", "hs_p1005_s301")).isFinishing());
		// Both detail screens finish at once when the contact named in the intent is not found.
		assertTrue(launch(ContactListInfo.class, new Intent().putExtra("userId", "2001").putExtra("emobCode", "hs_t2001"))
				.isFinishing());
	}

	private ListView contacts(MainFrameActivity home) {
		click(home, R.id.btncontact);
		// The list is the container's first child after the tab switch.
		return (ListView) ((LinearLayout) home.findViewById(R.id.container)).getChildAt(0);
	}

	private static String row(ListView list, int index, int id) {
		// A fresh row is built from the adapter with no convertView, so rows that are not laid out
		// can be checked too.
		return ((TextView) list.getAdapter().getView(index, null, list).findViewById(id)).getText().toString();
	}

	private <T extends Activity> T open(ListView list, int index, Class<T> screen) throws Exception {
		// performItemClick gets a freshly built row for the view, with the index as both position
		// and id.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		return next(screen);
	}

	/** 编辑, type the remark, 保存: the screen confirms once the server has it. */
	private void saveRemark(Activity info, int button, int field, String remark) throws Exception {
		click(info, button);
		// The first click turns the label to 保存. After the second click it reads 编辑 again at once,
		// while the success toast is awaited separately.
		assertEquals("保存", text(info, button));
		type(info, field, remark);
		click(info, button);
		assertEquals("编辑", text(info, button));
		waitForToast("提交成功!");
	}

	private void assertChat(String userId, String emobCode) throws Exception {
		Intent chat = nextIntent();
		// Only the target class and the two extras are checked; the chat screen itself is not
		// started.
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(userId, chat.getStringExtra("userId"));
		assertEquals(emobCode, chat.getStringExtra("emobCode"));
	}

	/** The remark the server returns for contact userId in a contacts answer. */
	private static String remark(JSONObject contacts, String userId) throws Exception {
		// Returns null when no row in results has that userId.
		JSONArray rows = contacts.getJSONArray("results");
		for (int i = 0; i < rows.length(); i++)
			if (userId.equals(rows.getJSONObject(i).getString("userId")))
				return rows.getJSONObject(i).getString("remarks");
		return null;
	}
}
