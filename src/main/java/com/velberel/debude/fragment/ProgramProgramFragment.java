/*
 * Shows a paged grid of programs of one fixed type from a remote list endpoint, adding a page each
 * time the user scrolls to the bottom. getItems runs the request on a worker thread and hands
 * handler a message code: 1 with items, 2 on any exception, 3 when the page is empty. handler, on
 * the looper thread, appends to lastList, creates or refreshes the adapter and resets the footer.
 * The first request comes from setUserVisibleHint and later ones from the touch listener.
 * isLoading serialises requests, and isFirstLoad clears only once a non-empty page is displayed.
 */
package com.velberel.debude.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velberel.debude.Adapter.ProgramGridViewAdapter;
import com.velberel.debude.R;
import com.velberel.debude.VideoActivity;
import com.velberel.debude.entity.TblProgram;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.ElasticScrollView;
import com.velberel.debude.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ProgramProgramFragment extends Fragment {

	//请求地址
	private static final String PROGRAM_URL = "http://videos.example/api/videolist";

	/**
	 * Pre-incremented per request: the first call sends page 1, the second page 2; a failed or
	 * empty page takes it back, so the next call asks for that page again.
	 */
	private int page = 0;//当前的页数
	/**
	 * Page size sent as the "rows" field with every request.
	 */
	private int rows = 30;//每页条数
	
	private GridView gv_program;//主GridView
	private ElasticScrollView sv;//主ScrollView
	private LinearLayout sv_ll;//ScrollView内的linearLayout
	private LinearLayout ll_footer;//底部多出来的布局，用于显示正在加载的进度条和文字
	private TextView tv_loadmore;//底部显示的文字
	private ProgressBar pb;//底部显示的进度条
	
	private ProgramGridViewAdapter adapter;//GridViewAdapter
	
	/**
	 * The same list backs the adapter and the click lookup, so grid positions map directly to
	 * indices; it only grows.
	 */
	private ArrayList<TblProgram> lastList = new ArrayList<TblProgram>();//GridView的数据list
	
	private boolean isFirstLoad = true;//判断是否是第一次加载该fragment
	/**
	 * Raised on the calling thread before the worker starts, and lowered by handler for every
	 * outcome.
	 */
	private boolean isLoading = false;//是否正在加载
	
	/**
	 * 页面滑动监听事件
	 */
	View.OnTouchListener otl = new View.OnTouchListener() {
		private int lastY = 0;

		// Only the finger lift is checked: if scrollY equals the inner layout height minus the
		// scroll view height, the view is at its bottom. For example, 3000 minus 1000 loads at
		// scrollY 2000. Returning false lets the scroll view still handle the touch.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				lastY = sv.getScrollY();// 当前的滚动相对高度
				if (lastY == (sv_ll.getHeight() - sv.getHeight())) {
					ll_footer.setVisibility(View.VISIBLE);
					getItems();// 加载更多
				}
			}
			return false;
		}
	};
	
	/**
	 * handler接收数据后的操作
	 */
	Handler handler = new Handler() {
		// The no-argument Handler binds to the constructing thread's looper, so these view changes
		// do not run on the worker.
		public void handleMessage(Message msg) {
			// Cleared first so that any result, including failure, lets the next scroll trigger a
			// new request.
			isLoading = false;
			switch (msg.what) {
			case 1:
				// The adapter holds this same list, so later pages need only notifyDataSetChanged.
				lastList.addAll((List<TblProgram>) msg.obj);
				if(isFirstLoad){
					adapter = new ProgramGridViewAdapter(getActivity(), lastList);
					gv_program.setAdapter(adapter);
					isFirstLoad = false;
				}else{
					adapter.notifyDataSetChanged();// 刷新数据
				}
				// Shows the progress bar again in case an empty page had hidden it.
				pb.setVisibility(View.VISIBLE);// 显示进度条
				tv_loadmore.setText(R.string.sv_loading);// 恢复加载中的文字
				ll_footer.setVisibility(View.GONE);// 把脚布局隐藏
				

				break;
			case 2:
				// 加载失败
				page--;// 下次重新请求这一页
				// Only the text and footer are reset; the progress bar keeps its visibility.
				Common.Toast(getActivity(), "数据加载失败，请稍后重试");
				tv_loadmore.setText(R.string.sv_loading);// 恢复加载中的文字
				ll_footer.setVisibility(View.GONE);// 把脚布局隐藏
				break;
			case 3:
				// 没有更多了
				page--;// 下次重新请求这一页
				// The footer is not hidden, so the end text remains on screen until a later
				// request changes it.
				pb.setVisibility(View.GONE);// 隐藏进度条
				tv_loadmore.setText("没有更多了");
			default:
				break;
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// 加载viewpager的布局
		View contentView = inflater.inflate(R.layout.viewpager_program_program,
				container, false);
		gv_program = (GridView) contentView.findViewById(R.id.sv_gv_program);
		sv = (ElasticScrollView) contentView.findViewById(R.id.sv_program);
		sv_ll = (LinearLayout) contentView.findViewById(R.id.sv_ll_program);
		ll_footer = (LinearLayout) contentView.findViewById(R.id.sv_ll_footer);
		tv_loadmore = (TextView) contentView.findViewById(R.id.sv_tv_loadmore);
		pb = (ProgressBar) contentView.findViewById(R.id.program_pb1);
		// 为scrollview添加监听事件
		sv.setOnTouchListener(otl);
		
		gv_program.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		    public void onItemClick(AdapterView<?> parent, 
		            View view, int position, long id) { 
		    	Intent intent = new Intent(getActivity(),VideoActivity.class);
		    	intent.putExtra("programId", lastList.get(position).getProgramId());
		
		    	startActivity(intent);
		    } 
		}); 
		// When the view is rebuilt, isFirstLoad is already false and no load starts, so the grid
		// gets its data only from this.
		if (adapter != null) {
			gv_program.setAdapter(adapter);// 视图重建时显示已加载的数据
		}
		
		return contentView;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called on each visibility change; a failed or empty first load keeps isFirstLoad true,
		// so the next time the page is shown it retries.
		if (isVisibleToUser == true && isFirstLoad == true) {
			// 首次可见时加载数据
			getItems();
		}
	}
	
	public void getItems() {
		if (isLoading) {
			return;// 上一次加载还没结束
		}
		isLoading = true;
		// A fresh thread per call; the message sent to handler carries its only result back.
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				Map<String, Object> map = new HashMap<String, Object>();
				String programType = "电影";
				// Pre-incremented on the worker thread, so from 0 the first request asks for page
				// 1.
				map.put("page", ++page);
				map.put("rows", rows);
				map.put("programType", programType);
				try {
					// Non-JSON output or a missing "result" field throws and is reported as code
					// 2, the same as a failed post.
					JSONObject jsonObject = new JSONObject(HttpUtil.postRequest(PROGRAM_URL, map));
					String result = jsonObject.getString("result");
					Gson gson = new Gson();
					ArrayList<TblProgram> night_hot_list = gson.fromJson(result,new TypeToken<List<TblProgram>>(){}.getType());
					// Gson returns null for a JSON null, and that is treated the same as an empty
					// page.
					if(night_hot_list == null || night_hot_list.size() == 0){
						msg.what = 3;
					}else{
						msg.obj = night_hot_list;// 主线程的handler再加入lastList
						msg.what = 1;
					}
				} catch (Exception e) {
					msg.what = 2;
					e.printStackTrace();
				}finally{
					// In finally so that handler receives every outcome and resets isLoading;
					// otherwise one exception would stop all further loading.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}
