/*
 * Wraps View.postOnAnimation, a Jelly Bean API, so callers can run a Runnable on the next
 * animation frame.
 */
package com.velberel.debude.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/** Access SDK> 16-only instructions in an isolated class so they're not VerifyErrors
 * on device < 16. */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}

}
