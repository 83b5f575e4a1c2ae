package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ProgramFragmentTest extends AppTest {

	private static String titles(MainActivity main, int grid, int title) {
		GridView g = (GridView) main.findViewById(grid);
		await("programs", () -> g.getAdapter() != null);
		String s = "";
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			s += ((TextView) g.getAdapter().getView(i, null, g).findViewById(title)).getText() + " ";
		}
		return s;
	}

	@Test
	public void gridsLoadTheirProgramsAndATileOpensTheVideo() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_program);
		assertEquals("星际远航 长夜追凶 夏日来信 ", titles(main, R.id.sv_gv_program, R.id.tv_program_title));
		click(main, R.id.tv_program_tv);
		assertEquals("山海之间 都市烟火 深巷旧事 ", titles(main, R.id.sv_gv_tv, R.id.tv_program_title));
		click(main, R.id.tv_program_short);
		assertEquals("猫咪日记 一分钟厨房 城市夜跑 ", titles(main, R.id.sv_gv_gossip, R.id.tv_gossip_title));

		GridView shorts = (GridView) main.findViewById(R.id.sv_gv_gossip);
		View tile = shorts.getAdapter().getView(1, null, shorts);
		shorts.performItemClick(tile, 1, 1);
		Intent video = nextStarted(main);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(302, video.getLongExtra("programId", 0));
	}

	/** Each tile's title is drawn within its TextView, the first one (measured before it is attached) too. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void everyTileShowsItsTitle() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_program);
		GridView g = (GridView) main.findViewById(R.id.sv_gv_program);
		await("tiles", () -> g.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) g.getChildAt(i).findViewById(R.id.tv_program_title);
			float left = title.getLayout().getLineLeft(0) - title.getScrollX();
			assertTrue(title.getText() + " drawn at " + left, left >= 0 && left < title.getWidth());
		}
	}
}
