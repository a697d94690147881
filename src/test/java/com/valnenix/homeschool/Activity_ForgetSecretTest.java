/*
 * Walks the forgotten-password flow from the login screen: an SMS code for the parent's phone,
 * then a new password on the next screen. codeSent stores the code the server sent in the code
 * field, where submitCode and the tests reuse it. codeAccepted chains both steps to reach the
 * update screen.
 */
package com.valnenix.homeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valnenix.AppTest;
import com.valnenix.data.BaseDataService;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class Activity_ForgetSecretTest extends AppTest {

	private String code;

	/** From the login screen's 忘记密码 link: asks for the SMS code for the parent's phone. */
	private Activity_ForgetSecret codeSent() throws Exception {
		Login login = launch(Login.class);
		click(login, R.id.findmima);
		Activity_ForgetSecret forget = next(Activity_ForgetSecret.class);
		type(forget, R.id.login_phone, PARENT);
		click(forget, R.id.timeButton);
		waitForToast("验证码发送成功！");
		code = server.lastCode(PARENT);
		return forget;
	}

	private void submitCode(Activity_ForgetSecret forget, String phone, String code) {
		type(forget, R.id.login_phone, phone);
		type(forget, R.id.valCodeText, code);
		click(forget, R.id.bt_next);
	}

	private Activity_UpdateSecret codeAccepted() throws Exception {
		submitCode(codeSent(), PARENT, code);
		return next(Activity_UpdateSecret.class);
	}

	private void newPassword(Activity_UpdateSecret update, String password, String again) {
		type(update, R.id.password, password);
		type(update, R.id.newPassword, again);
		click(update, R.id.bt_login);
	}

	@Test
	public void theSmsCodeLetsTheUserSetANewPasswordThatLogsIn() throws Exception {
		newPassword(codeAccepted(), "wang2024", "wang2024");
		waitForToast("修改成功！");
		// The new password signs in and lands on a home started with mark 1.
		assertEquals(1, signIn(PARENT, "wang2024").getIntent().getIntExtra("mark", 0));
	}

	@Test
	public void theCodeMustMatchThePhoneItWasSentToAndNotHaveExpired() throws Exception {
		Activity_ForgetSecret forget = codeSent();
		// Types 1001 if the real code is 1000 and 1000 otherwise, so the code is certain to be
		// wrong.
		submitCode(forget, PARENT, code.equals("1000") ? "1001" : "1000");
		waitForToast("验证码输入有误,请重新输入！");
		// The right code with a different phone is refused, so each code is tied to the phone it
		// was sent to.
		submitCode(forget, TEACHER, code);
		waitForToast("手机号与发送验证码手机号不一致,请重新输入！");
		// The code expires after 60 s on a java.util.Timer, which a test cannot advance: this puts the
		// screen in the state the timer's task leaves.
		Field sent = Activity_ForgetSecret.class.getDeclaredField("valMap");
		sent.setAccessible(true);
		((Map<String, String>) sent.get(forget)).put("ValCode", "unefficacy");
		submitCode(forget, PARENT, code);
		waitForToast("验证码已失效,请重新发送！");
		assertFalse(forget.isFinishing());
	}

	@Test
	public void theNewPasswordIsChecked() throws Exception {
		Activity_UpdateSecret update = codeAccepted();
		// Each row holds a new password, its repeat and the expected toast; the rows run in order
		// on the same screen.
		String[][] cases = { { "", "", "请输入新密码！" }, { "000000", "000000", "新密码不能为六个0！" },
				{ "abcdef", "abcdef", "密码必须包含字母和数字,请输入密码长度在6-16位!" },
				{ "wang2024", "", "请再次输入新密码!" }, { "wang2024", "wang2025", "两次输入密码不一致,请重新输入!" } };
		for (String[] c : cases) {
			newPassword(update, c[0], c[1]);
			waitForToast(c[2]);
		}
		// After the last, mismatched pair the password field reads empty, so the screen clears it
		// on that refusal.
		assertEquals("", text(update, R.id.password));
		assertFalse(update.isFinishing());
		// The parent's old password still answers 100, so no refused attempt changed it.
		assertEquals(100, BaseDataService.loginUser(PARENT, PASSWORD, 1).getInt("code"));
	}
}
