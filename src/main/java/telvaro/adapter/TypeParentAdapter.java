/*
 * Renders a single-selection list of parent categories. The selected row gets a gray background,
 * red text and a visible marker, and every other row looks plain.
 */
package telvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

public class TypeParentAdapter extends BaseAdapter {

	ArrayList<XmlData> items;
	/**
	 * Holds one flag per row, sized to items. At most one flag is true after selectItem, and none
	 * are true initially.
	 */
	boolean[] selected;
	
	public TypeParentAdapter(ArrayList<XmlData> items){
		this.items = items;
		selected = new boolean[this.items.size()];
	}
	
	public void selectItem(int position){
		// Replaces the array instead of clearing the old flag, so any earlier selection is
		// dropped. A position at or beyond items.size() throws ArrayIndexOutOfBoundsException.
		selected = new boolean[items.size()];
		selected[position] = true;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeItemHolder holder;
		if(convertView == null){
			holder = new TypeItemHolder();
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.type_parent_item, null);
			holder.titleText = (TextView)convertView.findViewById(R.id.parent_text);
			holder.checkedBackground = (TextView)convertView.findViewById(R.id.bg_checked);
			convertView.setTag(holder);
		}else{
			holder = (TypeItemHolder)convertView.getTag();
		}
		// Each branch sets background, text colour and marker visibility, so a recycled row never
		// keeps the other state's look.
		if(selected[position]){
			holder.titleText.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.line_gray));
			holder.titleText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
			holder.checkedBackground.setVisibility(View.VISIBLE);
		}else{
			holder.titleText.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.white));
			holder.titleText.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_content));
			holder.checkedBackground.setVisibility(View.GONE);
		}
		// Only the "name" value is shown, and rows carry no click handling of their own.
		holder.titleText.setText(items.get(position).getValue("name"));
		return convertView;
	}
	
	private class TypeItemHolder{
		TextView titleText;
		TextView checkedBackground;
	}

}
