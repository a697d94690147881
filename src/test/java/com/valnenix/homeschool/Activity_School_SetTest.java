/*
 * Exercises the school settings screen opened from the teacher's home. The tests cover the
 * automatic version check and its update offer, the check-update and clear-cache progress dialogs,
 * the personal info page, logout, and the switch to the parent side. settings() opens the screen
 * and blocks until a ProgressDialog shown after the click has been dismissed, which marks the end
 * of autoUpdate. Every test goes through it, so later dialog lookups are not confused with that
 * check's dialogs. sweetDialogAfter drives the SweetAlertDialog rows by advancing the main
 * looper's clock rather than waiting in real time.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valnenix.AppTest;
import com.valnenix.config.Define;
import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The school side's settings, reached from the teacher's home screen. */
public class Activity_School_SetTest extends AppTest {

	/** Opens the settings from the home screen and waits until their version check (autoUpdate) has ended. */
	private Activity_School_Set settings(MainFrameActivity home) throws Exception {
		// Counts the dialogs already shown so the wait only looks at ones opened by this click; a
		// dismissed progress dialog from earlier would otherwise end the wait at once.
		final int before = ShadowDialog.getShownDialogs().size();
		click(home, R.id.setting);
		Activity_School_Set set = next(Activity_School_Set.class);
		waitUntil("the version check to end", () -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// The wait ends only once a ProgressDialog appears after the click and is then
			// dismissed; a still-showing one does not count.
			for (int i = before; i < shown.size(); i++)
				if (shown.get(i) instanceof ProgressDialog && !shown.get(i).isShowing())
					return true;
			return false;
		});
		return set;
	}

	/** Clicks a row that opens a progress SweetAlertDialog, checks its title, lets its timer run and returns the final title. */
	private static String sweetDialogAfter(Activity_School_Set set, int row, String progressTitle, long runMs) {
		click(set, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The row's dialog must be the latest dialog and already showing when click returns.
		assertTrue(dialog instanceof SweetAlertDialog && dialog.isShowing());
		assertEquals(progressTitle, sweetTitle(dialog));
		// Advances the main looper's clock by runMs so posts delayed up to that time run; the
		// title is then read again from the same dialog object.
		ShadowLooper.idleMainLooper(runMs, TimeUnit.MILLISECONDS);
		return sweetTitle(dialog);
	}

	private static String sweetTitle(Dialog dialog) {
		// The title TextView comes from the SweetAlert library's layout, hence that library's R
		// class rather than the app's.
		return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
	}

	@Test
	public void autoUpdateOffersTheServersNewerVersionOnlyWhenThereIsOne() throws Exception {
		MainFrameActivity home = signIn(TEACHER, PASSWORD);
		Activity_School_Set set = settings(home);
		// At the installed version (1.0, as the check-update test shows) the server reports a
		// newer one, so the latest alert is the update offer.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", String.valueOf(shadowOf(offer).getTitle()));
		// The positive button must start an ACTION_VIEW intent on the server's apk URL.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = nextIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Define.BASEURL + "/download/homeschool-2.0.apk", download.getDataString());

		// installed version 2 = the server's latest: the check finds nothing and offers nothing
		set.finish();
		// Setting the package's versionCode to 2 makes the installed app match the server's
		// latest; the screen then shows 2.0 as its version.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		set = settings(home);
		assertEquals("2.0", text(set, R.id.versionCode));
		// No offer follows, so the latest alert is still the check's ProgressDialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void checkUpdateReportsTheCurrentVersionAfterItsProgress() throws Exception {
		Activity_School_Set set = settings(signIn(TEACHER, PASSWORD));
		// 1600 ms of looper time takes the dialog from its progress title to its final title.
		assertEquals("当前版本1.0,暂无更新!", sweetDialogAfter(set, R.id.set_checkupdate, "检查更新中...", 1600));
	}

	@Test
	public void clearCacheReportsSuccessAfterItsProgress() throws Exception {
		Activity_School_Set set = settings(signIn(TEACHER, PASSWORD));
		assertEquals("清除成功!", sweetDialogAfter(set, R.id.set_clearcache, "清除缓存中...", 3600));
	}

	@Test
	public void personalInfoShowsTheTeachersDetails() throws Exception {
		// Sets account 2004's password on the server to the shared PASSWORD first, so that account
		// can sign in with it.
		BaseDataService.resetPassWord("2004", PASSWORD); // 王园长, a man, signs in for the first time
		click(settings(signIn("13800000013", PASSWORD)), R.id.set_personalinfo);
		Activity_School_PersonalInfo info = next(Activity_School_PersonalInfo.class);
		assertEquals("王园长", text(info, R.id.studentName));
		assertEquals("阳光幼儿园", text(info, R.id.schoolName));
		assertEquals("园长", text(info, R.id.position));
		assertEquals("男", text(info, R.id.sexName));
		assertEquals("13800000013", text(info, R.id.phone));
	}

	@Test
	public void logoutAfterConfirmingClosesTheAppsScreensAndForgetsThePassword() throws Exception {
		MainFrameActivity home = signIn(TEACHER, PASSWORD);
		Activity_School_Set set = settings(home);
		// a teacher-only account has no identity to switch to
		assertEquals(View.GONE, set.findViewById(R.id.set_toggleidentify).getVisibility());
		click(set, R.id.set_loginout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出登录", String.valueOf(shadowOf(confirm).getTitle()));
		// Confirming must return to Login and finish both home and settings. The stored password
		// is read with "?" as default, so getting "" shows the key is kept but blanked.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(Login.class);
		assertTrue(home.isFinishing() && set.isFinishing());
		assertEquals("", SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "passWord", "?"));
	}

	@Test
	public void twoRoleAccountSwitchesFromTheTeacherToTheParentSide() throws Exception {
		BaseDataService.getNotice("303", 6, 1, "1003"); // the parent side's notices are read (see MainFrameActivityTest)
		// Signs in through the role_classManger choice, so the teacher side opens first on this
		// two-role account.
		MainFrameActivity teacherHome = signInAs(R.id.role_classManger);
		Activity_School_Set set = settings(teacherHome);
		click(set, R.id.set_toggleidentify);
		Activity_Family_ToggleIdentify toggle = next(Activity_Family_ToggleIdentify.class);
		assertEquals("校方", text(toggle, R.id.textCurrentIdentify));
		assertEquals("家长", text(toggle, R.id.textToggleIdentify));
		click(toggle, R.id.toggleIdentifyLinear);
		MainFrameActivity parentHome = next(MainFrameActivity.class);
		// mark 1 is the parent home; LoginTest shows a parent sign-in gives 1 and a teacher 2.
		assertEquals(1, parentHome.getIntent().getIntExtra("mark", 0));
		assertEquals("陈小华", text(parentHome, R.id.studentName));
		waitForRedPoints(parentHome, "- 3 1 1 1"); // 陈小华's counts, no longer the teacher's (7 4 1 1 -)
		assertTrue(teacherHome.isFinishing() && set.isFinishing());
	}

	@Test
	public void refusedChatSignInAfterTheSwitchLeadsToTheLogin() throws Exception {
		MainFrameActivity teacherHome = signInAs(R.id.role_classManger);
		click(settings(teacherHome), R.id.set_toggleidentify);
		Activity_Family_ToggleIdentify toggle = next(Activity_Family_ToggleIdentify.class);
		// Called after the teacher has signed in, so only the chat sign-in made during the switch
		// is refused.
		chatRefuses();
		click(toggle, R.id.toggleIdentifyLinear);
		waitForToast(Text.ChatLoginFault);
		next(Login.class);
		// Both the switch screen and the teacher home must be finished on the way to Login.
		assertTrue(toggle.isFinishing() && teacherHome.isFinishing());
	}
}
