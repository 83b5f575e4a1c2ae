/*
 * Composes and uploads a post in one of two categories: a program review on page 0 or gossip on
 * page 1 of a two-fragment ViewPager, with tab labels and a sliding cursor image. The currentItem
 * field is the shared tab index; it picks the cursor's slide direction and which fragment's form
 * upload reads. Commit checks for a stored userId, reads the form views, validates them and sends
 * the fields plus the images listed in Bimp.tempSelectBitmap through UploadService, whose result
 * arrives at mHandler. Every tab switch clears Bimp's selection, so images picked on one tab are
 * not sent with the other. closePhoto clears that selection and finishes every activity in
 * PublicWay.activityList, which this screen joins in onCreate.
 */
package com.velberel.debude;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.debude.fragment.PublishGossipFragment;
import com.velberel.debude.fragment.PublishProgramFragment;
import com.velberel.debude.utils.Bimp;
import com.velberel.debude.utils.Common;
import com.velberel.debude.utils.ImageItem;
import com.velberel.debude.utils.PublicWay;
import com.velberel.debude.utils.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PublishActivity extends FragmentActivity {

	private TextView tv_program,tv_gossip;
	private TextView tv_program_name,tv_card_name_program,tv_card_name_gossip;
	private EditText et_card_content_program,et_card_content_gossip;
	private Bitmap cursor;
	private ImageView imageView;
	/**
	 * Cursor bitmap width; together with offSet it places the cursor under either tab.
	 */
	private int bmWidth;
	private int currentItem;
	private int offSet;
	/**
	 * Decoded from the add-picture icon in onCreate and held in a static field.
	 */
	public static Bitmap bimap;
	private ViewPager viewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private PublishProgramFragment fragmentProgram;
	private PublishGossipFragment fragmentGossip;
	private Animation animation;
	private static final String SEND_CARD_URL = "http://app.example/dbd/sendCArd";
	private Matrix matrix = new Matrix();
	private Map<String, String> params;
	/**
	 * Copied from the program fragment before upload; 0 for gossip posts.
	 */
	private int score =0;	
	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closePhoto();
			PublishActivity.this.finish();
		}
	};
	View.OnClickListener commitClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
			// A userId of 0 counts as not signed in, so the login screen opens instead of posting.
			if(preferences.getLong("userId", 0)==0){
				Intent intent = new Intent(PublishActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				if(currentItem==0){
					// The form views are looked up from the fragment's view on each commit, so
					// that view must exist by then.
					initGrogram();
					upload();
				}else if(currentItem==1){
					initGossip();
					upload();
				}
			}
		}
	};
	@Override
	public void	onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
		findViewById(R.id.publish_back).setOnClickListener(backClick);
		findViewById(R.id.publish_commit).setOnClickListener(commitClick); 
		// Joining activityList lets closePhoto finish this screen along with the others in the
		// list.
		PublicWay.activityList.add(this);
		initViewPager();
		// Must follow initViewPager, because it styles tv_program and tv_gossip, which
		// initViewPager assigns.
		initeCursor();
	}

	private void initViewPager() {
		tv_program = (TextView) findViewById(R.id.publish_program);
		tv_gossip = (TextView) findViewById(R.id.publish_gossip);
		viewPager = (ViewPager) findViewById(R.id.publish_viewPager);
		fragmentProgram = new PublishProgramFragment();
		fragmentGossip = new PublishGossipFragment();
		mFragments.add(fragmentProgram);
		mFragments.add(fragmentGossip);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			// Empty, so the pager never detaches either fragment and both form views stay
			// available to initGrogram and initGossip.
			@Override
			public void destroyItem (ViewGroup container , int position, Object object){
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

		};

		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 从右边滑动到左边时
				switch (position) {
				case 0:
					if(currentItem == 1)
						animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					fragmentProgram.updateAtapter();
					tv_program.setBackgroundResource(R.drawable.radius_textview);
					tv_gossip.setBackgroundResource(0);
					tv_program.setTextColor(Color.parseColor("#FFFFFF"));
					tv_gossip.setTextColor(Color.parseColor("#000000"));
					break;
				// 从左边滑到右边时
				case 1:
					if(currentItem == 0)
						animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					fragmentGossip.updateAtapter();
					tv_program.setBackgroundResource(0);
					tv_gossip.setBackgroundResource(R.drawable.radius_textview);
					tv_program.setTextColor(Color.parseColor("#000000"));
					tv_gossip.setTextColor(Color.parseColor("#FFFFFF"));
					break;
				}
				// Updated only after the old value has chosen the slide direction.
				currentItem = position;
				// setFillAfter keeps the cursor at its end position after the 300 ms slide.
				animation.setDuration(300);
				animation.setFillAfter(true);
				imageView.startAnimation(animation); // 滑动
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tv_program.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				fragmentProgram.updateAtapter();
				if (currentItem == 1)
					animation = new TranslateAnimation(offSet * 2 + bmWidth, 0, 0, 0);
				// Setting currentItem before setCurrentItem means onPageSelected sees no change of
				// tab and plays the animation built here.
				currentItem = 0;
				viewPager.setCurrentItem(0);
			}
		});

		tv_gossip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				fragmentGossip.updateAtapter();
				if (currentItem == 0)
					animation = new TranslateAnimation(0, offSet * 2 + bmWidth, 0, 0);
				currentItem = 1;
				viewPager.setCurrentItem(1);
			}
		});
	}
	public void  initGrogram(){
		tv_program_name = (TextView) fragmentProgram.getView().findViewById(R.id.publish_progran_name);
		tv_card_name_program = (TextView) fragmentProgram.getView().findViewById(R.id.publish_progran_card); 
		et_card_content_program = (EditText) fragmentProgram.getView().findViewById(R.id.publish_progran_content);
	}
	public void  initGossip(){
		tv_card_name_gossip = (TextView) fragmentGossip.getView().findViewById(R.id.publish_gossip_card); 
		et_card_content_gossip = (EditText) fragmentGossip.getView().findViewById(R.id.publish_gossip_content);
	}
	private void initeCursor() {
		imageView = (ImageView) findViewById(R.id.publish_cursor);
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Centers the cursor in the left half: a 720 px screen and a 120 px cursor give (720 -
		// 240) / 4 = 120, so it spans 120 to 240, and a shift of offSet * 2 + bmWidth = 360
		// centers it in the right half.
		offSet = (dm.widthPixels - bmWidth * 2) / 4;
		matrix.setTranslate(offSet,0);
		imageView.setImageMatrix(matrix);
		currentItem = 0;
		tv_program.setBackgroundResource(R.drawable.radius_textview);
		tv_program.setTextColor(Color.parseColor("#FFFFFF"));
		tv_gossip.setBackgroundResource(0);
		tv_gossip.setTextColor(Color.parseColor("#000000"));
	}



	@Override
	protected void onDestroy() {
		closePhoto();
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * Static, so it can be called without an instance; the finish calls include this activity when
	 * it is in the list.
	 */
	public static void closePhoto(){
		Bimp.tempSelectBitmap.clear();
		Bimp.max =0;
		for(int i=0;i<PublicWay.activityList.size();i++){
			if(null != PublicWay.activityList.get(i)){
				PublicWay.activityList.get(i).finish();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so keys other than back are consumed with no effect; back
		// finishes the screen through closePhoto.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			closePhoto();
		}	
		return true;
	}
	public void upload(){
		params = new HashMap<String, String>();
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		String programTitle = "";
		String categoryname = "";
		String cardName = "";
		String cardContent = "";
		// Fields are checked in order and the first empty one shows a toast and returns with
		// nothing sent; for gossip, programTitle stays empty and is sent as "".
		if(currentItem==0){
			categoryname ="影评";
			programTitle = tv_program_name.getText().toString();
			cardName  = tv_card_name_program.getText().toString();
			cardContent = et_card_content_program.getText().toString();
			score =  fragmentProgram.score;
			if("".equals(programTitle)||programTitle==null){
				Common.Toast(getApplicationContext(), "请输入影片名称");
				return;
			}
			// rbFromUser is false until the user has picked a rating in the program fragment.
			if(fragmentProgram.rbFromUser==false){
				Common.Toast(getApplicationContext(), "请输选择评分");
				return;
			}
			if("".equals(cardName)||cardName==null){
				Common.Toast(getApplicationContext(), "请输入帖子名称");
				return;
			}
			if("".equals(cardContent)||cardContent==null){
				Common.Toast(getApplicationContext(), "请输入帖子内容");
				return;
			}
		}else{
			categoryname ="八卦";
			cardName  = tv_card_name_gossip.getText().toString();
			cardContent = et_card_content_gossip.getText().toString();
			score =  0;
			if("".equals(cardName)||cardName==null){
				Common.Toast(getApplicationContext(), "请输入帖子名称");
				return;
			}
			if("".equals(cardContent)||cardContent==null){
				Common.Toast(getApplicationContext(), "请输入帖子内容");
				return;
			}
		}
		params.put("programTitle", programTitle);
		params.put("cardName",cardName);
		params.put("cardContent",cardContent);
		params.put("categoryname", categoryname);
		params.put("score", score+"");
		params.put("user_id",preferences.getLong("userId", 0)+"");
		// UploadService reports to mHandler with UPLOAD_SUCCESS or UPLOAD_FAIL.
		UploadService uploadService = new UploadService(mHandler);
		ArrayList<File> fileList = new ArrayList<File>();
		// Each selected image's path becomes one File, in selection order.
		for(int i =0 ;i<Bimp.tempSelectBitmap.size();i++) {
			ImageItem ii = Bimp.tempSelectBitmap.get(i);
			File file = new File(ii.getImagePath()); 
			fileList.add(file); 
		}
		uploadService.uploadFileToServer(params, fileList, SEND_CARD_URL);
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UploadService.UPLOAD_SUCCESS:
				// Resets the program fragment's rating, so the next review must be rated again.
				fragmentProgram.score =0;
				fragmentProgram.rbFromUser =false;
				Common.Toast(getApplicationContext(), "发帖成功");
				// MainActivity is started before closePhoto finishes the listed activities and
				// this one.
				Intent intent = new Intent(PublishActivity.this,MainActivity.class);
				startActivity(intent);
				closePhoto();
				finish();
				break;
			// On failure the screen stays with what was typed, so the post can be sent again.
			case UploadService.UPLOAD_FAIL:
				Common.Toast(getApplicationContext(), "发帖失败，请稍后重试");
				break;
			default:
				break;
			}
		}
	};
}
