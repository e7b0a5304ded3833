/*
 * Drives the app's QR flows end to end under Robolectric: paying another user from a scanned
 * receive code, paying an order code picked from the album, showing one's own receive code, and
 * collecting by scanning the payer or by showing a code. Each test logs in through home(), reaches
 * a screen from the home header menu or through collect() on the cashier keypad, then opens each
 * screen the app starts with started() and open(). Results are checked in the server's payorder
 * table and balances. scan() feeds the scanner a camera frame built from a zxing-encoded code, and
 * decode() reads drawn codes back with zxing, so both directions go through the real decoder.
 * backCamera() runs before each test and registers the camera the scanner opens.
 */
package jy.telvaro;

import static jy.telvaro.AccountTest.dialog;
import static jy.telvaro.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import jy.telvaro.activity.MainActivity;
import jy.telvaro.activity.OrderInfoActivity;
import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.mine.CashActivity;
import jy.telvaro.activity.qrcode.Ali_Wx_QrPayActivity;
import jy.telvaro.activity.qrcode.CheckStandActivity;
import jy.telvaro.activity.qrcode.QrPayActivity;
import jy.telvaro.activity.qrcode.ZxingCodeActivity;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.fragment.HomeFragment;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.zxing.camera.CameraManager;
import jy.telvaro.tools.zxing.camera.open.OpenCamera;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** QR code jobs. The phone has a back camera turned 90° (Robolectric's) and plays its beep; zxing decodes for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureTest.Pictures.class)
public class QrTest extends AppTest {
    /**
     * DES key whose bytes own() encrypts with and myReceiveCodeReadsBackAsMeAndTheAmount decrypts
     * with, so codes made here read the same as the app's own.
     */
    static final String KEY = "REPLACE_WITH_24_BYTE_KEY";

    @Before
    public void backCamera() {
        // Camera 0 is back-facing and mounted at 90 degrees; scan() depends on this and lays each
        // frame out a quarter turn from upright.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Gives every media source info (duration 200, no preparation delay), so setting up the
        // beep finds media info for its source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
    }

    /** Logged in, the home tab of the main screen. */
    HomeFragment home(String mobile) {
        login(mobile, "a123456");
        // Drops the screens started during login, so that nextStarted() returns the MainActivity
        // that launch() starts.
        shadowOf(app).clearNextStartedActivities();
        launch();
        MainActivity main = open(nextStarted());
        ((RadioGroup) main.findViewById(R.id.home_bottom_rg)).check(R.id.main_home_rb);
        // The fragment is looked up by tag only after the home tab is checked.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
    }

    /** The home header's menu item tapped: the screen it opens. */
    Intent menu(HomeFragment home, int item) {
        // The popup opens from the header's left image, and the item is then looked up inside that
        // popup's own content view.
        click(home.getView().findViewById(R.id.home_header).findViewById(R.id.header_img_left));
        click(home.popupWindow.getContentView().findViewById(item));
        // The popup closes once an item is chosen, so every call reopens it from the header;
        // theHomeHeaderIconOpensTheTransferScanAndCollectMenu calls this three times on one
        // fragment.
        return nextStarted();
    }

    /** The app's own code of a text: DES as ZxingCodeActivity makes it. */
    static String own(String text) {
        // Returns the encrypted text as a string; myReceiveCodeReadsBackAsMeAndTheAmount shows
        // that string is Base64, decoded with flag 0 before decryption.
        return MessageCodec.desEncryptToString(text, KEY.getBytes());
    }

    /** The camera sees the text's QR code in the middle of a white view: the preview surface comes up and one frame is taken. */
    static void scan(ZxingScanActivity scanner, String text) throws Exception {
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Runs surfaceCreated on every callback registered on the fake holder, as a real surface
        // would when it appears; the camera field is read only after this.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        // CameraManager keeps an OpenCamera in its private camera field; reflection reaches the
        // Camera whose shadow takes the frame.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = ((OpenCamera) f.get(scanner.getCameraManager())).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height; // the sensor's frame lies on its side: the upright view is h wide, w high
        // The code is asked for as a square half the upright width. With w=640 and h=480 that is
        // 240x240, giving left=(480-240)/2=120 and top=(640-240)/2=200. The offsets use the
        // matrix's own size because the writer can return a larger matrix than asked.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h / 2, h / 2);
        int left = (h - qr.getWidth()) / 2, top = (w - qr.getHeight()) / 2;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; only the luma
        // plane is filled, and the chroma half stays zero.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The upright column is h-1-y and the upright row is x, which turns the sensor
                // frame a quarter turn; subtracting left and top gives module coordinates. Trace:
                // x=200, y=359 gives col=480-1-359-120=0 and row=0, the code's top-left module.
                int col = h - 1 - y - left, row = x - top;
                // Pixels outside the matrix are light; the bounds are tested before qr.get so it
                // is never asked for a point outside the matrix.
                boolean dark = col >= 0 && row >= 0 && col < qr.getWidth() && row < qr.getHeight() && qr.get(col, row);
                // 16 and 235 are the video-range luma values for black and white.
                nv21[x + y * w] = (byte) (dark ? 16 : 235);
            }
        }
        // Delivers this one frame to the preview callback set on the camera; nothing in this
        // method retries if it doesn't decode.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** A picture file of the text's QR code, as the album holds it. */
    File picture(String text) throws Exception {
        // Drawn with the app's own bitmap maker, so the album file matches what the app would
        // draw.
        Bitmap bitmap = jy.telvaro.tools.zxing.BarcodeBitmapMaker.createQrCode(text, true, 400);
        // The nanoTime suffix gives each call its own file, so several pictures can be listed at
        // once.
        File file = new File(app.getCacheDir(), "album" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The phone's pictures as MediaStore lists them (one album). */
    public static class Album extends ContentProvider {
        /**
         * Static and shared by every Album instance; album() clears and refills it before each
         * registration.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and order, and always returns these five
            // columns.
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_id", "_display_name", "bucket_display_name", "bucket_id"});
            // One row per path with _id counting from 1 and the display name taken from the file.
            // Every row is in bucket "Camera" with id "1", so the selector sees a single album.
            for (int i = 0; i < paths.size(); i++) c.addRow(new Object[]{paths.get(i), i + 1, new File(paths.get(i)).getName(), "Camera", "1"});
            return c;
        }

        /**
         * Returning true marks the provider as loaded; the write operations change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The phone's pictures are these files; Robolectric's MediaStore is the Album provider. */
    static void album(File... files) {
        // Cleared first, so paths from an earlier call don't show up again.
        Album.paths.clear();
        for (File f : files) Album.paths.add(f.getPath());
        // Registers a new Album under MediaStore's authority, so MediaStore queries are answered
        // from paths.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
    }

    /** The album stand-in, started for the caller, shows the phone's pictures; these are chosen and the result goes back. */
    static void pick(AppTest t, Activity caller, File... files) {
        album(files);
        // receiveResult below finds the caller's request code through this same intent.
        Intent asked = started(t, MultiImageSelectorActivity.class);
        Activity selector = t.open(asked);
        // The first child of the content frame is the selector's layout. Its child 1 is the list,
        // and its child 0 is the control tapped to finish.
        ViewGroup root = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks rows 0 to n-1, one per file, with no row view passed.
        for (int i = 0; i < files.length; i++) ((ListView) root.getChildAt(1)).performItemClick(null, i, i);
        t.click(root.getChildAt(0));
        // Hands the selector's result code and data back to the caller as its activity result.
        shadowOf(caller).receiveResult(asked, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** The text of the QR code an image view shows, read back with zxing. */
    static String decode(ImageView view) throws Exception {
        // The view must hold a BitmapDrawable; any other drawable throws ClassCastException here.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // zxing throws when it finds no code, and that fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** Taps OK on the prompt that shows the text. */
    void ok(String text) {
        // One of the prompt's layouts has two buttons and the other has one; the OK of the
        // two-button layout is used only when it is shown.
        android.app.Dialog d = dialog(this, text);
        View two = d.findViewById(R.id.prompt_dialog_ok);
        click(two.isShown() ? two : d.findViewById(R.id.prompt_dialog_ok_one));
    }

    static String text(Activity a, int id) {
        // The view with that id must be a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The cashier's keypad: the amount keys, the description, then the pay-type key. */
    CheckStandActivity collect(String keys, String desc, int payType) {
        // Always the cashier of 13800000001, which myReceiveCodeReadsBackAsMeAndTheAmount shows is
        // U1.
        CheckStandActivity stand = open(menu(home("13800000001"), R.id.menu_collection));
        int[] digits = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};
        // Each character indexes the digit keys by k - '0', so keys must be digits only; a '.'
        // would index -2 and throw. An empty string taps no key and leaves the amount empty.
        for (char k : keys.toCharArray()) click(stand.findViewById(digits[k - '0']));
        ((TextView) stand.findViewById(R.id.input_info)).setText(desc);
        // The pay-type key is tapped last; it starts the collection with what was entered, or
        // shows why it can't.
        click(stand.findViewById(payType));
        return stand;
    }

    /** Pays the cashier's order from 张三's balance (pay password, debit card, SMS code), as CartTest does. */
    void payFromBalance(PaymentActivity pay) {
        // A fresh CartTest shares this test's server and app, so its payment steps act on the same
        // orders and balances.
        CartTest cart = new CartTest();
        cart.server = server;
        cart.app = app;
        cart.shows(pay, "余额");
        cart.payWithCode(pay, "01", "123456", true);
    }

    @Test
    public void theHomeHeaderIconOpensTheTransferScanAndCollectMenu() {
        HomeFragment home = home("13800000001");
        // The first call also checks that the popup is closed once an item is chosen.
        Intent scan = menu(home, R.id.menu_scan);
        assertEquals(ZxingScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ZxingScanActivity.SCAN_TYPE.NORMAL, scan.getSerializableExtra("type"));
        assertFalse(home.popupWindow.isShowing());
        assertEquals(CheckStandActivity.class.getName(), menu(home, R.id.menu_collection).getComponent().getClassName());
        assertEquals(CashActivity.class.getName(), menu(home, R.id.menu_transfer).getComponent().getClassName());
    }

    @Test
    public void scanningSomeonesReceiveCodePaysThemFromTheBalance() throws Exception {
        ZxingScanActivity scanner = open(menu(home("13800000001"), R.id.menu_scan));
        // U1 scans U2's receive code for 1234, which the pay screen shows as 12.34.
        scan(scanner, own("20|U2|1234|茶叶"));
        QrPayActivity qrPay = open(started(this, QrPayActivity.class));
        // The scanner finishes once the code has been read and the pay screen started.
        assertTrue(scanner.isFinishing());
        assertEquals("**四", text(qrPay, R.id.qr_pay_name));
        assertEquals("12.34", text(qrPay, R.id.qr_pay_amount));
        click(qrPay.findViewById(R.id.qr_pay));
        PaymentActivity pay = open(started(this, PaymentActivity.class));
        // The order is found by the number the payment screen shows; its account is the payee's
        // mobile.
        Map<String, String> order = server.db.find("payorder", "orderId", text(pay, R.id.order_describe_number));
        assertEquals("06", order.get("orderType"));
        assertEquals("13800000002", order.get("account"));
        payFromBalance(pay);
        OrderInfoActivity info = open(started(this, OrderInfoActivity.class));
        assertEquals("交易成功", text(info, R.id.order_info_paystatus));
        // 100000-1234=98766 and 50000+1234=51234: exactly the scanned amount moves from U1 to U2.
        assertEquals(100000 - 1234, server.db.balance("U1"));
        assertEquals(50000 + 1234, server.db.balance("U2"));
    }

    @Test
    public void anOrderCodeFromTheAlbumIsPaidForItsOwner() throws Exception {
        ZxingScanActivity scanner = open(menu(home("13800000001"), R.id.menu_scan));
        // The header's right text opens the source dialog; its pick-photo button takes the album
        // route instead of the camera.
        click(scanner.findViewById(R.id.header_tv_right));
        click(dialog(this, "扫码本地二维码").findViewById(R.id.bnt_pick_photo));
        // The album returns a picture of order Q1's code to the scanner.
        pick(this, scanner, picture(own("10|Q1")));
        QrPayActivity qrPay = open(started(this, QrPayActivity.class));
        assertEquals("为TA付款", text(qrPay, R.id.qr_pay));
        // 25.00 is Q1's amount, so 2500 moves: U1 ends at 97500 and U2 at 52500.
        assertEquals("25.00", text(qrPay, R.id.qr_pay_amount));
        click(qrPay.findViewById(R.id.qr_pay));
        payFromBalance(open(started(this, PaymentActivity.class)));
        open(started(this, OrderInfoActivity.class));
        // After payment Q1 is stored with status "03".
        assertEquals("03", server.db.find("payorder", "orderId", "Q1").get("status"));
        assertEquals(100000 - 2500, server.db.balance("U1"));
        assertEquals(50000 + 2500, server.db.balance("U2"));
    }

    @Test
    public void myReceiveCodeReadsBackAsMeAndTheAmount() throws Exception {
        CheckStandActivity stand = collect("1234", "茶叶", R.id.input_paytype_telvaro);
        ZxingCodeActivity code = open(started(this, ZxingCodeActivity.class));
        // Base64 decode with flag 0, DES decrypt with KEY's bytes, then UTF-8. This gives "20",
        // the collector's id, the keyed amount and the description, the same layout the scanning
        // tests build with own().
        String text = new String(MessageCodec.desDecryptBytes(android.util.Base64.decode(decode(code.findViewById(R.id.zxing_image)), 0), KEY.getBytes()), "UTF-8");
        assertEquals("20|U1|1234|茶叶", text);
        // The cashier stays open behind the code screen.
        assertFalse(stand.isFinishing());
    }

    @Test
    public void collectingByScanningThePayersCodeLeavesTheCollectionUnpaid() throws Exception {
        collect("1234", "茶叶", R.id.input_paytype_aliscan);
        ZxingScanActivity scanner = open(started(this, ZxingScanActivity.class));
        // Raw digits, not passed through own(): the scanned text is stored as the order's authCode
        // unchanged.
        scan(scanner, "284712345678901234");
        OrderInfoActivity info = open(started(this, OrderInfoActivity.class));
        assertEquals("未支付", text(info, R.id.order_info_paystatus));
        Map<String, String> order = server.db.find("payorder", "orderId", text(info, R.id.order_info_payordernum));
        assertEquals("07", order.get("orderType"));
        assertEquals("30", order.get("payBy"));
        assertEquals("1234", order.get("amount"));
        assertEquals("284712345678901234", order.get("authCode"));
        assertEquals("08", order.get("payType"));
        // U1's balance is unchanged because the collection is still unpaid.
        assertEquals(100000, server.db.balance("U1"));
    }

    @Test
    public void collectingByShowingACodeCarriesTheReceiptPhotoAndQueriesTheOrder() throws Exception {
        CheckStandActivity stand = collect("1234", "茶叶", R.id.img_reason);
        // Tapping the photo area asks for a receipt photo; take-photo starts a capture intent.
        click(dialog(this, "上传收款凭证").findViewById(R.id.btn_take_photo));
        Intent capture = nextStarted();
        // Writes a PNG at the capture's output path as a camera would; Files.copy throws if that
        // file already exists.
        java.nio.file.Files.copy(picture("收据").toPath(), new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        // Returns OK with no data, because the output file carries the photo.
        shadowOf(stand).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = started(this, com.yalantis.ucrop.UCropActivity.class);
        Activity cropper = open(crop);
        // Taps the first child of the cropper's layout, and its result goes back to the cashier
        // below.
        click(((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
        shadowOf(stand).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(stand.findViewById(R.id.input_paytype_wechat_code));
        Ali_Wx_QrPayActivity qr = open(started(this, Ali_Wx_QrPayActivity.class));
        // At this point the only type-07 order is this collection; the code drawn on screen must
        // equal its codeUrl.
        Map<String, String> order = server.db.where("payorder", o -> "07".equals(o.get("orderType"))).get(0);
        assertEquals(order.get("codeUrl"), decode(qr.findViewById(R.id.image_2dcode)));
        // The product field is the description, a '|' and a key; a non-empty download of that key
        // from the server shows the photo was uploaded.
        String key = order.get("product").substring("茶叶|".length());
        assertTrue(key, new URL(server.url() + key).openConnection().getContentLength() > 0);
        click(qr.findViewById(R.id.wx_order_query));
        OrderInfoActivity info = open(started(this, OrderInfoActivity.class));
        assertEquals("未支付", text(info, R.id.order_info_paystatus));
        assertEquals("07", order.get("payType"));
        // back on the cashier the photo is drawn again, and a second collection uploads it too
        android.app.Instrumentation back = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming the cashier, and idling 100, must leave its photo bitmap
        // usable.
        back.callActivityOnPause(stand);
        back.callActivityOnResume(stand);
        idleFor(100);
        assertFalse(((BitmapDrawable) ((ImageView) stand.findViewById(R.id.img_reason)).getDrawable()).getBitmap().isRecycled());
        click(stand.findViewById(R.id.input_paytype_wechat_code));
        // The second order is polled for rather than read at once.
        waitUntil(() -> server.db.where("payorder", o -> "07".equals(o.get("orderType"))).size() == 2);
        assertTrue(server.db.where("payorder", o -> "07".equals(o.get("orderType"))).get(1).get("product").startsWith("茶叶|"));
    }

    @Test
    public void theScannerTakesOnlyOthersCodesOfTheAppAndShowsAnyOtherText() throws Exception {
        HomeFragment home = home("13800000001");
        ZxingScanActivity scanner = open(menu(home, R.id.menu_scan));
        // A code naming U1, the logged-in user, is refused with a prompt.
        scan(scanner, own("20|U1|100|自己"));
        ok("不能扫描自己的二维码");
        // Text not made by own() is shown as-is in a prompt.
        scan(scanner, "http://example.com/hello");
        ok("http://example.com/hello");
        // U9 names no user.
        scan(scanner, own("20|U9|100|谁"));
        dialog(this, "用户不存在");
        // Q1 is marked "03" before its code is scanned by a new scanner. The pay screen still
        // opens, and the refusal comes when pay is tapped.
        server.db.find("payorder", "orderId", "Q1").put("status", "03");
        scan(open(menu(home, R.id.menu_scan)), own("10|Q1"));
        click(open(started(this, QrPayActivity.class)).findViewById(R.id.qr_pay));
        dialog(this, "该订单已支付或已关闭");
    }

    @Test
    public void collectingNeedsTheRightARealNameADescriptionAndAnAmount() {
        // Each collect() logs in again and reopens the cashier after the user's row is changed.
        server.db.find("user", "userId", "U1").put("collectedFlag", "0");
        collect("1", "茶叶", R.id.input_paytype_aliscan);
        dialog(this, "您目前没有收款权限！");
        server.db.find("user", "userId", "U1").put("collectedFlag", "1");
        server.db.find("user", "userId", "U1").put("status", "0");
        collect("1", "茶叶", R.id.input_paytype_wechat_code);
        dialog(this, "未实名认证用户，请进行实名认证");
        // Status "2" passes the real-name check, leaving the description and then the amount to be
        // refused in turn.
        server.db.find("user", "userId", "U1").put("status", "2");
        collect("1", "", R.id.input_paytype_wechat_code);
        assertEquals("请输入收款说明", ShadowToast.getTextOfLatestToast());
        collect("", "茶叶", R.id.input_paytype_wechat_code);
        assertEquals("请输入正确的收款金额", ShadowToast.getTextOfLatestToast());
        // None of the four refused attempts created a collection order.
        assertTrue(server.db.where("payorder", o -> "07".equals(o.get("orderType"))).isEmpty());
    }
}
