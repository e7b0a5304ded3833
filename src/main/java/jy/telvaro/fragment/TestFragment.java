/*
 * Inflates the test layout and registers a click on one view. viewClick's switch has no cases, so
 * the click does nothing.
 */
package jy.telvaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jy.telvaro.R;

public class TestFragment extends BaseFragment{

    TextView todayIncome;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_test,container,false);
    }
    @Override
    protected void initViews() {
        setClickListener( getViewById(R.id.test_todayInCome));
    }

    @Override
    protected void viewClick(View v) {

        switch(v.getId()){

        }
    }
}
