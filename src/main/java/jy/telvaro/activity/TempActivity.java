/*
 * Shows one fragment, chosen by the "type" extra: category picker, address management or bank card
 * management, under a title bar whose back button finishes with RESULT_CANCELED. The "is_jump"
 * extra is passed on to the fragment and also picks the bank card title; bank cards further get
 * "tab" (default true) and "cash" (default false).
 */
package jy.telvaro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.fragment.AddressManageFragment;
import jy.telvaro.fragment.BankCardManageFragment;
import jy.telvaro.fragment.HomeTypeFragment;

public class TempActivity extends BaseActivity {
    RelativeLayout titleRoot;
    TextView title;
    ImageView returnImg, homeImg;

    /**
     * Read from the "is_jump" extra before initFragmentByType, which depends on it.
     */
    boolean isJump = false;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_temp;
    }

    @Override
    protected void createViews() {
        titleRoot = getViewById(titleRoot, R.id.temp_title);
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        TYPE type = (TYPE) intent.getSerializableExtra("type");
        isJump = intent.getBooleanExtra("is_jump", false);
        initFragmentByType(type);
        setClickListener(returnImg);
    }

    @Override
    protected void viewClick(View v) {
        // Only the return image has this listener, so any click here cancels and closes.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /**
     * Matches the "type" extra key read in createViews.
     */
    public static final String TYPE_TAG = "type";

    public enum TYPE {
        HOME_TYPE, ADDRESS_MANAGE, BANK_CARD
    }

    private void initFragmentByType(TYPE type) {
        FragmentTransaction ft = fm.beginTransaction();
        Bundle b = new Bundle();
        switch (type) {
            case HOME_TYPE:
                HomeTypeFragment typeFragment = new HomeTypeFragment();
                b.putSerializable("is_jump", isJump);
                typeFragment.setArguments(b);
                title.setText(R.string.choice_type);
                // A new fragment is added only if none with this tag exists, so after recreation
                // the restored one is kept; the title is set either way.
                if (fm.findFragmentByTag("type_fragment") == null) ft.add(R.id.temp_content, typeFragment, "type_fragment");
                break;

            case ADDRESS_MANAGE:
                title.setText("收货地址管理");
                AddressManageFragment fragment = new AddressManageFragment();
                b.putSerializable("is_jump", isJump);
                fragment.setArguments(b);
                if (fm.findFragmentByTag("AddressManageFragment") == null) ft.add(R.id.temp_content, fragment, "AddressManageFragment");
                break;

            case BANK_CARD:
                if (isJump) {
                    title.setText(R.string.card_bind);
                } else {
                    title.setText(R.string.choose_card);
                }
                BankCardManageFragment bankCardM = new BankCardManageFragment();
                b.putSerializable("is_jump", isJump);
                // Card management defaults to showing tabs and to non-cash mode when the caller
                // omits these extras.
                boolean tab = intent.getBooleanExtra("tab", true);
                boolean cash = intent.getBooleanExtra("cash", false);
                b.putBoolean("tab", tab);
                b.putBoolean("cash", cash);
                bankCardM.setArguments(b);
                if (fm.findFragmentByTag("BankCardManageFragment") == null) ft.add(R.id.temp_content, bankCardM, "BankCardManageFragment");
                break;

            default:
                break;
        }
        ft.commit();
    }
}
