/*
 * Hosts a bottom tab bar of five clickable layouts whose clicks switch fragments inside one
 * content container, except the middle publish tab, which opens PublishActivity instead. onCreate
 * finds the views, makes this activity their click listener, and shows tab 0. Fragments are
 * created lazily on first selection and afterwards only hidden and shown, so each keeps its state
 * while another tab is visible. The selected index is kept in position and saved across
 * recreation, and the back key needs two presses within two seconds to exit.
 */
package com.velberel.debude;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velberel.debude.fragment.CommentFragment;
import com.velberel.debude.fragment.HomeFragment;
import com.velberel.debude.fragment.MineFragment;
import com.velberel.debude.fragment.ProgramFragment;
import com.velberel.debude.utils.Common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主活动
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener
{

	private LinearLayout ll_home;
	private LinearLayout ll_comment;
	private LinearLayout ll_publish;
	private LinearLayout ll_program;
	private LinearLayout ll_mine;
	private Fragment homeFragment;
	private Fragment commentFragment;
	private Fragment programFragment;
	private Fragment mineFragment;
	private ImageView iv_home;
	private ImageView iv_comment;
	private ImageView iv_publish;
	private ImageView iv_program;
	private ImageView iv_mine;

	/**
	 * Index of the visible tab: 0 home, 1 comment, 3 program, 4 mine. 2 is never stored because
	 * publish opens an activity rather than a tab.
	 */
	private int position = 0;

	/**
	 * Static flag shared by all instances. It is true for two seconds after the first back press,
	 * and a second press during that window exits.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initEvent();
		initFragment(position);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Reads back the tab saved in onSaveInstanceState and shows it again through initFragment.
		position = savedInstanceState.getInt("position");
		initFragment(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("position", position);
	}

	/**
	 * Builds one transaction that hides every created fragment and then adds or shows the chosen
	 * one, so only one tab fragment stays visible. Indexes outside 0 to 4 only hide the fragments.
	 */
	private void initFragment(int index)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// For index 2 nothing is hidden and position is left alone, so the current tab stays on
		// screen under PublishActivity and the committed transaction is empty.
		if (index != 2)
		{
			position = index;
			hideFragment(transaction);
		}
		switch (index)
		{
		case 0:
			// The first selection creates and adds the fragment. Later selections only show the
			// existing instance, so it is not rebuilt.
			if (homeFragment == null)
			{
				homeFragment = new HomeFragment();
				transaction.add(R.id.fl_content, homeFragment);
			} else
			{
				transaction.show(homeFragment);
			}
			break;
		case 1:
			if (commentFragment == null)
			{
				commentFragment = new CommentFragment();
				transaction.add(R.id.fl_content, commentFragment);
			} else
			{
				transaction.show(commentFragment);
			}
			break;
		case 2:
			Intent intent = new Intent(this, PublishActivity.class);
			startActivity(intent);
			break;
		case 3:
			if (programFragment == null)
			{
				programFragment = new ProgramFragment();
				transaction.add(R.id.fl_content, programFragment);
			} else
			{
				transaction.show(programFragment);
			}
			break;
		case 4:
			if (mineFragment == null)
			{
				mineFragment = new MineFragment();
				transaction.add(R.id.fl_content, mineFragment);
			} else
			{
				transaction.show(mineFragment);
			}
			break;
		}
		transaction.commit();
	}

	/**
	 * Null checks skip tabs that were never opened, since only created fragments were added to the
	 * manager.
	 */
	private void hideFragment(FragmentTransaction transaction)
	{
		if (homeFragment != null)
		{
			transaction.hide(homeFragment);
		}
		if (commentFragment != null)
		{
			transaction.hide(commentFragment);
		}
		if (programFragment != null)
		{
			transaction.hide(programFragment);
		}
		if (mineFragment != null)
		{
			transaction.hide(mineFragment);
		}

	}

	private void initEvent()
	{
		ll_home.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ll_publish.setOnClickListener(this);
		ll_program.setOnClickListener(this);
		ll_mine.setOnClickListener(this);
	}

	private void initView()
	{
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_publish = (LinearLayout) findViewById(R.id.ll_publish);
		ll_program = (LinearLayout) findViewById(R.id.ll_program);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);

		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_comment = (ImageView) findViewById(R.id.iv_comment);
		iv_publish = (ImageView) findViewById(R.id.iv_publish);
		iv_program = (ImageView) findViewById(R.id.iv_program);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);

	}

	@Override
	public void onClick(View v)
	{
		// Publish leaves the icons as they are, so the highlighted icon still marks the tab left
		// visible behind PublishActivity.
		if (v.getId() != R.id.ll_publish){
			restartBotton();
		}
		
		switch (v.getId())
		{
		case R.id.ll_program:
			iv_program.setImageResource(R.drawable.program_pressed);
			initFragment(3);
			break;
		case R.id.ll_home:
			iv_home.setImageResource(R.drawable.home_pressed);
			initFragment(0);
			break;
		case R.id.ll_comment:
			iv_comment.setImageResource(R.drawable.comment_pressed);
			initFragment(1);
			break;
		case R.id.ll_publish:
			initFragment(2);
			break;
		case R.id.ll_mine:
			iv_mine.setImageResource(R.drawable.mine_pressed);
			initFragment(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all five icons to their normal images. onClick then sets the pressed image on the
	 * chosen tab.
	 */
	private void restartBotton()
	{
		iv_home.setImageResource(R.drawable.home_normal);
		iv_comment.setImageResource(R.drawable.comment_normal);
		iv_publish.setImageResource(R.drawable.publish_normal);
		iv_program.setImageResource(R.drawable.program_normal);
		iv_mine.setImageResource(R.drawable.mine_normal);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Every key press returns false, so the event is reported as unhandled. Only back triggers
		// the exit check.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitBy2Click();
		}
		return false;
	}

	private void exitBy2Click()
	{
		// The first press sets the flag, shows a toast and starts a timer that clears the flag
		// after 2000 ms and cancels itself. A second press inside that window finishes the
		// activity and ends the process. Example: presses at 0 ms and 1500 ms exit, while presses
		// at 0 ms and 2500 ms only show the toast twice.
		if (!isExit)
		{
			isExit = true;
			Common.Toast(this, "再按一次退出嘚不嘚");
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					isExit = false;
					tExit.cancel();
				}
			}, 2000);

		} else
		{
			finish();
			System.exit(0);
		}
	}

}
