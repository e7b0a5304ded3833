/*
 * Feeds a ListView with one row per Album, showing the first photo as a thumbnail, the album name
 * and its photo count. The album list is supplied by setAlbums and read on every getCount and
 * getView call, so changes to it appear after notifyDataSetChanged. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package jy.telvaro.views.pic;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.R;

/**
 * 相册列表适配器
 */
public class AlbumListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Album> albums;
	private LayoutInflater inflater;

	public AlbumListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list by reference; it must be set before the adapter is attached, since
	 * getCount reads it with no null check.
	 */
	public void setAlbums(ArrayList<Album> albums) {
		this.albums = albums;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pickpic_list_item, null);
			holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumbnail);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_album_name);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_album_num);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_album_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Album album = albums.get(position);
		ArrayList<Photo> photos = album.getPhotos();
		
		if (album == null || photos == null || photos.size() <= 0 ) {
			holder.thumb.setImageResource(R.drawable.default_picture);
		} else {
			
			// The first photo's file path is turned into a file URI for the thumbnail.
			Uri uri = Uri.parse("file://" + photos.get(0).getPath());
			holder.thumb.setImageURI(uri);
		}

		holder.nameView.setText(album.getName());
		// An album of 12 photos shows as "(12)".
		String countText = "(" + album.getPhotoCount() + ")";
		holder.countView.setText(countText);
		holder.arrowView.setImageResource(R.drawable.my_right_arrow);

		return convertView;
	}// end of getView

	private class ViewHolder {
		SimpleDraweeView thumb;
		TextView nameView;
		TextView countView;
		ImageView arrowView;
	}
}
