/*
 * Binds balance records to rows whose views are cached in a BalanceHolder tag. All four views are
 * rebound on every call, so a recycled row keeps no text or icon from an earlier record.
 */
package telvaro.adapter;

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
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PayDisplayUtils;

/**
 * Lists balance records. The "payType" code picks both the icon and the type name through
 * PayDisplayUtils.
 */
public class BalanceInfoAdapter extends BaseAdapter {

    /**
     * The caller's list, used directly by every adapter method; a change to it reaches the screen
     * only after notifyDataSetChanged.
     */
    ArrayList<XmlData> records;
    public BalanceInfoAdapter(ArrayList<XmlData> records){
        this.records = records;
    }
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceHolder holder;
        if(convertView==null){
            holder = new BalanceHolder();
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.balance_info_item,null);
            holder.amountView = (TextView) convertView.findViewById(R.id.amount);
            holder.arrivalView = (TextView) convertView.findViewById(R.id.amount_2);
            holder.typeView = (TextView) convertView.findViewById(R.id.balance_info_type);
            holder.iconView = (ImageView) convertView.findViewById(R.id.balance_info_icon);
            convertView.setTag(holder);
        }else{
            holder = (BalanceHolder) convertView.getTag();
        }
        // One code lookup feeds both the icon and the name, so the two always agree for a row.
        String code = records.get(position).getValue("payType");
        holder.iconView.setImageResource(PayDisplayUtils.getPayTypeIcon(code));
        holder.typeView.setText(PayDisplayUtils.getPayTypeListName(code));
        // Both amounts go through the same formatter from their raw values: "arrivalAmt" into the
        // second amount view and "amount" into the first.
        holder.arrivalView.setText(CommonUtils.formatCentsToYuan(records.get(position).getValue("arrivalAmt")));
        holder.amountView.setText(CommonUtils.formatCentsToYuan(records.get(position).getValue("amount")));
        return convertView;
    }

    private class BalanceHolder{
        ImageView iconView;
        TextView arrivalView;
        TextView amountView;
        TextView typeView;
    }
}
