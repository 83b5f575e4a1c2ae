/*
 * Shows the program id passed in the programId extra, or 0 when the extra is missing. A back
 * control finishes the activity.
 */
package com.velberel.debude;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 节目页：显示打开它的节目（programId）
 */
public class VideoActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		findViewById(R.id.video_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_video_program)).setText("节目编号：" + getIntent().getLongExtra("programId", 0));
	}
}
