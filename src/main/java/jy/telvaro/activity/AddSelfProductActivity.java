/*
 * Lets a seller create a new product, or edit an existing one passed in as XmlData, by filling in
 * title, price, stock, commissions, categories and two image grids. Cover and detail images live
 * in BitmapStore's static normalItems and detailItems lists, which the two adapters render and
 * which camera, picker, crop and gallery results add to. Submitting validates the form, then
 * uploads the images one at a time through ImageUploadTask and re-enters sendData when done. The
 * shared index field tracks that upload chain: 0 means nothing uploaded yet. Once images are
 * uploaded, the form goes to ProductUpload or ProductUpdate.
 */
package jy.telvaro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.shop.SelectSortManagementActivity;
import jy.telvaro.activity.shop.SendCommentActivity;
import jy.telvaro.activity.shop.ShoppingFbNewsBqActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.BitmapUtils;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;
import jy.telvaro.tools.PhotoPicker;
import jy.telvaro.views.HashtagWatcher;
import jy.telvaro.views.NoScrollGridView;
import jy.telvaro.views.clipimage.BitmapStore;
import jy.telvaro.views.clipimage.GalleryActivity;
import jy.telvaro.views.clipimage.ImageItem;

import org.json.JSONObject;

public class AddSelfProductActivity extends BaseActivity {

	private EditText et_01;
	private EditText et_02;
	private EditText et_03;
	private EditText et_04;
	private EditText et_05;
	private EditText et_06;
	private EditText et_07;
	TextView tv_01;
	TextView tv_02;
	TextView tv_03;
    RelativeLayout titleRoot;
    TextView title;
    ImageView returnImg;
    private TextView textView;
	private NoScrollGridView nogv_add_cover;
	private NoScrollGridView nogv_add_detail;
	
	private Context mContext;
	
	/**
	 * Request codes for the tag picker, the custom category picker and the category picker;
	 * onActivityResult also handles the literal codes 1, 2 and 6 and UCrop's crop code.
	 */
	private final int GET_TAG = 3;
	private final int REQUEST_CODE_SORT = 4;
	private final int REQUEST_CODE_GOOD = 5;
	private String goodsPhotoPath = "";

	private LinearLayout linearLayout;
	private ImageView imageView;
	
