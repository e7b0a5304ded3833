/*
 * Shows one or more image files full screen in a swipeable pager, with a current/total counter.
 * createViews binds the views and calls getValue, which reads the intent extras, builds the path
 * list and sets the adapter. getValue also picks the start page and wires the counter updates, the
 * back button and the close-on-outside-tap. Each page decodes its file when the pager instantiates
 * it and is removed when the pager destroys it.
 */
package jy.telvaro.views.pic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.tools.BitmapUtils;

public class BigPictureActivity extends BaseActivity {

	/**
	 * Extra keys for a single path, a list of paths, and the starting page index.
	 */
	private static final String IMAGE_PATH = "imagePath";
	private static final String IMAGE_PATH_LIST = "imagePathList";
	private static final String IMAGE_ITEM = "item";

	private HackyViewPager hvpPager;
	private TextView tvPictureNumber;
	private ImageView ivBack;

	private String imagePath;
	private List<String> imagePathsList;
	private List<String> getImagePathsList;
	private Bundle bundle;
	private int item;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_big_picture;
	}

	@Override
	protected void createViews() {
		hvpPager = (HackyViewPager) findViewById(R.id.hvp_pager);
		tvPictureNumber = (TextView) findViewById(R.id.tv_picture_number);
		ivBack = (ImageView) findViewById(R.id.iv_big_picture_back);
		setFinishOnTouchOutside(true);
		getValue();
	}

	
	/**
	 * Each page object is the view itself, which is why isViewFromObject compares by identity and
	 * destroyItem can cast it back to remove it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> imagePaths;

		public ImagePagerAdapter(List<String> imagePathsList) {
			imagePaths = imagePathsList;
		}

		public View createPhotoView(ViewGroup container, int position) {
			DsPhotoView photoView = new DsPhotoView(container.getContext());
			photoView
					.setImageBitmap(BitmapUtils.decodeFile(imagePaths.get(position)));
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			photoView
					.setOnTouchOutsideOfPhoneViewListener(new DsPhotoView.TouchOutsideListener() {

						@Override
						public void onOutsideTouch(DsPhotoView view,
								boolean isOutsideImage) {
							// Only taps that land off the displayed image close the viewer.
							if(isOutsideImage){
								finish();
							}
						}
					});
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container, position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public void getValue() {
		bundle = this.getIntent().getExtras();
		imagePathsList = new ArrayList<String>();
		// Without extras nothing is configured: no adapter, no counter text and no back-button
		// handler.
		if (null != bundle) {
			imagePath = bundle.getString(IMAGE_PATH);
			getImagePathsList = bundle.getStringArrayList(IMAGE_PATH_LIST);
			final String number = bundle.getString("no_pic_num");
			// A non-empty single path takes precedence; the list is used only when that path is
			// missing or empty.
			if(!TextUtils.isEmpty(imagePath)){
				imagePathsList.add(imagePath);
			}else if (getImagePathsList != null && getImagePathsList.size() > 0) {
				imagePathsList.addAll(getImagePathsList);
			}
			hvpPager.setAdapter(new ImagePagerAdapter(imagePathsList));

			// getInt yields 0 when the key is absent, which leaves the pager on its first page.
			item = bundle.getInt(IMAGE_ITEM);
			// When the no_pic_num extra holds that same string, the counter stays hidden,
			// including on page changes.
			if (number != null && number.equals("no_pic_num")) {
				tvPictureNumber.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(imagePath)) {
				setPictureNumberText(item, 1);
			} else {
				// The total comes from the list extra, or 0 if there is none.
				setPictureNumberText(item, getImagePathsList == null ? 0
						: getImagePathsList.size());
			}
			if (item > 0) {
				hvpPager.setCurrentItem(item);
			}
			hvpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					if (number != null && number.equals("no_pic_num")) {
						return;
					}
					// Recomputes the label from the new page index; page 2 of a 5-path list shows
					// 3/5.
					setPictureNumberText(position, getImagePathsList == null ? 0
							: getImagePathsList.size());
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	private void setPictureNumberText(int pos, int num) {
		if (tvPictureNumber.getVisibility() == View.GONE) {
			tvPictureNumber.setVisibility(View.VISIBLE);
		}
		// Positions are zero-based, so pos 0 with num 4 reads 1/4.
		String number = (pos + 1) + "/" + (num);
		tvPictureNumber.setText(number);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
        // Drops the view and data references when the activity is destroyed.
        hvpPager = null;
        tvPictureNumber = null;
        ivBack = null;
        imagePath = null;
        imagePathsList = null;
        getImagePathsList = null;
        bundle = null;
		super.onDestroy();
	}
}
