/*
 * Backs a list view whose rows each show the "mobile" value of one XmlData record. Rows are
 * inflated from partner_item and reused through a ViewHolder kept in the view tag, and addItems
 * appends to the held list and refreshes the list view.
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

public class PartnerAdapter extends BaseAdapter {
	/**
	 * Same list object as the constructor argument, so addItems also grows the caller's list.
	 */
	ArrayList<XmlData> items;

	public PartnerAdapter(ArrayList<XmlData> items) {
		this.items = items;
	}
	
	public void addItems(ArrayList<XmlData> newItems) {
		items.addAll(newItems);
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
			convertView = mInflater.inflate(R.layout.partner_item, null);
			holder.mobileView = (TextView) convertView.findViewById(R.id.partner_mobile);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, so a recycled row always gets the text of the record now at this
		// position.
		holder.mobileView.setText(items.get(position).getValue("mobile"));
		return convertView;
	}

	class ViewHolder {
		TextView mobileView;
	}
}
