/*
 * Runs a camera scanning screen that decodes QR codes or one-dimensional barcodes, or a QR code in
 * a picked photo, and routes the decoded text by the SCAN_TYPE passed in the launching intent.
 * createViews reads the type and sets up the header and tips. onResume builds a fresh
 * CameraManager with decode formats, then opens the camera once the preview surface exists, either
 * directly or through surfaceCreated; onPause stops the CaptureHandler and closes the camera.
 * Decoded text comes in through handleDecode or onActivityResult and goes to onResultHandler.
 * Depending on the type it prompts and restarts the preview, returns the text to the caller, opens
 * QrPayActivity after a query, or creates an order and requests payment with the text as auth
 * code.
 */
package jy.telvaro.activity.qrcode;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.fragment.WeChat2DBarcodeFragment;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ScanPayTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.net.xmltools.MessageCodec;
import jy.telvaro.tools.CommonUtils;
import android.util.Base64;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.tools.zxing.ViewfinderView;
import jy.telvaro.tools.zxing.CaptureHandler;
import jy.telvaro.tools.zxing.DecodeFormatManager;
import jy.telvaro.tools.zxing.camera.CameraManager;
import jy.telvaro.tools.zxing.DecodeHintParser;
import jy.telvaro.tools.zxing.InactivityTimer;
import jy.telvaro.views.PromptDialog;
import jy.telvaro.views.clipimage.BitmapStore;

/**
 * The activity wrappers of the Zxing QR Code scanner
 */
