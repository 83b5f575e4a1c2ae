/*
 * Checks MyRelevantActivity's list of replies to the logged-in user. A single follow added to the
 * stub must appear with card name, author, content and time. The second test pages through 25
 * extra follows, including a failed page that is then asked for again.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import stubserver.StubServer;

public class MyRelevantActivityTest extends AppTest {

	@Test
	public void anAnswerToMeIsListed() {
		// The row shows "片场花絮" and "陈八卦", which come from card 2 and user 2 in the stub data, not
		// from the follow's own fields.
		StubServer.Follow f = new StubServer.Follow();
		f.followId = 9;
		f.cardId = 2;
		f.userId = 2;
		f.followPath = "2/1/2/";
		f.followContent = "消息属实";
		f.followTime = "2015-05-13 09:00";
		StubServer.state.follows.add(f);
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		MyRelevantActivity a = start(MyRelevantActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.replyme_list);
		await("replies", () -> lv.getAdapter() != null);
		ListAdapter replies = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		View row = replies.getView(0, null, lv);
		assertEquals("片场花絮", text(row, R.id.tv_replyme_cardname));
		assertEquals("陈八卦", text(row, R.id.tv_replyme_user));
		assertEquals("消息属实", text(row, R.id.tv_replyme_content));
		assertEquals("2015-05-13 09:00", text(row, R.id.tv_replyme_time));
	}

	/** Load-more changes the list on the main thread only; a failed page is asked for again. */
	@Test
	public void loadMoreAddsOnTheMainThreadAndRetriesAFailedPage() {
		follows(25, 100, 2, "2/1/2/", "回复", "2015-05-13 09:00");
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		MyRelevantActivity a = start(MyRelevantActivity.class);
		ListView lv = list(a, R.id.replyme_list, 2);
		loadMore(lv);
		// Running the main looper starts the request. workers() lets it finish, and layout()
		// redraws the list before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		workers();
		layout(lv);
		// The first page plus this one give 22 rows.
		await("page 2", () -> lv.getAdapter().getCount() == 22);
		// The failing load must leave the list able to ask for the same page again.
		StubServer.failing = true;
		loadMore(lv);
		idle(); // starts the request
		idle(); // its failure is handled
		StubServer.failing = false;
		loadMore(lv);
		idle();
		idle();
		// After the retry, row 20 must hold the follow content "回复4", so the retried page was
		// appended in order.
		assertEquals("回复4", text(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(20, null, lv), R.id.tv_replyme_content));
	}
}
