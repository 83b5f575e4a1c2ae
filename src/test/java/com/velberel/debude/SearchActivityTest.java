/*
 * Tests SearchActivity against the stub server. It covers the hot labels, searching by typing or
 * by tapping a label, the program and card result lists, and the history kept both on screen and
 * under "history_record" in the "search_history" preferences. Other tests cover a search that
 * replaces results on the main thread, a screen whose hot labels failed to load, and load-more and
 * likes that are fetched off the main thread with a failed page retried. The helpers read rows
 * through the HeaderViewListAdapter around each list.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.velberel.debude.utils.FlowLayout;

import stubserver.StubServer;

public class SearchActivityTest extends AppTest {

	/** Opens the search screen and waits for its five hot labels. */
	private static SearchActivity open() {
		SearchActivity search = start(SearchActivity.class);
		await("hot labels", () -> labels(search).getChildCount() == 5);
		return search;
	}

	private static FlowLayout labels(SearchActivity search) {
		return (FlowLayout) search.findViewById(R.id.flowlayout);
	}

	/**
	 * Gives null while a list has no adapter; otherwise it unwraps the header wrapper.
	 */
	private static ListAdapter rows(SearchActivity search, int id) {
		ListAdapter a = ((ListView) search.findViewById(id)).getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/**
	 * Builds the row's view with no parent and reads the text of the given id.
	 */
	private static String text(SearchActivity search, int list, int row, int id) {
		return ((TextView) rows(search, list).getView(row, null, null).findViewById(id)).getText().toString();
	}

	/** The shown history, then the stored one. */
	private static String history(SearchActivity search) {
		// The shown rows are joined by spaces, then "|" and the stored string; for example "悬疑
		// 星际|悬疑,星际", newest first.
		String shown = "";
		for (int i = 0; i < rows(search, R.id.search_history_list).getCount(); i++) {
			shown += text(search, R.id.search_history_list, i, R.id.tv_item_search_content) + " ";
		}
		return shown.trim() + "|" + app().getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history_record", "");
	}

	/** Searches by typing the key (or tapping a label) and waits for both result lists. */
	private static void search(SearchActivity search, String key, View label) {
		// The current adapter is kept so the wait can tell the new results from the old ones by
		// identity; the first search compares against null.
		ListAdapter before = rows(search, R.id.search_program_list);
		if (label == null) {
			type(search, R.id.et_search, key);
			label = search.findViewById(R.id.tv_search);
		}
		label.performClick();
		await("results for " + key, () -> rows(search, R.id.search_program_list) != before);
	}

	@Test
	public void hotLabelsSearchAndHistory() {
		SearchActivity search = open();
		// The second hot label is "悬疑", and it is tapped later as a search.
		assertEquals("悬疑", ((TextView) labels(search).getChildAt(1)).getText().toString());
		search(search, "星际", null);
		assertEquals(1, rows(search, R.id.search_program_list).getCount());
		assertEquals("星际远航", text(search, R.id.search_program_list, 0, R.id.video_title));
		// The card tab shows the card list, and "星际" matches two cards.
		click(search, R.id.search_card_viewPager);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_card_list).getVisibility());
		assertEquals(2, rows(search, R.id.search_card_list).getCount());
		assertEquals("续集传闻", text(search, R.id.search_card_list, 0, R.id.card_name));

		// The results are hidden before each new search. Searching "星际" twice still leaves it in
		// the history only once.
		click(search, R.id.hide_search_list);
		search(search, "星际", null);
		click(search, R.id.hide_search_list);
		search(search, "悬疑", labels(search).getChildAt(1));
		assertEquals(0, rows(search, R.id.search_program_list).getCount());
		assertEquals("长夜追凶有点失望", text(search, R.id.search_card_list, 0, R.id.card_name));

		search = open();
		// Reopening reads the stored history, with the latest search first.
		assertEquals("悬疑 星际|悬疑,星际", history(search));
		// Deleting row 0 removes it from both the shown and the stored history.
		rows(search, R.id.search_history_list).getView(0, null, null).findViewById(R.id.iv_delete_search_record).performClick();
		assertEquals("星际|星际", history(search));

		click(search, R.id.rl_delete_history);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(confirm);
		// Clearing asks first; both histories stay until the positive button is clicked, and after
		// idle() both are empty.
		assertEquals("星际|星际", history(search));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("|", history(search));
	}

	/** A new search replaces the shown results on the main thread only. */
	@Test
	public void aNewSearchReplacesTheResultsOnTheMainThread() {
		SearchActivity search = open();
		search(search, "星际", null);
		assertEquals(1, rows(search, R.id.search_program_list).getCount());
		type(search, R.id.et_search, "悬疑");
		search.findViewById(R.id.tv_search).performClick();
		workers();
		// The new results replace the old ones only after the worker, the layout and the main
		// looper have run.
		layout(search.findViewById(R.id.search_program_list));
		idle();
		assertEquals(0, rows(search, R.id.search_program_list).getCount());
	}

	/** Without hot labels the history can be cleared and a search made, and hiding before its results works. */
	@Test
	public void withoutHotLabelsClearingSearchingAndHidingWork() {
		// The history is seeded, and the stub fails while the screen opens so no hot labels
		// arrive.
		app().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("history_record", "星际").commit();
		StubServer.failing = true;
		SearchActivity search = start(SearchActivity.class);
		idle();
		StubServer.failing = false;
		click(search, R.id.rl_delete_history);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", app().getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history_record", ""));
		type(search, R.id.et_search, "星际");
		search.findViewById(R.id.tv_search).performClick();
		// Hiding right after the search click, before its results come, must leave the search view
		// visible while the results still arrive.
		search.findViewById(R.id.hide_search_list).performClick();
		idle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_view).getVisibility());
		assertEquals(1, rows(search, R.id.search_program_list).getCount());
	}

	/**
	 * Load-more and like reach the server from a worker: right after the tap the main thread has only started
	 * the request, and the answer is shown when it comes. A failed page is asked for again.
	 */
	@Test
	public void furtherPagesAndLikesAreFetchedOffTheMainThread() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		// Ten more programs named "星际0" to "星际9" make the search match more than one page, with 10
		// rows on the first.
		for (int i = 0; i < 10; i++) {
			StubServer.Program p = new StubServer.Program();
			p.programId = 400 + i;
			p.programName = "星际" + i;
			p.programImage = "http://media.example/dbd/resource/img/a.png";
			StubServer.state.programs.add(p);
		}
		cards(10, 40, "星际");
		SearchActivity search = open();
		search(search, "星际", null);
		assertEquals(10, rows(search, R.id.search_program_list).getCount());
		ListView programs = (ListView) search.findViewById(R.id.search_program_list);
		// The first load-more fails, which must leave the same page to be asked for again.
		StubServer.failing = true;
		loadMore(programs);
		idle(); // starts the fetch
		idle(); // its failure is handled
		StubServer.failing = false;
		loadMore(programs);
		shadowOf(Looper.getMainLooper()).idle();
		// Running only the main looper starts the fetch without applying it; idle() then adds
		// "星际9" as row 10.
		assertEquals(10, rows(search, R.id.search_program_list).getCount());
		idle();
		assertEquals(11, rows(search, R.id.search_program_list).getCount());
		assertEquals("星际9", text(search, R.id.search_program_list, 10, R.id.video_title));

		click(search, R.id.search_card_viewPager);
		ListView cards = (ListView) search.findViewById(R.id.search_card_list);
		loadMore(cards);
		shadowOf(Looper.getMainLooper()).idle();
		// The card list likewise stays at 10 until idle(), then shows 12 with "续集传闻" at row 10.
		assertEquals(10, rows(search, R.id.search_card_list).getCount());
		idle();
		assertEquals(12, rows(search, R.id.search_card_list).getCount());
		assertEquals("续集传闻", text(search, R.id.search_card_list, 10, R.id.card_name));

		rows(search, R.id.search_card_list).getView(0, null, cards).findViewById(R.id.b_l1_like).performClick();
		// The like on row 0 counts for the last stub card. It is still 0 right after the tap and
		// becomes 1 once idle() runs the request.
		assertEquals(0, StubServer.state.cards.get(StubServer.state.cards.size() - 1).collectsize);
		idle();
		assertEquals(1, StubServer.state.cards.get(StubServer.state.cards.size() - 1).collectsize);
		assertEquals("1", text(search, R.id.search_card_list, 0, R.id.tv_card_like));
	}
}
