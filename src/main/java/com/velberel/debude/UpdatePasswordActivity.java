/*
 * Lets a signed-in user change their password. On commit it checks the old, new and repeated
 * password fields in order and toasts the first problem. It then posts the stored email with the
 * old and new passwords and decides success from the pwdError field of the JSON reply. The forget
 * link opens FindPasswordActivity.
 */
package com.velberel.debude;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {
	private EditText et_oldpwd ,et_pwd, et_repwd;
	private static String UPDATE_PASSWORD = "https://server.example/dbd/updatePassword";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		findViewById(R.id.update_password_back).setOnClickListener(back_click);
		et_oldpwd = (EditText) findViewById(R.id.update_old_password);
		et_pwd = (EditText) findViewById(R.id.update_new_password);
		et_repwd = (EditText) findViewById(R.id.update_re_password);
		findViewById(R.id.update_password_commit).setOnClickListener(commit_click);
		findViewById(R.id.forget_text).setOnClickListener(forget_click);
	}
	
	//返回
	View.OnClickListener back_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	//提交新密码
	View.OnClickListener commit_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Map<String, Object> map = new HashMap<String, Object>();
				// The email is read from the "user" preferences; if none is stored it is an empty
				// string and is still sent.
				SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
				String user_email = spf.getString("email", "");				
				String user_pwd = et_pwd.getText().toString();
				String user_repwd = et_repwd.getText().toString();
				String user_oldpwd = et_oldpwd.getText().toString();
				// Whitespace-only fields count as empty, and the first failing field is the only
				// one reported.
				if ("".equals(user_oldpwd.trim()) || user_oldpwd == null) {	
			        Common.Toast(getApplicationContext(), "请输入旧密码");
				} else if ("".equals(user_pwd.trim()) || user_pwd == null) {	
			        Common.Toast(getApplicationContext(), "请输入新密码");
				} else if ("".equals(user_repwd.trim()) || user_repwd == null) {	
			        Common.Toast(getApplicationContext(), "请输入确认密码");
				} else if (!user_pwd.equals(user_repwd)) {	
			        Common.Toast(getApplicationContext(), "两次输入的密码不一致，请重新输入");
				} else {
					try {
						map.put("email", user_email);
						map.put("oldPassword", user_oldpwd);
						map.put("password", user_pwd);		    			
						// The request is made directly in this listener, and its reply alone
						// decides which toast appears.
						String result = HttpUtil
								.postRequest(UPDATE_PASSWORD, map);
						JSONObject resultObbj = new JSONObject(result);
						// Only pwdError equal to "no" counts as success and closes the screen; any
						// other value is reported as a wrong old password.
						if("no".equals(resultObbj.getString("pwdError"))){
				        Common.Toast(getApplicationContext(), "密码修改成功，请谨记修改后的密码");	
						finish();
						} else {
						 Common.Toast(getApplicationContext(), "旧密码错误，密码修改失败");		
						}
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    			Common.Toast(getApplicationContext(), "连接服务器失败，请稍后重试");
			    		}
					} 	
			 }
	};
	
	 //忘记密码？
	 View.OnClickListener forget_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UpdatePasswordActivity.this,FindPasswordActivity.class);
	        startActivity(intent);
		}
	};
}
