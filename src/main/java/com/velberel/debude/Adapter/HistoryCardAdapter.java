/*
 * Shows reading-history entries as rows with the card name, the read time and a checkbox that
 * appears only when the entry's show flag is set. Checking a box writes the state into the entry
 * itself and then calls the listener given to setOnShowItemClickListener. That listener is called
 * without a null check, so it must be set before rows are bound. Row views are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.velberel.debude.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velberel.debude.R;
import com.velberel.debude.entity.HistoryCard;

import java.util.List;

public class HistoryCardAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<HistoryCard> list;
	public HistoryCardAdapter(Context context, List<HistoryCard> list) {
		super();
		this.list = list;
		this.inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// The list must not be null; its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView=inflater.inflate(R.layout.list_history_card_item, null);
			holder.tv_cardName=(TextView)convertView.findViewById(R.id.tv_history_card_name);
			holder.tv_readTime=(TextView)convertView.findViewById(R.id.tv_history_card_time);
			holder.cb=(CheckBox)convertView.findViewById(R.id.cb_card_select);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		// Final so that the listener created below captures this row's entry.
		final HistoryCard bean=list.get(position);
		if (bean.isShow()) {
			holder.cb.setVisibility(View.VISIBLE);
		}else {
			holder.cb.setVisibility(View.GONE);
		}
		holder.tv_cardName.setText(bean.getCardname());
		holder.tv_readTime.setText(bean.getRead_time());
		// Replaced before setChecked so a recycled box's old listener never writes another row's bean.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bean.setChecked(isChecked);
				onShowItemClickListener.onShowItemClick(bean);
			}
		});
		// If a recycled box changes state here, the new listener fires and reports this same
		// entry, which by then already holds the value.
		holder.cb.setChecked(bean.isChecked());
		return convertView;
	}
	
	/**
	 * Receives every checkbox change after the entry's checked flag is updated.
	 */
	private OnShowItemClickListener onShowItemClickListener;
	public void setOnShowItemClickListener(OnShowItemClickListener listener) {
		this.onShowItemClickListener = listener;
	}
	
	/**
	 * CheckBox选中状态监听器
	 * 
	 */
	public interface OnShowItemClickListener {
		public void onShowItemClick(HistoryCard bean);
	}
	static class ViewHolder {
		TextView tv_cardName,tv_readTime;
		CheckBox cb;
	}
}
