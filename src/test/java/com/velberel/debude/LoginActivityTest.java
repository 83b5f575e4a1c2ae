/*
 * Walks LoginActivity through a failed connection, a wrong password and a successful login against
 * the stub server. It then checks that the user is saved in the "user" preferences and that a new
 * login screen is filled in from them.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;

import stubserver.StubServer;

public class LoginActivityTest extends AppTest {

	@Test
	public void loginStoresTheUserAndFillsInNextTime() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_username, "lin@dbd.example");
		type(login, R.id.login_password, "lin12345");
		// While the stub is failing, the connection-failure toast must show and the progress
		// dialog must already be closed.
		StubServer.failing = true;
		click(login, R.id.login_commit);
		await("failure", () -> "连接服务器失败，请稍后重试".equals(toast()));
		assertFalse(login.dialog.isShowing());
		StubServer.failing = false;
		click(login, R.id.login_commit);
		// The lower-case password reaches the server but does not match the stub user, so it gets
		// the wrong-credentials toast.
		await("error", () -> "账号或密码错误！".equals(toast()));

		// Only "Lin12345" matches. The activity finishes, and the email, name "林小影" and id 1 are
		// written to the preferences.
		type(login, R.id.login_password, "Lin12345");
		click(login, R.id.login_commit);
		await("login", login::isFinishing);
		assertEquals("登录成功！", toast());
		SharedPreferences user = app().getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("lin@dbd.example", user.getString("email", ""));
		assertEquals("林小影", user.getString("userName", ""));
		assertEquals(1L, user.getLong("userId", 0));

		// A second LoginActivity must read the stored email and password back into both fields.
		LoginActivity again = start(LoginActivity.class);
		assertEquals("lin@dbd.example", ((TextView) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("Lin12345", ((TextView) again.findViewById(R.id.login_password)).getText().toString());
	}
}
