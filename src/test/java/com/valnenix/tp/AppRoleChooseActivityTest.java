package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import com.valnenix.AppTest;
import com.valnenix.data.Data;
import com.valnenix.homeschool.Login;
import com.valnenix.homeschool.R;

import java.lang.reflect.Field;

import org.junit.Test;

/** The two-role account's login (code 103) opens the chooser; each choice opens that role's home. */
public class AppRoleChooseActivityTest extends AppTest {

	@Test
	public void choosingParentOpensTheParentHome() throws Exception {
		MainFrameActivity home = signInAs(R.id.role_family);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("陈小华", text(home, R.id.studentName));
	}

	@Test
	public void choosingTeacherOpensTheTeacherHome() throws Exception {
		MainFrameActivity home = signInAs(R.id.role_classManger);
		assertEquals(2, home.getIntent().getIntExtra("mark", 0));
		assertEquals("陈静", text(home, R.id.studentName));
	}

	@Test
	public void signingInAgainLoadsTheContactsOnce() throws Exception {
		signIn(PARENT, PASSWORD); // 王小明 of 大一班: 李老师 and the two school-wide staff
		Login login = launch(Login.class);
		type(login, R.id.phone, BOTH);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.bt_login);
		final AppRoleChooseActivity chooser = next(AppRoleChooseActivity.class);
		final Field loaded = AppRoleChooseActivity.class.getDeclaredField("studentContactsLoaded");
		loaded.setAccessible(true);
		waitUntil("陈小华's contacts", () -> loaded.getBoolean(chooser));
		// 陈小华 is in 大一班 too: the same three, not twice
		assertEquals(3, Data.getInstance().userContactList.size());
	}
}
