/*
 * Binds a list of product XmlData to item_drp rows that show the name, price, commission rate, two
 * commission values and a 200×200 thumbnail. The row's action button reports action type 3 with
 * the item and its position through ItemActions.OnItemActionListener. setItems swaps the list and
 * refreshes. A null list yields zero rows, but getItem and getView still index it directly.
 */
package jy.telvaro.activity.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.shop.ItemActions;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.ImageUtils2;

public class DrpAdapter extends BaseAdapter {
    public DrpAdapter(ArrayList<XmlData> dataArrayList) {
        items = dataArrayList;
    }
    /**
     * Keeps the caller's list reference, so later changes to that list appear at the next refresh.
     */
    public void setItems(ArrayList<XmlData> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
    ItemActions.OnItemActionListener listener;

    public void setListener(ItemActions.OnItemActionListener listener) {
        this.listener = listener;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Otherwise the cached view
        // lookups are read back from the tag, so each view runs findViewById once.
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.item_drp,null);
            holder.name = (TextView) view.findViewById(R.id.tv_01);
            holder.subtitle = (TextView) view.findViewById(R.id.tv_02);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.retail_hot_item_img);
            holder.price = (TextView) view.findViewById(R.id.tv_03);
            holder.detail = (TextView) view.findViewById(R.id.tv_04);
            holder.commissionRate = (TextView) view.findViewById(R.id.tv_05);
            holder.commission1st = (TextView) view.findViewById(R.id.transfee);
            holder.commission2nd = (TextView) view.findViewById(R.id.tv_07);
            holder.actionButton = (ImageView) view.findViewById(R.id.btn_01);
            view.setTag(holder);
        }else holder = (ViewHolder) view.getTag();

        final XmlData item = items.get(position);
        holder.name.setText(item.getValue("name"));
        holder.price.setText(item.getValue("price"));
        // The raw rate gets a percent sign appended, so "5" is shown as "5%".
        holder.commissionRate.setText(item.getValue("commission_1stRate")+"%");
        holder.commission1st.setText(item.getValue("commission_1st"));
        holder.commission2nd.setText(item.getValue("commission_2nd"));
        holder.image.setImageURI(ImageUtils2.buildThumbnailUrl(item.getValue("imgPath"),200,200));
        // The listener is set again on every bind, so a recycled row reports its current item and
        // position. The listener field is read at click time, so a later setListener also affects
        // rows already on screen.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if(listener!=null){
                    listener.onItemAction(3,item,position);
                }
            }
        });
        return view;
    }

    private class ViewHolder{
        TextView name;
        TextView subtitle;
        SimpleDraweeView image;
        TextView price;
        TextView detail;
        TextView commissionRate;
        TextView commission1st;
        TextView commission2nd;
        ImageView actionButton;
    }
}
