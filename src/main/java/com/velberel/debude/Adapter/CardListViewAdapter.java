/*
 * Binds a list of Card objects into rows of two layouts: a plain card and a program card. The
 * plain card shows a face, texts, counters, a rating and an image grid; the program card shows a
 * program image, title and content. getItemViewType picks the layout from the card's program id,
 * and getView inflates or reuses a row through ViewHolder and fills it. It also tags each
 * clickable view with the row position, so the nested abstract listener classes can pass that
 * position to the caller. Face images load through a Volley ImageLoader on a request queue that
 * all instances share, and program images load through a FinalBitmap loader.
 */
package com.velberel.debude.Adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velberel.debude.PicDetailActivity;
import com.velberel.debude.R;
import com.velberel.debude.entity.Card;
import com.velberel.debude.utils.BitmapLruImageCache;
import com.velberel.debude.utils.CustomGridView;
import com.velberel.debude.utils.ImageDownloadTask;
import com.velberel.debude.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class CardListViewAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private CommentGridViewAdapter nearByInfoImgsAdapter;
	private List<Card> list;
	/**
	 * Prefix joined to a card's head image name to build the face request for Volley.
	 */
	private static String USER_FACE_PARH = "http://media.example/dbd/resource/onlineImgs/userImgs/";
	private static RequestQueue mQueue;
	private ImageLoader imageLoader;
	/**
	 * Width in pixels of one image grid cell: the screen width minus Dp2Px(99), split in three.
	 * For example, a 1080 screen with Dp2Px(99) = 297 gives (1080 - 297) / 3 = 261.
	 */
	private int wh;
	private FinalBitmap finalImageLoader;
	private CardClickListener cardListener;
	private ShareClickListener shareListener;
	private LikeClickListener likeListener;
	private DeleteClickListener deleteListener;
	private ProgramClickListener programListener;
	/**
	 * Line limits for the fold toggle: 500 when expanded, 3 collapsed for plain cards, 2 collapsed
	 * for program cards.
	 */
	private int contentMaxLine = 500;
	private int defaultMaxLine1 = 3;
	private int defaultMaxLine = 2;

	/**
	 * Form for lists whose plain cards can be deleted; programListener stays null, so program
	 * frames bound by this instance get a null click listener.
	 */
	public CardListViewAdapter(Activity context, List<Card> list,
			CardClickListener cardListener, ShareClickListener shareListener, 
			LikeClickListener likeListener, DeleteClickListener deleteListener) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
		this.list = list;
		// FinalBitmap loads program images with default_small shown while loading, 3 worker
		// threads and a disk cache of 10 * 1024 * 1024 = 10485760 bytes in the app's files
		// directory.
		finalImageLoader = FinalBitmap.create(context);
		finalImageLoader.configLoadingImage(R.drawable.default_small);
		finalImageLoader.configBitmapLoadThreadSize(3);
		finalImageLoader.configDiskCachePath(context.getFilesDir().toString());
		finalImageLoader.configDiskCacheSize(10 * 1024 * 1024);
		this.cardListener = cardListener;
		this.shareListener = shareListener;
		this.likeListener = likeListener;
		this.deleteListener = deleteListener;
		// All adapters share one Volley request queue, made once from the application context; each
		// adapter has its own LRU image cache named "cardImage".
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		imageLoader = new ImageLoader(mQueue, new BitmapLruImageCache(context,
				"cardImage"));
	}

	// 详情情况
	public CardListViewAdapter(Activity context, List<Card> list,
			ProgramClickListener programListener,CardClickListener cardListener,
			ShareClickListener shareListener, LikeClickListener likeListener) {
		// Same setup as the other constructor, but it takes a program listener and no delete
		// listener; deleteListener stays null, so a delete view shown on the user's own card gets
		// a null click listener.
		super();
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;
		this.list = list;
		finalImageLoader = FinalBitmap.create(context);
		finalImageLoader.configLoadingImage(R.drawable.default_small);
		finalImageLoader.configBitmapLoadThreadSize(3);
		finalImageLoader.configDiskCachePath(context.getFilesDir().toString());
		finalImageLoader.configDiskCacheSize(10 * 1024 * 1024);
		this.programListener = programListener;
		this.cardListener = cardListener;
		this.shareListener = shareListener;
		this.likeListener = likeListener;
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		imageLoader = new ImageLoader(mQueue, new BitmapLruImageCache(context,
				"cardImage"));
	}

	public List<Card> getList() {
		return list;
	}

	/**
	 * Replaces only the reference; the ListView redraws from it after the caller notifies the
	 * adapter of the change.
	 */
	public void setList(List<Card> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for any position.
		return list == null ? 0 : list.size();
	}

	/**
	 * Must equal the count of distinct values from getItemViewType (0 and 1), so the ListView
	 * keeps one recycle pool per layout and a reused row always matches its holder.
	 */
	public int getViewTypeCount() {

		return 2;// 参数是管理多少种布局的 这里有两种布局
	}

	/**
	 * A card with program id 0 is a plain card (type 0), and any other id, e.g. 42, selects the
	 * program layout (type 1). Unlike getCount, this reads list with no null check.
	 */
	public int getItemViewType(int position) {
		int type = 0;// 参数是哪一个条目
		if (list.get(position).getProgramId() == 0) {
			type = 0; // 普通布局
		} else {
			type = 1;// 节目布局
		}
		return type;
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);

	}

	@Override
	public long getItemId(int position) {
		return list == null ? null : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list yields a null row view; every other position is bound below.
		if (list.size() == 0) {
			convertView = null;
		} else {
			ViewHolder holder;
			// A fresh row inflates the layout for its type and keeps its child views in a holder
			// set as the tag. A recycled row comes from the same type's pool and reuses that
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				// 返回值type决定item布局类型
				int type = getItemViewType(position);
				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.list_card_item,
							null);
					holder.headImg = (ImageView) convertView
							.findViewById(R.id.card_userFace);
					holder.username = (TextView) convertView
							.findViewById(R.id.card_userName);
					holder.createtime = (TextView) convertView
							.findViewById(R.id.card_time);
					holder.cardname = (TextView) convertView
							.findViewById(R.id.card_name);
					holder.cardcontent = (TextView) convertView
							.findViewById(R.id.card_content);
					holder.rl2 = (RelativeLayout) convertView
							.findViewById(R.id.rl2);
					holder.gv_images = (CustomGridView) convertView
							.findViewById(R.id.gv_images);
					holder.collectsize = (TextView) convertView
							.findViewById(R.id.tv_card_like);
					holder.replys = (TextView) convertView
							.findViewById(R.id.tv_card_comment);
					holder.cardrefords = (TextView) convertView
							.findViewById(R.id.tv_card_share);
					holder.ratingBar = (RatingBar) convertView
							.findViewById(R.id.ratingbarId);
					holder.rl_card = (RelativeLayout) convertView
							.findViewById(R.id.rl_card);
					holder.card_unfold = (TextView) convertView
							.findViewById(R.id.card_unfold1);
					holder.ll_share = (LinearLayout) convertView
							.findViewById(R.id.b_l3_share);
					holder.ll_comment = (LinearLayout) convertView
							.findViewById(R.id.b_l2_comment);
					holder.ll_like = (LinearLayout) convertView
							.findViewById(R.id.b_l1_like);
					holder.tv_delete=(TextView) convertView.findViewById(R.id.card_delete);
					convertView.setTag(holder);
					break;
				case 1:
					convertView = mInflater.inflate(
							R.layout.list_card_program_item, null);
					holder.iv_program = (ImageView) convertView
							.findViewById(R.id.rfiv_program);
					holder.tv_programTitle = (TextView) convertView
							.findViewById(R.id.tv_program_title);
					holder.tv_cardInfo_content = (TextView) convertView
							.findViewById(R.id.card_program_content);
					holder.tv_card_unfold = (TextView) convertView
							.findViewById(R.id.card_unfold);
					holder.headImg1 = (ImageView) convertView
							.findViewById(R.id.card_userFace1);
					holder.fl_program = (FrameLayout) convertView
							.findViewById(R.id.rf_program_card);
					holder.rl_cardInfo=(RelativeLayout) convertView
							.findViewById(R.id.lr_info_card);
					convertView.setTag(holder);
					break;
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Defaults used when the card at this position is null: no texts, zero counts and ids,
			// no images, not the user's own card.
			String headImg = null,username = null,createtime = null,cardname = null,cardcontent = null,programImage=null,programTitle = null;
			ArrayList<String> cardImg = null,bigImg=null;
			int collectsize = 0,replys = 0,cardrefords = 0,category=0,cardId=0;
			boolean isMyCard = false;
			float score = 0;
			Card bean = list.get(position);
			if (bean != null) {
				headImg = bean.getHeadImg();
				username = bean.getUsername();
				createtime = bean.getCreatetime();
				cardname = bean.getCardname();
				cardcontent = bean.getCardcontent();
				collectsize = bean.getCollectsize();
				replys = bean.getReplys();
				cardrefords = bean.getCardrefords();
				cardImg = bean.getCardImg();
				bigImg=bean.getBigImg();
				cardId=bean.getCardid();
				category = bean.getCategory();
				score = bean.getScore();
				programImage = bean.getProgramImage();
				programTitle = bean.getProgramTitle();
				isMyCard = bean.isMyCard();
			}
			// Type is recomputed from the same card, so it matches the layout inflated or recycled
			// above and only that layout's holder fields are touched.
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				// Only category 1 shows a rating, and the score is halved for the bar; for
				// example, a score of 7 shows 3.5.
				if (category == 1) {
					holder.ratingBar.setVisibility(View.VISIBLE);
					holder.ratingBar.setRating(score / 2);
				} else {
					holder.ratingBar.setVisibility(View.GONE);
				}

				// Volley fetches the face from prefix plus name, with def_face shown while loading
				// and on error; an empty name sets def_face directly.
				if (headImg != null && !headImg.equals("")) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							holder.headImg, R.drawable.def_face,
							R.drawable.def_face);
					imageLoader.get(USER_FACE_PARH + headImg, listener);
				} else {
					holder.headImg.setImageResource(R.drawable.def_face);
				}
				// A recycled row still shows the previous card, so an empty field is cleared.
				if (username != null && !username.equals("")) {
					holder.username.setText(username);
				} else {
					holder.username.setText("");
				}
				if (createtime != null && !createtime.equals("")) {
					holder.createtime.setText(createtime);
				} else {
					holder.createtime.setText("");
				}
				if (cardname != null && !cardname.equals("")) {
					holder.cardname.setText(cardname);
				} else {
					holder.cardname.setText("");
				}
				if (cardcontent != null && !cardcontent.equals("")) {
					holder.cardcontent.setText(cardcontent);
				} else {
					holder.cardcontent.setText("");
				}
				holder.collectsize.setText(String.valueOf(collectsize));
				holder.replys.setText(String.valueOf(replys));
				holder.cardrefords.setText(String.valueOf(cardrefords));
				// The image block is hidden when the card has no thumbnails. Otherwise the grid is
				// rebuilt with the thumbnails and the big images meant for the detail screen.
				if (cardImg == null || cardImg.size() <= 0) {
					holder.rl2.setVisibility(View.GONE);
				} else {
					holder.rl2.setVisibility(View.VISIBLE);
					initInfoImages(holder.gv_images, cardImg,bigImg);
				}
				holder.headImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				// Final copy so the anonymous listeners below can reach this row's views.
				final ViewHolder holder1 = holder;
				ViewTreeObserver vto = holder.cardcontent
						.getViewTreeObserver();
				// A recycled row may have been expanded, so each bind starts collapsed.
				holder.cardcontent.setMaxLines(defaultMaxLine1);
				holder.card_unfold.setText("展开全文");
				// getLineCount is only valid after layout, so the check runs just before the first
				// draw after this bind, and the listener then removes itself. Content of 3 or more
				// lines shows the fold toggle. Returning true lets the draw go ahead.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						holder1.cardcontent.getViewTreeObserver().removeOnPreDrawListener(this);
						if (holder1.cardcontent.getLineCount() < 3) {
							holder1.card_unfold.setVisibility(View.GONE);
						} else {
							holder1.card_unfold.setVisibility(View.VISIBLE);
						}
						return true;
					}
				});

				// The toggle reads its own label. Showing the collapse text means the content is
				// expanded, so a tap returns it to 3 lines with an end ellipsis; any other label
				// expands it to 500 lines.
				holder.card_unfold.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("收起".equals(holder1.card_unfold.getText()
								.toString())) {
							holder1.cardcontent.setMaxLines(defaultMaxLine1);
							holder1.cardcontent
									.setEllipsize(TextUtils.TruncateAt.END);
							holder1.card_unfold.setText("展开全文");
						} else {
							holder1.cardcontent.setMaxLines(contentMaxLine);
							holder1.card_unfold.setText("收起");
						}
					}
				});
				// The delete view appears only on the user's own cards and carries the position
				// for the delete listener. Other rows hide it, which clears a view left visible by
				// recycling.
				if (isMyCard) {
					holder.tv_delete.setVisibility(View.VISIBLE);
					holder.tv_delete.setTag(position);
					holder.tv_delete.setOnClickListener(deleteListener);
				}else {
					holder.tv_delete.setVisibility(View.GONE);
				}
				// Each listener reads the position from the view's tag, so the tag is refreshed on
				// every bind, before any click on the recycled row.
				holder.rl_card.setTag(position);
				holder.rl_card.setOnClickListener(cardListener);
				holder.ll_share.setTag(position);
				holder.ll_share.setOnClickListener(shareListener);
				holder.ll_like.setTag(position);
				holder.ll_like.setOnClickListener(likeListener);
				break;
			case 1:
				if (headImg != null && !headImg.equals("")) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							holder.headImg1, R.drawable.def_face,
							R.drawable.def_face);
					imageLoader.get(USER_FACE_PARH + headImg, listener);
				} else {
					holder.headImg1.setImageResource(R.drawable.def_face);
				}
				// A program row whose card id is 0 hides the card info block and shows only the
				// program part.
				if (cardId==0) {
					holder.rl_cardInfo.setVisibility(View.GONE);
				}else {
					holder.rl_cardInfo.setVisibility(View.VISIBLE);
				}
				// With no program image address, the placeholder is set directly so a recycled row
				// does not keep the previous program's image.
				if (programImage != null && !programImage.equals("")) {
					finalImageLoader.display(holder.iv_program,programImage);
				} else {
					holder.iv_program.setImageResource(R.drawable.default_small);
				}
				if (programTitle != null && !programTitle.equals("")) {
					holder.tv_programTitle.setText(programTitle);
				} else {
					holder.tv_programTitle.setText("");
				}
				if (headImg != null && !headImg.equals("")) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							holder.headImg1, R.drawable.def_face,
							R.drawable.def_face);
					imageLoader.get(USER_FACE_PARH + headImg, listener);
				}
				if (cardcontent != null && !cardcontent.equals("")) {
					holder.tv_cardInfo_content.setText(cardcontent);
				} else {
					holder.tv_cardInfo_content.setText("");
				}
				final ViewHolder holder2 = holder;
				ViewTreeObserver vto1 = holder.tv_cardInfo_content
						.getViewTreeObserver();
				// The program layout uses a 2-line threshold, which matches defaultMaxLine for its
				// collapsed state. Each bind starts collapsed and the listener runs once, as above.
				holder.tv_cardInfo_content.setMaxLines(defaultMaxLine);
				holder.tv_card_unfold.setText("展开全文");
				vto1.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						holder2.tv_cardInfo_content.getViewTreeObserver().removeOnPreDrawListener(this);
						if (holder2.tv_cardInfo_content.getLineCount() < 2) {
							holder2.tv_card_unfold.setVisibility(View.GONE);
						} else {
							holder2.tv_card_unfold.setVisibility(View.VISIBLE);
						}
						return true;
					}
				});
				holder.tv_card_unfold.setTag(position);
				holder.tv_card_unfold.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("收起".equals(holder2.tv_card_unfold.getText()
								.toString())) {
							holder2.tv_cardInfo_content
									.setMaxLines(defaultMaxLine);
							holder2.tv_cardInfo_content
									.setEllipsize(TextUtils.TruncateAt.END);
							holder2.tv_card_unfold.setText("展开全文");
						} else {
							holder2.tv_cardInfo_content
									.setMaxLines(contentMaxLine);
							holder2.tv_card_unfold.setText("收起");
						}
					}
				});
				// Taps on the program frame go to programListener, and taps on the content text go
				// to cardListener; both are keyed by the same position tag.
				holder.fl_program.setTag(position);
				holder.tv_cardInfo_content.setTag(position);
				holder.fl_program.setOnClickListener(programListener);
				holder.tv_cardInfo_content.setOnClickListener(cardListener);
				break;
			default:
				break;
			}

		}
		return convertView;
	}

	// 显示图片信息
	public void initInfoImages(CustomGridView gv_images, ArrayList<String> list,final ArrayList<String> bigImagList) {

		// Grid width fits three cells and two gaps. With wh = 261 and Dp2Px(2) = 6 it is 261 * 3 +
		// 6 * 2 = 795 pixels, and the height wraps the rows.
		int w = wh * 3 + SysUtils.Dp2Px(context, 2) * 2;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		gv_images.setLayoutParams(lp);
		// A new CommentGridViewAdapter is built on each bind from the thumbnail list; the field
		// holds only the most recent one.
		nearByInfoImgsAdapter = new CommentGridViewAdapter(context, list);
		gv_images.setAdapter(nearByInfoImgsAdapter);
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped cell opens PicDetailActivity with the big image list, the cell index
				// as the int extra "position" and the grid's item id as the long extra
				// "position1".
				Intent intent = new Intent(context, PicDetailActivity.class);
				intent.putStringArrayListExtra("picture", bigImagList);
				intent.putExtra("position", position);
				intent.putExtra("position1", id);
        		context.startActivity(intent);
			}
		});
	}

	/**
	 * Starts a fresh ImageDownloadTask per call, with the value and the target view as its
	 * arguments.
	 */
	public void setViewImage(ImageView v, String value) {
		ImageDownloadTask task = new ImageDownloadTask();
		task.execute(value, v);
	}

	/**
	 * One holder type serves both layouts. A holder from a plain row fills only the card fields
	 * and one from a program row only the program fields; the rest stay null.
	 */
	static class ViewHolder {
		// 详情
		ImageView iv_program,headImg1;// 节目图片
		TextView tv_programTitle;// 节目名称
		FrameLayout fl_program;
		RelativeLayout rl_cardInfo;
		// 卡片
		RelativeLayout rl_card;
		ImageView headImg;// 用户头像
		TextView username;// 姓名
		TextView createtime;// 创建时间
		TextView cardname;// 卡片名字
		TextView cardcontent;// 卡片具体内容
		RelativeLayout rl2;// 卡片图片信息
		CustomGridView gv_images;// 图片
		TextView collectsize;//
		TextView replys;// 评论数
		TextView cardrefords;// 转发数
		TextView card_unfold;// 展开信息
		TextView tv_cardInfo_content,tv_card_unfold;//详情下的信息
		TextView tv_delete;//删除
		RelativeLayout rl_card_program;
		// 分享，赞，评论
		LinearLayout ll_share, ll_comment, ll_like;
		RatingBar ratingBar;
	}

	/**
	 * Each listener class below turns a click into its abstract callback, with the position read
	 * from the view's tag. The tag must be an Integer set by getView, or the cast fails.
	 */
	public abstract static class ProgramClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			programItemOnClick((Integer) v.getTag(), v);
		}
		public abstract void programItemOnClick(int position, View v);

	}

	/**
	 * Receives taps on a plain card's body and on a program row's content text.
	 */
	public abstract static class CardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			cardItemOnClick((Integer) v.getTag(), v);
		}
		public abstract void cardItemOnClick(int position, View v);
	}

	/**
	 * Receives taps on a plain card's share block.
	 */
	public abstract static class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			itemOnClick((Integer) v.getTag(), v);
		}
		public abstract void itemOnClick(int position, View v);
	}

	/**
	 * Receives taps on a plain card's like block.
	 */
	public abstract static class LikeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			itemOnClick((Integer) v.getTag(), v);
		}
		public abstract void itemOnClick(int position, View v);
	}
	/**
	 * Receives taps on the delete view, which is shown only on the user's own cards.
	 */
	public abstract static class DeleteClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			itemOnClick((Integer) v.getTag(), v);
		}
		public abstract void itemOnClick(int position, View v);
	}
}
