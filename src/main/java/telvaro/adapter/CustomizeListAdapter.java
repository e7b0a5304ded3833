/*
 * Binds a caller-owned list of XmlData products to recycled rows that show a 200×200 thumbnail, a
 * name and a type label. Each row has a button that opens sort selection for that product.
 */
package telvaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.mine.ModifyCustomizeActivity;
import jy.telvaro.activity.shop.SelectSortManagementActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.ImageUtils2;

public class CustomizeListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, and must be non-null because getCount calls size() on it
	 * directly.
	 */
	List<XmlData> items;
	Context context;

	public CustomizeListAdapter(List<XmlData> items, Context context) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Appends to the shared list, then notifyDataSetChanged makes the ListView query getCount
	 * again and redraw.
	 */
	public void addItems(List<XmlData> use) {
		this.items.addAll(use);
		this.notifyDataSetChanged();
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
		CustomizeViewHolder holder;

		// Only new rows inflate and look up their four views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new CustomizeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.modify_customize_list_item, null);
			holder.changeCustomizeButton = (TextView) convertView.findViewById(R.id.product_change_customize);
			holder.productIcon = (SimpleDraweeView) convertView.findViewById(R.id.product_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.product_name);
			holder.typeText = (TextView) convertView.findViewById(R.id.product_type);
			convertView.setTag(holder);
		} else {
			holder = (CustomizeViewHolder) convertView.getTag();
		}

		final XmlData product = items.get(position);
		holder.productIcon.setImageURI(
        		ImageUtils2.buildThumbnailUrl(product.getValue("imgPath"), 200, 200));
		holder.nameText.setText(product.getValue("name"));
		// Only the exact string "1" selects the first label; any other value, a missing flag
		// included, shows the second.
		if("1".equals(product.getValue("flag"))){
			holder.typeText.setText("自营");
		}else{
			holder.typeText.setText("分销");
		}
		
		// Set on every bind so that a recycled row's button acts on the product now at this
		// position.
		holder.changeCustomizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from the application context but started through context, which must be a
				// ModifyCustomizeActivity or the cast throws. The result returns there under
				// request code 200.
				Intent intent = new Intent(TelvaRo.appContext, SelectSortManagementActivity.class);
				intent.putExtra("data", product);
				((ModifyCustomizeActivity)context).startActivityForResult(intent,200);
			}
		});
		

		return convertView;
	}

	class CustomizeViewHolder {
		SimpleDraweeView productIcon;
		TextView nameText;
		TextView typeText;
		TextView changeCustomizeButton;
	}

}
