/*
 * Lists income records in one of three modes, picked by the typeCode given at construction: "10"
 * for pending, "20" for withdrawals and "30" for arrived funds. Each mode fills the pay type,
 * status text and color, amount and time from its own keys. addItems appends later pages to the
 * shared list and redraws. Row views are cached in an IncomeHolder tag.
 */
package telvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.PayDisplayUtils;

public class IncomeInfoAdapter extends BaseAdapter {

    ArrayList<XmlData> records;
    /**
     * Must be non-null, since getView calls equals on it. A code other than the three handled
     * leaves each row as it was inflated or recycled.
     */
    String typeCode;
    public IncomeInfoAdapter(ArrayList<XmlData> records,String typeCode){
        this.records = records;
        this.typeCode = typeCode;
    }

    /**
     * Appends in place to the caller's list, then redraws.
     */
    public void addItems(ArrayList<XmlData> items){
        records.addAll(items);
        notifyDataSetChanged();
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
        IncomeHolder holder;
        if(convertView==null){
            holder = new IncomeHolder();
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.income_info_item,null);
            holder.amountView = (TextView) convertView.findViewById(R.id.amount);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.payTypeView = (TextView) convertView.findViewById(R.id.pay_type);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.timeLabelView = (TextView) convertView.findViewById(R.id.time_1);
            holder.bankLabelView = (TextView) convertView.findViewById(R.id.type_1);
            convertView.setTag(holder);
        }else{
            holder = (IncomeHolder) convertView.getTag();
        }
        // Because typeCode is fixed for the adapter, every row takes the same branch, so the
        // labels hidden here are not shown again by another row.
        if(typeCode.equals("10")){
            // Pending rows turn the "payType" code into a name through PayDisplayUtils and show a
            // red status.
            String code = records.get(position).getValue("payType");
            holder.payTypeView.setText(PayDisplayUtils.getPayTypeName(code));
            holder.statusView.setText("待到账");
            holder.statusView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.red));
            // Pending and arrived rows show "actualAmt". Withdrawal rows show "amount". All
            // amounts are in cents; the MoneyText shows them in yuan.
            holder.amountView.setText(records.get(position).getValue("actualAmt"));
            holder.timeView.setText(records.get(position).getValue("time"));
            holder.timeLabelView.setVisibility(View.GONE);
        }else if(typeCode.equals("20")) {
            String bankName = records.get(position).getValue("bankName");
            String bankCard = records.get(position).getValue("bankCard");
            // The bank label is built by concatenation; for example, bankName "Bank" and bankCard
            // "6222" give "Bank (6222)", and a null value appears as the text "null".
            holder.payTypeView.setText(bankName + " (" + bankCard + ")");
            holder.bankLabelView.setText("提现银行:");
            holder.statusView.setText("提现成功");
            holder.statusView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.history_other));
            holder.amountView.setText(records.get(position).getValue("amount"));
            holder.timeView.setText(records.get(position).getValue("time"));
            // Only withdrawal rows keep the time label visible and set its text, along with the
            // bank label text.
            holder.timeLabelView.setText("提现时间:");
        }else if(typeCode.equals("30")){
            // Arrived rows match pending rows except for the status text and its green color.
            String code = records.get(position).getValue("payType");
            holder.payTypeView.setText(PayDisplayUtils.getPayTypeName(code));
            holder.statusView.setText("已到账");
            holder.statusView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.green));
            holder.amountView.setText(records.get(position).getValue("actualAmt"));
            holder.timeView.setText(records.get(position).getValue("time"));
            holder.timeLabelView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class IncomeHolder{
        TextView timeLabelView;
        TextView bankLabelView;
        TextView timeView;
        TextView payTypeView;
        TextView statusView;
        TextView amountView;

    }

}
