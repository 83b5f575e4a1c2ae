/*
 * Builds a loading dialog with no title that carries the given message. It does not show the
 * dialog; the caller shows and dismisses it.
 */
package com.velberel.debude.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velberel.debude.R;

/**
 * 加载中对话框
 */
public class DialogUtil {

	public static Dialog createLoadingDialog(Context context, String msg) {
		// Inflated without a parent, because the dialog's content view is set from it below.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.loading_dialog_text)).setText(msg);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back cannot dismiss it, so the code that shows it must dismiss it when loading ends.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		return dialog;
	}
}
