/*
 * Builds the "mine" page: it shows the stored user name and avatar, and sends each menu button to
 * its screen or to login when no user name is stored in the "user" preferences. The avatar comes
 * through a Volley ImageLoader keyed by user id and backed by an LRU cache. The request queue is
 * created with the view and stopped in onDestroyView. The static updateFace flag makes the next
 * loadFace rebuild the queue and loader before loading. Logging out removes the stored account
 * keys and refreshes the header.
 */
package com.velberel.debude.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velberel.debude.HistoryActivity;
import com.velberel.debude.LoginActivity;
import com.velberel.debude.MyCardActivity;
import com.velberel.debude.MyMessageActivity;
import com.velberel.debude.MyRelevantActivity;
import com.velberel.debude.R;
import com.velberel.debude.SettingActivity;
import com.velberel.debude.UserBackActivity;
import com.velberel.debude.utils.BitmapLruImageCache;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.ImageDownloadTask;

public class MineFragment extends Fragment{
	/** 我的 fragment**/
	private TextView tv_userName;
	private ImageView iv_userFace;
	private View contentView;
	private SharedPreferences preferences;
	/**
	 * loadFace appends "<userId>.png", so user 42 gives ".../userImgs/42.png".
	 */
	private static String USER_FACE_PARH = "http://api.example/svc/resource/onlineImgs/userImgs/";
	/**
	 * Set from outside; loadFace reads it and resets it to false.
	 */
	public static boolean updateFace=false;
	/*--volley--*/
	private ImageLoader imageLoader;  
	private RequestQueue mQueue ;  
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_mine,container, false);
		contentView.findViewById(R.id.lr_user_face).setOnClickListener(lr_user);
		contentView.findViewById(R.id.button_mycard).setOnClickListener(myCardClick);
		contentView.findViewById(R.id.button_myrelevant).setOnClickListener(myRelevantClick);
		contentView.findViewById(R.id.button_myhistory).setOnClickListener(myHistoryClick);
		contentView.findViewById(R.id.button_mysetting).setOnClickListener(mySettingClick);
		contentView.findViewById(R.id.button_myfeedback).setOnClickListener(myFeedbackClick);
		contentView.findViewById(R.id.button_exit).setOnClickListener(exitUserClick);
		contentView.findViewById(R.id.iv_mine_message).setOnClickListener(messageClick);
		tv_userName = (TextView) contentView.findViewById(R.id.lrt_user_name);
		iv_userFace = (ImageView) contentView.findViewById(R.id.user_face);
		// The queue belongs to this view and is stopped in onDestroyView.
		mQueue= Volley.newRequestQueue(getActivity());  
		imageLoader= new ImageLoader(mQueue, new BitmapLruImageCache(getActivity(), "cardImage")); 
		Listener();
		return contentView;
	}
	
	/**
	 * Fills the header from preferences; an empty user name means nobody is logged in, so no
	 * avatar is requested.
	 */
	public void Listener() {
		preferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
		if(!"".equals(preferences.getString("userName", ""))){
			tv_userName.setText(preferences.getString("userName", ""));
			loadFace();
		}else{
			tv_userName.setText("点击登录");
		}
	}
			
	/**
	 * 用户登录
	 */
	View.OnClickListener lr_user = new View.OnClickListener() {
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
			// A stored email opens settings; otherwise the login screen opens.
			if(!"".equals(preferences.getString("email", "")) && preferences.getString("email", "")!=null ){
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				startActivity(intent);	
			}else{
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);;
			}
			
		}
	};

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	//我的红卡
	View.OnClickListener myCardClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			// These buttons treat the user name as the login test: when it is empty, the login
			// screen opens instead of the target screen.
			if("".equals(preferences.getString("userName", ""))){
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),MyCardActivity.class);
				startActivity(intent);
			}
		}
	};
	//我的关联
	View.OnClickListener myRelevantClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			if("".equals(preferences.getString("userName", ""))){
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),MyRelevantActivity.class);
				startActivity(intent);
			}
		}
	};
	//看单历史
	View.OnClickListener myHistoryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			if("".equals(preferences.getString("userName", ""))){
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),HistoryActivity.class);
				startActivity(intent);
			}
		}
	};
	//我的设置
	View.OnClickListener mySettingClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),SettingActivity.class);
			startActivity(intent);
		}
	};
	//用户反馈
	View.OnClickListener myFeedbackClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			if("".equals(preferences.getString("userName", ""))){
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),UserBackActivity.class);
				startActivity(intent);
			}
		}
	};
	
	//我的消息
 	View.OnClickListener messageClick = new View.OnClickListener() {
 		
		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			if("".equals(preferences.getString("userName", ""))){
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(getActivity(),MyMessageActivity.class);
				startActivity(intent);
			}
		}
	};
	
	//用户退出
	View.OnClickListener exitUserClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
			// Logout uses the email as its login test, unlike the menu buttons.
			if("".equals(preferences.getString("email", ""))){
				Common.Toast(getActivity(), "当前无账号登录");
			}else{
				SharedPreferences.Editor editor = preferences.edit();
				// Every account key is removed before loadFace runs, so getLong returns 0 and
				// "0.png" is requested; def_face is shown while it loads and if it fails.
				editor.remove("email");
				editor.remove("password");
				editor.remove("userName");
				editor.remove("userId");
				editor.remove("userFace");
				editor.commit();
				Common.Toast(getActivity(), "账号已成功退出！");
				loadFace();
				tv_userName.setText("点击登录");
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mQueue.stop();//停掉为这个视图建的请求队列
	}

	public void onResume() {
		super.onResume();
		// Repeats Listener's refresh so a login or name change made on another screen shows when
		// the user returns.
		preferences = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		if(!"".equals(preferences.getString("userName", ""))){
			tv_userName.setText(preferences.getString("userName", ""));
			loadFace();
		}else{
			tv_userName.setText("点击登录");
		}
	};
	
	public void loadFace() {
		// A fresh queue and loader are built so the changed avatar is requested again.
		if(updateFace){
			// The old queue is stopped before it is replaced so its pending requests are not
			// delivered.
			mQueue.stop();//先停掉旧的请求队列
			mQueue= Volley.newRequestQueue(getActivity());  
			imageLoader= new ImageLoader(mQueue, new BitmapLruImageCache(getActivity(), "cardImage")); 
			updateFace=false;
		}
		// def_face serves as both the placeholder and the error image.
		ImageLoader.ImageListener listener= ImageLoader.getImageListener(iv_userFace,R.drawable.def_face ,R.drawable.def_face);
		imageLoader.get(USER_FACE_PARH + preferences.getLong("userId", 0)
				+ ".png", listener);  
	}  
	
	/**
	 * Hands the URL and target view to ImageDownloadTask instead of the Volley loader.
	 */
	public void setViewImage(ImageView v, String value) {
		new ImageDownloadTask().execute(value, v);
	}

}
