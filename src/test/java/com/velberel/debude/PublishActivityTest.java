/*
 * Posts a review card and a gossip card through PublishActivity against the stub server. Each
 * empty required field is named in a toast, the rating is set by touching the bar, and an image is
 * picked through a started activity's result. The posted card's fields and its uploaded image are
 * then checked in stub state and over HTTP. The second test gives UploadService an unreachable URL
 * and checks that its handler receives UPLOAD_FAIL.
 */
package com.velberel.debude;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;

import com.velberel.debude.utils.Bimp;
import com.velberel.debude.utils.UploadService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

import stubserver.StubServer;

public class PublishActivityTest extends AppTest {

	@Test
	public void emptyFieldsAreNamedAndReviewAndGossipArePosted() throws Exception {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		// tempSelectBitmap is a static list, so it is emptied before the screen starts to keep the
		// picked images to this post.
		Bimp.tempSelectBitmap.clear();
		PublishActivity a = start(PublishActivity.class);
		click(a, R.id.publish_commit);
		assertEquals("请输入影片名称", toast());
		type(a, R.id.publish_progran_name, "星际远航");
		click(a, R.id.publish_commit);
		assertEquals("请输选择评分", toast());
		RatingBar bar = (RatingBar) a.findViewById(R.id.publish_progran_score);
		// x is 80% across the bar's content width; for example, width 200 with 10 padding each
		// side gives 10 + 0.8 * 180 = 154.
		float x = bar.getPaddingLeft() + 0.8f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		// A down and an up event at x set the rating.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
		}
		click(a, R.id.publish_commit);
		assertEquals("请输入帖子名称", toast());
		type(a, R.id.publish_progran_card, "星际远航影评");
		click(a, R.id.publish_commit);
		assertEquals("请输入帖子内容", toast());
		type(a, R.id.publish_progran_content, "震撼");

		// The picked URI has to point at a real file, so a stub image is copied into a temp
		// directory.
		File png = Files.createTempDirectory("pick").resolve("pick.png").toFile();
		Files.copy(Paths.get("stubs/resource/img/a.png"), png.toPath());
		GridView images = (GridView) ((View) bar.getParent()).findViewById(R.id.publish_images);
		images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
		// Clicking tile 0 starts a picker, and its intent is answered with RESULT_OK and the
		// file's URI.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		click(a, R.id.publish_commit);
		await("review posted", a::isFinishing);
		// The review lands at index 12 of the stub cards, and its image is served under card path
		// 13.
		StubServer.Card c = StubServer.state.cards.get(12);
		assertEquals("星际远航影评", c.cardname);
		assertEquals(1, c.category);
		// The stored score is the rating times two, rounded; 4 stars give 8.
		assertEquals(Math.round(bar.getRating() * 2), c.score);
		assertTrue(c.score > 0);
		assertEquals(101, c.programId);
		assertEquals("[pick.png]", c.images.toString());
		// Reading the image back over HTTP and comparing bytes checks the whole upload, not only
		// the file name.
		byte[] served = new URL("http://backend.example/dbd/resource/onlineImgs/cardImgs/13/pick.png").openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(png.toPath()), served);
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		PublishActivity g = start(PublishActivity.class);
		click(g, R.id.publish_gossip);
		type(g, R.id.publish_gossip_card, "片场趣事");
		type(g, R.id.publish_gossip_content, "导演请吃饭");
		// A failing post shows its toast and keeps the screen open; the retry then posts the
		// gossip at index 13 with category 0, where the review had 1.
		StubServer.failing = true;
		click(g, R.id.publish_commit);
		await("failure shown", () -> "发帖失败，请稍后重试".equals(toast()));
		assertFalse(g.isFinishing());
		StubServer.failing = false;
		click(g, R.id.publish_commit);
		await("gossip posted", g::isFinishing);
		c = StubServer.state.cards.get(13);
		assertEquals("片场趣事", c.cardname);
		assertEquals(0, c.category);
		assertEquals("发帖成功", toast());
	}

	@Test
	public void anUnreachableServerIsReportedAsAFailedUpload() {
		// The one-element array lets the anonymous handler store the message code for the
		// assertion after idle().
		int[] what = { 0 };
		new UploadService(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		}).uploadFileToServer(Map.of("user_id", "1", "score", "0", "categoryname", "八卦", "cardContent", "导演请吃饭",
				"cardName", "片场趣事", "programTitle", ""), new ArrayList<File>(), "http://app.example:1/dbd/sendCArd");
		// Port 1 is unreachable, and idle() lets the failure message reach the main-looper
		// handler.
		idle();
		assertEquals(UploadService.UPLOAD_FAIL, what[0]);
	}
}
