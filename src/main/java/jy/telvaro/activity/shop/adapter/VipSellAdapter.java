/*
 * Renders customer rows of VIP sales statistics, with each row's layout chosen by type. A type of
 * 10 shows the quantity and amount block plus the action icon, 20 hides the block but keeps the
 * icon and the row enabled, and any other value hides both and disables the row. setItemsAndType
 * changes the list and the mode together before one refresh, so redrawn rows use the new mode with
 * the new data. Rows alternate background colours by position, and a blank customer name is
 * replaced by a fixed display name.
 */
package jy.telvaro.activity.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;
import jy.telvaro.views.MoneyText;

/**
 * 我的VIP顾客销售统计列表适配器
 *
 */
public class VipSellAdapter extends BaseAdapter {

	ArrayList<XmlData> items;
	/**
	 * Row mode, compared against 10 and 20 in getView; any other value gives the disabled, bare
	 * row.
	 */
	int type;
	
	public VipSellAdapter(ArrayList<XmlData> items, int type) {
		this.items = items;
		this.type = type;
	}
	
	public void setItemsAndType(ArrayList<XmlData> newItems,int newType){
		this.items = newItems;
		this.type = newType;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items==null?0:items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		VipSellViewHolder holder;
		if(convertView ==null){
			holder = new VipSellViewHolder();
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.item_vip_sell, null);
			holder.extraLayout = (LinearLayout) convertView.findViewById(R.id.ll_03);
			holder.avatarView = (SimpleDraweeView)convertView.findViewById(R.id.store_mine_icon);
			holder.customerNameText = (TextView)convertView.findViewById(R.id.tv_01);
			holder.mobileText = (TextView)convertView.findViewById(R.id.tv_02);
			holder.quantityText = (TextView)convertView.findViewById(R.id.tv_03);
			holder.amountText = (MoneyText)convertView.findViewById(R.id.tv_04);
			holder.actionIcon = (ImageView)convertView.findViewById(R.id.btn_01);
			convertView.setTag(holder);
		}else{
			holder = (VipSellViewHolder) convertView.getTag();
		}
		// Odd positions get white and even positions line_gray, so position 0 is gray and position
		// 1 white; set on every bind because a recycled view keeps its old background.
		if(position%2==1){
			convertView.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.white));
		}else{
			convertView.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.line_gray));
		}
		XmlData data = items.get(position);
		//type为10时显示销售数量和金额
		if(type==10){
			holder.extraLayout.setVisibility(View.VISIBLE);
			convertView.setEnabled(true);
			// Quantity is followed by the counting suffix, so 3 displays as "3笔".
			holder.quantityText.setText(data.getValue("quantity")+"笔");
			// The raw amount string is handed to MoneyText as is.
			holder.amountText.setText(data.getValue("amounts"));
			holder.actionIcon.setVisibility(View.VISIBLE);
		}
		//type为20时隐藏销售数量和金额，但仍可点击
		else if(type==20){
			// Visibility and enabled state are set in every branch because a recycled row may come
			// from a different mode.
			convertView.setEnabled(true);
			holder.extraLayout.setVisibility(View.GONE);
			holder.actionIcon.setVisibility(View.VISIBLE);
		}
		else{
			holder.extraLayout.setVisibility(View.GONE);
			holder.actionIcon.setVisibility(View.GONE);
			convertView.setEnabled(false);
		}
		String customerName = data.getValue("customerName");
		// CommonUtils.isBlank decides whether the name is missing; if so, a fixed fallback name is
		// shown instead.
		if(CommonUtils.isBlank(customerName)) customerName = "小吉用户";
		holder.customerNameText.setText(customerName);
		holder.mobileText.setText(data.getValue("mobile"));
		// The avatar is requested as a 100 by 100 thumbnail URL built from the icon value.
		holder.avatarView.setImageURI(ImageUtils2.buildThumbnailUrl(data.getValue("icon"),100,100) );
		
		return convertView;
	}

	private class VipSellViewHolder{
		SimpleDraweeView avatarView;
		TextView customerNameText;
		TextView mobileText;
		TextView quantityText;
		MoneyText amountText;
		LinearLayout extraLayout;
		ImageView actionIcon;
		
	}
}
