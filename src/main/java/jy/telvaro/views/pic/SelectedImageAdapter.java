/*
 * Shows a grid of chosen image paths whose last entry, outside edit mode, is an add tile stored as
 * a drawable resource id in string form. selectedStates runs parallel to imagePaths, with one flag
 * per entry. toggleSelection flips a flag and shows that cell's delete icon, and deleteIfSelected
 * or a click on the icon removes a flagged entry through removeItem. Outside edit mode, the add
 * tile and a lone entry can't be selected or removed.
 */
package jy.telvaro.views.pic;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import jy.telvaro.R;

/**
 * 添加图片的Adapter
 */
public class SelectedImageAdapter extends BaseAdapter {
	/**
	 * The caller's list, kept by reference; resetSelections must be run after its size changes so
	 * the flags line up.
	 */
	private List<String> imagePaths; // 照片列表
	private ArrayList<Boolean> selectedStates;
	private Context context;
	private boolean editMode = false;
	private LayoutInflater inflater;


	public SelectedImageAdapter(Context context, List<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		selectedStates = new ArrayList<>();

		resetSelections();

		inflater = LayoutInflater.from(this.context);
	}
	
	private void removeItem(int position) {
		// Outside edit mode, a lone entry or the last one is the add tile and is left alone.
		if (!editMode && (imagePaths.size() == 1 || position == (imagePaths.size() - 1))) {
			return;
		} else {
			if (editMode) {
				// In edit mode the entry is removed, edit mode ends and a fresh add tile is
				// appended: [a, b, c] with b removed becomes [a, c, add tile].
				imagePaths.remove(position);
				selectedStates.remove(position);
				editMode = false;
				imagePaths.add(String.valueOf(R.drawable.ziying_add));
				selectedStates.add(false);
			} else {
				imagePaths.remove(position);
				selectedStates.remove(position);
			}

			notifyDataSetChanged();
		}
	}

	public void resetSelections() {
		selectedStates.clear();

		for (int i=0; i<imagePaths.size(); i++) {
			selectedStates.add(false);
		}
	}
	
	public void setEditMode(boolean edit) {
		editMode = edit;
	}

	// 如果条目已被选中则删除
	public boolean deleteIfSelected(int pos) {
		if (!editMode && (imagePaths.size() == 1 || pos == (imagePaths.size() - 1))) {
			return false;
		} else {
			boolean b = selectedStates.get(pos);
			if (b) {
				removeItem(pos);
			}
			return b;
		}
	}

	public boolean toggleSelection(AdapterView<?> parent, View view, int pos, long id) {
		// Also refuses an empty list and any position past the end of the flags list.
		if ((!editMode && (imagePaths.size() == 1 || pos == (imagePaths.size() - 1))) || (imagePaths.size() == 0) || (pos >= selectedStates.size())) {
			return false;
		} else {
			boolean b = selectedStates.get(pos);
			selectedStates.set(pos, !b);
			if (view != null) {
				ImageView deleteIcon = (ImageView) view.findViewById(R.id.iv_delete_img);
				// b is the old state, so the icon appears when the entry becomes selected.
				deleteIcon.setVisibility(b ? View.GONE : View.VISIBLE);
			}

			notifyDataSetChanged();
			return true;
		}
	}

	public boolean isEditMode() {
		return this.editMode;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String path = imagePaths.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.add_img_item, null);
			holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.iv_add_post_img);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden first so a recycled cell never keeps another entry's icon; it is shown again
		// below only for a selected photo.
		holder.deleteIcon.setVisibility(View.GONE);

		if (imagePaths == null || imagePaths.size() == 0) {
			holder.thumb.setImageResource(R.drawable.ziying_add);
		} else {
			if (imagePaths != null && imagePaths.size() == 1) {
				// A lone entry is treated as the add tile and parsed as a resource id.
				int imgId = Integer.valueOf(imagePaths.get(0));
				holder.thumb.setImageResource(imgId);
			} else {
				int indexOfAdd = imagePaths.size() - 1;
				// With 10 entries the last one still draws as the add tile; with 11 or more, or in
				// edit mode, it is loaded as a file like the rest.
				if ((indexOfAdd == position) && (imagePaths.size() <= 10) && !editMode) {
					int imgId = Integer.valueOf(imagePaths.get(indexOfAdd));
					holder.thumb.setImageResource(imgId);
				} else {
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + path)).setResizeOptions(new ResizeOptions(100, 100)).setProgressiveRenderingEnabled(false).build();

					AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.thumb.getController()).build();

					holder.thumb.setController(mDraweeController);

					if (selectedStates.get(position)) {
						holder.deleteIcon.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// The click removes the entry only if its flag is set, using the position captured when
		// this view was bound.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean shouldDelete = selectedStates.get(position);
				if (shouldDelete) {
					removeItem(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private SimpleDraweeView thumb;
		private ImageView deleteIcon;
	}
}
