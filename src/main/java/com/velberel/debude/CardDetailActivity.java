/*
 * Shows one card's detail screen. On create it reads the cardId extra, shows a loading dialog and
 * fetches the card with its first comments on a worker thread, and initHandler then fills the
 * views on the main thread. Like, share and comment-post actions each send an HTTP post off the
 * main thread. Like and share report back to initHandler and shareHandler by message code; those
 * handlers update the counters and dismiss the shared dialog field. Comment paging runs through
 * the XListView callbacks, which share commentPage, commentList and nomore with getFollowCard.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberel.debude.Adapter.CardDetailListViewAdapter;
import com.velberel.debude.Adapter.CommentGridViewAdapter;
import com.velberel.debude.entity.CardFollow;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.CustomGridView;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;
import com.velberel.debude.utils.ImageDownloadTask;
import com.velberel.debude.utils.SysUtils;
import com.velberel.debude.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by shareHandler and initHandler, which are anonymous Handler
 * subclasses created inside the activity.
 */
@SuppressLint("HandlerLeak")
public class CardDetailActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String USER_FACE_PARH="http://backend.example/dbd/resource/onlineImgs/userImgs/";
	private static final String CARD_IMAGE="http://backend.example/dbd/resource/onlineImgs/cardImgs/";
	private static final String SHARE_CARD_URL="http://backend.example/dbd/refordscard";
	private static final String CARD_LIKE_URL="http://backend.example/dbd/collectcard";
	private static final String INSERT_FOLLOWCARD_URL="http://backend.example/dbd/insertCardFollow";
	private static final String CARD_URL="http://backend.example/dbd/getCardDetail";
	private static final String FOLLOWCARD_URL="http://backend.example/dbd/getFollowCard";
	/**
	 * MAXLINE and DEFAULTLINE are the two maximum line counts that unfoldClick switches tv_content
	 * between, expanded and collapsed.
	 */
	public static final int MAXLINE=500;
	public static final int DEFAULTLINE=3;
	private XListView listView;
	private int cardId;
	private ImageView iv_face,iv_back;
	private RatingBar ratingBar;
	private TextView tv_userNaem,tv_creatTime,tv_cardName,tv_content,tv_unfold,tv_like,tv_comment,tv_share;
	private CommentGridViewAdapter nearByInfoImgsAdapter;
	private CustomGridView gv_images;
	private LinearLayout ll_like,ll_comment,ll_share,ll_comment_commit;
	private EditText et_comment;
	private Button bt_commit;
	private RelativeLayout rl_image;
	Dialog dialog;
	/**
	 * carObj is the "cardDetail" object of the card response; it is written on the worker thread
	 * in getCardThread and read by initHandler only after message 1 arrives.
	 */
	private JSONObject carObj;
	
	private JSONObject resultObj;
	/**
	 * Shared comment list: getCardThread replaces it, onRefresh clears and refills it, and
	 * getFollowCard appends to it. Adapters receive this same reference, so notifyDataSetChanged
	 * shows appended items.
	 */
	private List<CardFollow> commentList = new ArrayList<CardFollow>();
	private CardDetailListViewAdapter commentAdapter;
	/**
	 * One-based page index sent as "page" by getFollowCard; onRefresh resets it and onLoadMore
	 * advances it.
	 */
	private int commentPage = 1;
	private Handler mHandler;
	/**
	 * isVisible1 tracks the comment bar opened from the comment button; isVisible2 tracks the bar
	 * opened by tapping a comment row.
	 */
	private boolean isVisible1=true;
	private boolean isVisible2=true;
	/**
	 * Position of the last tapped comment row; -1 until a row is tapped.
	 */
	private int followItem=-1;
	/**
	 * Id path posted with a new comment. commitClick either restarts it as cardId/userId/ or
	 * appends the user id to the path copied from a tapped comment.
	 */
	private String followPath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		listView=(XListView) findViewById(R.id.card_comment_ListView);
		iv_face=(ImageView) findViewById(R.id.card_detail_userFace);
		tv_userNaem=(TextView) findViewById(R.id.card_detail_userName);
		tv_creatTime=(TextView) findViewById(R.id.card_detail_time);
		tv_cardName=(TextView) findViewById(R.id.card_detail_name);
		tv_content=(TextView) findViewById(R.id.card_detail_content);
		tv_unfold=(TextView) findViewById(R.id.card_detail_unfold);
		gv_images=(CustomGridView) findViewById(R.id.card_detail_images);
		tv_like=(TextView) findViewById(R.id.tv_card_detail_like);
		tv_comment=(TextView) findViewById(R.id.tv_card_detail_comment);
		tv_share=(TextView) findViewById(R.id.tv_card_detail_share);
		rl_image=(RelativeLayout) findViewById(R.id.card_detail_rl2);
		iv_back=(ImageView) findViewById(R.id.card_detail_back);
		ll_comment_commit=(LinearLayout) findViewById(R.id.let_comment);
		ll_like=(LinearLayout) findViewById(R.id.ll_card_detail_like);
		ll_comment=(LinearLayout) findViewById(R.id.ll_card_detail_comment);
		ll_share=(LinearLayout) findViewById(R.id.ll_card_detail_share);
		et_comment=(EditText) findViewById(R.id.card_comment_et);
		bt_commit=(Button) findViewById(R.id.card_comment_commit_bt);
		ratingBar=(RatingBar) findViewById(R.id.card_ddetail_ratingBar);
		// Width of one image cell: screen width less 99dp, split into three columns with integer
		// division. For example, with a 1080px screen and Dp2Px returning 297, wh is (1080-297)/3
		// = 261.
		wh = (SysUtils.getScreenWidth(this) - SysUtils.Dp2Px(this, 99.0F)) / 3;
		intitdata();
	}

	public void intitdata() {
		// Enables pull-up loading and routes onRefresh and onLoadMore to this activity.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// Created on the main thread, so the runnable that onRefresh posts runs there.
		mHandler=new Handler();
		tv_content.setOnClickListener(unfoldClick);
		tv_unfold.setOnClickListener(unfoldClick);
		iv_back.setOnClickListener(backClick);
		ll_like.setOnClickListener(likeClick);
		ll_comment.setOnClickListener(commentClick);
		ll_share.setOnClickListener(shareClick);
		bt_commit.setOnClickListener(commitClick);
		
		// A missing extra gives 0, which is still sent as the card id.
		cardId=this.getIntent().getIntExtra("cardId", 0);
		// The dialog opened here is dismissed by initHandler in case 1 or case 4.
		dialog();
		getCardThread();
	}
	// 评论提交按钮
	View.OnClickListener commitClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// A stored userId of 0 means nobody is logged in, so the login screen opens instead of
		// posting.
		SharedPreferences sp1 = getSharedPreferences("user", MODE_PRIVATE);
		long userId = sp1.getLong("userId",0);
		if (userId==0) {
			Intent intent = new Intent(CardDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		}else{
			if (et_comment.getText().toString()!=null&&!"".equals(et_comment.getText().toString())) {
				Map<String, Object> map=new HashMap<String, Object>();
				// The hint tells which mode is active. The hint set by commentClick means a
				// top-level comment, so the path restarts: card 7 and user 42 give "7/42/".
				// Otherwise followPath holds the tapped comment's path, and replying to "7/42/" as
				// user 9 gives "7/42/9/".
				if ("请输入评论内容".equals(et_comment.getHint())) {
					followPath=cardId+"/"+userId+"/";
				}else{
					followPath=followPath+userId+"/";
				}
				map.put("user_id", userId);
				map.put("followPath", followPath);
				map.put("followContent", et_comment.getText().toString());
				// Posts on a worker thread. The response is an array whose first element is the
				// created CardFollow; it is only logged, so the visible list changes only on the
				// next refresh.
				new Thread(new Runnable() {
					public void run() {
						try {
							String result=HttpUtil.postRequest(INSERT_FOLLOWCARD_URL, map);
							JSONArray list=new JSONArray(result);
							Gson gson=new Gson();
							CardFollow cardfollow=gson.fromJson(list.get(0).toString(),CardFollow.class);
							Log.v("lllllll",cardfollow.getUserName());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				// Cleared at once, without waiting for the post to finish.
				et_comment.setText("");
			}else{
				Common.Toast(getApplicationContext(), "请输入评论内容");
			}
			
		}
		}
	};

	// 分享按钮
	View.OnClickListener shareClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog shown here is dismissed by shareHandler in both of its cases.
			dialog();
			shareCard();
		}
	};

	// 评论按钮
	View.OnClickListener commentClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap sets the default hint, which commitClick later compares against to
			// recognise a comment on the card itself.
			if (isVisible1) {
				et_comment.setHint("请输入评论内容");
				ll_comment_commit.setVisibility(View.VISIBLE);
				isVisible1=false;
			}else{
				ll_comment_commit.setVisibility(View.GONE);
				// When the bar closes, the keyboard is also hidden, using the tapped view's window
				// token.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				isVisible1=true;
			}
		}
	};
	// 点赞按钮
		View.OnClickListener likeClick =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = CardDetailActivity.this.getSharedPreferences("user",Context.MODE_PRIVATE);
				  // The login check uses the stored email rather than userId, and that email is
				  // sent as "username".
				  String userEmai=sp.getString("email", "");
				  if ("".equals(userEmai)) {
					  Intent intent = new Intent(CardDetailActivity.this, LoginActivity.class);
					  startActivity(intent);
				  }else{
					  dialog();
					  new Thread(new Runnable() {
						public void run() {
							  Message msg = initHandler.obtainMessage();
							  Map<String, Object> map=new HashMap<String, Object>();
									  map.put("username", userEmai);
									  map.put("cardid", cardId);
									 String result=null;
									 JSONObject jObj;
							  try{
									result = HttpUtil.postRequest(CARD_LIKE_URL, map);
									jObj=new JSONObject(result);
									// Maps the result text to a code: 2 when added (counter +1), 3
									// when removed (counter -1), and 4 for any other text or an
									// exception. The finally block always sends the message, so
									// the dialog is always dismissed.
									if ("收藏成功".equals(jObj.getString("result"))){
										msg.what=2;
									}else{
										if ("取消收藏成功".equals(jObj.getString("result"))) {
											msg.what=3;
										}else{
											msg.what=4;
										}
							
									}
							}catch (Exception e) {
								msg.what=4;
								e.printStackTrace();
							}finally{
										initHandler.sendMessage(msg);
									}
						}
					  }).start();
				  }
			}
		};

		// 消息栏返回按钮
		View.OnClickListener backClick =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// 访问网络
	public void  shareCard(){
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> map=new HashMap<String, Object>();
				// Sends code 1 only when "result" equals "success"; any other value or an
				// exception sends 2, and the finally block guarantees one message.
				Message msg = shareHandler.obtainMessage();
				try {
					map.put("cardid", cardId);
					String result=HttpUtil.postRequest(SHARE_CARD_URL, map);
					JSONObject jsonobject=new JSONObject(result);
					if ("success".equals(jsonobject.getString("result"))) {
						msg.what=1;
					}else{
						msg.what=2;
					}
				} catch (Exception e) {
					msg.what=2;
					e.printStackTrace();
				}finally{
					shareHandler.sendMessage(msg);
				}
			}
		}).start();
	}	
	// 处理分享结果
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Opens the share chooser with a link built from cardId, then adds one to the
				// displayed count. parseInt expects the numeric text that initHandler set.
				Common.shareMsg(CardDetailActivity.this, "分享到", "帖子分享", "http://backend.example/dbd/cardDetail?cardid="+cardId, null);
				tv_share.setText(String.valueOf((Integer.parseInt(tv_share.getText().toString())+1)));
				if (dialog!=null&&dialog.isShowing()){ 
					dialog.dismiss();
				}
				break;
			case 2:
				Common.Toast(CardDetailActivity.this, "分享失败，请稍后重试");
				if (dialog!=null&&dialog.isShowing()){ 
					dialog.dismiss();
				}
				break;
			}

		}
	};
	
	// 访问网络
		public void  getCardThread(){
			new Thread(new Runnable() {
				public void run() {
					Message msg = initHandler.obtainMessage();
					SharedPreferences sp = getSharedPreferences("user",Context.MODE_PRIVATE);
					// A logged-out user's userId of 0 is still sent with the request.
					Long userId=sp.getLong("userId", 0);
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("cardId_Detail", cardId);
					map.put("user_id", userId);
					try {
						String result=null;
						result=HttpUtil.postRequest(CARD_URL,map);
						JSONArray resultArr=new JSONArray(result);
						
						Gson gson=new Gson();
						// The response is a JSON array. Its first element carries the "cardDetail"
						// object and a "followCardList" string, which Gson parses into CardFollow
						// items. Any failure sends code 4, which shows a toast.
						resultObj = resultArr.getJSONObject(0);
						carObj=resultObj.getJSONObject("cardDetail");
						commentList=gson.fromJson(resultObj.getString("followCardList"), new TypeToken<List<CardFollow>>() {}.getType());
						
						msg.what=1;
					} catch (Exception e) {
						msg.what=4;
						e.printStackTrace();
					}
					// Sent outside the try block, so initHandler always receives code 1 or 4.
					initHandler.sendMessage(msg);
				}
			}).start();
		}	
		// 处理从网络抓取的信息  进行页面初始化
		Handler initHandler = new Handler() {
			// Serves both the initial load (codes 1 and 4) and like results (codes 2, 3 and 4).
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// 初始化页面            头像     用户名      时间      卡拉名    内容    点赞     评论     分享数
					try {
						setViewImage(iv_face, USER_FACE_PARH+carObj.getString("headImg"));
						tv_userNaem.setText(carObj.getString("username"));
						tv_creatTime.setText(carObj.getString("createtime"));
						tv_cardName.setText(carObj.getString("cardname"));
						tv_content.setText(carObj.getString("cardcontent"));
						tv_like.setText(carObj.getString("collectsize"));
						tv_comment.setText(carObj.getString("replys"));
						tv_share.setText(carObj.getString("cardrefords"));
						if(carObj.getInt("category")==1){
							ratingBar.setVisibility(View.VISIBLE);
							// The score is halved for the rating bar, so a score of 7 shows 3.5
							// stars. Only category 1 shows the bar.
							int s=carObj.getInt("score");
							ratingBar.setRating((float)(s/2.0));
						}else{
							ratingBar.setVisibility(View.GONE);
						}
						JSONArray cardImg=null;
						// cardImg holds JSON array text of file names. An empty string leaves
						// cardImg null and no grid is built.
						if (carObj.getString("cardImg")!=null&&!"".equals(carObj.getString("cardImg"))) {
							cardImg = new JSONArray(carObj.getString("cardImg"));
						}
						final JSONArray cardImgCopy=cardImg;
						if (cardImg!=null&&cardImg.length()>0) {
							ArrayList<String> arrList = new ArrayList<String>();
							final ArrayList<String> bigImgList = new ArrayList<String>();
							for (int i = 0; i < cardImg.length(); i++) {
								// The thumbnail URL puts "small/" right after the card id, and the
								// full-size URL puts "/" there. For card 12 and a.jpg this gives
								// the base plus "12small/a.jpg" and the base plus "12/a.jpg".
								arrList.add(CARD_IMAGE+carObj.getString("cardid")+"small/"+cardImg.getString(i));
								bigImgList.add(CARD_IMAGE+carObj.getString("cardid")+"/"+cardImg.getString(i));
							}
							initInfoImages(gv_images,arrList,bigImgList);
						}
						
						ViewTreeObserver vto = tv_content.getViewTreeObserver();  
						// Returns true and is never removed, so it runs before every draw. The
						// unfold link is hidden only when the text is under three lines and there
						// is no image array; an empty array "[]" still counts as images.
						vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						    public boolean onPreDraw() {
						    	if (tv_content.getLineCount()<3&&cardImgCopy==null) {
						    		tv_unfold.setVisibility(View.GONE);
								}else{
									tv_unfold.setVisibility(View.VISIBLE);
								}
						        
						        return true;
						    }  
						});
						
						// The adapter wraps commentList by reference and passes row taps to
						// followListener.
						commentAdapter=new CardDetailListViewAdapter(CardDetailActivity.this, commentList,followListener);
						listView.setAdapter(commentAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// The finally block dismisses the dialog even when a field is missing from
						// carObj.
						if (dialog!=null&&dialog.isShowing()){ 
							dialog.dismiss();
						}
					}
					break;
					
				case 2:
					tv_like.setText(String.valueOf((Integer.parseInt(tv_like.getText().toString())+1)));
					if (dialog!=null&&dialog.isShowing()){ 
						dialog.dismiss();
					}
					break;
				
				case 3:
					tv_like.setText(String.valueOf((Integer.parseInt(tv_like.getText().toString())-1)));
					if (dialog!=null&&dialog.isShowing()){ 
						dialog.dismiss();
					}
				
					break;
				case 4:
					Common.Toast(CardDetailActivity.this, "操作失败，请稍后重试");
					if (dialog!=null&&dialog.isShowing()){ 
						dialog.dismiss();
					}
					break;
				}

			}
		};

		private int wh;
		// 获取评论图片数据
		public void initInfoImages(CustomGridView gv_images,ArrayList<String> list,final ArrayList<String> bigImglist) {
			// 参数设置
			int width = wh * 3 + SysUtils.Dp2Px(this, 5.0F) * 2;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			gv_images.setLayoutParams(params);
			// 载入配置器
			nearByInfoImgsAdapter = new CommentGridViewAdapter(this, list);
			gv_images.setAdapter(nearByInfoImgsAdapter);

			// Thumbnails and full-size images share indexes, so the tapped position selects the
			// same picture in PicDetailActivity.
			gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					Intent intent = new Intent(CardDetailActivity.this,PicDetailActivity.class);
					intent.putStringArrayListExtra("picture", bigImglist); 
					intent.putExtra("position", position);
					intent.putExtra("position1", id);
					startActivity(intent);
				}
			});
		}
		// 展开事件
		View.OnClickListener unfoldClick=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle is keyed on the link's current text. Collapsing limits the text to
				// DEFAULTLINE lines and hides the image area; expanding allows MAXLINE lines and
				// shows the images.
				if ("收起".equals(tv_unfold.getText().toString())) {
					tv_content.setMaxLines(DEFAULTLINE);
					rl_image.setVisibility(View.GONE);
					tv_unfold.setText("展开全文");
				}else{
					tv_content.setMaxLines(MAXLINE);
					rl_image.setVisibility(View.VISIBLE);
					tv_unfold.setText("收起");
				}
			}
		};
		
		/**
		 * Set when a page comes back empty, passed to stopLoadMore, and reset by onRefresh.
		 */
		private boolean nomore=false;
		// 获取评论信息
		public void getFollowCard(){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("cardId_Detail", cardId);
			map.put("page", commentPage);
			try {
				String result=HttpUtil.postRequest(FOLLOWCARD_URL, map);
				Gson gson=new Gson();
				List<CardFollow> list=gson.fromJson(result, new TypeToken<List<CardFollow>>() {}.getType());
				if (list!=null&&list.size()>0) {
					for (CardFollow cardfollow : list) {
						commentList.add(cardfollow);
					}
				}else{
					nomore=true;
				}
			} catch (Exception e) {
				if (commentPage>1) {
					commentPage--;
				}
				e.printStackTrace();
			}
		}
		
		/**
		 * Ends both the refresh and load-more indicators; nomore tells the list whether more pages
		 * exist.
		 */
		private void onLoad() {
			listView.stopRefresh();
			listView.stopLoadMore(nomore);
		}
		@Override
		public void onRefresh() {
			mHandler.post(new Runnable() {

                @Override
                public void run() {
                	
                	SharedPreferences sp=getSharedPreferences("activity_card_comment_freshTime", MODE_PRIVATE);
                	SharedPreferences.Editor edit = sp.edit();
                	// Shows the previous refresh time before storing the current one, which
                	// edit.commit saves below.
                	listView.setRefreshTime(sp.getString(
						"commentListTime", ""));
					edit.putString("commentListTime",
							 Common.getTime(System.currentTimeMillis()));
					commentList.clear();
					commentPage = 1;
					getFollowCard();
					// Needs a new adapter because the list was cleared and refilled. nomore is
					// reset after the fetch, so onLoad here always passes false.
					commentAdapter = new CardDetailListViewAdapter(CardDetailActivity.this,commentList,followListener);
					listView.setAdapter(commentAdapter);
					edit.commit();
					nomore=false;

					onLoad();
				}
			});			
		}

		@Override
		public void onLoadMore() {
			// Before the initial load builds the adapter, load-more only stops the indicator.
			if (commentAdapter==null) {
				onLoad();
				return;
			}
			// The page is advanced before the fetch; getFollowCard steps it back if the fetch
			// fails.
			commentPage++;
			getFollowCard();
			commentAdapter.notifyDataSetChanged();
			onLoad();
			
		}
		public void setViewImage(ImageView v, String value) {
			// Downloads the image asynchronously and sets it on the given view.
			new ImageDownloadTask().execute(value,v);
		}
		
		 // 菊花加载dialog
		 public void dialog() {
			 // Each call builds a new dialog and overwrites the field, so the handlers can only
			 // dismiss the most recent one. Back dismisses the dialog if it is showing, otherwise
			 // finishes the activity, and the key is consumed either way.
			 dialog = DialogUtil.createLoadingDialog(this, "努力加载中...");
				if (!dialog.isShowing()){ 
					dialog.show();
					//加载中点后退键
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
							boolean flag=false;
							 if (keyCode == KeyEvent.KEYCODE_BACK) {
								 if (dialog!=null&&dialog.isShowing()){ 
									dialog.dismiss();
									}else{
									finish();
								 }
								flag=true;
							}
							
							return flag;
						}
					});
				}
		}
		 /**
		  * Tapping a row opens the bar, copies that comment's followPath and sets a reply hint.
		  * Tapping the same row twice clears isVisible2 so the next tap hides the bar. For
		  * example: tap row 2 (followItem goes from -1 to 2), tap 2 again (isVisible2 becomes
		  * false), then any tap hides the bar.
		  */
		 CardDetailListViewAdapter.FollowClickListener followListener=new CardDetailListViewAdapter.FollowClickListener() {
			
			@Override
			public void itemOnClick(int position, View v) {
				if (isVisible2) {
					ll_comment_commit.setVisibility(View.VISIBLE);
					followPath=commentList.get(position).getFollowPath();
					if (followItem==position) {
						isVisible2=false;
					}
					followItem=position;
					et_comment.setText("");
					et_comment.setHint("回复"+commentList.get(position).getUserName());
				}else{
					ll_comment_commit.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
					isVisible2=true;
				}
					
			}
		};
}
