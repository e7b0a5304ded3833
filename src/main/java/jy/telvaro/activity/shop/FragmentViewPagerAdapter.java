/*
 * Supplies a fixed list of fragments to a ViewPager, one page per list entry, using the list
 * passed in at construction.
 */
package jy.telvaro.activity.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> pagerViewList;

    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.pagerViewList = list;
    }

    // 显示数目
    @Override
    public int getCount() {
        return pagerViewList.size();
    }

    // 返回position位置的Fragment，越界时返回null
    @Override
    public Fragment getItem(int position) {
        // Any position past the last index returns null instead of throwing.
        if (position > pagerViewList.size()-1)
            return null;
        else
            return pagerViewList.get(position);
    }

    // 以位置作为ID
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so FragmentPagerAdapter finds an already-added fragment
        // by its position.
        return position;
    }

}
