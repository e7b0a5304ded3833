package jy.telvaro.views.clipimage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures being picked, shared by the picking screen, GalleryActivity and ClipImageActivity:
 * normalItems (cover or single pictures) and detailItems (product details).
 */
public class BitmapStore {

	public static List<ImageItem> normalItems = new ArrayList<ImageItem>();
	public static List<ImageItem> detailItems = new ArrayList<ImageItem>();
	public static int normalCount = 0;
	public static int detailCount = 0;

	/**
	 * 清空两个列表并回收其中的图片
	 */
	public static void recycleAll() {
		for (List<ImageItem> items : new List[] { normalItems, detailItems }) {
			for (ImageItem item : items) {
				item.recycle();
			}
			items.clear();
		}
		normalCount = 0;
		detailCount = 0;
	}
}
