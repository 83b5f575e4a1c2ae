/*
 * Shows the signed-in user's own posts in a pull-to-refresh, load-more list and lets the user
 * open, like, share or delete each one. Every network call runs on a new thread and reports back
 * through a Message to handler or shareHandler, which update card_items and the adapter on the
 * main thread. Paging is driven by page and isFirst: refresh resets to page 1 and replaces the
 * list, while load-more advances the page and appends. Per-item actions store the tapped index in
 * a field that the matching handler case reads later, and a loading dialog is shown before each
 * request and dismissed when its reply arrives.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.velberel.debude.Adapter.CardListViewAdapter;
import com.velberel.debude.entity.Card;
import com.velberel.debude.fragment.MessageFragment;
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
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * @description 我的帖子界面
 */
public class MyCardActivity extends BaseActivity implements XListView.IXListViewListener
{

	private XListView card_ListView;
	private CardListViewAdapter card_Adapter;

	/**
	 * Backing list for the adapter. The handlers change it only on the main thread.
	 */
	private List<Card> card_items = new ArrayList<Card>();
	/**
	 * Page number sent to the server, starting at 1. onLoadMore raises it, and a failed load
	 * lowers it again by one.
	 */
	private int page = 1;
	private boolean isFirst = true;
	/**
	 * Set when a page comes back empty and passed to stopLoadMore so the list stops offering more.
	 * stopRefresh clears it again.
	 */
	private boolean nomore = false;
	private static final String CARD_SMALL_IMAGE = "http://out.app.example/dbd/resource/onlineImgs/cardImgs/";
	private static final String MY_CARD_URL = "http://out.app.example/dbd/getMyCard";

	/**
	 * Private preference file that keeps only the last refresh time shown in the list header.
	 */
	private SharedPreferences preference;
	
	private static final String DELETE_CARD_URL = "http://out.app.example/dbd/deleteCard";

	private static final String CARD_LIKE_URL = "http://out.app.example/dbd/collectcard";

