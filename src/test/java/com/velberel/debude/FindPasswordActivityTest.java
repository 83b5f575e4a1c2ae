/*
 * Walks through a password reset. A code request fails, then succeeds; the new password and the
 * emailed code are entered; the change fails, then succeeds and closes the screen. The server must
 * then hold the new password, and logging in with it must work. Each failure is switched on for
 * one click only and checked by its toast.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubserver.StubServer;

public class FindPasswordActivityTest extends AppTest {

	@Test
	public void newPasswordByCodeThenLogsIn() {
		FindPasswordActivity find = start(FindPasswordActivity.class);
		type(find, R.id.f_user_email, "chen@dbd.example");
		StubServer.failing = true;
		click(find, R.id.find_code);
		await("code failure", () -> "连接服务器失败，请稍后重试".equals(toast()));
		StubServer.failing = false;
		click(find, R.id.find_code);
		await("code", () -> "验证码已发送至您的邮箱，请注意查收".equals(toast()));
		type(find, R.id.f_user_password, "Neu789");
		type(find, R.id.f_user_repassword, "Neu789");
		// Reads the code the server last issued for that email.
		type(find, R.id.f_user_code, StubServer.lastCode("chen@dbd.example"));
		StubServer.failing = true;
		click(find, R.id.find_commit);
		await("change failure", () -> "连接服务器失败，请稍后重试".equals(toast()));
		StubServer.failing = false;
		click(find, R.id.find_commit);
		await("password changed", find::isFinishing);
		assertEquals("Neu789", StubServer.state.users.get(1).password);

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username, "chen@dbd.example");
		type(login, R.id.login_password, "Neu789");
		click(login, R.id.login_commit);
		await("login", login::isFinishing);
		assertEquals("登录成功！", toast());
	}
}
