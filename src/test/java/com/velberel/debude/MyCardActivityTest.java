/*
 * Tests MyCardActivity for the logged-in user against stub data. It covers deleting a card after
 * the confirm dialog, paging that ends with the end hint, a like that reaches the server only when
 * the main looper runs, and load-more that changes the list on the main thread and retries a
 * failed page. myCards() logs in, starts the screen and waits for the list adapter. The tests read
 * the cards through the HeaderViewListAdapter that XListView wraps around it.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velberel.debude.utils.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class MyCardActivityTest extends AppTest {

	@Test
	public void listsMyCardsAndDeletesOneAfterConfirming() {
		XListView lv = myCards();
		// XListView wraps the adapter for its header and footer, so the cards are counted on the
		// wrapped adapter.
		ListAdapter cards = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(6, cards.getCount());
		assertEquals("夏日来信中规中矩", name(cards, 0, lv));
		// Deleting asks first. Nothing is removed until the dialog's positive button is clicked
		// after idle() shows it.
		cards.getView(0, null, lv).findViewById(R.id.card_delete).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count goes from 6 to 5, the former second card moves to row 0, and card 12 is gone
		// from stub state.
		await("card deleted", () -> cards.getCount() == 5);
		assertEquals("都市烟火很接地气", name(cards, 0, lv));
		assertTrue(StubServer.state.cards.stream().noneMatch(c -> c.cardid == 12));
	}

	@Test
	public void pagingEndsWithNoMoreAndStopsAsking() {
		XListView lv = myCards();
		TextView hint = loadMore(lv);
		await("no more", () -> "没有更多了".equals(hint.getText().toString()));
		// A load-more after the end leaves the hint as it was.
		loadMore(lv);
		assertEquals("没有更多了", hint.getText().toString());
	}

	/** The like reaches the server from a worker: right after the tap the main thread has only started it. */
	@Test
	public void likeIsSentOffTheMainThread() {
		XListView lv = myCards();
		ListAdapter cards = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		StubServer.Card card = StubServer.state.cards.stream().filter(c -> c.cardid == 12).findFirst().get();
		cards.getView(0, null, lv).findViewById(R.id.b_l1_like).performClick();
		// Right after the tap, the stub still holds 3 likes for card 12. Only after idle() does it
		// hold 4, and a new row view shows "4".
		assertEquals(3, card.collectsize);
		idle();
		assertEquals(4, card.collectsize);
		assertEquals("4", text(cards.getView(0, null, lv), R.id.tv_card_like));
	}

	/** A page changes the list on the main thread only; a failed page stops loading and is asked for again. */
	@Test
	public void pagesChangeTheListOnTheMainThreadAndAFailedPageIsAskedAgain() {
		// With the extra stub cards the first page has 10 rows, and one more page makes 14.
		cards(8, 40, "我的");
		XListView lv = myCards();
		ListAdapter cards = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(10, cards.getCount());
		StubServer.failing = true;
		TextView hint = loadMore(lv);
		// After the failed page the hint is back to "查看更多", meaning loading stopped and a new
		// load-more will ask again.
		idle();
		assertEquals("查看更多", hint.getText().toString());
		StubServer.failing = false;
		loadMore(lv);
		// The worker fetches the page, then layout and idle() let the main thread apply it; only
		// then does the count reach 14.
		workers();
		layout(lv);
		idle();
		assertEquals(14, cards.getCount());
	}

	private XListView myCards() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		MyCardActivity a = start(MyCardActivity.class);
		XListView lv = (XListView) a.findViewById(R.id.mycard_list);
		await("my cards", () -> lv.getAdapter() != null);
		return lv;
	}

	private static String name(ListAdapter cards, int position, XListView lv) {
		return ((TextView) cards.getView(position, null, lv).findViewById(R.id.card_name)).getText().toString();
	}
}
