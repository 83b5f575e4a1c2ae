/*
 * Opens MyMessageActivity from the message icon on the mine tab and checks that its back button
 * finishes it. It then taps the second movie tile and checks that VideoActivity gets and shows
 * program 102.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class ScreensTest extends AppTest {

	@Test
	public void messageAndVideoScreensOpenFromIconsAndTiles() {
		// This test runs as stub user 2.
		login("chen@dbd.example", "chen123", "陈八卦", 2);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_mine);
		click(main, R.id.iv_mine_message);
		// The message screen is started with the intent MainActivity itself started.
		MyMessageActivity messages = start(MyMessageActivity.class, nextStarted(main));
		click(messages, R.id.my_message_back);
		assertTrue(messages.isFinishing());

		click(main, R.id.ll_program);
		GridView grid = (GridView) main.findViewById(R.id.sv_gv_program);
		await("programs", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// A null view at position 1 is enough here; the click goes by position.
		grid.performItemClick(null, 1, 0);
		Intent tile = nextStarted(main);
		assertEquals(102L, tile.getLongExtra("programId", 0));
		VideoActivity video = start(VideoActivity.class, tile);
		assertTrue(((TextView) video.findViewById(R.id.tv_video_program)).getText().toString().contains("102"));
	}
}
