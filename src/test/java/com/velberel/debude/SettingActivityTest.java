/*
 * Drives the settings screen and the screens it opens under Robolectric against StubServer. It
 * checks what the user sees, such as toasts, dialog titles and started intents. It also checks
 * what lands in StubServer.state or in the user shared preferences. Each test starts activities,
 * types and clicks by view id through the AppTest helpers, and hands await a condition where the
 * answer comes later.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SettingActivityTest extends AppTest {

	@Test
	public void itemsOpenTheirScreensAndChangeNameAndPassword() {
		SettingActivity s = start(SettingActivity.class);
		// Before login both of these items lead to LoginActivity; after the login below, the same
		// clicks open the update screens instead.
		click(s, R.id.setting_username);
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		click(s, R.id.setting_password);
		assertEquals(LoginActivity.class.getName(), nextStarted(s).getComponent().getClassName());
		click(s, R.id.setting_about);
		assertEquals(AboutDBDActivity.class.getName(), nextStarted(s).getComponent().getClassName());

		login("chen@dbd.example", "chen123", "陈八卦", 2);
		click(s, R.id.setting_username);
		// Starting from the intent that settings sent gives the screen whatever extras settings
		// put in it; the failure test has to add the userName extra by hand.
		UpdateUserNameActivity name = start(UpdateUserNameActivity.class, nextStarted(s));
		type(name, R.id.et_input_username, "林小影");
		click(name, R.id.tv_update_usrname_save);
		// Another stub user already has this name, so updateUserName answers that the name exists,
		// and the app shows its own wording of that result.
		assertEquals("该用户名已存在", toast());
		type(name, R.id.et_input_username, "陈大卦");
		click(name, R.id.tv_update_usrname_save);
		assertTrue(name.isFinishing());
		assertEquals("陈大卦", StubServer.state.users.get(1).userName);
		assertEquals("陈大卦", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("userName", ""));

		click(s, R.id.setting_password);
		UpdatePasswordActivity pwd = start(UpdatePasswordActivity.class, nextStarted(s));
		type(pwd, R.id.update_old_password, "chen999");
		type(pwd, R.id.update_new_password, "chen456");
		type(pwd, R.id.update_re_password, "chen456");
		click(pwd, R.id.update_password_commit);
		// A wrong old password leaves the stored password at chen123, which is why the retry with
		// chen123 then succeeds.
		assertEquals("旧密码错误，密码修改失败", toast());
		type(pwd, R.id.update_old_password, "chen123");
		click(pwd, R.id.update_password_commit);
		assertEquals("密码修改成功，请谨记修改后的密码", toast());
		assertEquals("chen456", StubServer.state.users.get(1).password);
	}

	@Test
	public void aboutShowsTheVersionAndUpdateDownloadsAndInstalls() {
		AboutDBDActivity about = start(AboutDBDActivity.class);
		TextView version = (TextView) about.findViewById(R.id.tv_about_version);
		await("version", () -> "V1.1".equals(version.getText().toString()));
		assertEquals("1.修复已知问题\n2.优化首页加载速度",
				((TextView) about.findViewById(R.id.tv_about_update_content)).getText().toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity s = start(SettingActivity.class);
		click(s, R.id.setting_update);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本：v1.1", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-slot array lets the lambda keep the intent it found, since a lambda cannot
		// reassign a captured local variable.
		Intent[] install = new Intent[1];
		await("install", () -> (install[0] = nextStarted(s)) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void failuresShowToasts() {
		login("chen@dbd.example", "chen123", "陈八卦", 2);
		// While failing is set, the stub answers every call except a /resource/ file with 500, so
		// both submits below fail.
		StubServer.failing = true;
		UpdateUserNameActivity name = start(UpdateUserNameActivity.class,
				new Intent(app(), UpdateUserNameActivity.class).putExtra("userName", "陈八卦"));
		type(name, R.id.et_input_username, "陈大卦");
		click(name, R.id.tv_update_usrname_save);
		assertEquals("数据提交失败，请稍后重试", toast());
		// Clears the toasts shown so far, so the next check sees only what the feedback screen
		// shows.
		ShadowToast.reset();
		UserBackActivity back = start(UserBackActivity.class);
		type(back, R.id.et_feed, "反馈");
		click(back, R.id.bt_feed_commit);
		assertEquals("数据提交失败，请稍后重试", toast());
	}

	@Test
	public void aFailedUpdateCheckIsNotShownAsUpToDate() {
		StubServer.state.version.describe = "修复 & 优化";// a bare & makes the version file unreadable
		// The stub still serves the file with status 200, so the failure here comes from reading
		// the XML, not from the network.
		click(start(SettingActivity.class), R.id.setting_update);
		assertEquals("检查更新失败，请稍后重试", toast());
	}
}
