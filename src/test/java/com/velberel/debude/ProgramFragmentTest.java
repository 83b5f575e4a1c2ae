package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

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
}
