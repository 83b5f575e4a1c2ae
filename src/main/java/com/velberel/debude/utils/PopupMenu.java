/*
 * Shows a drop-down menu of three items and reports the chosen item and its label to one listener.
 * Item views are bound to enum values by position, so ITEM_IDS and MENUITEM must list the items in
 * the same order. The popup is built once and reused by every showLocation call.
 */
package com.velberel.debude.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velberel.debude.R;

/**
 * 下拉菜单：历史、设置、反馈
 */
public class PopupMenu {
	public enum MENUITEM {
		HISTORY, SETTING, FEEDBACK
	}

	public interface OnItemClickListener {
		void onClick(MENUITEM menuItem, String title);
	}

	private static final int[] ITEM_IDS = { R.id.popup_menu_history, R.id.popup_menu_setting, R.id.popup_menu_feedback };
	private Activity activity;
	private PopupWindow popupWindow;
	private OnItemClickListener onItemClickListener;

	public PopupMenu(Activity activity) {
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_menu, null);
		for (int i = 0; i < ITEM_IDS.length; i++) {
			final MENUITEM item = MENUITEM.values()[i];
			view.findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the listener runs. The listener is called without a
					// null check, so it must be set before the menu is shown.
					popupWindow.dismiss();
					onItemClickListener.onClick(item, ((TextView) v).getText().toString());
				}
			});
		}
		// Being focusable lets the popup take touches and the back key.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击菜单外部可关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/** 在指定View下方显示 */
	public void showLocation(int resourceId) {
		// The anchor is looked up in the activity's view tree and must exist there.
		popupWindow.showAsDropDown(activity.findViewById(resourceId));
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
