/*
 * Tests the program tab of MainActivity, with three grids for movie, TV and short videos, each
 * filled from the stub server by program type. titles() waits for a grid's adapter and lists its
 * tile titles. The tests check each grid's titles and that a tile click starts VideoActivity with
 * its programId. They also check that every title is drawn inside its TextView at a fixed screen
 * size. Finally, each grid retries a failed first page, loads one page per two releases at the
 * bottom, applies it on the main thread, and shows the held programs on a new view.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velberel.debude.entity.TblProgram;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

public class ProgramFragmentTest extends AppTest {

	/**
	 * Waits for the adapter, then builds each tile's view and joins the text of the given title
	 * id, each followed by a space, for example "星际远航 长夜追凶 夏日来信 ".
	 */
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
		// Position 1 in the short-video grid is program 302.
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
			// The line's left edge minus the horizontal scroll is where the first line starts
			// inside the view. A value below 0, or at or past the width, means the title is drawn
			// outside its TextView.
			float left = title.getLayout().getLineLeft(0) - title.getScrollX();
			assertTrue(title.getText() + " drawn at " + left, left >= 0 && left < title.getWidth());
		}
	}

	/**
	 * Per grid: a first page that failed is asked for again; two releases at the bottom load one page, which
	 * reaches the grid's adapter on the main thread; a view made anew shows the programs held.
	 */
	@Test
	public void gridsRetryAFailedPageLoadOnePageAtATimeAndShowItOnANewView() {
		// Adds 70 programs of each type, with ids from 1000, rankings from 10 and the first
		// program's image, so each grid has more than two pages.
		String[] types = { "电影", "电视剧", "短视频" };
		for (String type : types) {
			for (int i = 0; i < 70; i++) {
				StubServer.Program p = new StubServer.Program();
				p.programId = 1000 + i;
				p.programType = type;
				p.programName = type + i;
				p.ranking = 10 + i;
				p.programImage = StubServer.state.programs.get(0).programImage;
				StubServer.state.programs.add(p);
			}
		}
		// Every tab is opened while the stub fails, so each grid's first page fails before loading
		// is turned back on.
		StubServer.failing = true;
		MainActivity main = start(MainActivity.class);
		click(main, R.id.ll_program);
		int[] tabs = { R.id.tv_program_movie, R.id.tv_program_tv, R.id.tv_program_short };
		// Each row holds the grid id, its scroll view id and the page size: 30 for movies and TV,
		// 20 for shorts.
		int[][] views = { { R.id.sv_gv_program, R.id.sv_program, 30 }, { R.id.sv_gv_tv, R.id.sv_tv, 30 },
				{ R.id.sv_gv_gossip, R.id.sv_gossip, 20 } };
		for (int tab : tabs) {
			click(main, tab);
		}
		StubServer.failing = false;
		FragmentManager fm = main.getSupportFragmentManager();
		for (int i = 0; i < 3; i++) {
			click(main, tabs[i]);
			GridView grid = (GridView) main.findViewById(views[i][0]);
			await("first page", () -> grid.getAdapter() != null);
			// The first item must be 101, 201 and 301 in turn (101 + 100 * i), which shows that
			// the failed first page was asked for again.
			assertEquals(types[i], 101 + 100 * i, ((TblProgram) grid.getAdapter().getItem(0)).getProgramId());
			ScrollView sv = (ScrollView) main.findViewById(views[i][1]);
			// Scrolling to the bottom and releasing twice must still load only one page.
			for (int n = 0; n < 2; n++) {
				sv.scrollTo(0, sv.getChildAt(0).getHeight());
				sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			}
			workers();
			// After workers() but before the main looper runs, the adapter must still hold what
			// the grid last saw, so the new page has not been applied from the worker.
			assertEquals(types[i], grid.getCount(), grid.getAdapter().getCount());
			idle();
			// After idle() the adapter holds two pages, for example 2 * 30 = 60 movies.
			assertEquals(types[i], 2 * views[i][2], grid.getAdapter().getCount());

			// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
			// fragment at each position.
			Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.vp_program + ":" + i);
			recreateView(fm, page);
			GridView again = (GridView) main.findViewById(views[i][0]);
			assertNotSame(grid, again);
			// A new view with no adapter counts as 0, so the assertion reports a count instead of
			// throwing.
			assertEquals(types[i], 2 * views[i][2], again.getAdapter() == null ? 0 : again.getAdapter().getCount());
		}
	}
}
