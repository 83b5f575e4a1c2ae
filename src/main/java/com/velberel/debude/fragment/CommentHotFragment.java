/*
 * Shows a pull-to-refresh list of cards for the `hot` area, fetched from a server. Network calls
 * run on plain background threads, and they post numbered messages to `hotHandler` or
 * `shareHandler`; those handlers then change `card_items`, the adapter and the loading dialog.
 * `page`, `nomore`, `like_item_position` and the share fields are state shared between the
 * listeners, the worker threads and the handlers. The first load starts when the page first
 * becomes visible; later loads come from the list's refresh and load-more callbacks.
 */
package com.velberel.debude.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velberel.debude.Adapter.CardListViewAdapter;
import com.velberel.debude.CardDetailActivity;
import com.velberel.debude.LoginActivity;
import com.velberel.debude.R;
import com.velberel.debude.VideoActivity;
import com.velberel.debude.entity.Card;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;
import com.velberel.debude.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门
 */
@SuppressLint("HandlerLeak")
public class CommentHotFragment extends Fragment implements XListView.IXListViewListener{
	
	/**
	 * Endpoints for the first page, later pages, collect toggling and share counting; every call
	 * posts its parameters through `HttpUtil.postRequest`.
	 */
	private static final String HOT_CARD_URL = "http://api.cards.example/app/getCard";	
	private static final String MORE_CARD_URL =  "http://api.cards.example/app/loadMoreCard";	
	private static final String CARD_LIKE_URL = "http://api.cards.example/app/collectcard";
	private static final String SHARE_CARD_URL =  "http://api.cards.example/app/refordscard";
	
	/**
	 * Sent as the `cardArea` parameter on both list requests, so refreshes and later pages ask for
	 * the same area.
	 */
	private static final String hot = "最热";
	
	/**
	 * Base for image URLs. A card id and file name are appended to it, with `small/` inserted for
	 * thumbnails.
	 */
	private static final String CARD_SMALL_IMAGE = "http://api.cards.example/app/resource/onlineImgs/cardImgs/";
	
	private CardListViewAdapter card_Adapter;
	private XListView card_ListView;
	private List<Card> card_items = new ArrayList<Card>();
	/**
	 * Index of the last page requested. It is 0 after a refresh, goes up by one per load-more, and
	 * goes back down by one when a load fails.
	 */
	private int page = 0;
	/**
	 * Makes sure `setUserVisibleHint` triggers the initial fetch only once.
	 */
	private boolean isFirstLoad = true;// 页面初始化加载
	/**
	 * Set when a load-more returns no cards, and passed to `stopLoadMore` so the list can show
	 * that nothing more is left. A refresh clears it.
	 */
	private boolean nomore = false;
	
	private SharedPreferences preference;
	
	// 自定义的等待框
	Dialog dialog;
	
