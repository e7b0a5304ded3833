/*
 * Renders home-page promotion sections. Each row shows a title image, a wide banner, an optional
 * end time and a horizontal strip of product thumbnails that is rebuilt on every bind. The banner
 * opens ProductListActivity for the section's label. Tapping a thumbnail image starts a
 * ProductInfoTask with that product's id. addItems appends further sections to the shared list and
 * redraws.
 */
package telvaro.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;

public class HomeActiveAdapter extends BaseAdapter {

    ArrayList<XmlData> items;
    public HomeActiveAdapter(ArrayList<XmlData> items){
        this.items = items;
    }

    /**
     * Builds one product tile for the strip. Its width is a quarter of what remains after 40dp is
     * taken from the screen width. For example, on a 1080 px screen where dpToPx(40) gives 120,
     * the width is (1080 - 120) / 4 = 240 px, and the image is sized 240 by 240. Each tile also
     * gets an 8dp left margin.
     */
    private View createChildView(final XmlData item, LayoutInflater inflater){
        View childView = inflater.inflate(R.layout.home_active_child_item,null);
        int width = (TelvaRo.getScreenWidth()-TelvaRo.dpToPx(40))/4;
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        childParams.setMargins(TelvaRo.dpToPx(8),0,0,0);
        childView.setLayoutParams(childParams);

        SimpleDraweeView childImg = (SimpleDraweeView) childView.findViewById(R.id.home_active_item_img_1);
        TextView childText = (TextView) childView.findViewById(R.id.home_active_item_tv_1);
        childImg.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        childImg.setImageURI(ImageUtils2.buildThumbnailUrl(item.getValue("productImg"),200,200));
        childText.setText(item.getValue("productName"));
        // Only the image responds to taps; the product name text has no listener.
        childImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendProductRequest(item.getValue("productId"));
            }
        });
        return childView;
    }

    /**
     * Wraps the id in a one-element array for the task; what happens with the product info is up
     * to ProductInfoTask.
     */
    private void sendProductRequest(String productId){
        ProductInfoTask task = new ProductInfoTask();
        task.buildRequest(new String[]{productId});
    }

    public void addItems(ArrayList<XmlData> items){
        this.items.addAll(items);
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActiveItemHolder holder;
        if(convertView==null){
            holder = new ActiveItemHolder();
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.home_active_item,null);
            holder.titleImg = (SimpleDraweeView) convertView.findViewById(R.id.home_active_item_title_img);
            holder.parentImg = (SimpleDraweeView) convertView.findViewById(R.id.home_active_item_parent_img);
            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.home_active_item_child_ll);
            holder.timeImg = (ImageView) convertView.findViewById(R.id.home_active_item_time_img);
            holder.timeView = (TextView) convertView.findViewById(R.id.home_active_item_time);
            holder.timeTipView = (TextView) convertView.findViewById(R.id.home_active_item_time_tip);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.home_active_item_time_rl);
            convertView.setTag(holder);
        }else{
            holder = (ActiveItemHolder) convertView.getTag();
        }

        String endTime = items.get(position).getValue("endTime");
        // A blank "endTime" hides the whole time block. Otherwise the value is parsed as
        // "yyyy-MM-dd HH:mm:ss" and reformatted to a year-month-day-hour pattern with Chinese unit
        // characters. A value that fails to parse only prints a stack trace.
        if(CommonUtils.isBlank(endTime))
            holder.timeLayout.setVisibility(View.GONE);
        else{
            holder.timeLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long time = sdf.parse(endTime).getTime();
                SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日HH时");
                holder.timeView.setText(s.format(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // the products are nested in the first list entry of the item
        ArrayList<XmlData> list = items.get(position).getListData();
        // When the section has no nested entry, the empty outer list is kept, so the size check
        // below hides the strip.
        list = list.size()>0 ? list.get(0).getListData() : list;
        // Clearing first is required: a recycled row still holds the previous section's tiles, and
        // the new tiles would otherwise be added after them.
        holder.childLayout.removeAllViews();
        if(list.size()>0){
            holder.childLayout.setVisibility(View.VISIBLE);
            for(final XmlData item:list){
                LayoutInflater li = LayoutInflater.from(TelvaRo.appContext);
                holder.childLayout.addView(createChildView(item,li));
            }
        }else
            holder.childLayout.setVisibility(View.GONE);
        holder.titleImg.setImageURI(items.get(position).getValue("labelPre"));
        // The banner is stretched to full width with a height of CommonUtils.scaleToScreen(360),
        // and it requests a 720 by 240 thumbnail.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleToScreen(360));
        holder.parentImg.setImageURI(ImageUtils2.buildThumbnailUrl(items.get(position).getValue("labelImg"),720,240));
        holder.parentImg.setLayoutParams(params);
        // The handler reads the section again at click time through the captured position. It
        // passes "labelId", "labelImg" and "labelName" as id, parent and title, with HOME_HOST as
        // the list type.
        holder.parentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TelvaRo.appContext,ProductListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",items.get(position).getValue("labelId"));
                bundle.putString("parent",items.get(position).getValue("labelImg"));
                bundle.putString("title",items.get(position).getValue("labelName"));
                bundle.putSerializable("type", ProductListActivity.TYPE.HOME_HOST);
                i.putExtras(bundle);
                TelvaRo.appContext.startActivity(i);
            }
        });
        return convertView;
    }

    private class ActiveItemHolder{
        SimpleDraweeView titleImg;
        SimpleDraweeView parentImg;
        LinearLayout childLayout;
        ImageView timeImg;
        TextView timeView;
        TextView timeTipView;
        RelativeLayout timeLayout;
    }
}
