/*
 * Tests where the splash screen goes on launch: each test stores a login (or none) in the app's
 * shared preferences, starts Lanuch, and uses the AppTest helpers to wait for the toast and the
 * next activity. A stored parent opens the parent home, a two-role account opens the role chooser,
 * the initial password leads to the forced password change, and a refused password or chat sign-in
 * falls back to Login.
 */
package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valnenix.AppTest;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.homeschool.Activity_Family_ModifySecret;
import com.valnenix.homeschool.Login;
import com.valnenix.homeschool.R;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LanuchTest extends AppTest {

	@Test
	public void withoutStoredLoginTheSplashOpensLogin() throws Exception {
		launch(Lanuch.class);
		next(Login.class);
	}

	@Test
	public void storedParentLoginOpensTheParentHomeWithItsCounts() throws Exception {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "loginName", PARENT);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "passWord", PASSWORD);
		// Reading the notices first leaves none unread, so their count is hidden and the expected
		// string starts with "-".
		BaseDataService.getNotice("301", 6, 1, "1001"); // the notices are read (see MainFrameActivityTest)
		launch(Lanuch.class);
		MainFrameActivity home = next(MainFrameActivity.class);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("王小明", text(home, R.id.studentName));
		// Five counts in screen order, with "-" for a count that is hidden because it is zero.
		waitForRedPoints(home, "- 3 1 1 1");
	}

	/**
	 * The splash signs in with the pair stored under "loginName" and "passWord".
	 */
	private void store(String phone, String password) {
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "loginName", phone);
		SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "passWord", password);
	}

	@Test
	public void storedTwoRoleLoginOpensTheRoleChooser() throws Exception {
		store(BOTH, PASSWORD);
		launch(Lanuch.class);
		next(AppRoleChooseActivity.class);
	}

	@Test
	public void storedInitialPasswordMustBeChangedBeforeTheHome() throws Exception {
		store(INITIAL, "000000");
		launch(Lanuch.class);
		Activity_Family_ModifySecret change = next(Activity_Family_ModifySecret.class);
		// The back button is hidden, so the password change cannot be skipped on the way to the
		// home.
		assertEquals(View.GONE, change.findViewById(R.id.back).getVisibility());
		type(change, R.id.oldPassword, "000000");
		type(change, R.id.newPassWord, "zhao2024");
		type(change, R.id.newPassWord2, "zhao2024");
		click(change, R.id.submit);
		waitForToast("修改成功！");
		MainFrameActivity home = next(MainFrameActivity.class);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("赵小军", text(home, R.id.studentName));
		// The server now accepts only the new password: code 100 for it and 101 for the old
		// "000000".
		assertEquals(100, BaseDataService.loginUser(INITIAL, "zhao2024", 1).getInt("code"));
		assertEquals(101, BaseDataService.loginUser(INITIAL, "000000", 1).getInt("code"));
	}

	@Test
	public void wrongStoredPasswordFallsBackToLogin() throws Exception {
		store(PARENT, "wrong123");
		launch(Lanuch.class);
		waitForToast("手机号或密码错误");
		next(Login.class);
	}

	@Test
	public void teacherWhoseChatSignInFailsIsSentToLogin() throws Exception {
		// The chat sign-in fails, so even a correct app password ends on Login with the chat fault
		// toast.
		chatRefuses();
		store(TEACHER, PASSWORD);
		launch(Lanuch.class);
		waitForToast(Text.ChatLoginFault);
		next(Login.class);
	}
}
