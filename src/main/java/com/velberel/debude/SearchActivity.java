/*
 * Runs a search screen with two parts: a start view of hot labels and saved search history, and a
 * results view with a program list and a card list. Hot labels are fetched at start; a search can
 * begin from the button, a label or a history entry. Each search saves the term, then fetches the
 * first page of programs and cards on a worker thread. Results reach the main thread as messages
 * to searchHandler, which refills the lists. visiblePage picks which list receives load-more, and
 * the page counters and no-more flags track paging for each list. Like and share requests also run
 * on worker threads and report back through their handlers.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberel.debude.Adapter.CardListViewAdapter;
import com.velberel.debude.Adapter.RelatedProgramAdapter;
import com.velberel.debude.Adapter.SearchRecordAdapter;
import com.velberel.debude.entity.Card;
import com.velberel.debude.entity.TblProgram;
import com.velberel.debude.fragment.MessageFragment;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.FlowLayout;
import com.velberel.debude.utils.HttpUtil;
import com.velberel.debude.utils.RandomColorUtil;
import com.velberel.debude.utils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener, RelatedProgramAdapter.RelateClickListener{
	
	private SharedPreferences search_history_spf;
	
	private EditText et_search;
	private TextView tv_search;
	private TextView tv_program;
	private TextView tv_card;
	/**
	 * True while the search box is empty; the search button then finishes the activity instead of
	 * searching.
	 */
	private boolean cancle = true;
	
	private LinearLayout ll_search_view;
	private LinearLayout ll_search_list;
	
	private XListView history_record_ListView;
	private XListView program_ListView;
	private XListView card_ListView;
	private Handler mHandler;
	/**
	 * Page counters for the card results, program results and history list; resetDate sets all of
	 * them back to 1 for each new search.
	 */
	private int page = 1;
	private int programpage = 1;
	private int recordPage = 1;

	private RelatedProgramAdapter program_Adapter;
	private CardListViewAdapter card_Adapter;
	private SearchRecordAdapter history_record_Adapter;
	private RelatedProgramAdapter.RelateClickListener relateListener = this;
	
	/**
	 * Backing lists for the two result adapters; the adapters hold these same instances, so they
	 * are refilled in place and never replaced.
	 */
	private List<Map<String, Object>> program_items = new ArrayList<Map<String, Object>>();
	private List<Card> card_items = new ArrayList<Card>();
	
	private String searchContent = "";
	
	/**
	 * Which list is in front: 1 is the start view with history, 2 is the program results, 3 is the
	 * card results. onLoad, onLoadMore and hideList_click branch on it.
	 */
	private int visiblePage = 1;
	
	private ArrayList<String> history_items = new ArrayList<String>();
	private ArrayList<String> recordList = new ArrayList<String>();
	
	/**
	 * Set once a list has nothing more to load; onLoad passes each flag to stopLoadMore on its own
	 * list.
	 */
	private boolean nomore_history = false;
	private boolean nomore_progam = false;
	private boolean nomore_card = false;
	
	private static final String SEARCH_CARD_URL = "http://api.example/app/search";
	private static final String SEARCH_PROGRAM_URL = "http://api.example/app/searchprogram";
	private static final String GET_HOTLABEL = "http://api.example/app/getHotLabel";
	private static final String CARD_SMALL_IMAGE = "http://api.example/app/resource/onlineImgs/cardImgs/";
	
	private FlowLayout flowLayout;
	private JSONArray labels ;
	
	ViewGroup.MarginLayoutParams layoutParams;
	
	Handler searchHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 comes from getHotLabel after labels is filled; it builds the label views and
			// the first history page. If the label fetch fails, the message keeps code 0 and the
			// default branch only closes the dialog.
			case 1:
				initChildViews();
				
				getHistoryRecordItem();
				history_record_Adapter = new SearchRecordAdapter(getApplicationContext(), history_items,deleteListener,recordListener);
				history_record_ListView.setAdapter(history_record_Adapter);
				
				dialog.dismiss();
				break;
			// Code 2 comes from getItems, with both result pages in msg.obj. The result lists are
			// replaced and the adapters created here, so program_Adapter and card_Adapter stay null
			// until the first search returns.
			case 2:
				Object[] results = (Object[]) msg.obj;
				program_items.clear();
				program_items.addAll((List<Map<String, Object>>) results[0]);
				card_items.clear();
				card_items.addAll((List<Card>) results[1]);
				program_Adapter = new RelatedProgramAdapter(getApplicationContext(), program_items, relateListener);
				program_ListView.setAdapter(program_Adapter);
				
				card_Adapter = new CardListViewAdapter(SearchActivity.this, card_items,programListener, cardListener, shareListener, likeListener);
				card_ListView.setAdapter(card_Adapter);
				dialog.dismiss();
				break;

			case 4:
				// Code 4 is a collect that succeeded: the card at like_item_position shows one
				// more collect.
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize()+1);
				card_Adapter.notifyDataSetChanged();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 5:
				// Code 5 is a collect that was undone, so the count drops by one.
				card_items.get(like_item_position).setCollectsize(card_items.get(like_item_position).getCollectsize()-1);
				card_Adapter.notifyDataSetChanged();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			case 6:
				Common.Toast(SearchActivity.this, "操作失败，请稍后重试");
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				break;
			// Also handles a failed hot-label fetch, whose message still has code 0.
			default:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		ll_search_view = (LinearLayout) findViewById(R.id.search_view);
		ll_search_list = (LinearLayout) findViewById(R.id.search_list);
		findViewById(R.id.hide_search_list).setOnClickListener(hideList_click);
		
		tv_program = (TextView) findViewById(R.id.search_program_viewPager);
		tv_card = (TextView) findViewById(R.id.search_card_viewPager);
		

		program_ListView = (XListView) findViewById(R.id.search_program_list);
		card_ListView = (XListView) findViewById(R.id.search_card_list);
		history_record_ListView = (XListView) findViewById(R.id.search_history_list);
		findViewById(R.id.rl_delete_history).setOnClickListener(delete_history_click);
		initData();
	}

	private void initChildViews() {
		try {
			flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
			layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.MarginLayoutParams.WRAP_CONTENT,
					ViewGroup.MarginLayoutParams.WRAP_CONTENT);
			/* 第一个参数左边距，第二个参数上边距，第三个右边距，第四个下边距 */
			layoutParams.setMargins(20, 10, 20, 10);
			
			// Each label becomes a TextView whose tag is its index into labels; the click handler
			// reads the text back through that tag.
			if(labels.length() > 0){
				for (int i = 0; i < labels.length(); i++) {
					final TextView label_textView = new TextView(SearchActivity.this);
					label_textView.setTag(i);
					label_textView.setText(labels.getString(i));
					label_textView.setTextColor(getResources().getColor(R.color.black));
					label_textView.setBackground(getResources().getDrawable(
							R.drawable.hot_lable_font));
					// The background drawable is a GradientDrawable, so its stroke and fill can be
					// set to separate random colours for each label.
					GradientDrawable bgShape = (GradientDrawable) label_textView.getBackground();
					bgShape.setStroke(2, RandomColorUtil.getColor());
					bgShape.setColor(RandomColorUtil.getColor());

					flowLayout.addView(label_textView, layoutParams);
					label_textView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								searchContent = labels.getString((Integer)label_textView.getTag());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							et_search.setText(searchContent);
							// A label click searches exactly like the search button: reset paging,
							// save the term, then show and fill the results.
							resetDate();
							getHistoryRecordItem();
							visibleList();
							history_record_Adapter
									.notifyDataSetChanged();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getHotLabel(){
		// Blocking network call, so it runs on its own thread; labels is written here and only
		// read on the main thread after the code 1 message.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = searchHandler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					// The response is a JSON array of objects, and only each object's content
					// string is kept.
					JSONArray arrObj = new JSONArray(HttpUtil.postRequest(GET_HOTLABEL, map));
					labels = new JSONArray();
					 for(int i=0;i<arrObj.length();i++){
						 JSONObject jObj = new JSONObject(arrObj.get(i).toString());
						 labels.put(jObj.getString("content"));
					 }
					msg.what = 1;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				searchHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Wires listeners and list settings, then shows the loading dialog, which stays up until the
	 * hot-label reply is handled by searchHandler.
	 */
	public void initData() {
		et_search.addTextChangedListener(textWatcher);
		tv_search.setOnClickListener(search_click);
		program_ListView.setXListViewListener(this);
		// Pull-to-refresh is disabled on all three lists, so only load-more reaches this class.
		program_ListView.setPullLoadEnable(true);
		program_ListView.setPullRefreshEnable(false);
		card_ListView.setXListViewListener(this);
		card_ListView.setPullLoadEnable(true);
		card_ListView.setPullRefreshEnable(false);
		history_record_ListView.setXListViewListener(this);
		history_record_ListView.setPullLoadEnable(true);
		history_record_ListView.setDivider(new ColorDrawable(getResources().getColor(R.color.bisque)));
		history_record_ListView.setDividerHeight(2);
		history_record_ListView.setPullRefreshEnable(false);

		mHandler = new Handler();
		tv_program.setOnClickListener(tv_program_click);
		tv_card.setOnClickListener(tv_card_click);
		dialog();
		getHotLabel();

	}

	/**
	 * onLoad runs while the no-more flags are already false, so the list in front stops its
	 * load-more footer without showing the end-of-list state.
	 */
	private void resetDate() {
		nomore_history = false;
		nomore_progam = false;
		nomore_card = false;
		onLoad();
		page = 1;
		programpage = 1;
		recordPage = 1;
	}

	public void visibleList() {
		// The result lists are replaced when the new results arrive (code 2), so a new search
		// starts from empty results.
		visiblePage = 2;
		program_ListView.setVisibility(View.VISIBLE);
		card_ListView.setVisibility(View.GONE);
		tv_program.setTextColor(getResources().getColor(R.color.white));
		tv_program.setBackgroundResource(R.drawable.radius_textview);
		tv_card.setTextColor(getResources().getColor(R.color.black));
		tv_card.setBackgroundResource(0);
		
		ll_search_view.setVisibility(View.GONE);
		ll_search_list.setVisibility(View.VISIBLE);
		
		// The dialog opened here is closed by searchHandler when code 2 arrives.
		dialog();
		getItems();
	}
	
	/**
	 * Both requests run in sequence on one worker thread, each into its own list, and a single
	 * code 2 message hands both to the main thread, which shows them.
	 */
	public void getItems(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = searchHandler.obtainMessage();
				List<Map<String, Object>> programs = new ArrayList<Map<String, Object>>();
				List<Card> cards = new ArrayList<Card>();
				// Each fetch appends into a fresh list, so nothing from this worker thread touches
				// program_items or card_items.
				getProgramItem(programs);
				getCardItem(cards);
				msg.obj = new Object[] { programs, cards };
				msg.what = 2;
				searchHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Keeps the history as one comma-joined string under history_record, newest first. With an
	 * empty searchContent it only reloads recordList from storage. Otherwise it puts searchContent
	 * in front, removes duplicates and writes the result back.
	 */
	public void saveSearchRecord() {
		search_history_spf = getSharedPreferences(
				"search_history", Context.MODE_PRIVATE);
		StringBuilder searchBuilder = new StringBuilder();
		String oldText = search_history_spf.getString("history_record", "");
		searchBuilder.append(searchContent);
		// An empty term is never saved. If nothing is stored either, recordList keeps its old
		// contents.
		if(searchBuilder == null || "".equals(searchBuilder.toString())){
			if(oldText != null && !"".equals(oldText)){
				StringBuilder oldBuilder = new StringBuilder();
				oldBuilder.append(oldText);
				String[] oldArr = oldBuilder.toString().split(",");
				recordList.clear();
				for(String str : oldArr){
					recordList.add(str);
				}
			}
			
		}else {
			SharedPreferences.Editor editor = search_history_spf.edit();
			if(oldText != null && !"".equals(oldText)){
				// Prepending the old string keeps the newest term first. Stored "a,b" plus a
				// search for "b" gives "b,a,b" here.
				searchBuilder.append(","+oldText);
				recordList.clear();
				String[] allArr = searchBuilder.toString().split(",");
				for(String str : allArr){
					recordList.add(str);
				}
				// For each i, later duplicates are removed, scanning from the end. Tracing
				// "b,a,b": at i = 0, j = 2 matches "b" and is removed, giving "b,a". A repeated
				// term therefore moves to the front.
				for(int i = 0;i<recordList.size();i++){
					for(int j = recordList.size()-1;j>0;j--){
						if(i != j){
							if(recordList.get(i).equals(recordList.get(j))){
								recordList.remove(j);
							}
						}
						
					}
				}
				// Rejoins the list with commas. The break comes after the append, so at i = 50 the
				// loop has written indexes 0 through 50: 51 terms at most.
				StringBuilder recordBuilder = new StringBuilder();
				for(int i = 0;i<recordList.size();i++){
					if(i == 0){
						recordBuilder.append(recordList.get(i).toString());
					}else{
						recordBuilder.append(","+recordList.get(i).toString());
					}
					if(i > 49){
						break;
					}
				}
				editor.putString("history_record",recordBuilder.toString());
			}else{
				recordList.clear();
				recordList.add(searchBuilder.toString());
				editor.putString("history_record", searchBuilder.toString());
			}
			editor.commit();
		}
		
	}

	/**
	 * Saves the current term first, then shows the first 8 × recordPage terms. With recordPage 2
	 * and 20 saved terms it shows 16. With 16 or fewer it shows all of them and marks the history
	 * as complete.
	 */
	private void getHistoryRecordItem() {
		saveSearchRecord();
		history_items.clear();
		int itemSize = 8*recordPage ;
		if(itemSize < recordList.size()){
			for (int i = 0; i < itemSize; i++) {
				history_items.add(recordList.get(i).toString());
			}
		}else{
			for(String str : recordList){
				history_items.add(str);
			}
			nomore_history = true;
		}
	}

	/**
	 * Fetches one program page for searchContent at programpage and turns each program into a map
	 * with image, title, programId and play_count keys, which is what RelatedProgramAdapter reads.
	 */
	private boolean getProgramItem(List<Map<String, Object>> items) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("programpage",programpage);
			map.put("searchkey", searchContent);
			JSONObject jObj = new JSONObject(HttpUtil.postRequest(SEARCH_PROGRAM_URL, map));
			// A non-success result or an empty list means no more program pages.
			if ("success".equals(jObj.getString("result"))) {
				List<TblProgram> list = new Gson().fromJson(jObj.getString("programlist"),
						new TypeToken<List<TblProgram>>(){}.getType());
				if(list != null && list.size()>0){
					for(TblProgram program : list){
						Map<String, Object> programMap = new HashMap<String, Object>();
						programMap.put("image", program.getProgramImage());
						programMap.put("title", program.getProgramName());
						programMap.put("programId", program.getProgramId());
						programMap.put("play_count", "播放次数："+program.getProgramPlay()+"次");
						items.add(programMap);
					}
				}else{
					nomore_progam = true;
				}
			}else {
				nomore_progam = true;
			}
			// Returns true even when the server reports failure; false means an exception, and
			// onLoadMore then lowers programpage again.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Fetches one card page for searchContent at page and builds a Card from each entry. It
	 * returns false only on an exception, which makes onLoadMore step page back.
	 */
	private boolean getCardItem(List<Card> items) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("page", page);
			map.put("searchkey", searchContent);
			JSONObject jObj = new JSONObject(HttpUtil.postRequest(SEARCH_CARD_URL, map));
			if ("success".equals(jObj.getString("result"))) {
				JSONArray jArr = new JSONArray(jObj.getString("searchlist"));
				if(jArr != null && jArr.length()>0){
					for(int i=0;i<jArr.length();i++){
						Card card = new Card();
						JSONObject cardObj = new JSONObject(jArr.getString(i));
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
						ArrayList<String> imageList = new ArrayList<>();
						ArrayList<String> bigImageList = new ArrayList<>();
						// cardImg holds a JSON array of file names. For card 7 and the name x.jpg,
						// the small image is the image base path followed by 7small/x.jpg, and the
						// large one is the base path followed by 7/x.jpg.
						if(cardObj.getString("cardImg") != null && !"".equals(cardObj.getString("cardImg"))){
							JSONArray imageArr = new JSONArray(cardObj.getString("cardImg"));
							if(imageArr != null && !"".equals(imageArr) && imageArr.length()>0){
								for(int j = 0; j<imageArr.length(); j++){
									imageList.add(CARD_SMALL_IMAGE+cardObj.getInt("cardid")+"small/"+imageArr.getString(j));
									bigImageList.add(CARD_SMALL_IMAGE+cardObj.getInt("cardid")+"/"+imageArr.getString(j));
								}
							}
						}
						card.setCardImg(imageList);
						card.setBigImg(bigImageList);
						items.add(card);
					}
				}else{
					nomore_card = true;
				}
			}else {
				nomore_card = true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onRefresh() {
		
	}

	/**
	 * Ends the load-more state on the list in front and tells it whether more pages remain.
	 */
	private void onLoad() {
		if(visiblePage == 1){
			history_record_ListView.stopLoadMore(nomore_history);
		}else if(visiblePage == 2){
			program_ListView.stopLoadMore(nomore_progam);
		}else if(visiblePage == 3){
			card_ListView.stopLoadMore(nomore_card);
		}
	}

	@Override
	public void onLoadMore() {
		// Each page counter is raised before its fetch, so the request asks for the next page and
		// the results are appended to what is already shown. A results page is fetched on a worker
		// thread into its own list and appended back on the main thread, where a failed page's
		// counter is lowered again so that the next load-more asks for it once more.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// History paging needs no network, so it runs directly on the main thread.
				// getHistoryRecordItem saves searchContent again, and removing duplicates keeps
				// that term at the front.
				if(visiblePage == 1){
					recordPage ++;
					getHistoryRecordItem();
					history_record_Adapter.notifyDataSetChanged();
					onLoad();
				}else if(visiblePage == 2){
					programpage ++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
							final boolean ok = getProgramItem(items);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(!ok){
										programpage --;
									}
									// A failed page adds nothing, since items stays empty.
									program_items.addAll(items);
									program_Adapter.notifyDataSetChanged();
									program_ListView.stopLoadMore(nomore_progam);
								}
							});
						}
					}).start();
				}else if(visiblePage == 3){
					page ++;
					new Thread(new Runnable() {
						@Override
						public void run() {
							final List<Card> items = new ArrayList<Card>();
							final boolean ok = getCardItem(items);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if(!ok){
										page --;
									}
									card_items.addAll(items);
									card_Adapter.notifyDataSetChanged();
									card_ListView.stopLoadMore(nomore_card);
								}
							});
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * history_items is always a prefix of recordList in the same order, so one position removes
	 * the same term from both. The stored string is rebuilt from the rest, and the key is removed
	 * once the history is empty.
	 */
	private SearchRecordAdapter.DeleteClickListener deleteListener = new SearchRecordAdapter.DeleteClickListener() {
		@Override
		public void deleteItemOnClick(int position, View v) {
			recordList.remove(position);
			history_items.remove(position);
			history_record_Adapter.notifyDataSetChanged();
			if(recordList.size() > 0){
				StringBuilder recordBuilder = new StringBuilder();
				for(int i = 0;i<recordList.size();i++){
					if(i == 0){
						recordBuilder.append(recordList.get(i).toString());
					}else{
						recordBuilder.append(","+recordList.get(i).toString());
					}
				}
				// search_history_spf is set by saveSearchRecord, which runs in the code 1 branch
				// before this adapter exists.
				SharedPreferences.Editor editor = search_history_spf.edit();
				editor.putString("history_record",recordBuilder.toString());
				editor.commit();
			}else{
				SharedPreferences.Editor editor = search_history_spf.edit();
				editor.remove("history_record");
				editor.commit();
			}
		}
	};
	
	/**
	 * Repeats a saved search. getHistoryRecordItem saves the term again, which moves it to the
	 * front of the history.
	 */
	private SearchRecordAdapter.RecordClickListener recordListener = new SearchRecordAdapter.RecordClickListener() {
		@Override
		public void recordItemOnClick(int position, View v) {
			searchContent = history_items.get(position).toString();
			et_search.setText(searchContent);
			resetDate();
			getHistoryRecordItem();
			visibleList();
			history_record_Adapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public void clickListener(View v) {
		Intent intent = new Intent(getApplicationContext(),
				VideoActivity.class);
		intent.putExtra("programId", Long.parseLong(program_items.get((Integer) v
				.getTag()).get("programId").toString()));
		startActivity(intent);
	}

	private CardListViewAdapter.ProgramClickListener programListener = new CardListViewAdapter.ProgramClickListener() {

		@Override
		public void programItemOnClick(int position, View v) {
			
		}
	};
	
	private CardListViewAdapter.CardClickListener cardListener = new CardListViewAdapter.CardClickListener() {

		@Override
		public void cardItemOnClick(int position, View v) {
			Intent intent = new Intent(SearchActivity.this,CardDetailActivity.class);
			Log.v(position+"", card_items.get(position).getCardid()+"");
			intent.putExtra("cardId", card_items.get(position).getCardid());
			startActivity(intent);
		}
	};

	/**
	 * Card id and list position of the card being shared, read back when shareHandler receives the
	 * reply.
	 */
	long share_card_id = 0;
	int share_item_position;
	private static final String SHARE_CARD_URL = "http://api.example/app/refordscard";
	private CardListViewAdapter.ShareClickListener shareListener = new CardListViewAdapter.ShareClickListener() {

		@Override
		public void itemOnClick(int position, View v) {
			share_card_id = card_items.get(position).getCardid();
			share_item_position = position;
			dialog();
			shareCard();
		}
	};
	
	/**
	 * Position of the card whose collect request is in flight. A second click before the reply
	 * arrives moves it.
	 */
	int like_item_position;
	private static final String CARD_LIKE_URL = "http://api.example/app/collectcard";
	private CardListViewAdapter.LikeClickListener likeListener = new CardListViewAdapter.LikeClickListener() {

		@Override
		public void itemOnClick(int position, View v) {
			long card_id = card_items.get(position).getCardid();
			like_item_position = position;
			SharedPreferences sharedPreferences = getSharedPreferences(
					"user", Context.MODE_PRIVATE);
			String userEmai = sharedPreferences.getString("email", "");
			if("".equals(userEmai)){
				Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				dialog();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = searchHandler.obtainMessage();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("username", userEmai);
						map.put("cardid", card_id);
						try {
							JSONObject jObj = new JSONObject(HttpUtil.postRequest(CARD_LIKE_URL, map));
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
							searchHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	};
	
	/**
	 * Code 1 means the share was recorded: it opens the share sheet with a detail address built
	 * from share_card_id and adds one to that card's share count. Code 2 shows a failure toast.
	 */
	Handler shareHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Common.shareMsg(SearchActivity.this, "分享到",
						"帖子分享", "http://api.example/app/cardDetail?cardid=" + share_card_id,
						null);
				card_items.get(share_item_position).setCardrefords(card_items.get(share_item_position).getCardrefords()+1);
				card_Adapter.notifyDataSetChanged();
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				break;
			case 2:
				Common.Toast(SearchActivity.this, "分享失败，请稍后重试");
				if(dialog != null){
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
				break;
			}
		};
	};
	
	Dialog dialog;
	
	/**
	 * Builds a new loading dialog on every call and stores it in the one dialog field that all
	 * handlers dismiss. Back while it is showing closes only the dialog.
	 */
	public void dialog() {
		dialog = DialogUtil.createLoadingDialog(SearchActivity.this, "努力加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent event) {
					boolean flag = false;
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}else {
							finish();
						}
						flag = true;
					}
					return flag;
				}
			});
		}

	}
	
	View.OnClickListener delete_history_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showdialog();
		}
	};
	
	/**
	 * In the start view this closes the activity. In the results view it clears the box and both
	 * result lists, then returns to the start view. searchContent keeps the last term.
	 */
	View.OnClickListener hideList_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(visiblePage == 1){
				finish();
			}else{
				visiblePage = 1;
				et_search.setText("");
				program_items.clear();
				card_items.clear();
				if(card_Adapter != null){
					card_Adapter.notifyDataSetChanged();
				}
				if(program_Adapter != null){
					program_Adapter.notifyDataSetChanged();
				}
				ll_search_view.setVisibility(View.VISIBLE);
				ll_search_list.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Only switches which result list is shown and which one load-more pages. Both lists were
	 * already filled by code 2.
	 */
	View.OnClickListener tv_program_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			visiblePage = 2;
			program_ListView.setVisibility(View.VISIBLE);
			card_ListView.setVisibility(View.GONE);
			tv_program.setTextColor(getResources().getColor(R.color.white));
			tv_program.setBackgroundResource(R.drawable.radius_textview);
			tv_card.setTextColor(getResources().getColor(R.color.black));
			tv_card.setBackgroundResource(0);
		}
	};
	
	View.OnClickListener tv_card_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			visiblePage = 3;
			program_ListView.setVisibility(View.GONE);
			card_ListView.setVisibility(View.VISIBLE);
			tv_program.setTextColor(getResources().getColor(R.color.black));
			tv_program.setBackgroundResource(0);
			tv_card.setTextColor(getResources().getColor(R.color.white));
			tv_card.setBackgroundResource(R.drawable.radius_textview);
		}
	};
	
	/**
	 * The page counters are reset before the cancle check, even when the click only finishes the
	 * activity.
	 */
	View.OnClickListener search_click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			resetDate();
			if(!cancle){
				searchContent = et_search.getText().toString();
				getHistoryRecordItem();
				visibleList();
			}else{
				finish();
			}
			if(history_record_Adapter != null){
				history_record_Adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Toggles the button between search and cancel as the box becomes non-empty or empty, and
	 * keeps cancle in step with it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (et_search.getText().length() > 0) {
				cancle = false;
				tv_search.setText("搜索");
			} else {
				cancle = true;
				tv_search.setText("取消");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	private Bundle bundle;
	private MessageFragment mMessageFragment;

	/**
	 * Only a result of -1 clears the history: the stored preferences, both in-memory lists and the
	 * history page counter.
	 */
	class OnItemMsgResultListener implements
			MessageFragment.OnMsgResultListener {
		public OnItemMsgResultListener() {
		}

		@Override
		public void onResultFun(int result) {
			if (result == -1) {
				SharedPreferences.Editor editor = getSharedPreferences(
						"search_history", Context.MODE_PRIVATE).edit();
				editor.clear();
				recordList.clear();
				history_items.clear();
				recordPage = 1;
				editor.commit();
				if(history_record_Adapter != null){
					history_record_Adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * The fragment and bundle are made once and reused; each call sets the texts and a new result
	 * listener before showing it.
	 */
	private void showdialog() {
		if (mMessageFragment == null) {
			mMessageFragment = new MessageFragment();
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("content", "确认清空历史搜索记录？");
		bundle.putString("submit", "确定");
		bundle.putString("cancel", "取消");
		mMessageFragment.setOnResultListener(new OnItemMsgResultListener());
		mMessageFragment.setArguments(bundle);
		mMessageFragment.show(getFragmentManager(), "");
	}
	
	/**
	 * Records a share of share_card_id on the server; shareHandler gets code 1 on a success reply
	 * and code 2 on any other reply or an exception.
	 */
	public void shareCard(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				Message msg = shareHandler.obtainMessage();
				try {
					map.put("cardid", share_card_id);
					JSONObject jObj = new JSONObject(
							HttpUtil.postRequest(SHARE_CARD_URL, map));
					if ("success".equals(jObj.getString("result"))) {
						msg.what = 1;
					} else{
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
}
