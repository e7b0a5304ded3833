/*
 * Shows category records as a single-choice list with a name, an item count and a checkbox per
 * row. Unlike SortManagementAdapter, no listener is attached to the checkboxes here, so the
 * selection changes only when a caller invokes setSelectedPosition, which refreshes the list.
 * setItems resets the selection to -1 so an old index does not mark a row of the new list.
 */
package jy.telvaro.activity.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

public class SortSelectAdapter extends BaseAdapter {

	ArrayList<XmlData> items;
	/**
	 * -1 means nothing is selected; the value is compared against row positions in getView.
	 */
	int selectedPosition = -1;
	
	public SortSelectAdapter(ArrayList<XmlData> items) {
		this.items = items;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}
	
	public void setItems(ArrayList<XmlData> newItems){
		this.items = newItems;
		selectedPosition = -1;
		// Cleared before the refresh so the redrawn rows show no stale check.
		notifyDataSetChanged();
	}
	
	public XmlData getDataAt(int index){
		return items.get(index);
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.size();
	}
	@Override
	public Object getItem(int position) {
		return getDataAt(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortSelectViewHolder holder;
		if(convertView ==null){
			holder = new SortSelectViewHolder();
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.item_select_sort_management, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_sort_01);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_sort_01);
			holder.countText = (TextView)convertView.findViewById(R.id.tv_sort_02);
			convertView.setTag(holder);
		}else{
			holder = (SortSelectViewHolder) convertView.getTag();
		}
		
		// Set on both branches because recycled rows keep their previous checked state.
		if(selectedPosition == position){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		XmlData data = items.get(position);
		holder.nameText.setText(data.getValue("customizeName"));
		// The count is embedded in fixed text without parentheses, e.g. a count of 5 shows as
		// "当前5件商品".
		holder.countText.setText("当前"+data.getValue("count")+"件商品");
		
		return convertView;
	}

	private class SortSelectViewHolder{
		private TextView nameText;
		private TextView countText;
		private CheckBox checkBox;
	}
}
