/*
 * Lists the products in one store's VIP sales detail, showing a thumbnail, name, optional spec
 * line, price and creation time from each XmlData record. It holds the list by reference, treats a
 * null list as empty in getCount, and refreshes through notifyDataSetChanged when setItems swaps
 * the list. Rows are reused through a holder kept in the view's tag, so each bind only writes
 * values.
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
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;

/**
 * 单个店铺VIP销售详情列表数据适配器
 */
public class VipSellDetailAdapter extends BaseAdapter {

	/**
	 * May be null for getCount, but getDataAt and getView need a non-null list and a valid index.
	 */
	ArrayList<XmlData> items;
	
	public VipSellDetailAdapter(ArrayList<XmlData> items) {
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
		// The position is used as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VipSellDetailViewHolder holder;
		if(convertView ==null){
			holder = new VipSellDetailViewHolder();
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.item_vip_sell_detail, null);
			holder.imageView = (SimpleDraweeView)convertView.findViewById(R.id.retail_hot_item_img);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_01);
			holder.specText = (TextView) convertView.findViewById(R.id.tv_spec);
			holder.priceText = (TextView)convertView.findViewById(R.id.tv_02);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_03);
			convertView.setTag(holder);
		}else{
			holder = (VipSellDetailViewHolder) convertView.getTag();
		}
		XmlData data = items.get(position);
		String specDesc = data.getValue("specDesc");
		// A blank spec hides the line; visibility is set in both branches because a recycled row
		// may have had the other state.
		if(CommonUtils.isBlank(specDesc)){
			holder.specText.setVisibility(View.GONE);
		}else{
			holder.specText.setVisibility(View.VISIBLE);
			// The spec line is the standard_tip string followed directly by the spec text.
			holder.specText.setText(CommonUtils.getStringRes(R.string.standard_tip)+specDesc);
		}
		// The product image is requested as a 200 by 200 thumbnail URL built from productImg.
		holder.imageView.setImageURI(ImageUtils2.buildThumbnailUrl(data.getValue("productImg"), 200, 200));
		holder.nameText.setText(data.getValue("productName"));
		holder.priceText.setText(data.getValue("price"));
		// Price and creation time are shown exactly as the record holds them, with no formatting.
		holder.timeText.setText(data.getValue("createTime"));
		
		return convertView;
	}

	private class VipSellDetailViewHolder{
		SimpleDraweeView imageView;
		TextView nameText;
		TextView priceText;
		TextView timeText;
		TextView specText;
	}
}
