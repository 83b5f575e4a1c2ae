/*
 * Lists search-history strings, one per row, each with a clickable text area and a delete icon.
 * Both views are tagged with the row position on every bind and wired to the two listener objects
 * given to the constructor. Each abstract listener turns a click back into that position before
 * calling its subclass. Views are cached in a ListItemView tag so recycled rows are only rebound.
 */
package com.velberel.debude.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberel.debude.R;

import java.util.ArrayList;

public class SearchRecordAdapter extends BaseAdapter{
	/**
	 * The same two listener instances are shared by every row, and only the view tags tell
	 * positions apart.
	 */
	public SearchRecordAdapter(Context context,ArrayList<String> listItems,SearchRecordAdapter.DeleteClickListener listener,SearchRecordAdapter.RecordClickListener recordListener){
		this.context=context;
		this.listContainer=LayoutInflater.from(context);
		this.listItems=listItems;
		this.deleteListener=listener;
		this.recordListener=recordListener;
	}
	private Context context;
	private ArrayList<String> listItems;
	private LayoutInflater listContainer;
	public DeleteClickListener deleteListener;
	public RecordClickListener recordListener;
	@Override
	public int getCount(){
		return listItems.size();
	}

	@Override
	public Object getItem(int position){
		// Returns the position rather than the string, and getItemId returns 0 for every row.
		return position;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ListItemView listItemView=null;
		if (convertView==null){
			listItemView=new ListItemView();
			convertView=listContainer.inflate(R.layout.list_search_record_item, null);
			listItemView.delete=(ImageView) convertView.findViewById(R.id.iv_delete_search_record);
			listItemView.content=(TextView) convertView.findViewById(R.id.tv_item_search_content);
			listItemView.ll_item_search_content=(LinearLayout) convertView.findViewById(R.id.ll_item_search_content);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		listItemView.content.setText(listItems.get(position));
		// The tag is refreshed before the listener is attached because a recycled row may have
		// held another position. deleteItemOnClick gets this index into listItems.
		listItemView.delete.setTag(position);
		listItemView.delete.setOnClickListener(deleteListener);
		// The whole content LinearLayout is the record click target, so recordItemOnClick receives
		// that layout, not the TextView.
		listItemView.ll_item_search_content.setTag(position);
		listItemView.ll_item_search_content.setOnClickListener(recordListener);
		return convertView;
	}

	public final class ListItemView{
		public TextView content;
		public ImageView delete;
		public LinearLayout ll_item_search_content;
	}
	/**
	 * Reads the Integer position tag set on the delete icon in getView; a view without an Integer
	 * tag throws ClassCastException.
	 */
	public static abstract class DeleteClickListener implements View.OnClickListener {
        public void onClick(View v) {
            deleteItemOnClick((Integer)v.getTag(), v);
        }
        
        public abstract void deleteItemOnClick(int position, View v);
    }
	/**
	 * Like DeleteClickListener, but fires for taps on the row's content layout, tagged with the
	 * same position.
	 */
	public static abstract class RecordClickListener implements View.OnClickListener {
        public void onClick(View v) {
        	recordItemOnClick((Integer)v.getTag(), v);
        }
        
        public abstract void recordItemOnClick(int position, View v);
    }
	
}
