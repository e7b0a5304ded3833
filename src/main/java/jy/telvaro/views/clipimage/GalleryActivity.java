package jy.telvaro.views.clipimage;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;

/**
 * Shows one picture of BitmapStore large; extras "ID" (its index) and "detail" (true for
 * detailItems, else normalItems). Delete takes it out of the list. Either way the screen returns
 * RESULT_OK, so the caller redraws its pictures.
 */
public class GalleryActivity extends BaseActivity {

	private SimpleDraweeView image;
	private View back;
	private View delete;
	private List<ImageItem> items;
	private boolean detail;
	private int position;

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_gallery;
	}

	@Override
	protected void createViews() {
		image = getViewById(image, R.id.gallery_image);
		back = getViewById(back, R.id.gallery_back);
		delete = getViewById(delete, R.id.gallery_delete);
		detail = intent.getBooleanExtra("detail", false);
		position = intent.getIntExtra("ID", 0);
		items = detail ? BitmapStore.detailItems : BitmapStore.normalItems;
		ImageItem item = items.get(position);
		if (item.loadBitmap() == null) {
			image.setImageURI(item.getPath());
		} else {
			image.setImageBitmap(item.loadBitmap());
		}
		setResult(RESULT_OK);
		setClickListener(back, delete);
	}

	@Override
	protected void viewClick(View v) {
		if (v == delete) {
			items.remove(position);
			if (detail) {
				BitmapStore.detailCount--;
			} else {
				BitmapStore.normalCount--;
			}
		}
		finish();
	}
}
