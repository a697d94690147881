package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import com.valnenix.AppTest;
import com.valnenix.homeschool.R;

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
}
