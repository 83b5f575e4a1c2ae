/*
 * Base activity whose touch handler hides the soft keyboard when any view has focus. It returns
 * the hide result as the event outcome; otherwise it defers to default handling.
 */
package com.velberel.debude;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

public class BaseActivity extends Activity
{
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (getCurrentFocus() != null) 
		{
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0); 
		} 
		else 
		{
			return super.onTouchEvent(event);
		}
		
	}
}
