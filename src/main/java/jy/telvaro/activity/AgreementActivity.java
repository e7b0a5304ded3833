/*
 * Shows one mall H5 page in a WebView, chosen by the AGREEMENT_TYPE passed under the TAG extra:
 * each type sets the header title, whether the close icon shows and the URL, some built from the
 * ID and NAME extras. AgreementChromeClient turns JavaScript alert, confirm and prompt into
 * PromptDialogs, and AgreementWebClient intercepts navigation, handing tel: and non-http links to
 * the system, mapping some mall paths to native screens and loading the rest in place. Back and
 * close have special cases for CONTACT_SERVICE and MESSAGE_ACTIVE, and onDestroy clears and
 * destroys the WebView.
 */
package jy.telvaro.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jy.telvaro.ActivityStack;
import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

/**
 * 协议页面
 */
public class AgreementActivity extends BaseActivity {
    /**
     * Extra keys: ID carries a shop id, user id, express number or full page URL depending on the
     * type; NAME carries the header title or, for QUERY_DELIVERY, the exCode value.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * Despite its value, this key's extra holds the AGREEMENT_TYPE, read with
     * getSerializableExtra.
     */
    public static final String TAG = "url";
    private LinearLayout parentLl;
    private WebView webView;
    //左侧返回箭头
    ImageView leftReturn;
    //关闭叉叉
    ImageView rightClose;
    String url = null;
    AGREEMENT_TYPE type;
    /**
     * Set only for MY_SHOP; when true, shouldOverrideUrlLoading skips the path mapping and loads
     * every http link in place.
     */
    boolean isMyShop = false;

