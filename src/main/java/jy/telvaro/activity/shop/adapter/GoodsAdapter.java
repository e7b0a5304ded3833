/*
 * Binds product XmlData to goods_item rows, each with a collapsible detail panel and four action
 * buttons. The buttons report action types 0 to 3, with the item and its position, through
 * ItemActions.OnItemActionListener. A list-wide status from the constructor or setData selects the
 * third button's icon and label. Each item's "flag" selects the name text and whether the first
 * button shows. getItem delegates to getItemData.
 */
package jy.telvaro.activity.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.shop.ItemActions;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.ImageUtils2;

public class GoodsAdapter extends BaseAdapter {
    public GoodsAdapter(ArrayList<XmlData> dataArrayList, int status) {
        this.items = dataArrayList;
        this.status = status;
    }

    public XmlData getItemData(int position){
        return items.get(position);
    }
    /**
     * Replaces the list and the status together and refreshes, so every visible row is rebound
     * with the new third-button style.
     */
    public void setData(ArrayList<XmlData> dataArrayList, int status){
        items=dataArrayList;
        this.status = status;
        this.notifyDataSetChanged();
    }
    ItemActions.OnItemActionListener listener;

    public void setListener(ItemActions.OnItemActionListener listener) {
        this.listener = listener;
    }
    int status ;
    ArrayList<XmlData> items;
    @Override
    public int getCount() {
        return items==null? 0:items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemData(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.goods_item,null);
            holder.headerLayout = (LinearLayout) view.findViewById(R.id.ll_01);
            holder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_02);
            holder.name = (TextView) view.findViewById(R.id.tv_goos_01);
            holder.subtitle = (TextView) view.findViewById(R.id.tv_goos_02);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.retail_hot_item_img);
            holder.price = (TextView) view.findViewById(R.id.tv_goos_03);
            holder.stock = (TextView) view.findViewById(R.id.tv_goos_04);
            holder.saleQty = (TextView) view.findViewById(R.id.tv_goos_05);
            holder.toggleButton = (ImageView) view.findViewById(R.id.btn_01);
            holder.firstAction = (TextView) view.findViewById(R.id.btn_02);
            holder.secondAction = (TextView) view.findViewById(R.id.btn_03);
            holder.thirdAction = (TextView) view.findViewById(R.id.btn_04);
            holder.fourthAction = (TextView) view.findViewById(R.id.btn_05);
            view.setTag(holder);
        }else holder = (ViewHolder) view.getTag();

        final XmlData item = items.get(position);
        holder.image.setImageURI(ImageUtils2.buildThumbnailUrl(item.getValue("imgPath"),200,200));
        // The detail panel is collapsed on every bind, so a recycled view never carries another
        // row's expanded state; expanding a row is lost once it scrolls off screen.
        holder.detailLayout.setVisibility(View.GONE);
        // Only the exact string "1" picks str_comm_mange_14 and shows the first action. Any other
        // flag picks str_comm_mange_15 and hides it, so type 0 cannot be sent for that row.
        if(item.getValue("flag").equals("1")){
            holder.name.setText(R.string.str_comm_mange_14);
            holder.firstAction.setVisibility(View.VISIBLE);
        }else {
            holder.name.setText(R.string.str_comm_mange_15);
            holder.firstAction.setVisibility(View.GONE);
        }
        // Status 20 gives the third button the shangjia icon and str_comm_mange_13; any other
        // status gives the xiajia icon and str_comm_mange_07. Both send type 2.
        if(status==20){
            holder.thirdAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shangpin_icon_shangjia, 0, 0);
            holder.thirdAction.setText(R.string.str_comm_mange_13);
        }else {
            holder.thirdAction.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shangpin_icon_xiajia, 0, 0);
            holder.thirdAction.setText(R.string.str_comm_mange_07);
        }
        holder.subtitle.setText(item.getValue("name"));
        holder.price.setText(item.getValue("price"));
        holder.stock.setText(item.getValue("stock"));
        holder.saleQty.setText(item.getValue("saleQty"));


        // The final copy lets the click handler toggle the detail panel of this row's own holder,
        // with no adapter-level state.
        final ViewHolder captured = holder;
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(captured.detailLayout.getVisibility()==View.VISIBLE){
                    captured.detailLayout.setVisibility(View.GONE);
                }else {
                    captured.detailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Action types map to buttons in order: first 0, second 1, third 2, fourth 3. Clicks are
        // ignored while no listener is set.
        holder.firstAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemAction(0,item,position);
                }
            }
        });
        holder.secondAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemAction(1,item,position);
                }
            }
        });
        holder.thirdAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemAction(2,item,position);
                }
            }
        });
        holder.fourthAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onItemAction(3,item,position);
                }
            }
        });

        return view;
    }

    private class ViewHolder{
        LinearLayout headerLayout;
        LinearLayout detailLayout;
        TextView name;
        TextView subtitle;
        SimpleDraweeView image;
        TextView price;
        TextView stock;
        TextView saleQty;
        ImageView toggleButton;
        TextView firstAction;
        TextView secondAction;
        TextView thirdAction;
        TextView fourthAction;

    }
}
