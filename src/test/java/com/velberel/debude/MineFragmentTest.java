/*
 * Exercises the mine tab of MainActivity. While logged in, each item opens its own screen and the
 * user's name is shown. After exit, the stored email is cleared and most items open LoginActivity
 * instead. The second test counts live Volley threads to check that the face image's request queue
 * is stopped when its view is rebuilt or a new face replaces it.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.velberel.debude.fragment.MineFragment;

import org.junit.Test;

public class MineFragmentTest extends AppTest {

	/**
	 * opened() clicks these ids in this order, and the expected strings name one activity per id
	 * in the same order.
	 */
	private static final int[] ITEMS = { R.id.lr_user_face, R.id.button_mycard, R.id.button_myrelevant,
			R.id.button_myhistory, R.id.button_mysetting, R.id.button_myfeedback, R.id.iv_mine_message };

	/**
	 * Clicks every item and joins the short class names of the started activities with dots
	 * removed, each followed by one space. For example ".SettingActivity" becomes "SettingActivity
	 * ", so the result always ends in a space.
	 */
	private static String opened(MainActivity main) {
		String s = "";
		for (int id : ITEMS) {
			click(main, id);
			s += nextStarted(main).getComponent().getShortClassName().replace(".", "") + " ";
		}
		return s;
	}

	@Test
	public void itemsOpenTheirScreensLoggedInAndLoginLoggedOut() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_mine);
		TextView name = (TextView) main.findViewById(R.id.lrt_user_name);
		assertEquals("林小影", name.getText().toString());
		assertEquals("SettingActivity MyCardActivity MyRelevantActivity HistoryActivity SettingActivity "
				+ "UserBackActivity MyMessageActivity ", opened(main));

		click(main, R.id.button_exit);
		assertEquals("账号已成功退出！", toast());
		assertEquals("点击登录", name.getText().toString());
		assertEquals("", main.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("email", ""));
		// Logged out, every item but the fifth (button_mysetting) opens LoginActivity, and the
		// settings item still opens SettingActivity.
		assertEquals("LoginActivity LoginActivity LoginActivity LoginActivity SettingActivity LoginActivity "
				+ "LoginActivity ", opened(main));
	}

	/**
	 * Counts alive threads whose class is in com.android.volley. A started request queue shows up
	 * here through its dispatcher threads.
	 */
	private static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
	}

	/** The face's request queue stops when its view goes, and when a new face takes a new queue. */
	@Test
	public void faceQueueStopsWhenItsViewGoesOrAnotherReplacesIt() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_mine);
		// The count once the tab is shown is the baseline, and each later wait expects the count
		// to come back to it.
		long live = volleyThreads();
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment mine = fm.findFragmentById(R.id.fl_content);
		// Rebuilding the fragment's view must stop the queue tied to the old view.
		recreateView(fm, mine);
		await("queue of the old view stopped", () -> volleyThreads() == live);
		// With updateFace set, exiting brings in a new face with its own queue, and the older one
		// must stop.
		MineFragment.updateFace = true;
		click(main, R.id.button_exit);
		await("old queue stopped", () -> volleyThreads() == live);
	}
}
