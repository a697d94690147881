/*
 * Covers the parent's settings screen and what it opens: personal info, the about page, the
 * message to the school, logout and switching identity. Each test signs in, opens settings from
 * the home screen with openSettings and follows one row. waitFinished polls isFinishing for
 * screens that close by themselves after a server answer.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.valnenix.AppTest;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The parent's settings screen and the screens it opens. */
public class Activity_Family_SetTest extends AppTest {

	private MainFrameActivity home;

	private void waitFinished(final Activity screen) throws Exception {
		waitUntil(screen.getLocalClassName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void personalInfoShowsTheLoginFieldsAndItsPhoneRowOpensTheContactPhone() throws Exception {
		home = signIn(PARENT, PASSWORD);
		click(openSettings(home, Activity_Family_Set.class), R.id.family_set_personalInfo);
		Activity_Family_PersonalInfo info = next(Activity_Family_PersonalInfo.class);
		// These are the signed-in student's and parent's details from the test server.
		assertEquals("王小明", text(info, R.id.set_studentName));
		assertEquals("大一班", text(info, R.id.set_studentClass));
		assertEquals("阳光幼儿园", text(info, R.id.set_studentSchool));
		assertEquals("张丽", text(info, R.id.set_studentParent));
		assertEquals("妈妈", text(info, R.id.set_studentRelative));
		assertEquals(PARENT, text(info, R.id.set_mobilePhone));
		click(info, R.id.personalInfo_contactPhone);
		// The phone row opens the contact-phone screen with the login phone, which is the same
		// start that openNewPhoneScreen in the contact-phone test imitates.
		assertEquals(PARENT, text(next(Activity_Family_ContactPhone.class), R.id.modify_phone));
	}

	@Test
	public void aboutShowsTheVersionAndTheSchoolsText() throws Exception {
		home = signIn(PARENT, PASSWORD);
		click(openSettings(home, Activity_Family_Set.class), R.id.family_set_aboutUs);
		final Activity_Family_AboutUs about = next(Activity_Family_AboutUs.class);
		// The version text is there at once, while the body text arrives later and has to be
		// polled for.
		assertEquals("版本号：1.0", text(about, R.id.about_version_code));
		waitUntil("the about text", new Callable<Boolean>() {
			public Boolean call() {
				return text(about, R.id.content).startsWith("阳光幼儿园家校通");
			}
		});
	}

	@Test
	public void messageToTheSchoolKeepsToEightyCharactersAndIsSent() throws Exception {
		home = signIn(PARENT, PASSWORD);
		click(openSettings(home, Activity_Family_Set.class), R.id.family_set_gardenerEmail);
		Activity_Family_GardenerEmail email = next(Activity_Family_GardenerEmail.class);
		click(email, R.id.submit);
		// An empty message is refused with a toast before anything else is checked.
		waitForToast("请输入内容！");
		assertFalse(email.isFinishing());
		// typed one character at a time, as the keyboard does: the 81st is refused
		EditText content = (EditText) email.findViewById(R.id.email_Content);
		content.requestFocus();
		for (int i = 0; i < 81; i++) {
			Editable typed = content.getText();
			// Replacing the current selection with a single digit acts like a key press, so any
			// input filter on the field sees each character arrive alone; the digits cycle from 0
			// to 9.
			typed.replace(Selection.getSelectionStart(typed), Selection.getSelectionEnd(typed), i % 10 + "");
		}
		assertEquals(80, content.getText().length());
		type(email, R.id.email_Content, "请老师多关注孩子午睡。");
		click(email, R.id.submit);
		waitForToast("提交成功！");
		waitFinished(email);
	}

	@Test
	public void logoutConfirmedOpensLoginForgetsThePasswordAndClosesHome() throws Exception {
		home = signIn(PARENT, PASSWORD);
		Activity_Family_Set set = openSettings(home, Activity_Family_Set.class);
		// A parent-only account has no switch-identity row, whereas the two-role account in the
		// last test shows it.
		assertEquals(View.GONE, set.findViewById(R.id.family_set_toggleIdentify).getVisibility());
		click(set, R.id.family_set_loginOut);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(Login.class);
		waitForToast("成功退出！");
		// Logout closes the home screen as well as settings.
		assertTrue(home.isFinishing());
		assertTrue(set.isFinishing());
		// The default x makes this pass only if passWord is stored as an empty string, not merely
		// missing.
		assertEquals("", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "passWord", "x"));
	}

	@Test
	public void switchIdentityTakesTheTwoRoleAccountFromParentToTeacherHome() throws Exception {
		home = signInAs(R.id.role_family);
		Activity_Family_Set set = openSettings(home, Activity_Family_Set.class);
		assertEquals(View.VISIBLE, set.findViewById(R.id.family_set_toggleIdentify).getVisibility());
		click(set, R.id.family_set_toggleIdentify);
		Activity_Family_ToggleIdentify toggle = next(Activity_Family_ToggleIdentify.class);
		// For the two-role account signed in on the family side, the current identity is shown as
		// 家长 and the one to switch to as 校方.
		assertEquals("家长", text(toggle, R.id.textCurrentIdentify));
		assertEquals("校方", text(toggle, R.id.textToggleIdentify));
		click(toggle, R.id.toggleIdentifyLinear);
		MainFrameActivity teacherHome = next(MainFrameActivity.class);
		// The teacher home is started with mark 2, while the parent sign-in in
		// Activity_ForgetSecretTest yields 1; it also has an applicationforleave view.
		assertEquals(2, teacherHome.getIntent().getIntExtra("mark", 0));
		assertEquals("陈静", text(teacherHome, R.id.studentName));
		assertTrue(teacherHome.findViewById(R.id.applicationforleave) != null);
		// Switching closes the parent home behind the new one.
		assertTrue(home.isFinishing());
	}
}
