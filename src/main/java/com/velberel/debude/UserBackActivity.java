/*
 * Screen where a user types feedback and submits it. Submit first checks the stored "userId" in
 * the "user" preferences, where 0 means not logged in and opens LoginActivity. Empty input only
 * shows a toast. Otherwise a loading dialog is shown and insertThead posts the content and user
 * id, reading "result" from the JSON reply. The outcome comes back through the Handler as code 1
 * or 2, which dismisses the dialog and shows a toast.
 */
package com.velberel.debude;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * 用户反馈
 */
public class UserBackActivity extends BaseActivity {
	private EditText et_content;
	/**
	 * Shared by dialog(), the Handler and the key listener; it is replaced with a new dialog on
	 * every submit.
	 */
	Dialog dialog;
	private static final String INSERT_URL = "http://out.velberel.com/dbd/insertFeedBack";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userback);

		findViewById(R.id.feed_back).setOnClickListener(back_click);
		findViewById(R.id.iv_feed_message).setOnClickListener(message_click);
		findViewById(R.id.bt_feed_commit).setOnClickListener(commit_click);
		et_content = (EditText) findViewById(R.id.et_feed);
	}

	View.OnClickListener back_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserBackActivity.this.finish();
		}
	};
	

	View.OnClickListener message_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserBackActivity.this,
					MyMessageActivity.class);
			UserBackActivity.this.startActivity(intent);
		}
	};

	View.OnClickListener commit_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences spf = getSharedPreferences("user", Context.MODE_PRIVATE);
			if (spf.getLong("userId", 0l) == 0l) {
				Intent intent = new Intent(UserBackActivity.this, LoginActivity.class);
				UserBackActivity.this.startActivity(intent);
			} else {
				if ( ! "".equals(et_content.getText().toString()) && et_content.getText() != null) {
					// The dialog is created before the request so the Handler has something to
					// dismiss when the result arrives.
					UserBackActivity.this.dialog();
					UserBackActivity.this.insertThead();
				} else {
					Common.Toast(UserBackActivity.this.getApplicationContext(), "请输入反馈内容");
				}
			}
		}
	};

	/**
	 * Message code 1 means the server answered "success"; 2 covers every other reply and any
	 * exception.
	 */
	Handler hanlde = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 成功
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Common.Toast(getApplicationContext(), "数据提交成功");
				// Input is cleared only on success, so after a failure the text is kept for
				// another try.
				et_content.setText("");
				break;
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Common.Toast(getApplicationContext(), "数据提交失败，请稍后重试");
				break;
			default:
				break;
			}
		}
	};

	/***
	 * 添加到用户反馈
	 */
	public void insertThead() {
		Message msg = hanlde.obtainMessage();
		String content = et_content.getText().toString();
		SharedPreferences spf = getSharedPreferences("user", Context.MODE_PRIVATE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("userId", spf.getLong("userId", 0l));
		try {
			// A network error, unparsable JSON or a missing "result" key all throw and fall to the
			// failure code.
			JSONObject object = new JSONObject(HttpUtil.postRequest(INSERT_URL, map));
			if ("success".equals(object.getString("result"))) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
		} catch (Exception e) {
			msg.what = 2;
			e.printStackTrace();
		} finally {
			// Sending in finally means exactly one message goes out on every path, so the loading
			// dialog is dismissed in both outcomes.
			hanlde.sendMessage(msg);
		}
	}

	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(this, "数据提交中，请稍等...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Back while the dialog is showing only dismisses it; the key is consumed
					// either way, and other keys return false so default handling continues.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (UserBackActivity.this.dialog != null && UserBackActivity.this.dialog.isShowing()) {
							UserBackActivity.this.dialog.dismiss();
						} else {
							UserBackActivity.this.finish();
						}
						flag = true;
					}
					return flag;
				}
			});
		}
	}
}
