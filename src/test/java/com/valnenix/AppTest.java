package com.valnenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.adapter.DataEU;
import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.homeschool.Login;
import com.valnenix.homeschool.R;
import com.valnenix.tp.AppRoleChooseActivity;
import com.valnenix.tp.DemoApplication;
import com.valnenix.tp.MainFrameActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

/**
 * Runs the app as the phone would against a fresh server replacement on a free port: each test starts with an
 * empty session, drives the screens and follows the activities they start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String PARENT = "13800000001", TEACHER = "13800000002", BOTH = "13800000003",
			INITIAL = "13800000004", PASSWORD = "abc123";
	private static final long BOUND_MS = 15000;

	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(0);
		Define.BASEURL = Define.BASEADDR = "http://127.0.0.1:" + server.port();
		Field instance = Data.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Constructor<Data> fresh = Data.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		instance.set(null, fresh.newInstance());
		DataEU.getInstance().userContactList = new ArrayList();
		DemoApplication.activity.clear();
		setChat(new EMClient());
	}

	private static void setChat(EMClient chat) throws Exception {
		Field instance = EMClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, chat);
	}

	/** From now on in this test the chat service refuses every sign-in, as when it cannot be reached. */
	protected static void chatRefuses() throws Exception {
		setChat(new EMClient() {
			@Override
			public void login(String account, String pwd, EMCallBack callback) {
				callback.onError(EMClient.INVALID_USER_NAME, "refused");
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts a screen as an intent would, through its whole start-up. */
	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected <T extends Activity> T launch(Class<T> screen) {
		return launch(screen, new Intent());
	}

	/** Waits, with a bound, until the app starts its next screen, and returns that intent. */
	protected Intent nextIntent() throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil("a screen to start", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for the next screen the app starts, checks that it is the one expected and starts it. */
	protected <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = nextIntent();
		if (!expected.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + expected.getName() + " but the app started " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lets the main looper and the app's threads run until the condition holds; fails past the bound. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + BOUND_MS;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected void waitForText(final Activity screen, final int id, final String text) throws Exception {
		waitUntil(text + " in view " + id, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
	}

	/**
	 * Waits until the home screen's red points read as expected: each count in the menu's order, or "-" where the
	 * point is hidden.
	 */
	protected void waitForRedPoints(final MainFrameActivity home, final String expected) throws Exception {
		final int[] counts = { R.id.unReadNum, R.id.huodong, R.id.shipu, R.id.kaoqin, R.id.qingjia };
		waitUntil("red points " + expected, new Callable<Boolean>() {
			public Boolean call() {
				StringBuilder shown = new StringBuilder();
				for (int id : counts)
					shown.append(home.findViewById(id).getVisibility() == View.VISIBLE ? text(home, id) : "-").append(' ');
				return expected.equals(shown.toString().trim());
			}
		});
	}

	/** Opens the settings from the home screen and puts aside the update offer that settings open with. */
	protected <T extends Activity> T openSettings(MainFrameActivity home, Class<T> settings) throws Exception {
		click(home, R.id.setting);
		T set = next(settings);
		waitUntil("the update offer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && !(d instanceof ProgressDialog) && d.isShowing();
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return set;
	}

	/** Signs in through the login screen and returns the home screen it leads to. */
	protected MainFrameActivity signIn(String phone, String password) throws Exception {
		submitLogin(phone, password);
		return next(MainFrameActivity.class);
	}

	/** Signs in with the two-role account and picks a role (R.id.role_family or role_classManger) in the chooser. */
	protected MainFrameActivity signInAs(int role) throws Exception {
		submitLogin(BOTH, PASSWORD);
		click(next(AppRoleChooseActivity.class), role);
		return next(MainFrameActivity.class);
	}

	private void submitLogin(String phone, String password) {
		Login login = launch(Login.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login, R.id.bt_login);
	}
}
