/*
 * Shows one product's detail screen from an XmlData passed in the launching intent, then adds
 * network data: the shop card, hot products from the same category and the user's favorite states.
 * createViews binds views and runs initData, which fills the pictures pager, the detail-image
 * WebView, the label rows and the price, fee and sales fields. It then runs initShop, which starts
 * the shop and hot-product queries. onResume refreshes the cart badge from the static
 * shoppingcartNum and queries favorite status again; the resulting productStatus, shopStatus and
 * favoriteId fields decide whether the favorite clicks add or remove. Buy-now puts the product in
 * StoreData.itemList and, after the address query, opens ProductOrderSureActivity; add-to-cart and
 * spec selection go through AddToCartPopup.
 */
package jy.telvaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.activity.shop.SelectSortManagementActivity;
import jy.telvaro.activity.store.StoreData;
import telvaro.adapter.AdPageAdapter;
import telvaro.adapter.HotProductPageAdapter;
import telvaro.adapter.SimpleAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.QueryProductListTask;
import jy.telvaro.net.request.QueryShopTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;
import jy.telvaro.views.AddToCartPopup;
import jy.telvaro.views.CustomViewPager;
import jy.telvaro.views.LabelView;
import jy.telvaro.views.LevelView;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PromptDialog;

public class ProductDetailsActivity extends BaseActivity {

    public static final String ID_TAG = "id";
    /**
     * createViews reads the product XmlData from this extra, and the product is put back under the
     * same key when it is passed on to SelectSortManagementActivity.
     */
    public static final String DATA_KEY = "data";

    /**
     * Cart item count shared by every instance. This class never changes it after its initial
     * zero; it only copies it into the cartNum badge, hiding the badge at 0, in initData, onResume
     * and the add-to-cart callback.
     */
    public static int shoppingcartNum = 0;
    public static ArrayList<String> productIds = new ArrayList<>();
    public static Map<String, String> productInfo = new HashMap<>();

    ViewPager picturesPager;
    CirclePageIndicator indicator;
    NestedScrollView scroll;
    TextView add2Cart;
    ImageView details;
    ImageView returnImg;
    ImageView saleImg;
    ImageView shareImg;
    ImageView shoppingCart;
    CheckBox favoriteCb;
    TextView cartNum;
    MoneyText price;
    MoneyText orgPrice;
    TextView productName;
    TextView producDesc;
    TextView saleNum;
    TextView selling;
    TextView fee;
    RelativeLayout productDetail;
    WebView webList;
    TextView detailTitle;
    ImageView scrollTop;
    ImageView serviceContact;
    LevelView level;
    LabelView label;
    LabelView shopLabel;
    ImageView labelMore;
    TextView shopName;
    TextView shopLevel;
    TextView shopNum;
    TextView memberNum;
    TextView followNum;
    SimpleDraweeView shopIcon;
    ImageView favoriteImg;
    CustomViewPager hotProductPager;
    CirclePageIndicator hotProductIndicator;

    TableRow shopIn;
    TableRow labelRow;
    TableRow activeRow;
    TableRow follow;

    LabelView activeLabel;

    TextView textView;

    SimpleAdapter detailsAdapter;
    TextView followTv;

    boolean canScrollUp = false;

    /**
     * Set by queryShop's success callback and copied into the product data on buy-now; both stay
     * null if buy-now is tapped before that response arrives.
     */
    String shopLogo;
    String shopTitle;

    /**
     * Kept so onBackPressed can dismiss the popup; each add-to-cart or spec buy-now click replaces
     * it with a new instance.
     */
    AddToCartPopup add2CartPopu = null;

