/*
 * Lets the user write a comment and attach pictures, either picked from the gallery screen or
 * taken with the camera. The picture paths live in addCommentPostImgUrls, which is shared with the
 * grid adapter and usually ends with a placeholder entry (the add-icon resource id as a string)
 * that the grid treats as its add tile. selectImage opens a bottom sheet that starts the camera or
 * the picker for a result. onActivityResult merges the returned paths into the list, restores or
 * drops the placeholder, and refreshes the grid and the count label. sendMessage checks the text
 * length, switches to the sending state and passes lists with more than one entry to uploadImage.
 * While the back flag is set during sending, neither the back key nor an outside touch closes the
 * screen.
 */
package jy.telvaro.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jy.telvaro.R;
import jy.telvaro.tools.BitmapUtils;
import jy.telvaro.tools.KeyboardUtils;
import jy.telvaro.views.ActionSheetDialog;
import jy.telvaro.views.NoScrollGridView;
import jy.telvaro.views.pic.BigPictureActivity;
import jy.telvaro.views.pic.PickPictureActivity;
import jy.telvaro.views.pic.SelectedImageAdapter;

public class SendCommentActivity extends FragmentActivity {

    /**
     * Request code for the gallery picker; onActivityResult switches on it and on TAKE_PHOTO_CODE,
     * so the two values must differ.
     */
    public static final int PICK_CODE = 1;// 相册
    private final int TAKE_PHOTO_CODE = 2;// 照相

    /**
     * Filled from the launching intent's extras in init; they keep these empty defaults when the
     * intent has no extras, and a missing key there yields null.
     */
    private String id = "";
    private String commentId = "";
    private String healthId = "";
    private int commentType;//评论类型,是留言还是评论
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Picture paths in the order shown, normally followed by the placeholder entry; the same list
     * object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<String> addCommentPostImgUrls;// 评论的图片
    private SelectedImageAdapter addImageAdapter;
    /**
     * Absolute path the camera is asked to write to; set by takePicture and read when
     * TAKE_PHOTO_CODE returns, so a camera result without a prior takePicture call adds nothing.
     */
    private String TEMP_IMAGE;
    private String name;

    private EditText etSendpic;//文本
    private ImageView iv_sendpic;//图片
    private NoScrollGridView hlvAddCommentImg;
    private TextView tvAddImgCount;// 添加的数量
    private LinearLayout llAddImg;//图片

    private LinearLayout llLayout;
    private ImageView ivClose;
    private TextView tvResidueImage;
    private ImageView ivImage;

    private ProgressBar progressBar;
    private TextView btCommit;
    private LinearLayout llFavouriteComment;

    /**
     * True from sending() until sendFinish(); while it is true, onKeyDown and onTouchEvent keep
     * the screen open.
     */
    private boolean back;

