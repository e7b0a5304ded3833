/*
 * Lists strings with a letter header above the first row of each initial. The initial is the
 * uppercase first pinyin letter of the string's first character. setItems computes one initial per
 * item through getPinyin and keeps them in a list parallel to items. The SectionIndexer methods
 * use those initials as section numbers, and getView compares a row's position with the first
 * position of its section to decide whether to show the header.
 */
package telvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jy.telvaro.R;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinSectionAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	/**
	 * Parallel to items: initials.get(i) belongs to items.get(i), and setItems rebuilds both
	 * together.
	 */
	private List<Character> initials;
	private List<String> items;
    private boolean enabled = true;
    
    public PinyinSectionAdapter(Context context, ArrayList<String> items){
    	this.context = context;
    	setItems(items);
    }
    
    /**
     * Converts one character to an uppercase, toneless reading and returns the first reading in
     * the result array. '长' and '重' always give "CHANG" and "CHONG".
     */
    public String getPinyin(char pinyinHead) {
		// pinyin4j output format
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_U_UNICODE);
        String[] pinyin;
		try {
			// only CJK unified ideographs are converted, other characters are kept as they are
			pinyin = pinyinHead >= '\u4e00' && pinyinHead <= '\u9fa5'
					? net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(pinyinHead, format)
					: new String[]{"" + pinyinHead};
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			pinyin = null;
		}
		// fixed readings for polyphonic characters
		if(pinyinHead == '长')
			return "CHANG";
		if(pinyinHead == '重')
			return "CHONG";
		return pinyin[0];
    }
    
    /**
     * A null list becomes an empty one, and every item must be non-empty since its first char is
     * read. Non-Chinese first characters pass through and are uppercased, so "apple" gives 'A' and
     * "长城" gives 'C'.
     */
    public void setItems(List<String> items) {
    	this.items = items;
    	if(items == null) {
    		this.items = new ArrayList<String>();
    	}
    	initials = new ArrayList<Character>();
    	for(String item : this.items) {
    		char c = getPinyin(item.charAt(0)).toUpperCase().charAt(0);
    		initials.add(c);
    	}
    	notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scans for the first row whose initial equals the section code, e.g. 67 for 'C', and returns
	 * -1 when no row has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		int i;
		for (i = 0; i < getCount(); i++) {
			String u = items.get(i);
			char firstChar = initials.get(i);
			if (firstChar == section)
				return i;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section number is the initial's char code, which getPositionForSection matches back
		// against the initials.
		return initials.get(position);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.listview_row, null);
			holder.sectionView = (TextView) convertView.findViewById(R.id.setion);
			holder.textView= (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header shows only at the first row with this initial in the whole list. With
		// initials A, C, C, rows 0 and 1 show A and C and row 2 hides its header. Rows sharing an
		// initial that are not adjacent get no header after the first one.
		int selection = getPositionForSection(getSectionForPosition(position));
		if (position == selection) {
			holder.sectionView.setVisibility(View.VISIBLE);
			holder.sectionView.setText(""+String.valueOf(initials.get(position)));
		} else {
			holder.sectionView.setVisibility(View.GONE);
		}
		holder.textView.setText((String)items.get(position));
		convertView.setId(position);
		return convertView;
	}

	class ViewHolder {
		TextView sectionView;
		TextView textView;
	}
}
