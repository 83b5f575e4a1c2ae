/*
 * Routes taps on the settings screen's five rows through one shared click listener. Back, about
 * and update always act. Renaming and changing the password need a stored email in the user
 * preferences; without one, the user is sent to login instead.
 */
package com.velberel.debude;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.velberel.debude.utils.UpdateVersionService;

/**
 * 设置：修改用户名、修改密码（需登录，否则去登录）、关于嘚不嘚、检查更新
 */
public class SettingActivity extends BaseActivity {
	private static final String VERSION_URL = "http://out.vendor.example/dbd/resource/version/version.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViewById(R.id.setting_back).setOnClickListener(click);
		findViewById(R.id.setting_username).setOnClickListener(click);
		findViewById(R.id.setting_password).setOnClickListener(click);
		findViewById(R.id.setting_about).setOnClickListener(click);
		findViewById(R.id.setting_update).setOnClickListener(click);
	}

	/**
	 * The branch order matters: the login check comes after the three open items, so only the
	 * username and password rows reach it.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Preferences are read again on each tap, so a login finished in another screen is
			// seen on return.
			SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
			int id = v.getId();
			if (id == R.id.setting_back) {
				finish();
			} else if (id == R.id.setting_about) {
				startActivity(new Intent(SettingActivity.this, AboutDBDActivity.class));
			} else if (id == R.id.setting_update) {
				new UpdateVersionService(VERSION_URL, SettingActivity.this, getFragmentManager()).checkUpdate();
			} else if ("".equals(spf.getString("email", ""))) {
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			} else if (id == R.id.setting_username) {
				Intent intent = new Intent(SettingActivity.this, UpdateUserNameActivity.class);
				// The current name comes from the same preferences and is empty when unset.
				intent.putExtra("userName", spf.getString("userName", ""));
				startActivity(intent);
			} else {
				startActivity(new Intent(SettingActivity.this, UpdatePasswordActivity.class));
			}
		}
	};
}
