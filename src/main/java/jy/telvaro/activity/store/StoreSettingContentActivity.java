/*
 * Hosts one shop-setting editor, chosen by the FRAGMENT_TAG extra. createViews finds the header,
 * then findFragmentByTag picks the fragment and title for the tag, adds the fragment to the
 * content container and sets the title. The shop record is shared through the static data field,
 * which the settings screen assigns in its onResume.
 */
package jy.telvaro.activity.store;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.fragment.store.SetDetailFragment;
import jy.telvaro.fragment.store.SetDomainFragment;
import jy.telvaro.fragment.store.SetNameFragment;
import jy.telvaro.fragment.store.SetPhoneFragment;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class StoreSettingContentActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = "fragment_tag";
    public static final String FRAGMENT_NAME = "name";
    public static final String FRAGMENT_DESC = "desc";
    public static final String FRAGMENT_DOMAIN = "domain";
    public static final String FRAGMENT_PHONE = "phone";

    ImageView returnImg;
    TextView title;
    /**
     * Static and public, so it outlives this activity and holds whatever record
     * StoreSettingActivity last published in its onResume.
     */
    public static XmlData data;

    @Override
    protected int requestContentLayout() {
        return R.layout.acitivty_store_setting_content;
    }

    @Override
    protected void createViews() {
        // The header is looked up first because the back image and the title are found inside it.
        RelativeLayout rl = getViewById(null, R.id.store_setting_content_titile);
        returnImg = getViewById(rl, returnImg, R.id.header_img_left);
        title = getViewById(rl, title, R.id.header_tv_title);
        findFragmentByTag(intent.getStringExtra(FRAGMENT_TAG));
        setClickListener(returnImg);
    }

    /**
     * The tag must be one of the four FRAGMENT_ constants; title and fragment start as null and
     * only a match sets them.
     */
    private void findFragmentByTag(String fragmentTag) {
        FragmentTransaction ft = fm.beginTransaction();
        String titleAll = null;
        BaseFragment fragment = null;
        if (FRAGMENT_NAME.equals(fragmentTag)) {
            titleAll = getString(R.string.set_store_name);
            fragment = new SetNameFragment();
        } else if (FRAGMENT_DESC.equals(fragmentTag)) {
            titleAll = getString(R.string.set_store_desc);
            fragment = new SetDetailFragment();
        } else if (FRAGMENT_DOMAIN.equals(fragmentTag)) {
            titleAll = getString(R.string.set_store_domain);
            fragment = new SetDomainFragment();
        } else if (FRAGMENT_PHONE.equals(fragmentTag)) {
            titleAll = getString(R.string.set_store_phone);
            fragment = new SetPhoneFragment();
        }
        ft.add(R.id.store_setting_content, fragment);
        ft.commit();
        title.setText(titleAll);
    }

    @Override
    protected void viewClick(View view) {
        // The back image is the only clickable view, and it simply finishes without setting a
        // result.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any loading dialog still showing is closed when this screen goes away.
        CommonUtils.dismissLoading();
    }

}
