/*
 * Shows the signed-in user's name and a masked ID card number, both taken from the XmlData passed
 * in the "data" extra. Any registered click returns to the previous screen.
 */
package jy.telvaro.activity.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class UserInfoActivity extends BaseActivity {
    private ImageView rl_return;
    private TextView tv_user_name;
    private TextView tv_user_idcardnum;

    @Override
    protected void createViews() {
        initHeader("用户信息");
        // The caller must supply an XmlData under "data", since dataHolder is read straight away
        // below.
        dataHolder = (XmlData) intent.getSerializableExtra("data");
        rl_return = (ImageView) findViewById(R.id.header_img_left);
        rl_return.setOnClickListener(this);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_name.setText(dataHolder.getValue("name"));
        tv_user_idcardnum = (TextView) findViewById(R.id.tv_user_idcardnum);
        tv_user_idcardnum.setText(
                CommonUtils.maskString( dataHolder.getValue("idcardNum"),3,4));

    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected void viewClick(View v) {
        // Every click goes back; the return image is the only view this screen registers.
        onBackPressed();
    }
}