    /**
     * Routes four views; tapping the text box calls showUploadImage, which brings the keyboard
     * back and hides the picture panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    cleanData();
                    break;

                case R.id.iv_sendpic:
                    selectImage();
                    break;

                case R.id.et_sendpic:
                    showUploadImage();
                    break;

                case R.id.bt_commit:
                    sendMessage();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before init, because init calls showUploadImage, which uses the views
        // found there.
        setContentView(R.layout.activity_send_comment);
        initView();
        init();
    }

    private void initView() {
        etSendpic = (EditText) findViewById(R.id.et_sendpic);
        etSendpic.setOnClickListener(clickListener);
        llAddImg = (LinearLayout) findViewById(R.id.ll_add_img);

        hlvAddCommentImg = (NoScrollGridView) findViewById(R.id.hlv_add_comment_img);
        hlvAddCommentImg.setNumColumns(4);
        hlvAddCommentImg.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_3));
        hlvAddCommentImg.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.margin_65));
        tvAddImgCount = (TextView) findViewById(R.id.tv_add_img_count);
        llLayout = (LinearLayout) findViewById(R.id.ll_layout);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(clickListener);
        tvResidueImage = (TextView) findViewById(R.id.tv_residue_image);
        ivImage = (ImageView) findViewById(R.id.iv_image);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btCommit = (TextView) findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(clickListener);
        llFavouriteComment = (LinearLayout) findViewById(R.id.include);
        iv_sendpic = (ImageView) findViewById(R.id.iv_sendpic);
        iv_sendpic.setOnClickListener(clickListener);


        /**
         * 录入图片-Gridview
         */
        hlvAddCommentImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                if (addCommentPostImgUrls == null || addCommentPostImgUrls.size() == 0) {//当选项为0时
                    return;
                }
                // Outside edit mode the last entry is the placeholder, so tapping it (or the only
                // entry, which is then the placeholder) opens the picture source sheet. Example:
                // with two photos plus the placeholder (size 3), position 2 adds pictures while
                // positions 0 and 1 fall through.
                if (!addImageAdapter.isEditMode() && (addCommentPostImgUrls.size() == 1 || position == addCommentPostImgUrls.size() - 1)) {//添加图片

                    selectImage();

                } else {
                    // Any tap the adapter does not consume (it returns false) shows the stored
                    // path at that position in BigPictureActivity.
                    if (!addImageAdapter.deleteIfSelected(position)) {
                        Intent intent = new Intent(mContext, BigPictureActivity.class);// 缩略图大图放大
                        Bundle bundle = new Bundle();
                        bundle.putString("imagePath", addCommentPostImgUrls.get(position));
                        bundle.putString("no_pic_num", "no_pic_num");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            }
        });

        /**
         * 长按事件:添加图片时
         */
        hlvAddCommentImg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter decides what a long press does; returning true marks the press as
                // consumed, so the grid does not also fire the item click.
                return addImageAdapter.toggleSelection(parent, view, position, id);
            }
        });
    }

    public interface CommentPostListener {

    }

    /**
     * Static, so it is shared by every instance and stays set after the activity finishes until it
     * is replaced.
     */
    private static CommentPostListener commentPostSuccess;

    public static void setCommentPostSuccess(CommentPostListener listener) {
        SendCommentActivity.commentPostSuccess = listener;
    }

    private void init() {

        mContext = this;
        // Without extras the ids keep their empty defaults and commentType stays 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            commentId = bundle.getString("commentId");
            commentType = bundle.getInt("commentType");
            name = bundle.getString("name");
            healthId = bundle.getString("healthId");
        }
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list starts with only the placeholder, the add-icon resource id stored as a string,
        // which the item click handler treats as the add tile.
        addCommentPostImgUrls = new ArrayList<>();
        addCommentPostImgUrls.add(String.valueOf(R.drawable.ziying_add));
        initImportData();

        // Runs before the adapter exists; with only the placeholder (size 1) it just shows the
        // keyboard and hides the picture panel.
        showUploadImage();
        addImageAdapter = new SelectedImageAdapter(mContext, addCommentPostImgUrls);
        hlvAddCommentImg.setAdapter(addImageAdapter);
    }

    /**
     * Returns true only for text of at least five characters; empty and shorter text both show the
     * same dialog. Example: "abcd" has length 4 and is rejected.
     */
    private boolean getContent(String content) {
        if (TextUtils.isEmpty(content)) {
            showDialog("内容至少5个字");
            return false;
        } else if (content.length() < 5) {
            showDialog("内容至少5个字");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Modal notice that cannot be cancelled by the back key or an outside touch; only the confirm
     * button closes it.
     */
    private void showDialog(String content) {
        final View mView = LayoutInflater.from(mContext).inflate(R.layout.balloon_view_dialog, null);
        final Dialog dialog = new ActionSheetDialog(mContext, Gravity.CENTER);
        dialog.setContentView(mView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView tvDialogContent = (TextView) mView.findViewById(R.id.tv_balloon_content);
        tvDialogContent.setText(content);
        Button btnSure = (Button) mView.findViewById(R.id.btn_confirm);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 发送信息
     */
    private void sendMessage() {
        // Trimmed, so leading and trailing spaces do not count toward the five-character minimum.
        String content = etSendpic.getText().toString().trim();
        if (!getContent(content)) {
            return;
        }
        showUploadImage();
        sending();

        // More than one entry means the list holds at least one picture besides the placeholder.
        if (addCommentPostImgUrls != null && addCommentPostImgUrls.size() > 1) {
            uploadImage();//有图片
        }
    }

    /**
     * Shows the progress bar and sets back, so the back key and outside touches can no longer
     * close the screen.
     */
    private void sending() {
        progressBar.setVisibility(View.VISIBLE);
        btCommit.setEnabled(true);
        back = true;
    }

    /**
     * Reverses sending(): hides the progress bar and clears back.
     */
    private void sendFinish() {
        progressBar.setVisibility(View.GONE);
        btCommit.setEnabled(false);
        back = false;
    }

    private void uploadImage() {

        // Copies the paths and, outside edit mode, drops the last entry, which is then the
        // placeholder, leaving only picture paths. Example: [a, b, add] becomes [a, b].
        final List<String> submitList = new ArrayList<>();
        if (addCommentPostImgUrls != null && addCommentPostImgUrls.size() > 1) {
            submitList.addAll(addCommentPostImgUrls);
            if (!addImageAdapter.isEditMode()) {
                submitList.remove(submitList.size() - 1);
            }
        }

    }

    private void commentPost(final String content) {
        etSendpic.getText().toString().trim();
    }

    private void commentToComment(final String content) {
        etSendpic.getText().toString().trim();
    }


    private void sendSuccess() {
    }


    /**
     * Returns to the single-placeholder state and hides the preview strip; the adapter's
     * selections are reset before the grid is redrawn.
     */
    private void cleanData() {

        addCommentPostImgUrls.clear();
        addCommentPostImgUrls.add(String.valueOf(R.drawable.ziying_add));
        llLayout.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);

        if (addImageAdapter != null) {
            addImageAdapter.resetSelections();
            addImageAdapter.notifyDataSetChanged();
        }
    }

    private void initImportData() {
    }

    /**
     * Hides the preview strip and the keyboard, shows the picture panel, then offers camera,
     * gallery or cancel in a bottom sheet; each button dismisses the sheet.
     */
    private void selectImage() {
        llLayout.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        KeyboardUtils.hideKeyboard(etSendpic);
        llAddImg.setVisibility(View.VISIBLE);

        final ActionSheetDialog dialog = new ActionSheetDialog(mContext, Gravity.BOTTOM);
        View picView = inflater.inflate(R.layout.pick_picture_menu, null);
        dialog.setContentView(picView);
        dialog.show();

        picView.findViewById(R.id.btn_take_photo).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        takePicture();
                        dialog.dismiss();
                    }
                });
        picView.findViewById(R.id.bnt_pick_photo).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PickPictureActivity.class);
                        // The picker receives the current entry count, placeholder included.
                        intent.putExtra("selected_pic", addCommentPostImgUrls.size());
                        intent.putExtra("class_name", SendCommentActivity.class.getName());
                        SendCommentActivity.this.startActivityForResult(intent, PICK_CODE);
                        dialog.dismiss();
                    }
                });
        picView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void takePicture() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Photos go to a TelvaRo/Picture folder on external storage. The time-stamped file name
            // keeps each shot distinct.
            File imagepath = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/TelvaRo/Picture/");
            if (!imagepath.exists()) {
                imagepath.mkdirs();// 创建照片的存储目录
            }
            TEMP_IMAGE = imagepath.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpeg";
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // With EXTRA_OUTPUT the camera app writes the full image to this file URI, and
            // onActivityResult reads it through TEMP_IMAGE.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_IMAGE)));
            startActivityForResult(intent, TAKE_PHOTO_CODE);
        } else {
            Toast.makeText(mContext, "您还没有安装SD卡无法进行图片上传功能，请确保已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches from picture-panel mode back to text mode: keyboard up and panel hidden. When
     * pictures exist (size > 1), the preview strip shows the count from getUpdateNum and the first
     * picture decoded from its path.
     */
    private void showUploadImage() {
        KeyboardUtils.showKeyboard(etSendpic);
        llAddImg.setVisibility(View.GONE);
        if (addCommentPostImgUrls.size() > 1) {
            llLayout.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            tvResidueImage.setText(String.format(mContext.getResources().getString(R.string.upload_num_image), getUpdateNum()));
            Bitmap bitmap = BitmapUtils.decodeFile(addCommentPostImgUrls.get(0));
            ivImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Counts pictures by leaving out the placeholder while the list has fewer than ten entries; at
     * ten or more the whole size is returned. Example: [a, b, add] gives 2, and a ten-entry list
     * gives 10.
     */
    private int getUpdateNum() {
        return addCommentPostImgUrls.size() < 10 ? (addCommentPostImgUrls.size() - 1)
                : addCommentPostImgUrls.size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored entirely, including the count label and the
        // super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_CODE:
                    if (null != intent) {
                        Bundle bundle = intent.getExtras();
                        if (null != bundle) {
                            ArrayList<String> resultList = bundle.getStringArrayList("selected_path");
                            if (resultList == null) {
                                return;
                            }
                            // Ten entries means the list is already at its limit, so the new
                            // selection is dropped with a notice.
                            if (addCommentPostImgUrls.size() == 10) {
                                Toast.makeText(mContext, "最多一次可上传9张图片", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The placeholder is removed before appending so that it stays last.
                            // It is added back only while the list has fewer than ten entries;
                            // otherwise edit mode is turned on. Example: [a, add] plus [b, c]
                            // becomes [a, b, c, add].
                            addCommentPostImgUrls.remove(addCommentPostImgUrls.size() - 1);
                            for (String path : resultList) {
                                addCommentPostImgUrls.add(path);
                            }
                            if (addCommentPostImgUrls.size() < 10) {
                                addCommentPostImgUrls.add(String.valueOf(R.drawable.ziying_add));
                                if (addImageAdapter != null) addImageAdapter.setEditMode(false);
                            } else {
                                if (addImageAdapter != null) addImageAdapter.setEditMode(true);
                            }
                            if (addImageAdapter != null) {
                                addImageAdapter.resetSelections();
                                addImageAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                    // Reached when the result has no intent or no extras; it returns without
                    // touching the count label.
                    return;
                case TAKE_PHOTO_CODE:
                    if (TEMP_IMAGE != null) {
                        // Rebuilds the list without its last entry and appends the photo path,
                        // giving the same placeholder-last layout as the picker branch.
                        List<String> tempAddCommentPostImgUrls = new ArrayList<String>();
                        tempAddCommentPostImgUrls.addAll(addCommentPostImgUrls);
                        addCommentPostImgUrls.clear();
                        for (int i = 0; i < tempAddCommentPostImgUrls.size() - 1; i++) {
                            addCommentPostImgUrls.add(tempAddCommentPostImgUrls.get(i));
                        }

                        addCommentPostImgUrls.add(TEMP_IMAGE);
                        if (addCommentPostImgUrls.size() < 10) {
                            addCommentPostImgUrls.add(String.valueOf(R.drawable.ziying_add));
                            if (addImageAdapter != null) addImageAdapter.setEditMode(false);
                        } else {
                            if (addImageAdapter != null) {
                                addImageAdapter.setEditMode(true);
                                Toast.makeText(mContext, "最多一次可上传9张图片", Toast.LENGTH_LONG).show();
                            }
                        }
                        if (addImageAdapter != null) {
                            addImageAdapter.resetSelections();
                            addImageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    break;
            }

            // The label shows ten minus getUpdateNum; two pictures plus the placeholder shows 8.
            tvAddImgCount.setText(String.format(mContext.getResources().getString(R.string.add_num_image), 10 - getUpdateNum()));
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    /**
     * Only a press that starts outside llFavouriteComment counts; moves and releases are ignored.
     */
    private boolean shouldClosedOnTouch(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN
                && llFavouriteComment != null
                && isOutOfBounds(event);
    }

    /**
     * Compares the event position with the view's on-screen rectangle, and points on the border
     * count as outside. Example: a view at (0, 100) sized 300x200 treats y = 100 and y = 300 as
     * outside.
     */
    private boolean isOutOfBounds(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int[] location = new int[2];
        llFavouriteComment.getLocationOnScreen(location);// 获取视图给定的坐标
        final int width = llFavouriteComment.getWidth();
        final int height = llFavouriteComment.getHeight();
        final int lowPx_x= location[0];
        final int upPx_x = location[0] + width;

        final int lowPx_y = location[1];
        final int upPx_y = location[1] + height;

        return (x <= lowPx_x || y <= lowPx_y || x >= upPx_x || y >= upPx_y);
    }

    private void Exit() {
        KeyboardUtils.hideKeyboard(etSendpic);
        this.finish();
    }

    /**
     * Always reports the touch as handled; the screen closes only when no send is in progress.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldClosedOnTouch(event) && !back) {
            Exit();
        }
        return true;
    }

    /**
     * Returning true consumes every key, so the back key never reaches the default handling; it
     * closes the screen only while back is false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!back) {
                Exit();
            }
        }
        return true;
    }

}