	private static final String SHARE_CARD_URL = "http://out.app.example/dbd/refordscard";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);
		card_ListView = (XListView) findViewById(R.id.mycard_list);
		card_ListView.setXListViewListener(this);
		card_ListView.setPullLoadEnable(true);
		card_ListView.setPullRefreshEnable(true);
		preference = this.getSharedPreferences("mycardPreference", Context.MODE_PRIVATE);
		
		findViewById(R.id.iv_mycard_back).setOnClickListener(backClick);
		findViewById(R.id.tv_mycard_sendcard).setOnClickListener(sendCardClick);
		// The loading dialog is shown before the first request and dismissed by whichever handler
		// case receives its reply.
		dialog();
		
		/**
		 * @todo 获取数据并显示
		 */
		getItem();

	}
	
	public void getItem()
	{
		// Page and mode are copied before the thread starts, so the request uses the values at
		// call time even if a refresh or load-more changes the fields meanwhile.
		final int requestPage = page;
		final boolean first = isFirst;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Message msg = handler.obtainMessage();
				try
				{
					Map<String, Object> map = new HashMap<String, Object>();
					SharedPreferences perference = MyCardActivity.this.getSharedPreferences(
							"user", Context.MODE_PRIVATE);
					// The user id comes from the "user" preference file, and 0 is sent when none
					// is stored.
					map.put("userId", perference.getLong("userId", 0));
					map.put("page", requestPage);
					JSONObject jObj = new JSONObject(HttpUtil.postRequest(MY_CARD_URL, map));
					JSONArray jArr = new JSONArray(jObj.getString("myCardList"));
					List<Card> items = new ArrayList<Card>();
					if (jArr != null && jArr.length() > 0)
					{
						for (int i = 0; i < jArr.length(); i++)
						{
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
							card.setMyCard(true);
							ArrayList<String> imageList = new ArrayList<String>();
							ArrayList<String> bigImageList = new ArrayList<String>();
							// The cardImg field holds a JSON array in string form. Each file name
							// yields a small URL and a big URL under a folder named by the card
							// id. Example: card 12 with file a.jpg gives the image base plus
							// "12small/a.jpg" and "12/a.jpg".
							if (cardObj.getString("cardImg") != null
									&& !"".equals(cardObj.getString("cardImg")))
							{
								
								JSONArray imageArr = new JSONArray(cardObj.getString("cardImg"));
								if (imageArr != null && !"".equals(imageArr) && imageArr.length() > 0)
								{
									for (int j = 0; j < imageArr.length(); j++)
									{
										imageList.add(CARD_SMALL_IMAGE + cardObj.getInt("cardid")
												+ "small/" + imageArr.getString(j));
										bigImageList.add(CARD_SMALL_IMAGE + cardObj.getInt("cardid") + "/" + imageArr.getString(j));
									}
								}
							}
							card.setCardImg(imageList);
							card.setBigImg(bigImageList);
							items.add(card);
						}
					} else
					{
						// An empty page marks the end of the list, but the empty item list is
						// still delivered to the handler.
						nomore = true;
					}

					// what 1 replaces the list for a first load or refresh, and what 2 appends for
					// load-more.
					if (first)
					{
						msg.what = 1;
					} else
					{
						msg.what = 2;
					}
					msg.obj = items;

				} catch (Exception e)
				{
					msg.what = 0;
					e.printStackTrace();
				} finally
				{
					// Sending in finally guarantees one reply per request, so the dialog and list
					// indicators are always released. Failures arrive as what 0.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Main-thread receiver for list loads (0 to 2), like results (4 to 6) and delete results (6,
	 * 7). The like and delete cases act on the stored index fields.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:// 0 加载异常
				// Undoes the increment made by onLoadMore so the same page is asked for next time.
				// Page 1 is never lowered.
				if (page > 1)
				{
					page--;
				}
				Common.Toast(MyCardActivity.this, "加载失败，请稍后重试");
				// Stops the indicator directly rather than through stopRefresh, so the stored
				// refresh time does not advance on failure.
				card_ListView.stopRefresh();
				stopLoadMore();
				deimiss();
				break;
			case 1:
				card_items.clear();
				card_items.addAll((List<Card>) msg.obj);
				// A new adapter is built on every first load, and the append path in case 2
				// notifies this instance.
				card_Adapter = new CardListViewAdapter(MyCardActivity.this, card_items,
						cardListener, shareListener,likeListener,deleteListener);
				card_ListView.setAdapter(card_Adapter);
				stopRefresh();
				deimiss();
				break;
			case 2:
				card_items.addAll((List<Card>) msg.obj);
				card_Adapter.notifyDataSetChanged();
				stopLoadMore();
				deimiss();
				break;
			case 4:// 点赞成功
				// The count changes only locally, by one, without reloading the list from the
				// server.
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize() + 1);
				card_Adapter.notifyDataSetChanged();
				deimiss();
				break;
			case 5:// 取消赞成功
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize() - 1);
				card_Adapter.notifyDataSetChanged();
				deimiss();
				break;
			case 6:// 点赞失败,取消赞失败
				Common.Toast(MyCardActivity.this, "操作失败，请稍后重试");
				deimiss();
				break;
			case 7:// 删除帖子成功
				card_items.remove(deletePosition);
				card_Adapter.notifyDataSetChanged();
				deimiss();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 *@todo 卡片点击监听器
	 */
	private CardListViewAdapter.CardClickListener cardListener = new CardListViewAdapter.CardClickListener()
	{
		@Override
		public void cardItemOnClick(int position, View view)
		{
			Intent intent = new Intent(MyCardActivity.this, CardDetailActivity.class);
			// Passes only the card id, so CardDetailActivity must load the rest.
			intent.putExtra("cardId", card_items.get(position).getCardid());
			startActivity(intent);
		}
	};

	/**
	 * @todo 分享监听器
	 */
	long share_card_id = 0;
	private CardListViewAdapter.ShareClickListener shareListener = new CardListViewAdapter.ShareClickListener()
	{
		@Override
		public void itemOnClick(int position, View view)
		{
			// Card id and index are kept in fields because shareHandler reads them when the server
			// answers.
			share_card_id = card_items.get(position).getCardid();
			share_item_position = position;
			dialog();
			shareCard();
		}
	};

	/**
	 *@todo 点赞监听器
	 */

	int like_item_position;
	private CardListViewAdapter.LikeClickListener likeListener = new CardListViewAdapter.LikeClickListener()
	{
		@Override
		public void itemOnClick(int position, View view)
		{
			long card_id = card_items.get(position).getCardid();
			// The handler reads this field when the reply arrives, so it refers to the most
			// recently tapped item.
			like_item_position = position;
			SharedPreferences sp = MyCardActivity.this.getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String userEmai = sp.getString("email", "");
			// An empty stored email is treated as no signed-in user, so the login screen opens
			// instead of sending the request.
			if ("".equals(userEmai))
			{
				MyCardActivity.this.startActivity(new Intent(MyCardActivity.this, LoginActivity.class));
			} else
			{
				dialog();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						Message msg = handler.obtainMessage();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", userEmai);
						map.put("cardid", card_id);
						try
						{
							JSONObject jObj = new JSONObject(HttpUtil.postRequest(CARD_LIKE_URL, map));
							// One result text means a like was added (what 4) and another means it
							// was removed (what 5). Any other text, or an exception, gives what 6.
							if ("收藏成功".equals(jObj.getString("result")))
							{
								msg.what = 4;
							} else if ("取消收藏成功".equals(jObj.getString("result")))
							{
								msg.what = 5;
							} else
							{
								msg.what = 6;
							}
						} catch (Exception e)
						{
							msg.what = 6;
							e.printStackTrace();
						} finally
						{
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	};

	private CardListViewAdapter.DeleteClickListener deleteListener = new CardListViewAdapter.DeleteClickListener()
	{
		@Override
		public void itemOnClick(int position, View view)
		{
			// Asks for confirmation first. Deletion only starts from OnItemMsgResultListener.
			showdialog(position);
		}
	};

	/**
	 * @todo 分享结果处理
	 */

	Handler shareHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// After the server counts the share, opens the system share chooser with the card's
			// detail link and raises that card's share count locally by one.
			case 1:
				Common.shareMsg(MyCardActivity.this, "分享到", "帖子分享",
						"http://out.app.example/dbd/cardDetail?cardid=" + share_card_id, null);
				card_items.get(share_item_position).setCardrefords(
						card_items.get(share_item_position).getCardrefords() + 1);
				card_Adapter.notifyDataSetChanged();

				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			case 2:
				Common.Toast(MyCardActivity.this, "分享失败，请稍后重试");
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			}
		};
	};

	int share_item_position;
	Dialog dialog;
	int deletePosition;
	private MessageFragment mMessageFragment;
	private Bundle bundle;
	
	/**
	 * Only share_card_id is sent, so it must be set before this call, as shareListener does.
	 */
	public void shareCard()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = shareHandler.obtainMessage();
				try
				{
					map.put("cardid", share_card_id);
					JSONObject obj = new JSONObject(HttpUtil.postRequest(SHARE_CARD_URL, map));
					if ("success".equals(obj.getString("result")))
					{
						msg.what = 1;
					} else
					{
						msg.what = 2;
					}
				} catch (Exception e)
				{
					msg.what = 2;
					e.printStackTrace();
				} finally
				{
					shareHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Creates a fresh loading dialog on every call and replaces the field, so deimiss and the back
	 * key only reach the latest one. Back dismisses it and is consumed, so the activity stays
	 * open.
	 */
	public void dialog()
	{
		dialog = DialogUtil.createLoadingDialog(this, "努力加载中...");
		if (!dialog.isShowing())
		{
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (MyCardActivity.this.dialog != null && MyCardActivity.this.dialog.isShowing())
						{
							MyCardActivity.this.dialog.dismiss();
						}
						flag = true;
					}
					return flag;
				}
			});
		}
	}

	private void deimiss()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}

	View.OnClickListener backClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			MyCardActivity.this.finish();
		}
	};

	View.OnClickListener sendCardClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(MyCardActivity.this, PublishActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * The same fragment and argument bundle are reused across deletes. Only the result listener,
	 * and through it deletePosition, changes on each call.
	 */
	private void showdialog(int position) {
		if (mMessageFragment == null) {
			mMessageFragment = new MessageFragment();
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("content", "确认删除该帖子？");
		bundle.putString("submit", "确定");
		bundle.putString("cancel", "取消");
		mMessageFragment.setOnResultListener(new OnItemMsgResultListener(
				position));

		mMessageFragment.setArguments(bundle);
		mMessageFragment.show(getFragmentManager(), "");
	}

	class OnItemMsgResultListener implements MessageFragment.OnMsgResultListener {

		public OnItemMsgResultListener(int position) {
			// The index is stored when the listener is built, before the user answers, and both
			// deleteCard and handler case 7 read it.
			deletePosition  = position;
		}

		@Override
		public void onResultFun(int resultCode) {
			// Any answer other than RESULT_OK leaves the card in place and sends no request.
			if (resultCode == RESULT_OK) {
				dialog();
				deleteCard();
			}
		}
	}

	
	
	/**
	 * 删除卡片
	 */
	public void deleteCard()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg = handler.obtainMessage();
				try
				{
					Map<String, Object> map = new HashMap<String, Object>();
					// The card id is read from card_items by index on the worker thread, so the
					// list must keep that index valid until this read.
					map.put("cardId", card_items.get(deletePosition).getCardid());
					JSONObject obj = new JSONObject(HttpUtil.postRequest(DELETE_CARD_URL, map));
					if ("success".equals(obj.getString("result")))
					{
						// what 7 removes the item at deletePosition. A failure shares what 6 with
						// like errors, so the same toast appears.
						msg.what = 7;
					} else
					{
						msg.what = 6;
					}
				} catch (Exception e)
				{
					msg.what = 6;
					e.printStackTrace();
				} finally
				{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	
	public void stopRefresh()
	{
		SharedPreferences.Editor edit = preference.edit();
		// Shows the time saved by the previous refresh in the header, or the default when none is
		// stored, then stores the current time for the next refresh.
		card_ListView.setRefreshTime((preference.getString("RefreshTime", "")));
		edit.putString("RefreshTime", Common.getTime(System.currentTimeMillis()));
		edit.commit();
		card_ListView.stopRefresh();
		// A successful refresh starts a new paging run, so the end-of-list flag is cleared.
		nomore = false;
		card_ListView.stopLoadMore(nomore);
	}

	public void stopLoadMore()
	{
		card_ListView.stopLoadMore(nomore);
	}

	@Override
	/**
	 * @todo 下拉刷新使用
	 */
	public void onRefresh()
	{
		// Restarts from page 1 in replace mode.
		page = 1;
		isFirst = true;
		getItem();
	}

	@Override
	/**
	 * @todo 上拉加载刷新使用
	 */
	public void onLoadMore()
	{
		// Raises the page before requesting, and the failure case lowers it again.
		page++;
		isFirst = false;
		getItem();
	}
}
