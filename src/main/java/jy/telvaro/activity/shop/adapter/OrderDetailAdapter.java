/*
 * Binds a list of XmlData records to rows of a list showing an order's goods: image, a status
 * label, name, price and quantity. The list is held by reference, and setItems swaps it and calls
 * notifyDataSetChanged so the owning view calls getCount and getView again. getView reuses
 * recycled rows through a holder stored in the row's tag, so the findViewById lookups run only
 * when a row is first inflated.
 */
package jy.telvaro.activity.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

/**
 * 订单详情中需要显示的列表
 */
public class OrderDetailAdapter extends BaseAdapter {

	/**
	 * May be null; getCount treats null as an empty list, but getDataAt and getView index into it
	 * directly and need a non-null list and a valid position.
	 */
	ArrayList<XmlData> items;
	
	public OrderDetailAdapter(ArrayList<XmlData> items) {
		this.items = items;
	}
	
	public XmlData getDataAt(int index){
		return items.get(index);
	}
	
	public void setItems(ArrayList<XmlData> newItems){
		this.items = newItems;
		notifyDataSetChanged();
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
		// The position doubles as the id, so ids follow row order and change when setItems
		// replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OrderDetailViewHolder holder;
		if(convertView ==null){
			holder = new OrderDetailViewHolder();
			// Inflated with the application context and no parent view, so the item layout's root
			// layout parameters are not resolved against the list.
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.order_detail_item, null);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_goos_01);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_goos_02);
			holder.imageView = (SimpleDraweeView)convertView.findViewById(R.id.retail_hot_item_img);
			holder.priceText = (TextView)convertView.findViewById(R.id.tv_goos_03);
			holder.quantityText = (TextView) convertView.findViewById(R.id.tv_goods_num);
			// The holder rides on the view so a recycled convertView can skip the lookups above.
			convertView.setTag(holder);
		}else{
			holder = (OrderDetailViewHolder) convertView.getTag();
		}
		XmlData data = items.get(position);
		
		holder.imageView.setImageURI(data.getValue("imgPath"));
		// Only a flag value equal to "1" selects the first status string; any other value selects
		// the second.
		if(data.getValue("flag").equals("1")) 
			holder.statusText.setText(R.string.str_comm_mange_14);
		else
			holder.statusText.setText(R.string.str_comm_mange_15);
		holder.nameText.setText(data.getValue("name"));
		holder.priceText.setText(data.getValue("orderPrice"));
		// Quantity gets a leading "x ", so a quantity of 3 displays as "x 3".
		holder.quantityText.setText("x "+data.getValue("quantity"));
		
		return convertView;
	}

	private class OrderDetailViewHolder{
		TextView statusText;
		TextView nameText;
		TextView priceText;
		TextView quantityText;
		SimpleDraweeView imageView;
	}
}
