package com.valnenix.tp;

import static org.junit.Assert.assertEquals;

import com.valnenix.AppTest;
import com.valnenix.data.Data;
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
		launch(Lanuch.class);
		MainFrameActivity home = next(MainFrameActivity.class);
		assertEquals(1, home.getIntent().getIntExtra("mark", 0));
		assertEquals("王小明", text(home, R.id.studentName));
		assertEquals(Data.getInstance().unReadNum + "", text(home, R.id.unReadNum));
	}
}
