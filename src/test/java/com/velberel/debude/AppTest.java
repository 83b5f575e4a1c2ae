package com.velberel.debude;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the tests: one Robolectric configuration, the stand-in server reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	protected static void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stores the user as LoginActivity does after a successful login. */
	protected static void login(String email, String password, String userName, long userId) {
		app().getSharedPreferences("user", 0).edit().putString("email", email).putString("password", password)
				.putString("userName", userName).putLong("userId", userId).commit();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Awaits the list's adapter holding more than min rows (an XListView counts its header and footer too). */
	protected static ListView list(Activity activity, int id, int min) {
		ListView list = (ListView) activity.findViewById(id);
		await("list rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > min);
		return list;
	}

	/** The row of item i of an XListView (its header is position 0). */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	/** Clicks the XListView's footer, which loads the next page; returns the footer's hint. */
	protected static TextView loadMore(ListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		return (TextView) footer.findViewById(R.id.xlistview_footer_hint);
	}
}
