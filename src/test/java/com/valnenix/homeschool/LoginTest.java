/*
 * Drives the Login screen: submit launches it, types the phone and password and taps the button.
 * Tests then wait for toasts, the started home, or the progress dialog closing. The cases cover
 * each role's home (mark 1 for parent, 2 for teacher), saved credentials, the order of input
 * checks, a stopped server, a refused chat sign-in and the initial-password redirect.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.valnenix.AppTest;
import com.valnenix.config.Text;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	private Login submit(String phone, String password) {
		Login login = launch(Login.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login, R.id.bt_login);
		return login;
	}

	@Test
	public void parentLoginOpensTheParentHomeAndKeepsTheCredentials() throws Exception {
		MainFrameActivity home = signIn(PARENT, PASSWORD);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("王小明", text(home, R.id.studentName));
		// A successful sign-in keeps both the phone and the password in shared preferences.
		assertEquals(PARENT, SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "loginName", ""));
		assertEquals(PASSWORD, SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "passWord", ""));
	}

	@Test
	public void teacherLoginOpensTheTeacherHome() throws Exception {
		assertEquals(2, signIn(TEACHER, PASSWORD).getIntent().getIntExtra("mark", 0));
	}

	@Test
	public void wrongPasswordIsRefusedWithAToast() throws Exception {
		submit(PARENT, "wrong123");
		waitForToast("手机号或密码错误");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theInputIsCheckedBeforeAnyRequest() throws Exception {
		Login login = submit("", PASSWORD);
		waitForToast("请输入手机号!");
		// Ten digits fails the phone format check, which gives a different toast than an empty
		// phone.
		type(login, R.id.phone, "2380000000");
		click(login, R.id.bt_login);
		waitForToast("请输入正确的手机号！");
		type(login, R.id.phone, PARENT);
		type(login, R.id.password, "");
		click(login, R.id.bt_login);
		waitForToast("请输入密码!");
		// None of the three rejected submissions started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void waitForTheProgressToClose() throws Exception {
		waitUntil("the progress dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog must exist and be dismissed; null means the progress has not
				// been shown yet.
				return ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	@Test
	public void unreachableServerShowsNoNetwork() throws Exception {
		// With the test server stopped the request fails, and the screen reports it as no network.
		server.stop();
		submit(PARENT, PASSWORD);
		waitForToast("网络未连接！");
		waitForTheProgressToClose();
	}

	@Test
	public void refusedChatSignInKeepsTheLoginScreen() throws Exception {
		chatRefuses();
		Login login = submit(PARENT, PASSWORD);
		waitForToast(Text.ChatLoginFault);
		waitForTheProgressToClose();
		// The login screen stays open and nothing is started.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void initialPasswordLeadsToThePasswordScreen() throws Exception {
		submit(INITIAL, "000000");
		// the login's work ends when its progress dialog closes; the screen left on top is the password screen
		waitForTheProgressToClose();
		next(Activity_Family_ModifySecret.class);
	}
}
