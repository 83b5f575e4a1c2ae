/*
 * Shows a pull-to-refresh list of gossip cards mixed with program headers, loaded from a server on
 * worker threads. Worker threads post their results as Message codes to gossipHandler or
 * shareHandler, which change card_items and the adapter. The page counters, the refresh and nomore
 * flags and the like and share positions are fields shared by the list listeners, the worker
 * threads and the handlers. Loading starts the first time the fragment becomes visible. Later
 * loads come from the list's refresh and load-more callbacks.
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

@SuppressLint("HandlerLeak")
public class CommentGossipFragment extends Fragment implements XListView.IXListViewListener {
	private View contentView;

	private XListView card_ListView;
	private CardListViewAdapter card_Adapter;
	/**
	 * The one list the adapter shows. Code 1 replaces its contents, and codes 2, 4, 5 and share
	 * success change it in place.
	 */
	private List<Card> card_items = new ArrayList<Card>();

	private static final String PROGRAM_CARD_URL = "http://media.example/dbd/getCardAndProgram";
	private static final String MORE_CARD_URL = "http://media.example/dbd/loadMoreCard";
	private static final String CARD_SMALL_IMAGE = "http://media.example/dbd/resource/onlineImgs/cardImgs/";
	private static final String CARD_LIKE_URL = "http://media.example/dbd/collectcard";
	private static final String SHARE_CARD_URL = "http://media.example/dbd/refordscard";

	private SharedPreferences preference;
	/**
	 * Page index for loadMoreItems. It rises by one only when a getItems page comes back empty,
	 * and onRefresh sets it back to 0.
	 */
	private int page = 0;
	/**
	 * Page index sent to the combined card-and-program request. It starts at 1, goes up on each
	 * load-more and goes back down after a failed load.
	 */
	private int programPage = 1;

	private boolean isFirstLoad = true;
	/**
	 * Starts true, so the first load replaces the list even if isFirstLoad is already false by the
	 * time the worker checks it.
	 */
	private boolean refresh = true;
	/**
	 * Set when loadMoreItems gets an empty page, and passed to the list's stopLoadMore.
	 * stopRefresh resets it.
	 */
	private boolean nomore = false;

	private static final String gossip = "八卦";
	Dialog dialog;
	JSONArray jsonArr ;
	/**
	 * Receives worker results. Code 1 means replace the list, 2 append, 3 load failed, 4 and 5
	 * change the like count of like_item_position, and 6 means the like failed.
	 */
	Handler gossipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive after the fragment has no activity are dropped, since the toasts
			// and the adapter need a context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// A fresh page replaces everything, and a new adapter is built with all four click
				// listeners.
				card_items.clear();
				card_items.addAll((List<Card>) msg.obj);
				card_Adapter = new CardListViewAdapter(getActivity(), card_items, programListener, cardListener,shareListener,likeListener);
				card_ListView.setAdapter(card_Adapter);
				stopRefresh();
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				card_items.addAll((List<Card>) msg.obj);
				if (card_Adapter != null) {
					card_Adapter.notifyDataSetChanged();
				}
				stopLoadMore();
				break;
			case 3:
				// Undoes the increment from onLoadMore so the same page is asked for again. For
				// example, 2 becomes 1 after a failed load-more. Page 1 is never lowered.
				if (programPage > 1) {
					programPage--;
				}
				stopLoadMore();
				Common.Toast(getActivity(),"获取数据失败，请稍后重试");
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Success on the like request for the card at like_item_position. The shown count goes
			// up locally instead of reloading.
			case 4:
				// 点赞+1
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize()+1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 5:
				// 取消点赞
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize()-1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// The like request failed or the server gave an unknown result. The count is left as
			// it is.
			case 6:
				// 点赞失败
				Common.Toast(getActivity(),"操作失败，请稍后重试");
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}

	};
	/**
	 * 加载直播信息 点击事件
	 */
	private CardListViewAdapter.ProgramClickListener programListener = new CardListViewAdapter.ProgramClickListener() {

		// The position given by the adapter indexes card_items directly, and the program id is
		// passed as a long.
		@Override
		public void programItemOnClick(int position, View v) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			intent.putExtra("programId",(long) card_items.get(position).getProgramId());
			startActivity(intent);
		}
	};

	/**
	 * 查看帖子详情 点击事件
	 */
	private CardListViewAdapter.CardClickListener cardListener = new CardListViewAdapter.CardClickListener() {
		@Override
		public void cardItemOnClick(int position, View v) {
			Intent intent = new Intent(getActivity(), CardDetailActivity.class);
			intent.putExtra("cardId", card_items.get(position).getCardid());
			startActivity(intent);
		}
	};
	/**
	 * Kept in fields because shareHandler needs the card id for the link and the position for the
	 * count once the request returns.
	 */
	long share_card_id=0L;
	int share_item_position;
	private CardListViewAdapter.ShareClickListener shareListener = new CardListViewAdapter.ShareClickListener() {
		
		@Override
		public void itemOnClick(int position, View v) {
			share_card_id = card_items.get(position).getCardid();
			share_item_position = position;
			// The loading dialog shows until shareHandler dismisses it on success or failure.
			dialog();
			shareCard();
		}
	};
	/**
	 * 帖子喜欢
	 */int like_item_position;
	/**
	 * Like toggles through one server call. The reply decides whether the count goes up or down.
	 */
	private CardListViewAdapter.LikeClickListener likeListener = new CardListViewAdapter.LikeClickListener() {
		
		@Override
		public void itemOnClick(int position, View v) {
			long card_id = card_items.get(position).getCardid();
			like_item_position = position;
			
			String userEmai = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("email", "");
			// Without a stored email the user is sent to login and no request is made.
			if ("".equals(userEmai)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}else {
				dialog();
				// The network call runs off the main thread. finally makes sure a message is
				// always sent so the dialog is dismissed.
				new Thread(new Runnable() {
					public void run() {
						Message msg = gossipHandler.obtainMessage();
						String result="";
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", userEmai);
						map.put("cardid", card_id);
						try {
							result = HttpUtil.postRequest(CARD_LIKE_URL, map);
							JSONObject jObj = new JSONObject(result);
							// The server's "result" text is checked against two fixed phrases. The
							// first gives code 4 and the second gives code 5.
							if ("收藏成功".equals(jObj.getString("result"))) {
								msg.what = 4;
							}else if ("取消收藏成功".equals(jObj.getString("result"))) {
								msg.what = 5;
							}else {
								msg.what = 6;
							}
						} catch (Exception e) {
							msg.what = 6;
							e.printStackTrace();
						}finally{
							gossipHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	};
	
	
	/**
	 * Handles the share request. On success it opens the share chooser with a detail link that
	 * ends in the card id, and raises that card's repost count by one. On failure it shows a
	 * toast.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
//				分享
				Common.shareMsg(getActivity(), "分享到", "帖子分享", "http://media.example/dbd/cardDetail?cardid="+share_card_id, null);
				card_items.get(share_item_position).setCardrefords(card_items.get(share_item_position).getCardrefords()+1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				Common.Toast(getActivity(),"分享失败，请稍后重试");
				if (dialog != null &&dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
		
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.viewpager_comment_gossip,
				container, false);
		card_ListView = (XListView) contentView
				.findViewById(R.id.comment_gossip_list);
		init();
		return contentView;
	}

	/**
	 * Loads data only the first time the page becomes visible. Later visibility changes do
	 * nothing, and new loads come only from refresh or load-more.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstLoad) {
			dialog();
			getItems();
			isFirstLoad = false;
		}

	}

	/**
	 * 初始化card_ListView样式
	 */
	public void init() {
		card_ListView.setXListViewListener(this);
		card_ListView.setPullLoadEnable(true);
		card_ListView.setPullRefreshEnable(true);
		// Holds the last refresh time shown in the list header.
		preference = getActivity().getSharedPreferences("commentPreference", Context.MODE_PRIVATE);
	}

	/**
	 * 获得帖子信息集合
	 */
	public void getItems() {
		// Worker that fetches page programPage of the combined feed and turns each JSON object
		// into a Card.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = gossipHandler.obtainMessage();
				try {
					map.put("page", programPage);
					map.put("cardArea", 1);
					// Stored in the jsonArr field, not a local, and the worker thread overwrites
					// it on every call.
					jsonArr = new JSONArray(HttpUtil.postRequest(PROGRAM_CARD_URL, map));
					List<Card> items = new ArrayList<Card>();
					// An empty combined page moves on to the card-only feed. For example, page
					// goes from 0 to 1 and loadMoreItems runs on its own thread, while this thread
					// still posts its empty list with code 1 or 2.
					if (jsonArr.length() == 0) {
						page = page+1;		
						loadMoreItems();
					} else {
						for (int i = 0; i < jsonArr.length(); i++) {
							Card card = new Card();
							JSONObject jsonObj = new JSONObject(jsonArr.getString(i));
							// The keys present decide the item type: a program with a card, a
							// program only, or a card only. An object with neither key still adds
							// an empty Card. A missing field in a branch throws, and the whole
							// page becomes code 3.
							if (jsonObj.has("programId") && jsonObj.has("cardid")) {
								card.setProgramId(jsonObj.getInt("programId"));
								card.setProgramImage(jsonObj.getString("programImage"));
								card.setProgramTitle(jsonObj.getString("programTitle"));
								card.setHeadImg(jsonObj.getString("headImg"));
								card.setUsername(jsonObj.getString("username"));
								card.setCreatetime(jsonObj.getString("createtime"));
								card.setCardname(jsonObj.getString("cardname"));
								card.setCategory(jsonObj.getInt("category"));
								card.setScore(jsonObj.getInt("score"));
								card.setCardcontent(jsonObj.getString("cardcontent"));
								card.setCollectsize(jsonObj.getInt("collectsize"));
								card.setReplys(jsonObj.getInt("replys"));
								card.setCardrefords(jsonObj.getInt("cardrefords"));								
								card.setCardid(jsonObj.getInt("cardid"));
								ArrayList<String> imgList = new ArrayList<String>();
								ArrayList<String> bigImgList = new ArrayList<String>();
								// The image field holds a JSON array of file names. An empty
								// string leaves both image lists empty.
								if (jsonObj.getString("cardImg")!=null && !"".equals(jsonObj.getString("cardImg"))) {
									JSONArray imgArr = new JSONArray(jsonObj.getString("cardImg"));
									if (imgArr!=null && !"".equals(imgArr) && imgArr.length()>0) {
										for (int j = 0; j < imgArr.length(); j++) {
											// Builds each URL from the image base, the card id and
											// the file name. For card 42 and "a.jpg" the small URL
											// ends in "42small/a.jpg" and the large one ends in
											// "42/a.jpg".
											imgList.add(CARD_SMALL_IMAGE+jsonObj.getInt("cardid")+"small/"+imgArr.getString(j));
											bigImgList.add(CARD_SMALL_IMAGE+jsonObj.getInt("cardid")+"/"+imgArr.getString(j));
										}
									}
								}
								card.setCardImg(imgList);
								card.setBigImg(bigImgList);
							} else if (jsonObj.has("programId") && !jsonObj.has("cardid")) {
								card.setProgramId(jsonObj.getInt("programId"));
								card.setProgramImage(jsonObj.getString("programImage"));
								card.setProgramTitle(jsonObj.getString("programTitle"));
							} else if (!jsonObj.has("programId") && jsonObj.has("cardid")) {
								card.setHeadImg(jsonObj.getString("headImg"));
								card.setUsername(jsonObj.getString("username"));
								card.setCreatetime(jsonObj.getString("createtime"));
								card.setCardname(jsonObj.getString("cardname"));
								card.setCardcontent(jsonObj.getString("cardcontent"));
								card.setCategory(jsonObj.getInt("category"));
								card.setScore(jsonObj.getInt("score"));
								card.setCollectsize(jsonObj.getInt("collectsize"));
								card.setReplys(jsonObj.getInt("replys"));
								card.setCardrefords(jsonObj.getInt("cardrefords"));								
								card.setCardid(jsonObj.getInt("cardid"));
								ArrayList<String> imgList = new ArrayList<String>();
								ArrayList<String> bigImgList = new ArrayList<String>();
								if (jsonObj.getString("cardImg")!=null && !"".equals(jsonObj.getString("cardImg"))) {
									JSONArray imgArr = new JSONArray(jsonObj.getString("cardImg"));
									if (imgArr!=null && !"".equals(imgArr) && imgArr.length()>0) {
										for (int j = 0; j < imgArr.length(); j++) {
											imgList.add(CARD_SMALL_IMAGE+jsonObj.getInt("cardid")+"small/"+imgArr.getString(j));
											bigImgList.add(CARD_SMALL_IMAGE+jsonObj.getInt("cardid")+"/"+imgArr.getString(j));
										}
									}
								}
								card.setCardImg(imgList);
								card.setBigImg(bigImgList);
								
							}
	
							items.add(card);
						}
					}
					// The first load or a refresh replaces the list with code 1, and load-more
					// appends with code 2.
					if (isFirstLoad || refresh) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					msg.obj = items;
				} catch (Exception e) {
					msg.what=3;
					e.printStackTrace();
				}finally{
					gossipHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 加载更多帖子
	 */

	public void loadMoreItems() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = gossipHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				// This feed takes the area as the text constant, while getItems sends the number
				// 1.
				map.put("cardArea", gossip);
				map.put("page", page);
				try {
					JSONArray jArr = new JSONArray(HttpUtil.postRequest(MORE_CARD_URL, map));
					List<Card> items = new ArrayList<Card>();
					// Every object here is read as a card. An empty reply sets nomore, and code 2
					// then appends nothing and tells the list no more items remain.
					if (jArr != null && jArr.length() > 0) {
						for (int i = 0; i < jArr.length(); i++) {
							Card card = new Card();
							JSONObject obj = new JSONObject(jArr.getString(i));
							card.setHeadImg(obj.getString("headImg"));
							card.setUsername(obj.getString("username"));
							card.setCreatetime(obj.getString("createtime"));
							card.setCardname(obj.getString("cardname"));
							card.setCardcontent(obj.getString("cardcontent"));
							card.setCategory(obj.getInt("category"));
							card.setScore(obj.getInt("score"));
							card.setCollectsize(obj.getInt("collectsize"));
							card.setReplys(obj.getInt("replys"));
							card.setCardrefords(obj.getInt("cardrefords"));							
							card.setCardid(obj.getInt("cardid"));
							ArrayList<String> imgList = new ArrayList<String>();
							ArrayList<String> bigImgList = new ArrayList<String>();
							if (obj.getString("cardImg")!=null && !"".equals(obj.getString("cardImg"))) {
								JSONArray imgArr = new JSONArray(obj.getString("cardImg"));
								if (imgArr!=null && !"".equals(imgArr) && imgArr.length()>0) {
									for (int j = 0; j < imgArr.length(); j++) {
										imgList.add(CARD_SMALL_IMAGE+obj.getInt("cardid")+"small/"+imgArr.getString(j));
										bigImgList.add(CARD_SMALL_IMAGE+obj.getInt("cardid")+"/"+imgArr.getString(j));
									}
								}
							}
							card.setCardImg(imgList);
							card.setBigImg(bigImgList);
							
							items.add(card);
						}
					} else {
						nomore = true;
					}

					msg.what = 2;
					msg.obj = items;
				} catch (Exception e) {
					msg.what=3;
					e.printStackTrace();
				}finally{
					gossipHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 加载控件
	 */
	public void dialog() {
		// A new dialog is made on every call and replaces the field, so the handlers only dismiss
		// the newest one.
		dialog = DialogUtil.createLoadingDialog(getActivity(), "努力加载中...");		
		if (!dialog.isShowing()) {
			dialog.show();
			// Back closes the dialog and consumes the key. The worker thread keeps running, and
			// its result still updates the list.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null &&dialog.isShowing()) {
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
	 * 分享动作
	 */
	public void shareCard(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				String result="";
				Message msg = shareHandler.obtainMessage();
				try {
					// Reads the field when the thread runs, so it sends the id from the most
					// recent share click.
					map.put("cardid", share_card_id);
					result = HttpUtil.postRequest(SHARE_CARD_URL, map);
					JSONObject jObj = new JSONObject(result);
					if ("success".equals(jObj.getString("result"))) {
						msg.what = 1;
					}else{
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 2;
					e.printStackTrace();
				}finally{
					shareHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		SharedPreferences.Editor edit = preference.edit();
		// The header shows the time saved by the last refresh, and then the current time is saved
		// for the next one.
		card_ListView.setRefreshTime(preference.getString("programRefreshTime", ""));
		edit.putString("programRefreshTime", Common.getTime(System
				.currentTimeMillis()));
		edit.commit();
		card_ListView.stopRefresh();
		// A full reload allows load-more again even after an earlier empty page.
		nomore = false;
		card_ListView.stopLoadMore(nomore);
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		// Also stops refresh, because code 2 and code 3 can come from a refresh that found an
		// empty first page or failed.
		card_ListView.stopLoadMore(nomore);
		card_ListView.stopRefresh();
	}

	/**
	 * xListView 刷新
	 */
	@Override
	public void onRefresh() {
		// Resets both counters so the reload starts from the first combined page and the first
		// card-only page.
		page=0;
		programPage = 1;
		refresh = true;
		getItems();
	}

	/**
	 * xListView 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Moves to the next combined page before fetching. Code 3 takes this back if the request
		// fails.
		programPage++;
		refresh = false;
		getItems();
	}
	
}
