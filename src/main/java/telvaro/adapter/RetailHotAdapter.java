/*
 * Shows a growing list of popular retail products, one row per XmlData entry. Each row shows the
 * name, price, seller count, first-level commission rate and a 200x200 thumbnail.
 */
package telvaro.adapter;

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
import jy.telvaro.tools.ImageUtils2;
import jy.telvaro.views.MoneyText;

/**
 * 热门零售商品列表适配器
 */
public class RetailHotAdapter extends BaseAdapter{

	ArrayList<XmlData> items;
	
	public RetailHotAdapter(ArrayList<XmlData> items){
		this.items = items;
	}
	
	/**
	 * Appends into the list passed to the constructor, so the caller's list grows too, then
	 * redraws for paging.
	 */
	public void addItems(ArrayList<XmlData> items){
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// There is no null check, so the constructor must receive a non-null list.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position and changes if rows are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotItemHolder holder;
		if(convertView == null){
			holder = new HotItemHolder();
			// Views are inflated only when nothing is recycled. Reused rows get their holder from
			// the tag set just below.
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.retail_hot_list_item, null);
			holder.amountText = (MoneyText)convertView.findViewById(R.id.retail_hot_item_amount);
			holder.amountRetailText = (MoneyText)convertView.findViewById(R.id.retail_hot_item_amount_retail);
			holder.image = (SimpleDraweeView)convertView.findViewById(R.id.retail_hot_item_img);
			holder.numberText = (TextView)convertView.findViewById(R.id.retail_hot_item_number);
			holder.titleText = (TextView)convertView.findViewById(R.id.retail_hot_item_title_tv);
			convertView.setTag(holder);
		}else{
			holder = (HotItemHolder)convertView.getTag();
		}
		
		holder.titleText.setText(items.get(position).getValue("name"));
		holder.amountText.setText(items.get(position).getValue("price"));
		holder.numberText.setText(items.get(position).getValue("sellerNum"));
		// The second money field shows the commission1stRate value, not a second price.
		holder.amountRetailText.setText(items.get(position).getValue("commission1stRate"));
		// Requests a 200x200 thumbnail of the image path rather than the full image.
		holder.image.setImageURI(ImageUtils2.buildThumbnailUrl(items.get(position).getValue("imgPath"), 200, 200));
		
		return convertView;
	}
	
	private class HotItemHolder{
		TextView titleText;
		MoneyText amountText;
		MoneyText amountRetailText;
		SimpleDraweeView image;
		TextView numberText;
	}

}
