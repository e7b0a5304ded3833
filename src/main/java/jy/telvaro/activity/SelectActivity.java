/*
 * Lets the user pick one string from a list passed in the "data" extra, with "desc" as the header
 * title. The choice goes back as the "data" extra of a RESULT_OK result, and back returns
 * RESULT_CANCELED. Lists with more than one item are sorted on a background AsyncTask, by the
 * uppercase toneless pinyin of each entry's first character. Only after that are the
 * PinyinSectionAdapter and SideBar attached. The sort works in place on the list the click handler
 * reads, so clicked positions match the items shown.
 */
package jy.telvaro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jy.telvaro.R;
import telvaro.adapter.PinyinSectionAdapter;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.SideBar;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectActivity extends BaseActivity {
    ImageView leftImg;
    ListView listView;
    SideBar sideBar;
    @Override
    protected void createViews() {
        // Unchecked cast of the serializable extra to a string list.
        final ArrayList<String> items = (ArrayList<String>) intent.getSerializableExtra("data");
        initHeader(intent.getStringExtra("desc"));
        leftImg = getViewById(leftImg, R.id.header_img_left);
        listView = getViewById(listView, R.id.select_list);
        sideBar = getViewById(sideBar, R.id.select_side);
        // Lists of zero or one item skip the sort and its loading indicator and are bound at once.
        if (items.size()>1){
            new SortTask().execute(new ArrayList[]{items});
        }else{
            listView.setAdapter(new PinyinSectionAdapter(this, items));
            sideBar.setListView(listView);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent field is replaced with a fresh Intent that carries only the chosen
                // string.
                intent = new Intent();
                intent.putExtra("data", items.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setClickListener(leftImg);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected int requestContentLayout() {
        return R.layout.activity_select;
    }

    /**
     * Raw AsyncTask: onPreExecute shows the loading indicator, and showSorted dismisses it on the
     * UI thread after binding the adapter.
     */
    class SortTask extends AsyncTask {
        protected ArrayList<String> sortLists(ArrayList<String>... lists) {
            ArrayList<String> list = lists[0];
            // Collections.sort reorders the caller's list itself, which is the same list the item
            // click handler reads by position.
            Collections.sort(list, new PinyinComparator());
            return list;
        }

        protected void showSorted(ArrayList<String> list) {
            CommonUtils.dismissLoading();
            listView.setAdapter(new PinyinSectionAdapter(SelectActivity.this, list));
            sideBar.setListView(listView);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the one-element array passed to execute, so lists[0] is the items list.
            return sortLists((ArrayList<String>[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSorted((ArrayList<String>)o);
        }

        @Override
        protected void onPreExecute() {
            CommonUtils.showLoading();
        }
    }

    /**
     * 拼音比较器
     */
    public class PinyinComparator implements Comparator<Object> {
        Collator collator = Collator.getInstance();
        /**
         * Only the first character of each string is compared. Entries sharing a first reading
         * compare equal and, because Collections.sort is stable, keep their incoming order.
         */
        public int compareByPinyin(String o1, String o2) {
            String pinyin1 = toPinYin(o1.charAt(0));
            String pinyin2 = toPinYin(o2.charAt(0));
            CollationKey key1;
            CollationKey key2;
            // The first character of the converted string is checked against two fixed characters,
            // which are mapped to the keys CHONG and CHANG.
            if (pinyin1.substring(0, 1).equals("重")) {
                key1 = collator.getCollationKey("CHONG");
            } else if (pinyin1.substring(0, 1).equals("长")) {
                key1 = collator.getCollationKey("CHANG");
            } else {
                key1 = collator.getCollationKey(pinyin1);
            }
            if (pinyin2.substring(0, 1).equals("重")) {
                key2 = collator.getCollationKey("CHONG");
            } else if (pinyin2.substring(0, 1).equals("长")) {
                key2 = collator.getCollationKey("CHANG");
            } else {
                key2 = collator.getCollationKey(pinyin2);
            }
            // Keys come from the default-locale Collator, so their order follows that locale's
            // collation rules.
            return key1.compareTo(key2);
        }
        @Override
        public int compare(Object o1, Object o2) {
            return compareByPinyin((String) o1, (String) o2);
        }
    }

    /**
     * Converts one character to uppercase pinyin without tone marks, writing ü as a Unicode
     * character; for a character with several readings the first one returned is used.
     */
    public String toPinYin(char ch) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        String[] pinyin = null;
        try {
            // only CJK unified ideographs are converted, other characters are kept as they are
            if (ch >= '\u4e00' && ch <= '\u9fa5') {
                pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } else {
                // A non-CJK character is wrapped as is, so 'a' comes back as "a" with no
                // uppercasing.
                pinyin = new String[]{ch + ""};
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // Two specific characters get the fixed readings CHANG and CHONG, whatever the library
        // returned.
        if (ch == 0x957f) return "CHANG";
        if (ch == 0x91CD) return "CHONG";
        return pinyin[0];
    }

    @Override
    protected void viewClick(View view) {
        // leftImg is the only view given this listener, so any click here means going back.
        onBackPressed();
    }
}
