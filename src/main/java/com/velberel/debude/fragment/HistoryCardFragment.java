/*
 * Shows the signed-in user's history cards in a list, and lets the user enter a batch mode to
 * select and delete cards. The list is loaded from a server the first time the page becomes
 * visible. Network calls run on background threads and report back through one Handler with
 * message codes 1 (list loaded), 2 (delete done) and 0 (failure); the Handler updates the adapter
 * and closes the loading dialog. A long press turns batch mode on, marks every card as shown and
 * adds a bottom action bar, whose back button clears the selection and removes the bar. Each
 * selection is held twice, as a checked flag on the card and as an entry in selectList, and the
 * click handlers and the adapter callback keep the two in step.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberel.debude.Adapter.HistoryCardAdapter;
import com.velberel.debude.CardDetailActivity;
import com.velberel.debude.R;
import com.velberel.debude.entity.HistoryCard;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：历史卡片界面
 */
@SuppressLint("HandlerLeak")
public class HistoryCardFragment extends Fragment implements HistoryCardAdapter.OnShowItemClickListener{
	private View parentView;
	private ListView listView;
	//保存本地数据
	private List<HistoryCard> dataList;
	//适配器
	private HistoryCardAdapter adapter;
	//选择的数据
	private List<HistoryCard> selectList;
	/**
	 * Static, so the batch-mode flag is shared by every instance of this fragment and outlives a
	 * single view; initData and onResume compare it with whether this instance has an action bar.
	 */
	private static boolean isShow=false;
	//批量操作界面
	private LinearLayout opreateView;
	private RelativeLayout rootView;
	//是否第一次加载
	private boolean isFrist=true;
	//获取历史卡片列表
	private static final String GET_HISTORY_CARD_RUL="http://history.example/api/getHistoryCard";
	//删除历史列表
	private static final String DELETE_HISTORY_CARD_RUL="http://history.example/api/deleteHistoryCard";
	/**
	 * Set to this fragment in initData and handed to each new adapter, so the adapter reports
	 * checked changes to onShowItemClick.
	 */
	private HistoryCardAdapter.OnShowItemClickListener onShowItemClickListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView=inflater.inflate(R.layout.viewpager_history_card, container, false);
		initData();
		return parentView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);	
		//fragment可见第一次加载
		if(isVisibleToUser&&isFrist){
			dialog();
			getItems();
			isFrist=false;
		}
	}
	

	/**
	 *初始化组件 
	 */
	public void initData(){
		listView=(ListView) parentView.findViewById(R.id.history_card_list);
		if(dataList==null){//视图重建时保留已加载的数据
			dataList=new ArrayList<HistoryCard>();
			selectList=new ArrayList<HistoryCard>();
		}
		// When the view is rebuilt after a load, the existing adapter is attached to the new
		// ListView; before the first load it is null and the handler creates it.
		if(adapter!=null){
			listView.setAdapter(adapter);
		}
		listView.setOnItemLongClickListener(itemLongClick);
		listView.setOnItemClickListener(itemClick);
		onShowItemClickListener=this;
		if(isShow&&opreateView!=null){//批量模式中视图重建：重新显示批量操作界面
			showOpervate();
			listView.setLongClickable(false);
		}
	}
	
	Dialog dialog;
	/**
	 * 获取列表数据
	 */
	private void getItems(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is obtained first so every path sends one; if no userId is
					// stored, what keeps its default 0 and the user sees the connection-failure
					// toast.
					Message msg=handler.obtainMessage();
					SharedPreferences preferences=getActivity()
							.getSharedPreferences("user", Context.MODE_PRIVATE);
					long userId=preferences.getLong("userId", 0);
					if(userId!=0){
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("userId", userId);
						try {
							JSONObject hcObj=new JSONObject(HttpUtil.postRequest(GET_HISTORY_CARD_RUL, map));
							// Replaces dataList with a new list parsed from the historyCardList
							// field; the handler then builds a new adapter around that list.
							dataList=new Gson().fromJson(hcObj.getString("historyCardList"), 
									new TypeToken<List<HistoryCard>>() {}.getType());
							msg.what=1;
						} catch (Exception e) {
							msg.what=0;
							e.printStackTrace();
						}
					}
					
					handler.sendMessage(msg);
				}
			}).start();
		
		
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case ends by closing the loading dialog that was opened before getItems or the
			// delete request.
			switch (msg.what) {
			case 1:
				adapter=new HistoryCardAdapter(getActivity(), dataList);
				listView.setAdapter(adapter);
				adapter.setOnShowItemClickListener(onShowItemClickListener);
				dialogDismiss();
				break;
			case 2:
				//删除
				dataList.removeAll(selectList);
				adapter.notifyDataSetChanged();
				selectList.clear();
				dialogDismiss();
				break;
			case 0:
				Common.Toast(getActivity(), "连接服务器失败，请稍后重试");
				dialogDismiss();
				break;
			}
		}
	};
	//长按监听
	AdapterView.OnItemLongClickListener itemLongClick=new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			//不是批量操作模式
			if(!isShow){
				isShow=true;
				// Every card is flagged to show before the refresh, so the adapter draws batch
				// mode on all rows.
				for (HistoryCard cardItem:dataList) {
					cardItem.setShow(true);
				}
				adapter.notifyDataSetChanged();
				//显示批量操作界面
				showOpervate();
				//禁用长按
				listView.setLongClickable(false);
				return true;
			}else{
			// While batch mode is already on, the long press is reported as not handled.
			return false;	
			}
		}
	};
	//点击监听
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(isShow){
				// position indexes dataList directly, which lines up because the adapter is built
				// from this same list; in batch mode this handler flips only the checked flag and
				// does not touch selectList.
				HistoryCard cardItem=dataList.get(position);
				boolean checked=cardItem.isChecked();
				if(checked){
					cardItem.setChecked(false);
				}else{
					cardItem.setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}
			else{
				//跳转到卡片详情界面
				Intent intent=new Intent(getActivity(), CardDetailActivity.class);
				// The card id is narrowed to int before it is passed as the cardId extra.
				intent.putExtra("cardId", (int)dataList.get(position).getCard_id());
				getActivity().startActivity(intent);
			}
		}
	};
	//multile  item checked 点击监听
	@Override
	public void onShowItemClick(HistoryCard bean) {
		// Adds or removes bean so that selectList matches its checked flag; the contains checks
		// keep a card from being listed twice.
		if (bean.isChecked()&&!selectList.contains(bean)) {
			selectList.add(bean);
		}else if(!bean.isChecked()&&selectList.contains(bean)){
			selectList.remove(bean);
		}
	}
	
	/**
	 * 展示批量操作界面
	 */
	private void showOpervate() { 
		LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView=(RelativeLayout) parentView.findViewById(R.id.ll_history_card);
		opreateView=(LinearLayout) inflater.inflate(R.layout.popu_delete_view, null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the action bar to the bottom of the root layout across its full width.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.operate_in);
		opreateView.setAnimation(anim);
		rootView.addView(opreateView,params);
		//控制按钮
		TextView tvBack=(TextView) opreateView.findViewById(R.id.operate_back);
		TextView tvDelete=(TextView) opreateView.findViewById(R.id.operate_delete);
		final TextView tvSelect=(TextView) opreateView.findViewById(R.id.operate_select);
		tvSelect.setText("全选");
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShow){
					//清空选择
					selectList.clear();
					for (HistoryCard cardItem:dataList) {
						cardItem.setChecked(false);
						cardItem.setShow(false);
					}	
					adapter.notifyDataSetChanged();
					isShow=false;
					listView.setLongClickable(true);
					dismissOperate();
				}
			}
		});
		//全选,反选
		tvSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's own text picks the branch: the select-all label checks every card
				// and switches to the invert label, and the invert label unchecks every card and
				// switches back.
				if("全选".equals(tvSelect.getText().toString())){
					for (HistoryCard cardItem:dataList) {
						if(!cardItem.isChecked()){
							cardItem.setChecked(true);
							if(!selectList.contains(cardItem)){
								selectList.add(cardItem);
							}	
						}
					}
					adapter.notifyDataSetChanged();
					tvSelect.setText("反选");
				}
				else if("反选".equals(tvSelect.getText().toString())){
					for (HistoryCard cardItem:dataList) {
						cardItem.setChecked(false);
						if(selectList.contains(cardItem)){
							selectList.remove(cardItem);
						}	
					}
					adapter.notifyDataSetChanged();
					tvSelect.setText("全选");
				}
			}
		});
		//删除
		tvDelete.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A delete starts only when at least one card is selected, which deleteHC relies
				// on when it trims the id string.
				if(selectList!=null&&selectList.size()>0){
					dialog();
					deleteHC();
				}else{
					Toast.makeText(getActivity(), "请选择条目", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
	}
	
	/**
	 * 删除历史卡片
	 */
	public void deleteHC(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=handler.obtainMessage();
				StringBuffer historyCardIds=new StringBuffer();
				for (HistoryCard i:selectList) {
					// The ids sent come from getRead_c_id, not the card id used to open the detail
					// screen.
					historyCardIds.append(i.getRead_c_id()+",");
				}
				Map<String, Object> map=new HashMap<String, Object>();
				// Drops the trailing comma: ids 5 and 9 build "5,9," and become "5,9".
				map.put("historyCardIds", historyCardIds.substring(0, 
						historyCardIds.lastIndexOf(",")));
				try {
					HttpUtil.postRequest(DELETE_HISTORY_CARD_RUL, map);
					msg.what=2;
				} catch (Exception e) {
					msg.what=0;
					e.printStackTrace();
				}
				finally {
					// Sent in finally so the handler always runs and closes the dialog, with code
					// 2 on success or 0 on failure.
					handler.sendMessage(msg);
				}
				
			}
		}).start();
		
	}
	/**
	 * 删除批量操作界面
	 */
	private void dismissOperate(){
		if(opreateView!=null){
			Animation anim=AnimationUtils.loadAnimation(getActivity(), R.anim.operate_out);
			opreateView.setAnimation(anim);
			// The out animation is set just before the bar is removed from rootView.
			rootView.removeView(opreateView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//批量模式标记仍在但操作界面不存在时重置
		if(isShow&&opreateView==null){
			isShow=false;
		}
	}
	
	
	/**
	 * 显示加载框
	 */
	public void dialog(){
		// A new loading dialog is created on each call and stored in the dialog field, so
		// dialogDismiss closes only the latest one.
		dialog=DialogUtil.createLoadingDialog(getActivity(), "努力加载中...");
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode,
						KeyEvent event) {
					// Back closes the dialog and is consumed, so it does not also leave the
					// screen; other keys pass through.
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
	 * 关闭加载框
	 */
	public void dialogDismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
