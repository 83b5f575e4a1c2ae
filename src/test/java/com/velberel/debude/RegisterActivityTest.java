/*
 * Goes through RegisterActivity's checks in order: a missing or malformed email, an already
 * registered email, a missing or unconfirmed password, a server failure on both buttons, and a
 * wrong code. It then registers with the code the stub sent and checks that exactly one matching
 * user exists.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubserver.StubServer;

public class RegisterActivityTest extends AppTest {

	/**
	 * Clicks the button and waits until the latest toast equals the message, which also names the
	 * wait.
	 */
	private static void expect(RegisterActivity a, int button, String message) {
		click(a, button);
		await(message, () -> message.equals(toast()));
	}

	@Test
	public void registerChecksEachFieldAndCreatesTheUser() {
		RegisterActivity a = start(RegisterActivity.class);
		expect(a, R.id.register_getcode, "请先输入邮箱");
		type(a, R.id.register_email, "wang@dbd");
		expect(a, R.id.register_getcode, "邮箱格式不正确");
		type(a, R.id.register_email, "lin@dbd.example");
		expect(a, R.id.register_getcode, "该账号已注册");

		type(a, R.id.register_email, "wang@dbd.example");
		// The password checks run on commit, in the order password, confirmation, match.
		expect(a, R.id.register_commit, "请输入密码");
		type(a, R.id.register_password, "wang1");
		expect(a, R.id.register_commit, "请输入确认密码");
		type(a, R.id.register_repassword, "wang2");
		expect(a, R.id.register_commit, "密码不一致，请重新输入");
		type(a, R.id.register_repassword, "wang1");
		StubServer.failing = true;
		expect(a, R.id.register_getcode, "连接服务器失败，请稍后重试");
		StubServer.failing = false;
		expect(a, R.id.register_getcode, "验证码已发送至您的邮箱，请注意查收");
		type(a, R.id.register_user_code, "zzzzzz");
		expect(a, R.id.register_commit, "验证码错误");

		// lastCode gives the code the stub sent to this email; the earlier "zzzzzz" had to be
		// rejected.
		type(a, R.id.register_user_code, StubServer.lastCode("wang@dbd.example"));
		StubServer.failing = true;
		expect(a, R.id.register_commit, "连接服务器失败，请稍后重试");
		StubServer.failing = false;
		expect(a, R.id.register_commit, "账号注册成功");
		assertTrue(a.isFinishing());
		// Exactly one stub user must have the new email with password "wang1".
		assertEquals(1, StubServer.state.users.stream()
				.filter(u -> u.email.equals("wang@dbd.example") && u.password.equals("wang1")).count());
	}
}