	/**
	 * Tells which grid the pending pick, crop or gallery result belongs to, and which list the
	 * upload chain is walking. Set by grid clicks and by picUpload.
	 */
	private boolean isDetail = false;
	public static final String DATA_KEY = "data";
	private XmlData xmlData;
	/**
	 * Passed to PhotoPicker.showCropMenu when adding a cover. Nothing in this class assigns it.
	 */
	public File currentFileName = null;
	private CoverImageAdapter adapter;
	private DetailImageAdapter adapterDetail;
	/**
	 * Current hashtag text. sendData strips it from the title prefix and sends it as "tag". It is
	 * replaced by HashtagWatcher callbacks and by the tag picker result.
	 */
	private String biaoqian = "faasd";
	/**
	 * True when no XmlData extra was passed in. It selects ProductUpload or ProductUpdate and
	 * decides whether the form is prefilled.
	 */
	private boolean isAddProduct=true;
	/**
	 * Upload keys for cover and detail images, filled in grid order by the upload chain. Every
	 * failure path clears both so that a retry starts over.
	 */
	private ArrayList<String> imgList=new ArrayList<String>();
	private ArrayList<String> imgDetailList=new ArrayList<String>();

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_add_self_product;
	}

	/**
	 * Clears the shared image store before finishing, so the next session's grids do not show this
	 * session's images.
	 */
	private void closeActvity(){
		BitmapStore.recycleAll();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActvity();
	}

	@Override
	protected void createViews() {
		// BitmapStore is static, so it is cleared before the adapters first read their counts.
		BitmapStore.recycleAll();
        mContext = this;
        titleRoot = getViewById(titleRoot, R.id.add_self_title);
        titleRoot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
        title = getViewById(titleRoot, title, R.id.header_tv_title);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        returnImg.setImageResource(R.drawable.shop_nav_arrow);
        title.setTextColor(ContextCompat.getColor(mContext, R.color.white));
		et_01 = getViewById(et_01, R.id.et_01);
		et_01.addTextChangedListener(new HashtagWatcher(et_01) {
			@Override
			public void onHashtagChanged(String hashtag, int index) {
				// Keeps the caret inside the text when the watcher reports an index past the end.
				// It also updates the "n/50" title length counter.
				biaoqian = hashtag;
				int i = index;
				if (index >= et_01.getText().toString().length()) {
					i = et_01.getText().toString().length();
				}
				et_01.setSelection(i);
				tv_03.setText(et_01.getText().toString().length() + "/50");
			}
		});
		// A serialized product in the "data" extra switches the screen into edit mode. Without
		// one, an empty XmlData collects the category choices.
		xmlData = (XmlData) this.getIntent().getSerializableExtra(DATA_KEY);
		if (xmlData == null) {
			xmlData = new XmlData();
			isAddProduct=true;
			title.setText(R.string.add_product_title);
		}else{
			isAddProduct=false;
			TextView submitButton = getViewById(textView, R.id.addself_btn);
			submitButton.setText("提交");
			submitButton.setCompoundDrawables(null, null,null,null);
			title.setText(R.string.add_product_up_title);
		}
		tv_01 = getViewById(tv_01, R.id.tv_01);
		tv_02 = getViewById(tv_02, R.id.tv_02);
		tv_03 = getViewById(tv_03, R.id.tv_03);
		et_02 = getViewById(et_02, R.id.et_02);
		et_03 = getViewById(et_03, R.id.et_03);
		et_04 = getViewById(et_04, R.id.et_04);
		et_05 = getViewById(et_05, R.id.et_05);
		et_06 = getViewById(et_06, R.id.et_06);
		// Postage is fixed at 0 and cannot be edited. sendData still reads it from this field.
		et_06.setText("0");
		et_06.setEnabled(false);
		et_07 = getViewById(et_07, R.id.et_07);
		// Limits both commission fields to at most two decimal places while typing.
		et_04.addTextChangedListener(new PriceTextWatcher(et_04));
		et_05.addTextChangedListener(new PriceTextWatcher(et_05));
		
		//初始化_图片GRIDVIEW   正本
		nogv_add_cover = getViewById(nogv_add_cover, R.id.nogv_add_cover);
		// Five cover columns match the adapter's cover limit of 5.
		nogv_add_cover.setNumColumns(5);
		nogv_add_cover.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_3));
		nogv_add_cover.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.margin_65));
		adapter = new CoverImageAdapter(this, 5);
		adapter.refreshCover();
		nogv_add_cover.setAdapter(adapter);
		nogv_add_cover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) {
				isDetail = false;
				// Tapping the trailing cell, whose position equals the item count, adds a cover
				// through the crop menu. Any other cell opens GalleryActivity with its position
				// and detail=false, answered under request code 6.
				if (position == BitmapStore.normalItems.size()) {
					PhotoPicker.showCropMenu(
							currentFileName, "上传商品图片");
				} else {
					Intent intent = new Intent(TelvaRo.appContext,
							GalleryActivity.class);
					intent.putExtra("position", "" + position);
					intent.putExtra("ID", position);
					intent.putExtra("detail", false);
					startActivityForResult(intent, 6);
				}
			}
		});
		
		
		//初始化_图片GRIDVIEW    详情
		nogv_add_detail = getViewById(nogv_add_detail, R.id.nogv_add_detail);
		nogv_add_detail.setNumColumns(5);
		nogv_add_detail.setSquareLayout(true);
		nogv_add_detail.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.margin_3));
		nogv_add_detail.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.margin_65));
		// Detail grid allows up to 10 images.
		adapterDetail = new DetailImageAdapter(this, 10);
		adapterDetail.refreshDetail();
		nogv_add_detail.setAdapter(adapterDetail);
		nogv_add_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) {
				isDetail = true;
				if (position == BitmapStore.detailItems.size()) {
					// Asks for only the remaining room. With 7 detail images, the picker allows 3
					// more.
					PhotoPicker.showPickMenu(
							10 - (BitmapStore.detailItems.size()), "上传商品详情图片");
				} else {
					Intent intent = new Intent(TelvaRo.appContext,
							GalleryActivity.class);
					intent.putExtra("position", "" + position);
					intent.putExtra("ID", position);
					intent.putExtra("detail", true);
					startActivityForResult(intent, 6);
				}
			}
		});
		setClickListener(returnImg,
                getViewById(textView, R.id.hlv_add_comment_img),
                getViewById(textView, R.id.btn_01),
                getViewById(textView, R.id.btn_03),
                getViewById(linearLayout, R.id.btn_05),
                getViewById(linearLayout, R.id.btn_04),
				getViewById(linearLayout, R.id.btn_06));
		// Edit mode fills the form only after every view and adapter exists, because refreshData
		// writes to them.
		if (!isAddProduct) {
			refreshData();
		}
	}

	@Override
	protected void viewClick(View v) {
		// btn_05 submits and btn_04 picks the custom category, passing xmlData. btn_06 picks the
		// product category and btn_01 picks a tag. Each picker's answer is handled in
		// onActivityResult.
		switch (v.getId()) {
			case R.id.header_img_left:
				closeActvity();
				break;
			case R.id.hlv_add_comment_img:
				preStartActivity(SendCommentActivity.class);
				break;
			case R.id.btn_01:
				startActivityForResult(new Intent(TelvaRo.appContext, ShoppingFbNewsBqActivity.class), GET_TAG);
				break;
			case R.id.btn_03:
				Intent intent03 = new Intent();
				intent03.putExtra("url", AgreementActivity.AGREEMENT_TYPE.RETAIL_INFO);
				preStartActivity(AgreementActivity.class,intent03);
				break;
			case R.id.btn_05:
				sendData();
				break;
			case R.id.btn_04:
				Intent intent = new Intent(TelvaRo.appContext,SelectSortManagementActivity.class);
				intent.putExtra(DATA_KEY, xmlData);
				startActivityForResult(intent, REQUEST_CODE_SORT);
				break;
			case R.id.btn_06:
				Intent intent1 = new Intent(TelvaRo.appContext,TempActivity.class);
				intent1.putExtra("type", TempActivity.TYPE.HOME_TYPE);
				startActivityForResult(intent1, REQUEST_CODE_GOOD);
				break;
			default:
				break;
		}
	}

	private void refreshData() {
		et_01.setText(xmlData.getValue("name"));
		// Price arrives as an integer string, and dividing by 100 turns 1990 into 19.9 before
		// formatDecimal. Commissions go through formatCentsToYuan instead.
		double price =Double.valueOf(getIntString(xmlData.getValue("price")))/100;
		et_02.setText(CommonUtils.formatDecimal(price));
		et_03.setText(getIntString(xmlData.getValue("stock")));
		et_04.setText(CommonUtils.formatCentsToYuan(xmlData.getValue("commission1st")));
		et_05.setText(CommonUtils.formatCentsToYuan(xmlData.getValue("commission2nd")));
		et_07.setText(xmlData.getValue("productDesc"));
		// List 0 of the product holds cover images and list 1 holds detail images. Each becomes an
		// ImageItem with a path only and no bitmap, which picUpload later treats as already
		// uploaded.
		if (xmlData.getListData().get(0) != null) {
			BitmapStore.normalItems.clear();
			for (XmlData xd : xmlData.getListData().get(0).getListData()) {
				ImageItem item = new ImageItem();
				item.setPath(xd.getValue("imgPath"));
				BitmapStore.normalItems.add(item);
			}
			adapter.refreshCover();
		}
		if (xmlData.getListData().get(1) != null) {
			BitmapStore.detailItems.clear();
			for (XmlData xd : xmlData.getListData().get(1).getListData()) {
				ImageItem item = new ImageItem();
				item.setPath(xd.getValue("imgPath"));
				BitmapStore.detailItems.add(item);
			}
			adapterDetail.refreshDetail();
		}
		String typename=xmlData.getValue("cateGoryName");
		tv_01.setText(typename);
		String customizeName = xmlData.getValue("customizeName");
		// Shows a default label when the product has no custom category name.
		tv_02.setText(TextUtils.isEmpty(customizeName) ?"默认分类":customizeName);
	}

	/**
	 * Truncates anything past two decimals. "12.345" has its dot at 2, so characters from index 5
	 * are deleted, leaving "12.34". The setText call fires the watcher again, but then the
	 * fraction is only two digits long and nothing changes.
	 */
	public class PriceTextWatcher implements TextWatcher {

		EditText editText;

		public PriceTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = editText.getText().toString();
			int posDot = temp.indexOf(".");
			if (posDot != -1) {
				// 有小数点只取后两位
				if (temp.substring(posDot + 1).length() > 2) {
					s.delete(posDot + 3, temp.length());
					editText.setText(s);
					editText.setSelection(s.length());
				}
			}
		}

	}

	/**
	 * Uploads one bitmap. It shows loading, JPEG-compresses in the background with isDetail passed
	 * to BitmapUtils, then on the UI thread asks the server for a key and token before putting the
	 * bytes to cloud storage.
	 */
	class ImageUploadTask extends AsyncTask<Bitmap, Integer, byte[]> {
		@Override
		protected void onPreExecute() {
			CommonUtils.showLoading();
		}
		@Override
		protected byte[] doInBackground(Bitmap... params) {
			return compress(params);
		}

		@Override
		protected void onPostExecute(byte[] bytebuf) {
			upload(bytebuf);
		}

		protected byte[] compress(Bitmap... params) {
			return BitmapUtils.compressToJpeg(params[0],isDetail);
		}
		protected void upload(final byte[] bytebuf) {
			FormRequest request = new FormRequest();
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userId", TelvaRo.getLoginUserId());
			// ImageUpload answers with the storage key ("imgPath") and upload token that the
			// following put needs.
			request.post("ImageUpload", params, new BaseRequest.Callback() {
				@Override
				public void onComplete(XmlData data) {
					// 上传地址: 系统属性 telvaro.uploadUrl 可改; 由系统解析, 不经 happy-dns
					ServiceAddress up = new ServiceAddress(System.getProperty("telvaro.uploadUrl", "http://upload.qiniu.com"));
					// The same address serves as both zones of the upload Zone.
					UploadManager manager = new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).dns(null).build());
					String key = data.getValue("imgPath");
					String token = data.getValue("token");
					manager.put(bytebuf, key, token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key,ResponseInfo response, JSONObject resp) {
									// A failed put resets the chain, so the next submit re-uploads
									// every image from the first.
									if (response == null || !response.isOK()) {
										imgList.clear();
										imgDetailList.clear();
										index = 0;
										CommonUtils.dismissLoading();
										CommonUtils.showPrompt("图片上传失败，请重试");
										return;
									}
									// index now counts finished images in the current grid.
									// Reaching the grid's size ends that grid: covers move on to
									// details with index reset to 0, or go straight to sendData if
									// there are none. Otherwise the next image in the same grid is
									// uploaded.
									index ++;
									if(!isDetail){
										if(index == BitmapStore.normalItems.size()){
											imgList.add(key);
											if (BitmapStore.detailItems.size()>0) {
												index = 0;
												picUpload(true);
											}else{
												sendData();
											}
										}else{
											imgList.add(key);
											picUpload(false);
										}
									}else{
										// When the last detail image is done, index stays
										// non-zero, so the sendData call skips the upload step and
										// posts the form.
										if(index == BitmapStore.detailItems.size()){
											imgDetailList.add(key);
											sendData();
										}else{
											imgDetailList.add(key);
											picUpload(true);
										}
									}
								}
							}, null);
				}
				
				@Override
				public void onFailed(XmlData data, String errorMsg) {
					imgList.clear();
					imgDetailList.clear();
					index = 0;
					CommonUtils.dismissLoading();
					if (!CommonUtils.isBlank(data)) {errorMsg = data.getRespDesc();}
					if (!CommonUtils.isBlank(errorMsg)) {CommonUtils.showPrompt(errorMsg);}
				}
			});
		}
	}
	
	/**
	 * Position within the grid currently being uploaded. sendData reads 0 as "upload not started",
	 * so every failure path resets it.
	 */
	int index = 0;
	/**
	 * Uploads the image at index in the grid chosen by is. An item with no in-memory bitmap came
	 * from the server, so its key is taken from its path without uploading, and the chain advances
	 * synchronously by recursion.
	 */
	private void picUpload(boolean is){
		isDetail = is;
		 CommonUtils.showLoading();
		 if(!isDetail){
			 ImageItem item = BitmapStore.normalItems.get(index);
			 if (item.loadBitmap() == null) {
				 String picPath = item.getPath();
				 if(!TextUtils.isEmpty(picPath)){
					 index++;
					 if(index >= BitmapStore.normalItems.size()){
						 // The stored key is everything after the first "com/" in the path, so a
						 // path whose first "com/" is followed by "p/1.jpg" gives "p/1.jpg".
						 String data = picPath.substring(picPath.indexOf("com/")+4);
						 imgList.add(data);
						 if (BitmapStore.detailItems.size()>0) {
							 index = 0;
							 picUpload(true);
						 }else{
							 sendData();
						 }
					 }else{
						 String data = picPath.substring(picPath.indexOf("com/")+4);
						 imgList.add(data);
						 picUpload(false);
					 }
				 }
			 } else {
				 // Local images are decoded at full size from their file path. The task's
				 // completion handler advances the chain.
				 new ImageUploadTask().execute(BitmapFactory.decodeFile(item.getPath()));
			 }
		 }else{
			 ImageItem item = BitmapStore.detailItems.get(index);
			 if (item.loadBitmap() == null) {
				 String picPath = item.getPath();
				 if(!TextUtils.isEmpty(picPath)){
					 index++;
					 if(index >= BitmapStore.detailItems.size()){
						 String data = picPath.substring(picPath.indexOf("com/")+4);
						 imgDetailList.add(data);
						 sendData();
					 }else{
						 String data = picPath.substring(picPath.indexOf("com/")+4);
						 imgDetailList.add(data);
						 picUpload(true);
					 }
				 }
			 } else {
				 new ImageUploadTask().execute(BitmapFactory.decodeFile(item.getPath()));
			 }
		 } 
	}

    /**
     * 发送信息
     */
    private void sendData(){
		//标题和特点
		String name = et_01.getText().toString();
		// The two-character minimum is checked on the raw text, before the "#tag#" prefix is
		// stripped.
		if(TextUtils.isEmpty(name)){ showToast("请输入商品标题"); return;}
		if(name.length() < 2){showToast("商品标题或特点不能低于2个字符");return;}
		// The title "#B#shoe" with tag "B" becomes "shoe". A title that is only the prefix becomes
		// blank and is rejected by the next check.
		if(!CommonUtils.isBlank(biaoqian) && name.startsWith("#"+biaoqian+"#")){name = name.substring(biaoqian.length()+2);}
		if(CommonUtils.isBlank(name)) {showToast("商品标题不能只包含特点");return;}

		//商品信息
		String intro = et_07.getText().toString();

		//商品金额
		String money = et_02.getText().toString().trim();
		if (TextUtils.isEmpty(money)){showToast("请输入商品价格");return;}
		// Price must give a non-zero toCents result below 10000000.
		if(CommonUtils.toCents(money) == 0){showToast("价格不能低于0.01元");return;}
		if(CommonUtils.toCents(money) >= 10000000){showToast("价格不能高于10万元");return;}

		//发布商品库存
		String count = et_03.getText().toString();
		if (TextUtils.isEmpty(count)) {showToast("请输入商品数量");return;}
		// Stock text parsed to 0 is rejected.
		if (Integer.valueOf(count) == 0) {showToast("发布商品库存数量不能低于1");return;}

		//商品分类
		String categoryId = xmlData.getValue("categoryId");
		// categoryId and customizeId exist only after the pickers' results are written into
		// xmlData, or when editing a product that already has them.
		if (TextUtils.isEmpty(categoryId)) {showToast("请选择商品分类");return;}

		//自定义分类
		String customizeId = xmlData.getValue("customizeId");
		if (TextUtils.isEmpty(customizeId)) {showToast("请选择自定义分类");return;}

		//一级分销和二级推广佣金
		float commission_one = getStringInt(et_04.getText().toString());
		float commission_two = getStringInt(et_05.getText().toString());
		// The commission total may be at most 0.7 of the value getStringInt gives for the price.
		// For 100, the two commissions may sum to 70.
		if (commission_one + commission_two > getStringInt(money) * 0.7) {showToast("分销佣金和推广佣金比例总和应不大于商品价格的70%");return;}

		//邮费先固定为0
		String postage = et_06.getText().toString();
		// At least one cover image is required. Detail images are optional.
		if (BitmapStore.normalItems.size() == 0) {showToast("请至少上传一张商品图片");return;}

		//先上传商品图片
		if (index == 0) {
			// The first valid submit only starts the upload chain. The chain calls sendData again,
			// which repeats every check above with index now non-zero and reaches the request
			// below.
			picUpload(false);
			return;
		}
		// The amounts are converted with toCents before being sent, including the two float
		// commissions turned back into strings.
		FormRequest request = new FormRequest();
		HashMap<String, Object> params = new HashMap<>();
		params.put("addr", "addr");
		params.put("categoryId", categoryId);
		params.put("customizeId",customizeId);
		params.put("commission1st",CommonUtils.toCents(commission_one + ""));
		params.put("commission2nd",CommonUtils.toCents(commission_two + ""));
		params.put("tag", biaoqian);
		params.put("productDesc", intro);
		params.put("name", name);
		params.put("price", CommonUtils.toCents(money));
		params.put("stock", count);

		//邮费
		params.put("postage",CommonUtils.toCents((getIntString(postage))));
		params.put("userId", TelvaRo.getLoginUserId());
		params.put("mobile", TelvaRo.userData.getValue("mobile"));
		params.put("deliverType", "10");

		//图片地址
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Each image list starts with a map of list_big_tag and list_small_tag values, followed by
		// one imgPath map per uploaded key in grid order.
		param.put("list_big_tag", "coverList");
		param.put("list_small_tag", "cover");
		List<Object> picList = new ArrayList<Object>();
		picList.add(param);
		for(String path : imgList){
			HashMap<String, Object> paramPic = new HashMap<String, Object>();
			paramPic.put("imgPath", path);
			picList.add(paramPic);
		}
		params.put("coverList", picList);

		// detailsList is sent only when at least one detail key was collected.
		if (imgDetailList.size() > 0) {
			HashMap<String, Object> param1 = new HashMap<String, Object>();
			param1.put("list_big_tag", "detailsList");
			param1.put("list_small_tag", "detailsImage");
			List<Object> picList1 = new ArrayList<Object>();
			picList1.add(param1);
			for(String path : imgDetailList){
				HashMap<String, Object> paramPic = new HashMap<String, Object>();
				paramPic.put("imgPath", path);
				picList1.add(paramPic);
			}
			params.put("detailsList", picList1);
		}

		String url = "";
		// Edits also send the product's status and productId read from the incoming XmlData.
		if(isAddProduct){
			url = "ProductUpload";
		}else{
			params.put("status", xmlData.getValue("status"));
			params.put("productId", xmlData.getValue("productId"));
			url = "ProductUpdate";
		}
		request.post(url, params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData data) {
				// Success closes the screen. In edit mode RESULT_OK tells the caller the product
				// changed.
				CommonUtils.dismissLoading();
				if(isAddProduct){
					showToast("发布商品成功");
				}else{
					showToast("修改商品成功");
					setResult(Activity.RESULT_OK);
				}
				finish();
			}

			@Override
			public void onFailed(XmlData data, String errorMsg) {
				// A rejected submit clears the uploaded keys and index, so the next attempt
				// uploads every image again before posting.
				imgList.clear();
				imgDetailList.clear();
				index = 0;
				CommonUtils.dismissLoading();
				if (!CommonUtils.isBlank(data)) {errorMsg = data.getRespDesc();}
				if (!CommonUtils.isBlank(errorMsg)) {CommonUtils.showPrompt(errorMsg);}
			}
		});
    }


	/**
	 * Renders normalItems plus one trailing add cell until maxCount is reached. getItem and
	 * getItemId are unused and return placeholders.
	 */
	public class CoverImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int maxCount;
		private int lastIndex = -1;

		public CoverImageAdapter(Context context, int maxCount) {
			inflater = LayoutInflater.from(context);
			this.maxCount = maxCount;
		}

		/**
		 * Both branches post message 1 to the handler, which calls notifyDataSetChanged. The only
		 * difference is that normalCount is incremented when it differs from the list size.
		 */
		public void refreshCover() {
			if (BitmapStore.normalCount == BitmapStore.normalItems.size()) {
				Message mes = new Message();
				mes.what = 1;
				updateHandler.sendMessage(mes);
			} else {
				BitmapStore.normalCount++;
				Message mes = new Message();
				mes.what = 1;
				updateHandler.sendMessage(mes);
			}
		}

		@Override
		public int getCount() {
			// With 3 covers there are 4 cells, the last one for adding. With 5, the add cell
			// disappears and there are exactly 5.
			return BitmapStore.normalItems.size() == maxCount ? maxCount
					: BitmapStore.normalItems.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			CoverViewHolder coverViewHolder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.item_published_grida,arg2, false);
				coverViewHolder = new CoverViewHolder();
				coverViewHolder.photo = (SimpleDraweeView)view.findViewById(R.id.item_grida_image);
				coverViewHolder.deleteButton = (ImageView) view.findViewById(R.id.image_del);
				view.setTag(coverViewHolder);
			} else {
				coverViewHolder = (CoverViewHolder) view.getTag();
			}
			// The cell after the last item is the add button, so its delete icon is hidden.
			if (position == BitmapStore.normalItems.size()) {
				coverViewHolder.photo.setImageURI("res:///2130838017");
				coverViewHolder.deleteButton.setVisibility(View.GONE);
				if (position == 6) {
					coverViewHolder.photo.setVisibility(View.GONE);
					coverViewHolder.deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				coverViewHolder.deleteButton.setVisibility(View.VISIBLE);
				// Items without a bitmap come from the server and are shown through a 200x200
				// thumbnail URL of their path. Local picks show their in-memory thumbnail.
				if (BitmapStore.normalItems.get(position).loadBitmap() == null) {
					coverViewHolder.photo.setImageURI(ImageUtils2.buildThumbnailUrl(
							BitmapStore.normalItems.get(position).getPath(),200,200));
				} else {
					coverViewHolder.photo.setImageBitmap(BitmapStore.normalItems
							.get(position).loadBitmap());
				}
			}
			coverViewHolder.deleteButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Removes by the position bound when this view was last rendered, then
							// redraws the grid.
							BitmapStore.normalItems.remove(position);
							refreshCover();
						}
					});
			return view;
		}

		public class CoverViewHolder {
			public SimpleDraweeView photo;
			public ImageView deleteButton;
		}
		/**
		 * Created on the UI thread, so notifyDataSetChanged runs there. It notifies the activity's
		 * adapter field, which is this adapter.
		 */
		@SuppressLint("HandlerLeak")
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						adapter.notifyDataSetChanged();
						break;
				}

				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Same scheme as the cover adapter, applied to detailItems and detailCount with a limit of 10.
	 */
	public class DetailImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int maxCount;
		private int lastIndex = -1;

		public DetailImageAdapter(Context context, int maxCount) {
			inflater = LayoutInflater.from(context);
			this.maxCount = maxCount;
		}

		public void refreshDetail() {
			if (BitmapStore.detailCount == BitmapStore.detailItems.size()) {
				Message mes = new Message();
				mes.what = 1;
				updateHandler.sendMessage(mes);
			} else {
				BitmapStore.detailCount++;
				Message mes = new Message();
				mes.what = 1;
				updateHandler.sendMessage(mes);
			}
		}

		@Override
		public int getCount() {
			// With 10 detail images the add cell is dropped, leaving 10 cells.
			return BitmapStore.detailItems.size() == maxCount ? maxCount
					: BitmapStore.detailItems.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			DetailViewHolder detailViewHolder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.item_published_grida,arg2, false);
				detailViewHolder = new DetailViewHolder();
				detailViewHolder.photo = (SimpleDraweeView)view.findViewById(R.id.item_grida_image);
				detailViewHolder.deleteButton = (ImageView) view.findViewById(R.id.image_del);
				view.setTag(detailViewHolder);
			} else {
				detailViewHolder = (DetailViewHolder) view.getTag();
			}
			// Trailing add cell with no delete icon.
			if (position == BitmapStore.detailItems.size()) {
				detailViewHolder.photo.setImageURI("res:///2130838017");
				detailViewHolder.deleteButton.setVisibility(View.GONE);
				if (position == 11) {
					detailViewHolder.photo.setVisibility(View.GONE);
					detailViewHolder.deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				detailViewHolder.deleteButton.setVisibility(View.VISIBLE);
				if (BitmapStore.detailItems.get(position).loadBitmap() == null) {
					detailViewHolder.photo.setImageURI(ImageUtils2.buildThumbnailUrl(
							BitmapStore.detailItems.get(position).getPath(),200,200));
				} else {
					detailViewHolder.photo.setImageBitmap(BitmapStore.detailItems
							.get(position).loadBitmap());
				}
			}
			detailViewHolder.deleteButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Removes by the position captured at bind time and redraws the detail
							// grid.
							BitmapStore.detailItems.remove(position);
							refreshDetail();
						}
					});
			return view;
		}

		public class DetailViewHolder {
			public SimpleDraweeView photo;
			public ImageView deleteButton;
		}
		/**
		 * Notifies the activity's adapterDetail, which is this adapter.
		 */
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						adapterDetail.notifyDataSetChanged();
						break;
				}

				super.handleMessage(msg);
			}
		};
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request code 2 is a camera capture written to PhotoPicker.captureFile, which is then
			// sent to cropping.
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					goodsPhotoPath = PhotoPicker.captureFile.getPath();
					ImageDownloader.Scheme.FILE.wrap(goodsPhotoPath);
					// The captured photo is sent to cropping with the current grid flag.
					PhotoPicker.startClipImage(goodsPhotoPath,isDetail);
				} else {
					if (resultCode != Activity.RESULT_OK) {
						Toast.makeText(this, "请重新拍摄照片！", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					if(null != data){
						// The picker returns its chosen file paths under "select_result".
						List<String> mSelectPath = data.getStringArrayListExtra("select_result");
						if(isDetail){
							for(String str : mSelectPath){
								ImageItem item = new ImageItem();
								// Detail picks are added directly as 100x100 thumbnails with their
								// original paths. This branch does not refresh the grid; onResume
								// redraws both grids when the screen comes back.
								Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(str), 100, 100,
										ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								item.setBitmap(bitmap);
								item.setPath(str);
								BitmapStore.detailItems.add(item);
							}
						}else{
							// Only the first cover pick is used. It is cropped square at up to
							// screen width into a new timestamped file in TelvaRo.storageDir, and
							// the result arrives under UCrop.REQUEST_CROP.
							String url = mSelectPath.get(0);
							UCrop.of(Uri.fromFile(new File(url)),Uri.fromFile(new File(TelvaRo.storageDir + System.currentTimeMillis() + ".jpg")))
									.withAspectRatio(1, 1)
									.withMaxResultSize(TelvaRo.getScreenWidth(), TelvaRo.getScreenWidth())
									.start(this);
						}
					}else{
						return;
					}
				}else{
					return;
				}
				break;
			case REQUEST_CODE_GOOD:
				if(resultCode == Activity.RESULT_OK) {
					// Stores the chosen category in xmlData, where sendData reads categoryId. A
					// cancelled pick returns without calling super.
					XmlData xml = (XmlData) data.getSerializableExtra("type_data");
					xmlData.setValue("categoryId", xml.getValue("caId"));
					xmlData.setValue("categoryName", xml.getValue("name"));
					tv_01.setText(xmlData.getValue("categoryName"));
					break;
				}
				return;
			case REQUEST_CODE_SORT:
				if(resultCode == Activity.RESULT_OK) {
					XmlData xml = (XmlData) data.getSerializableExtra(DATA_KEY);
					xmlData.setValue("customizeId", xml.getValue("customizeId"));
					xmlData.setValue("customizeName", xml.getValue("customizeName"));
					tv_02.setText(xmlData.getValue("customizeName"));
					break;
				}
				return;
			case GET_TAG:
				if(resultCode == RESULT_OK){
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Removes every occurrence of the old tag text, then every "#", and then
						// prepends the new tag. With old tag "A" and new tag "B", "#A#shoe"
						// becomes "##shoe", then "shoe", then "#B#shoe" with the first 3
						// characters colored red.
						String temp= et_01.getText().toString().replace(biaoqian,"");
						et_01.setText(temp);
						et_01.setText(et_01.getText().toString().replace("#",""));
						biaoqian = bundle.getString("result");
						SpannableString ss=new SpannableString("#"+biaoqian+"#"+et_01.getText().toString());
						ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
						ss.setSpan(span,0,biaoqian.length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						et_01.setText(ss);
						et_01.setSelection(et_01.getText().toString().trim().length());
						break;
					}
				}
				return;
			// The request code UCrop.start uses. The cropped image becomes a 200x200 cover
			// thumbnail, while its file path is kept for upload.
			case UCrop.REQUEST_CROP:
					// If the bitmap cannot be read, the IOException is only logged and no cover is
					// added.
					if(resultCode == Activity.RESULT_OK){
						Uri imgUri = UCrop.getOutput(data);
						try {
							Bitmap pic = MediaStore.Images.Media.getBitmap(
									this.getContentResolver(), imgUri);
							ImageItem item = new ImageItem();
							Bitmap bitmap = ThumbnailUtils.extractThumbnail(pic, 200, 200,
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							item.setBitmap(bitmap);
							item.setPath(imgUri.getPath());
							BitmapStore.normalItems.add(item);
							adapter.refreshCover();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						return;
					}
				break;
			case 6:
				if (resultCode == RESULT_OK) {
					// GalleryActivity may have changed the shared list, so the grid matching
					// isDetail is redrawn.
					if(isDetail){
						adapterDetail.refreshDetail();
					}else{
						adapter.refreshCover();
					}
				}else {
					return;
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both grids are redrawn on every resume. This picks up items added to the shared lists
		// while another activity was in front, such as detail picks.
		if(adapterDetail!=null){
			adapterDetail.refreshDetail();
		}
		if(adapter!=null){
			adapter.refreshCover();
		}
	}

}
