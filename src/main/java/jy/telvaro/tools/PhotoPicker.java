/*
 * Shows bottom action sheets for choosing images, starts the camera and the cropper, and maps
 * activity results back to a file path. Every entry point casts TelvaRo.appContext to an Activity,
 * so it must hold the current Activity when called. Gallery picks use request code 1 and camera
 * captures use request code 2. The caller's onActivityResult passes the code and intent to
 * resultPath, while the static activity and captureFile fields carry state between a menu call and
 * the later result or clip step.
 */
package jy.telvaro.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.clipimage.ClipImageActivity;
import jy.telvaro.views.clipimage.PhotoIntents;

import me.nereo.multi_image_selector.MultiImageSelector;

public class PhotoPicker {
    /**
     * Set by each menu call and read by startClipImage, so one of the menus must have been shown
     * first.
     */
    private static Activity activity;
    /** 最近一次拍照的文件, 拍照返回(请求码2)后调用方从这里读取 */
    public static File captureFile;

    public static void showPickMenu(final int selectNum, String title) {
        // Throws ClassCastException unless the app context currently holds an Activity.
        activity = (Activity) TelvaRo.appContext;
        final ActionSheetDialog actionSheet = new ActionSheetDialog(activity, Gravity.BOTTOM);
        // 设置你的操作事项
        View layoutInflater = LayoutInflater.from(TelvaRo.appContext).inflate(
                R.layout.pick_picture_menu, null);
        actionSheet.setContentView(layoutInflater);
        actionSheet.show();

        TextView sheetTitle = (TextView) layoutInflater.findViewById(R.id.title_sheet);
        sheetTitle.setText(title);

        View btnCancel = layoutInflater.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionSheet.dismiss();
            }
        });
        View btnTakePhoto = layoutInflater.findViewById(R.id.btn_take_photo);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionSheet.dismiss();
            }
        });
        View btnPickPhoto = layoutInflater.findViewById(R.id.bnt_pick_photo);
        btnPickPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                actionSheet.dismiss();
                // Opens the multi-image selector without its own camera tile, allowing up to
                // selectNum images and starting from an empty selection; results come back under
                // request code 1.
                MultiImageSelector
                .create(TelvaRo.appContext)
                .showCamera(false)
                .count(selectNum)
                .multi()
                .origin(new ArrayList<String>())
                .start(activity, 1);
            }
        });
    }

    public static void startCameraCapture(File imgFile) {
        File docPicDir = new File(TelvaRo.storageDir);
        String SDState = Environment.getExternalStorageState();
        // Capture starts only when external storage is mounted; otherwise a toast is shown and
        // captureFile keeps its previous value.
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            if (!docPicDir.exists()) {
                docPicDir.mkdirs();
            }
            // The name is storageDir followed directly by the current time in milliseconds, with
            // no separator added. storageDir therefore needs a trailing separator for the file to
            // land in the created directory. The passed file is replaced, and the new one is kept
            // in captureFile for resultPath.
            captureFile = imgFile = new File(TelvaRo.storageDir+ System.currentTimeMillis());
            Uri imageUri = Uri.fromFile(imgFile);


            Intent intent = PhotoIntents.capture(imageUri);
            ((Activity) TelvaRo.appContext).startActivityForResult(intent, 2);
        } else {
            Toast.makeText(TelvaRo.appContext, "无SDK或者存储空间已满", Toast.LENGTH_LONG).show();
        }
    }

    public static void showCropMenu(final File imgFile, String title) {
        activity = (Activity) TelvaRo.appContext;
        final ActionSheetDialog actionSheet = new ActionSheetDialog(activity, Gravity.BOTTOM);
        // 设置你的操作事项
        View layoutInflater = LayoutInflater.from(TelvaRo.appContext).inflate(
                R.layout.pick_picture_menu, null);
        actionSheet.setContentView(layoutInflater);
        actionSheet.show();

        TextView sheetTitle = (TextView) layoutInflater.findViewById(R.id.title_sheet);
        sheetTitle.setText(title);

        View btnTakePhoto = layoutInflater.findViewById(R.id.btn_take_photo);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture starts before the sheet is dismissed; the photo returns under
                // request code 2.
                startCameraCapture(imgFile);
                actionSheet.dismiss();
            }
        });
        View btnPickPhoto = layoutInflater.findViewById(R.id.bnt_pick_photo);
        btnPickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSheet.dismiss();
                // Single-image pick, started on the app context's Activity rather than the stored
                // field; returns under request code 1.
                MultiImageSelector
                .create(TelvaRo.appContext)
                .showCamera(false)
                .count(1)
                .start((Activity)TelvaRo.appContext, 1);
            }
        });
        View btnCancel = layoutInflater.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionSheet.dismiss();
            }
        });

    }

    /** The file a pick (request code 1, first of its "select_result") or a camera capture (2) came back with. */
    public static String resultPath(int requestCode, Intent data) {
        // For code 2 this assumes a capture has set captureFile. For any other code it assumes
        // data carries a non-empty list. Otherwise it throws.
        return requestCode == 2 ? captureFile.getPath() : data.getStringArrayListExtra("select_result").get(0);
    }

    public static void startClipImage(String path, boolean fixedAspectRatio){
        // Relies on the activity stored by the last menu call; the value 6 is passed to
        // ClipImageActivity unchanged.
        ClipImageActivity.startActivity(activity, path, 6, fixedAspectRatio);
    }
}
