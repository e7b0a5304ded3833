/*
 * Shows the about screen: a header whose right-hand label opens HelpActivity, an underlined phone
 * number that opens the dialer, and the app version from the version string resource. createViews
 * wires the views, and viewClick routes each tap by comparing the clicked view with the stored
 * fields.
 */
package jy.telvaro.activity.mine;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rootHeader;
	private ImageView rl_return;
	TextView tel,userReq,version;

	@Override
	protected void createViews() {
		initHeader("关于我们");
		rootHeader = getViewById(rootHeader, R.id.about_header);
		rl_return = getViewById(rootHeader, rl_return, R.id.header_img_left);
		rl_return.setOnClickListener(this);
		userReq = getViewById(userReq, R.id.header_tv_right);
		userReq.setVisibility(View.VISIBLE);
		userReq.setTextColor(getResources().getColor(R.color.red));
		userReq.setText("意见反馈");
		userReq.setOnClickListener(this);
		tel = getViewById(tel, R.id.about_tel);
		tel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		setClickListener(tel);
		version = getViewById(version,R.id.about_version);
		// The version resource text is shown after a "V " prefix.
		version.setText("V "+getString(R.string.version));
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_aboutus;
	}

	@Override
	protected void viewClick(View v) {
		if (v == rl_return) {
			onBackPressed();
		}
		if (v == userReq) {
			preStartActivity(HelpActivity.class);
		} else if (v == tel) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// Dashes are stripped from the displayed number, so "400-123-4567" becomes
			// "tel:4001234567".
			intent.setData(Uri.parse("tel:"+tel.getText().toString().replace("-","")));
			// The dialer is started only when some app can handle ACTION_DIAL; otherwise
			// startActivity would throw ActivityNotFoundException.
			if(intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

}
