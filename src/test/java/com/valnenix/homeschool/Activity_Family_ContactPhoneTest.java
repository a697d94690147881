/*
 * Drives the parent's contact-phone change through its three screens against the test server, then
 * checks what the server keeps. openNewPhoneScreen signs in and walks the first two screens. It
 * stores them in contactPhone and modify, so a test can later hand results back up that chain with
 * returnResult, newest screen first. sendCode and submit each confirm their step by its toast
 * before the next step begins.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The parent's contact phone change: login password, SMS code to the new phone, new phone. */
public class Activity_Family_ContactPhoneTest extends AppTest {

	private static final String NEW_PHONE = "13900000009";

	private Activity_Family_ContactPhone contactPhone;
	private Activity_Family_ContactPhone_Modify modify;

	/** Signs in and goes from the contact phone screen past the password check to the new-phone screen. */
	private Activity_Family_ContactPhone_Modify_Next openNewPhoneScreen() throws Exception {
		signIn(PARENT, PASSWORD);
		// as the personal info screen's phone row opens it
		contactPhone = launch(Activity_Family_ContactPhone.class, new Intent().putExtra("phone", PARENT));
		click(contactPhone, R.id.modify);
		modify = next(Activity_Family_ContactPhone_Modify.class);
		type(modify, R.id.loginPwd, PASSWORD);
		click(modify, R.id.modify_next);
		return next(Activity_Family_ContactPhone_Modify_Next.class);
	}

	private void sendCode(Activity screen, String phone) throws Exception {
		type(screen, R.id.newphone, phone);
		// Clearing earlier toasts means waitForToast can only match the toast this click produces,
		// not an identical one left from an earlier step.
		ShadowToast.reset();
		click(screen, R.id.timeButton);
		waitForToast("验证码发送成功！");
	}

	private void submit(Activity screen, String code, String toast) throws Exception {
		type(screen, R.id.valCodeText, code);
		ShadowToast.reset();
		click(screen, R.id.modify);
		waitForToast(toast);
	}

	private void waitClosed(final Activity screen) throws Exception {
		waitUntil("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Hands a closed screen's result back to the screen that started it. */
	private static void returnResult(Activity from, Activity to) {
		// The result is passed by hand, using the closed screen's own start intent, result code
		// and result intent.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static int loginCode(String phone) throws Exception {
		return BaseDataService.loginUser(phone, PASSWORD, 1).getInt("code");
	}

	@Test
	public void newPhoneIsKeptAndBecomesTheLoginName() throws Exception {
		Activity_Family_ContactPhone_Modify_Next next = openNewPhoneScreen();
		sendCode(next, NEW_PHONE);
		submit(next, server.lastCode(NEW_PHONE), "修改成功！");
		waitClosed(next);
		// Order matters: modify finishes only after it receives next's result, and only then does
		// it have a result of its own to pass to contactPhone.
		returnResult(next, modify);
		assertTrue(modify.isFinishing());
		returnResult(modify, contactPhone);
		assertEquals(NEW_PHONE, text(contactPhone, R.id.modify_phone));
		// Both logins use the same password: the new phone gets 100 and the old one 101, so the
		// change reached the server's account as well as the screen.
		assertEquals(100, loginCode(NEW_PHONE));
		assertEquals(101, loginCode(PARENT));
	}

	@Test
	public void checksOfThePasswordThePhoneAndTheCode() throws Exception {
		signIn(PARENT, PASSWORD);
		Activity_Family_ContactPhone_Modify pwd = launch(Activity_Family_ContactPhone_Modify.class);
		click(pwd, R.id.modify_next);
		waitForToast("请输入登录密码！");
		type(pwd, R.id.loginPwd, "wrong1");
		click(pwd, R.id.modify_next);
		waitForToast("密码输入有误！");
		// Nothing was started after the refused password, so the flow stays on this screen.
		assertEquals(null, shadowOf(pwd).getNextStartedActivity());

		Activity_Family_ContactPhone_Modify_Next next = launch(Activity_Family_ContactPhone_Modify_Next.class);
		click(next, R.id.timeButton);
		waitForToast("请输入手机号!");
		type(next, R.id.newphone, "1390000");
		click(next, R.id.timeButton);
		waitForToast("请输入正确的手机号!");
		submit(next, "", "请输入验证码！");
		// the code goes to a number another account already uses
		sendCode(next, TEACHER);
		String code = server.lastCode(TEACHER);
		// Picks a code that cannot equal the sent one: if the server sent 1000 it types 1001,
		// otherwise it types 1000.
		submit(next, code.equals("1000") ? "1001" : "1000", "验证码输入有误,请重新输入！");
		type(next, R.id.newphone, NEW_PHONE);
		submit(next, code, "手机号与发送验证码手机号不一致,请重新输入！");
		assertFalse(next.isFinishing());
		type(next, R.id.newphone, TEACHER);
		// With phone and code matching, the number another account uses still ends in the failure
		// toast, and the screen closes anyway; PARENT still answers 100, so nothing changed.
		submit(next, code, "修改失败！");
		waitClosed(next);
		assertEquals(100, loginCode(PARENT));
	}
}
