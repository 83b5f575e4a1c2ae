/*
 * Shows the signed-in user's program viewing history as a list and lets the user select entries
 * and delete them on the server. Data is fetched once, the first time the page becomes visible, on
 * a worker thread that posts a message to the handler, which then updates the list on the main
 * thread; deletions take the same thread-then-handler route. A long press enters selection mode,
 * marks every entry as showable and adds a bottom operation bar with back, select-all toggle and
 * delete buttons. The adapter reports each item's check back through onShowItemClick, which keeps
 * selectList in step with the checked flags. A loading dialog is shown before each request and
 * dismissed by every handler branch.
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
import com.velberel.debude.Adapter.HistoryProgramAdapter;
import com.velberel.debude.R;
import com.velberel.debude.VideoActivity;
import com.velberel.debude.entity.HistoryProgram;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.DialogUtil;
import com.velberel.debude.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 历史-节目
 *
 */
@SuppressLint("HandlerLeak")
public class HistoryProgramFragment extends Fragment implements HistoryProgramAdapter.OnShowItemProgramClickListener {

	private View parentView;
	
	private ListView listView;
	
	private HistoryProgramAdapter adapter;
	
	/**
	 * Backing list for the adapter; the fetch thread replaces the whole list object, and message 1
	 * wraps the new object in a new adapter.
	 */
	private List<HistoryProgram> dataList;
	
	private HistoryProgramAdapter.OnShowItemProgramClickListener onShowItemClickListener; 
	
	private static final String GET_HISTORY_RUL = "http://api.example/svc/getHistoryProgram";
	
	private static final String DELETE_HISTORY_RUL = "http://api.example/svc/deleteHistoryProgram";
	
	/**
	 * Entries currently checked; deleteHC sends their history ids, and message 2 removes them from
	 * dataList.
	 */
	private List<HistoryProgram> selectList;
	
	
	/**
	 * 长按显示状态
	 */
	private static boolean isShow = false;
	/**
	 * Bar inflated by showOpervate; it stays null until the first long press, and onResume relies
	 * on that null to reset isShow.
	 */
	private LinearLayout opreateView;
	private RelativeLayout rootView;
	
	/**
	 * 首次可见时获取数据
	 */
	private boolean isFrist = true;  
	
