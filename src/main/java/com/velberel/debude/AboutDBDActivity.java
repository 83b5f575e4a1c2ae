/*
 * Shows an about screen for the app. onCreate binds the views, shows a loading dialog and starts a
 * worker thread. The worker downloads a version XML, parses it into hashMap, and posts message 1
 * on success or 2 on any exception. The handler then fills the version and description views or
 * shows a failure toast. It dismisses the dialog in every case.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;

import java.io.InputStream;
import java.util.HashMap;

/**
 *	Intro:关于嘚不嘚客户端
 */
@SuppressLint("HandlerLeak")
public class AboutDBDActivity extends BaseActivity {

	private TextView tv_version, tv_content;
	Dialog dialog;
	View.OnClickListener back_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	private HashMap<String, String> hashMap;

	/**
	 * Created on the UI thread when the activity is built, so the worker's messages are handled on
	 * that thread, where the views may be changed.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The keys verson and describe come from the parsed XML. Each pipe in the
				// description becomes a line break, so a|b shows as two lines.
				tv_version.setText("V" + hashMap.get("verson"));
				tv_content.setText(hashMap.get("describe").replace("|", "\n"));
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				Common.Toast(AboutDBDActivity.this, "获取嘚不嘚信息失败，请稍后重试");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;

			default:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_dbd);
		findViewById(R.id.about_dbd_back).setOnClickListener(back_click);
		tv_version = (TextView) findViewById(R.id.tv_about_version);
		tv_content = (TextView) findViewById(R.id.tv_about_update_content);
		dialog();
		getVersionInfo();

	}

	public void getVersionInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Obtained before the request so the finally block can always send it, with what
				// set to 1 on success or 2 on failure.
				Message msg = handler.obtainMessage();
				try {
					InputStream is = HttpUtil
							.getrequest(
									"http://out.vendor.example/dbd/resource/version/version.xml")
							.getContent();
					// The inner finally closes the stream even when parsing throws. That exception
					// then reaches the outer catch and sets what to 2.
					try {
						hashMap = Common.parseXml(is);
					} finally {
						is.close();
					}
					msg.what = 1;
				} catch (Exception e) {
					msg.what = 2;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}

			}
		}).start();

	}

	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(this, "努力加载中...");

		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Back while the loading dialog is showing only dismisses the dialog and keeps
					// the activity open.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						} else {
							finish();
						}
						return true;
					}
					return false;
				}
			});
		}

	}
}
