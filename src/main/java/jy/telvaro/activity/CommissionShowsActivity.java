/*
 * Static help screen about commissions: createViews finds the header inside the title layout, sets
 * its title from a string resource and fills a set of text views from string resources parsed as
 * HTML. The only view registered for clicks is the header's back image, and any click routed to
 * viewClick closes the screen.
 */
package jy.telvaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;

public class CommissionShowsActivity extends BaseActivity {

	private Context mContext;
	RelativeLayout titleRoot;
	TextView title;
	ImageView returnImg;
	TextView tv03;
	TextView tv04;
	TextView tv05;
	TextView tv06;
	TextView tv07;
	TextView tv08;
	TextView tv09;
	TextView tv10;
	TextView tv11;
	TextView tv12;
	TextView tv13;
	TextView tv14;
	TextView tv15;
	TextView tv16;
	TextView tv17;
	TextView tv18;
	@Override
	protected int requestContentLayout() {
		return R.layout.activity_commission_shows;
	}

	@Override
	protected void viewClick(View v) {
		// Finishes regardless of which view was clicked, since only returnImg is registered.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void createViews() {
		mContext = this;
		titleRoot = getViewById(titleRoot, R.id.title);
		// Header views are looked up inside the title container rather than the whole layout.
		title = getViewById(titleRoot, title, R.id.header_tv_title);
		returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
		title.setText(R.string.title_activity_commission_shows);
		
		tv03 = getViewById(tv03, R.id.tv_03);
		String tv03Txt = getResources().getString(R.string.str_commission_shows_03);
		// Html.fromHtml renders markup inside the string resource, so the styling of these texts
		// lives in the resources, not in code.
		tv03.setText(Html.fromHtml(tv03Txt));
		
		tv04 = getViewById(tv04, R.id.tv_04);
		String tv04Txt = getResources().getString(R.string.str_commission_shows_04);
		tv04.setText(Html.fromHtml(tv04Txt));
		
		// This view's ID is transfee, and tv12's is tv12, unlike the tv_NN pattern of the others;
		// keep them matched to the layout.
		tv06 = getViewById(tv06, R.id.transfee);
		String tv06Txt = getResources().getString(R.string.str_commission_shows_06);
		tv06.setText(Html.fromHtml(tv06Txt));
		
		tv07 = getViewById(tv07, R.id.tv_07);
		String tv07Txt = getResources().getString(R.string.str_commission_shows_07);
		tv07.setText(Html.fromHtml(tv07Txt));
		
		tv09 = getViewById(tv09, R.id.tv_09);
		String tv09Txt = getResources().getString(R.string.str_commission_shows_09);
		tv09.setText(Html.fromHtml(tv09Txt));
		
		tv11 = getViewById(tv11, R.id.tv_11);
		String tv11Txt = getResources().getString(R.string.str_commission_shows_11);
		tv11.setText(Html.fromHtml(tv11Txt));
		
		tv12 = getViewById(tv12, R.id.tv12);
		String tv12Txt = getResources().getString(R.string.str_commission_shows_12);
		tv12.setText(Html.fromHtml(tv12Txt));
		
		tv14 = getViewById(tv14, R.id.tv_14);
		String tv14Txt = getResources().getString(R.string.str_commission_shows_14);
		tv14.setText(Html.fromHtml(tv14Txt));
		
		tv16 = getViewById(tv16, R.id.tv_16);
		String tv16Txt = getResources().getString(R.string.str_commission_shows_16);
		tv16.setText(Html.fromHtml(tv16Txt));
		
		tv18 = getViewById(tv18, R.id.tv_18);
		String tv18Txt = getResources().getString(R.string.str_commission_shows_18);
		tv18.setText(Html.fromHtml(tv18Txt));
		
		// 设置点击监听器
		setClickListener(returnImg);

	}
}
