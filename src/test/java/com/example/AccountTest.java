/*
 * Drives the sign-in, registration, password recovery, SMS sign-in and account-change screens
 * under Robolectric, against the same server that post calls, and checks each step through toasts,
 * started intents and saved state. Verification codes are taken from console output: tapSms copies
 * every byte written to System.out into smsLog, clearSms empties it before each test, and sms
 * scans it for the six-digit code sent to a number. Helpers type into fields, click and wait for a
 * toast, or click and wait for the next started activity, so each test reads as a sequence of user
 * actions.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.activity.*;
import com.example.qhfnayc.R;
import com.example.utils.MD5;
import com.example.utils.SharedPreferencesUtil;
import com.evnerio.common.Constants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 1-5 and 24: start, sign in, register, forgotten password, SMS sign-in, account changes. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
	/**
	 * Shared between the test thread and whichever thread prints the codes, so every read and
	 * write locks on it.
	 */
	static final ByteArrayOutputStream smsLog = new ByteArrayOutputStream();
	static PrintStream out;

	// the stand-in's SMS gateway prints the codes: read them as the phone would
	@BeforeClass
	public static void tapSms() {
		out = System.out;
		// Tees output: each byte still reaches the original stream and is also logged, and
		// autoflush pushes it out on every println.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (smsLog) {
					smsLog.write(b);
				}
			}
		}, true));
	}

	@AfterClass
	public static void untapSms() {
		System.setOut(out);
	}

	@Before
	public void clearSms() {
		synchronized (smsLog) {
			smsLog.reset();
		}
	}

	/** Waits for the n-th code sent to mobile m and returns it. */
	static String sms(String m, int n) {
		// A one-element array lets the lambda hand the code out, since captured locals must be
		// effectively final.
		String[] code = new String[1];
		waitUntil(() -> {
			String s;
			synchronized (smsLog) {
				s = smsLog.toString();
			}
			// The regex takes the first six-digit run that follows "to m" and some non-digits;
			// find is called n times, so n=2 returns the second code sent, and a log with fewer
			// matches keeps waitUntil polling.
			Matcher x = Pattern.compile("to " + m + "\\D+(\\d{6})").matcher(s);
			for (int i = 0; i < n; i++) if (!x.find()) return false;
			code[0] = x.group(1);
			return true;
		});
		return code[0];
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id, String toast) {
		// Reset first so the wait below sees only the toast this click causes.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static Intent next(Activity a) {
		// peek waits without consuming; getNextStartedActivity then removes the intent, so the
		// next call sees the following one.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent next(Activity a, int id, Class<?> c) {
		a.findViewById(id).performClick();
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String login(String m, String pw) throws Exception {
		// Calls the login action directly with the MD5 of pw and returns return_code as a string,
		// letting tests check which password the server now accepts.
		return post("action", "login", "mobile", m, "userpass", MD5.encrypt(pw)).get("return_code").getAsString();
	}

	/** Registers mobile m on the stand-in, as another phone would. */
	static void newUser(String m, String pw) throws Exception {
		// The registration SMS reply carries the code itself, so it is read from the reply instead
		// of smsLog.
		String c = post("action", "reg_sendsms", "mobile", m).get("smscode").getAsString();
		post("action", "reg_checksms", "mobile", m, "password", MD5.encrypt(pw), "smscode", c);
	}

	/** Opens the change screen that row opens on the mine tab. */
	static UserInfoChangeActivity change(MineActivity m, int row) {
		return open(UserInfoChangeActivity.class, next(m, row, UserInfoChangeActivity.class));
	}

	@Test
	public void start() {
		// The login screen opened below must therefore come up with both fields filled.
		signIn(); // saves the credentials
		// Location globals are cleared so the waits below prove that opening the login screen sets
		// them again and broadcasts getCity.
		Constants.city = Constants.province = null;
		Constants.latitude = Constants.longitude = 0;
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		LoginActivity a = open(LoginActivity.class, null);
		assertEquals("13800138000", text(a, R.id.ed_userName));
		assertEquals("123456", text(a, R.id.ed_psd));
		waitUntil(() -> "深圳市".equals(Constants.city));
		assertEquals("广东省", Constants.province);
		assertEquals(22.5431, Constants.latitude, 1e-9);
		assertEquals(114.0579, Constants.longitude, 1e-9);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "getCity".equals(i.getAction())));
		// One back press only shows the exit hint; the activity must keep running.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void signInWithPassword() throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.ed_userName, "");
		click(a, R.id.tv_forgetPsd, "请输入电话号码");
		// A malformed number is rejected by each entry point, and each one reports its own
		// message.
		type(a, R.id.ed_userName, "1,380013800");
		click(a, R.id.tv_SMSLogin, "输入的电话号码格式不正确");
		click(a, R.id.bt_loginBt, "手机号码不正确");
		type(a, R.id.ed_userName, "13800138000");
		type(a, R.id.ed_psd, "12345");
		click(a, R.id.bt_loginBt, "用户名或密码错误");
		type(a, R.id.ed_userName, "13900139000");
		type(a, R.id.ed_psd, "654321");
		click(a, R.id.bt_loginBt, "账号已被禁用");
		type(a, R.id.ed_userName, "13800138000");
		type(a, R.id.ed_psd, "123456");
		answer("{\"error_msg\":\"系统繁忙\"}"); // a reply without return_code
		click(a, R.id.bt_loginBt, "系统繁忙");
		reconnect();
		// The retry succeeds: the next screen is TabTest, the userid is 1, and the preferences
		// hold the plain password rather than its hash.
		next(a, R.id.bt_loginBt, TabTest.class);
		assertEquals("1", Constants.userInfo.getUserid());
		SharedPreferencesUtil share = new SharedPreferencesUtil(a);
		assertEquals("13800138000", share.getUserName());
		assertEquals("123456", share.getPsd());
	}

	@Test
	public void register() throws Exception {
		LoginActivity l = open(LoginActivity.class, null);
		RegisteredActivity r = open(RegisteredActivity.class, next(l, R.id.img_topbar_right, RegisteredActivity.class));
		assertEquals("注册", text(r, R.id.tv_topbar_center));
		type(r, R.id.ed_phoneNum, "13700137000");
		type(r, R.id.ed_psd, "abc123");
		type(r, R.id.ed_psd_next, "abc123");
		Intent i = next(r, R.id.bt_next, RegisteredNextActivity.class);
		assertEquals("13700137000", i.getStringExtra("mobile"));
		RegisteredNextActivity n = open(RegisteredNextActivity.class, i);
		// The resend button produces a second code, and only the latest is accepted, so the first
		// must be rejected.
		String first = sms("13700137000", 1);
		n.findViewById(R.id.bt_again).performClick();
		String second = sms("13700137000", 2);
		type(n, R.id.ed_code, first);
		click(n, R.id.bt_sure, "验证码错误");
		type(n, R.id.ed_code, second);
		click(n, R.id.bt_sure, "注册成功");
		// After registering, the login screen gets the new number and password prefilled and can
		// sign in.
		l = open(LoginActivity.class, next(n, LoginActivity.class));
		assertEquals("13700137000", text(l, R.id.ed_userName));
		assertEquals("abc123", text(l, R.id.ed_psd));
		next(l, R.id.bt_loginBt, TabTest.class);
	}

	@Test
	public void registerRules() throws Exception {
		RegisteredActivity r = open(RegisteredActivity.class, next(open(LoginActivity.class, null), R.id.img_topbar_right, RegisteredActivity.class));
		type(r, R.id.ed_phoneNum, "1,380013800");
		// With several faults at once, checks run in order: phone, then empty password, then
		// mismatch, then already registered; a single space counts as no password.
		type(r, R.id.ed_psd, " ");
		type(r, R.id.ed_psd_next, "b");
		click(r, R.id.bt_next, "手机号码不正确");
		type(r, R.id.ed_phoneNum, "13800138000");
		click(r, R.id.bt_next, "请输入密码");
		type(r, R.id.ed_psd, "a");
		click(r, R.id.bt_next, "两次密码输入不一样");
		type(r, R.id.ed_psd_next, "a");
		click(r, R.id.bt_next, "手机号码已被注册");
		answer("{\"error_msg\":\"系统繁忙\"}"); // a reply without return_code
		click(r, R.id.bt_next, "系统繁忙");
		reconnect();
		type(r, R.id.ed_phoneNum, "13700137001");
		RegisteredNextActivity n = open(RegisteredNextActivity.class, next(r, R.id.bt_next, RegisteredNextActivity.class));
		// Registering the number outside the app shows that both resend and confirm recheck it on
		// the server.
		newUser("13700137001", "b"); // the number gets registered meanwhile
		click(n, R.id.bt_again, "手机号码已被注册");
		click(n, R.id.bt_sure, "请输入验证码");
		type(n, R.id.ed_code, "123456");
		click(n, R.id.bt_sure, "手机号已被注册");
	}

	@Test
	public void forgottenPassword() throws Exception {
		newUser("13600136000", "old111");
		LoginActivity l = open(LoginActivity.class, null);
		type(l, R.id.ed_userName, "13600136000");
		RegisteredActivity r = open(RegisteredActivity.class, next(l, R.id.tv_forgetPsd, RegisteredActivity.class));
		assertEquals("忘记密码", text(r, R.id.tv_topbar_center));
		assertEquals("13600136000", text(r, R.id.ed_phoneNum));
		type(r, R.id.ed_psd, "new222");
		type(r, R.id.ed_psd_next, "new222");
		answer("{\"error_msg\":\"系统繁忙\"}");
		click(r, R.id.bt_next, "系统繁忙");
		reconnect();
		Intent i = next(r, R.id.bt_next, RegisteredNextActivity.class);
		// Recovery passes type 222 to the code screen, unlike SMS sign-in's 111 and mobile
		// change's 333.
		assertEquals(222, i.getIntExtra("type", 0));
		RegisteredNextActivity n = open(RegisteredNextActivity.class, i);
		// Index 2 because newUser already sent one code to this number within the same test.
		type(n, R.id.ed_code, sms("13600136000", 2));
		click(n, R.id.bt_sure, "密码修改成功");
		l = open(LoginActivity.class, next(n, LoginActivity.class));
		assertEquals("new222", text(l, R.id.ed_psd));
		// The old password must no longer be accepted.
		assertEquals("10101", login("13600136000", "old111"));
		next(l, R.id.bt_loginBt, TabTest.class);
	}

	@Test
	public void signInBySms() {
		// userInfo is cleared so the assertion below proves that SMS sign-in set it again.
		Constants.userInfo = null;
		LoginActivity l = open(LoginActivity.class, null);
		type(l, R.id.ed_userName, "13800138000");
		SMSLoginActivity s = open(SMSLoginActivity.class, next(l, R.id.tv_SMSLogin, SMSLoginActivity.class));
		Intent i = next(s, R.id.bt_next, RegisteredNextActivity.class);
		assertEquals(111, i.getIntExtra("type", 0));
		RegisteredNextActivity n = open(RegisteredNextActivity.class, i);
		type(n, R.id.ed_code, sms("13800138000", 1));
		next(n, R.id.bt_sure, TabTest.class);
		assertEquals("1", Constants.userInfo.getUserid());
	}

	@Test
	public void changeAccount() throws Exception {
		newUser("15000000001", "pw1");
		signIn("15000000001", "pw1");
		MineActivity m = open(MineActivity.class, null);
		UserInfoChangeActivity a = change(m, R.id.tv_change_name);
		type(a, R.id.ed_onew, "老饕");
		click(a, R.id.bt_loginBt, "用户名修改成功");
		assertTrue(a.isFinishing());
		assertEquals("老饕", Constants.userInfo.getUsername());
		// The new name is checked on the server too, through the userinfo returned by a fresh
		// login.
		assertEquals("老饕", post("action", "login", "mobile", "15000000001", "userpass", MD5.encrypt("pw1"))
				.getAsJsonObject("userinfo").get("username").getAsString());

		a = change(m, R.id.tv_change_password);
		type(a, R.id.ed_onew, "pw1");
		type(a, R.id.ed_two, "pw2");
		type(a, R.id.ed_three, "pw2");
		click(a, R.id.bt_loginBt, "密码修改成功");
		assertEquals("10000", login("15000000001", "pw2"));

		a = change(m, R.id.tv_change_mobile);
		// The change-mobile screen prefills the current number in its first field.
		assertEquals("15000000001", text(a, R.id.ed_onew));
		type(a, R.id.ed_two, "15000000002");
		Intent i = next(a, R.id.bt_loginBt, RegisteredNextActivity.class);
		assertEquals(333, i.getIntExtra("type", 0));
		RegisteredNextActivity n = open(RegisteredNextActivity.class, i);
		String first = sms("15000000002", 1);
		n.findViewById(R.id.bt_again).performClick();
		String second = sms("15000000002", 2);
		type(n, R.id.ed_code, first);
		click(n, R.id.bt_sure, "验证码错误");
		// A wrong code keeps the screen open for another try.
		assertFalse(n.isFinishing());
		type(n, R.id.ed_code, second);
		click(n, R.id.bt_sure, "手机号绑定成功");
		assertEquals("15000000002", Constants.userInfo.getMobile());
		// After binding, the new number signs in with the password changed earlier in this test.
		assertEquals("10000", login("15000000002", "pw2"));
	}

	@Test
	public void changeAccountRules() throws Exception {
		signIn();
		MineActivity m = open(MineActivity.class, null);
		UserInfoChangeActivity a = change(m, R.id.tv_change_name);
		type(a, R.id.ed_onew, "");
		click(a, R.id.bt_loginBt, "请填写用户名");
		type(a, R.id.ed_onew, "x");
		// For a non-JSON reply, the test waits only for the progress dialog to close, not for a
		// toast.
		answer("<html>502</html>");
		a.findViewById(R.id.bt_loginBt).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		reconnect();
		a = change(m, R.id.tv_change_password);
		type(a, R.id.ed_onew, "123456");
		type(a, R.id.ed_two, "a");
		// An empty field gives this message before the mismatch and old-password checks run.
		click(a, R.id.bt_loginBt, "信息填写不全");
		type(a, R.id.ed_three, "b");
		click(a, R.id.bt_loginBt, "新密码输入不一致");
		type(a, R.id.ed_onew, "x");
		type(a, R.id.ed_three, "a");
		click(a, R.id.bt_loginBt, "原密码错误");
		a = change(m, R.id.tv_change_mobile);
		// With the new number empty, the fill-in check fires before any format check.
		click(a, R.id.bt_loginBt, "信息填写不全");
		type(a, R.id.ed_two, "1,380013800");
		click(a, R.id.bt_loginBt, "手机号码格式不正确");
		type(a, R.id.ed_two, "15000000009");
		RegisteredNextActivity n = open(RegisteredNextActivity.class, next(a, R.id.bt_loginBt, RegisteredNextActivity.class));
		newUser("15000000009", "b"); // the number gets registered meanwhile
		click(n, R.id.bt_again, "手机号码已被注册");
	}
}
