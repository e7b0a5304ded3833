/*
 * Feeds a two-column product grid to an AdapterView: each adapter row pairs the items at indexes
 * 2i and 2i+1 of one shared XmlData list. getView reuses a row shell that holds two FrameLayout
 * slots. It then builds a fresh item view for each slot with buildProductItem or buildRetailItem,
 * chosen by the list TYPE fixed at construction. That TYPE also decides which XML keys supply the
 * image, name, price and counts. Tapping an item passes its id tag to trackClick, while the
 * favorite cancel button posts a DeleteFavorites request and asks the owning activity to refresh
 * on success.
 */
package telvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;
import jy.telvaro.views.MoneyText;

public class ProductListAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, because the constructor stores the reference:
     * appendItems adds to it, and every index below is an item index, not a row index.
     */
    ArrayList<XmlData> items;
    /**
     * Fixed for the adapter's life; selects the item layout, which XML keys are read and which key
     * becomes the click tag.
     */
    ProductListActivity.TYPE type;
    /**
     * Only used to call onRefresh after a favorite is removed.
     */
    ProductListActivity activity;

    public ProductListAdapter(ArrayList<XmlData> items, ProductListActivity.TYPE type, ProductListActivity activity) {
        this.items = items;
        this.type = type;
        this.activity = activity;
    }

    /**
     * position is the item's index in items, not the row index, and is kept for the cancel button.
     * Each call inflates a new view, so no state from an earlier item carries into it.
     */
    private View buildProductItem(final int position, XmlData xmlData, final LayoutInflater mInflater) {
        final View row = mInflater.inflate(R.layout.product_list_item_product, null);

        SimpleDraweeView imgView = (SimpleDraweeView) row.findViewById(R.id.product_list_item_img);
        // Square image whose side is half of the screen width minus 30dp; e.g. if getScreenWidth
        // returns 1080 and dpToPx(30) returns 90, each side is (1080 - 90) / 2 = 495 px.
        imgView.setLayoutParams(new RelativeLayout.LayoutParams((TelvaRo.getScreenWidth() - TelvaRo.dpToPx(30.0F)) / 2, (TelvaRo.getScreenWidth() - TelvaRo.dpToPx(30.0F)) / 2));
        SimpleDraweeView tagView = (SimpleDraweeView) row.findViewById(R.id.product_list_item_tag);
        MoneyText amountView = (MoneyText) row.findViewById(R.id.product_list_item_amount);
        MoneyText amountOrg = (MoneyText) row.findViewById(R.id.product_list_item_amount_org);
        TextView tvName = (TextView) row.findViewById(R.id.product_list_item_name);
        ImageView cancel = (ImageView) row.findViewById(R.id.cancel_favorite);
        // 如果是首页，商品名称 是 name
        //获取图片路径
        switch (type) {
            // Home and search lists read imgPath and name; the original-price visibility set in
            // these cases is later replaced by the orgPrice check below.
            case HOME_TYPE:
            case HOME_SEARCH:
                imgView.setImageURI(ImageUtils2.buildThumbnailUrl(xmlData.getValue("imgPath"), 350, 350));
                tvName.setText(xmlData.getValue("name"));
                amountOrg.setVisibility(View.VISIBLE);
                break;
            // 代表主播专区
            case HOME_HOST:

                // Host-area records use productImg and productName instead.
                imgView.setImageURI(ImageUtils2.buildThumbnailUrl(xmlData.getValue("productImg"), 350, 350));
                tvName.setText(xmlData.getValue("productName"));
                amountOrg.setVisibility(View.VISIBLE);
                break;
            // Only favorites make the cancel button visible; its click listener is attached below
            // for every type.
            case FAVORITE:
                imgView.setImageURI(ImageUtils2.buildThumbnailUrl(xmlData.getValue("imgPath"), 350, 350));
                tvName.setText(xmlData.getValue("name"));
                amountOrg.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                break;
        }


        //获取标签
        String labelType = xmlData.getValue("labelType");
        // A non-blank labelType is used directly as the tag image URI; a blank one hides the tag
        // view.
        if (CommonUtils.isBlank(labelType)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setImageURI(labelType);
        }

        //价格
        amountView.setText(xmlData.getValue("price"));

        String orgPrice = xmlData.getValue("orgPrice");
        // A blank or zero orgPrice hides the original price; any other value must parse as a
        // double, since Double.valueOf throws NumberFormatException on other text.
        if (CommonUtils.isBlank(orgPrice) || (Double.valueOf(orgPrice) == 0)) {
            amountOrg.setVisibility(View.GONE);
        } else {
            amountOrg.setText(orgPrice);
            // Shown only when it is above the current price, compared through MoneyText.getValue:
            // orgPrice 99 with price 79 shows, 79 with 79 hides.
            if (amountOrg.getValue() <= amountView.getValue()) {
                amountOrg.setVisibility(View.GONE);
            } else {
                amountOrg.setVisibility(View.VISIBLE);
            }
        }

        // Passes the item index captured when this view was built, so cancelFavorite reads
        // whatever item sits at that index at tap time.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFavorite(position);
            }
        });
        // Width matches the image side so the two items of a row fit side by side; height follows
        // content.
        row.setLayoutParams(new RelativeLayout.LayoutParams((TelvaRo.getScreenWidth() - TelvaRo.dpToPx(30.0F)) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Same cell shape as buildProductItem, but with no cancel button or original price; it shows a
     * commission value and a count instead.
     */
    private View buildRetailItem(XmlData xmlData, LayoutInflater mInflater) {
        View row = mInflater.inflate(R.layout.product_list_item_retail, null);

        SimpleDraweeView imgView = (SimpleDraweeView) row.findViewById(R.id.product_list_item_img);
        imgView.setLayoutParams(new RelativeLayout.LayoutParams((TelvaRo.getScreenWidth() - TelvaRo.dpToPx(30.0F)) / 2, (TelvaRo.getScreenWidth() - TelvaRo.dpToPx(30.0F)) / 2));
        SimpleDraweeView tagView = (SimpleDraweeView) row.findViewById(R.id.product_list_item_tag);
        MoneyText amountView = (MoneyText) row.findViewById(R.id.product_list_item_amount);
        MoneyText tvRetail = (MoneyText) row.findViewById(R.id.product_list_item_amount_retail);
        TextView tvName = (TextView) row.findViewById(R.id.product_list_item_name);
        TextView tvNumber = (TextView) row.findViewById(R.id.product_list_item_number);

        // Despite its name, holds a count (distributionTimes or sellerNum) shown in tvNumber, not
        // a price.
        String orgPrice = "";

        // Each retail type reads its own key names: HOT_RETAIL uses product-prefixed keys and
        // distributionTimes, RETAIL_TYPE uses sellerNum, and any other type (RETAIL_SEARCH from
        // getView) uses commission_1stRate with an underscore.
        if (type == ProductListActivity.TYPE.HOT_RETAIL) {
            //获取图片路径
            imgView.setImageURI(ImageUtils2.buildThumbnailUrl(xmlData.getValue("productImgPath"), 350, 350));
            //价格
            amountView.setText(xmlData.getValue("productPrice"));
            tvName.setText(xmlData.getValue("productName"));
            tvRetail.setText(xmlData.getValue("commission1stRate"));
            orgPrice = xmlData.getValue("distributionTimes");
        } else if (type == ProductListActivity.TYPE.RETAIL_TYPE) {
            imgView.setImageURI(ImageUtils2.buildThumbnailUrl(xmlData.getValue("imgPath"), 350, 350));
            //价格
            amountView.setText(xmlData.getValue("price"));
            tvName.setText(xmlData.getValue("name"));
            tvRetail.setText(xmlData.getValue("commission1stRate"));
            orgPrice = xmlData.getValue("sellerNum");
        } else {
            imgView.setImageURI(ImageUtils2.buildThumbnailUrl(xmlData.getValue("imgPath"), 350, 350));
            //价格
            amountView.setText(xmlData.getValue("price"));
            tvName.setText(xmlData.getValue("name"));
            tvRetail.setText(xmlData.getValue("commission_1stRate"));
            orgPrice = xmlData.getValue("distributionTimes");
        }

        //获取标签
        String labelType = xmlData.getValue("productLable");
        // The label key here is productLable as the data spells it; a blank value hides the tag.
        if (CommonUtils.isBlank(labelType)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setImageURI(labelType);
        }


        // A missing count shows as 0 instead of an empty field.
        if (CommonUtils.isBlank(orgPrice)) {
            tvNumber.setText("0");
        } else {
            tvNumber.setText(orgPrice);
        }

        row.setLayoutParams(new RelativeLayout.LayoutParams((TelvaRo.getScreenWidth() - TelvaRo.dpToPx(30.0F)) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Removes the item at this index from the server's favorites. The local list is not edited
     * here: activity.onRefresh reloads it after success, and failure only shows a toast.
     */
    private void cancelFavorite(int position) {
        final FormRequest request = new FormRequest();
        final XmlData xmlData = items.get(position);
        final HashMap<String, Object> params = new HashMap<>();
        params.put("favoritesId", xmlData.getValue("favoritesId"));
        params.put("productId", xmlData.getValue("productId"));
        // userId comes from the logged-in session, not from the item.
        params.put("userId", TelvaRo.getLoginUserId());
        request.post("DeleteFavorites", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData result) {
                showToast(CommonUtils.getStringRes(R.string.cancel_favorite_success));
                activity.onRefresh();
            }

            @Override
            public void onFailed(XmlData result, String message) {
                showToast(CommonUtils.getStringRes(R.string.cancel_favorite_fail));
            }
        });
    }

    /**
     * Wraps the tapped view's tag in a one-element array for ProductInfoTask.buildRequest; pid is
     * productId or id depending on the list type.
     */
    private void trackClick(String pid) {
        ProductInfoTask task = new ProductInfoTask();
        task.buildRequest(new String[]{pid});
    }

    protected void showToast(String msg) {
        // Uses the application context, so it does not depend on the activity being alive.
        Toast.makeText(TelvaRo.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void appendItems(ArrayList<XmlData> items) {
        // Adds to the shared list; notifyDataSetChanged then makes the widget re-query getCount
        // and redraw rows.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are items halved and rounded up: 5 items give 2 + 1 = 3 rows, 4 give 2, 0 give 0.
        return items.size() / 2 + items.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left item of the row; the right item at position * 2 + 1 cannot be
        // reached through this method.
        return items.get(position * 2);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        RowHolder holder;

        // Only a new row shell is inflated here; its two slot containers are looked up once and
        // cached in a RowHolder stored as the view tag.
        if (view == null) {
            //缓存
            holder = new RowHolder();
            view = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.product_list_item, null);
            holder.firstContainer = (FrameLayout) view.findViewById(R.id.product_list_item_1);
            holder.secondContainer = (FrameLayout) view.findViewById(R.id.product_list_item_2);
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }

        // a recycled row still holds the views of its previous items
        holder.firstContainer.removeAllViews();
        holder.secondContainer.removeAllViews();

        switch (type) {
            case HOME_TYPE:
            case HOME_HOST:
            case HOME_SEARCH:
            case FAVORITE:
                LayoutInflater mInflater = LayoutInflater.from(TelvaRo.appContext);
                // Row i shows items 2i and 2i+1; the left item is always present because getCount
                // rounds up.
                holder.firstView = buildProductItem(i * 2, items.get(i * 2), mInflater);
                holder.firstView.setTag(items.get(i * 2).getValue("productId"));
                if (holder.secondContainer.getChildCount() > 0) {
                    holder.secondContainer.removeAllViews();
                }

                // True unless item 2i is the last one: with 5 items, row 2 has 2i = 4 = size - 1,
                // so the right slot is hidden.
                if ((items.size() - 1) != i * 2) {
                    holder.secondContainer.setVisibility(View.VISIBLE);
                    LayoutInflater mInflater1 = LayoutInflater.from(TelvaRo.appContext);
                    holder.secondView = buildProductItem(i * 2 + 1, items.get(i * 2 + 1), mInflater1);
                    holder.secondContainer.addView(holder.secondView);
                    holder.secondView.setTag(items.get(i * 2 + 1).getValue("productId"));
                } else {
                    holder.secondContainer.setVisibility(View.GONE);
                }
                // The left view is attached after the right slot is settled; both slots were
                // emptied above.
                holder.firstContainer.addView(holder.firstView);
                break;
            case RETAIL_TYPE:
            case HOT_RETAIL:
                LayoutInflater retailInflater = LayoutInflater.from(TelvaRo.appContext);
                holder.firstView = buildRetailItem(items.get(i * 2), retailInflater);
                holder.firstView.setTag(items.get(i * 2).getValue("productId"));
                if ((items.size() - 1) != i * 2) {
                    holder.secondContainer.setVisibility(View.VISIBLE);
                    LayoutInflater retailInflater1 = LayoutInflater.from(TelvaRo.appContext);
                    holder.secondView = buildRetailItem(items.get(i * 2 + 1), retailInflater1);
                    holder.secondContainer.addView(holder.secondView);
                    holder.secondView.setTag(items.get(i * 2 + 1).getValue("productId"));
                } else {
                    holder.secondContainer.setVisibility(View.GONE);
                }
                holder.firstContainer.addView(holder.firstView);
                break;
            // Search results carry their id under id, not productId, so that key becomes the click
            // tag.
            case RETAIL_SEARCH:
                LayoutInflater searchInflater = LayoutInflater.from(TelvaRo.appContext);
                holder.firstView = buildRetailItem(items.get(i * 2), searchInflater);
                holder.firstView.setTag(items.get(i * 2).getValue("id"));
                if ((items.size() - 1) != i * 2) {
                    holder.secondContainer.setVisibility(View.VISIBLE);
                    LayoutInflater searchInflater1 = LayoutInflater.from(TelvaRo.appContext);
                    holder.secondView = buildRetailItem(items.get(i * 2 + 1), searchInflater1);
                    holder.secondContainer.addView(holder.secondView);
                    holder.secondView.setTag(items.get(i * 2 + 1).getValue("id"));
                } else {
                    holder.secondContainer.setVisibility(View.GONE);
                }
                holder.firstContainer.addView(holder.firstView);
                break;
        }

        // One listener serves both slots and reads the String tag set above, so each item view
        // must carry its id as a String tag.
        View.OnClickListener trackClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick((String) v.getTag());
            }
        };
        holder.firstView.setOnClickListener(trackClick);
        if (holder.secondView != null) {
            holder.secondView.setOnClickListener(trackClick);
        }

        return view;
    }

    /**
     * Per-row cache kept in the row's tag: the two containers are found once per shell, while the
     * item views are replaced on every getView call.
     */
    private class RowHolder {
        View firstView;
        View secondView;
        FrameLayout firstContainer;
        FrameLayout secondContainer;
    }
}
