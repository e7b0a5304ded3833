/*
 * Smoke-tests every activity the package manager lists for the app. Each is built with
 * Robolectric, run through setup, checked to stay open and to show content, then taken down.
 * table() registers, per simple activity name, suppliers of the intent and of any static fields
 * its callers would set. A screen with no supplier gets one empty Intent, and a screen with
 * several is opened once per supplier. Failures are collected with trimmed stack traces instead of
 * stopping at the first, and the test ends by checking that every registered name is in the
 * manifest and that none failed.
 */
package jy.telvaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import jy.telvaro.activity.AgreementActivity.AGREEMENT_TYPE;
import jy.telvaro.activity.ProductListActivity;
import jy.telvaro.activity.TempActivity;
import jy.telvaro.activity.mine.CashActivity;
import jy.telvaro.activity.mine.SafeActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity.SCAN_TYPE;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.activity.shop.SendCommentActivity;
import jy.telvaro.activity.store.StoreData;
import jy.telvaro.activity.store.StoreSettingContentActivity;
import jy.telvaro.fragment.WeChat2DBarcodeFragment;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.ImageItem;

/** Opens every activity of the manifest with the extras and static state its callers give. */
public class ScreensTest extends AppTest {
    /**
     * Keyed by simple class name, which is matched against the manifest name after its last dot.
     * Suppliers run just before each build, so any static field a supplier sets holds its value
     * for that screen only.
     */
    final Map<String, List<Supplier<Intent>>> callers = new LinkedHashMap<>();

    void on(String screen, Supplier<Intent> caller) {
        // Appends rather than replaces, so a name registered twice is opened twice.
        callers.computeIfAbsent(screen, k -> new ArrayList<>()).add(caller);
    }

    /** A reply as the app parses it: "name=value" fields, and XmlData parts as its lists in order. */
    static XmlData x(Object... parts) {
        // Each string part is split at its first '=' only, so a value may be empty ("logo=" gives
        // "") but a part with no '=' throws. XmlData parts become list entries in order, so
        // x(x(a)) is a list holding one entry and x() adds an empty list.
        XmlData d = new XmlData();
        for (Object p : parts) {
            if (p instanceof XmlData) d.addListData((XmlData) p);
            else d.setValue(((String) p).split("=", 2)[0], ((String) p).split("=", 2)[1]);
        }
        return d;
    }

