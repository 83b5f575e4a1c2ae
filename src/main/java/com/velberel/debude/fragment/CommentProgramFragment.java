/*
 * Android fragment showing a pull-to-refresh, load-more list of cards for one area, with buttons
 * to open a program, open a card, share a card and like a card. Each server call runs on its own
 * thread and reports back through programHandler (list and like results) or shareHandler (share
 * results) with a message code. Those handlers update the shared card_items list and the adapter,
 * and close the loading dialog. The first page loads once, the first time the fragment becomes
 * visible. After that, pull-down reloads the first page and pull-up fetches the next page number.
 */
package com.velberel.debude.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
 * @see 点评模块————影视
 */
@SuppressLint("HandlerLeak")
public class CommentProgramFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Sent as cardArea in both list requests, so the server returns only cards from this area.
	 */
	private static final String program = "影评";
	private static final String CARD_URL = "http://api.host.example/dbd/getCard";
	private static final String MORE_CARD_URL = "http://api.host.example/dbd/loadMoreCard";
	private static final String CARD_LIKE_URL = "http://api.host.example/dbd/collectcard";
	/**
	 * Base for image addresses: for cardid 7 and image a.jpg the thumbnail is base +
	 * "7small/a.jpg" and the full image is base + "7/a.jpg".
	 */
	private static final String CARD_SMALL_IMAGE = "http://api.host.example/dbd/resource/onlineImgs/cardImgs/";
	private static final String SHARE_CARD_URL = "http://api.host.example/dbd/refordscard";

	private CardListViewAdapter card_Adapter;
	private XListView card_ListView;
	/**
	 * Backing list for the adapter; only the handlers change it, while worker threads build
	 * separate lists and pass them in msg.obj.
	 */
	private List<Card> card_items = new ArrayList<Card>();
	/**
	 * Page number for load-more: onLoadMore raises it before the request and a failure lowers it
	 * again, so page 2 becomes 3 and goes back to 2 if the request fails.
	 */
	private int page = 0;
	/**
	 * Cleared after the first visible load so that switching back to this page does not fetch
	 * again.
	 */
	private boolean isFirstLoad = true;// 第一次加载数据

	private SharedPreferences preference;// 刷新结束时间
	/**
	 * Set when a load-more returns an empty array, passed to the list footer, and reset after each
	 * successful first-page load.
	 */
	private boolean nomore = false;// 没有更多数据

	/**
	 * Latest loading dialog; every result branch in both handlers dismisses it if it is still
	 * showing.
	 */
	Dialog dialog;
	/**
	 * Codes: 0 list request failed, 1 first page, 2 extra page, 4 like added, 5 like removed, 6
	 * like request failed.
	 */
	Handler programHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The fragment may have been detached while the request ran; toasts and adapters need
			// an activity, so the result is dropped.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0:// 获取数据失败
				// Undoes the increment from onLoadMore; the guard keeps page at 0 when the failed
				// call was the first-page fetch.
				if (page > 0)
					page--;
				// Both indicators are stopped because the failure can come from either a refresh
				// or a load-more.
				card_ListView.stopRefresh();
				stopLoadMore();
				Common.Toast(getActivity(), "获取数据失败，请稍后重试");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			case 1:// 点评影评首页
				// Replaces the whole list and builds a fresh adapter with the four click listeners
				// bound to it.
				card_items.clear();
				card_items.addAll((List<Card>) msg.obj);
				card_Adapter = new CardListViewAdapter(getActivity(),
						card_items, programListener, cardListener,
						shareListener, likeListener);
				card_ListView.setAdapter(card_Adapter);
				stopHotRefresh();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			case 2:
				// Appends to the adapter made in case 1, so a load-more result assumes the first
				// page has already arrived.
				card_items.addAll((List<Card>) msg.obj);
				card_Adapter.notifyDataSetChanged();
				stopLoadMore();
				break;

			case 4:
				// The server toggles the like, so code 4 adds one to the count at the clicked
				// position and code 5 subtracts one.
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize() + 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			case 5:
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize() - 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			case 6:
				Common.Toast(getActivity(), "操作失败，请稍后重试");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			}
		};
	};

	/*************************************** 看电影 *************************************/
	private CardListViewAdapter.ProgramClickListener programListener = new CardListViewAdapter.ProgramClickListener() {
		@Override
		public void programItemOnClick(int position, View v) {
			Intent intent = new Intent(getActivity(), VideoActivity.class);
			// The id is cast to long before it is stored as the programId extra.
			intent.putExtra("programId", (long) card_items.get(position).getProgramId());
			startActivity(intent);
		}
	};

	/*************************************** 跳转到帖子详情 *************************************/
	private CardListViewAdapter.CardClickListener cardListener = new CardListViewAdapter.CardClickListener() {

		@Override
		public void cardItemOnClick(int position, View v) {
			Intent intent = new Intent(getActivity(),
					CardDetailActivity.class);
			// The detail screen receives only the card id under the cardId extra.
			intent.putExtra("cardId", card_items.get(position).getCardid());
			startActivity(intent);
		}
	};

	/*************************************** 分享贴子 *************************************/
	int share_item_position;// 分享贴子的位置
	long share_card_id = 0;// 分享贴子的ID
	/**
	 * The position and id are kept in fields because shareCard's thread and shareHandler read them
	 * later.
	 */
	private CardListViewAdapter.ShareClickListener shareListener = new CardListViewAdapter.ShareClickListener() {

		@Override
		public void itemOnClick(int position, View v) {
			share_card_id = card_items.get(position).getCardid();
			share_item_position = position;
			// The dialog is shown before the request starts; shareHandler dismisses it on both
			// success and failure.
			dialog();
			shareCard();
		}
	};

	/*************************************** 喜欢贴子 *************************************/
	int like_item_position;// 喜欢的贴子的位置
	private CardListViewAdapter.LikeClickListener likeListener = new CardListViewAdapter.LikeClickListener() {
		@Override
		public void itemOnClick(int position, View v) {
			// card_id is captured locally for the thread, while the position goes into a field
			// because the handler needs it.
			long card_id = card_items.get(position).getCardid();
			like_item_position = position;
			String userEmail = getActivity().getSharedPreferences("user",
					Activity.MODE_PRIVATE).getString("email", "");

			// An empty stored email means no user is logged in, so the login screen opens and no
			// request is sent.
			if ("".equals(userEmail)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				dialog();
				new Thread(new Runnable() {
					public void run() {
						String result;
						Message msg = programHandler.obtainMessage();// 获取handler消息
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", userEmail);
						map.put("cardid", card_id);
						try {
							// The result text picks the code: "收藏成功" (liked) gives 4, "取消收藏成功"
							// (like removed) gives 5, anything else or an exception gives 6.
							result = HttpUtil.postRequest(CARD_LIKE_URL, map);// 请求收藏
							JSONObject jObj = new JSONObject(result);// 得到返回结果
							if ("收藏成功".equals(jObj.getString("result"))) {
								msg.what = 4;
							} else if ("取消收藏成功".equals(jObj.getString("result"))) {
								msg.what = 5;
							} else {
								msg.what = 6;
							}
						} catch (Exception e) {
							msg.what = 6;
							e.printStackTrace();
						} finally {
							// Sending the message in finally means a message is always posted, so
							// the dialog is closed on every path.
							programHandler.sendMessage(msg);// 执行耗时操作之后发送消息
						}
					}
				}).start();
			}
		}
	};

	/**
	 * 分享贴子
	 */
	Handler shareHandler = new Handler() {
		// Code 1 means the server recorded the share, code 2 means it failed or threw an
		// exception.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 1:
				// Opens the share chooser with a detail link built from share_card_id, then raises
				// the shown share count by one without reloading.
				Common.shareMsg(getActivity(), "分享到", "帖子分享",
						"http://api.host.example/dbd/cardDetail?cardid="+ share_card_id, null);
				card_items.get(share_item_position).setCardrefords(card_items.get(share_item_position).getCardrefords() + 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;

			case 2:
				Common.Toast(getActivity(), "分享失败，请稍后重试");
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.viewpager_comment_program,
				container, false);
		card_ListView = (XListView) contentView
				.findViewById(R.id.comment_program_list);
		// Called after the list view is found, because init configures it and calls getActivity().
		init();
		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible call shows the dialog and fetches; later visibility changes do
		// nothing.
		if (isVisibleToUser && isFirstLoad) {
			dialog();
			getItemsFirst();
			isFirstLoad = false;
		}
	}

	/**
	 * Makes this fragment the list's refresh and load-more listener, enables both gestures, and
	 * opens the preferences file that stopHotRefresh reads.
	 */
	public void init() {
		// 初始化ListView
		card_ListView.setXListViewListener(this);
		card_ListView.setPullLoadEnable(true);// 允许加载更多
		card_ListView.setPullRefreshEnable(true);// 允许刷新
		// 刷新结束时间
		preference = getActivity().getSharedPreferences("commentPreference",
				Activity.MODE_PRIVATE);
	}

	// 初始化点评影视首页
	public void getItemsFirst() {
		// Posts code 1 with the parsed cards, or code 0 if the request or parsing throws; one item
		// missing a key fails the whole batch.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				Message msg = programHandler.obtainMessage();// 获取handler消息
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cardArea", program);
				try {
					result = HttpUtil.postRequest(CARD_URL, map);// 请求贴子列表
					JSONArray jArr = new JSONArray(result);// 得到返回结果
					List<Card> items = new ArrayList<Card>();
					for (int i = 0; i < jArr.length(); i++) {
						Card card = new Card();

						// Each array element is read as a string and parsed again into an object
						// before its fields are copied.
						JSONObject oj = new JSONObject(jArr.getString(i));
						card.setHeadImg(oj.getString("headImg"));
						card.setUsername(oj.getString("username"));
						card.setCreatetime(oj.getString("createtime"));
						card.setCardname(oj.getString("cardname"));
						card.setCardcontent(oj.getString("cardcontent"));
						card.setCategory(oj.getInt("category"));
						card.setScore(oj.getInt("score"));
						card.setCollectsize(oj.getInt("collectsize"));
						card.setReplys(oj.getInt("replys"));
						card.setCardrefords(oj.getInt("cardrefords"));
						card.setCardid(oj.getInt("cardid"));
						

						// 解析图片
						ArrayList<String> imageList = new ArrayList<String>();// 用来保存解析后的图片组
						ArrayList<String> bigImageList = new ArrayList<String>();// 小图转大图用的组
						// cardImg holds a JSON array in string form; when it is empty the card
						// gets two empty image lists.
						if (oj.getString("cardImg") != null && !"".equals(oj.getString("cardImg"))) {
							JSONArray imageArr = new JSONArray(oj.getString("cardImg"));
							if (imageArr != null && !"".equals(imageArr)&& imageArr.length() > 0) {
								for (int j = 0; j < imageArr.length(); j++) {
									// Each image name adds a thumbnail address and a full-size
									// address at the same index in the two lists.
									imageList.add(CARD_SMALL_IMAGE+ oj.getInt("cardid")+ "small/"+ imageArr.getString(j));
									bigImageList.add(CARD_SMALL_IMAGE+ oj.getInt("cardid")+ "/"+ imageArr.getString(j));
								}
							}
						}
						card.setCardImg(imageList);
						card.setBigImg(bigImageList);

						items.add(card);
					}
					// Code 1 is set only after every item has parsed; an exception before this
					// point leaves code 0.
					msg.what = 1;
					msg.obj = items;
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				} finally {
					programHandler.sendMessage(msg);// 执行耗时操作之后发送消息
				}
			}
		}).start();

	}

	/**
	 * 加载更多数据
	 */
	public void loadMoreItems() {
		// Same parsing as getItemsFirst, but page is sent with the request and success posts code
		// 2.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result;
				Message msg = programHandler.obtainMessage();// 获取handler消息
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cardArea", program);
				map.put("page", page);// 贴子的页数
				try {
					result = HttpUtil.postRequest(MORE_CARD_URL, map);// 请求更多贴子
					JSONArray jArr = new JSONArray(result);// 得到返回结果
					List<Card> items = new ArrayList<Card>();
					// An empty array still posts code 2 with an empty list, so the handler stops
					// the footer with nomore set to true.
					if (jArr != null && jArr.length() > 0) {
						for (int i = 0; i < jArr.length(); i++) {
							Card card = new Card();

							JSONObject oj = new JSONObject(jArr.getString(i));
							card.setHeadImg(oj.getString("headImg"));
							card.setUsername(oj.getString("username"));
							card.setCreatetime(oj.getString("createtime"));
							card.setCardname(oj.getString("cardname"));
							card.setCardcontent(oj.getString("cardcontent"));
							card.setCategory(oj.getInt("category"));
							card.setScore(oj.getInt("score"));
							card.setCollectsize(oj.getInt("collectsize"));
							card.setReplys(oj.getInt("replys"));
							card.setCardrefords(oj.getInt("cardrefords"));
							card.setCardid(oj.getInt("cardid"));
							

							// 解析图片
							ArrayList<String> imageList = new ArrayList<String>();// 用来保存解析后的图片组
							ArrayList<String> bigImageList = new ArrayList<String>();// 小图转大图用的组
							if (oj.getString("cardImg") != null&& !"".equals(oj.getString("cardImg"))) {
								JSONArray imageArr = new JSONArray(oj.getString("cardImg"));
								if (imageArr != null && !"".equals(imageArr)&& imageArr.length() > 0) {
									for (int j = 0; j < imageArr.length(); j++) {
										imageList.add(CARD_SMALL_IMAGE+ oj.getInt("cardid")+ "small/"+ imageArr.getString(j));
										bigImageList.add(CARD_SMALL_IMAGE+ oj.getInt("cardid")+ "/"+ imageArr.getString(j));
									}
								}
							}
							card.setCardImg(imageList);
							card.setBigImg(bigImageList);

							items.add(card);
						}
					} else {
						nomore = true;
					}

					msg.what = 2;
					msg.obj = items;
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				} finally {
					programHandler.sendMessage(msg);// 执行耗时操作之后发送消息
				}
			}
		}).start();
	}

	/**
	 * 显示加载对话框
	 */
	public void dialog() {
		// A new dialog is created on every call and replaces the field, so the handlers only
		// dismiss the latest one.
		dialog = DialogUtil.createLoadingDialog(getActivity(), "努力加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
			// 监听返回键
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event) {
					// 按返回键
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * 分享帖子
	 */
	public void shareCard() {
		// share_card_id is read when the thread runs, so it uses the id set by the most recent
		// share click.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = shareHandler.obtainMessage();
				// 要传递的数据放在map集合中
				try {

					map.put("cardid", share_card_id);

					result = HttpUtil.postRequest(SHARE_CARD_URL, map);
					JSONObject jObj = new JSONObject(result);
					// Only the exact result "success" counts as a recorded share.
					if ("success".equals(jObj.getString("result"))) {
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
	 * 刷新结束
	 */
	public void stopHotRefresh() {
		// The list shows the time saved by the previous refresh, and then the current time is
		// saved, so each refresh displays when the one before it ended.
		SharedPreferences.Editor edit = preference.edit();
		card_ListView.setRefreshTime(preference.getString("programRefreshTime",
				""));
		edit.putString("programRefreshTime",
				Common.getTime(System.currentTimeMillis())); // 记录刷新时间，以便下次刷新时显示
		edit.commit();
		card_ListView.stopRefresh();

		// A new first page means more pages may follow, so the footer is re-enabled.
		nomore = false;
		card_ListView.stopLoadMore(nomore);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		// Passes the current nomore value, which loadMoreItems sets to true when a page comes back
		// empty.
		card_ListView.stopLoadMore(nomore);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Reset so that the next pull-up asks for page 1.
		page = 0;
		getItemsFirst();
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// Raised before the request; programHandler's code 0 lowers it again on failure.
		page++;
		loadMoreItems();
	}
}
