/*
 * Lists either bank cards or corporate accounts, chosen by isBankCard, and can offer to unbind
 * each one. Tapping a row's unbind button opens a confirmation dialog. Its OK button shows a
 * loading indicator and posts the matching unbind request through FormRequest. On success the
 * record is removed from the shared list, the fragment is told when the list becomes empty, and
 * the adapter redraws. On failure the loading indicator is closed and the server's description is
 * shown when present. All flags are fixed at construction.
 */
package telvaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.fragment.BankCardManageFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PayDisplayUtils;
import jy.telvaro.views.PromptDialog;

public class BankCardAdapter extends BaseAdapter {
    /**
     * Shared with the caller and changed in place: a successful unbind removes the record from
     * this same list.
     */
    ArrayList<XmlData> cards;
    boolean showUnbind;
    boolean isBankCard;
    boolean showDivider;
    /**
     * Used only to switch to the empty state once the last record is removed.
     */
    BankCardManageFragment fragment;
    public BankCardAdapter(ArrayList<XmlData> cards,boolean showUnbind,boolean isBankCard,boolean showDivider,BankCardManageFragment fragment){
        this.cards = cards;
        this.showUnbind = showUnbind;
        this.isBankCard = isBankCard;
        this.fragment = fragment;
        this.showDivider = showDivider;
    }
    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    /**
     * The dialog is shown before its OK button is set. The click handler dismisses it before
     * showing the loading indicator. The request kind depends on isBankCard, the same flag that
     * chose which number the row displayed.
     */
    private void confirmUnbind(final XmlData card){
        final PromptDialog dialog = new PromptDialog(TelvaRo.appContext,"是否要解绑该银行卡?", PromptDialog.THEME.OK_AND_CANCEL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOkButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtils.showLoading();
            if(isBankCard)
                unbindBankCard(card);
            else
                unbindCorporateAccount(card);
            }
        });

    }

    /**
     * Sends the logged-in user id and the raw card number under "UnBindingBankCard". Both
     * callbacks close the loading indicator.
     */
    private void unbindBankCard(final XmlData card){
        FormRequest request = new FormRequest();
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("bankCardNo",card.getValue("bankCardNo"));
        request.post("UnBindingBankCard", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                CommonUtils.dismissLoading();
                CommonUtils.showPrompt("解绑成功!");
                // Removes the exact record captured when the row was bound. When that leaves zero
                // records, the fragment shows its empty view before the list redraws.
                cards.remove(card);
                if (cards.size() == 0)
                    fragment.setNothingView(View.INVISIBLE, true);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(XmlData xmlData, String error) {
                CommonUtils.dismissLoading();
                // A non-blank response replaces the passed error with its response description,
                // and nothing is shown when the resulting text is blank.
                if(!CommonUtils.isBlank(xmlData))
                    error = xmlData.getRespDesc();
                if(!CommonUtils.isBlank(error))
                    CommonUtils.showPrompt(error);
            }
        });
    }

    /**
     * Same flow as unbindBankCard, but keyed by "accountId" and sent as "UnbindCorporateAcc".
     */
    private void unbindCorporateAccount(final XmlData card){
        FormRequest request = new FormRequest();
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("userId",TelvaRo.getLoginUserId());
        params.put("accountId",card.getValue("accountId"));
        request.post("UnbindCorporateAcc", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                CommonUtils.dismissLoading();
                CommonUtils.showPrompt("解绑成功!");
                cards.remove(card);
                if(cards.size()==0)
                    fragment.setNothingView(View.INVISIBLE,true);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(XmlData xmlData, String error) {
                CommonUtils.dismissLoading();
                if(!CommonUtils.isBlank(xmlData))
                    error = xmlData.getRespDesc();
                if(!CommonUtils.isBlank(error))
                    CommonUtils.showPrompt(error);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.bankcard_item,null);
            holder = new BankCardHolder();
            holder.unbindView = (TextView) convertView.findViewById(R.id.bankcard_unbind);
            holder.cardNoView = (TextView) convertView.findViewById(R.id.bankcard_card_no);
            holder.typeView = (TextView) convertView.findViewById(R.id.bankcard_type);
            holder.iconView = (ImageView) convertView.findViewById(R.id.bankcard_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.bankcard_name);
            holder.flagView = (ImageView) convertView.findViewById(R.id.banckcard_flag);
            convertView.setTag(holder);
        }else{
            holder = (BankCardHolder) convertView.getTag();
        }

        // The "bankName" value serves both as the logo lookup key and as the displayed name.
        final XmlData card = cards.get(position);
        String bankCode = card.getValue("bankName");
        String cardType = card.getValue("bankCardType");
        // Card numbers and account numbers go through the same maskString call, so this adapter
        // puts no number on screen unmasked.
        if(isBankCard){
            holder.typeView.setText(PayDisplayUtils.getCardTypeName(cardType));
            holder.cardNoView.setText(CommonUtils.maskString(card.getValue("bankCardNo"),6,4));
        }else{
            holder.typeView.setText("对公账户");
            holder.cardNoView.setText(CommonUtils.maskString(card.getValue("accountNo"),6,4));
            holder.flagView.setImageResource(R.drawable.icon_enterprise);
        }
        // With showDivider set, bank cards of type "01" and all corporate accounts get a white
        // background, while other bank cards get gray; for example, a bank card of type "02" turns
        // gray. Without showDivider every row is white.
        if(showDivider) {
            if ("01".equals(cardType) || !isBankCard)
                convertView.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.white));
            else
                convertView.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.line_gray));
        }else
            convertView.setBackgroundColor(TelvaRo.appContext.getResources().getColor(R.color.white));
        holder.iconView.setImageResource(PayDisplayUtils.getBankLogo(bankCode));
        holder.nameView.setText(bankCode);
        // The listener is replaced on every bind, so a recycled row unbinds the card it now shows,
        // not the one it was created for.
        if(showUnbind){
            holder.unbindView.setVisibility(View.VISIBLE);
            holder.unbindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmUnbind(card);
                }
            });
        }else
            holder.unbindView.setVisibility(View.GONE);
        return convertView;
    }
    class BankCardHolder{
        ImageView iconView;
        TextView nameView;
        TextView cardNoView;
        TextView typeView;
        TextView unbindView;
        ImageView flagView;
    }
}
