/*
 * Checks the parent's password-change screen in three ways. A normal change must be kept by both
 * the server and the stored preferences. A two-role account signed in with its initial password is
 * forced into the change. Each input rule must be refused in turn. submit fills all three fields
 * and waits for one toast, so each call checks exactly one outcome.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;
import com.valnenix.tp.AppRoleChooseActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The parent's password change from the settings screen. */
public class Activity_Family_ModifySecretTest extends AppTest {

	private Activity_Family_ModifySecret screen;

	private void submit(String oldPwd, String newPwd, String newPwd2, String toast) throws Exception {
		type(screen, R.id.oldPassword, oldPwd);
		type(screen, R.id.newPassWord, newPwd);
		type(screen, R.id.newPassWord2, newPwd2);
		ShadowToast.reset();
		click(screen, R.id.submit);
		waitForToast(toast);
	}

	private static int loginCode(String phone, String password) throws Exception {
		return BaseDataService.loginUser(phone, password, 1).getInt("code");
	}

	@Test
	public void changedPasswordIsKeptAndSignsIn() throws Exception {
		Activity_Family_Set set = openSettings(signIn(PARENT, PASSWORD), Activity_Family_Set.class);
		click(set, R.id.family_set_modifySecret);
		screen = next(Activity_Family_ModifySecret.class);
		submit(PASSWORD, "new789x", "new789x", "修改成功！");
		waitUntil("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Besides the server, the app's stored preferences now hold the new password under
		// passWord.
		assertEquals("new789x", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "passWord", ""));
		assertEquals(100, loginCode(PARENT, "new789x"));
		assertEquals(101, loginCode(PARENT, PASSWORD));
	}

	@Test
	public void twoRoleAccountOnTheInitialPasswordIsResetOnce() throws Exception {
		signInAs(R.id.role_classManger); // the teacher side was the last one chosen
		// Resets BOTH to 000000 on the server directly, so the login below meets that password and
		// goes straight to the change screen.
		assertEquals(100, BaseDataService.forgetPassWord(BOTH, "000000").getInt("code"));
		Login login = launch(Login.class);
		type(login, R.id.phone, BOTH);
		type(login, R.id.password, "000000");
		click(login, R.id.bt_login);
		screen = next(Activity_Family_ModifySecret.class);
		submit("000000", "new789x", "new789x", "修改成功！");
		assertEquals(AppRoleChooseActivity.class.getName(), nextIntent().getComponent().getClassName());
		// Each round advances the main looper and also lets real time pass, about 500 ms of each
		// over 25 rounds, before the checks below.
		for (int i = 0; i < 25; i++) { // a second reset would answer within this time and start the chooser again
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// With the chooser's intent already taken above, anything started now would come from a
		// repeated reset.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(103, loginCode(BOTH, "new789x"));
	}

	@Test
	public void checksRefuseBeforeAnythingIsSent() throws Exception {
		signIn(PARENT, PASSWORD);
		screen = launch(Activity_Family_ModifySecret.class);
		submit("", "new789x", "new789x", "请输入旧密码！");
		submit("wrong1", "new789x", "new789x", "旧密码不正确！");
		submit(PASSWORD, "", "new789x", "请输入新密码！");
		// The rule cases are letters only, digits only, five characters and seventeen characters;
		// each gets the same toast.
		submit(PASSWORD, "abcdefg", "abcdefg", "请输入6-16位密码,密码包含字母和数字!");
		submit(PASSWORD, "12345678", "12345678", "请输入6-16位密码,密码包含字母和数字!");
		submit(PASSWORD, "a1234", "a1234", "请输入6-16位密码,密码包含字母和数字!");
		submit(PASSWORD, "a1234567890123456", "a1234567890123456", "请输入6-16位密码,密码包含字母和数字!");
		submit(PASSWORD, "new789x", "", "请再次输入新密码！");
		// The repeat field is held to the same rule before the two are compared, so an invalid
		// repeat gets the rule toast, not the mismatch toast.
		submit(PASSWORD, "new789x", "abcdefg", "请输入6-16位密码,密码包含字母和数字!");
		submit(PASSWORD, "new789x", "new789y", "两次新密码输入不一致！");
		assertFalse(screen.isFinishing());
		// None of the refused attempts changed the server password: the old one still answers 100.
		assertEquals(100, loginCode(PARENT, PASSWORD));
	}
}
