/*
 * Base class for the app's Robolectric tests. It starts and resets StubServer before each test,
 * and after each test checks that no password went over plain HTTP. Server answers to app worker
 * threads are held until the test waits in workers(), so the test decides when background results
 * arrive. Helpers start activities, type, click, read toasts and rows, drive XListView gestures,
 * seed server data, and poll conditions with a ten-second limit.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the tests: one Robolectric configuration, the stand-in server reset before each test. */
@RunWith(AppTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	/**
	 * Robolectric's runner, with org.apache.http taken from httpclient as the app is built against it: android-all
	 * holds a few of those classes too, and its SSLSocketFactory does not fit httpclient's DefaultHttpClient (HTTPS).
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Builds on the default configuration for each method, changing only how that one
			// package is loaded.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/** True while the tests wait for the app's workers: only then does the server answer them. */
	private static volatile boolean waiting;

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
		Thread main = Thread.currentThread();
		// Captures the test thread for the server's threads to check. Answers are held unless
		// waiting is set, or that thread has java.net frames on its stack, as when it is itself
		// waiting for a response.
		StubServer.hold = () -> !waiting && !inApp(main, "java.net.");
	}

	/** Passwords travel over HTTPS only. */
	@After
	public void noPasswordInCleartext() {
		// Fails the test if the server recorded any cleartext entry.
		assertEquals(Collections.emptySet(), StubServer.cleartext);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Lets the app's worker threads get their answers and finish, then idles the main looper. The server holds its
	 * answers while the main thread runs (but while it waits for an answer itself), as a slow network would: the
	 * workers change the lists that the adapters show before they post to the main thread, so a layout pass in
	 * between would meet a changed adapter.
	 */
	protected static void idle() {
		workers();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's worker threads get their answers and finish, without running what they posted. */
	protected static void workers() {
		// Ten-second cap: after it workers() returns even if app threads still run, leaving the
		// caller's own checks to fail.
		long end = System.currentTimeMillis() + 10000;
		// Set before polling so the server releases held answers to the workers.
		waiting = true;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> thread != Thread.currentThread() && inApp(thread, "com.velberel.debude."))) {
			pause();
		}
		// Cleared again so answers are held while the main looper runs.
		waiting = false;
	}

	private static boolean inApp(Thread thread, String prefix) {
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getClassName().startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// An interruption becomes a test failure instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	protected static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round first lets the workers finish and runs posted main-thread work, then
			// tests the condition. The condition is checked before the timeout, so one met on the
			// last round still passes.
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause();
		}
	}

	/** Stores the user as LoginActivity does after a successful login. */
	protected static void login(String email, String password, String userName, long userId) {
		// commit() writes synchronously, so the app sees the user at once.
		app().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("email", email).putString("password", password)
				.putString("userName", userName).putLong("userId", userId).commit();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// when returned.
		return controller.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idling after the click lets any request it started complete and its posted result run.
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Awaits the list's adapter holding more than min rows (an XListView counts its header and footer too). */
	protected static ListView list(Activity activity, int id, int min) {
		ListView list = (ListView) activity.findViewById(id);
		// min counts the header and footer, so a min of 2 waits for at least one real row.
		await("list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > min);
		return list;
	}

	/** The row of item i of an XListView (its header is position 0). */
	protected static View row(ListView list, int i) {
		// Builds a fresh row view through the adapter, so rows off screen can be read too.
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** A layout pass at new bounds: a list whose adapter's data changed without a notification throws here. */
	protected static void layout(View view) {
		view.layout(0, 0, 480, 800);
	}

	/** Pulls the XListView down past its header, which refreshes it. */
	protected static void pull(ListView list) {
		// DOWN at y 0, MOVE to 400, then UP at 400 opens the header to 400/1.8 = 222 px. That is
		// past 60 dp at common densities, so the release refreshes.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
	}

	/** Detaches and attaches the fragment, which makes its view anew, as a pager does. */
	protected static void recreateView(FragmentManager fm, Fragment fragment) {
		// Each commit is executed at once, so the view is destroyed before the attach builds it
		// anew.
		fm.beginTransaction().detach(fragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
	}

	/** Adds n follows by user 2 on the card to the server: ids from firstId, contents text0, text1, ... */
	protected static void follows(int n, long firstId, long cardId, String path, String text, String time) {
		for (int i = 0; i < n; i++) {
			StubServer.Follow f = new StubServer.Follow();
			// For example, n 3 with firstId 10 gives ids 10, 11 and 12, with contents text0, text1
			// and text2.
			f.followId = firstId + i;
			f.cardId = cardId;
			f.userId = 2;
			f.followPath = path;
			f.followContent = text + i;
			f.followTime = time;
			StubServer.state.follows.add(f);
		}
	}

	/** Adds n cards of user 1 to the server: ids from firstId, names name0, name1, ... */
	protected static void cards(int n, long firstId, String name) {
		for (int i = 0; i < n; i++) {
			StubServer.Card c = new StubServer.Card();
			c.cardid = firstId + i;
			c.userid = 1;
			c.category = 2;
			c.cardname = name + i;
			// Content and creation time share one value.
			c.cardcontent = c.createtime = "2015-05-13 10:00";
			StubServer.state.cards.add(c);
		}
	}

	/** Clicks the XListView's footer, which loads the next page; returns the footer's hint. */
	protected static TextView loadMore(ListView list) {
		// The footer is the adapter's last position, and HeaderViewListAdapter returns the footer
		// view itself, so its click listener runs startLoadMore.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		return (TextView) footer.findViewById(R.id.xlistview_footer_hint);
	}
}
