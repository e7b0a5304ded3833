/*
 * Serves five list or grid styles from one adapter, chosen by the TYPE passed in: category icons,
 * hot shops, boards, plain sort names and hot-selling products. Every row inflates the same
 * type_child_item layout with a text and a Fresco image, and getView styles both for the type. The
 * hot shop, board and hot-sell styles also attach a click listener to the image. Holders kept on
 * each row's tag let recycled rows skip the view lookups.
 */
package telvaro.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;

public class SimpleAdapter
        extends BaseAdapter {


    ArrayList<XmlData> items;
    TYPE type;

    public SimpleAdapter(ArrayList<XmlData> items, TYPE type) {

        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        // items must not be null.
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
        SimpleHolder holder = null;
        if (convertView == null) {
            holder = new SimpleHolder();
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.type_child_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.child_text);
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.type_child_icon);
            convertView.setTag(holder);
        } else {
            holder = (SimpleHolder) convertView.getTag();
        }
        // Reset to a single line on every call; the TYPE and HOT_SELL branches then switch back to
        // two lines.
        holder.textView.setSingleLine();
        View.OnClickListener clickListener = null;
        // type has no setter, so every row of an adapter takes the same branch, and a recycled row
        // already carries that branch's styling.
        if (type == TYPE.TYPE) {
            holder.textView.setText(items.get(position).getValue("name"));
            holder.textView.setSingleLine(false);
            holder.textView.setMaxLines(2);
            holder.textView.setLines(2);
            holder.textView.setMaxWidth(TelvaRo.dpToPx(65));
            holder.textView.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.imageView.setImageURI(items.get(position).getValue("icon"));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            // A 40 dp square scaled by screen density; at density 3 this is 120 px.
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * TelvaRo.screenDensity), (int) (40 * TelvaRo.screenDensity)));
        } else if (type == TYPE.HOT_SHOP) {
            // TextView applies filters when setText is called, so titles longer than 12 characters
            // are cut.
            InputFilter[] filters = {new InputFilter.LengthFilter(12)};
            holder.textView.setFilters(filters);
            holder.textView.setText(items.get(position).getValue("title"));
            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(TelvaRo.appContext.getResources())
                            .setPlaceholderImage(R.drawable.icon_head)
                            .build();
            holder.imageView.setHierarchy(hierarchy);
            holder.imageView.setImageURI(ImageUtils2.buildThumbnailUrl(items.get(position).getValue("logo"), 200, 200));
            // The height is a quarter of the screen width minus 25 dp; at a width of 1080 px and
            // density 3 this is (1080 - 75) / 4 = 251 px.
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                    , (TelvaRo.getScreenWidth() - TelvaRo.dpToPx(25)) / 4));
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TelvaRo.appContext, AgreementActivity.class);
                    intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP);
                    // items is read through the final position when the click happens.
                    intent.putExtra("name", items.get(position).getValue("title"));
                    intent.putExtra("id", items.get(position).getValue("id"));
                    TelvaRo.appContext.startActivity(intent);
                }
            };
        } else if (type == TYPE.BOARD) {
            holder.textView.setVisibility(View.GONE);
            holder.imageView.setImageURI(items.get(position).getValue("imagePath"));
            holder.imageView.setBackgroundColor(Color.WHITE);
            // Full-width image with a height of CommonUtils.scaleToScreen(360) and no text.
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.scaleToScreen(360)));

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TelvaRo.appContext, ProductListActivity.class);
                    Bundle bundle = new Bundle();
                    // Opens ProductListActivity in HOT_RETAIL mode with the board id and the
                    // localized retail_champion title, and passes the board image path as
                    // "parent".
                    bundle.putSerializable("type", ProductListActivity.TYPE.HOT_RETAIL);
                    bundle.putString("id", items.get(position).getValue("id"));
                    bundle.putString("title", CommonUtils.getStringRes(R.string.retail_champion));
                    bundle.putString("parent", items.get(position).getValue("imagePath"));
                    intent.putExtras(bundle);
                    TelvaRo.appContext.startActivity(intent);
                }
            };
        } else if (type == TYPE.ALL_SORT) {
            // Only the name is shown, and no click listener is set.
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setText(items.get(position).getValue("name"));
        } else if (type == TYPE.HOT_SELL) {
            holder.textView.setText(items.get(position).getValue("name"));
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.textView.setSingleLine(false);
            holder.textView.setMaxLines(2);
            holder.textView.setLines(2);
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
            holder.imageView.setImageURI(ImageUtils2.buildThumbnailUrl(items.get(position).getValue("imgPath"), 200, 200));
            holder.imageView.setBackgroundResource(R.drawable.grayline_white_bg);
            // Full-width image 110 dp tall.
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (110 * TelvaRo.screenDensity)));

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductInfoTask productTask = new ProductInfoTask();
                    productTask.buildRequest(new String[]{items.get(position).getValue("productId")});
                }
            };
        }
        // TYPE and ALL_SORT rows get no listener; the other three styles set a new one on every
        // call.
        if (clickListener != null) {
            holder.imageView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    private class SimpleHolder {
        TextView textView;
        SimpleDraweeView imageView;
    }

    /**
     * Display style fixed at construction; it decides which getView branch every row takes.
     */
    public enum TYPE {
        TYPE, HOT_SHOP, BOARD, ALL_SORT, HOT_SELL
    }
}
