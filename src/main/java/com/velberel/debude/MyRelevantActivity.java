/*
 * Shows the signed-in user's reply list from the server, page by page, with pull-to-refresh and
 * load-more. getItems posts the stored email and a page number on a worker thread, parses the
 * "replylist" array with Gson into CardReply objects and sends the result to replyHandler. On the
 * main thread, replyHandler rebuilds the list for page 1, appends for later pages, or handles
 * failure. The page field is shared: onRefresh resets it to 1, onLoadMore raises it and a failure
 * lowers it again. The loading dialog opened in onCreate is closed by whichever handler case runs
 * first.
 */
package com.velberel.debude;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberel.debude.Adapter.ReplyMeAdapter;
import com.velberel.debude.entity.CardReply;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;
import com.velberel.debude.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyRelevantActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Endpoint that getItems posts the username and page to.
	 */
	private static final String REPLY_RUL = "http://app.example/dbd/replyview";
	private List<CardReply> card_items = new ArrayList<CardReply>();
	private XListView replyMe_ListView;
	private ReplyMeAdapter replyMe_Adapter;
	private Handler mHandler;
	private SharedPreferences preferenceTime;
	private SharedPreferences preference;
	/**
	 * 1-based number of the page most recently asked for.
	 */
	private int page = 1;
	/**
	 * Set by the worker when a page comes back empty and passed to the list by stopLoadMore;
	 * stopRefresh clears it.
	 */
	private boolean nomore = false;
	Dialog dialog;
	View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrelevant);
		findViewById(R.id.iv_myrelevant_back).setOnClickListener(backClick);
		replyMe_ListView = (XListView) findViewById(R.id.replyme_list);
		replyMe_ListView.setXListViewListener(this);
		replyMe_ListView.setPullLoadEnable(true);
		replyMe_ListView.setPullRefreshEnable(true);
		// "user" supplies the email sent as username; "replyPreference" holds the last refresh
		// time shown above the list.
		preference = getSharedPreferences("user", MODE_PRIVATE);
		preferenceTime = getSharedPreferences("replyPreference", MODE_PRIVATE);
		// Created on the main thread, so runnables posted by onRefresh and onLoadMore change page
		// there.
		mHandler = new Handler();
		// The dialog is shown before the first request so the handler has something to dismiss.
		dialog();
		getItems();
	}

	public void getItems() {
		// The page is read here, on the main thread, so a later refresh or load-more cannot change
		// what this request stands for.
		final int requestPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained up front so the finally block can deliver a message to the main thread
				// even when the request fails.
				Message msg = replyHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("username", preference.getString("email", ""));
				map.put("page", requestPage);
				try {
					JSONObject jObj = new JSONObject(HttpUtil.postRequest(
							REPLY_RUL, map));
					Log.v("MyRelevantActivity","replylist:"+jObj.getString("replylist"));
					List<CardReply> replies = new Gson().fromJson(
							jObj.getString("replylist"),
							new TypeToken<List<CardReply>>() {
							}.getType());
					// Page 1 replaces the list and later pages append to it. The handler does both
					// on the main thread, with the page handed over in msg.obj.
					if (requestPage == 1){msg.what = 1;
					}else{
						msg.what = 2;
					}
					// A null or empty page still reaches the handler as an empty list, and nomore
					// marks the end so load-more reports no more items.
					if (replies != null && replies.size() > 0) {
						msg.obj = replies;
					} else {
						msg.obj = new ArrayList<CardReply>();
						nomore = true;
					}

				} catch (Exception e) {
					// Any exception (network, a missing "replylist" key or a Gson parse error)
					// becomes case 3, with msg.obj left unset.
					msg.what =3;
					e.printStackTrace();
				}finally{
					// Sending in finally gives each request one message, so the dialog and the
					// pull indicators get closed.
					replyHandler.sendMessage(msg);
				}

			}
		}).start();
	}
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage may touch views
	 * and card_items.
	 */
	Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter is built only for page 1. Case 2 relies on that adapter already
				// existing and sharing card_items, so appending and notifying are enough.
				card_items.clear();
				card_items.addAll((List<CardReply>) msg.obj);
				replyMe_Adapter = new ReplyMeAdapter(
						MyRelevantActivity.this, card_items);
				replyMe_ListView.setAdapter(replyMe_Adapter);
				// stopRefresh also clears nomore and the load-more footer, since page 1 restarts
				// the list.
				stopRefresh();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			case 2:
				card_items.addAll((List<CardReply>) msg.obj);
				replyMe_Adapter.notifyDataSetChanged();
				stopLoadMore();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			case 3:
				// A failed page is asked for again by the next load-more.
				if (page > 1)
					page--;
				Common.Toast(MyRelevantActivity.this, "加载失败，请稍后重试");
				stopLoadMore();
				stopRefresh();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				page = 1;
				getItems();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// For example, after page 2 loads, load-more asks for page 3; if that fails, case
				// 3 sets page back to 2 and the next load-more asks for 3 again.
				page++;
				getItems();
			}
		});
	}

	public void stopLoadMore() {
		replyMe_ListView.stopLoadMore(nomore);
	}

	public void stopRefresh() {
		// The stored time is shown before the new one is saved, so the label reads the previous
		// refresh; before any refresh it is an empty string.
		SharedPreferences.Editor edit = preferenceTime.edit();
		replyMe_ListView.setRefreshTime(preferenceTime.getString("refreshTime",
				""));
		edit.putString("refreshTime", Common.getTime(System.currentTimeMillis()));
		edit.commit();
		replyMe_ListView.stopRefresh();
		// A refresh starts the list over, so load-more is enabled again.
		nomore = false;
		replyMe_ListView.stopLoadMore(nomore);
	}

	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(this, "努力加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode,
						KeyEvent event) {
					// Back while loading closes only the dialog and consumes the key; other keys
					// return false and pass through.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						} else
							finish();
						return true;
					}
					return false;
				}
			});
		}
	}
}
