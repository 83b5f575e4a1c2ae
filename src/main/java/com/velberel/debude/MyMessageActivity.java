/*
 * Shows the messages layout with a back control that finishes the activity. It loads no data of
 * its own.
 */
package com.velberel.debude;

import android.os.Bundle;
import android.view.View;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		findViewById(R.id.my_message_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
