/*
 * Pages one ActiveFragment per XmlData label, passing the record's labelId as the fragment's "id"
 * argument and showing labelName as the page title.
 */
package telvaro.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import jy.telvaro.fragment.ActiveFragment;
import jy.telvaro.fragment.BaseFragment;
import jy.telvaro.net.xmltools.XmlData;

public class ActivePageAdapter extends FragmentPagerAdapter {

    List<XmlData> data;

    public ActivePageAdapter(List<XmlData> data, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.data = data;
    }

    @Override
    public int getCount() {
        // data must not be null; an empty list gives no pages.
        return data.size();
    }

    @Override
    public BaseFragment getItem(int index) {
        // A new fragment on each call; FragmentPagerAdapter calls getItem only when no fragment
        // for that position exists in the manager yet.
        BaseFragment activeFragment = new ActiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", data.get(index).getValue("labelId"));
        activeFragment.setArguments(bundle);
        return activeFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return data.get(position).getValue("labelName");
    }
}
