/*
 * Inflates the fragment_home_type layout without wiring any views, and keeps a title string that
 * setTitle stores and getTitle returns.
 */
package jy.telvaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

public class ShoppingCartFragment extends BaseFragment {
    /**
     * Held only for getTitle; nothing in this class displays it.
     */
    private String title;

    @Override
    protected void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_home_type, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setData(XmlData data) {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
