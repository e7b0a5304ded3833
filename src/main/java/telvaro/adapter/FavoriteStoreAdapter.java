/*
 * Shows favorite stores with their logo, title, level and shop labels. The list grows as later
 * pages are appended through addItems. Rows reuse a StoreHolder kept in the view tag.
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
import jy.telvaro.views.LabelView;
import jy.telvaro.views.LevelView;

public class FavoriteStoreAdapter extends BaseAdapter {
    ArrayList<XmlData> stores;
    public FavoriteStoreAdapter(ArrayList<XmlData> stores){
        this.stores = stores;
    }

    /**
     * Appends to the caller's list in place and redraws, so a page loaded later follows the rows
     * already shown.
     */
    public void addItems(ArrayList<XmlData> items){
        stores.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    /**
     * Every row reports id 0, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreHolder holder;
        if(convertView==null){
            holder = new StoreHolder();
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.favorite_store_item,null);
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.favorite_store_icon);
            holder.levelView = (LevelView) convertView.findViewById(R.id.favorite_store_level);
            holder.nameView = (TextView) convertView.findViewById(R.id.favorite_store_name);
            holder.labelView = (LabelView) convertView.findViewById(R.id.favorite_store_label);
            convertView.setTag(holder);
        }else{
            holder = (StoreHolder) convertView.getTag();
        }
        holder.iconView.setImageURI(stores.get(position).getValue("logo"));
        holder.nameView.setText(stores.get(position).getValue("title"));
        holder.levelView.setLevel(stores.get(position).getValue("greade"));
        // Labels sit one level down: the first nested entry's own list holds them, and that list
        // is passed with shop-label styling and 4 as the last argument. With no nested entry the
        // label view is set to GONE. Both branches set visibility because the row may be recycled.
        ArrayList<XmlData> labels = stores.get(position).getListData();
        if(labels.size()>=1) {
            holder.labelView.setLabels(labels.get(0).getListData(), LabelView.TYPE.SHOP_LABEL,4);
            holder.labelView.setVisibility(View.VISIBLE);
        }else
            holder.labelView.setVisibility(View.GONE);
        return convertView;
    }

    class StoreHolder{
        SimpleDraweeView iconView;
        LabelView labelView;
        TextView nameView;
        LevelView levelView;
    }
}
