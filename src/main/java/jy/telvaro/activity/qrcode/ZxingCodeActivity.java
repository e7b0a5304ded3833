/*
 * Builds and shows a QR code for receiving money as the logged-in user. The amount and description
 * extras are joined into a pipe-separated string "20|userId|amountInCents|desc". That string is
 * encrypted with MessageCodec.desEncryptToString and drawn by BarcodeBitmapMaker as a 200dp QR
 * bitmap. Screen brightness is raised while the code is shown, and the return image calls
 * onBackPressed.
 */
package jy.telvaro.activity.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.zxing.BarcodeBitmapMaker;
import jy.telvaro.views.MoneyText;

public class ZxingCodeActivity extends BaseActivity
{
    /**
     * 标题区
     */
    RelativeLayout rootView;

    /**
     * 左边返回图片
     */
    ImageView returnImg;

    /**
     * 标题
     */
    TextView title;

    private ImageView zxing_image;

    String price = "";

    String desc = "";

    String trans = "";

    private MoneyText trans_amount;

    TextView trans_desc;

    Bitmap scanbitmap = null;

    @Override
    protected int requestContentLayout()
    {
        return R.layout.activity_zxing_code;
    }

    @Override
    protected void createViews()
    {
        rootView = getViewById(rootView, R.id.zxing_code_header);
        returnImg = getViewById(rootView, returnImg, R.id.header_img_left);
        title = getViewById(rootView, title, R.id.header_tv_title);
        title.setText(getString(R.string.zxing_code_title));

        zxing_image = getViewById(zxing_image,R.id.zxing_image);
        trans_amount = getViewById(trans_amount,R.id.trans_amount);
        trans_desc = getViewById(trans_desc,R.id.trans_desc);

        price = intent.getStringExtra(QrPayActivity.AMOUNT_TAG);
        desc = intent.getStringExtra(QrPayActivity.DESC_TAG);
        // From here on price holds the cents value, and the amount view below shows that value
        // rather than the original string.
        price = "" + CommonUtils.toCents(price);
        // Fields are in a fixed order: the "20" marker, the user id, the amount in cents and the
        // description.
        trans = "20"+"|"+ TelvaRo.getLoginUserId()+"|"+price+"|"+desc;
        trans = MessageCodec.desEncryptToString(trans,"REPLACE_WITH_24_BYTE_KEY".getBytes());
        trans_desc.setText(desc);
        trans_amount.setText(price);

        try
        {
            // If encoding throws, the stack trace is printed and scanbitmap stays null, so the
            // ImageView is cleared and shows no code.
            scanbitmap = BarcodeBitmapMaker.createQrCode(trans, true, TelvaRo.dpToPx(200.0F));
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
        zxing_image.setImageBitmap(scanbitmap);
        CommonUtils.setScreenBrightness(255);

        setClickListener(returnImg);
    }

    @Override
    protected void viewClick(View v)
    {
        // Only returnImg is registered as a click target, so every click here means go back.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }
}
