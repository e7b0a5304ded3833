/*
 * Renders confirm-order product rows grouped by seller. The rows are expected to be ordered so
 * that items with the same sellerId sit next to each other. Each row compares its sellerId with
 * its neighbours: the shop header shows on the first row of a seller's run and the total footer on
 * the last. The footer total adds price × quantity over every item with that sellerId. Price and
 * quantity are parsed as integers.
 */
package jy.telvaro.activity.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.MoneyText;

public class OrderConfirmAdapter  extends BaseAdapter {
    private Context context;
    private List<XmlData> items;

    public OrderConfirmAdapter(Context ctx, List<XmlData> items) {
        context = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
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

    class ViewHolder {
        MoneyText price;
        TextView quantity;
        TextView desc;
        TextView spec;
        SimpleDraweeView image;

        RelativeLayout sellerLayout;
        SimpleDraweeView shopLogo;
        TextView shopTitle;
        RelativeLayout totalLayout;
        TextView total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_carlistordersure_item, null);

            holder = new ViewHolder();
            holder.price = (MoneyText) convertView.findViewById(R.id.tv_my_sl);
            holder.desc = (TextView) convertView.findViewById(R.id.my_desc);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.my_image);
            holder.quantity = (TextView) convertView.findViewById(R.id.tv_pro_num);

            holder.sellerLayout = (RelativeLayout) convertView.findViewById(R.id.rel_dp);
            holder.shopLogo = (SimpleDraweeView) convertView.findViewById(R.id.img_dp);
            holder.shopTitle = (TextView) convertView.findViewById(R.id.tv_dp);
            holder.spec = (TextView) convertView.findViewById(R.id.my_spec);
            holder.totalLayout = (RelativeLayout) convertView.findViewById(R.id.total_amount_rl);
            holder.total = (TextView) convertView.findViewById(R.id.total_amount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        XmlData product = items.get(position);
        holder.price.setText(product.getValue("price"));
        // Quantity is shown as its raw string value; it is parsed as a number only for the seller
        // totals below.
        holder.quantity.setText(product.getValue("quantity") + "");
        holder.desc.setText(product.getValue("name"));
        String spec = product.getValue("specDesc");
        // A blank spec hides the line. Otherwise the spec is shown after the standard_tip prefix,
        // and the view is made visible again because it may be recycled from a hidden row.
        if (CommonUtils.isBlank(spec)) {
            holder.spec.setVisibility(View.GONE);
        } else {
            holder.spec.setVisibility(View.VISIBLE);
            holder.spec.setText(CommonUtils.getStringRes(R.string.standard_tip) + spec);
        }
        String image = product.getValue("imgPath");
        holder.image.setImageURI(image);

        holder.shopLogo.setImageURI(product.getValue("shopLogo"));
        holder.shopTitle.setText(product.getValue("shopTitle"));

        // The header shows on row 0 and then only where the sellerId differs from the previous
        // row. For example, sellers A, A, B show the header on rows 0 and 2.
        if (position == 0) {
            holder.sellerLayout.setVisibility(View.VISIBLE);
        } else {
            XmlData lastProduct = items.get(position - 1);
            if (product.getValue("sellerId").equals(lastProduct.getValue("sellerId"))) {
                holder.sellerLayout.setVisibility(View.GONE);
            } else {
                holder.sellerLayout.setVisibility(View.VISIBLE);
            }
        }
        // The last row always closes a run, so it always shows the footer. For example, with
        // A(price 10, qty 2), A(5, 1), B(3, 3), row 1 shows 25 and row 2 shows 9.
        if (position == this.getCount()-1) {
            holder.totalLayout.setVisibility(View.VISIBLE);
            int sellerTotal = 0;
            if (getCount() == 1) {
                // Integer.valueOf throws NumberFormatException on a value such as "9.90", so price
                // and quantity must be whole-number strings.
                int price = Integer.valueOf(product.getValue("price"));
                int quantity = Integer.valueOf(product.getValue("quantity"));
                sellerTotal = price * quantity;
            }else {
                // The sum scans the whole list rather than only the run, so rows of the same
                // seller that are not adjacent are also counted in each of that seller's footers.
                for (XmlData temp : items) {
                    if (product.getValue("sellerId").equals(temp.getValue("sellerId"))) {
                        int price = Integer.valueOf(temp.getValue("price"));
                        int quantity = Integer.valueOf(temp.getValue("quantity"));
                        int total = price * quantity;
                        sellerTotal += total;
                    }
                }
            }
            holder.total.setText(sellerTotal + "");
        } else {
            if (position + 1 > getCount()-1) {
                holder.totalLayout.setVisibility(View.GONE);
            }else {
                XmlData nextProduct = items.get(position + 1);
                // A non-last row shows the footer only when the next row belongs to another
                // seller, that is, when it ends its seller's run.
                if (product.getValue("sellerId").equals(nextProduct.getValue("sellerId"))) {
                    holder.totalLayout.setVisibility(View.GONE);
                } else {
                    holder.totalLayout.setVisibility(View.VISIBLE);
                    int sellerTotal = 0;
                    if (getCount() == 1) {
                        int price = Integer.valueOf(product.getValue("price"));
                        int quantity = Integer.valueOf(product.getValue("quantity"));
                        sellerTotal = price * quantity;
                    }else {
                        for (XmlData temp : items) {
                            if (product.getValue("sellerId").equals(temp.getValue("sellerId"))) {
                                int price = Integer.valueOf(temp.getValue("price"));
                                int quantity = Integer.valueOf(temp.getValue("quantity"));
                                int total = price * quantity;
                                sellerTotal += total;
                            }
                        }
                    }
                    holder.total.setText(sellerTotal + "");
                }
            }
        }
        // The empty listener makes the header clickable, but tapping it does nothing.
        holder.sellerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

}
