package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class CommentFragmentTest extends AppTest {

	private static String menu(MainActivity main, int item) {
		click(main, R.id.iv_comment_setting);
		shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void listsLoadWhenShownAndTheMenuOpensItsScreens() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_comment);
		ListView hot = list(main, R.id.comment_hot_list, 2);
		assertEquals(12, hot.getAdapter().getCount());
		assertNull(((ListView) main.findViewById(R.id.comment_program_list)).getAdapter());
		loadMore(hot);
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