public class ZxingScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * TYPE_TAG names the intent extra holding the SCAN_TYPE; AMOUNT_TAG and GOODS_TAG are read
     * only for the two *_SCAN types.
     */
    public final static String TYPE_TAG = "type";
    public final static String AMOUNT_TAG = "amount";
    public final static String GOODS_TAG = "goodsDes";

    /**
     * Passed to MediaPlayer.setVolume for both left and right channels, on MediaPlayer's 0 to 1
     * scale.
     */
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Vibration length in milliseconds, passed to Vibrator.vibrate.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * This class never assigns it; it is handed as it stands to PhotoPicker.showCropMenu when the
     * album button is tapped.
     */
    public File currentFileName = null;
    /**
     * Holds the first path from the photo picker's "select_result" list, set in onActivityResult.
     */
    String photo_path = "";
    /**
     * The current scan type
     */
    SCAN_TYPE type;

    /**
     * Filled from the launching extras only for *_SCAN types, and stays null if the extras bundle
     * is missing; createOrder sends amount converted to cents and desc as the product.
     */
    String amount, desc;

    ImageView returnImg;
    TextView rightTv;
    RelativeLayout rootView;
    TextView tip;
    TextView tip2;
    TextView title;
    /**
     * If the media is played
     */
    private boolean playBeep;
    /**
     * If the vibrate is on
     */
    private boolean vibrate;

    /**
     * Whether the preview surface exists
     */
    private boolean hasSurface;

    /**
     * The character set used for decoding
     */
    private String characterSet;

    /**
     * The current media player
     */
    private MediaPlayer mediaPlayer;

    /**
     * The inactivity timer
     */
    private InactivityTimer inactivityTimer;

    /**
     * The viewfinder overlay of the scanner
     */
    private ViewfinderView viewfinderView;

    /**
     * The QR code formats
     */
    private Collection<BarcodeFormat> decodeFormats;

    /**
     * The QR code hint maps
     */
    private Map<DecodeHintType, ?> decodeHints;

    /**
     * The scanned content, sent as the payment auth code
     */
    private String sourceUrl;

    /**
     * The decode handler
     */
    private CaptureHandler handler;

    /**
     * The camera manager
     */
    private CameraManager cameraManager;

    /**
     * The bitmap of the scan
     */
    Bitmap scanBitmap;

    /**
     * Rewinds the beep after it has played
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // When the beep has finished playing, rewind to queue up another one.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 生成交易
     */
    private void createOrder() {
        // The same cent value goes out as both the unit price and the order amount, which matches
        // the fixed quantity of 1.
        final int price = CommonUtils.toCents(amount);
        FormRequest request = new FormRequest();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("orderType", "07");
        requestParams.put("price", price);
        requestParams.put("account", TelvaRo.userData.getValue("mobile"));
        requestParams.put("quantity", 1);
        requestParams.put("orderAmt", price);
        requestParams.put("product", desc);
        requestParams.put("payBy", "30");
        requestParams.put("userId", TelvaRo.getLoginUserId());
        // On success the loading indicator is left for the payment step and control passes to
        // ScanPayTask; on failure it is dismissed here.
        request.post("CreateOrder", requestParams, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                ScanPayTask task = new ScanPayTask(xmlData);
                HashMap<String, Object> params = new HashMap<>();
                // The order id is also written to a static field of WeChat2DBarcodeFragment, so
                // that class can read it after this screen.
                WeChat2DBarcodeFragment.orderId = xmlData.getValue("orderId");
                params.put("orderId", xmlData.getValue("orderId"));
                params.put("orderAmt", xmlData.getValue("orderAmt"));
                // sourceUrl must already hold the scanned text; onResultHandler sets it just
                // before calling createOrder.
                params.put("authCode", sourceUrl);
                task.requestPayment(params, type);
            }

            @Override
            public void onFailed(XmlData xmlData, String err) {
                CommonUtils.dismissLoading();
                // A server response description takes precedence over the error string, and
                // nothing is prompted when both are blank.
                if (!CommonUtils.isBlank(xmlData)) {
                    err = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(err))
                    CommonUtils.showPrompt(err);
            }
        });
    }

    /**
     * Prepares the beep sound
     */
    private void initBeepSound() {
        // onResume calls this on every resume; the null check keeps a second player from being
        // built, and nothing is built when beeps are off.
        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys adjust the music stream, which the beep plays on,
            // while this screen is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // Dropping the player makes playBeepSoundAndVibrate skip the beep but still
                // vibrate.
                mediaPlayer = null;
            }
        }
    }

    /**
     * Init the camera scan
     *
     * @param surfaceHolder The holder on show
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // Either exception ends with a prompt and no CaptureHandler, so no frames are decoded
            // until a later resume opens the camera successfully.
            cameraManager.openDriver(surfaceHolder);
        } catch (IOException ioe) {
            CommonUtils.showPrompt("无法打开相机，请检查相机权限");
            return;
        } catch (RuntimeException e) {
            CommonUtils.showPrompt("无法打开相机，请检查相机权限");
            return;
        }
        // onPause nulls the handler, so each successful resume builds a new one bound to that
        // resume's CameraManager and decode settings.
        if (handler == null) {
            handler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
        }
    }

    /**
     * Handles the scanned content
     */
    private void onResultHandler(String url) {
        // Shown before branching; the branches below dismiss it either directly or in their
        // network callbacks.
        CommonUtils.showLoading();
        // An empty result, such as a photo with no readable QR code, prompts, and OK sends
        // restart_preview so the camera keeps scanning.
        if (TextUtils.isEmpty(url)) {
            final PromptDialog promptDialog = CommonUtils.showPrompt(CommonUtils.getStringRes(R.string.scan_no_content));
            promptDialog.setOkButton(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    promptDialog.dismiss();
                    if (handler != null) handler.sendEmptyMessage(R.id.restart_preview);
                }
            });
            CommonUtils.dismissLoading();
        } else {
            switch (type) {
                case NORMAL:
                    // s stays empty if Base64 decoding or decryption throws, which sends the text
                    // to the branch that shows the raw content.
                    String s = "";
                    try {
                        // Flag 0 is Base64.DEFAULT.
                        byte[] src = Base64.decode(url, 0);
                        byte[] bytes = MessageCodec.desDecryptBytes(src, "REPLACE_WITH_24_BYTE_KEY".getBytes());
                        s = new String(bytes, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Recognised content is pipe-separated, and its first field must be exactly
                    // "20" or "10" to reach a flow below.
                    if (s.contains("10|") || s.contains("20|")) {//自产二维码
                        final String arr[] = s.split("\\|");
                        // For "20" the fields are a user id, an amount and a description; for
                        // example "20|U1|5.00|tea" queries user U1 and forwards "5.00" and "tea".
                        if (arr[0].equals("20")) {//收款
                            // A code carrying the logged-in user's own id is rejected with a
                            // prompt, and scanning restarts after OK.
                            if (arr[1].equals(TelvaRo.getLoginUserId())) {
                                final PromptDialog promptDialog = CommonUtils.showPrompt(CommonUtils.getStringRes(R.string.scan_self_qr));
                                CommonUtils.dismissLoading();
                                promptDialog.setOkButton(null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        promptDialog.dismiss();
                                        if (handler != null) handler.sendEmptyMessage(R.id.restart_preview);
                                    }
                                });
                                return;
                            }
                            FormRequest request = new FormRequest();
                            HashMap<String, Object> requestParams = new HashMap<>();
                            requestParams.put("userId", arr[1]);
                            requestParams.put("appType", "02");
                            request.post("CustomerInfoQuery", requestParams, new BaseRequest.Callback() {
                                @Override
                                public void onComplete(XmlData xmlData) {
                                    CommonUtils.dismissLoading();
                                    // A new Intent replaces the inherited intent field and carries
                                    // the extras before preStartActivity opens QrPayActivity; this
                                    // screen then finishes.
                                    intent = new Intent();
                                    intent.putExtra("amount_tag", arr[2]);
                                    intent.putExtra("data", xmlData);
                                    intent.putExtra("desc", arr[3]);
                                    preStartActivity(QrPayActivity.class);
                                    finish();
                                }

                                @Override
                                public void onFailed(XmlData xmlData, String err) {
                                    CommonUtils.dismissLoading();
                                    if (!CommonUtils.isBlank(xmlData)) {
                                        err = xmlData.getRespDesc();
                                    }
                                    if (!CommonUtils.isBlank(err))
                                        CommonUtils.showPrompt(err);
                                }
                            });
                        } else if (arr[0].equals("10")) {
                            // For "10" the second field is an order id, looked up by qureyOrder.
                            qureyOrder(arr[1]);
                        }
                    } else {
                        // Content that is not recognised is shown as plain text, and scanning
                        // restarts after OK.
                        final PromptDialog resultPrompt = CommonUtils.showPrompt(url);
                        CommonUtils.dismissLoading();
                        resultPrompt.setOkButton(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resultPrompt.dismiss();
                                if (handler != null) handler.sendEmptyMessage(R.id.restart_preview);
                            }
                        });
                    }
                    break;
                case ALIPAY_CODE:
                // Both of these types leave the result unhandled here.
                case WECHAT_PAY_CODE:
                    break;
                case ALIPAY_SCAN:
                case WECHAT_PAY_SCAN:
                    // Kept so the CreateOrder callback can send it as authCode.
                    sourceUrl = url;
                    createOrder();
                    break;
                case EXPRESS:
                    CommonUtils.dismissLoading();
                    // EXPRESS reuses the launching intent to return the barcode text under "data"
                    // with RESULT_OK.
                    intent.putExtra("data", url);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Plays the beep and vibrates
     */
    private void playBeepSoundAndVibrate() {
        // mediaPlayer is null when the ringer mode was not normal at resume or when preparing the
        // sound failed.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            // onResume always sets vibrate to true, so every decode vibrates.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * 查询交易信息
     */
    private void qureyOrder(String orderId) {
        // Unlike the "20" flow, the amount shown next comes from the server's orderAmt, not from
        // the QR content.
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        request.post("QueryOrderInfo", params, new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData xmlData) {
                CommonUtils.dismissLoading();
                intent = new Intent();
                intent.putExtra("amount_tag", xmlData.getValue("orderAmt"));
                intent.putExtra("data", xmlData);
                preStartActivity(QrPayActivity.class);
                finish();
            }

            @Override
            public void onFailed(XmlData xmlData, String err) {
                CommonUtils.dismissLoading();
                if (!CommonUtils.isBlank(xmlData)) {
                    err = xmlData.getRespDesc();
                }
                if (!CommonUtils.isBlank(err))
                    CommonUtils.showPrompt(err);
            }
        });
    }

    @Override
    protected void createViews() {
        // The type extra is required: switching on a null enum below throws NullPointerException.
        type = (SCAN_TYPE) intent.getSerializableExtra(TYPE_TAG);
        // The header views are looked up inside the scan_title layout.
        rootView = getViewById(rootView, R.id.scan_title);
        returnImg = getViewById(rootView, returnImg, R.id.header_img_left);
        title = getViewById(rootView, title, R.id.header_tv_title);
        tip = getViewById(tip, R.id.scan_tip);
        tip2 = getViewById(tip, R.id.scan_tip_2);
        rightTv = getViewById(rightTv, R.id.header_tv_right);
        inactivityTimer = new InactivityTimer(this);
        // Default second tip; EXPRESS replaces it with its own wording.
        tip2.setText(getString(R.string.zxing_scan_tip_2, "二维码"));
        hasSurface = false;
        switch (type) {
            case NORMAL:
                title.setText(getString(R.string.scan));
                // Only NORMAL shows the right header text, which viewClick treats as the photo
                // album button.
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText("相册");
                rightTv.setTextColor(0xffff0000);
                break;
            case ALIPAY_CODE:
            case WECHAT_PAY_CODE:
                break;
            case EXPRESS:
                title.setText("扫描条形码");
                tip.setVisibility(View.GONE);
                tip2.setText(getString(R.string.zxing_scan_tip_2, "条形码"));
                break;
            case ALIPAY_SCAN:
            case WECHAT_PAY_SCAN:
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    amount = bundle.getString(AMOUNT_TAG);
                    desc = bundle.getString(GOODS_TAG);
                }
                if (type == SCAN_TYPE.ALIPAY_SCAN) {
                    tip.setText("扫描支付宝二维码进行收款");
                } else if (type == SCAN_TYPE.WECHAT_PAY_SCAN) {
                    tip.setText("扫描微信二维码进行收款");
                }
                title.setText(R.string.zxing_scan_title);
                break;
        }
        setClickListener(returnImg, rightTv);
    }

    /**
     * Redraws the viewfinder
     */
    public void drawViewfinder() {
        // Clears any result bitmap on the overlay so the live viewfinder shows again.
        viewfinderView.clearResultBitmap();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getHandler() {
        return handler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Handles a decoded result
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // Resets the inactivity timer and gives feedback first; only the decoded text goes on,
        // while the bitmap and scale factor are not read.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        onResultHandler(rawResult.getText());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the photo picker's result, and its first selected path is decoded; a
        // null decode becomes an empty string, which gives the no-content prompt.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> backResult = data.getStringArrayListExtra("select_result");
                    photo_path = backResult.get(0);
                    Result result = scanningImage(photo_path);
                    if (result != null) {
                        onResultHandler(result.getText());
                    } else {
                        onResultHandler("");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer and frees the beep player when the screen is destroyed.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped before the camera closes, so no decode runs against a
            // closed camera.
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewfinderView = getViewById(viewfinderView, R.id.viewfinder_view);
        // A new CameraManager is made on each resume; EXPRESS gets a fixed 600 by 320 framing area
        // and one-dimensional formats, and the other types get QR formats.
        cameraManager = new CameraManager(getApplication());
        // 选择识别码
        if (type == SCAN_TYPE.EXPRESS) {
            cameraManager.setManualFramingSize(600, 320);
            decodeFormats = DecodeFormatManager.ONE_D_FORMATS;
        } else {
            decodeFormats = DecodeFormatManager.QR_CODE_FORMATS;
        }
        viewfinderView.setCameraManager(cameraManager);
        TelvaRo.logDebug("" + viewfinderView.getY(), "" + viewfinderView.getHeight(), "" + viewfinderView.getMeasuredHeight());
        inactivityTimer.onResume();

        // Decode hints come from the launching intent and are used when initCamera builds the
        // handler.
        decodeHints = DecodeHintParser.decodeHints(intent);

        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // If the surface survived the pause, the camera opens at once; otherwise opening waits for
        // surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffer type is deprecated and ignored on newer platforms, and is set here
            // for older ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // A null character set leaves the decoder to its default.
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beeps only in normal ringer mode; silent and vibrate modes turn the beep off for this
        // resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_zxing_scan;
    }

    /**
     * scan the QR code
     *
     * @param picturePath The path of local QR code picture
     * @return The result of the picture
     */
    public Result scanningImage(String picturePath) {
        // Returns null for an empty path, an unreadable file, or an image with no decodable QR
        // code.
        if (TextUtils.isEmpty(picturePath)) {
            return null;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");

        // 获取图片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decodeFile call only fills outWidth and outHeight
        // and returns no bitmap.
        options.inJustDecodeBounds = true;
        scanBitmap = BitmapFactory.decodeFile(picturePath, options);
        options.inJustDecodeBounds = false;
        // The scale aims for about 200 pixels of height: a 1000 pixel tall image gives 5, and the
        // decoder may round that down to a power of two. An image under 200 pixels gives 0, which
        // is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(picturePath, options);
        if (scanBitmap == null) {
            return null;
        }

        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();
        // 求出图片内容的像素集合
        int[] pixels = new int[width * height];
        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        // HybridBinarizer turns the luminance values into black and white, and QRCodeReader
        // decodes only QR codes.
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Each of the three decode exceptions is printed and ends in the null return below.
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag keeps a repeated creation callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated before it opens the
        // camera.
        hasSurface = false;

    }

    @Override
    protected void viewClick(View v) {
        if (v == returnImg) {
            onBackPressed();
        } else if (v == rightTv) {
            // Stored bitmaps are recycled before the picker opens.
            BitmapStore.recycleAll();
            PhotoPicker.showCropMenu(currentFileName, "扫码本地二维码");
        }
    }

    /**
     * Chosen by the caller through TYPE_TAG; it sets the header text, the decode formats and what
     * onResultHandler does with the result.
     */
    public enum SCAN_TYPE {
        NORMAL, WECHAT_PAY_SCAN, WECHAT_PAY_CODE, ALIPAY_SCAN, ALIPAY_CODE, EXPRESS
    }
}
