/*
 * Drives MainActivity's home feed against the stub server. The feed list pages in by load-more and
 * is reset by a pull to refresh. Banner pages and list rows start VideoActivity or
 * CardDetailActivity with ids taken from the stub data. The first test destroys the activity at
 * two points and checks that nothing left running moves the banner pager afterwards.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class HomeFragmentTest extends AppTest {

	@Test
	public void leavingBeforeTheLoadEndsOrAfterTheBannersStartIsQuiet() throws InterruptedException {
		// This activity is destroyed right after setup, before its feed can arrive, so any late
		// answer must find nothing to fill.
		ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).setup();
		early.destroy();
		idle();

		ActivityController<MainActivity> late = Robolectric.buildActivity(MainActivity.class).setup();
		// The second activity waits for the list before it is destroyed, so the banners have
		// already started.
		list(late.get(), R.id.home_program_card_ListView, 2);
		ViewPager banners = (ViewPager) late.get().findViewById(R.id.vp);
		late.destroy();
		// The 1.5 second sleep gives any banner timer time to fire after destroy; the pager still
		// on item 0 shows that none moved it.
		Thread.sleep(1500);
		idle();
		assertEquals(0, banners.getCurrentItem());
	}

	@Test
	public void pagesRefreshesAndOpensCardsProgramsAndBanners() {
		MainActivity main = start(MainActivity.class);
		ListView list = list(main, R.id.home_program_card_ListView, 2);
		((ViewPager) main.findViewById(R.id.vp)).getChildAt(0).performClick();
		// The first banner page carries program 101.
		Intent banner = nextStarted(main);
		assertEquals(VideoActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals(101, banner.getLongExtra("programId", 0));
		loadMore(list);
		workers();
		layout(list);
		// The first load gives 12 rows (see MainActivityTest), and one more page brings the count
		// to 14.
		await("page 2", () -> list.getAdapter().getCount() == 14);
		TextView hint = loadMore(list);
		// A further load-more gives only the end-of-list hint, and the count stays at 14.
		await("the end", () -> "没有更多了".equals(hint.getText().toString()));
		assertEquals(14, list.getAdapter().getCount());

		// Renaming the stub card at index 10 before the pull proves the refresh fetches again
		// rather than reusing rows: afterwards row 1 shows the new name, the list is back to 12
		// rows and the hint reads "查看更多" again.
		StubServer.state.cards.get(10).cardname = "夏日重映";
		pull(list);
		workers();
		layout(list);
		await("refresh", () -> list.getAdapter().getCount() == 12);
		assertEquals("夏日重映", ((TextView) row(list, 1).findViewById(R.id.card_name)).getText().toString());
		assertEquals("查看更多", hint.getText().toString());

		row(list, 1).findViewById(R.id.rl_card).performClick();
		Intent card = nextStarted(main);
		assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
		// Row 1 holds the card with id 11, so its click sends cardId 11.
		assertEquals(11, card.getIntExtra("cardId", 0));
		// Clicking the program area of row 0, not the card area, opens the video for program 103.
		row(list, 0).findViewById(R.id.rf_program_card).performClick();
		Intent program = nextStarted(main);
		assertEquals(VideoActivity.class.getName(), program.getComponent().getClassName());
		assertEquals(103, program.getLongExtra("programId", 0));
	}
}
