/*
 * Signs a user in by posting the typed email and password to the server on a worker thread and
 * reporting the outcome to handler on the main thread. On success, the credentials and the profile
 * fields from the reply are written to the user preferences and the activity closes. The
 * credentials also go to saveUser, so userLogin can prefill the form next time. Links from this
 * screen open the password-recovery and registration screens.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonSyntaxException;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private static String loginUrl = "https://service.example/dbd//uLogin";

	private EditText et_userEmail, et_password;
	/**
	 * Written by the worker thread in start and read by handler on success, so they hold exactly
	 * the values that were sent.
	 */
	String email, password;
	/**
	 * Parsed server reply, kept as a field so handler can copy the profile fields out of it after
	 * a successful login.
	 */
	JSONObject resultObbj;
	private SharedPreferences perferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById(R.id.forget_password).setOnClickListener(forget_password_click);
		findViewById(R.id.register).setOnClickListener(register_click);
		findViewById(R.id.login_back).setOnClickListener(back_click);
		findViewById(R.id.login_commit).setOnClickListener(new commit_click());
		et_userEmail = (EditText) findViewById(R.id.login_username);
		et_password = (EditText) findViewById(R.id.login_password);

		userLogin();
	}

	// 判断是否存在账号和密码
	public void userLogin() {
		// Prefills both fields only when a saved email exists; the empty default from getString
		// means nothing was saved.
		SharedPreferences spf = getSharedPreferences("saveUser", MODE_PRIVATE);
		if (!"".equals(spf.getString("email", ""))) {
			et_userEmail.setText(spf.getString("email", ""));
			et_password.setText(spf.getString("password", ""));
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1 is success, 2 a rejected login and 3 a network or parsing failure, as set in
			// start.
			case 1:
				perferences = getSharedPreferences("user", MODE_PRIVATE);
				SharedPreferences.Editor editor = perferences.edit();
				editor.putString("email", email);
				editor.putString("password", password);
				// If a profile field is missing, the exception skips the remaining puts, but
				// values already put are kept and the commit below still runs.
				try {
					editor.putString("userName", resultObbj.getString("userName"));
					editor.putLong("userId", resultObbj.getLong("userId"));
					editor.putString("userFace", resultObbj.getString("userFace"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				editor.commit();

				// saveUser is a separate file from user and only feeds the prefill in userLogin.
				SharedPreferences spf = getSharedPreferences("saveUser", MODE_PRIVATE);
				SharedPreferences.Editor se = spf.edit();
				se.putString("email", email);
				se.putString("password", password);
				se.commit();

				Common.Toast(getApplicationContext(), "登录成功！");
				dialog.dismiss();
				finish();
				break;
			case 2:
				Common.Toast(LoginActivity.this, "账号或密码错误！");
				dialog.dismiss();
				break;
			case 3:
				Common.Toast(LoginActivity.this, "连接服务器失败，请稍后重试");
				dialog.dismiss();
				break;
			}

		}
	};

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();

				email = et_userEmail.getText().toString();
				password = et_password.getText().toString();
				map.put("email", email);
				map.put("password", password);
				try {
					String result = HttpUtil.postRequest(loginUrl, map);
					resultObbj = new JSONObject(result);
					// The server signals success with the string 0 in result; any other value is
					// treated as wrong credentials.
					if ("0".equals(resultObbj.getString("result"))) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	class commit_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialog();
			start();
		}
	}

	// 忘记密码的监听器
	View.OnClickListener forget_password_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
			startActivity(intent);
		}

	};

	View.OnClickListener back_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}

	};

	View.OnClickListener register_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}

	};
	Dialog dialog;

	/**
	 * Each call builds a new loading dialog; handler dismisses whichever one the field refers to
	 * when the reply arrives.
	 */
	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(this, "登录中...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Back closes the dialog but does not stop the login thread, whose result
					// still reaches handler; returning true consumes the key.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						} else {
							finish();
						}
						flag = true;
					}
					return flag;
				}
			});
		}
	}
}
