/*
 * Shows payment types as selectable rows with one check mark, where the balance type "01" can only
 * be picked while the user's balance reaches minBalance. The constructor drops "06" rows and
 * selects row 0. setSelected and row clicks then replace the one-hot selected array and redraw.
 * lastSelected remembers the row to fall back on when the balance row cannot be used. getView
 * reads the balance from TelvaRo.userData on every bind and may move the selection itself.
 */
package telvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PayDisplayUtils;

public class PayTypeAdapter  extends BaseAdapter {
	ArrayList<XmlData> items;
	/**
	 * One flag per row, kept one-hot by setSelected; its length matches items because this class
	 * changes items only in the constructor.
	 */
	boolean[] selected;
	int minBalance = 0;
	/**
	 * Row re-selected when the balance row is clicked or drawn with too little balance; it starts
	 * at 1, the row after the initially selected row 0.
	 */
	int lastSelected = 1;

	public PayTypeAdapter(ArrayList<XmlData> items, int minBalance) {
		this.items = items;
		this.minBalance = minBalance;
		ArrayList<XmlData> removedItems = new ArrayList<XmlData>();
		for(XmlData data : this.items){
			if(data.getValue("payTypeID").equals("06"))
				removedItems.add(data);
		}
		// removeAll acts on the list passed in, so the caller's list also loses the "06" rows.
		this.items.removeAll(removedItems);
		selected = new boolean[this.items.size()];
		if(selected.length > 0)
			selected[0] = true;
		// A list with a single row has no other row to fall back to.
		if(selected.length < 2)
			lastSelected = 0;
	}
	
	/**
	 * Returns the first flagged row, or null when nothing is flagged, as with an empty list.
	 */
	public XmlData getSelectedItem(){
		for(int i=0;i<items.size();i++){
			if(selected[i])
				return items.get(i);
		}
		return null;
	}
	
	/**
	 * A fresh array clears every other flag. i must be a valid row, or the write throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setSelected(int i){
		selected = new boolean[items.size()];
		selected[i] = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {//获取数据和设置View的地方，这就是负责显示这一行的UI——getView方法返回的值将作为这一行的子视图显示ListView中
		ViewHolder holder;
		if (convertView == null) {//初始化View：也就是在首次生成这一行时，完成整个UI的设计，同时，为了增加效率，又用了一个ViewHolder类进行View的复用。
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(TelvaRo.appContext);
			RelativeLayout rowLayout = (RelativeLayout) mInflater.inflate(R.layout.pay_type_item, null);
			holder.rowLayout = rowLayout;
			holder.nameView = (TextView) rowLayout.findViewById(R.id.paytype_item_name);
			holder.iconView = (ImageView) rowLayout.findViewById(R.id.pay_type_item_icon);
			holder.checkView = (ImageView) rowLayout.findViewById(R.id.pay_type_item_cb);
			holder.infoView = (TextView) rowLayout.findViewById(R.id.paytype_item_info);
			rowLayout.setTag(holder);
			convertView = rowLayout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(selected[position])
			holder.checkView.setVisibility(View.VISIBLE);
		else
			holder.checkView.setVisibility(View.GONE);
		
		String payTypeID = items.get(position).getValue("payTypeID");
		if("01".equals(payTypeID)){
			holder.infoView.setVisibility(View.VISIBLE);
			// The balance string is parsed as an int and compared raw with minBalance, then
			// divided by 100 for display; e.g. "12345" passes 123.45 to formatDecimal.
			double money = Integer.valueOf(TelvaRo.userData.getValue("balance"));
			if(money >= minBalance){
				holder.nameView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
				holder.infoView.setText("可用余额(" + CommonUtils.formatDecimal(money / 100) + "元)");
			}else{
				holder.nameView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_light_gray));
				holder.infoView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_light_gray));
				holder.infoView.setText("余额不足(" + CommonUtils.formatDecimal(money / 100) + "元)");
				// If row 0 is the balance row, is selected and cannot be paid from, the selection
				// moves to lastSelected and the list redraws; with lastSelected 0 the check stays
				// on row 0.
				if(position == 0 && selected[0] && lastSelected != 0)
					setSelected(lastSelected);
			}
		}else{
			holder.infoView.setVisibility(View.GONE);
			holder.nameView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
		}
		holder.nameView.setText(PayDisplayUtils.getPayTypeListName(payTypeID));
		holder.iconView.setImageResource(PayDisplayUtils.getPayTypeIcon(payTypeID));

		// A new listener is attached on every bind so a recycled row acts on the position it now
		// shows.
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String payTypeID = items.get(position).getValue("payTypeID");
				if("01".equals(payTypeID)){
					// Clicking the balance row with too little balance leaves it unselected and
					// re-applies lastSelected instead.
					if(Integer.valueOf(TelvaRo.userData.getValue("balance")) >= minBalance){
						setSelected(position);
						lastSelected = position;
					}else{
						setSelected(lastSelected);
					}
				}else{
					setSelected(position);
					lastSelected = position;
				}
				
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rowLayout;
		TextView nameView;
		TextView infoView;
		ImageView iconView;
		ImageView checkView;
	}
}
