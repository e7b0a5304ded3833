/*
 * Supplies a grid of share targets whose labels and icons come from two parallel array resources,
 * share and share_icon. The constructor reads both once into arrays; getView pairs the label and
 * icon at the same position, so both arrays must keep the same order. getCount follows the label
 * array, so share_icon needs at least as many entries as share or getView throws
 * ArrayIndexOutOfBoundsException.
 */
package jy.telvaro.activity.shop.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jy.telvaro.R;

public class ShareGridAdapter extends BaseAdapter {
	private Context context;
	private String [] shareNames;
	private int [] shareIconIds;
	
	public ShareGridAdapter(Context context) {
		this.context = context;
		shareNames = context.getResources().getStringArray(R.array.share);
		// The TypedArray resolves each entry to a drawable resource id; an entry without one
		// yields the default 0. recycle releases it once the ids are copied.
		TypedArray ar = context.getResources().obtainTypedArray(R.array.share_icon);
		shareIconIds = new int[ar.length()];
		for(int i=0;i<ar.length();i++)
			shareIconIds[i] = ar.getResourceId(i, 0);
		ar.recycle();
	}
	
	@Override
	public int getCount() {
		return shareNames.length;
	}

	@Override
	public Object getItem(int position) {
		return shareNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShareGridViewHolder holder;
		if(convertView ==null){
			holder = new ShareGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_grid, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_share);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_share);
			convertView.setTag(holder);
		}else{
			holder = (ShareGridViewHolder) convertView.getTag();
		}
		// Icon and label are set on every bind because a recycled view still shows the previous
		// position's values.
		holder.iconView.setImageResource(shareIconIds[position]);
		holder.nameText.setText(shareNames[position]);
		
		return convertView;
	}

	private class ShareGridViewHolder{
		ImageView iconView;
		TextView nameText;
	}

}