    /**
     * 前端使用的自定义协议，部分在当前应用内不需进行处理，需要交给系统处理
     *
     * @param url
     * @return
     */
    private boolean parseScheme(String url) {
        // Anything not starting with http (which covers https) and not containing about:blank
        // counts as a custom scheme: a mailto: link returns true, an https page false.
        if (url.startsWith("http") || url.startsWith("https") || url.contains("about:blank")) {
            return false;
        }
        return true;
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_agreement;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void createViews() {
        parentLl = getViewById(parentLl, R.id.web_ll);
        webView = getViewById(webView, R.id.agreement_web);
        leftReturn = getViewById(leftReturn, R.id.header_img_left);
        rightClose = getViewById(rightClose, R.id.header_img_right);
        // Net result of these lines: the close icon gets its image and padding but starts hidden;
        // the switch below shows it for the types that need it.
        rightClose.setVisibility(View.VISIBLE);
        rightClose.setImageResource(R.drawable.details_icon_close);
        rightClose.setVisibility(View.GONE);
        rightClose.setPadding(0, 0, TelvaRo.dpToPx(10), 0);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Cached copies are used whenever present, even if expired, and the network only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The TAG extra must be present: a null type makes the switch throw.
        type = (AGREEMENT_TYPE) intent.getSerializableExtra(TAG);
        switch (type) {
            case CASH:
                initHeader("支持银行列表");
                url = "https://h5.mall.example/pages/staticExplainPage/bank_list.jsp";
                break;
            case SUPPORT_BANK:
                initHeader("支持银行卡列表");
                url = "https://h5.mall.example/pages/staticExplainPage/all_bank.jsp";
                break;
            case SIGN_IN:
                initHeader("注册协议");
                url = "https://h5.mall.example/pages/staticExplainPage/agreement_mall.jsp";
                break;
            case TRANSFER:
                initHeader("转账规则");
                url = "https://front.mall.example/".replace("front/", "") + "common/zhuanzhangguize.html";
                break;
            case OTHER_SHOP:
                rightClose.setVisibility(View.VISIBLE);
                initHeader(intent.getStringExtra(NAME));
                String shopId = intent.getStringExtra(ID);
                url = "https://h5.mall.example/shop/toshop?shopId=" + shopId;
                break;
            case OTHER_SHOP_USER:
                rightClose.setVisibility(View.VISIBLE);
                initHeader(intent.getStringExtra(NAME));
                String postersId = intent.getStringExtra(ID);
                url = "https://h5.mall.example/shop/toshop?userId=" + postersId;
                break;
            case HOME_AD:
                rightClose.setVisibility(View.VISIBLE);
                initHeader("活动店家");
                // Here the ID extra is the full page URL, used as is.
                url = intent.getStringExtra(ID);
                break;
            case MY_SHOP:
                rightClose.setVisibility(View.VISIBLE);
                isMyShop = true;
                initHeader(intent.getStringExtra(NAME));
                String myShopId = intent.getStringExtra(ID);
                url = "https://h5.mall.example/shop/toshop?shopId=" + myShopId;
                break;
            case LEVEL:
                initHeader("店铺等级");
                String shopId1 = intent.getStringExtra(ID);
                url = "https://h5.mall.example/shop/toshoplevel?shopId=" + shopId1;
                break;
            case RETAIL_INFO:
                initHeader("佣金说明");
                url = "https://h5.mall.example/customerInfo/commission";
                break;
            case QUERY_DELIVERY:
                initHeader("物流信息");
                String expressNo = intent.getStringExtra(ID);
                String nuCode = intent.getStringExtra(NAME);
                // ID gives the express number and NAME the carrier code passed as exCode.
                url = "https://h5.mall.example/home/toQueryExpress?nu=" + expressNo + "&exCode=" + nuCode;
                break;
            case CONTACT_SERVICE:
                initHeader("联系客服");
                rightClose.setVisibility(View.VISIBLE);
                url = "https://h5.mall.example/consultation/chat";
                break;
            case FEE_TIP:
                initHeader("费率说明");
                // INVISIBLE hides the icon but keeps its space in the header, unlike GONE.
                rightClose.setVisibility(View.INVISIBLE);
                url = "https://h5.mall.example/pages/staticExplainPage/rate_description.jsp?userId=" + TelvaRo.getLoginUserId();
                break;
            case MESSAGE_ACTIVE:
                initHeader(intent.getStringExtra(NAME));
                rightClose.setVisibility(View.VISIBLE);
                String url1 = intent.getStringExtra(ID);
                url = url1;
                break;
        }
        webView.loadUrl(url);
        webView.setWebChromeClient(new AgreementChromeClient());
        webView.setWebViewClient(new AgreementWebClient());
        // Both header icons route to viewClick.
        setClickListener(leftReturn, rightClose);
    }

    @Override
    public void onBackPressed() {
        // Contact service closes at once without stepping back through web history; message pages
        // walk web history only while MainActivity is in ActivityStack, otherwise a back press
        // starts MainActivity and finishes this screen.
        if (type == AGREEMENT_TYPE.CONTACT_SERVICE) {
            finish();
        } else if (type == AGREEMENT_TYPE.MESSAGE_ACTIVE) {
            if (ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                preStartActivity(MainActivity.class);
                finish();
            }
        } else {
            // Other types go back in web history first and close the screen only when there is
            // none.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void viewClick(View v) {
        // The close icon finishes straight away, first starting MainActivity for MESSAGE_ACTIVE
        // when it is not in ActivityStack; any other clicked view, which here is the back arrow,
        // acts as a back press.
        if (v == rightClose) {
            if (type == AGREEMENT_TYPE.MESSAGE_ACTIVE) {
                if (ActivityStack.getInstance().hasActivity(MainActivity.class)) {
                    finish();
                } else {
                    preStartActivity(MainActivity.class);
                    finish();
                }
            } else {
                finish();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading indicator is dismissed in case a page started without finishing, and the
        // WebView is detached from its parent before destroy is called.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearSslPreferences();
        CommonUtils.dismissLoading();
        parentLl.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    class AgreementChromeClient extends WebChromeClient {
        /**
         * Each handler returns true, which tells the WebView the dialog is handled here and keeps
         * the page's script waiting until confirm or cancel is called on result.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            final PromptDialog dialog = CommonUtils.showPrompt(message);
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    result.confirm();
                }
            });
            // An alert has only one answer, so dismissing the dialog also calls confirm.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    result.confirm();
                }
            });
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            final PromptDialog dialog =
                    new PromptDialog(mContext, message, PromptDialog.THEME.OK_AND_CANCEL);
            dialog.show();
            // OK makes the page's confirm() return true; the cancel button and dismissing the
            // dialog both make it return false.
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    result.confirm();
                }
            });
            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            final PromptDialog dialog =
                    new PromptDialog(mContext, message, PromptDialog.THEME.OK_AND_CANCEL);
            dialog.show();
            // The dialog has no text field, so OK calls confirm() without supplying a typed value.
            dialog.setOkButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    result.confirm();
                }
            });
            dialog.setCancelButton("", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    result.cancel();
                }
            });
            return true;
        }
    }

    class AgreementWebClient extends WebViewClient {

        /**
         * Checks run in order and the first match wins: tel: links, other custom schemes, the
         * close-page path, then, unless isMyShop, mall paths mapped to native screens; returning
         * true means the WebView does not load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            TelvaRo.logDebug(s);
            if (s.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                // A missing dialer app is ignored; the link is still reported as handled.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return true;
            }
            if (parseScheme(s)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            if (s.contains("/problem/closePage")) {
                finish();
                return true;
            }
            if (!isMyShop) {
                if (s.contains("/product/detail")) {
                    // Query parts are split on &: for .../product/detail?productID=12&userId=7 the
                    // parts are ...detail?productID=12 and userId=7, giving productId 12 and
                    // userId 7; a missing key stays null, and matching is case-sensitive.
                    String[] data = s.split("&");
                    String userId = null;
                    String productId = null;
                    for (String str : data) {
                        if (str.contains("userId=")) {
                            userId = str.substring(str.indexOf("userId=") + "userId=".length());
                        }
                        if (str.contains("productID=")) {
                            productId = str.substring(str.indexOf("productID=") + "productID=".length());
                        }
                    }
                    new ProductInfoTask().buildRequest(productId, userId);
                    return true;
                } else if (s.contains("/product/index")) {
                    // The tab id is stored in MainActivity.curCheck and every other activity is
                    // finished, this one included; returning false lets the WebView keep loading
                    // the link meanwhile.
                    MainActivity.curCheck = R.id.main_home_rb;
                    ActivityStack.getInstance().finishAllExceptMain();
                    return false;
                } else if (s.contains("/shopCar/list")) {
                    // Without a logged-in user, checkLogin opens the login screen instead and this
                    // page stays.
                    if (TelvaRo.checkLogin()) {
                        preStartActivity(ShoppingCartActivity.class);
                    }
                    return true;
                } else if (s.contains("/customerInfo/queryInfo")) {
                    if (TelvaRo.checkLogin()) {
                        MainActivity.curCheck = R.id.main_mine_rb;
                        ActivityStack.getInstance().finishAllExceptMain();
                    }
                    return false;
                }
                // Unmapped http links are loaded in place by hand, and the true below stops the
                // WebView loading them a second time.
                webView.loadUrl(s);
            } else {
                webView.loadUrl(s);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String s, Bitmap bitmap) {
            CommonUtils.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String s) {
            CommonUtils.dismissLoading();
            // After every load the page is asked to run its hideBackBtn function.
            webView.loadUrl("javascript:hideBackBtn()");
        }

        /**
         * This is the older four-argument error callback: error code, description and failing URL.
         */
        @Override
        public void onReceivedError(WebView view, int i, String s, String s1) {
            CommonUtils.dismissLoading();
            showToast("加载失败");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler stops loading any page whose certificate fails, and no prompt
            // is shown.
            handler.cancel();
        }
    }

    /**
     * Passed through the TAG extra to pick the page shown; each value has its own case in
     * createViews.
     */
    public enum AGREEMENT_TYPE {
        /**
         * 注册协议
         */
        SIGN_IN,
        /**
         * 支持银行卡列表
         */
        SUPPORT_BANK,
        /**
         * 支持银行列表
         */
        CASH,
        /**
         * 转账 规则
         */
        TRANSFER,
        /**
         * 其他店铺
         */
        OTHER_SHOP,
        /**
         * 其他店铺(按用户ID)
         */
        OTHER_SHOP_USER,
        /**
         * 活动店家
         */
        HOME_AD,
        /**
         * 我的店铺
         */
        MY_SHOP,
        /**
         * 店铺等级
         */
        LEVEL,
        /**
         * 佣金说明
         */
        RETAIL_INFO,
        /**
         * 查询物流
         */
        QUERY_DELIVERY,
        /**
         * 联系客服
         */
        CONTACT_SERVICE,
        /**
         * 费率说明
         */
        FEE_TIP,
        /**
         * 消息中心活动
         */
        MESSAGE_ACTIVE
    }
}
