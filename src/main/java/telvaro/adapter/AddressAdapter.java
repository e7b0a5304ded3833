/*
 * Binds address records to list rows, one XmlData per row, reading the keys "isCommon", "addr",
 * "name" and "mobile". The row whose "isCommon" value is "0" is highlighted with a red background,
 * white text and a visible status label. Every other row is white with title-colored text. The
 * showArrow flag, fixed at construction, chooses between an arrow image and a rectangle image. Row
 * views are recycled through an AddressHolder kept as the view's tag.
 */
package telvaro.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

public class AddressAdapter extends BaseAdapter {

    ArrayList<XmlData> addresses;
    boolean showArrow;
    public AddressAdapter(ArrayList<XmlData> addresses,boolean showArrow){
        this.addresses = addresses;
        this.showArrow = showArrow;
    }
    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its child views are cached in the holder. Later binds read the tag and skip
        // findViewById.
        if(convertView==null){
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.address_item, null);
            holder = new AddressHolder();
            holder.addrView = (TextView) convertView.findViewById(R.id.address_item_addr);
            holder.nameView = (TextView) convertView.findViewById(R.id.address_item_name);
            holder.mobileView = (TextView) convertView.findViewById(R.id.address_item_mobile);
            holder.statusView = (TextView) convertView.findViewById(R.id.address_item_status);
            holder.defaultImg = (ImageView) convertView.findViewById(R.id.address_default_img);
            convertView.setTag(holder);
        }else{
            holder = (AddressHolder) convertView.getTag();
        }

        XmlData item = addresses.get(position);
        // Both branches set background, image, visibility and text colors, because a recycled row
        // may arrive styled for the other case. With the literal on the left, a null "isCommon" is
        // treated as a plain row.
        if("0".equals(item.getValue("isCommon"))){
            convertView.setBackgroundResource(R.color.red);
            if(showArrow)
                holder.defaultImg.setImageResource(R.drawable.my_right_arrow);
            else
                holder.defaultImg.setImageResource(R.drawable.icon_rectangle);
            holder.defaultImg.setVisibility(View.VISIBLE);
            holder.addrView.setTextColor(Color.WHITE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(Color.WHITE);
            holder.mobileView.setTextColor(Color.WHITE);
        }else{
            convertView.setBackgroundResource(R.color.white);
            if(showArrow){
                holder.defaultImg.setImageResource(R.drawable.my_right_arrow);
                holder.defaultImg.setVisibility(View.VISIBLE);
            }else{
                holder.defaultImg.setImageResource(R.drawable.icon_rectangle);
                // INVISIBLE rather than GONE keeps the image's space, so plain rows stay aligned
                // with rows that show an image.
                holder.defaultImg.setVisibility(View.INVISIBLE);
            }
            holder.addrView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
            holder.statusView.setVisibility(View.GONE);
            holder.nameView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
            holder.mobileView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_title));
        }

        // Every "|" is removed from the address, so "A|B|C" is shown as "ABC".
        holder.addrView.setText(item.getValue("addr").replace("|",""));
        holder.nameView.setText(item.getValue("name"));
        holder.mobileView.setText(item.getValue("mobile"));
        return convertView;
    }

    class AddressHolder{
        ImageView defaultImg;
        TextView addrView;
        TextView nameView;
        TextView statusView;
        TextView mobileView;
    }

}
