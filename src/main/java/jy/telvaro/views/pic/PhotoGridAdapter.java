/*
 * Shows the photos of one album as checkable thumbnails and keeps the set of selected file paths
 * across albums. Grid taps reach toggleItem and checkbox changes reach the checkbox listener. Both
 * add or remove the path in selectedMap and report the map's size to the selection listener, which
 * must be set before any change. getSelectedPaths and popLastSelected turn the map into a path
 * list for the caller.
 */
package jy.telvaro.views.pic;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import jy.telvaro.R;

/**
 * 显示相册缩略图适配器
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Photo> photos;
	private ArrayList<String> selectedPaths;
	private OnSelectionChangedListener listener;
	private int selectedCount = 0;
	/**
	 * Keyed by a running counter, one entry per selected path. Its size is the count passed to the listener.
	 */
	private HashMap<Integer, String> selectedMap;
	/**
	 * Only ever incremented, so each new selection gets a fresh key.
	 */
	private int nextSelectedKey = 0;

	public PhotoGridAdapter(Context context) {
		this.context = context;
		this.selectedPaths = new ArrayList<String>();
		this.selectedMap = new HashMap<Integer, String>();
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends every selected path to selectedPaths in the map's key iteration order and returns
	 * that same list object.
	 */
	public ArrayList<String> getSelectedPaths() {
		if (selectedMap == null)
			return null;
		Set<Integer> keys = selectedMap.keySet();
		for (Integer i : keys) {
			selectedPaths.add(selectedMap.get(i));
		}
		return selectedPaths;
	}

	public void toggleItem(int pos, View contentView, ViewGroup parent) {
		// A photo is checked while its path is selected, whichever album it was picked in.
		String path = photos.get(pos).getPath();
		// Example: select A (key 0) and B (key 1), then toggle A again: A is found and removed,
		// the listener gets 1, and the next selection takes key 2.
		boolean checked = !selectedMap.containsValue(path);
		if (checked) {
			selectedMap.put(nextSelectedKey++, path);
		} else {
			// Removal is by path, so the entry is found whatever its key.
			selectedMap.values().remove(path);
		}
		if (contentView != null) {
			CheckBox c = (CheckBox)contentView.findViewById(R.id.cb_photo_check);
			// Setting the checkbox fires its own listener, but the map already matches, so that
			// call only reports the same count again.
			c.setChecked(checked);
		}
		selectedCount = selectedMap.size();
		listener.onSelectionChanged(selectedCount);

	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public void setSelectionListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	public String popLastSelected() {
		String s = "";
		// Refreshes selectedPaths; its last element is returned, or an empty string when nothing
		// is selected.
		getSelectedPaths();
		if (selectedPaths != null && selectedPaths.size() > 0) {
			s = selectedPaths.get(selectedPaths.size() - 1);
			selectedPaths.clear();
		}
		return s;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pickpic_grid_item, null);
			holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo_thumb);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_photo_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		final Photo photo = photos.get(position);

		final CheckBox checkBox = holder.checkBox;
		// The placeholder shows until the decoded thumbnail arrives, so a recycled cell doesn't
		// keep showing another photo.
		holder.thumb.setImageResource(R.drawable.ziying_add);

		// Requests the local file decoded at about 100 by 100 pixels, without progressive
		// rendering.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + photo.getPath())).setResizeOptions(new ResizeOptions(100, 100)).setProgressiveRenderingEnabled(false).build();

		// Passing the cell's old controller lets Fresco reuse it when the view is recycled.
		AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.thumb.getController()).build();

		holder.thumb.setController(mDraweeController);

		// The listener is replaced before setChecked below, so a recycled checkbox reports changes
		// for this photo, not the previous one; the containsValue guards make the re-fire from
		// setChecked leave the map unchanged.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String path = photo.getPath();
				if (isChecked) {
					if (!selectedMap.containsValue(path)) {
						selectedMap.put(nextSelectedKey++, path);
					}
				} else {
					if (selectedMap.containsValue(path)) {
						selectedMap.values().remove(path);
					}
				}
				selectedCount = selectedMap.size();
				listener.onSelectionChanged(selectedCount);
			}
		});

		checkBox.setChecked(selectedMap.containsValue(photo.getPath()));

		return convertView;
	}// end of getView

	private class ViewHolder {
		SimpleDraweeView thumb;
		CheckBox checkBox;
	}

	public static interface OnSelectionChangedListener {
		void onSelectionChanged(int selectionCount);
	}
}
