/*
 * Shows a full-screen popup that lists six fixed sort labels; tapping the root background view
 * dismisses it. The constructor inflates the layout, wires the dismiss tap and attaches
 * SortAdapter. Callers attach an item listener, whose position indexes sortItems, and place the
 * popup with showAsDropDown or showAtOffset.
 */
package jy.telvaro.views;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;

public class SortPopup {
	PopupWindow popup = null;
	ListView sortList;
	public String[] sortItems = { "综合排序", "最新发布", "价格高低", "价格低高", "佣金高低", "佣金低高" };

	public SortPopup() {
		popup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View rootview = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.popup_hot_sort, null);
		rootview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popup.setContentView(rootview);
		bindList(rootview);

	}

	private void bindList(View view) {
		sortList = (ListView) view.findViewById(R.id.sort_list);
		sortList.setAdapter(new SortAdapter());
	}

	public void dismiss() {
		popup.dismiss();
	}

	public void showAtOffset(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// y is the anchor's top, minus popup.getHeight(), plus the anchor's height. getHeight
		// returns the MATCH_PARENT value -1 set in the constructor, so an anchor at y 200 with
		// height 48 places the popup at 249, just below it.
		popup.showAtLocation(view,Gravity.NO_GRAVITY, location[0], location[1]-popup.getHeight()+view.getMeasuredHeight());  
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		sortList.setOnItemClickListener(listener);
	}

	class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sortItems.length;
		}

		@Override
		public Object getItem(int position) {
			return sortItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView itemView = new TextView(TelvaRo.appContext);
			itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			itemView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_second_title));
			itemView.setText(sortItems[position]);
			itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemView.setPadding((int)(20*TelvaRo.screenDensity), (int)(10*TelvaRo.screenDensity), 0, (int)(10*TelvaRo.screenDensity));
			return itemView;

		}
	}
	public void showAsDropDown(View view) {
		popup.showAsDropDown(view);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}
}
