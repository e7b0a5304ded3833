/*
 * Shows each XmlData's "name" value in a goods_filtrate_item row, with the one TextView cached in
 * a ViewHolder on each recycled view. There is no setter, so the list given to the constructor is
 * the one shown; a null list gives zero rows.
 */
package jy.telvaro.activity.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

public class FiltrateAdapter extends BaseAdapter{
    public FiltrateAdapter(ArrayList<XmlData> dataArrayList) {
        items = dataArrayList;
    }

    ArrayList<XmlData> items;
    @Override
    public int getCount() {
        return items==null?0:items.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflation happens only when the list offers no recycled view; a reused view gets its
        // holder back from the tag.
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.goods_filtrate_item,null);
            holder.nameText= (TextView) view.findViewById(R.id.tv_goos_01);
            view.setTag(holder);
        }else holder = (ViewHolder) view.getTag();
        XmlData item = items.get(position);
        holder.nameText.setText(item.getValue("name"));

        return view;
    }
    private class ViewHolder{
        private TextView nameText;
    }
}
