import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.tp.Lanuch;
import com.valnenix.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/*
 * Stand-in for the phone: starts com.valnenix.tp.Lanuch in its host (Robolectric) as the phone's launcher would,
 * against the school's server replacement on phone.port (started here when none runs), with an optional stored
 * login (phone.login, phone.password), lets the app's threads and main looper run and prints each screen it reaches
 * and the texts it shows. It asserts nothing. Run: mvn -q test -Dtest=PhoneHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

	@Test
	public void run() throws Exception {
		int port = Integer.getInteger("phone.port", 8080);
		try {
			new Socket("127.0.0.1", port).close();
		} catch (IOException e) {
			SchoolServer.start(port);
		}
		Define.BASEURL = Define.BASEADDR = "http://127.0.0.1:" + port;
		Application app = RuntimeEnvironment.getApplication();
		if (System.getProperty("phone.login") != null) {
			SharedPreferencesUtils.put(app, "loginName", System.getProperty("phone.login"));
			SharedPreferencesUtils.put(app, "passWord", System.getProperty("phone.password", ""));
		}
		Activity screen = Robolectric.buildActivity(Lanuch.class).setup().get();
		String toast = null;
		long quietUntil = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < quietUntil) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("[toast] " + toast);
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(50);
				continue;
			}
			print(screen);
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			quietUntil = System.currentTimeMillis() + 6000;
		}
		print(screen);
	}

	private static void print(Activity screen) {
		System.out.println("== screen " + screen.getClass().getName());
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println(texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
