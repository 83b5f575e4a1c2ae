/*
 * Tests HistoryActivity's two pager pages, read cards and watched programs. Each list loads from
 * the server and opens its item's screen. A long press enters batch mode, where checked rows are
 * deleted on the server. A failed load shows a toast, and a page whose view is rebuilt keeps its
 * rows and batch mode.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import stubserver.StubServer;

public class HistoryActivityTest extends AppTest {

	/**
	 * Builds a fresh row view through the adapter, so the check does not depend on what is laid
	 * out.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static void longPress(ListView list) {
		// Calls the long-click listener directly at position 0, which enters batch mode.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
	}

	@Test
	public void historyListsOpenAndBatchDelete() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		HistoryActivity history = start(HistoryActivity.class);
		ListView cards = (ListView) history.findViewById(R.id.history_card_list);
		await("card history", () -> cards.getAdapter() != null);
		assertEquals(3, cards.getAdapter().getCount());
		assertEquals("山海之间前五集", text(cards, 0, R.id.tv_history_card_name));
		assertEquals("2015-05-12 08:10", text(cards, 1, R.id.tv_history_card_time));
		cards.performItemClick(cards.getChildAt(1), 1, 0);
		Intent open = nextStarted(history);
		assertEquals(CardDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(10, open.getIntExtra("cardId", 0));

		longPress(cards);
		// The check boxes appear only after the list rebinds for batch mode.
		await("check boxes", () -> cards.getChildAt(1).findViewById(R.id.cb_card_select).getVisibility() == View.VISIBLE);
		cards.getChildAt(1).findViewById(R.id.cb_card_select).performClick();
		history.findViewById(R.id.operate_delete).performClick();
		await("card deleted", () -> cards.getAdapter().getCount() == 2);
		// Deleting the second row leaves history ids 1 and 3 on the server.
		assertEquals("[1, 3]", StubServer.state.cardHistory.stream().map(h -> h.read_c_id).sorted().toList().toString());

		click(history, R.id.tv_history_program);
		ListView programs = (ListView) history.findViewById(R.id.history_program_list);
		await("program history", () -> programs.getAdapter() != null);
		assertEquals(2, programs.getAdapter().getCount());
		assertEquals("山海之间", text(programs, 0, R.id.tv_history_program_name));
		assertEquals("总时长 01:58:00", text(programs, 1, R.id.tv_history_program_totalTime));
		programs.performItemClick(programs.getChildAt(0), 0, 0);
		open = nextStarted(history);
		assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(201L, open.getLongExtra("programId", 0));

		longPress(programs);
		View bar = history.findViewById(R.id.ll_history_program);
		// Select all, then delete, must empty the program history both in the list and on the
		// server.
		bar.findViewById(R.id.operate_select).performClick();
		bar.findViewById(R.id.operate_delete).performClick();
		await("programs deleted", () -> programs.getAdapter().getCount() == 0);
		assertEquals(0, StubServer.state.programHistory.size());
	}

	@Test
	public void historyFailureShowsToast() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		StubServer.failing = true;
		HistoryActivity history = start(HistoryActivity.class);
		await("card toast", () -> "连接服务器失败，请稍后重试".equals(toast()));
		click(history, R.id.tv_history_program);
		await("program toast", () -> "数据获取失败，请稍后重试".equals(toast()));
	}

	/** A page's view made anew, as the pager does, shows the history held and keeps batch mode with its bar. */
	@Test
	public void recreatedHistoryViewsKeepTheirRowsAndBatchMode() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		HistoryActivity history = start(HistoryActivity.class);
		click(history, R.id.tv_history_program);
		FragmentManager fm = history.getSupportFragmentManager();
		int[][] pages = { { R.id.history_card_list, R.id.ll_history_card, 3 },
				{ R.id.history_program_list, R.id.ll_history_program, 2 } };
		for (int i = 0; i < 2; i++) {
			ListView list = (ListView) history.findViewById(pages[i][0]);
			await("history", () -> list.getAdapter() != null);
			longPress(list);
			// FragmentPagerAdapter tags page i as android:switcher: followed by the pager id and
			// the position.
			Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.history_read_viewPager + ":" + i);
			recreateView(fm, page);
			ListView again = (ListView) history.findViewById(pages[i][0]);
			// A null adapter counts as 0, so a lost adapter fails the count instead of throwing.
			assertEquals(pages[i][2], again.getAdapter() == null ? 0 : again.getAdapter().getCount());
			View back = history.findViewById(pages[i][1]).findViewById(R.id.operate_back);
			assertNotNull("operate bar", back);
			back.performClick();
			// After back, the rebuilt list's long-click listener must still handle a press and
			// return true.
			assertTrue(again.getOnItemLongClickListener().onItemLongClick(again, null, 0, 0));
		}
	}
}
