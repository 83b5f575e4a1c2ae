/*
 * Edits the user's name. The field starts with the name passed in the "userName" extra. Saving an
 * unchanged name just closes the screen; a new name shows a loading dialog and is posted with the
 * stored userId. insertThead turns the reply into an outcome number sent to hanlde. On success
 * hanlde writes the name to the "user" preferences and closes; on failure it toasts and closes; on
 * a taken name it toasts and stays open.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateUserNameActivity extends BaseActivity {
	private EditText et_content;
	private static final String INSERT_URL = "http://server.example/dbd/updateUserName";
	Dialog dialog;
	/**
	 * Name received from the caller; it is compared on save so that an unchanged name skips the
	 * request.
	 */
	private String intent_userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_username);
		findViewById(R.id.iv_update_username_back).setOnClickListener(back_click);
		findViewById(R.id.tv_update_usrname_save).setOnClickListener(save_click);
		
		et_content = (EditText) findViewById(R.id.et_input_username);
		intent_userName = getIntent().getStringExtra("userName");
		et_content.setText(intent_userName);
	}
	
	//返回
	View.OnClickListener back_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	//保存
	
	View.OnClickListener save_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Empty text is rejected before the unchanged-name check.
			if ("".equals(et_content.getText().toString()) || et_content.getText() == null){
				Common.Toast(getApplicationContext(), "请输入用户名");
			}else if(intent_userName.equals(et_content.getText().toString())){
				finish();
			}else{
				// The dialog is shown before insertThead because hanlde is the only place that
				// dismisses it.
				dialog();
				insertThead();
			}
			
		}
	};
	
	
	/**
	 * Outcome 3 leaves the screen open so another name can be tried; 1 and 2 both close it.
	 */
	Handler hanlde = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}					
					SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
					SharedPreferences.Editor editor = spf.edit();
					// Saves the text still in the field, which is the name just submitted, so the
					// saved name matches what the server accepted.
					editor.putString("userName", et_content.getText().toString());
					// commit writes synchronously, so the value is stored before finish.
					editor.commit();
					finish();
					break;
				case 2:
					Common.Toast(getApplicationContext(), "数据提交失败，请稍后重试");
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					finish();
					break;
				case 3:
					Common.Toast(getApplicationContext(), "该用户名已存在");
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * Runs on the thread that calls it and posts the request itself. The finally block sends
	 * exactly one message to hanlde whatever the request does.
	 */
	public void insertThead(){
		Message msg = hanlde.obtainMessage();
		String content = et_content.getText().toString();
		SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", content);
		// userId is 0 when none is stored.
		map.put("userId", spf.getLong("userId",0));
		
		try {
			String conResult = HttpUtil.postRequest(INSERT_URL, map);
			JSONObject jObject = new JSONObject(conResult);
			
				// Only this exact result text means the name is taken; any other reply is treated
				// as success.
				if("用户名已存在".equals(jObject.getString("result"))){
					msg.what = 3;
				}else{
					msg.what = 1;
				}
				
		} catch (Exception e) {
			// Any exception, including an unparseable reply or a missing result key, gives outcome
			// 2, which closes the screen.
			msg.what = 2;
			e.printStackTrace();
		}finally{
			hanlde.sendMessage(msg);
		}
		
	}


	
	/**
	 * Creates a new dialog on every call and stores it in the field that hanlde dismisses. The
	 * back key dismisses a showing dialog and otherwise closes the screen; the key is consumed
	 * either way.
	 */
	public void dialog(){
		dialog = DialogUtil.createLoadingDialog(UpdateUserNameActivity.this, "数据提交中，请稍等...");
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
