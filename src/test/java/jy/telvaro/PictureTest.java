/*
 * Robolectric tests for the app's picture flows: camera capture, album picks, clip and crop
 * shapes, shop-cover upload, post pictures and selection limits. Native graphics mode gives
 * Bitmaps real pixels, and the Pictures shadow makes MediaStore decode the actual file. With both,
 * sizes can be checked after clipping and upload. photo() writes a solid JPEG for each case. The
 * camera is played by copying a photo to the path in the capture intent, and QrTest.pick and
 * QrTest.album supply album photos. result() runs a screen started for a result and hands its
 * result back to the caller.
 */
package jy.telvaro;

import static jy.telvaro.AccountTest.dialog;
import static jy.telvaro.AccountTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jy.telvaro.activity.AddSelfProductActivity;
import jy.telvaro.activity.StoreActivity;
import jy.telvaro.activity.shop.SendCommentActivity;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.ClipImageActivity;
import jy.telvaro.views.clipimage.GalleryActivity;
import jy.telvaro.views.pic.BigPictureActivity;
import jy.telvaro.views.pic.HackyViewPager;
import jy.telvaro.views.pic.PickPictureActivity;

/** Picture jobs. The camera app is the test writing its photo where the capture intent asks; the album is QrTest's. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureTest.Pictures.class)
public class PictureTest extends AppTest {

    /** MediaStore reads the picture itself (Robolectric's own answers a blank 100×100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class Pictures {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // Opens the URI's content through the resolver and decodes it. The try block closes
            // the stream, and decodeStream returns null if the bytes are not an image.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A w×h photo. */
    File photo(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid color at JPEG quality 90; the nanoTime in the name gives each call its own file,
        // so several photos in one test do not overwrite each other.
        b.eraseColor(0xff336699);
        File file = new File(app.getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** 李四 (U2, a merchant) adding a product. */
    AddSelfProductActivity addProduct() {
        login("13800000002", "a123456");
        // Clears the queue so started() and nextStarted() see only what the product screen starts.
        shadowOf(app).clearNextStartedActivities();
        return open(new Intent(app, AddSelfProductActivity.class));
    }

    /** The screen the caller started for its result, run by the step, its result handed back. */
    Activity result(Activity caller, Class<?> screen, java.util.function.Consumer<Activity> step) {
        // The caller must already have started this screen; step must make it set its result
        // before the result is read.
        Intent asked = started(this, screen);
        Activity a = open(asked);
        step.accept(a);
        // Delivers the screen's result code and intent to the caller's onActivityResult, as the
        // system would when the screen finishes.
        shadowOf(caller).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        return a;
    }

    @Test
    public void aCameraPhotoIsClippedIntoTheCoversPreviewedAndDeleted() throws Exception {
        AddSelfProductActivity add = addProduct();
        AdapterView<?> covers = add.findViewById(R.id.nogv_add_cover);
        // Item 0 of the empty cover grid asks for a picture source.
        covers.performItemClick(null, 0, 0);
        click(dialog(this, "上传商品图片").findViewById(R.id.btn_take_photo));
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Plays the camera app by writing a photo to the path in EXTRA_OUTPUT; Files.copy fails if
        // that file already exists.
        Files.copy(photo(800, 600).toPath(), Paths.get(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with no data, as the photo is already at the path the caller chose.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        result(add, ClipImageActivity.class, clip -> click(clip.findViewById(R.id.clip_ok)));
        Bitmap cover = BitmapStore.normalItems.get(0).loadBitmap();
        int w = TelvaRo.getScreenWidth();
        // The clip keeps 4:3 at the screen's width with integer division, for example 480 wide
        // gives 480x360.
        assertEquals(w + "x" + w * 3 / 4, cover.getWidth() + "x" + cover.getHeight());
        assertEquals(2, covers.getAdapter().getCount());
        covers.performItemClick(null, 0, 0);
        // Deleting in the gallery empties the stored covers, and the grid goes from 2 items back
        // to 1.
        result(add, GalleryActivity.class, g -> click(g.findViewById(R.id.gallery_delete)));
        assertTrue(BitmapStore.normalItems.isEmpty());
        assertEquals(1, covers.getAdapter().getCount());
    }

    @Test
    public void aNewShopCoverIsCroppedUploadedKeptAndSaved() throws Exception {
        login("13800000002", "a123456");
        shadowOf(app).clearNextStartedActivities();
        // The data extra selects the shop's own tab, where the cover can be changed.
        StoreActivity store = open(new Intent(app, StoreActivity.class).putExtra("data", R.id.store_mine_rb));
        click(store.findViewById(R.id.store_mine_change_bg));
        click(dialog(this, "更换店铺封面").findViewById(R.id.bnt_pick_photo));
        QrTest.pick(this, store, photo(900, 900));
        result(store, com.yalantis.ucrop.UCropActivity.class,
                crop -> click(((android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)));
        Map<String, String> shop = server.db.find("shop", "userId", "U2");
        // Polls the shop row until the upload has set a background.
        waitUntil(() -> !shop.get("background").isEmpty());
        Map<String, String> image = server.db.find("image", "userId", "U2");
        // The background is the server's address plus the key of the stored image.
        assertEquals(server.url() + image.get("key"), shop.get("background"));
        byte[] kept = Base64.getDecoder().decode(image.get("data"));
        Bitmap sent = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // The uploaded cover is 16:9 at the screen's width, for example 1080 wide gives 1080x607,
        // since 9720 / 16 is truncated.
        assertEquals(TelvaRo.getScreenWidth() + "x" + TelvaRo.getScreenWidth() * 9 / 16, sent.getWidth() + "x" + sent.getHeight());
        // Fetching the background URL returns as many bytes as the server stored.
        assertEquals(kept.length, new java.net.URL(shop.get("background")).openConnection().getContentLength());
        // a photo that does not reach the storage leaves the cover as it was
        System.setProperty("telvaro.uploadUrl", deadAddress());
        click(store.findViewById(R.id.store_mine_change_bg));
        click(dialog(this, "更换店铺封面").findViewById(R.id.bnt_pick_photo));
        QrTest.pick(this, store, photo(900, 900));
        result(store, com.yalantis.ucrop.UCropActivity.class,
                crop -> click(((android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)));
        // A failed upload ends in a prompt dialog, and the background keeps the earlier image.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof jy.telvaro.views.PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(server.url() + image.get("key"), shop.get("background"));
    }

    @Test
    public void picturesChosenForAPostComeBackAndOpenFullScreen() throws Exception {
        AddSelfProductActivity add = addProduct();
        click(add.findViewById(R.id.hlv_add_comment_img));
        org.robolectric.android.controller.ActivityController<SendCommentActivity> screen =
                org.robolectric.Robolectric.buildActivity(SendCommentActivity.class, started(this, SendCommentActivity.class)).setup();
        // the screen is recreated while the camera is open: the photo's path went with the old one
        click(screen.get().findViewById(R.id.iv_sendpic));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo));
        Intent capture = nextStarted();
        SendCommentActivity post = screen.recreate().get();
        // The result reaches the new instance, and the photo still comes back as one picture.
        shadowOf(post).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, ((AdapterView<?>) post.findViewById(R.id.hlv_add_comment_img)).getAdapter().getCount());
        QrTest.album(photo(400, 300), photo(300, 400), photo(200, 200));
        click(post.findViewById(R.id.iv_sendpic));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bnt_pick_photo));
        result(post, PickPictureActivity.class, picker -> {
            AdapterView<?> albums = picker.findViewById(R.id.lv_photo_album);
            waitUntil(() -> albums.getAdapter().getCount() == 1);
            albums.performItemClick(null, 0, 0);
            AdapterView<?> photos = picker.findViewById(R.id.gv_photo);
            photos.performItemClick(null, 0, 0);
            // Picks the first and third of the album's three photos, and the send button counts 2.
            photos.performItemClick(null, 2, 2);
            assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.bt_selected_send)).getText().toString());
            click(picker.findViewById(R.id.bt_selected_send));
        });
        AdapterView<?> chosen = post.findViewById(R.id.hlv_add_comment_img);
        assertEquals(3, chosen.getAdapter().getCount());
        assertEquals("还可添加8张", ((TextView) post.findViewById(R.id.tv_add_img_count)).getText().toString());
        // Tapping a chosen picture opens it full screen, in a pager of that one picture.
        chosen.performItemClick(null, 1, 1);
        BigPictureActivity big = open(started(this, BigPictureActivity.class));
        HackyViewPager pager = big.findViewById(R.id.hvp_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
    }

    @Test
    public void theCountsAndCropShapesAreTheScreens() throws Exception {
        AddSelfProductActivity add = addProduct();
        // details: up to 10 from the album, kept as 100×100 thumbnails, no crop
        AdapterView<?> details = add.findViewById(R.id.nogv_add_detail);
        details.performItemClick(null, 0, 0);
        click(dialog(this, "上传商品详情图片").findViewById(R.id.bnt_pick_photo));
        // Details allow up to 10 album photos at a time.
        assertEquals(10, shadowOf(app).peekNextStartedActivity().getIntExtra("max_select_count", 0));
        QrTest.pick(this, add, photo(400, 300), photo(300, 400), photo(500, 500));
        assertEquals(3, BitmapStore.detailItems.size());
        // Detail pictures are kept as 100-pixel-high thumbnails, here the 300x400 one.
        assertEquals(100, BitmapStore.detailItems.get(1).loadBitmap().getHeight());
        details.performItemClick(null, 3, 3);
        click(dialog(this, "上传商品详情图片").findViewById(R.id.bnt_pick_photo));
        // With 3 details kept, item 3 opens the picker for the remaining 10 - 3 = 7.
        assertEquals(7, shadowOf(app).peekNextStartedActivity().getIntExtra("max_select_count", 0));
        // Drops the unused picker request so started() finds the crop screen next.
        shadowOf(app).clearNextStartedActivities();
        // a cover from the album: a square crop, at most the screen's width
        ((AdapterView<?>) add.findViewById(R.id.nogv_add_cover)).performItemClick(null, 0, 0);
        click(dialog(this, "上传商品图片").findViewById(R.id.bnt_pick_photo));
        QrTest.pick(this, add, photo(900, 600));
        Intent crop = started(this, com.yalantis.ucrop.UCropActivity.class);
        // A square crop: the X to Y aspect ratio is 1, and the width is capped at the screen's
        // width.
        assertEquals(1f, crop.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0) / crop.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0), 0);
        assertEquals(TelvaRo.getScreenWidth(), crop.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0));
        // a post takes 9 pictures at most
        click(add.findViewById(R.id.hlv_add_comment_img));
        SendCommentActivity post = open(started(this, SendCommentActivity.class));
        File[] ten = new File[10];
        for (int i = 0; i < 10; i++) ten[i] = photo(50, 50);
        QrTest.album(ten);
        click(post.findViewById(R.id.iv_sendpic));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bnt_pick_photo));
        PickPictureActivity picker = open(started(this, PickPictureActivity.class));
        AdapterView<?> albums = picker.findViewById(R.id.lv_photo_album);
        waitUntil(() -> albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        // Selects all 10 photos, one over the 9 a post allows.
        for (int i = 0; i < 10; i++) ((AdapterView<?>) picker.findViewById(R.id.gv_photo)).performItemClick(null, i, i);
        click(picker.findViewById(R.id.bt_selected_send));
        assertEquals("最多一次可上传9张图片", ShadowToast.getTextOfLatestToast());
        // Sending over the limit shows a toast and keeps the picker open.
        assertFalse(picker.isFinishing());
    }
}
