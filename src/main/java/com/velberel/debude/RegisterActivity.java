/*
 * Drives the email sign-up screen. The get-code button asks the server for a verification code.
 * The commit button checks the form against that code before posting the registration. Both
 * buttons first show a loading dialog, then run their checks and HTTP POST on a worker thread that
 * sends an outcome number to registerHandler. On the main thread the handler turns each number
 * into a toast, starts the 60-second resend countdown or closes the screen, then dismisses the
 * dialog. The fetched code and the address it was sent to are kept in fields so that commit can
 * compare against them.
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
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册界面
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	private static String REG_USER = "https://server.example/dbd/uReg";
	private static String GETCODE = "http://server.example/dbd/getEmailCode";
	private EditText et_email,et_code,et_password,et_rePassword;
	private Button b_getcode;
	private TimeCount timeCount;
	Dialog dialog;
	
	/**
	 * Upper-cased code from the last successful fetch; it is empty until then, so any non-empty
	 * typed code fails the check at commit with outcome 8.
	 */
	private String code = "";
	/**
	 * Address the code was sent to; commit refuses a different address with outcome 9, so a code
	 * fetched for one email cannot register another.
	 */
	private String email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById(R.id.register_back).setOnClickListener(back_click);
		findViewById(R.id.register_commit).setOnClickListener(commit_click);
		b_getcode = (Button) findViewById(R.id.register_getcode);
		b_getcode.setOnClickListener(getcode_click);
		et_email = (EditText) findViewById(R.id.register_email);
		et_code = (EditText) findViewById(R.id.register_user_code);
		et_password = (EditText) findViewById(R.id.register_password);
		et_rePassword = (EditText) findViewById(R.id.register_repassword);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick no longer changes the button after the screen is
		// destroyed.
		if (timeCount != null)
			timeCount.cancel();
	}

	/**
	 * 返回事件监听
	 */
	View.OnClickListener back_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * 获取验证码监听
	 */
	View.OnClickListener getcode_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The dialog is created before the thread starts because the handler dismisses it
			// after every outcome.
			dialog();
			getCodeThread();
		}
	};
	
	/**
	 * 提交注册监听
	 */
	View.OnClickListener commit_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialog();
			commitThead();
		}
	};
	
	/**
	 * 获取邮箱验证码
	 */	
	public void getCodeThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = registerHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				String user_email = et_email.getText().toString();	
				Pattern regex = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				
				// Blank or whitespace-only input gives outcome 1 without contacting the server.
				if ("".equals(user_email.trim()) || user_email.trim() == null) {	
					msg.what = 1;
				} else {
					if (!regex.matcher(user_email).matches()) {
						msg.what = 2;
					} else {
						try {
							map.put("email", user_email);
							map.put("register_user", "register_user");
							
							String result = HttpUtil
									.postRequest(GETCODE, map);
							JSONObject resultObbj = new JSONObject(result);
							// This exact emailError text means the address is already registered
							// (outcome 3); otherwise the reply's code field is taken as the
							// verification code.
							if("账号存在".equals(resultObbj.getString("emailError"))){
								msg.what = 3;
							} else {
								// Upper-cased because the typed code is upper-cased at commit too,
								// which makes the comparison case-insensitive.
								code = resultObbj.getString("code").toUpperCase();
								email = user_email;
								msg.what = 0;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A network failure, unparseable reply or missing key all become
							// outcome 11.
							msg.what = 11;
						}
					}
				}
				// The message is always sent, so the dialog is always dismissed.
				registerHandler.sendMessage(msg);
			}
		}).start();		
	}
	
	/**
	 * 提交注册
	 */
	public void commitThead(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = registerHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();

				String user_email = et_email.getText().toString();	
				String user_password = et_password.getText().toString();//密码
				String user_rePassword = et_rePassword.getText().toString();//确认密码
				String user_code = et_code.getText().toString().toUpperCase();
				
				Pattern regex = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				
				// Checks run in a fixed order and the first failure wins; for example, an empty
				// password together with a wrong code reports 4, not 8.
				if (null == user_email || "".equals(user_email.trim())) {	
					msg.what = 1;
				} else {
					if (!regex.matcher(user_email).matches()) {
						msg.what = 2;	
					} else if (null == user_password || "".equals(user_password.trim())) {
						msg.what = 4;
					} else if (null == user_rePassword || "".equals(user_rePassword.trim())) {
						msg.what = 5;
					} else if (!user_password.equals(user_rePassword)) {
						msg.what = 6;
					} else if ("".equals(user_code)) {
						msg.what = 7;
					} else if (!code.equals(user_code)) {
						msg.what = 8;
					} else if (!email.equals(user_email)) {
						msg.what = 9;
					} else {
						try {
							map.put("email", user_email);
							map.put("password", user_password);			
							String result = HttpUtil
									.postRequest(REG_USER, map);
							JSONObject resultObbj = new JSONObject(result);
							// Result "2" is reported as already registered and "0" as success; any
							// other value is reported like a connection failure.
							if("2".equals(resultObbj.getString("result"))){
								msg.what = 3;
							} else if("0".equals(resultObbj.getString("result"))){
								msg.what = 10;
							} else {
								msg.what = 11;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 11;
						}
					}
				}
				registerHandler.sendMessage(msg);
			}
		}).start();		
	}

	/**
	 * 处理注册时的各种错误信息
	 */
	Handler registerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Outcome 0 means the code was sent, 1 to 9 are validation errors, 10 means registered
			// and 11 means server failure. Only 0 starts the countdown, which ticks once per
			// second for 60 s.
			switch (msg.what) {
			case 0:
				timeCount = new TimeCount(60000, 1000);
				timeCount.start();
				Common.Toast(getApplicationContext(), "验证码已发送至您的邮箱，请注意查收");
				break;
			case 1:
				Common.Toast(getApplicationContext(), "请先输入邮箱");
				break;
			case 2:
				Common.Toast(getApplicationContext(), "邮箱格式不正确");
				break;
			case 3:
				Common.Toast(getApplicationContext(), "该账号已注册");
				break;
			case 4:
				Common.Toast(getApplicationContext(), "请输入密码");
				break;
			case 5:
				Common.Toast(getApplicationContext(), "请输入确认密码");
				break;
			case 6:
				Common.Toast(getApplicationContext(), "密码不一致，请重新输入");
				break;
			case 7:
				Common.Toast(getApplicationContext(), "请输入验证码");
				break;
			case 8:
				Common.Toast(getApplicationContext(), "验证码错误");
				break;
			case 9:
				Common.Toast(getApplicationContext(), "该邮箱未获取验证码，请先获取邮箱验证码");
				break;
			case 10:
				Common.Toast(getApplicationContext(), "账号注册成功");
				finish();
				break;
			case 11:
				Common.Toast(getApplicationContext(), "连接服务器失败，请稍后重试");
				break;
				
			}
			// Runs after every outcome, including numbers that have no case.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		};
	};
	
	/**
	 * 发送验证码发送成功后替换掉原来的按钮并显示倒计时
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Called from case 0 with 60000 ms in total and one tick every 1000 ms.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			b_getcode.setTextSize(14);
			// Shows whole seconds left; for example, 59999 ms shows 59. The button stays
			// unclickable until onFinish restores it.
			b_getcode.setText(millisUntilFinished / 1000 + "秒后重新发送");
			b_getcode.setClickable(false);
			b_getcode.setBackgroundResource(R.drawable.button_comment_hs);
		
		}
		@Override
		public void onFinish() {
			b_getcode.setText("获取验证码");
			b_getcode.setBackgroundResource(R.color.white);
			b_getcode.setClickable(true);
		}
	}
	
	/**
	 * Each call creates a new dialog and replaces the field, so the handler dismisses the most
	 * recent one. While it shows, the back key dismisses it; otherwise back closes the screen.
	 * Either way the key is consumed.
	 */
	public void dialog(){
		dialog = DialogUtil.createLoadingDialog(RegisterActivity.this, "请稍等...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent event) {
					boolean isBack = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {

						if (null != dialog && dialog.isShowing()) {
							dialog.dismiss();
						} else {
							finish();
						}
						isBack = true;
					}
					return isBack;
				}
			});
		}
	}
}
