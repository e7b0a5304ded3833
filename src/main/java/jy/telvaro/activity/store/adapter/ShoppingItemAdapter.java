/*
 * Shows order line items from XmlData records in a list, inflating one row layout per new view and
 * filling in the price, name, quantity, an optional spec line and an image. A holder keeps the
 * row's child views on the row's tag, so a recycled row is filled without calling findViewById
 * again.
 */
package jy.telvaro.activity.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

/**
 * 购物小计adapter
 *
 */
public class ShoppingItemAdapter extends BaseAdapter {

    private List<XmlData> items;
    private Context context;
    private String title;

    public ShoppingItemAdapter(Context context, List<XmlData> items,
                               String title) {
        this.context = context;
        this.items = items;
        this.title = title;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the adapter can be built before the data arrives and
        // getItem is never called on the null list.
        return items == null ? 0 : items.size();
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
        ShoppingItemHolder holder;
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout params of the XML root are not
            // applied to it.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shopping_newqrsh_item, null);
            holder = new ShoppingItemHolder();
            holder.priceView = (MoneyText) convertView.findViewById(R.id.tv_my_sl);
            holder.nameView = (TextView) convertView.findViewById(R.id.my_desc);
            holder.specView = (TextView) convertView.findViewById(R.id.my_spec);
            holder.quantityView = (TextView) convertView
                    .findViewById(R.id.tv_my_num);
            holder.imageView = (SimpleDraweeView) convertView
                    .findViewById(R.id.my_image);
            // The else branch depends on this tag when a row view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ShoppingItemHolder) convertView.getTag();
        }
        XmlData item = items.get(position);
        holder.priceView.setText(item.getValue("orderPrice"));
        // A quantity value of 3 is shown as "x 3".
        holder.quantityView.setText("x " + item.getValue("quantity"));
        holder.nameView.setText(item.getValue("name"));
        String specDesc = item.getValue("specDesc");
        // Visibility is set in both branches because a recycled row may still carry the other
        // state from the item it showed before.
        if (CommonUtils.isBlank(specDesc)) {
            holder.specView.setVisibility(View.GONE);
        } else {
            holder.specView.setVisibility(View.VISIBLE);
            // The localized standard_tip string is put in front of the spec text.
            holder.specView.setText(CommonUtils.getStringRes(R.string.standard_tip) + specDesc);
        }
        String imagePath = item.getValue("imgPath");
        holder.imageView.setTag(imagePath);
        holder.imageView.setImageURI(imagePath);
        return convertView;
    }

    /**
     * Cache of one row's child views, created once for each inflated row.
     */
    class ShoppingItemHolder {
        MoneyText priceView;
        TextView nameView;
        TextView specView;
        TextView quantityView;
        SimpleDraweeView imageView;
    }

}
