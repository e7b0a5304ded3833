/*
 * Shows a payment QR code screen by hosting a WeChat2DBarcodeFragment in the checkstand_content
 * container, passing it the launching intent's extras along with the scan type. When the type is
 * ALIPAY_CODE, the background colour and title change before the fragment is added. The
 * order-query button builds a QueryOrderTask for the order id that the fragment keeps in a static
 * field, so the fragment must have set that value first. Screen brightness is set to maximum on
 * every resume.
 */
package jy.telvaro.activity.qrcode;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.fragment.WeChat2DBarcodeFragment;
import jy.telvaro.net.request.QueryOrderTask;
import jy.telvaro.tools.CommonUtils;

public class Ali_Wx_QrPayActivity extends BaseActivity implements View.OnClickListener {

    private WeChat2DBarcodeFragment wechat2DCode;

    private FragmentTransaction ft;

    public static final String TAG_2DCODE = "2dcode";

    ImageButton btBack;

    LinearLayout parent;

    TextView title;

    TextView orderQuery;

    ZxingScanActivity.SCAN_TYPE type;

    @Override
    protected int requestContentLayout()
    {
        return R.layout.activity_a_w_qrpay;
    }

    @Override
    protected void createViews()
    {
        btBack = (ImageButton) findViewById(R.id.img_back);
        btBack.setOnClickListener(this);

        title = (TextView) findViewById(R.id.wx_title);

        orderQuery = (TextView) findViewById(R.id.wx_order_query);
        orderQuery.setOnClickListener(this);

        // The scan type comes from the "type" extra; if it is absent it is null, and the default
        // styling stays.
        type = (ZxingScanActivity.SCAN_TYPE)intent.getSerializableExtra("type");

        if(ZxingScanActivity.SCAN_TYPE.ALIPAY_CODE == type)
        {
            parent = (LinearLayout) findViewById(R.id.parent);
            parent.setBackgroundColor(getResources().getColor(R.color.ali_blue));
            title.setText(R.string.pay_type_list_08);
        }

        wechat2DCode = new WeChat2DBarcodeFragment();

        // The fragment gets every extra of the launching intent, with the type stored again under
        // the same key.
        Bundle bundle = intent.getExtras();
        bundle.putSerializable("type", type);
        wechat2DCode.setArguments(bundle);

        ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.checkstand_content, wechat2DCode, TAG_2DCODE);
        ft.commit();
    }

    @Override
    public void onBackPressed()
    {
        // Pops a fragment back-stack entry if there is one; only when the stack is empty does the
        // activity itself handle back. The initial add is not placed on the back stack, so the
        // first back press normally reaches super.
        if(fm.getBackStackEntryCount() != 0) {
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void viewClick(View v)
    {
        switch(v.getId())
        {
            case R.id.wx_order_query:
                QueryOrderTask getWeChatCode = new QueryOrderTask(mContext, 4);
                // The order id is read from WeChat2DBarcodeFragment's static field at click time,
                // so it is whatever that fragment stored last.
                getWeChatCode.buildRequest(WeChat2DBarcodeFragment.orderId);
            break;

            case R.id.img_back:
                onBackPressed();
            break;
            default:

            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied in onResume rather than once, so the brightness is set again after returning
        // from another screen.
        CommonUtils.setScreenBrightness(255);
    }
}
