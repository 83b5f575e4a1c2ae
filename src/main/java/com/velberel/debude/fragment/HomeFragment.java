/*
 * Runs a home screen with a rotating banner pager above a pull-to-refresh list of program and post
 * cards, and handles like and share actions on those cards. Each network call runs on a new
 * background thread and posts its result to homeHandler or shareHandler, which update card_items,
 * the adapters and the loading dialog on the main thread. A first load fetches banners and page
 * one together; refresh resets page to 1, and load-more advances it. Banner scrolling is driven by
 * a scheduled executor that posts to a small handler, and the page-change listener keeps
 * currentItem, the title and the dot indicators in step.
 */
package com.velberel.debude.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberel.debude.Adapter.CardListViewAdapter;
import com.velberel.debude.Adapter.CardListViewAdapter.CardClickListener;
import com.velberel.debude.Adapter.CardListViewAdapter.LikeClickListener;
import com.velberel.debude.Adapter.CardListViewAdapter.ProgramClickListener;
import com.velberel.debude.Adapter.CardListViewAdapter.ShareClickListener;
import com.velberel.debude.CardDetailActivity;
import com.velberel.debude.HistoryActivity;
import com.velberel.debude.LoginActivity;
import com.velberel.debude.R;
import com.velberel.debude.SearchActivity;
import com.velberel.debude.VideoActivity;
import com.velberel.debude.entity.AdDomain;
import com.velberel.debude.entity.Card;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;
import com.velberel.debude.utils.XListView;
import com.velberel.debude.utils.XListView.IXListViewListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements IXListViewListener {
	/**
	 * Besides fetching banners, this constant supplies the server base: dropping its last 10
	 * characters ("adImageUrl") leaves the dbd/ prefix that banner image paths and share links are
	 * appended to.
	 */
	private final static String BANNER_URL = "http://media.example/dbd/adImageUrl";
	private final static String PROGRAM_CARD_URL = "http://media.example/dbd/getCardAndProgram";
	private final static String CARD_LIKE_URL = "http://media.example/dbd/collectcard";
	private final static String SHARE_CARD_URL = "http://media.example/dbd/refordscard";
	/**
	 * Card image URLs are built from this prefix, the card id and the file name, both for small
	 * and for full-size images.
	 */
	private final static String CARD_SMALL_IMAGE = "http://media.example/dbd/resource/onlineImgs/cardImgs/";

	private ViewPager adViewPager;
	private TextView tv_title;
	/**
	 * Prebuilt banner views, one per entry of adList and in the same order, so MyAdapter can index
	 * both with one position.
	 */
	private List<ImageView> imageViews;
	/**
	 * dots holds all four indicator views from the layout; dotList gets only those shown for
	 * loaded banners.
	 */
	private List<View> dots;
	private List<View> dotList;

	private View contentView;
	private SharedPreferences preferences;

	// 幻灯
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Written by ScrollTask on the executor thread and by onPageSelected on the main thread; it is
	 * the index the next scroll step advances from.
	 */
	private int currentItem = 0;

	/**
	 * Holds the last refresh time that stopRefresh shows in the list header.
	 */
	private SharedPreferences preference;

	private XListView listView_program_card;
	Dialog dialog;
	private List<AdDomain> adList;
	/**
	 * Moves the pager on the main thread, since ScrollTask runs on the executor thread and cannot
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adViewPager.setCurrentItem(currentItem);
		};
	};
	private List<Card> card_items = new ArrayList<Card>();
	private CardListViewAdapter card_Adapter;
	/**
	 * 1-based page number sent to the server; onRefresh resets it, onLoadMore raises it, and a
	 * failed load-more rolls it back.
	 */
	private int page = 1;
	/**
	 * True once a fetch returns an empty page; the list footer uses it to stop offering more.
	 */
	private boolean nomore = false;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_home, container, false);

		contentView.findViewById(R.id.home_history).setOnClickListener(
				click_history);
		contentView.findViewById(R.id.home_search)
				.setOnClickListener(click_search);
		listView_program_card = (XListView) contentView
				.findViewById(R.id.home_program_card_ListView);
		preference = getActivity().getSharedPreferences("homePreference",
				Context.MODE_PRIVATE);
		// Starts the first load, which shows the loading dialog until homeHandler case 1 dismisses
		// it.
		initAdData();

		return contentView;
	}

	OnClickListener click_history = new OnClickListener() {

		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// An empty stored email means no signed-in user, so history is replaced by the login
			// screen.
			if ("".equals(preferences.getString("email", ""))
					|| preferences.getString("email", "") == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), HistoryActivity.class);
				startActivity(intent);
			}
		}
	};
	OnClickListener click_search = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * Message codes: 1 is the first load (banners and list), 2 is a finished refresh, 3 is a
	 * finished load-more, 4 is a like added, 5 is a like removed, and 6 is a failed like request.
	 * Codes 1 to 3 carry the items getItems parsed in msg.obj, or null when the request failed.
	 */
	Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// On a failed first load the list stays empty but banners and adapters are still
				// set up.
				if (msg.obj != null) {
					card_items.clear();
					card_items.addAll((List<Card>) msg.obj);
				}
				addDynamicView();
				// The adapter is set after addDynamicView because MyAdapter.instantiateItem reads
				// the banner views built there.
				adViewPager.setAdapter(new MyAdapter());

				adViewPager.setOnPageChangeListener(new MyPageChangeListener());

				card_Adapter = new CardListViewAdapter(getActivity(),
						card_items, programListener, cardListener,
						shareListener, likeListener);
				listView_program_card.setAdapter(card_Adapter);
				// Scrolling starts only after the pager has its adapter and views, since
				// ScrollTask uses the size of imageViews.
				startAd();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				// A failed refresh keeps the old items.
				if (msg.obj != null) {
					card_items.clear();
					card_items.addAll((List<Card>) msg.obj);
				}
				// Each refresh builds a new adapter over the same card_items list.
				card_Adapter = new CardListViewAdapter(getActivity(),
						card_items, programListener, cardListener,
						shareListener, likeListener);
				listView_program_card.setAdapter(card_Adapter);
				stopRefresh();
				break;
			case 3:
				if (msg.obj != null) {
					card_items.addAll((List<Card>) msg.obj);
				} else {
					// A null result means the request failed, so the page raised by onLoadMore is
					// taken back and the next load-more asks for it again.
					page--;
				}
				card_Adapter.notifyDataSetChanged();
				stopLoadMore();
				break;
			case 4:
				// like_item_position was set by likeListener before the request, so the count
				// change goes to the tapped card.
				card_items.get(like_item_position).setCollectsize(
						card_items.get(like_item_position).getCollectsize() + 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 5:
				card_items.get(like_item_position).setCollectsize(
						card_items.get(like_item_position).getCollectsize() - 1);
				card_Adapter.notifyDataSetChanged();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 6:
				Common.Toast(getActivity(), "操作失败，请稍后重试");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};
	/* 列表项中节目的点击 监听 */
	private ProgramClickListener programListener = new ProgramClickListener() {

		@Override
		public void programItemOnClick(int position, View v) {

			Intent intent = new Intent(getActivity(), VideoActivity.class);

			// VideoActivity reads the extra as a long.
			intent.putExtra(
					"programId",
					(long) card_items.get(position).getProgramId());
			startActivity(intent);
		}
	};
	long share_card_id = 0;
	int share_item_position;
	private ShareClickListener shareListener = new ShareClickListener() {

		@Override
		public void itemOnClick(int position, View view) {
			// Stored in fields because shareCard and shareHandler read them later on other
			// threads.
			share_card_id = card_items.get(position).getCardid();
			share_item_position = position;
			// The loading dialog is shown before the request; shareHandler dismisses it on either
			// result.
			dialog();
			shareCard();
		}

	};
	int like_item_position;
	private LikeClickListener likeListener = new LikeClickListener() {

		@Override
		public void itemOnClick(int position, View view) {
			long card_id = card_items.get(position).getCardid();
			// Kept for homeHandler cases 4 and 5, which adjust the like count of this item.
			like_item_position = position;
			String userEmai = getActivity()
					.getSharedPreferences("user", Context.MODE_PRIVATE)
					.getString("email", "");

			// Without a stored email the user is sent to login and no request is made.
			if ("".equals(userEmai)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				dialog();
				new Thread(new Runnable() {
					public void run() {
						Message msg = homeHandler.obtainMessage();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", userEmai);
						map.put("cardid", card_id);
						try {
							JSONObject jObj = new JSONObject(HttpUtil.postRequest(
									CARD_LIKE_URL, map));
							// The server answers with one result string for a like added and
							// another for a like removed; any other text, or any exception,
							// becomes code 6.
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
							// Sent in finally so the dialog is dismissed even when the request or
							// parsing throws.
							homeHandler.sendMessage(msg);
						}
					}
				}).start();

			}
		}
	};
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// The shared link is the server base plus cardDetail?cardid= and the id; for card
				// 7 it ends in cardDetail?cardid=7.
				Common.shareMsg(getActivity(), "分享到", "帖子分享", BANNER_URL
						.substring(0, BANNER_URL.length() - 10)
						+ "cardDetail?cardid=" + share_card_id, null);
				// The share count is raised locally, so the list shows the new count without a
				// reload.
				card_items.get(share_item_position)
						.setCardrefords(
								card_items.get(share_item_position)
										.getCardrefords() + 1);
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

	/* 列表项中帖子的点击 监听 */
	private CardClickListener cardListener = new CardClickListener() {

		@Override
		public void cardItemOnClick(int position, View v) {

			Intent intent = new Intent(getActivity(), CardDetailActivity.class);
			intent.putExtra("cardId", card_items.get(position).getCardid());
			startActivity(intent);
		}
	};

	/**
	 * Fetches the current page (set to 1 by onRefresh) and hands it to homeHandler as code 2.
	 */
	public void refreshThread() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = homeHandler.obtainMessage();
				msg.obj = getItems();
				msg.what = 2;
				homeHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fetches the page already raised by onLoadMore and hands it to homeHandler as code 3.
	 */
	public void loadMoreThread() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = homeHandler.obtainMessage();
				msg.obj = getItems();
				msg.what = 3;
				homeHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on a background thread: posts page and cardArea, parses the JSON array into a new list,
	 * and returns an empty list for an empty page or null on any exception.
	 */
	public List<Card> getItems() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Card> items = new ArrayList<Card>();
		try {
			map.put("page", page);
			map.put("cardArea", 0);
			JSONArray jArr = new JSONArray(HttpUtil.postRequest(
					PROGRAM_CARD_URL, map));
			// The page is parsed into a list of its own, which homeHandler puts into card_items
			// on the main thread: replacing them after a refresh, appended after a load-more.
			// An empty page sets nomore, which stopLoadMore passes to the list footer. Only
			// stopRefresh resets it.
			if (jArr != null && jArr.length() > 0) {
				JSONObject cardObj = null;
				Card card = null;
				for (int i = 0; i < jArr.length(); i++) {
					card = new Card();
					cardObj = new JSONObject(jArr.getString(i));
					// Each entry is one of three shapes: program and post together, program only,
					// or post only; the branches fill the matching fields.
					if (cardObj.has("programId") && cardObj.has("cardid")) {
						card.setProgramId(cardObj.getInt("programId"));
						card.setProgramImage(cardObj.getString("programImage"));
						card.setProgramTitle(cardObj.getString("programTitle"));
						card.setHeadImg(cardObj.getString("headImg"));
						card.setUsername(cardObj.getString("username"));
						card.setCreatetime(cardObj.getString("createtime"));
						card.setCardname(cardObj.getString("cardname"));
						card.setCategory(cardObj.getInt("category"));
						card.setScore(cardObj.getInt("score"));
						card.setCardcontent(cardObj.getString("cardcontent"));
						card.setCollectsize(cardObj.getInt("collectsize"));
						card.setReplys(cardObj.getInt("replys"));
						card.setCardrefords(cardObj.getInt("cardrefords"));
						card.setCardid(cardObj.getInt("cardid"));
						JSONArray imageArr = null;
						ArrayList<String> imageList = new ArrayList<String>();
						ArrayList<String> bigImageList = new ArrayList<String>();

						// cardImg is itself a JSON array sent as a string; an empty string leaves
						// both image lists empty.
						if (cardObj.getString("cardImg") != null
								&& !"".equals(cardObj.getString("cardImg"))) {
							imageArr = new JSONArray(
									cardObj.getString("cardImg"));
							if (imageArr != null
									&& !"".equals(imageArr)
									&& imageArr.length() > 0) {
								for (int j = 0; j < imageArr.length(); j++) {
									// For card 42 and file a.jpg the small URL ends in
									// cardImgs/42small/a.jpg and the full one in
									// cardImgs/42/a.jpg.
									imageList.add(CARD_SMALL_IMAGE
											+ cardObj.getInt("cardid")
											+ "small/" + imageArr.getString(j));
									bigImageList.add(CARD_SMALL_IMAGE
											+ cardObj.getInt("cardid") + "/"
											+ imageArr.getString(j));
								}
							}
						}
						card.setCardImg(imageList);
						card.setBigImg(bigImageList);

					} else if (cardObj.has("programId")
							&& !cardObj.has("cardid")) {
						// A program-only entry fills only the three program fields.
						card.setProgramId(cardObj.getInt("programId"));
						card.setProgramImage(cardObj.getString("programImage"));
						card.setProgramTitle(cardObj.getString("programTitle"));
					} else if (!cardObj.has("programId")
							&& cardObj.has("cardid")) {

						// A post-only entry fills the post fields and leaves the program fields
						// unset.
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
						JSONArray imageArr = null;
						ArrayList<String> imageList = new ArrayList<String>();
						ArrayList<String> bigImageList = new ArrayList<String>();
						if (cardObj.getString("cardImg") != null
								&& !"".equals(cardObj.getString("cardImg"))) {
							imageArr = new JSONArray(
									cardObj.getString("cardImg"));
							if (imageArr != null
									&& !"".equals(imageArr)
									&& imageArr.length() > 0) {
								for (int j = 0; j < imageArr.length(); j++) {
									imageList.add(CARD_SMALL_IMAGE
											+ cardObj.getInt("cardid")
											+ "small/" + imageArr.getString(j));
									bigImageList.add(CARD_SMALL_IMAGE
											+ cardObj.getInt("cardid") + "/"
											+ imageArr.getString(j));

								}
							}
						}
						card.setCardImg(imageList);
						card.setBigImg(bigImageList);
					}
					// Every entry is added, so an object with neither key still yields a Card with
					// no fields set.
					items.add(card);
				}
			} else {
				nomore = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells homeHandler the request failed; callers keep their current items.
			return null;
		}
		return items;
	}

	/**
	 * Sets up the shared ImageLoader singleton and the display options used for banner images,
	 * which show default_small while loading, for an empty URL and on failure, and decode as
	 * RGB_565 (2 bytes per pixel instead of 4).
	 */
	private void initImageLoader() {

		// Disc cache lives under dbd/banner in the app's own cache directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
				"dbd/banner");
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		// The memory cache is 12 * 1024 * 1024 = 12,582,912 bytes; LIFO ordering loads the most
		// recently requested images first, and the lowered thread priority keeps loading behind UI
		// work.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024).discCacheSize(32 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// The singleton must be initialized before getInstance is used to display images.
		ImageLoader.getInstance().init(config);
		mImageLoader = ImageLoader.getInstance();
		// 设置图片加载显示参数
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_small)
				.showImageForEmptyUri(R.drawable.default_small)
				.showImageOnFail(R.drawable.default_small).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	/**
	 * Wires the list, collects the four dot views, the title and the pager, then shows the dialog
	 * and starts the first load.
	 */
	private void initAdData() {
		
		listView_program_card.setPullLoadEnable(true);
		listView_program_card.setXListViewListener(this);
		imageViews = new ArrayList<ImageView>();
		// 点
		dots = new ArrayList<View>();
		dotList = new ArrayList<View>();
		dots.add(contentView.findViewById(R.id.v_dot0));
		dots.add(contentView.findViewById(R.id.v_dot1));
		dots.add(contentView.findViewById(R.id.v_dot2));
		dots.add(contentView.findViewById(R.id.v_dot3));
		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		adViewPager = (ViewPager) contentView.findViewById(R.id.vp);
		dialog();
		// The image loader must be ready before threadStart, because its result reaches
		// addDynamicView, which calls mImageLoader.
		initImageLoader();
		threadStart();
	}

	/**
	 * Builds one ImageView per loaded banner, starts its image download, and shows one dot for it;
	 * with no banners nothing is added.
	 */
	private void addDynamicView() {
		if (adList != null && adList.size() > 0) {

			for (int i = 0; i < adList.size(); i++) {
				ImageView imageView = new ImageView(getActivity());
				mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView,options);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageViews.add(imageView);

				// Only four dot views (v_dot0 to v_dot3) are collected, so getBannerAd keeps at
				// most four banners. Each shown dot is switched from its layout default to
				// visible.
				dots.get(i).setVisibility(View.VISIBLE);
				dotList.add(dots.get(i));
				
			}
		}

	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (adList != null && adList.size() > 0) ? adList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view for this position is reused instead of a new one being made, which
			// is why destroyItem must remove it from the pager first.
			ImageView iv = imageViews.get(position);
			((ViewPager) container).addView(iv);
			final AdDomain adDomain = adList.get(position);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							VideoActivity.class);

					// A banner tap opens the video screen for that banner's program.
					intent.putExtra("programId", adDomain.getProgramId());
					startActivity(intent);

				}
			});

			return iv;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means the pager keeps no page state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void finishUpdate(View container) {
			
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The body neither calls super nor writes to outState, so nothing is saved here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 轮播切换任务
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Runs on the executor thread; only the index is computed here and the view change is
		 * posted to handler.
		 */
		public void run() {
			synchronized (adViewPager) {
				// With 3 banners and currentItem 2, the next index is (2 + 1) % 3 = 0, wrapping to
				// the first banner.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}

		}

	}

	/**
	 * First step after 1 second, then one every 4 seconds, on a single background thread.
	 */
	private void startAd() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4,
				TimeUnit.SECONDS);
	}

	// The scrolling stops with the view; a new view loads its banners and starts it again.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (scheduledExecutorService != null) {
			// shutdown stops further scheduled steps; the executor is created again by the next
			// startAd.
			scheduledExecutorService.shutdown();
		}
	}

	

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		/**
		 * The dot that currently shows the focused background, so it can be reset when the page
		 * changes.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			// Syncing currentItem here makes automatic scrolling continue from a page the user
			// swiped to.
			currentItem = position;
			final AdDomain adDomain = adList.get(position);
			tv_title.setText(adDomain.getTitle());
			// The old dot is reset before the new one is focused; when both positions are equal
			// the new one ends up focused.
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;

		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	/**
	 * Posts area=home, sorts the banners by ascending id, keeps at most as many as there are dot
	 * views, and prefixes each image path with the server base; returns null on any exception.
	 */
	public List<AdDomain> getBannerAd() {
		List<AdDomain> adList = new ArrayList<AdDomain>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("area", "home");
			List<AdDomain> list = new Gson().fromJson(
					HttpUtil.postRequest(BANNER_URL, map),
					new TypeToken<List<AdDomain>>() {
					}.getType());

			// Every later element is compared with position i and swapped when smaller; ids 5, 2,
			// 9 become 2, 5, 9 after the first pass.
			for (int i = 0; i < list.size(); i++) {
				for (int j = i; j < list.size(); j++) {
					AdDomain ad = null;
					if (list.get(i).getId() > list.get(j).getId()) {
						ad = list.get(i);
						list.set(i, list.get(j));
						list.set(j, ad);
					}
				}
			}
			// One banner for each dot view: the first four by id.
			for (AdDomain ad : list.subList(0, Math.min(list.size(), dots.size()))) {
				// The stored path is relative, so the server base is prepended before the image
				// loader sees it.
				ad.setImgUrl(BANNER_URL.substring(0, BANNER_URL.length() - 10)
						+ ad.getImgUrl());
				adList.add(ad);
			}
			return adList;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads banners and page one on one background thread and sends both to homeHandler as code 1.
	 */
	public void threadStart() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = homeHandler.obtainMessage();
				// adList is assigned before the message is sent, so homeHandler reads the finished
				// list.
				adList = getBannerAd();
				msg.obj = getItems();
				msg.what = 1;
				homeHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Creates a new loading dialog each call and stores it in the shared field, so later dismiss
	 * calls act on the most recent dialog.
	 */
	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(getActivity(), "努力加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode,
						KeyEvent keyEvent) {
					// Back closes the dialog and is consumed, so it does not also leave the
					// screen; other keys pass through.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}

	/**
	 * Ends the header animation and clears nomore, so load-more works again after a refresh.
	 */
	private void stopRefresh() {
		listView_program_card.stopRefresh();
		nomore = false;
		listView_program_card.stopLoadMore(nomore);
		Editor edit = preference.edit();
		// The label shows the time stored by the previous refresh, and only then is the current
		// time saved for the next one.
		listView_program_card
				.setRefreshTime(preference.getString("refreshTime", ""));
		edit.putString("refreshTime",
				Common.getTime(System.currentTimeMillis()));
		edit.commit();
	}

	/**
	 * Passes nomore to the footer so it can show that the last page was reached.
	 */
	private void stopLoadMore() {
		listView_program_card.stopLoadMore(nomore);
	}

	@Override
	public void onRefresh() {
		// Refresh always starts again from page 1, and its result replaces the list.
		page = 1;
		refreshThread();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before fetching; homeHandler case 3 lowers it again if the request
		// fails.
		page++;

		loadMoreThread();
	}

	/**
	 * Posts the card id stored by shareListener and reports code 1 on a "success" result, or code
	 * 2 otherwise or on any exception.
	 */
	public void shareCard() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = shareHandler.obtainMessage();
				try {
					map.put("cardid", share_card_id);
					JSONObject jObj = new JSONObject(HttpUtil.postRequest(
							SHARE_CARD_URL, map));
					// Any other result text is treated as a failed share.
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
}
