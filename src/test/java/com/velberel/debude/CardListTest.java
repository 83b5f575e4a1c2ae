/*
 * Checks the home list in MainActivity. Liking needs a login and toggles the like count; sharing
 * raises its count and opens a chooser. Each record type gets its own row layout, and a reused row
 * shows only its new card's text without piling up pre-draw listeners. Adapters also share one set
 * of Volley dispatcher threads.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

import stubserver.StubServer;

public class CardListTest extends AppTest {

	@Test
	public void likeAndShareACardFromTheHomeList() {
		MainActivity main = start(MainActivity.class);
		ListView list = list(main, R.id.home_program_card_ListView, 2);
		row(list, 2).findViewById(R.id.b_l1_like).performClick();
		// With no stored user, the like opens LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		login("lin@dbd.example", "Lin12345", "林小影", 1);
		StubServer.Card card = StubServer.state.cards.get(9);
		row(list, 2).findViewById(R.id.b_l1_like).performClick();
		assertEquals(5, card.collectsize); // the main thread only starts the request
		// The row is rebuilt from the adapter on every round, so the check sees the data once the
		// result has run on the main thread.
		await("liked", () -> "6".equals(text(row(list, 2), R.id.tv_card_like)));
		assertEquals(6, card.collectsize);
		assertTrue(StubServer.state.likes.get("lin@dbd.example").contains(10L));
		row(list, 2).findViewById(R.id.b_l1_like).performClick();
		await("unliked", () -> "5".equals(text(row(list, 2), R.id.tv_card_like)));
		assertEquals(5, card.collectsize);
		assertFalse(StubServer.state.likes.get("lin@dbd.example").contains(10L));

		row(list, 2).findViewById(R.id.b_l3_share).performClick();
		await("shared", () -> "4".equals(text(row(list, 2), R.id.tv_card_share)));
		assertEquals(4, card.cardrefords);
		Intent chooser = nextStarted(main);
		// The share goes through a chooser that wraps the send intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("cardDetail?cardid=10"));
	}

	@Test
	public void eachRecordShapeHasItsOwnRow() {
		MainActivity main = start(MainActivity.class);
		ListView list = list(main, R.id.home_program_card_ListView, 2);
		// Row 0 is a program record: its info card is visible and its layout has no like button.
		View program = row(list, 0);
		assertEquals("夏日来信", text(program, R.id.tv_program_title));
		assertEquals(View.VISIBLE, program.findViewById(R.id.lr_info_card).getVisibility());
		assertNull(program.findViewById(R.id.b_l1_like));

		View review = row(list, 1);
		RatingBar stars = (RatingBar) review.findViewById(R.id.ratingbarId);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(4.5f, stars.getRating(), 0);
		assertEquals(2, ((GridView) review.findViewById(R.id.gv_images)).getAdapter().getCount());

		View gossip = row(list, 2);
		assertEquals("发布会现场", text(gossip, R.id.card_name));
		assertEquals(View.GONE, gossip.findViewById(R.id.ratingbarId).getVisibility());
		assertEquals(1, ((GridView) gossip.findViewById(R.id.gv_images)).getAdapter().getCount());
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.rl2).getVisibility());
	}

	@Test
	public void aReboundRowShowsOnlyItsNewCard() throws Exception {
		// Card index 7 gets an empty name, content and time, so a row bound to it must clear the
		// text left by the earlier card.
		StubServer.Card bare = StubServer.state.cards.get(7);
		bare.cardname = bare.cardcontent = bare.createtime = "";
		MainActivity main = start(MainActivity.class);
		ListView list = list(main, R.id.home_program_card_ListView, 5);
		// Scrolling so row 3 is first, then idling to lay it out, makes getChildAt(0) that row.
		list.setSelection(3);
		idle();
		View row = list.getChildAt(0);
		assertEquals("发布会现场", text(row, R.id.card_name));
		ViewTreeObserver observer = row.getViewTreeObserver();
		// Runs pending pre-draw listeners once, so the baseline count leaves out the first bind's
		// listener.
		observer.dispatchOnPreDraw();
		int listeners = preDrawListeners(observer);

		// the row of card 10 is reused for card 8, whose name, time and content are empty
		list.getAdapter().getView(5, row, list);
		assertEquals("", text(row, R.id.card_name));
		assertEquals("", text(row, R.id.card_time));
		assertEquals("", text(row, R.id.card_content));
		// each bind's pre-draw listener runs once and is gone
		list.getAdapter().getView(3, row, list);
		observer.dispatchOnPreDraw();
		assertEquals(listeners, preDrawListeners(observer));
	}

	private static int preDrawListeners(ViewTreeObserver observer) throws Exception {
		// Reads ViewTreeObserver's private listener list by reflection, with access opened on both
		// the field and the list's size method.
		Field field = ViewTreeObserver.class.getDeclaredField("mOnPreDrawListeners");
		field.setAccessible(true);
		Object listeners = field.get(observer);
		Method size = listeners.getClass().getDeclaredMethod("size");
		size.setAccessible(true);
		return (Integer) size.invoke(listeners);
	}

	@Test
	public void adaptersShareOneRequestQueue() {
		// Starting the screens twice must not add Volley NetworkDispatcher threads; a queue per
		// adapter would raise the second count.
		long[] threads = new long[2];
		for (int i = 0; i < 2; i++) {
			list(start(MainActivity.class), R.id.home_program_card_ListView, 2);
			CardDetailActivity detail = start(CardDetailActivity.class,
					new Intent(app(), CardDetailActivity.class).putExtra("cardId", 11));
			await("card detail", () -> ((ListView) detail.findViewById(R.id.card_comment_ListView)).getAdapter() != null);
			threads[i] = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
		}
		assertEquals(threads[0], threads[1]);
	}
}