    static Intent with(Object... kv) {
        Bundle b = new Bundle();
        // Arguments alternate key and value, and the value's type picks the Bundle method.
        // Anything else is cast to Serializable, and an odd count throws on the last key.
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof String) b.putString((String) kv[k], (String) v);
            else if (v instanceof Integer) b.putInt((String) kv[k], (Integer) v);
            else if (v instanceof Boolean) b.putBoolean((String) kv[k], (Boolean) v);
            else b.putSerializable((String) kv[k], (java.io.Serializable) v);
        }
        return new Intent().putExtras(b);
    }

    void table(String photo) {
        // Shared by several screens; its five list parts follow the fields, and the last one is
        // empty.
        XmlData product = x("productId=P1", "userId=U2", "name=西湖龙井", "productDesc=明前龙井 250g", "price=19900", "orgPrice=25800",
                "postage=0", "saleQty=12", "stock=50", "status=10", "specFlag=0", "categoryId=C111", "customizeId=K2",
                "commission1st=1000", "commission2nd=500", "distributionTimes=1", "cateGoryName=绿茶", "customizeName=默认分类",
                x(x("imgPath=http://127.0.0.1/img/p1.png", "width=400", "height=400")), x(x("imgPath=http://127.0.0.1/img/p1d.png")),
                x(x("labelName=明前")), x(x("activityDesc=满199包邮")), x());
        XmlData shop = x("id=S1", "title=张三的小店", "shopDesc=好物分享", "mobile=13800000001", "customize=", "logo=", "greade=1");
        XmlData card = x("cardNo=6259551234567890", "bankName=招商银行", "bankType=CMB", "cardType=02");
        // One supplier serves two screens, and each call builds a new Intent and a new XmlData.
        Supplier<Intent> changeProduct = () -> with("data", x("id=P1", "price=19900", "stock=50", "commission_1st=1000",
                "commission_2nd=500", "categoryId=C111", "categoryName=绿茶", "customizeId=K1", "customizeName=默认分类"));
        on("AgreementActivity", () -> with("url", AGREEMENT_TYPE.SIGN_IN));
        on("AddSelfProductActivity", Intent::new);
        on("AddSelfProductActivity", () -> with("data", product));
        on("ChangeProductActivity", changeProduct);
        on("CommissionShowsActivity", changeProduct);
        on("LoginActivity", () -> with("data", 1));
        on("OrderInfoActivity", () -> with("data", x("orderId=O1", "orderType=04", "payType=08", "payBy=10", "createTime=2026-12-15 11:01:00",
                "orderAmt=39800", "account=PO2", "status=03", "payStatus=02"), "from", 4));
        on("PaymentActivity", () -> with("data", x("orderId=Q1", "orderType=06", "account=13800000002", "price=2500", "orderAmt=2500"), "from", 1));
        on("ProductDetailsActivity", () -> with("data", product));
        on("ProductListActivity", () -> {
            Bundle b = new Bundle();
            b.putString("id", "T11");
            b.putString("parent", "http://127.0.0.1/img/t11.png");
            b.putString("title", "好茶推荐");
            b.putSerializable("type", ProductListActivity.TYPE.HOME_HOST);
            return new Intent().putExtras(b);
        });
        on("ResetPsdActivity", () -> with("data", "13800000001"));
        on("SelectActivity", () -> with("data", new ArrayList<>(Arrays.asList("北京市", "浙江省")), "desc", "选择省份"));
        on("TempActivity", () -> with("type", TempActivity.TYPE.HOME_TYPE));
        on("TempActivity", () -> with("type", TempActivity.TYPE.ADDRESS_MANAGE, "is_jump", true));
        on("TempActivity", () -> with("type", TempActivity.TYPE.BANK_CARD, "is_jump", true));
        on("TempActivity", () -> with("type", TempActivity.TYPE.BANK_CARD, "is_jump", false, "cash", true));
        on("AddCard1Activity", () -> with("data", new ArrayList<>(Arrays.asList(x("bankCardId=BC1", "bankCardNo=6222021234567890123")))));
        on("AddCard2Activity", () -> with("data", card));
        on("AddCard3Activity", () -> with("data", x("cardNo=6259551234567890", "bankName=招商银行", "bankType=CMB", "cardType=02",
                "phone=13800000001", "cvn2=123", "cardtime=1230")));
        on("AddressOperationAcivity", () -> with("operation", true));
        on("AddressOperationAcivity", () -> with("operation", false, "id", "A1"));
        on("BalanceInfoActivity", () -> with("data", "100000"));
        // Registered twice, false then true; each lambda captures its own value and sets the
        // static field only when that caller runs.
        for (boolean cash : new boolean[]{false, true}) {
            on("CashActivity", () -> {
                CashActivity.isCash = cash;
                return new Intent();
            });
        }
        // This screen also reads CashActivity's static flag, so it is set here as well.
        on("CashCheckCoodActivity", () -> {
            CashActivity.isCash = true;
            return with("data", x("bankCardId=BC1", "bankCardNo=6222021234567890123", "bankName=中国工商银行", "price=100.00",
                    "password=123456", "transType=10"), "desc", true);
        });
        on("IncomeInfoActivity", () -> with("data", "10"));
        on("ModifyCustomizeActivity", () -> with("data", x("customizeId=K1", "customizeName=默认分类")));
        on("MsgInfoActivity", () -> with("data", "M1"));
        on("QueryBalanceRecordActivity", () -> with("data", x("balanceRecordId=B1", "transType=01", "recordStatus=03", "amount=100000",
                "actualAmt=100000", "createTime=2026-12-01 10:00:00", "msgExt=充值"), "Tag", "01"));
        on("SafeActivity", () -> {
            SafeActivity.payPsdStatus = "02";
            return new Intent();
        });
        on("ShoppingMdTypeActivity", () -> {
            TelvaRo.defaultPageSize = "40";
            return new Intent();
        });
        // nothing in the app starts TransferOrderActivity: the fields it reads
        on("TransferOrderActivity", () -> with("data", x("fee=200", "transFerRecord=T1", "insertTime=2026-12-01 10:00:00",
                "account=6217001234567890", "amount=10000", "inName=李四", "transStatus=1", "outCardNo=6222021234567890123",
                "inCardNo=6217001234567890", "transferDesc=")));
        on("UserInfoActivity", () -> with("data", x("name=张三", "idcardNum=110101199001011234")));
        on("Ali_Wx_QrPayActivity", () -> {
            // The static order id is set before the code screen is built.
            WeChat2DBarcodeFragment.orderId = "Q1";
            return with("type", SCAN_TYPE.WECHAT_PAY_CODE, "amount", "2500", "goodsDes", "茶叶钱", "url", "weixin://wxpay/bizpayurl?pr=Q1",
                    "data", "Q1", "amount_tag", 0);
        });
        on("QrPayActivity", () -> with("amount_tag", "2500", "data", x("userId=U2", "name=李四", "mobile=13800000002", "logo="), "desc", "茶叶钱"));
        on("ZxingCodeActivity", () -> with("amount_tag", "25.00", "desc", "茶叶钱"));
        on("ZxingScanActivity", () -> with("type", SCAN_TYPE.NORMAL));
        on("ZxingScanActivity", () -> with("type", SCAN_TYPE.ALIPAY_SCAN, "amount", "25.00", "goodsDes", "茶叶钱"));
        on("BindCardpaypswdActivity", () -> with("paytype", "01", "orderId", "Q1", "from", 1));
        on("MyPartnerActivity", () -> with("data", "http://127.0.0.1/img/logo.png"));
        on("OrderDetailActivity", () -> with("data", x("productOrderId=PO2")));
        on("ProductOrderSureActivity", () -> {
            ProductOrderSureActivity.isBuyNow = false;
            StoreData.itemList = new ArrayList<>();
            // Each string is split on '|' after the seller fields are added. Parts such as
            // "specId=" and "shopLogo=" become empty values, giving two cart items with quantities
            // 1 and 2.
            for (String p : new String[]{"productId=P3|specId=|specDesc=|price=36800|quantity=1|name=紫砂茶壶|imgPath=http://127.0.0.1/img/p3.png",
                    "productId=P2|specId=G1|specDesc=罐装|price=12800|quantity=2|name=正山小种|imgPath=http://127.0.0.1/img/p2.png"}) {
                StoreData.itemList.add(x((Object[]) (p + "|sellerId=U2|shopTitle=李四茶庄|shopLogo=").split("\\|")));
            }
            StoreData.detailData = x("shopingAddrId=A1", "name=张三", "mobile=13800000001", "addr=浙江省 杭州市 西湖区文三路1号", "isCommon=0");
            return new Intent();
        });
        on("SelectSortManagementActivity", () -> with("data", product));
        on("SellVipDetailActivity", () -> with("data", x("customerId=U3", "customerName=王五", "mobile=13800000003", "memberType=1")));
        on("FeeTipActivity", () -> with("data", "PO2"));
        on("ShoppingQrfhActivity", () -> with("data", x("productOrderId=PO2", "status=20")));
        on("ShoppingQrshNewActivity", () -> {
            StoreData.summaryData = x("productOrderId=PO3", "name=王五", "mobile=13800000003", "deliveryAddr=北京市 朝阳区 建国路1号",
                    "expressName=顺丰速运", "expressNo=SF100", "expressCode=SF", "status=01");
            return new Intent();
        });
        on("ShoppingQrshNoGnActivity", () -> {
            StoreData.summaryData = x("productOrderId=PO4", "name=王五", "mobile=13800000003", "deliveryAddr=北京市 朝阳区 建国路1号",
                    "expressName=", "expressNo=", "expressCode=", "status=00");
            return new Intent();
        });
        on("StoreSettingActivity", () -> with("data", shop));
        // One registration per fragment tag, and each also sets the static shop data the screen
        // reads.
        for (String tag : new String[]{StoreSettingContentActivity.FRAGMENT_NAME, StoreSettingContentActivity.FRAGMENT_DESC, StoreSettingContentActivity.FRAGMENT_PHONE}) {
            on("StoreSettingContentActivity", () -> {
                StoreSettingContentActivity.data = shop;
                return with("data", shop, StoreSettingContentActivity.FRAGMENT_TAG, tag);
            });
        }
        on("ClipImageActivity", () -> with("path", photo, "fixedAspectRatio", true));
        // The gallery reads the static BitmapStore list, so it is cleared and given the one photo;
        // the test clears it again at the end.
        on("GalleryActivity", () -> {
            ImageItem item = new ImageItem();
            item.setPath(photo);
            BitmapStore.normalItems.clear();
            BitmapStore.normalItems.add(item);
            return with("position", "0", "ID", 0, "detail", false);
        });
        on("BigPictureActivity", () -> with("imagePath", photo, "no_pic_num", "no_pic_num"));
        on("PickPictureActivity", () -> with("selected_pic", 1, "class_name", SendCommentActivity.class.getName()));
        // The cropper's extras are set by their string keys; its output is written next to the
        // photo with ".crop.jpg" appended.
        on("UCropActivity", () -> new Intent().putExtra("com.yalantis.ucrop.InputUri", Uri.fromFile(new File(photo)))
                .putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(photo + ".crop.jpg"))));
        on("MultiImageSelectorActivity", () -> with("max_select_count", 1, "select_multi", false));
    }

    @Test
    public void everyScreenOfTheManifestOpensWithWhatItsCallersGive() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40x30 PNG whose path every picture screen in table() is given.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        table(photo.getPath());
        // U1's orders: the seeded shop orders and pay orders become the logged-in buyer's
        server.db.t("productorder").forEach(o -> o.put("buyerId", "U1"));
        server.db.t("payorder").forEach(o -> o.put("userId", "U1"));
        login("13800000001", "a123456");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
        List<String> failed = new ArrayList<>(), names = new ArrayList<>();
        ActivityInfo[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo a : all) {
            String name = a.name.substring(a.name.lastIndexOf('.') + 1);
            names.add(name);
            // Screens with no registered caller get a single empty Intent.
            for (Supplier<Intent> caller : callers.getOrDefault(name, Arrays.asList(Intent::new))) {
                try {
                    // The caller's intent is pointed at the manifest's full class name.
                    Intent i = caller.get().setClassName(app, a.name);
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity.class), i);
                    // setup() runs the screen through creation to resume and makes it visible.
                    Activity screen = c.setup().get();
                    // Waits until MessageCodec's pendingKeys is empty before the checks run.
                    waitUntil(MessageCodec.pendingKeys::isEmpty);
                    // A screen that finishes at once failed with what it was given.
                    assertTrue("finished at once", !screen.isFinishing());
                    // a callback entry without a window; a chooser that opens SelectActivity over the provinces of the assets
                    if (name.equals("ProvinceActivity")) assertTrue(((ArrayList<?>) shadowOf(screen).getNextStartedActivity().getSerializableExtra("data")).size() > 1);
                    else if (!name.equals("ShareEntryActivity")) assertTrue("no content view", ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
                    // Takes the screen down in order before the next one is built.
                    c.pause().stop().destroy();
                } catch (Throwable e) {
                    StringWriter w = new StringWriter();
                    e.printStackTrace(new PrintWriter(w));
                    // Drops the stack frames of android, org, java, jdk, sun and com.android
                    // packages and the "... n more" lines, so mostly the app's and the test's
                    // frames remain.
                    failed.add(name + ": " + w.toString().replaceAll("\n\tat (android|org|java|jdk|sun|com\\.android)[^\n]*", "").replaceAll("\n\t\\.\\.\\.[^\n]*", ""));
                }
            }
        }
        BitmapStore.normalItems.clear(); // as the next test finds it
        // Catches any name in table() that matches no manifest activity, since such an entry would
        // never run.
        assertTrue("not in the manifest: " + callers.keySet(), names.containsAll(callers.keySet()));
        // Reports the count and every failure together.
        assertTrue(failed.size() + " screens failed:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