	/**
	 * Receives results from the list and collect threads. Codes: 0 = load failed, 1 = first page,
	 * 2 = next page, 4/5 = collect count up/down, 6 = collect failed.
	 */
	Handler hotHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The fragment may have been detached while the request ran; without an activity there
			// is no context for toasts or the adapter, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Rolls back the increment made by `onLoadMore`, so that the next pull asks for
				// the failed page again. For example, if page 2 fails, `page` becomes 1, and the
				// next pull requests 2 again.
				if (page > 0) {
					page--;
				}
				stopHotRefresh();
				stopLoadMore();
				Common.Toast(getActivity(), "获取数据失败，请稍后重试");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 1:
				// A first-page result replaces the whole list, and a new adapter is bound to it.
				card_items.clear();
				card_items.addAll((List<Card>) msg.obj);
				card_Adapter = new CardListViewAdapter(getActivity(), card_items, programListener, cardListener, shareListener,likeListener);
				card_ListView.setAdapter(card_Adapter);
				stopHotRefresh();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:	
				// Appends in place, so the existing adapter only needs a redraw. An empty page
				// adds nothing.
				card_items.addAll((List<Card>) msg.obj);
				if (card_Adapter != null) {
					card_Adapter.notifyDataSetChanged();
				}
				stopLoadMore();
				break;
			case 4:
				// Uses the position saved by `likeListener` when the tap happened, and adjusts the
				// count locally without reloading from the server.
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize()+1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 5:
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize() - 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Covers both a result string that is not recognised and any exception in the collect
			// thread.
			case 6:					
				Common.Toast(getActivity(), "操作失败，请稍后重试");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	// 节目监听器
	private CardListViewAdapter.ProgramClickListener programListener = new CardListViewAdapter.ProgramClickListener() {

		@Override
		public void programItemOnClick(int position, View v) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			// The cast makes the extra a long, so the receiving activity must read `programId` as
			// a long.
			intent.putExtra("programId", (long) card_items.get(position).getProgramId());
			startActivity(intent);
		}
	};

	// 卡片监听器
	private CardListViewAdapter.CardClickListener cardListener = new CardListViewAdapter.CardClickListener() {

		@Override
		public void cardItemOnClick(int position, View v) {
			Intent intent = new Intent(getActivity(), CardDetailActivity.class);
			intent.putExtra("cardId", card_items.get(position).getCardid());
			startActivity(intent);
		}
	};
	
	/**
	 * Set by the share tap and read later by the worker thread and `shareHandler`, so only one
	 * share should be running at a time.
	 */
	long share_card_id = 0;
	int share_item_position;
	private CardListViewAdapter.ShareClickListener shareListener = new CardListViewAdapter.ShareClickListener() {	
		@Override
		public void itemOnClick(int position, View v) {
			share_card_id = card_items.get(position).getCardid();
			share_item_position = position;
			dialog();
			shareCard();			
		}
	};
	// 调用分享时，分享到操作的handler
	Handler shareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Same detach guard as in `hotHandler`: with no activity there is no context for the
			// chooser or toasts.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {				
			case 1:
				// Opens the share chooser with a card-detail link built from `share_card_id`, only
				// after the server has recorded the share.
				Common.shareMsg(getActivity(), "分享到", "帖子分享", "http://api.cards.example/app/cardDetail?cardid=" + share_card_id, null);							
				// Raises the local repost count by one, to match what the server just counted.
				card_items.get(share_item_position).setCardrefords(card_items.get(share_item_position).getCardrefords() + 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:	
				Common.Toast(getActivity(), "分享失败，请稍后重试");				
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
				
			default:	
				break;
			}
		}
	};
	
	/**
	 * Written on each collect tap and read by `hotHandler` cases 4 and 5 once the server answers.
	 */
	int like_item_position;
	// 点赞监听器
	private CardListViewAdapter.LikeClickListener likeListener = new CardListViewAdapter.LikeClickListener() {
		@Override
		public void itemOnClick(int position, View v) {
			long card_id = card_items.get(position).getCardid();
			like_item_position = position;
			// An empty or missing stored email counts as logged out, so the user is sent to login
			// and no request is made.
			String userEmai = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "");
			if("".equals(userEmai)){
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}else{
				dialog();				
				// The network call runs off the UI thread; the `finally` block makes sure a
				// message is always posted, so the dialog is always dismissed.
				new Thread(new Runnable() {
					public void run() {
						Message msg = hotHandler.obtainMessage();
						Map<String, Object> map = new HashMap<String,Object>();
						map.put("username", userEmai);
						map.put("cardid", card_id);
						try {
							JSONObject jObj = new JSONObject(HttpUtil.postRequest(CARD_LIKE_URL, map));
							// The server returns one of two result strings: the first means the
							// card is now collected (code 4), the second means it was removed
							// (code 5). Anything else is code 6.
							if("收藏成功".equals(jObj.getString("result"))){
								msg.what = 4;
							}else if("取消收藏成功".equals(jObj.getString("result"))){
								msg.what = 5;
							}else{
								msg.what = 6;
							}
						} catch (Exception e) {
							msg.what = 6;
							e.printStackTrace();
						}finally{
							hotHandler.sendMessage(msg);
						}	
					}
				}).start();
				
			}
			
			
		}
	};

	/**
	 * Inflates the list layout and wires it before any data arrives; the data is loaded later from
	 * `setUserVisibleHint`.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.viewpager_comment_hot,container, false);
		card_ListView = (XListView) contentView.findViewById(R.id.comment_hot_list);
		init();		
		return contentView;
	}

	public void init() {
		card_ListView.setXListViewListener(this);
		card_ListView.setPullLoadEnable(true);
		card_ListView.setPullRefreshEnable(true);

		// Stores the last refresh time used by `stopHotRefresh`. It must be set before any load
		// result arrives.
		preference = getActivity().getSharedPreferences("commentPreference", Context.MODE_PRIVATE);
	}
	
	// 第一次加载
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fires when the page becomes visible, and only the first time.
		if (isVisibleToUser && isFirstLoad) {			
			dialog();
			getItemsFirst();
			isFirstLoad = false;
		}
	}

	// 最热
	public void getItemsFirst() {		
		new Thread(new Runnable() {
			public void run() {
				Message msg = hotHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
			    map.put("cardArea",hot);
			    try {			    	
			    	JSONArray jArr = new JSONArray(HttpUtil.postRequest(HOT_CARD_URL, map));
					List<Card> items = new ArrayList<Card>();
					// An empty first page bumps `page` to 1 and starts a load-more thread. The
					// empty list is still posted as code 1, and the next page's cards are appended
					// when code 2 arrives.
					if (jArr.length() == 0) {
						page = page + 1;
						loadMoreItems();// 返回数据为空，加载下一页
					} else {
						for (int i = 0; i < jArr.length(); i++) {
							Card card = new Card();
							JSONObject cardObj = new JSONObject(jArr.getString(i));
							card.setHeadImg(cardObj.getString("headImg"));
							card.setUsername(cardObj.getString("username"));
							card.setCreatetime(cardObj.getString("createtime"));
							card.setCardname(cardObj.getString("cardname"));
							card.setCardcontent(cardObj.getString("cardcontent"));
							card.setCategory(cardObj.getInt("category"));
							card.setScore(cardObj.getInt("score"));
							card.setCollectsize(cardObj.getInt("collectsize"));
							card.setReplys(cardObj.getInt("replys"));
							card.setCardrefords(cardObj.getInt("cardrefords"));
							card.setCardid(cardObj.getInt("cardid"));
							ArrayList<String> imageList = new ArrayList<String>();
							ArrayList<String> bigImageList = new ArrayList<String>();
							// An empty or missing `cardImg` string leaves both image lists empty.
							// Otherwise the string is parsed as a JSON array of file names.
							if(cardObj.getString("cardImg") !=null && !"".equals(cardObj.getString("cardImg"))){
								JSONArray imageArr = new JSONArray(cardObj.getString("cardImg"));
								if(imageArr !=null && !"".equals(imageArr) && imageArr.length() > 0){
									for(int j=0;j<imageArr.length(); j++){
										// For card 42 and file `a.jpg`, the thumbnail is base +
										// `42small/a.jpg` and the full image is base + `42/a.jpg`.
										imageList.add(CARD_SMALL_IMAGE+cardObj.getInt("cardid")+ "small/" +imageArr.getString(j));
										bigImageList.add(CARD_SMALL_IMAGE+cardObj.getInt("cardid")+ "/" +imageArr.getString(j));
									}									
								}
							}
							card.setCardImg(imageList);
							card.setBigImg(bigImageList);
							items.add(card);
						}
					}
					// Any parse error, including a missing key in any card, jumps to the catch
					// block; then the whole page is reported as failed with code 0.
					msg.what = 1;
					msg.obj = items;
			    }catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}finally{
					hotHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	//load more    最热
	public void loadMoreItems(){		
		new Thread(new Runnable() {
			public void run() {
				Message msg = hotHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cardArea", hot);
				// `page` is read when the thread runs, so it reflects the increment already made
				// by `onLoadMore`.
				map.put("page", page);
				try {
					JSONArray jArr = new JSONArray(HttpUtil.postRequest(MORE_CARD_URL, map));										
					List<Card> items = new ArrayList<Card>();
					if (jArr != null && jArr.length() > 0) {
						for (int i = 0; i < jArr.length(); i++) {
							Card card = new Card();
							JSONObject cardObj = new JSONObject(jArr.getString(i));
							card.setHeadImg(cardObj.getString("headImg"));
							card.setUsername(cardObj.getString("username"));
							card.setCreatetime(cardObj.getString("createtime"));
							card.setCardname(cardObj.getString("cardname"));
							card.setCardcontent(cardObj.getString("cardcontent"));
							card.setCategory(cardObj.getInt("category"));
							card.setScore(cardObj.getInt("score"));
							card.setCollectsize(cardObj.getInt("collectsize"));
							card.setReplys(cardObj.getInt("replys"));
							card.setCardrefords(cardObj.getInt("cardrefords"));
							card.setCardid(cardObj.getInt("cardid"));
							ArrayList<String> imageList = new ArrayList<String>();
							ArrayList<String> bigImageList = new ArrayList<String>();
							if(cardObj.getString("cardImg") !=null && !"".equals(cardObj.getString("cardImg"))){
								JSONArray imageArr = new JSONArray(cardObj.getString("cardImg"));
								if(imageArr !=null && !"".equals(imageArr) && imageArr.length() > 0){
									for(int j=0;j<imageArr.length(); j++){
										imageList.add(CARD_SMALL_IMAGE+cardObj.getInt("cardid")+ "small/" +imageArr.getString(j));
										bigImageList.add(CARD_SMALL_IMAGE+cardObj.getInt("cardid")+ "/" +imageArr.getString(j));
									}									
								}
							}
							card.setCardImg(imageList);
							card.setBigImg(bigImageList);
							items.add(card);
						}
					} else {
						// An empty page marks the end. It still posts code 2 with an empty list,
						// so the loading footer stops.
						nomore = true;// 已经全部加载
					}
					msg.what = 2;
					msg.obj = items;
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}finally{
					hotHandler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	// 分享，转发一次，则同步服务端
	public void shareCard() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = shareHandler.obtainMessage();
				try {
					// Reads the id saved by the last share tap.
					map.put("cardid", share_card_id);
					JSONObject jsonObject = new JSONObject(HttpUtil.postRequest(SHARE_CARD_URL, map));
					// Only the exact result `success` counts; any other reply, or any exception,
					// becomes code 2.
					if ("success".equals(jsonObject.getString("result"))) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 2;
					e.printStackTrace();
				} finally {
					shareHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Creates a new loading dialog on every call and keeps it in `dialog`; the handlers dismiss
	 * whichever one is stored there.
	 */
	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(getActivity(), "努力加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
			// The Back key closes only the dialog and is consumed, so it does not leave the
			// screen. The request keeps running.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Shows the previously saved time first and then saves the current one, so the header shows
	 * when the list was last refreshed before this one.
	 */
	public void stopHotRefresh() {
		SharedPreferences.Editor edit = preference.edit();
		card_ListView.setRefreshTime(preference.getString("hotRefreshTime", ""));
		edit.putString("hotRefreshTime", Common.getTime(System.currentTimeMillis()));
		edit.commit();
		card_ListView.stopRefresh();
		// A refresh starts a new pass through the pages, so the end-of-list flag is reset.
		nomore = false;
		card_ListView.stopLoadMore(nomore);
	}

	public void stopLoadMore() {
		// Passes the current end flag, which `loadMoreItems` sets on an empty page.
		card_ListView.stopLoadMore(nomore);
	}

	@Override
	public void onRefresh() {// 下拉刷新
		// Restarts at the first page. `getItemsFirst` sends no page number.
		page = 0;
		getItemsFirst();
	}

	@Override
	public void onLoadMore() {// 上拉加载
		// The counter is raised before the request. A failure lowers it again in `hotHandler` case
		// 0.
		page = page + 1;		
		loadMoreItems();
	}
}
