/*
 * Shows the user's bank accounts under two radio tabs: personal cards from BankCardList and
 * corporate accounts from CorporateAccList, each fetched as page 1 with up to 50 entries. onResume
 * loads whichever tab is checked. A tab click clears the list and loads that tab's accounts, and
 * chechChange then recolours the tabs. With is_jump false, the list becomes a picker that returns
 * the tapped entry to the calling activity with RESULT_OK. After a real-name check, the add button
 * opens the personal or corporate add screen.
 */
package jy.telvaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.mine.AddCard1Activity;
import jy.telvaro.activity.mine.AddPublicCardActivity;
import telvaro.adapter.BankCardAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class BankCardManageFragment extends BaseFragment {
    public static final String TAG     = "BankCardManageFragment";
    public static final String HAS_TAB = "tab";
    public static final String IS_CASH = "cash";
    TextView                   addNew;
    ListView                   cardList;
    /**
     * false turns a tap on an entry into returning it to the caller.
     */
    boolean                    isJump  = true;
    RadioGroup                 radioGroup;
    RadioButton                personalRb, publicRb;
    /**
     * false hides the radio tabs, leaving the personal tab checked.
     */
    boolean                    hasTab  = true;
    /**
     * true limits which personal entries a tap may return.
     */
    boolean                    isCash  = false;

    @Override
    protected void initViews() {
        addNew = getViewById(addNew, R.id.address_add);
        cardList = getViewById(cardList, R.id.address_list);
        isJump = bundle.getBoolean("is_jump", true);
        hasTab = bundle.getBoolean(HAS_TAB, true);
        isCash = bundle.getBoolean(IS_CASH, false);
        radioGroup = getViewById(radioGroup, R.id.bankcard_rg);
        // The personal tab is checked and coloured red by default, matching the styling
        // chechChange applies later.
        radioGroup.check(R.id.bankcard_personal_rb);
        personalRb = getViewById(personalRb, R.id.bankcard_personal_rb);
        personalRb.setTextColor(getResources().getColor(R.color.red));
        publicRb = getViewById(publicRb, R.id.bankcard_public_rb);
        if (!hasTab) {
            radioGroup.setVisibility(View.GONE);
        }
        if (!isJump) {
            cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's items are the XmlData entries of the loaded list, so the row
                    // can be returned as is.
                    XmlData data = (XmlData) cardList.getAdapter().getItem(position);
                    Intent intent = new Intent();
                    if (isCash) {
                        //兑现
                        if ("01".equals(data.getValue("bankCardType")) || !isPersonalChecked()) {
                            //兑现下可以选择的是借记卡或者是对公账户
                            intent.putExtra("data", data);
                            // "desc" is true when the entry came from the personal tab.
                            intent.putExtra("desc", isPersonalChecked());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } else {
                        intent.putExtra("data", data);
                        intent.putExtra("desc", isPersonalChecked());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
        }
        // The tabs are routed through onClick as well, so switching tabs passes the same
        // rapid-click guard.
        setClickListener(addNew, personalRb, publicRb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bankcard_management, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading in onResume shows accounts added on the add screens when the user returns.
        if (isPersonalChecked()) {
            queryBankList();
        } else {
            //查询对公账户
            queryCorporateAccList();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
        case R.id.address_add:
            // Nothing opens unless the real-name check passes.
            if (CommonUtils.checkRealNameStatus()) {
                Intent intent = new Intent();
                // The currently loaded list from data goes to the personal add screen under
                // "data"; the corporate add screen gets no extras.
                intent.putExtra("data", data.getListData().get(0).getListData());
                if (isPersonalChecked()) {
                    preStartActivity(AddCard1Activity.class, intent);
                } else {
                    preStartActivity(AddPublicCardActivity.class);
                }
            }
            break;
        case R.id.bankcard_personal_rb:
            // Clearing the adapter removes the other tab's rows while the new list loads.
            cardList.setAdapter(null);
            queryBankList();
            break;
        case R.id.bankcard_public_rb:
            cardList.setAdapter(null);
            queryCorporateAccList();
            break;

        default:
            break;
        }
        // Runs after every click, including the add button, so tab colours always follow the
        // checked button.
        chechChange();
    }

    /**改变选中之后的rb样式*/
    private void chechChange() {
        int red = getResources().getColor(R.color.red);
        int black = getResources().getColor(R.color.text_color_content);
        if (isPersonalChecked()) {
            personalRb.setTextColor(red);
            publicRb.setTextColor(black);
        } else {
            publicRb.setTextColor(red);
            personalRb.setTextColor(black);
        }
    }

    private boolean isPersonalChecked() {
        // The checked button decides which list is loaded, which add screen opens and what "desc"
        // carries.
        return radioGroup.getCheckedRadioButtonId() == R.id.bankcard_personal_rb;
    }

    /**查询个人银行账户信息*/
    private void queryBankList() {
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("page", 1);
        params.put("pageSize", 50);
        request.post("BankCardList", params, new BaseRequest.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(XmlData xdata) {
                CommonUtils.dismissLoading();
                data = xdata;
                // The third argument is true for the personal list here and false in the corporate
                // query.
                BankCardAdapter adapter = new BankCardAdapter(xdata.getListData().get(0).getListData(), isJump, true, isCash, BankCardManageFragment.this);
                cardList.setAdapter(adapter);
                if (adapter.getCount() == 0) {
                    setNothingView(4, true);
                } else {
                    setNothingView(4, false);
                }
            }

            @Override
            public void onFailed(XmlData xdata, String responseInfo) {
                CommonUtils.dismissLoading();
                setNothingView(4, true);
            }
        });
    }

    /**查询对公账户信息*/
    private void queryCorporateAccList() {
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        params.put("page", 1);
        params.put("pageSize", 50);
        request.post("CorporateAccList", params, new BaseRequest.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(XmlData xdata) {
                CommonUtils.dismissLoading();
                // Updates only if the host activity is not finishing; the loading dialog is
                // dismissed either way.
                if (!((Activity) mContext).isFinishing()) {
                    data = xdata;
                    BankCardAdapter adapter = new BankCardAdapter(xdata.getListData().get(0).getListData(), isJump, false, isCash, BankCardManageFragment.this);
                    cardList.setAdapter(adapter);
                    if (adapter.getCount() == 0) {
                        setNothingView(4, true);
                    } else {
                        setNothingView(4, false);
                    }
                }
            }

            @Override
            public void onFailed(XmlData xdata, String responseInfo) {
                CommonUtils.dismissLoading();
                if (!((Activity) mContext).isFinishing()) {
                    setNothingView(4, true);
                }
            }
        });
    }

}
