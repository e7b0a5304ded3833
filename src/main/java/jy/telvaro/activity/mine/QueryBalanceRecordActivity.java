/*
 * Shows the detail page for one balance record passed in as an XmlData extra. createViews picks
 * the header title, the type label and the icon from transType. It then uses the Tag extra to
 * choose between an incoming layout (plus sign, actualAmt) and an outgoing layout (minus sign,
 * amount). It fills the status text and colour from recordStatus combined with transType. The desc
 * extra is kept in from and read by onBackPressed, which the header's back icon also calls, so
 * both ways out behave the same.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.MainActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.views.MoneyText;

/**
 * 查询余额明细记录
 */
public class QueryBalanceRecordActivity extends BaseActivity {
    private RelativeLayout rootHeader;

    private ImageView rlReturn;

    private TextView order_info_paytype, order_info_paystatus,
            order_info_paybank, order_info_paytime, order_info_payordernum,order_ban_number,
            order_info_fail;

    private LinearLayout order_info_paybankaa, order_info_fail_lin;
    private MoneyText order_info_paynum;

    private String balanceRecordId;

    private int postion;
    private ImageView typeIcon;
    private TextView text_five;

    private TextView text_six;
    /**
     * Copy of the Tag intent extra: "01" and "03" select the incoming layout, and any other value
     * selects the outgoing one.
     */
    String Tag;
    /**
     * Overwritten in createViews from the desc extra, which defaults to 3 when absent; only the
     * value 1 changes back navigation.
     */
    private int from = 0;

    @Override
    protected int requestContentLayout() {
        return R.layout.bbm_orderbalance_info;
    }

