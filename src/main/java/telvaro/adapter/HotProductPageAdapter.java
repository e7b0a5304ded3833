/*
 * Pages a product list three items at a time. Each page is a horizontal LinearLayout with a weight
 * sum of 3 holding up to three inflated product cells, each with a two-line name and a thumbnail.
 * Tapping a cell builds a ProductInfoTask request for that product's productId. Pages are built
 * fresh in instantiateItem and removed in destroyItem.
 */
package telvaro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.ImageUtils2;

public class HotProductPageAdapter extends PagerAdapter {

    ArrayList<XmlData> data;
    Context mContext;

    public HotProductPageAdapter(Context context, ArrayList<XmlData> data) {
        this.mContext = context;
        this.data = data;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Rounds size/3 up: 7 products give 3 pages, 6 give 2, and 0 give none.
        return data.size() % 3 != 0 ? data.size() / 3 + 1 : data.size() / 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(mContext);
        lp.setMargins(TelvaRo.dpToPx(5), TelvaRo.dpToPx(10), TelvaRo.dpToPx(5), TelvaRo.dpToPx(10));
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 3 and a weight of 1 per cell, each cell stays one third wide even
        // on a last page with fewer cells, and the rest of the row stays empty.
        layout.setWeightSum(3);
        // Page p covers indexes 3p to 3p+2, capped at the list size; with 7 items, page 2 holds
        // only index 6.
        int temp = (position + 1) * 3;
        for (int i = position * 3; i < (temp >= data.size() ? data.size() : temp); i++) {
            // A final copy of the index so the click listener can read it.
            final int finalI = i;
            View childView = LayoutInflater.from(mContext).inflate(R.layout.type_child_item, null);
            TextView textView = (TextView) childView.findViewById(R.id.child_text);
            SimpleDraweeView imageView = (SimpleDraweeView) childView.findViewById(R.id.type_child_icon);

            textView.setText(data.get(i).getValue("name"));
            textView.setSingleLine(false);
            textView.setMaxLines(2);
            textView.setLines(2);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The thumbnail URL asks for 200x200 while the view is 110 dp square.
            imageView.setImageURI(ImageUtils2.buildThumbnailUrl(data.get(i).getValue("imgPath"), 200, 200));
            imageView.setBackgroundResource(R.drawable.grayline_white_bg);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(TelvaRo.dpToPx(110), TelvaRo.dpToPx(110)));

            childView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ProductInfoTask productTask = new ProductInfoTask();
                    // data is read when the click happens, so the list must still hold this index
                    // then.
                    productTask.buildRequest(new String[]{data.get(finalI).getValue("productId")});
                }
            });
            // Zero width with weight 1 leaves each cell's width to the weight alone.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            lp1.setMargins(TelvaRo.dpToPx(5), 0, TelvaRo.dpToPx(5), 0);
            lp1.gravity = Gravity.CENTER_HORIZONTAL;
            childView.setLayoutParams(lp1);
            layout.addView(childView);
        }
        container.addView(layout);
        return layout;
    }
}
