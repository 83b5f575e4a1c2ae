/*
 * Drives CardDetailActivity against StubServer. It covers showing the card and its comments,
 * paging them, posting a comment and a reply, opening the pictures, and a failed load. It also
 * checks that like and comment requests run on workers. Comments are seeded with follows() before
 * the activity starts, and the assertions expect ten comments on the first page and two more on
 * the next.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velberel.debude.utils.XListView;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import stubserver.StubServer;

public class CardDetailActivityTest extends AppTest {

	@Test
	public void showsCardAndCommentsTakesCommentsAndAnswersOpensPictures() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		List<StubServer.Follow> follows = StubServer.state.follows;
		// Ten follows on card 11, with ids 10 to 19, all under path 11/2/.
		follows(10, 10, 11, "11/2/", "评论", "2015-05-13 10:00");
		CardDetailActivity a = start(CardDetailActivity.class, new Intent(app(), CardDetailActivity.class).putExtra("cardId", 11));
		XListView lv = (XListView) a.findViewById(R.id.card_comment_ListView);
		// The comment adapter is set only once the detail has loaded, so waiting for it waits for
		// the card.
		await("card detail", () -> lv.getAdapter() != null);
		assertEquals("夏日里的好电影", ((TextView) a.findViewById(R.id.card_detail_name)).getText().toString());
		// Unwraps the HeaderViewListAdapter so counts and positions leave out the header and
		// footer.
		ListAdapter comments = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(10, comments.getCount());
		View answer = comments.getView(1, null, lv);
		assertEquals("谢谢你的回复！", text(answer, R.id.card_detail_comment_content));
		assertEquals("林小影", text(answer, R.id.card_detail_comment_userName1));

		// one load-more adds the second page (2 more), not the first again
		loadMore(lv);
		// Comparing the count of distinct contents with the row count catches a page added twice,
		// since repeats would make the set smaller than 12.
		Set<String> texts = new HashSet<>();
		for (int i = 0; i < comments.getCount(); i++) {
			texts.add(text(comments.getView(i, null, lv), R.id.card_detail_comment_content));
		}
		assertEquals(12, comments.getCount());
		assertEquals(12, texts.size());

		click(a, R.id.ll_card_detail_comment);
		type(a, R.id.card_comment_et, "好片");
		click(a, R.id.card_comment_commit_bt);
		// The last follow stored on the server is the one just posted; a top-level comment gets
		// path 11/1/.
		assertEquals("11/1/", follows.get(follows.size() - 1).followPath);
		assertEquals("好片", follows.get(follows.size() - 1).followContent);
		// Replying through row 1's comment button gives a longer path than the top-level comment,
		// as asserted next.
		comments.getView(1, null, lv).findViewById(R.id.card_detail_comment).performClick();
		type(a, R.id.card_comment_et, "不客气");
		click(a, R.id.card_comment_commit_bt);
		assertEquals("11/1/2/1/", follows.get(follows.size() - 1).followPath);

		// Unfolding shows the image grid; clicking its first item starts PicDetailActivity, which
		// is built from that intent and shows page 1 of 2.
		click(a, R.id.card_detail_unfold);
		GridView images = (GridView) a.findViewById(R.id.card_detail_images);
		images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
		PicDetailActivity pics = start(PicDetailActivity.class, nextStarted(a));
		assertEquals("1/2", ((TextView) pics.findViewById(R.id.page_text)).getText().toString());

		// a comment's avatar is the user's face file (8 px), not the default face
		ImageView face = (ImageView) comments.getView(0, null, lv).findViewById(R.id.card_detail_comment_userFace);
		// Releases every answer so the avatar download is not held while the main looper idles.
		StubServer.hold = () -> false;
		await("comment avatar", () -> {
			// Advancing the clock 100 ms per round lets delayed posts, such as the decoded image,
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 8;
		});
	}

	/**
	 * A failed card load says so and closes the loading dialog; load-more then does nothing, a refresh loads the
	 * comments, and a failed page of them is asked for again.
	 */
	@Test
	public void aFailedLoadIsShownAndTheCommentsCanBeRefreshed() {
		follows(10, 10, 11, "11/2/", "评论", "2015-05-13 10:00");
		// Every request fails while the activity starts, and idle() lets that failure come back
		// before failing is turned off.
		StubServer.failing = true;
		CardDetailActivity a = start(CardDetailActivity.class, new Intent(app(), CardDetailActivity.class).putExtra("cardId", 11));
		idle();
		StubServer.failing = false;
		assertEquals("操作失败，请稍后重试", toast());
		assertFalse(a.dialog.isShowing());
		XListView lv = (XListView) a.findViewById(R.id.card_comment_ListView);
		a.onLoadMore(); // as the list would call it: an empty list has no footer or scroll to call it from
		pull(lv);
		// 12 counts the header, the footer and ten comments.
		assertEquals(12, list(a, R.id.card_comment_ListView, 2).getAdapter().getCount());
		StubServer.failing = true;
		// The failed page leaves the count unchanged; the next click asks for the same page again
		// and adds two rows, giving 14.
		loadMore(lv);
		StubServer.failing = false;
		loadMore(lv);
		assertEquals(14, lv.getAdapter().getCount());
	}

	/** Like and comment reach the server from a worker: right after the tap the main thread has only started them. */
	@Test
	public void likeAndCommentAreSentOffTheMainThread() {
		login("lin@dbd.example", "Lin12345", "林小影", 1);
		CardDetailActivity a = start(CardDetailActivity.class, new Intent(app(), CardDetailActivity.class).putExtra("cardId", 11));
		XListView lv = (XListView) a.findViewById(R.id.card_comment_ListView);
		await("card detail", () -> lv.getAdapter() != null);
		StubServer.Card card = StubServer.state.cards.stream().filter(c -> c.cardid == 11).findFirst().get();
		a.findViewById(R.id.ll_card_detail_like).performClick();
		// Still 8 straight after the tap, because the main thread has only started the request.
		assertEquals(8, card.collectsize);
		idle(); // lin had liked it: the tap takes the like back
		assertEquals(7, card.collectsize);
		assertEquals("7", ((TextView) a.findViewById(R.id.tv_card_detail_like)).getText().toString());

		int follows = StubServer.state.follows.size();
		click(a, R.id.ll_card_detail_comment);
		type(a, R.id.card_comment_et, "好片");
		a.findViewById(R.id.card_comment_commit_bt).performClick();
		// The count is unchanged until idle() lets the worker send the comment.
		assertEquals(follows, StubServer.state.follows.size());
		idle();
		assertEquals("好片", StubServer.state.follows.get(follows).followContent);
	}
}
