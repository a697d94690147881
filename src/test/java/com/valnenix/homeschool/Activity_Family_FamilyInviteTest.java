/*
 * Exercises the parent's family-invite list and the screen that adds an invite, against the test
 * server. The add screen is kept in the add field, which tick, chooseRelation, sendCode and
 * confirm all act on, so it must be set before any of them runs. A new invite is built by typing a
 * name, picking a relation from a dialog, ticking a student, sending an SMS code and confirming.
 * The list grows only after the add screen's result has been handed back to it.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnenix.AppTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The parent's family invites: the list from the server and a new invite (students, relation, SMS code). */
public class Activity_Family_FamilyInviteTest extends AppTest {

	private static final String INVITED = "13900000021";

	private Activity_Family_FamilyInvite_Add add;

	private void waitForChildren(final ViewGroup group, final int count) throws Exception {
		// Polls for exactly count children, so a list holding a different number keeps waiting
		// rather than passing.
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return group.getChildCount() == count;
			}
		});
	}

	/** The invite shown in row i of the list: name, relation, phone, students. */
	private static String invite(Activity list, int i) {
		// Joining the four fields with | lets one assertEquals compare a whole row, for example
		// name|relation|phone|students.
		View row = ((ViewGroup) list.findViewById(R.id.familyInviteLinear)).getChildAt(i);
		return ((TextView) row.findViewById(R.id.familyname)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.familyrelation)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.familycontactphone)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.familycareabout)).getText();
	}

	/** Waits for the students the server lists and ticks the one named. */
	private void tick(final String student) throws Exception {
		// A one-element array, because the anonymous Callable can only capture final locals but
		// must hand the found box out to the click below.
		final CheckBox[] box = new CheckBox[1];
		waitUntil("student " + student, new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup rows = (ViewGroup) add.findViewById(R.id.student_Linear);
				// Scans every cell of every row; if two cells carry the same name, the last one
				// found is the one clicked.
				for (int r = 0; r < rows.getChildCount(); r++)
					for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++) {
						View cell = ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
						if (student.equals(((TextView) cell.findViewById(R.id.studentName)).getText().toString()))
							box[0] = (CheckBox) cell.findViewById(R.id.check);
					}
				return box[0] != null;
			}
		});
		box[0].performClick();
	}

	/** Picks a relation from the screen's list and returns it. */
	private String chooseRelation(int index) {
		click(add, R.id.relation_Linear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item text is read before the click, so the assertion below can check that the field
		// shows the relation actually chosen.
		String relation = dialog.getListView().getAdapter().getItem(index).toString();
		shadowOf(dialog).clickOnItem(index);
		assertEquals(relation, text(add, R.id.invite_Relation));
		return relation;
	}

	private void sendCode(String phone) throws Exception {
		type(add, R.id.invite_Phone, phone);
		ShadowToast.reset();
		click(add, R.id.timeButton);
		waitForToast("验证码发送成功！");
	}

	private void confirm(String code, String toast) throws Exception {
		type(add, R.id.valcodeText, code);
		ShadowToast.reset();
		click(add, R.id.invite_Confirm);
		waitForToast(toast);
	}

	@Test
	public void listShowsTheInvitesAndANewInviteIsKept() throws Exception {
		Activity_Family_Set set = openSettings(signIn(PARENT, PASSWORD), Activity_Family_Set.class);
		click(set, R.id.family_set_familyInvite);
		Activity_Family_FamilyInvite list = next(Activity_Family_FamilyInvite.class);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.familyInviteLinear);
		waitForChildren(rows, 1);
		// This parent already has one invite on the server, with two students listed in its last
		// column.
		assertEquals("王建国|爷爷|13800000021|王小明 、 王小红", invite(list, 0));

		click(list, R.id.familyadd);
		add = next(Activity_Family_FamilyInvite_Add.class);
		type(add, R.id.invite_Name, "王奶奶");
		String relation = chooseRelation(0);
		tick("王小红");
		sendCode(INVITED);
		confirm(server.lastCode(INVITED), "添加成功！");
		waitUntil("the add screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The list refreshes only when the add screen's result is handed back, which is done here
		// by hand with the add screen's own intent and result.
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitForChildren(rows, 2);
		// The new invite comes second, after the existing one, and lists only the ticked student.
		assertEquals("王奶奶|" + relation + "|" + INVITED + "|王小红", invite(list, 1));
	}

	@Test
	public void checksOfTheNewInvite() throws Exception {
		signIn(PARENT, PASSWORD);
		add = launch(Activity_Family_FamilyInvite_Add.class);
		confirm("", "请输入邀请人姓名！");
		type(add, R.id.invite_Name, "王奶奶");
		confirm("", "请选择亲属关系！");
		chooseRelation(1);
		confirm("", "请输入电话号码！");
		type(add, R.id.invite_Phone, "1390000");
		// The confirm button and the send-code button check the number separately and word their
		// refusals of the same short number differently.
		confirm("", "请输入正确的电话号码！");
		click(add, R.id.timeButton);
		waitForToast("请输入正确的手机号!");
		// the code goes to a number that already has an account
		sendCode(TEACHER);
		String code = server.lastCode(TEACHER);
		confirm("", "请输入验证码！");
		confirm(code.equals("1000") ? "1001" : "1000", "验证码输入有误,请重新输入！");
		type(add, R.id.invite_Phone, INVITED);
		confirm(code, "手机号与发送验证码手机号不一致,请重新输入！");
		type(add, R.id.invite_Phone, TEACHER);
		// The student check is reached only once the code and the phone agree.
		confirm(code, "请选择你要关注的学生！");
		assertFalse(add.isFinishing());
		tick("王小明");
		// With every field filled in, a number that already has an account still ends in the
		// failure toast.
		confirm(code, "添加失败！");
	}
}
