/*
 * Builds a two-button alert dialog from the arguments bundle and reports which button was pressed
 * through the registered listener. The arguments must be set before the dialog is shown. The
 * listener is called without a null check, so it must be set as well.
 */
package com.velberel.debude.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 确认对话框：参数content、title（可选）、submit、cancel；确定回调RESULT_OK，取消回调RESULT_CANCELED
 */
public class MessageFragment extends DialogFragment {

	public interface OnMsgResultListener {
		void onResultFun(int resultCode);
	}

	private OnMsgResultListener onMsgResultListener;

	public void setOnResultListener(OnMsgResultListener onMsgResultListener) {
		this.onMsgResultListener = onMsgResultListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments is null when no bundle was given, so callers must use setArguments.
		Bundle bundle = getArguments();
		// A missing title key yields a null title, which leaves the dialog without a title line.
		return new AlertDialog.Builder(getActivity())
				.setTitle(bundle.getString("title"))
				.setMessage(bundle.getString("content"))
				.setPositiveButton(bundle.getString("submit"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// As with any AlertDialog button, the dialog also closes after this runs.
						onMsgResultListener.onResultFun(Activity.RESULT_OK);
					}
				})
				.setNegativeButton(bundle.getString("cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onMsgResultListener.onResultFun(Activity.RESULT_CANCELED);
					}
				}).create();
	}
}
