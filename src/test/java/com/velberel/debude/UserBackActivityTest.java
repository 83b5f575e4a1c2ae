/*
 * Checks that the feedback screen rejects an empty submit with a toast, and that a real submit
 * lands exactly once in StubServer.state.feedback under the logged-in user's id.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubserver.StubServer;

public class UserBackActivityTest extends AppTest {

	@Test
	public void feedbackRefusesEmptyTextAndReachesTheServer() {
		login("chen@dbd.example", "chen123", "陈八卦", 2);
		UserBackActivity a = start(UserBackActivity.class);
		click(a, R.id.bt_feed_commit);
		assertEquals("请输入反馈内容", toast());
		type(a, R.id.et_feed, "希望增加夜间模式");
		click(a, R.id.bt_feed_commit);
		await("sent", () -> "数据提交成功".equals(toast()));
		assertEquals(1, StubServer.state.feedback.stream().filter(f -> f.userId == 2 && f.content.equals("希望增加夜间模式")).count());
	}
}
