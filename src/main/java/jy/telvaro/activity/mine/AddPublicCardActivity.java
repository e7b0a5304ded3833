/*
 * Binds a corporate bank account: the screen collects company name, account number, bank, branch,
 * province and city, and posts them as a BindCorporateAcc request. Bank and province lists are
 * read from bundled XML assets by LoadChoiceTask on a background thread. They are shown as string
 * lists in SelectActivity, started for a result, and onActivityResult maps the chosen text back to
 * the matching XmlData entry. Choosing a province stores its child list as cityData and opens the
 * city picker straight away. bankData, provinceData, cityData and the chosen bank, province and
 * city are shared by the task, the result handler and the submit path.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.activity.SelectActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.XmlParser;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

public class AddPublicCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each constant is both the request code for SelectActivity and the choice type passed to
     * LoadChoiceTask, so the three values must stay distinct.
     */
    public static final int CHOOSE_BANK_REQUEST = 0x1111;
    public static final int CHOOSE_PROVINCE_REQUEST = 0x2222;
    public static final int CHOOSE_CITY_REQUEST = 0x3333;
    private EditText bindcard_cardnum, companyName;
    private TextView ed_province, ed_city, ed_bank;
    private EditText bankName;//支行
    // 省数据
    ArrayList<XmlData> provinceData;
    // 城市数据
    ArrayList<XmlData> cityData;
    // 银行数据
    ArrayList<XmlData> bankData;
    // 下一步的按钮
    Button btnNext;
    ImageView rlReturn;
    /**
     * Selected XmlData entries, set in onActivityResult by matching the picker's returned text;
     * bank supplies the bankNo code sent on submit.
     */
    XmlData province, city, bank;

    @Override
    protected void createViews() {
        initHeader("添加公司账户");
        bindcard_cardnum = (EditText) findViewById(R.id.bindcard_cardnum);
        rlReturn = getViewById(rlReturn, R.id.header_img_left);
        CommonUtils.addCardNumberFormatter(bindcard_cardnum);
        companyName = (EditText) findViewById(R.id.ed_name);
        rlReturn.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.bt_next_addcard1);
        btnNext.setOnClickListener(this);

        bankName = getViewById(bankName, R.id.bindcard_branch_bank_name);
        ed_bank = getViewById(bankName, R.id.bindcard_bank_name);
        ed_province = getViewById(bankName, R.id.bindcard_bank_province);
        ed_city = getViewById(bankName, R.id.bindcard_bank_city);
        setClickListener(ed_bank, ed_province, ed_city);
    }

    /**
     * Bank and province lists are loaded from assets asynchronously; the city list is built here
     * directly from cityData, which only exists once a province has been picked.
     */
    private void jump2Choice(int dataType) {
        if (CHOOSE_BANK_REQUEST == dataType) {
            // 选择银行
            new LoadChoiceTask(CHOOSE_BANK_REQUEST).execute("companyBankList.xml");
        } else if (CHOOSE_PROVINCE_REQUEST == dataType) {
            // 选择省份
            new LoadChoiceTask(CHOOSE_PROVINCE_REQUEST).execute("data_dictionary.xml");
        } else if (CHOOSE_CITY_REQUEST == dataType) {
            // 判断是否已经选择省份
            if (CommonUtils.isBlank(ed_province.getText().toString())) {
                showToast("请先选择省份");
            } else {
                ArrayList<String> results = new ArrayList<String>();
                for (XmlData xmlData : cityData) {
                    results.add(xmlData.getValue("name"));
                }
                intent = new Intent();
                intent.putExtra("data", results);
                intent.putExtra("desc", "选择城市");
                preStartActivity(SelectActivity.class, intent, dataType);
            }
        }
    }

    /**
     * Runs the asset read off the UI thread, then builds the picker intent on the UI thread in
     * onPostExecute; choiceType decides how the parsed tree is read.
     */
    class LoadChoiceTask extends AsyncTask<String, Void, XmlData> {

        int choiceType;

        LoadChoiceTask(int choiceType) {
            this.choiceType = choiceType;
        }

        @Override
        protected XmlData doInBackground(String... params) {
            return loadXmlAsset(params);
        }

        @Override
        protected void onPostExecute(XmlData result) {
            showChoices(result);
        }

        @Override
        protected void onPreExecute() {
            // Loading indicator shown here is dismissed at the start of showChoices.
            CommonUtils.showLoading();
        }

        /**
         * 根据选择类型显示数据
         */
        protected void showChoices(XmlData xmlData) {
            CommonUtils.dismissLoading();
            intent = new Intent();
            ArrayList<String> results = new ArrayList<String>();
            if (choiceType == CHOOSE_BANK_REQUEST) {
                // The bank file nests its entries one level down, under the root's first child,
                // while province entries are the root's direct children.
                bankData = xmlData.getListData().get(0).getListData();
                for (XmlData data : bankData) {
                    results.add(data.getValue("bankName"));
                }
                intent.putExtra("desc", "选择开户银行");
            } else if (choiceType == CHOOSE_PROVINCE_REQUEST) {
                // 设置数据
                provinceData = xmlData.getListData();
                for (XmlData data : provinceData) {
                    results.add(data.getValue("name"));
                }
                intent.putExtra("desc", "选择省份");
            }
            // Shared by both branches: the picker gets a list of display names, and the same
            // request code comes back in onActivityResult.
            intent.putExtra("data", results);
            preStartActivity(SelectActivity.class, intent, choiceType);
        }

        /**
         * Opens the named asset, parses it with XmlParser and returns the tree; on IOException the
         * stack trace is printed and null is returned.
         */
        protected XmlData loadXmlAsset(String... params) {
            XmlData r = null;
            InputStream is = null;
            try {
                is = getResources().getAssets().open(params[0]);
                r = new XmlParser().parseStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return r;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent (for example the picker closed without a choice) leaves all fields
        // unchanged.
        if (data != null) {
            String choiceSelected = data.getStringExtra("data");
            if (RESULT_OK == resultCode) {
                if (CHOOSE_BANK_REQUEST == requestCode) {
                    ed_bank.setText(choiceSelected);
                    for (XmlData bd : bankData) {
                        // The first entry whose name occurs inside the returned text wins, so list
                        // order decides when one bank name contains another.
                        if (choiceSelected.contains(bd.getValue("bankName"))) {
                            bank = bd;
                            break;
                        }
                    }
                } else if (CHOOSE_PROVINCE_REQUEST == requestCode) {
                    ed_province.setText(choiceSelected);
                    for (int i = 0; i < provinceData.size(); i++) {
                        XmlData pd = provinceData.get(i);
                        if (choiceSelected.contains(pd.getValue("name"))) {
                            province = pd;
                            // Each province's child entries are its cities; this list feeds the
                            // city picker opened just below.
                            cityData = province.getListData();
                            break;
                        }
                    }
                    // Chains straight into the city picker, so picking a province always prompts
                    // for a city next.
                    jump2Choice(CHOOSE_CITY_REQUEST);
                } else if (CHOOSE_CITY_REQUEST == requestCode) {
                    ed_city.setText(choiceSelected);
                    for (XmlData cd : cityData) {
                        if (choiceSelected.contains(cd.getValue("name"))) {
                            city = cd;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == rlReturn) {
            onBackPressed();
        } else if (v == ed_bank) {
            // 选择开户银行
            jump2Choice(CHOOSE_BANK_REQUEST);
        } else if (v == ed_province) {
            // 选择省份
            jump2Choice(CHOOSE_PROVINCE_REQUEST);

        } else if (v == ed_city) {
            // 选择城市,需要先选择省份
            jump2Choice(CHOOSE_CITY_REQUEST);

        } else if (v == btnNext) {
            String accountNo = bindcard_cardnum.getText().toString();
            String bankNo = ed_bank.getText().toString();
            String _companyName = companyName.getText().toString();
            String provinceName = ed_province.getText().toString();
            String cityName = ed_city.getText().toString();
            String bn = bankName.getText().toString();

            // Strips the spaces from the typed account number, e.g. "6222 0000 1234" becomes
            // "622200001234".
            accountNo = accountNo.replaceAll(" ", "");
            // Checks run in order: company name present and valid, account number present, bank
            // chosen, branch name present and valid; the first failure shows its message and
            // stops.
            if (CommonUtils.isBlank(_companyName)) {
                CommonUtils.showToast("请输入公司名称");
                return;
            }
            if (!CommonUtils.isValidName(_companyName, "公司名称不能包含特殊字符")) {
                return;
            }
            if (CommonUtils.isBlank(accountNo)) {
                CommonUtils.showToast("请输入银行账户号");
                return;
            }
            if (CommonUtils.isBlank(bankNo)) {
                CommonUtils.showToast("请选择银行");
                return;
            }
            // 选择下一步的时候，进行验证
            if (CommonUtils.isBlank(bn)) {
                CommonUtils.showToast("请输入开户行名称");
                return;
            }


            if (!CommonUtils.isValidName(bn, "开户行名称不能包含特殊字符")) {
                return;
            }

            CommonUtils.showLoading();
            FormRequest req = new FormRequest();
            HashMap<String, Object> map = new HashMap<String, Object>();
            // "bank" carries the code from the matched bank entry, while "bankName" carries the
            // displayed bank text.
            map.put("bank", bank.getValue("bankNo"));
            map.put("bankName", bankNo);
            map.put("branchName", bn);
            map.put("accountNo", accountNo.replace(" ", ""));
            map.put("companyName", _companyName);
            map.put("province", provinceName);
            map.put("city", cityName);
            map.put("userId", TelvaRo.getLoginUserId());
            req.post("BindCorporateAcc", map, new BaseRequest.Callback() {

                @Override
                public void onComplete(XmlData data) {
                    CommonUtils.dismissLoading();
                    new PromptDialog(mContext, "绑定成功", PromptDialog.THEME.SIMPLE_OK_FINISH).show();
                }

                @Override
                public void onFailed(XmlData xdata, String data) {
                    CommonUtils.dismissLoading();
                    // A server description from the parsed response takes precedence over the raw
                    // failure string; nothing is shown if both are blank.
                    if (!CommonUtils.isBlank(xdata)) {
                        data = xdata.getRespDesc();
                    }
                    if (!CommonUtils.isBlank(data)) {
                        CommonUtils.showPrompt(data);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.bankcard_addcard_public;
    }
}
