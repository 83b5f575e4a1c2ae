/*
 * Shows history programs, each row with a FinalBitmap-loaded image, a title, the current time, the
 * total time and a selection checkbox. The checkbox is visible only when the item's show flag is
 * set. Ticking it writes the checked state into that HistoryProgram item and reports the item to
 * the listener set through setOnShowItemClickListener.
 */
package com.velberel.debude.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberel.debude.R;
import com.velberel.debude.entity.HistoryProgram;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class HistoryProgramAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<HistoryProgram> list;
	private FinalBitmap finalImageLoader;
	/**
	 * FinalBitmap uses 3 load threads and a 10485760-byte disk cache in the app's files directory,
	 * with comment_default_small while loading and image_loadfail on failure.
	 */
	public HistoryProgramAdapter(Context context, List<HistoryProgram> list) {
		super();
		this.list = list;
		this.inflater=LayoutInflater.from(context);
		finalImageLoader = FinalBitmap.create(context);
		finalImageLoader.configBitmapLoadThreadSize(3);
		finalImageLoader.configDiskCachePath(context.getFilesDir()
				.toString());
		finalImageLoader.configDiskCacheSize(10 * 1024 * 1024);
		finalImageLoader.configLoadingImage(R.drawable.comment_default_small);
		finalImageLoader
				.configLoadfailImage(R.drawable.image_loadfail);
	}
	@Override
	public int getCount() {
		// Reads list with no null check, so the list passed in must be non-null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; rows are bound straight from list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.list_history_program_item, null);
			holder.iv_programImage=(ImageView)convertView.findViewById(R.id.iv_history_program_image);
			holder.tv_currentTime=(TextView)convertView.findViewById(R.id.tv_history_program_currentTime);
			holder.tv_programTitle=(TextView)convertView.findViewById(R.id.tv_history_program_name);
			holder.tv_totalTime=(TextView)convertView.findViewById(R.id.tv_history_program_totalTime);
			holder.cb=(CheckBox)convertView.findViewById(R.id.cb_program_select);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		final HistoryProgram bean=list.get(position);
		// Visibility is set on every bind, so a recycled row does not keep the previous item's
		// checkbox state.
		if (bean.isShow()) {
			holder.cb.setVisibility(View.VISIBLE);
		}else {
			holder.cb.setVisibility(View.GONE);
		}
		holder.tv_programTitle.setText(bean.getTitle());
		holder.tv_currentTime.setText(bean.getCurrent_time());
		holder.tv_totalTime.setText("总时长 "+bean.getTotal_time());
		finalImageLoader.display(holder.iv_programImage, list.get(position).getProgram_image());
		
		// The new listener is attached before setChecked restores the saved state. A change caused
		// by that restore then updates and reports this row's item, not the item the recycled row
		// showed before.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					bean.setChecked(true);
				}else {
					bean.setChecked(false);
				}
				// No null check here, so the listener must be set before any checkbox changes
				// state.
				onShowItemClickListener.onShowItemClick(bean);
			}
		});
		holder.cb.setChecked(bean.isChecked());
		return convertView;
	}
	
	/**
	 * Receives each item whose checked state changes, through the checkbox callback in getView.
	 */
	private OnShowItemProgramClickListener onShowItemClickListener;
	public void setOnShowItemClickListener(OnShowItemProgramClickListener listener) {
		this.onShowItemClickListener = listener;
	}
	
	/**
	 * CheckBox选中状态监听器
	 * 
	 */
	public interface OnShowItemProgramClickListener {
		public void onShowItemClick(HistoryProgram bean);
	}
	static class ViewHolder {
		ImageView iv_programImage;
		TextView tv_programTitle,tv_currentTime,tv_totalTime;
		CheckBox cb;
	}
}
