/*
 * Lists custom categories as rows with a name, an item count and a checkbox, allowing one
 * selection tracked by selectedPosition. Clicking a row's checkbox calls setSelectedPosition,
 * which refreshes the list so every visible row's checked state is recomputed from that single
 * index. setItems resets the selection to -1 because an old index would point at an unrelated
 * record in the new list, and getSelectedCustomizeId reads customizeId from the selected record.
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

public class SortManagementAdapter extends BaseAdapter {

	ArrayList<XmlData> items;
	/**
	 * -1 means no row is selected; any other value is a position in items.
	 */
	int selectedPosition = -1;
	
	public SortManagementAdapter(ArrayList<XmlData> items) {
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
		notifyDataSetChanged();
	}
	
	public String getSelectedCustomizeId(){
		// Needs a selection first: with selectedPosition at -1, items.get throws
		// IndexOutOfBoundsException.
		return items.get(selectedPosition).getValue("customizeId");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SortManagementViewHolder holder;
		if(convertView ==null){
			holder = new SortManagementViewHolder();
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.item_sort_management, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_sort_01);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_sort_01);
			holder.countText = (TextView)convertView.findViewById(R.id.tv_sort_02);
			convertView.setTag(holder);
		}else{
			holder = (SortManagementViewHolder) convertView.getTag();
		}
		
		// Checked state is set on every bind because a recycled row keeps the checkbox state of
		// the row it showed before.
		if(selectedPosition == position){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		// A new listener is attached on each bind so a recycled checkbox selects its current
		// position rather than the one it was created for.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
			}
		});
		XmlData data = items.get(position);
		holder.nameText.setText(data.getValue("customizeName"));
		// The count sits inside full-width parentheses, so a count of 5 shows as "（当前5件商品）".
		holder.countText.setText("（当前"+data.getValue("count")+"件商品）");
		
		return convertView;
	}

	private class SortManagementViewHolder{
		private TextView nameText;
		private TextView countText;
		private CheckBox checkBox;
	}
}