	 /**
	  * Runs on the main thread and applies the worker threads' results: what 1 means the fetch
	  * succeeded, 2 means the delete succeeded, 0 means failure. When no user id is stored,
	  * getItems sends the message unchanged, so what is still 0 and the failure toast appears.
	  */
	 Handler handler = new Handler(){
		 
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter is built because the fetch thread assigned a new list object to
				// dataList, and an old adapter would still hold the previous list; the click
				// listener must be set again on each new adapter.
				adapter = new HistoryProgramAdapter(getActivity(), dataList);
				listView.setAdapter(adapter);
				adapter.setOnShowItemClickListener(onShowItemClickListener);
				dialogDismiss();
				break;
			case 2:
				// Drops the entries that were sent for deletion, then clears the selection so the
				// next delete starts from an empty set.
				dataList.removeAll(selectList);
				adapter.notifyDataSetChanged();
				selectList.clear();
				dialogDismiss();
				break;
			case 0:
				Common.Toast(getActivity(), "数据获取失败，请稍后重试");
				dialogDismiss();
				break;
			default:
				dialogDismiss();
				break;
			}
		};
	 };
	
	 /**Dialog**/
	 Dialog dialog;
	 
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.viewpager_history_program, container, false);
		// initData looks up views inside parentView, so it must run after the inflate above.
		initData();
		return parentView;
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loading is tied to the first visible moment rather than to view creation, so a page that
		// is never shown never fetches; isFrist limits this to one fetch per fragment instance.
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && isFrist){
			dialog();
			getItems();
			isFrist = false;
		}
	}
	
	/**
	 * Binds a freshly inflated view to state that may outlive it: the lists are created only once,
	 * and an adapter built earlier is attached to the new ListView.
	 */
	public void initData(){
		listView = (ListView) parentView.findViewById(R.id.history_program_list);
		if(dataList == null){//视图重建时保留已加载的数据
			dataList = new ArrayList<HistoryProgram>();
			selectList = new ArrayList<HistoryProgram>();
		}
		if(adapter != null){
			listView.setAdapter(adapter);
		}
		listView.setOnItemLongClickListener(itemLongClick);
		listView.setOnItemClickListener(itemClick);
		// Stored so the handler can give this fragment to each adapter it creates.
		onShowItemClickListener = this;
		if(isShow && opreateView != null){//多选中视图重建：重新显示操作栏
			showOpervate();
			listView.setLongClickable(false);
		}
	}
	
	/**
	 * Reads the user id from the "user" preferences, where 0 means none is stored. It posts it to
	 * the history service and parses the "historyProgramList" field into a list with Gson.
	 */
	private void getItems() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				SharedPreferences preferences = getActivity().getSharedPreferences("user",
						Context.MODE_PRIVATE);
				long userId = preferences.getLong("userId",0);
				// 判断用户是否已登录
				if (userId != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userId", userId);
					try {
						// A failed request, unparsable JSON or a missing field all land in the
						// catch and produce what 0.
						JSONObject hcObj = new JSONObject(HttpUtil.postRequest(GET_HISTORY_RUL, map));
						dataList = new Gson().fromJson(hcObj.getString("historyProgramList"), 
								new TypeToken<List<HistoryProgram>>() {}.getType());
						msg.what = 1;
					} catch (Exception e) {
						msg.what = 0;
						e.printStackTrace();
					}
				}
				// Sent on every path so the loading dialog is always dismissed.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 *	Click item
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(isShow){//处理选择逻辑
				// In selection mode a tap only flips the checked flag and redraws; it does not
				// touch selectList.
				HistoryProgram bean = dataList.get(position);
				boolean isChecked = bean.isChecked();
				if(isChecked){
					bean.setChecked(false);
				}else{
					bean.setChecked(true);
				}
				adapter.notifyDataSetChanged();
			}else{//跳转
				Intent intent = new Intent(getActivity(),VideoActivity.class);
				// Outside selection mode a tap opens VideoActivity with the program id under the
				// "programId" key.
				intent.putExtra("programId", dataList.get(position).getProgram_id());
				getActivity().startActivity(intent);
			}
		}
	};
	
	/**
	 *	Click item 长按
	 */
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Enters selection mode only once and consumes the press by returning true. Long
			// clicks are then disabled, so a second long press cannot add another bar.
			if(!isShow){
				isShow = true;
				for (HistoryProgram bean : dataList) {
					bean.setShow(true);
				}
				adapter.notifyDataSetChanged();
				showOpervate();
				listView.setLongClickable(false);
				return true;
			}else{
				return false;
			}
		}
	};
	
	/**
	 * 多选回调
	 */
	@Override
	public void onShowItemClick(HistoryProgram bean) {
		// Keeps selectList matching the flag without duplicates; for example, a checked bean
		// already in the list and an unchecked bean not in it both leave the list unchanged.
		if(bean.isChecked() && !selectList.contains(bean)){
			selectList.add(bean);
		}else if(!bean.isChecked() && selectList.contains(bean)){
			selectList.remove(bean);
		}
	}
	
	/**
	 * 显示操作栏
	 */
	private void showOpervate() {
		// Anchors the inflated bar to the bottom of the root RelativeLayout with a slide-in
		// animation; the toggle label always starts as "全选".
		LayoutInflater inFlater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) parentView.findViewById(R.id.ll_history_program);
		opreateView = (LinearLayout) inFlater.inflate(R.layout.popu_delete_view,null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.operate_in);
		opreateView.setAnimation(anim);
		rootView.addView(opreateView,params);
		
		TextView tvBack = (TextView) opreateView.findViewById(R.id.operate_back);
		TextView tvDelete = (TextView) opreateView.findViewById(R.id.operate_delete);
		final TextView tvSelect = (TextView) opreateView.findViewById(R.id.operate_select);
		tvSelect.setText("全选");
		//返回
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves selection mode: clears every flag and the selection, re-enables long
				// clicks and removes the bar.
				if(isShow){
					selectList.clear();
					for (HistoryProgram bean : dataList) {
						bean.setChecked(false);
						bean.setShow(false);
					}
					adapter.notifyDataSetChanged();
					isShow = false;
					listView.setLongClickable(true);
					dismissOperate();
				}
			}
		});
		//全选
		tvSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's label doubles as the toggle state. "全选" checks and adds every
				// unchecked entry, then changes to "反选"; "反选" unchecks and removes them all, then
				// changes back.
				if("全选".equals(tvSelect.getText().toString())){
					for (HistoryProgram bean : dataList) {
						if(!bean.isChecked()){
							bean.setChecked(true);
							if(!selectList.contains(bean)){
								selectList.add(bean);
							}
						}
					}
					adapter.notifyDataSetChanged();
					tvSelect.setText("反选");
				}else if("反选".equals(tvSelect.getText().toString())){
					for (HistoryProgram bean : dataList) {
						bean.setChecked(false);
						if(selectList.contains(bean)){
							selectList.remove(bean);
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
				// deleteHC needs at least one selected entry, because it trims the id string at
				// its last comma.
				if(selectList==null || selectList.size()<=0){
					Toast.makeText(getActivity(), "请选择条目", Toast.LENGTH_SHORT).show();
				}else{
					dialog();
					deleteHC();
				}
			}
		});
	}
	
	/**
	 * 删除数据
	 */
	public void deleteHC() {
		// Joins the selected history ids with commas and posts them as historyProgramIds; the
		// finally block sends the result message on both success and failure.
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				StringBuffer historyIds = new StringBuffer();
				for (HistoryProgram table : selectList) {
					historyIds.append(table.getHistory_id()+",");
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// Cuts off the trailing comma: ids 5 and 9 build "5,9,", which becomes "5,9".
				map.put("historyProgramIds", historyIds.substring(0,historyIds.lastIndexOf(",")));
				try {
					HttpUtil.postRequest(DELETE_HISTORY_RUL, map);
					msg.what = 2;
				} catch (Exception e) {
					msg.what = 0;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * 移除操作栏
	 */
	private void dismissOperate() {
		// Guards the case where the bar was never shown.
		if(opreateView != null){
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.operate_out);
			opreateView.setAnimation(anim);
			rootView.removeView(opreateView);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// isShow is static and can carry over from another instance; when this instance has no
		// bar, the flag is reset so taps open videos again.
		if(isShow && opreateView==null){
			isShow = false;
		}
	}
	
	
	/*--------------------------- 进入时的加载圈  -------------------------------*/
	/**
	 * dialog 开启加载圈
	 */
	public void dialog() {
		// loading
		dialog = DialogUtil.createLoadingDialog(getActivity(), "努力加载中...");
		// A new dialog is created on every call. A back press only closes the dialog, and
		// returning true keeps the key from reaching the activity.
		if (!dialog.isShowing()) {
			dialog.show();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface, int keyCode,
						KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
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
	 * dialog 关闭加载圈
	 */
	public void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
