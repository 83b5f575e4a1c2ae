/*
 * Starts MainActivity and checks the home feed: 12 rows with "夏日来信" first and 4 banner pages. It
 * then checks that each bottom tab shows its own page and hides the others, that the publish tab
 * starts PublishActivity, and that one back press only shows a toast.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsTheHomeFeed() {
		// app() has to be the app's own Application subclass, not a plain one.
		assertTrue(app() instanceof Application);
		MainActivity main = start(MainActivity.class);
		ListView list = list(main, R.id.home_program_card_ListView, 2);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("夏日来信", ((TextView) row(list, 0).findViewById(R.id.tv_program_title)).getText().toString());
		assertEquals(4, ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount());

		// Each tab click is checked by visibility: the page it opens is shown and the previous one
		// is not.
		click(main, R.id.ll_comment);
		assertTrue(main.findViewById(R.id.vp_comment).isShown());
		assertFalse(list.isShown());
		click(main, R.id.ll_program);
		assertTrue(main.findViewById(R.id.vp_program).isShown());
		assertFalse(main.findViewById(R.id.vp_comment).isShown());
		click(main, R.id.ll_mine);
		assertTrue(main.findViewById(R.id.lrt_user_name).isShown());
		click(main, R.id.ll_home);
		assertTrue(list.isShown());

		click(main, R.id.ll_publish);
		assertEquals(PublishActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// After one back key press the activity is not finishing; only the exit-hint toast
		// appears.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出嘚不嘚", toast());
		assertFalse(main.isFinishing());
	}
}