    @Override
    protected void createViews() {
        // The record must arrive under the data extra, because every later getValue call goes
        // through it. The transType and recordStatus values are compared with equals directly, so
        // those keys must be present in the record.
        dataHolder = (XmlData) intent.getSerializableExtra("data");
        // A generic title is set first and then replaced by one of the branches below. Every path
        // therefore calls initHeader twice and the second call wins; unmatched codes end in the
        // final else with a different generic title.
        super.initHeader("订单详情");
        String trsnsType = dataHolder.getValue("transType");
        from = intent.getIntExtra("desc", 3);
        typeIcon = getViewById(typeIcon, R.id.order_icon);
        // Several codes share one title. For example, "02", "03", "08" and "12" all get the refund
        // title, and the two-digit "04" and "10" share the transfer-in title with the single-digit
        // codes "1" to "5".
        if (trsnsType.equals("01")) {
            super.initHeader("充值详情");
        } else if (trsnsType.equals("02") || trsnsType.equals("03") || trsnsType.equals("08")
                || trsnsType.equals("12")) {
            super.initHeader("退款详情");
        } else if (trsnsType.equals("04") || trsnsType.equals("10") || trsnsType.equals("1")
                || trsnsType.equals("2") || trsnsType.equals("3") || trsnsType.equals("4")
                || trsnsType.equals("5")) {
            super.initHeader("转入详情");
        } else if (trsnsType.equals("06")) {
            super.initHeader("提现详情");
        } else if (trsnsType.equals("05")) {
            super.initHeader("转出详情");
        } else if (trsnsType.equals("07")) {
            super.initHeader("付款详情");
        } else if (trsnsType.equals("09")) {
            super.initHeader("抽奖详情");
        } else if (trsnsType.equals("13")) {
            super.initHeader("分润详情");
        } else if (trsnsType.equals("14")) {
            super.initHeader("收款详情");
        } else if (trsnsType.equals("15")) {
            super.initHeader("买单详情");
        }else {
            super.initHeader("交易详情");
        }
        text_five = (TextView) findViewById(R.id.text_five);
        text_six = (TextView) findViewById(R.id.text_six);
        rootHeader = getViewById(rootHeader, R.id.balance_record_header);
        rlReturn = getViewById(rootHeader, rlReturn, R.id.header_img_left);
        rlReturn.setOnClickListener(this);
        order_info_fail = (TextView) findViewById(R.id.order_info_fail);
        order_info_fail_lin = (LinearLayout) findViewById(R.id.order_info_fail_lin);
        // The failure-reason row starts hidden. It becomes visible only in the outgoing branch,
        // for type "06" with status "04" and a non-empty msgExt.
        order_info_fail_lin.setVisibility(View.GONE);
        order_info_paytype = (TextView) findViewById(R.id.order_info_paytype);
        order_info_paynum = (MoneyText) findViewById(R.id.order_info_paynum);
        order_info_paynum.setFlag(true);
        order_info_paystatus = (TextView) findViewById(R.id.order_info_paystatus);
        order_info_paybankaa = (LinearLayout) findViewById(R.id.order_info_paybankaa);
        order_info_paybank = (TextView) findViewById(R.id.order_info_paybank);
        order_info_paytime = (TextView) findViewById(R.id.order_info_paytime);
        order_info_payordernum = (TextView) findViewById(R.id.order_info_payordernum);
        // The label and icon chain runs separately from the title chain. Codes without an icon
        // line, such as "01" or "09", keep the icon the layout declares. A code matching none of
        // these branches, such as "08"'s neighbour "16", leaves the label at its layout text.
        if (trsnsType.equals("01")) {

            order_info_paytype.setText("账户充值");
        } else if (trsnsType.equals("02")) {
            order_info_paytype.setText("退款");
        } else if (trsnsType.equals("03")) {
            order_info_paytype.setText("退款");
        } else if (trsnsType.equals("04")) {
            order_info_paytype.setText("账户转入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        } else if (trsnsType.equals("05")) {
            order_info_paytype.setText("账户转出");
            typeIcon.setImageResource(R.drawable.icon_zhuanchu);
        } else if (trsnsType.equals("06")) {
            order_info_paytype.setText("提现");
            typeIcon.setImageResource(R.drawable.icon_tixian);
        } else if (trsnsType.equals("07")) {
            order_info_paytype.setText("付款");
            typeIcon.setImageResource(R.drawable.icon_fukuan);
        } else if (trsnsType.equals("08")) {
            order_info_paytype.setText("退款");
            typeIcon.setImageResource(R.drawable.icon_tuikuan);
        } else if (trsnsType.equals("09")) {
            order_info_paytype.setText("活动抽奖");
        } else if (trsnsType.equals("10")) {
            order_info_paytype.setText("账户转入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        } else if (trsnsType.equals("11")) {
            order_info_paytype.setText("微信红包");
        } else if (trsnsType.equals("12")) {
            order_info_paytype.setText("退款");
            typeIcon.setImageResource(R.drawable.icon_tuikuan);
        } else if (trsnsType.equals("13")) {
            order_info_paytype.setText("推荐分润");
        } else if (trsnsType.equals("14")) {
            order_info_paytype.setText("收款");
            typeIcon.setImageResource(R.drawable.icon_shoukuan);
        } else if (trsnsType.equals("1")) {
            order_info_paytype.setText("账户转入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        } else if (trsnsType.equals("2")) {
            order_info_paytype.setText("账户转入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        } else if (trsnsType.equals("3")) {
            order_info_paytype.setText("账户转入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        } else if (trsnsType.equals("4")) {
            order_info_paytype.setText("账户转入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        } else if (trsnsType.equals("5")) {
            order_info_paytype.setText("分润收入");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        }else if (trsnsType.equals("15")) {
            order_info_paytype.setText("买单");
            typeIcon.setImageResource(R.drawable.icon_zhuanru);
        }

        // Tag must be non-null, since equals is called on it directly. The two branches differ in
        // sign, amount key and status wording.
        Tag = getIntent().getStringExtra("Tag");
        if (Tag.equals("01") || Tag.equals("03")) {
            // The bank row is hidden in both branches, so it never shows once createViews has run.
            order_info_paybankaa.setVisibility(View.GONE);
            order_info_paynum.setText("+" + dataHolder.getValue("actualAmt"));
            order_info_paytime.setText(dataHolder.getValue("createTime"));
            text_six.setText("余额流水");
            order_info_payordernum.setText(dataHolder.getValue("balanceRecordId"));
            // The first matching branch wins, so order matters. Status "01" with type "06" is
            // caught before the generic "01" case, and type-specific "03"/"04" outcomes are tested
            // before the generic success and failure cases. Example: type "02" with status "03"
            // skips the 01, 02, type-01 and type-04 tests and gets the refund-success text in
            // green.
            if ((dataHolder.getValue("recordStatus")).equals("01") && trsnsType.equals("06")) {
                order_info_paystatus.setText("受理中");
                order_info_paystatus.setTextColor(Color.GRAY);
            } else if ((dataHolder.getValue("recordStatus")).equals("01")) {
                order_info_paystatus.setText("未操作");
                order_info_paystatus.setTextColor(0xFF999999);
            } else if ((dataHolder.getValue("recordStatus")).equals("02")) {
                order_info_paystatus.setText("处理中");
                order_info_paystatus.setTextColor(0xFF999999);
            } else if (trsnsType.equals("01") && (dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("充值成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if (trsnsType.equals("01") && (dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("充值失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if (trsnsType.equals("04") && (dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("转帐成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if (trsnsType.equals("04") && (dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("转帐失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if ((dataHolder.getValue("recordStatus")).equals("03")
                    && trsnsType.equals("02")) {
                order_info_paystatus.setText("退款成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if ((dataHolder.getValue("recordStatus")).equals("04")
                    && trsnsType.equals("02")) {
                order_info_paystatus.setText("退款失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if ((dataHolder.getValue("recordStatus")).equals("03")
                    && trsnsType.equals("03")) {
                order_info_paystatus.setText("退款成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if ((dataHolder.getValue("recordStatus")).equals("04")
                    && trsnsType.equals("03")) {
                order_info_paystatus.setText("退款失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if ((dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("交易成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if ((dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("交易失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if (trsnsType.equals("12")) {
                order_info_paystatus.setText("退款成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if (trsnsType.equals("5")) {
                order_info_paystatus.setText("到账成功");
                order_info_paystatus.setTextColor(0xFF049733);
            }
            // This second chain runs after the first and replaces only the text, keeping the
            // colour chosen above. Example: type "10" with status "03" first gets the generic
            // success text in green; its text then becomes the arrival-success wording while
            // staying green.
            if ((dataHolder.getValue("recordStatus")).equals("04") && trsnsType.equals("09")) {
                order_info_paystatus.setText("抽奖失败");
            } else if ((dataHolder.getValue("recordStatus")).equals("03") && trsnsType.equals("09")) {
                order_info_paystatus.setText("抽奖成功");
            } else if ((dataHolder.getValue("recordStatus")).equals("04") && trsnsType.equals("10")) {
                order_info_paystatus.setText("到账失败");
            } else if ((dataHolder.getValue("recordStatus")).equals("03") && trsnsType.equals("10")) {
                order_info_paystatus.setText("到账成功");
            } else if ((dataHolder.getValue("recordStatus")).equals("03") && trsnsType.equals("12")) {
                order_info_paystatus.setText("到账成功");
            } else if ((dataHolder.getValue("recordStatus")).equals("03") && trsnsType.equals("13")) {
                order_info_paystatus.setText("分润成功");
            } else if ((dataHolder.getValue("recordStatus")).equals("03") && trsnsType.equals("14")) {
                order_info_paystatus.setText("收款成功");
            }
        } else {
            order_info_paybankaa.setVisibility(View.GONE);
            // Outgoing records read the amount key rather than actualAmt and always carry a minus
            // sign.
            order_info_paynum.setText("-" + dataHolder.getValue("amount"));
            order_info_paytime.setText(dataHolder.getValue("createTime"));
            // Only the outgoing side relabels this field and recolours the time; the incoming side
            // keeps the layout's label and colour.
            text_five.setText("订单时间");
            text_six.setText("余额流水");
            order_info_paytime.setTextColor(0xFF333333);

            order_info_payordernum.setText(dataHolder.getValue("balanceRecordId"));
            // Same first-match rule as the incoming chain, but with outgoing wording. Status "02"
            // gets a different pending label, and types "05", "06" and "07" have their own success
            // and failure texts ahead of the generic ones.
            if ((dataHolder.getValue("recordStatus")).equals("01") && trsnsType.equals("06")) {
                order_info_paystatus.setText("受理中");
                order_info_paystatus.setTextColor(Color.GRAY);
            } else if ((dataHolder.getValue("recordStatus")).equals("01")) {
                order_info_paystatus.setText("未操作");
                order_info_paystatus.setTextColor(0xFF999999);
            } else if ((dataHolder.getValue("recordStatus")).equals("02")) {
                order_info_paystatus.setText("入帐中");
                order_info_paystatus.setTextColor(0xFF999999);
            } else if (trsnsType.equals("05") && (dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("转账成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if (trsnsType.equals("05") && (dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("转账失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if (trsnsType.equals("06") && (dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("提现成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if (trsnsType.equals("06") && (dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("提现失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
                // The empty check runs first, and equals with a null argument returns false. A
                // null msgExt therefore reaches the explicit null test instead of throwing, and
                // the row appears only for a non-empty message.
                if (!"".equals(dataHolder.getMsgExt()) && dataHolder.getMsgExt() != null) {
                    order_info_fail.setText(dataHolder.getMsgExt());
                    order_info_fail_lin.setVisibility(View.VISIBLE);
                }
            } else if (trsnsType.equals("07") && (dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("支付成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if (trsnsType.equals("07") && (dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("支付失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if ((dataHolder.getValue("recordStatus")).equals("03")) {
                order_info_paystatus.setText("交易成功");
                order_info_paystatus.setTextColor(0xFF049733);
            } else if ((dataHolder.getValue("recordStatus")).equals("04")) {
                order_info_paystatus.setText("交易失败");
                order_info_paystatus.setTextColor(0xFFFF0000);
            } else if ((dataHolder.getValue("recordStatus")).equals("12")) {
                order_info_paystatus.setText("商城退款成功");
                order_info_paystatus.setTextColor(0xFF049733);
            }
            // Runs the same failure-reason check for type "06" with status "04" again, after the
            // chain has set the status text and colour.
            if ((dataHolder.getValue("recordStatus")).equals("04") && trsnsType.equals("06")) {
                if (!"".equals(dataHolder.getMsgExt()) && dataHolder.getMsgExt() != null) {
                    order_info_fail.setText(dataHolder.getMsgExt());
                    order_info_fail_lin.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With desc 1, back replaces the inherited intent field with a fresh one flagged
        // FLAG_ACTIVITY_CLEAR_TOP. It hands that to preStartActivity for MainActivity and finishes
        // this screen. Any other desc value uses the normal back behaviour.
        if (from == 1) {
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            preStartActivity(MainActivity.class, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. The back icon then goes through onBackPressed, so the from
        // check there applies to it too.
        super.onClick(v);
        if (v == rlReturn) {
            onBackPressed();
        }

    }
}
