/*
 * Lets a user reset a forgotten password in two server round trips: first requesting an emailed
 * verification code, then submitting a new password once the code matches. Each button shows a
 * loading dialog and starts a worker thread. That thread reads the form, calls the server through
 * HttpUtil and sends one result code to findpwdHandler, which shows a toast on the main thread and
 * dismisses the dialog. The returned code and the email it was sent to are kept in fields between
 * the two steps. A 60-second countdown on the code button blocks repeat requests.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FindPasswordActivity extends BaseActivity {
	private EditText et_email, et_pwd, et_repwd, et_code;
	private Button bt_code;
	private TimeCount timeCount;
	/**
	 * Holds the upper-cased code returned by the last successful code request; commitThead
	 * compares the typed code against it.
	 */
	private String emailCode = "code";
	private static String GETCODE = "http://service.example/dbd/getEmailCode";
	private static String UPDATE_PASSWORD = "https://service.example/dbd/updatePassword";
	/**
	 * Set only when a code request succeeds, so commitThead can reject a submission whose email
	 * differs from the one the code was sent to.
	 */
	private String email;

	// 消息类型
	private static final int GETCODE_SUCCESS = 0;
	/**
	 * Result codes carried in Message.what from the worker threads to findpwdHandler; each one
	 * maps to one toast in handleMessage.
	 */
	private static final int GETCODE_ERROR_NULL = 1;
	private static final int GETCODE_ERROR_NOEMAIL = 2;
	private static final int PASSWORD_ERROR_NO = 3;
	private static final int REPASS_ERROR_NO = 4;
	private static final int PASS_NOT_EQUAL = 5;
	private static final int EMAIL_CODE_ERROR = 6;
	private static final int EMAIL_CODE_ERROR_STATE = 7;
	private static final int PASS_SUCCESS = 8;
	private static final int USER_ERROR = 9;
	private static final int EMAIL_ERROR = 10;
	private static final int NET_ERROR = 11;

	// 按钮提交按钮监听器
	View.OnClickListener commit_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is shown before the thread starts; findpwdHandler dismisses it after any
			// result arrives.
			dialog();
			commitThead();
		};

	};

	// 获取验证码按钮监听器
	View.OnClickListener code_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog();
			getCodeThread();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);

		findViewById(R.id.findpassword_back).setOnClickListener(back_click);
		bt_code = (Button) findViewById(R.id.find_code);
		et_email = (EditText) findViewById(R.id.f_user_email);
		et_pwd = (EditText) findViewById(R.id.f_user_password);
		et_repwd = (EditText) findViewById(R.id.f_user_repassword);
		et_code = (EditText) findViewById(R.id.f_user_code);

		bt_code.setOnClickListener(code_click);
		findViewById(R.id.find_commit).setOnClickListener(commit_click);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from updating bt_code after the activity is gone; the timer is
		// null until a code request has succeeded.
		if (timeCount != null)
			timeCount.cancel();
	}

	// 获取验证码子线程
	public void getCodeThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message is filled on this worker thread and handed to the handler, because
				// toasts and the countdown must run on the main thread.
				Message msg = findpwdHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				String user_email = et_email.getText().toString();
				// A blank or whitespace-only email is rejected before any network call is made.
				if ("".equals(user_email.trim()) || user_email.trim() == null) {
					msg.what = GETCODE_ERROR_NULL;
				} else {
					map.put("email", user_email);
					map.put("findpwd", "findpwd");
					try {
						// Any network or JSON failure, including a missing field in the reply,
						// lands in the catch below and reports NET_ERROR.
						JSONObject resultObbj = new JSONObject(HttpUtil.postRequest(GETCODE, map));
						if ("账号不存在".equals(resultObbj.getString("emailError"))) {
							msg.what = GETCODE_ERROR_NOEMAIL;
						} else {
							email = user_email;
							// Upper-casing here and on the typed code makes the check
							// case-insensitive: a server code of a1b2 and an input of A1b2 both
							// become A1B2.
							emailCode = resultObbj.getString("code").toUpperCase();
							msg.what = GETCODE_SUCCESS;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = NET_ERROR;
					}
				}
				findpwdHandler.sendMessage(msg);
			}

		}).start();
	}

	// 提交修改密码
	public void commitThead() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = findpwdHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				String user_email = et_email.getText().toString();
				String user_pwd = et_pwd.getText().toString();
				String user_repwd = et_repwd.getText().toString();
				String user_code = et_code.getText().toString().toUpperCase();

				// Checks run in order and the first failure decides the message, so an empty email
				// is reported before a password mismatch.
				if ("".equals(user_email.trim()) || user_email == null) {
					msg.what = EMAIL_ERROR;
				} else if ("".equals(user_pwd.trim()) || user_pwd == null) {
					msg.what = PASSWORD_ERROR_NO;
				} else if ("".equals(user_repwd.trim()) || user_repwd == null) {
					msg.what = REPASS_ERROR_NO;
				} else if (!user_pwd.equals(user_repwd)) {
					msg.what = PASS_NOT_EQUAL;
				} else if (!emailCode.equals(user_code)) {
					msg.what = EMAIL_CODE_ERROR;
				} else if (!email.equals(user_email)) {
					// Reached when the code matched but the email field was changed after the code
					// was requested.
					msg.what = EMAIL_CODE_ERROR_STATE;
				} else {
					try {
						map.put("email", user_email);
						map.put("password", user_pwd);
						// Only the email and the new password are sent, since the code was already
						// checked locally; any state other than success reports USER_ERROR.
						JSONObject resultObbj = new JSONObject(HttpUtil.postRequest(UPDATE_PASSWORD, map));
						if ("success".equals(resultObbj.getString("state"))) {
							msg.what = PASS_SUCCESS;
						} else {
							msg.what = USER_ERROR;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = NET_ERROR;
					}
				}
				findpwdHandler.sendMessage(msg);
			}
		}).start();
	}

	// 处理信息
	Handler findpwdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETCODE_SUCCESS:
				// Runs for 60000 ms in steps of 1000 ms, so onTick fires about once a second and
				// the button stays disabled until onFinish.
				timeCount = new TimeCount(60000, 1000);// 倒计时
				timeCount.start();// 开始计时
				Common.Toast(getApplicationContext(), "验证码已发送至您的邮箱，请注意查收");
				break;
			case GETCODE_ERROR_NOEMAIL:
				Common.Toast(getApplicationContext(), "账号不存在");
				break;
			case GETCODE_ERROR_NULL:
				Common.Toast(getApplicationContext(), "请输入邮箱账号");
				break;
			case EMAIL_ERROR:
				Common.Toast(getApplicationContext(), "请输入邮箱账号");
				break;
			case PASSWORD_ERROR_NO:
				Common.Toast(getApplicationContext(), "请输入密码");
				break;
			case REPASS_ERROR_NO:
				Common.Toast(getApplicationContext(), "请输入确认密码");
				break;
			case PASS_NOT_EQUAL:
				Common.Toast(getApplicationContext(), "两次输入的密码不一致，请重新输入");
				break;
			case EMAIL_CODE_ERROR:
				Common.Toast(getApplicationContext(), "验证码错误");
				break;
			case EMAIL_CODE_ERROR_STATE:
				Common.Toast(getApplicationContext(), "该邮箱未获取验证码，请先获取邮箱验证码");
				break;
			case PASS_SUCCESS:
				Common.Toast(getApplicationContext(), "密码修改成功，请谨记修改后的密码！");
				finish();
				break;
			case USER_ERROR:
				Common.Toast(getApplicationContext(), "用户不存在");
				break;
			case NET_ERROR:
				Common.Toast(getApplicationContext(), "连接服务器失败，请稍后重试");
				break;
			}
			// Runs after every case, so the loading dialog closes whatever the outcome.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	class TimeCount extends CountDownTimer {// 计数器内部类
		public TimeCount(long millisInFuture, long countDownInterval) {// 构造方法（总时长,计时的时间间隔）
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 重写计时中的方法
			bt_code.setTextSize(14);
			// Integer division gives whole seconds, e.g. 42500 ms left shows 42.
			bt_code.setText(millisUntilFinished / 1000 + "秒后重新发送");// 设置倒计时显示更改信息
			bt_code.setClickable(false);// 在计时时不可点击
			bt_code.setBackgroundResource(R.drawable.button_comment_hs);// 设置按钮颜色淡灰色
		}

		@Override
		public void onFinish() {// 重写计时结束方法
			bt_code.setText("获取验证码");
			bt_code.setBackgroundResource(R.color.white);
			// Re-enabling the button lets code_click start a new request.
			bt_code.setClickable(true);// 计时完毕，按钮恢复点击事件
		}
	}

	View.OnClickListener back_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		};
	};
	Dialog dialog;

	public void dialog() {
		// A fresh dialog is created on every call and replaces the field, so handleMessage
		// dismisses the most recent one.
		dialog = DialogUtil.createLoadingDialog(this, "请稍等...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Back only closes the dialog and leaves the worker thread running, whose
					// result still reaches the handler; returning true consumes the key.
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
