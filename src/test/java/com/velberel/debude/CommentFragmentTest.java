/*
 * Tests the comment tab of MainActivity. Its hot, program and gossip lists load when shown, page
 * and refresh from the server, and send likes from workers. Its settings menu opens the history,
 * settings and feedback screens.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.velberel.debude.entity.Card;

import org.junit.Test;

import stubserver.StubServer;

public class CommentFragmentTest extends AppTest {

	/**
	 * Opens the popup from the settings icon, clicks one item and returns the class of the
	 * activity it started.
	 */
	private static String menu(MainActivity main, int item) {
		click(main, R.id.iv_comment_setting);
		shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void refreshesChangeTheListsOnTheMainThreadAndAFailedRefreshStops() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_comment);
		click(main, R.id.ll_comment_program);
		ListView program = list(main, R.id.comment_program_list, 2);
		// Removes one category 1 card, so the refreshed program list must be one row shorter.
		StubServer.state.cards.remove(StubServer.state.cards.stream().filter(c -> c.category == 1).findFirst().get());
		pull(program);
		// workers() lets the refresh fetch finish without running its posts; the layout pass then
		// throws if the adapter's data changed before a notification.
		workers();
		layout(program);
		await("program refresh", () -> program.getAdapter().getCount() == 8);

		StubServer.failing = true;
		pull(program);
		idle();
		// A failed refresh still folds the header to 0.
		assertEquals(0, program.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
		StubServer.failing = false;

		click(main, R.id.ll_comment_gossip);
		ListView gossip = list(main, R.id.comment_gossip_list, 2);
		StubServer.state.cards.remove(StubServer.state.cards.stream().filter(c -> c.category == 0).findFirst().get());
		pull(gossip);
		workers();
		layout(gossip);
		await("gossip refresh", () -> gossip.getAdapter().getCount() == 6);
	}

	/** A like from each tab reaches the server from a worker: right after the tap the main thread has only started it. */
	@Test
	public void likesAreSentOffTheMainThread() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_comment);
		int[][] tabs = { { R.id.ll_comment_hot, R.id.comment_hot_list },
				{ R.id.ll_comment_program, R.id.comment_program_list }, { R.id.ll_comment_gossip, R.id.comment_gossip_list } };
		for (int[] tab : tabs) {
			click(main, tab[0]);
			ListView list = list(main, tab[1], 2);
			long id = ((Card) list.getAdapter().getItem(1)).getCardid();
			StubServer.Card card = StubServer.state.cards.stream().filter(c -> c.cardid == id).findFirst().get();
			int before = card.collectsize;
			row(list, 0).findViewById(R.id.b_l1_like).performClick();
			assertEquals(before, card.collectsize);
			idle();
			assertNotEquals(before, card.collectsize); // liked, or taken back where lin had liked it
		}
	}

	@Test
	public void listsLoadWhenShownAndTheMenuOpensItsScreens() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_comment);
		ListView hot = list(main, R.id.comment_hot_list, 2);
		// 12 is the header, the footer and ten cards; the program list has no adapter until its
		// tab is shown.
		assertEquals(12, hot.getAdapter().getCount());
		assertNull(((ListView) main.findViewById(R.id.comment_program_list)).getAdapter());
		loadMore(hot);
		workers();
		layout(hot);
		// The second page adds two rows, giving 14.
		await("hot page 2", () -> hot.getAdapter().getCount() == 14);
		click(main, R.id.ll_comment_program);
		assertEquals(9, list(main, R.id.comment_program_list, 2).getAdapter().getCount());
		click(main, R.id.ll_comment_gossip);
		assertEquals(7, list(main, R.id.comment_gossip_list, 2).getAdapter().getCount());

		login("lin@dbd.example", "Lin12345", "林小影", 1);
		assertEquals(HistoryActivity.class.getName(), menu(main, R.id.popup_menu_history));
		assertEquals(SettingActivity.class.getName(), menu(main, R.id.popup_menu_setting));
		assertEquals(UserBackActivity.class.getName(), menu(main, R.id.popup_menu_feedback));
	}
}