    /**
     * Favorite state from the FavoriteStatus response in queryIsFavorite, where "1" means
     * favorited. favoriteProduct and favoriteShop read these to choose add or remove, and flip
     * them on success; all three stay null until the first successful query.
     */
    private String favoriteId = null;
    private String productStatus = null;
    private String shopStatus = null;
    /**
     * Product status from the passed data. Only "10" lets buy-now, add-to-cart and
     * sell-this-product go ahead; any other value shows a toast saying the product is off the
     * shelf.
     */
    private String status;

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_product_details;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void createViews() {
        // The child lists of dataHolder are used by position: 0 holds the pictures, 1 the detail
        // images, 2 the labels and 3 the activity labels. All four are indexed without size
        // checks, so the passed data must contain at least four child lists.
        dataHolder = (XmlData) intent.getSerializableExtra(DATA_KEY);


        picturesPager = getViewById(picturesPager, R.id.details_pictures_viewpager);
        // Makes the pictures pager square, full width and one screen width tall. The same width is
        // the scroll threshold for the back-to-top button and the extra offset in the
        // jump-to-details scroll.
        picturesPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TelvaRo.getScreenWidth()));
        indicator = getViewById(indicator, R.id.details_pictures_viewpager_indicator);

        scroll = getViewById(scroll, R.id.detail_scroll);

        add2Cart = getViewById(add2Cart, R.id.details_add_to_shopping_cart);
        returnImg = getViewById(returnImg, R.id.detail_return_img);
        saleImg = getViewById(saleImg, R.id.details_product_sales_img);
        shareImg = getViewById(shareImg, R.id.detail_shopping_share_img);
        shoppingCart = getViewById(shoppingCart, R.id.detail_shopping_cart_img);
        favoriteCb = getViewById(favoriteCb, R.id.detail_favorites_product);
        cartNum = getViewById(cartNum, R.id.detail_shopping_cart_number);
        details = getViewById(details, R.id.details_product_details);


        price = getViewById(price, R.id.details_product_amount);
        orgPrice = getViewById(orgPrice, R.id.details_product_amount_original);
        productName = getViewById(productName, R.id.details_product_name);
        producDesc = getViewById(producDesc, R.id.details_product_detail_tv);
        saleNum = getViewById(saleNum, R.id.details_sale_num);
        selling = getViewById(selling, R.id.details_selling_num);
        fee = getViewById(fee, R.id.details_carriage_fee);
        productDetail = getViewById(productDetail, R.id.detail_product_detail_rl);
        webList = getViewById(webList, R.id.web_product_detail);
        detailTitle = getViewById(detailTitle, R.id.detail_product_detail_title);
        scrollTop = getViewById(scrollTop, R.id.detail_scroll_to_top);

        // The else branch in initData only hides the details button, so this earlier check is what
        // hides the detail section when there are no detail images.
        if (dataHolder.getListData().get(1).getListData().size() < 1) {
            productDetail.setVisibility(View.GONE);
        }


        // Must run after the views above are bound, because initData writes to them; initShop
        // binds its own views and then starts both network queries.
        initData();
        initShop();

        serviceContact = getViewById(serviceContact, R.id.service_contact);

        // The add-to-cart, buy-now and sell-this-product buttons are looked up inline here; clicks
        // on every view in this list go to viewClick.
        setClickListener(
                getViewById(textView, R.id.details_add_to_shopping_cart),
                getViewById(textView, R.id.details_buy_now),
                getViewById(textView, R.id.details_sell_this_product),
                returnImg,
                shoppingCart,
                shareImg,
                serviceContact,
                favoriteCb,
                productDetail,
                details,
                scrollTop
        );


    }

    //init product data
    @SuppressLint("NewApi")
    private void initData() {
        // price is not read here; it goes straight into the MoneyText further down. status is kept
        // in a field for the click checks.
        String orgPriceStr = dataHolder.getValue("orgPrice");
        String nameStr = dataHolder.getValue("name");
        String producDescStr = dataHolder.getValue("productDesc");
        String feeStr = dataHolder.getValue("postage");
        String saleNumStr = dataHolder.getValue("saleQty");
        String sellingStr = dataHolder.getValue("distributionTimes");
        status = dataHolder.getValue("status");


        //pictures
        picturesPager.setAdapter(new AdPageAdapter(dataHolder.getListData().get(0).getListData()));
        indicator.setViewPager(picturesPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setFillColor(getResources().getColor(R.color.red));

        //details
        if (dataHolder.getListData().get(1).getListData().size() > 0) {
            details.setVisibility(View.VISIBLE);
            productDetail.setVisibility(View.VISIBLE);
            // The detail images are shown as one HTML page in the WebView, not as separate image
            // views; initDetails builds that page.
            initDetails(webList, dataHolder.getListData().get(1).getListData());
            webList.setVisibility(View.VISIBLE);
            detailTitle.setText(R.string.product_detail);
        } else {
            details.setVisibility(View.GONE);
        }

        //active
        if (dataHolder.getListData().get(3).getListData().size() > 0) {
            // The activity and label views are looked up only inside these branches, so activeRow,
            // label and labelMore stay null when their lists are empty.
            activeRow = getViewById(activeRow, R.id.detail_active_tr);
            activeRow.setVisibility(View.VISIBLE);
            activeLabel = getViewById(activeLabel, R.id.detail_active_label);
            activeLabel.setLabels(dataHolder.getListData().get(3).getListData(), LabelView.TYPE.ACTIVE, 3);
        }

        //label
        if (dataHolder.getListData().get(2).getListData().size() > 0) {
            labelRow = getViewById(labelRow, R.id.detail_label_tr);
            labelRow.setVisibility(View.VISIBLE);
            label = getViewById(label, R.id.detail_label_label);
            labelMore = getViewById(labelMore, R.id.detail_label_more);
            // The more button appears only when there are more than three labels, the same 3
            // passed to setLabels. With 3 labels it is hidden; with 5 it is shown, and clicking it
            // calls addOverflowRows and hides it again.
            if (dataHolder.getListData().get(2).getListData().size() <= 3) {
                labelMore.setVisibility(View.GONE);
            } else {
                labelMore.setVisibility(View.VISIBLE);
            }
            setClickListener(labelMore);
            label.setLabels(dataHolder.getListData().get(2).getListData(), LabelView.TYPE.LABLE, 3);
        }


        // The same badge block appears in onResume and in the add-to-cart callback.
        if (shoppingcartNum != 0) {
            cartNum.setVisibility(View.VISIBLE);
            cartNum.setText(shoppingcartNum + "");
        } else {
            cartNum.setVisibility(View.GONE);
        }


        //other data
        price.setText(dataHolder.getValue("price"));
        if (CommonUtils.isBlank(orgPriceStr)) {
            orgPrice.setVisibility(View.GONE);
        } else {
            orgPrice.setText(orgPriceStr);
            // The original price and the sale icon are shown only when the original price is
            // strictly higher. Price 80 with original 100 shows both; 100 with 100 hides the
            // original price. The sale icon is only ever made visible here, never hidden.
            if (price.getValue() < orgPrice.getValue()) {
                saleImg.setVisibility(View.VISIBLE);
                orgPrice.setVisibility(View.VISIBLE);
            } else {
                orgPrice.setVisibility(View.GONE);
            }
        }
        // A blank or "0" postage shows the no-carriage-fee text; any other value is formatted by
        // CommonUtils.formatCentsToYuan before it is shown.
        if (CommonUtils.isBlank(feeStr) || "0".equals(feeStr)) {
            fee.setText(R.string.no_carriage_fee);
        } else {
            fee.setText(CommonUtils.formatCentsToYuan(feeStr));
        }
        productName.setText(nameStr);
        if (CommonUtils.isBlank(producDescStr)) {
            producDesc.setVisibility(View.GONE);
        } else {
            producDesc.setVisibility(View.VISIBLE);
            producDesc.setText(producDescStr);
        }
        // Missing sale and distribution counts are shown as "0" instead of an empty field.
        if (CommonUtils.isBlank(saleNumStr)) {
            saleNum.setText("0");
        } else {
            saleNum.setText(saleNumStr);
        }
        if (CommonUtils.isBlank(sellingStr)) {
            selling.setText("0");
        } else {
            selling.setText(sellingStr);
        }


        //滑动监听
        scroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // On a screen 1080 pixels wide, scrolling to 1200 shows the back-to-top button and
                // scrolling back to 900 hides it; a scroll of exactly 1080 also hides it.
                if (scrollY > TelvaRo.getScreenWidth()) {
                    scrollTop.setVisibility(View.VISIBLE);
                } else {
                    scrollTop.setVisibility(View.GONE);
                }
            }
        });


    }

    private void initShop() {
        // The shop card views are bound before queryShop and queryProduct start, because their
        // callbacks write into these fields.
        shopIcon = getViewById(shopIcon, R.id.detail_shop_icon);
        shopName = getViewById(shopName, R.id.detail_shop_name);
        shopLevel = getViewById(shopLevel, R.id.shop_level_tv);
        level = getViewById(level, R.id.detail_shop_level);
        shopLabel = getViewById(shopLabel, R.id.detail_shop_label);
        shopNum = getViewById(shopNum, R.id.detail_shop_product_num);
        memberNum = getViewById(memberNum, R.id.detail_shop_retail_menber);
        followNum = getViewById(followNum, R.id.detail_shop_follow_num);
        favoriteImg = getViewById(favoriteImg, R.id.detail_favorite_shop_img);
        follow = getViewById(follow, R.id.detail_favorite_shop);
        shopIn = getViewById(shopIn, R.id.detail_in_shop);
        hotProductIndicator = getViewById(hotProductIndicator, R.id.detail_hot_product_indicator);
        hotProductPager = getViewById(hotProductPager, R.id.detail_hot_product_pager);
        followTv = getViewById(followTv, R.id.detail_favorite_shop_tv);

        setClickListener(follow, shopIn);

        queryShop();
        queryProduct();
    }

    // Writes the detail images into a local HTML page and shows it in the WebView
    private void initDetails(WebView webview, ArrayList<XmlData> imgList) {
        // Builds a minimal XHTML page with zero body margin and one full-width img per detail
        // image, in list order; two entries give two div blocks.
        StringBuffer sBuffer = new StringBuffer();
        String fontStr = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<style type=\"text/css\">\nbody{\n\tmargin:0;\n}\n" +
                "</style>" +
                "<head>\n" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n" +
                "</head>\n" +
                "<body>\n";
        sBuffer.append(fontStr);
        for (int i = 0; i < imgList.size(); i++) {
            sBuffer.append("<div>\n");
            sBuffer.append("<img src=\"");
            String imgPath = imgList.get(i).getValue("imgPath");
            // The path is HTML-escaped, so quotes or angle brackets in it cannot end the src
            // attribute early; a null path gives an empty src.
            sBuffer.append(imgPath == null ? "" : TextUtils.htmlEncode(imgPath));
            sBuffer.append("\" width=\"100%\"/>");
            sBuffer.append("</div>");
        }
        sBuffer.append(
                "</body>\n" +
                        "</html>"
        );
        // Every page goes to the same detail.html in the app's files directory, so any earlier
        // page is deleted and replaced before the write.
        File file = new File(getFilesDir(), "detail.html");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            // Failures here and in the write are only printed; loadUrl still runs and shows
            // whatever the file holds at that point.
            e.printStackTrace();
        }
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(sBuffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer in finally flushes it, so the page is complete before the WebView
            // loads it.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        webview.loadUrl("file://" + file.getAbsolutePath());
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cart popup and leaves the screen only when no popup is
        // showing; the return icon takes this same path.
        if (add2CartPopu != null && add2CartPopu.isShowing()) {
            add2CartPopu.dismiss();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void viewClick(View v) {

        switch (v.getId()) {

            case R.id.service_contact:
                Intent intent = new Intent();
                // Both contact service and the shop page open in AgreementActivity; the
                // AGREEMENT_TYPE put under "url" picks which one.
                intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.CONTACT_SERVICE);
                preStartActivity(AgreementActivity.class, intent);
                break;
            case R.id.detail_in_shop:
                intent = new Intent();
                intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP);
                intent.putExtra("name", shopName.getText().toString());
                // The shop id comes from the tag that queryShop sets on shopName; before that
                // response arrives it is null.
                intent.putExtra("id", (String) shopName.getTag());
                preStartActivity(AgreementActivity.class, intent);
                break;
            case R.id.detail_label_more:
                // Shows the labels past the first three and removes the more button, so this works
                // once per screen.
                label.addOverflowRows(LabelView.TYPE.LABLE);
                labelMore.setVisibility(View.GONE);
                break;

            case R.id.detail_return_img:
                onBackPressed();
                break;
            case R.id.detail_favorite_shop:
                // Both favorite toggles run only when TelvaRo.checkLogin() passes.
                if (TelvaRo.checkLogin()) {
                    favoriteShop();
                }
                break;
            case R.id.detail_favorites_product:
                if (TelvaRo.checkLogin()) {
                    favoriteProduct();
                }
                break;
            case R.id.details_product_details:
                // The scroll target is the WebView's Y position plus one screen width, the same
                // value used for the pictures pager height and for the back-to-top threshold.
                scroll.smoothScrollTo(0, (int) webList.getY() + TelvaRo.getScreenWidth());
                break;
            case R.id.detail_scroll_to_top:
                scroll.smoothScrollTo(0, 0);
                break;
            case R.id.detail_shopping_share_img:
                // Sharing uses the product name as the description when the description is blank,
                // and the first picture as the image, so it needs at least one entry in list 0.
                String productName = dataHolder.getValue("name");
                String productDesc = dataHolder.getValue("productDesc");
                if (CommonUtils.isBlank(productDesc)) {
                    productDesc = productName;
                }
                String imgUrl = dataHolder.getListData().get(0).getListData().get(0).getValue("imgPath");
                CommonUtils.shareProduct(imgUrl, dataHolder.getValue("productId"), productName, productDesc, dataHolder.getValue("userId"));
                break;

            case R.id.detail_shopping_cart_img:
                // Setting isBuyNow to false marks the order flow as cart-based before the cart
                // opens; the buy-now path sets it back to true.
                ProductOrderSureActivity.isBuyNow = false;
                if (TelvaRo.checkLogin()) {
                    preStartActivity(ShoppingCartActivity.class);
                }
                break;
            case R.id.details_sell_this_product:
                if (!"10".equals(status)) {
                    showToast("该商品已下架");
                    break;

                }
                if (TelvaRo.checkLogin()) {

                    // Trade types "00" and "02" get a prompt saying the user has no permission to
                    // distribute products; other types go on to category selection.
                    if (TelvaRo.tradeType.equals("00") || TelvaRo.tradeType.equals("02")) {
                        CommonUtils.showPrompt("您暂时没有分销商品的权限");
                    } else {
                        // These extras are put on the activity's intent field, not on a new
                        // Intent, so they stay on it for later launches from this screen.
                        this.intent.putExtra("has_amount", true);
                        this.intent.putExtra(DATA_KEY, dataHolder);
                        preStartActivity(SelectSortManagementActivity.class);
                    }
                }
                break;
            case R.id.details_add_to_shopping_cart:
                ProductOrderSureActivity.isBuyNow = false;
                if (!"10".equals(status)) {
                    showToast("该商品已下架");
                    break;
                }
                // The popup gets the activity's current dataHolder, and its callback only
                // refreshes the badge from shoppingcartNum.
                add2CartPopu = new AddToCartPopup(this.dataHolder, new AddToCartPopup.AddToCartListener() {
                    @Override
                    public void onAddToCart(XmlData dataHolder) {
                        if (shoppingcartNum != 0) {
                            cartNum.setVisibility(View.VISIBLE);
                            cartNum.setText(shoppingcartNum + "");
                        } else {
                            cartNum.setVisibility(View.GONE);
                        }
                    }
                });
                add2CartPopu.show2(add2Cart);
                break;
            case R.id.details_buy_now:
                if (!"10".equals(status)) {
                    showToast("该商品已下架");
                    break;
                }
                if (TelvaRo.checkLogin()) {
                    // With specFlag "1", the product is put in StoreData.itemList and the popup
                    // opens; its callback swaps in the XmlData it returns as dataHolder and then
                    // queries addresses. Any other value skips the popup, sets quantity to 1 and
                    // copies the first picture's path onto the product before the address query.
                    if ("1".equals(dataHolder.getValue("specFlag"))) {
                        ProductOrderSureActivity.isBuyNow = true;
                        // StoreData.itemList is replaced with a new list holding only this
                        // product, so a buy-now order contains this one item.
                        StoreData.itemList = new ArrayList<XmlData>();
                        dataHolder.setValue("shopLogo", shopLogo);
                        dataHolder.setValue("shopTitle", shopTitle);
                        StoreData.itemList.add(dataHolder);
                        add2CartPopu = new AddToCartPopup(this.dataHolder, new AddToCartPopup.AddToCartListener() {
                            @Override
                            public void onAddToCart(XmlData dataHolder) {
                                ProductDetailsActivity.this.dataHolder = dataHolder;
                                queryAddress();
                            }
                        });

                        add2CartPopu.show2(add2Cart);
                    } else {
                        StoreData.itemList = new ArrayList<>();
                        dataHolder.setValue("shopLogo", shopLogo);
                        dataHolder.setValue("shopTitle", shopTitle);
                        dataHolder.setValue("quantity", "1");
                        imgUrl = dataHolder.getListData().get(0).getListData().get(0).getValue("imgPath");
                        dataHolder.setValue("imgPath", imgUrl);
                        StoreData.itemList.add(dataHolder);
                        queryAddress();
                    }


                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // Refreshes the cart count and, through queryIsFavorite, the favorite states, which can
        // change while another screen is in front.
        super.onResume();

        if (shoppingcartNum != 0) {
            cartNum.setVisibility(View.VISIBLE);
            cartNum.setText(shoppingcartNum + "");
        } else {
            cartNum.setVisibility(View.GONE);
        }
        queryIsFavorite();
    }

    private void queryAddress() {
        // Both callbacks dismiss the loading indicator.
        CommonUtils.showLoading();
        FormRequest request = new FormRequest();

        HashMap<String, Object> param = new HashMap<>();
        param.put("userId", TelvaRo.getLoginUserId());

        request.post("ShopingAddrList", param, new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData xmlData, String errorStr) {
                CommonUtils.dismissLoading();
                // A server response description, when present, replaces the error text passed in;
                // nothing is shown if both are blank.
                if (!CommonUtils.isBlank(xmlData)) {
                    errorStr = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(errorStr)) {
                    CommonUtils.showPrompt(errorStr);
                }
            }

            @Override
            public void onComplete(XmlData dataHolder) {
                ProductOrderSureActivity.isBuyNow = true;
                CommonUtils.dismissLoading();
                // The first address in the response's first list becomes StoreData.detailData for
                // the order screen. With no addresses, a prompt asks the user to add one, and its
                // OK button opens address management in TempActivity.
                if (dataHolder.getListData().get(0).getListData().size() > 0) {
                    StoreData.detailData = dataHolder.getListData().get(0).getListData().get(0);
                    preStartActivity(ProductOrderSureActivity.class);
                } else {
                    PromptDialog promptDialog = CommonUtils.showPrompt("请先添加收货地址");
                    promptDialog.setOkButton("", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            promptDialog.dismiss();
                            // The type and is_jump extras go on the activity's intent field, which
                            // is then passed explicitly to preStartActivity.
                            ProductDetailsActivity.this.intent.putExtra("type", TempActivity.TYPE.ADDRESS_MANAGE);
                            ProductDetailsActivity.this.intent.putExtra("is_jump", false);
                            preStartActivity(TempActivity.class, ProductDetailsActivity.this.intent);
                        }
                    });
                }
            }
        });
    }

    private void favoriteShop() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> param = new HashMap<>();

        // Operation "1" is sent when shopStatus is "0" and "2" for any other value, null included.
        // On success shopStatus flips between "0" and "1", and the text, icon and colour change to
        // match.
        if ("0".equals(shopStatus)) {
            param.put("operation", "1");
        } else {
            param.put("operation", "2");
        }
        param.put("shopUserId", dataHolder.getValue("userId"));
        param.put("userId", TelvaRo.getLoginUserId());

        request.post("FavoriteShop", param, new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData xmlData, String errorStr) {
                if (xmlData != null) {
                    errorStr = xmlData.getRespDesc();
                }
                showToast(errorStr);
                // shopStatus is unchanged after a failure, so this resets the follow text to the
                // last known state.
                if ("1".equals(shopStatus)) {
                    followTv.setText(R.string.shop_favorite_cancel);
                } else {
                    followTv.setText(R.string.shop_favorite);
                }
            }

            @Override
            public void onComplete(XmlData dataHolder) {
                if ("0".equals(shopStatus)) {
                    showToast(CommonUtils.getStringRes(R.string.favorite_success));
                    followTv.setText(R.string.shop_favorite_cancel);
                    favoriteImg.setImageResource(R.drawable.details_collectionk_hover);
                    followTv.setTextColor(getResources().getColor(R.color.red));
                    shopStatus = "1";
                } else {
                    showToast(CommonUtils.getStringRes(R.string.cancel_favorite_success));
                    followTv.setText(R.string.shop_favorite);
                    favoriteImg.setImageResource(R.drawable.details_collectionk);
                    followTv.setTextColor(getResources().getColor(R.color.text_color_content));
                    shopStatus = "0";
                }
            }
        });
    }

    private void queryProduct() {
        // Fetches products in the same category for the hot-product pager; a failure or an empty
        // result hides the whole hot-product block.
        QueryProductListTask task = new QueryProductListTask(ProductListActivity.TYPE.NONE);
        task.buildRequest(dataHolder.getValue("categoryId"), "10", "1");
        task.setCallback(new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData xmlData, String errorStr) {
                findViewById(R.id.product_hot_rl).setVisibility(View.GONE);
                findViewById(R.id.detail_hot_product_indicator).setVisibility(View.GONE);
                findViewById(R.id.detail_hot_product_pager).setVisibility(View.GONE);
            }

            @Override
            public void onComplete(XmlData dataHolder) {
                ArrayList<XmlData> listData = dataHolder.getListData().get(0).getListData();
                if (listData.size() > 0) {
                    HotProductPageAdapter adapter = new HotProductPageAdapter(mContext, listData);
                    hotProductPager.setAdapter(adapter);
                    hotProductIndicator.setVisibility(View.VISIBLE);
                    hotProductIndicator.setFillColor(getResources().getColor(R.color.red));
                    hotProductIndicator.setViewPager(hotProductPager);
                } else {
                    findViewById(R.id.product_hot_rl).setVisibility(View.GONE);
                    findViewById(R.id.detail_hot_product_indicator).setVisibility(View.GONE);
                    findViewById(R.id.detail_hot_product_pager).setVisibility(View.GONE);
                }
            }
        });
    }

    private void queryIsFavorite() {
        // Runs only when TelvaRo.userData is not blank. When it is blank, or when the request
        // fails, the status fields keep their current values.
        if (!CommonUtils.isBlank(TelvaRo.userData)) {
            FormRequest request = new FormRequest();
            HashMap<String, Object> param = new HashMap<>();

            param.put("productId", dataHolder.getValue("productId"));
            param.put("shopUserId", dataHolder.getValue("userId"));
            param.put("userId", TelvaRo.getLoginUserId());

            request.post("FavoriteStatus", param, new BaseRequest.Callback() {
                @Override
                public void onFailed(XmlData xmlData, String errorStr) {

                }

                @Override
                public void onComplete(XmlData dataHolder) {
                    favoriteId = dataHolder.getValue("favoriteId");
                    productStatus = dataHolder.getValue("productStatus");
                    shopStatus = dataHolder.getValue("shopStatus");
                    // Any value other than "1" shows the unfavorited state, for the product and
                    // for the shop.
                    if ("1".equals(productStatus)) {
                        favoriteCb.setChecked(true);
                    } else {
                        favoriteCb.setChecked(false);
                    }
                    if ("1".equals(shopStatus)) {
                        followTv.setText(R.string.shop_favorite_cancel);
                        favoriteImg.setImageResource(R.drawable.details_collectionk_hover);
                        followTv.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        followTv.setText(R.string.shop_favorite);
                        favoriteImg.setImageResource(R.drawable.details_collectionk);
                        followTv.setTextColor(getResources().getColor(R.color.text_color_content));
                    }
                }
            });
        }

    }

    private void favoriteProduct() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> param = new HashMap<>();
        String method;

        // productStatus "0" sends AddFavorites with operation "1"; any other value, null included,
        // sends DeleteFavorites with the stored favoriteId.
        if ("0".equals(productStatus)) {
            param.put("operation", "1");
            method = "AddFavorites";
        } else {
            param.put("favoritesId", favoriteId);
            method = "DeleteFavorites";
        }

        param.put("productId", dataHolder.getValue("productId"));
        param.put("userId", TelvaRo.getLoginUserId());

        request.post(method, param, new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData xmlData, String errorStr) {
                if (xmlData != null) {
                    errorStr = xmlData.getRespDesc();
                }
                showToast(errorStr);
                // The CheckBox has already changed itself on the click, so on failure it is set
                // back to match the unchanged productStatus. After a failed add, favoriteId is
                // taken from favoritesId in the error response when one is returned.
                if ("0".equals(productStatus)) {
                    if (xmlData != null) {
                        favoriteId = xmlData.getValue("favoritesId");
                    }
                    favoriteCb.setChecked(false);
                } else {
                    favoriteCb.setChecked(true);
                }
            }

            @Override
            public void onComplete(XmlData dataHolder) {
                // Success flips productStatus and keeps favoriteId in step with it: the new
                // favoritesId after an add, null after a removal.
                if ("0".equals(productStatus)) {
                    showToast(CommonUtils.getStringRes(R.string.favorite_success));
                    favoriteId = dataHolder.getValue("favoritesId");
                    favoriteCb.setChecked(true);
                    productStatus = "1";
                } else {
                    showToast(CommonUtils.getStringRes(R.string.cancel_favorite_success));
                    favoriteId = null;
                    favoriteCb.setChecked(false);
                    productStatus = "0";
                }
            }
        });
    }

    private void queryShop() {
        QueryShopTask task = new QueryShopTask();
        // The shop is looked up by the product's userId.
        task.buildRequest(new String[]{dataHolder.getValue("userId")});
        task.setCallback(new BaseRequest.Callback() {
            @Override
            public void onFailed(XmlData xmlData, String errorStr) {

            }

            @Override
            public void onComplete(XmlData dataHolder) {
                // shopTitle and shopLogo are kept for buy-now, and the shop id is stored as the
                // tag on shopName for the enter-shop click.
                shopTitle = dataHolder.getValue("title");
                shopLogo = dataHolder.getValue("logo");
                shopName.setText(dataHolder.getValue("title"));
                // The logo is requested as a 100x100 thumbnail; the "greade" value feeds both the
                // level view and its text.
                shopIcon.setImageURI(ImageUtils2.buildThumbnailUrl(dataHolder.getValue("logo"), 100, 100));
                level.setLevel(dataHolder.getValue("greade"));
                shopLevel.setText(dataHolder.getValue("greade"));
                shopNum.setText(dataHolder.getValue("productQty"));
                followNum.setText(dataHolder.getValue("favorite"));
                memberNum.setText(dataHolder.getValue("leaguerCount"));
                shopName.setTag(dataHolder.getValue("id"));
                // Shop labels come from the response's first child list and are passed with 4,
                // where the product labels use 3; with no child lists the label view is hidden.
                if (dataHolder.getListData().size() > 0) {
                    shopLabel.setLabels(dataHolder.getListData().get(0).getListData(), LabelView.TYPE.SHOP_LABEL, 4);
                } else {
                    shopLabel.setVisibility(View.GONE);
                }
            }
        });
    }
}
