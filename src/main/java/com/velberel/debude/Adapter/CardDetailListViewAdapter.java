/*
 * Binds a list of CardFollow follow-up comments to list rows, reusing row views through a
 * ViewHolder stored as each view's tag. Each row shows the commenter's avatar, name, time and
 * content, plus a follow section that appears only when a followed user name is present. Avatars
 * load through a Volley ImageLoader on one request queue shared by every instance of the adapter.
 * Clicks on the comment area go to the supplied FollowClickListener, which reads the row position
 * back from the clicked view's tag.
 */
package com.velberel.debude.Adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velberel.debude.R;
import com.velberel.debude.entity.CardFollow;
import com.velberel.debude.utils.BitmapLruImageCache;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class CardDetailListViewAdapter extends BaseAdapter {
	private List<CardFollow> list;// 跟帖评论json
	private Activity context;

	private LayoutInflater mInflater;
	private static String USER_FACE_PARH = "http://out.velberel.com/dbd/resource/onlineImgs/userImgs/";

	// 点击item事件监听器
	private FollowClickListener followListener;

	/**
	 * Static, so it is created once by the first constructor call and then shared by all
	 * instances; it is built from the application context so it does not hold one Activity.
	 */
	private static RequestQueue mQueue;// 所有适配器共用一个请求队列
	private ImageLoader imageLoader;

	public CardDetailListViewAdapter(Activity context, List<CardFollow> list, FollowClickListener followListener) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
		this.followListener = followListener;
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Each instance gets its own ImageLoader and BitmapLruImageCache, but all of them send
		// requests through the shared queue.
		imageLoader = new ImageLoader(mQueue, new BitmapLruImageCache(context, "cardImage"));
	}

	public List<CardFollow> getList() {
		return list;
	}

	/**
	 * Only swaps the reference and does not notify observers, so rows refresh only after
	 * notifyDataSetChanged is called.
	 */
	public void setList(List<CardFollow> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return list == null ? 0 : list.size();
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
		if (list.size() == 0)
			return null;

		ViewHolder holder = null;
		// Views are inflated and looked up only for new rows; a recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_card_detail, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.card_detail_comment_userFace);
			holder.username = (TextView) convertView.findViewById(R.id.card_detail_comment_userName);// 评论人
			holder.username_follow = (TextView) convertView.findViewById(R.id.card_detail_comment_userName1);// 被评论人
			holder.ll_follow = (LinearLayout) convertView.findViewById(R.id.ll_follow_card);// 分享内容View
			holder.createtime = (TextView) convertView.findViewById(R.id.card_comment_time);// 跟帖时间
			holder.content = (TextView) convertView.findViewById(R.id.card_detail_comment_content);// 跟帖内容
			holder.rl_comment = (RelativeLayout) convertView.findViewById(R.id.card_detail_comment);// 一层级评论的view
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CardFollow bean = list.get(position);
		String userFace = null;// 评论人头像
		String username = null; // 评论人用户名
		String username_follow = null;// 被评论人
		String createTime = null; // 跟帖时间
		String content = null; // 跟帖内容
		// A null entry leaves every field null, so the row falls back to the default face and
		// empty texts.
		if (bean != null) {
			userFace = bean.getUserHead();
			username = bean.getUserName();
			createTime = bean.getFollowTime();
			username_follow = bean.getFollowUserName();
			content = bean.getFollowContent();
		}

		// 设置头像
		if (userFace == null || userFace.equals("")) {
			//default head image
			holder.headImg.setImageResource(R.drawable.def_face);
		} else {
			// The request URL is the fixed base path plus the userHead value, and def_face is
			// shown both while loading and on error.
			imageLoader.get(USER_FACE_PARH + userFace, ImageLoader.getImageListener(holder.headImg, R.drawable.def_face, R.drawable.def_face));// 提供默认图片
		}

		// 设置评论人姓名
		if (username != null && !username.equals("")) {
			holder.username.setText(username);
		} else {
			// Text is cleared rather than left alone because a recycled row may still show the
			// previous row's values.
			holder.username.setText("");
		}

		// 设置跟帖时间
		if (createTime != null && !createTime.equals("")) {
			holder.createtime.setText(createTime);
		} else {
			holder.createtime.setText("");
		}
		// 设置被评论人 及其分享内容
		if (username_follow != null && !username_follow.equals("")) {
			holder.username_follow.setText(username_follow);
			holder.ll_follow.setVisibility(View.VISIBLE);
		} else {
			// The old follow name is not cleared here; it stays hidden along with the whole
			// section.
			holder.ll_follow.setVisibility(View.GONE);
		}
		// 设置评论内容
		if (content != null && !content.equals("")) {
			holder.content.setText(content);
		} else {
			holder.content.setText("");
		}

		// 添加头像监听事件
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		//评论点击
		holder.rl_comment.setTag(position);
		// The position tag set just before this is what FollowClickListener reads back, and one
		// listener instance serves every row.
		holder.rl_comment.setOnClickListener(followListener);

		return convertView;
	}

	/**
	 * Turns a raw view click into itemOnClick(pos, v), taking pos from the view's tag, which must
	 * be an Integer as getView sets it.
	 */
	public abstract static class FollowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			itemOnClick((Integer) v.getTag(), v);
		}

		public abstract void itemOnClick(int pos, View v);
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		ImageView headImg; // 评论个人头像
		TextView username; // 评论人姓名
		TextView createtime; // 评论时间
		TextView content; // 评论内容
		TextView username_follow;// 被评论人姓名
		LinearLayout ll_follow;
		RelativeLayout rl_comment;
	}
}
