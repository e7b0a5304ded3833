/*
 * Collects the user's feedback text and shows, as they type, how many of 100 characters are left.
 * Submitting non-blank text posts it with the logged-in user id as a "BackInfo" form request and
 * shows a thank-you prompt on success. Pressing back with any text asks for confirmation before
 * leaving. onClick stores the text in backMsg before sendBackInfo reads it, so that order must
 * hold.
 */
package jy.telvaro.activity.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.PromptDialog;

public class HelpActivity extends BaseActivity {//帮助与反馈页面


	private EditText et_help_input;// 输入框
	private Button help_input_bt;//submit
	private ImageView rl_return;// 返回按钮
	private TextView tv_two;
	/**
	 * Filled from the input in onClick just before sendBackInfo runs; the request reads this
	 * field, not the EditText.
	 */
	private String backMsg;
    

	
	/**
	 * 发送反馈请求
	 */
	private void sendBackInfo(){
		// The loading indicator is dismissed in both callbacks, so every request path ends with it
		// closed.
		CommonUtils.showLoading();
		FormRequest fr = new FormRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", TelvaRo.getLoginUserId());
		params.put("backMsg", backMsg);
		fr.post("BackInfo", params, new BaseRequest.Callback(){
			@Override
			public void onComplete(XmlData xmlData) {
				CommonUtils.dismissLoading();
				new PromptDialog(mContext, "感谢您给我们反馈的宝贵意见和建议,我们会尽快查看并处理", PromptDialog.THEME.SIMPLE_OK_FINISH).show();
			}
			@Override
			public void onFailed(XmlData xmlData, String errorResult) {
				CommonUtils.dismissLoading();
				// The server's response description replaces the transport error text when a
				// response exists; if both are null, no prompt is shown.
				if(xmlData != null){
					errorResult = xmlData.getRespDesc();
				}
				if(errorResult != null) CommonUtils.showPrompt(errorResult);
			}
		});
	}
	/**
	 * Non-cancelable confirmation: OK dismisses it and finishes the activity, while cancel only
	 * dismisses it so editing can continue.
	 */
	private void showDialog() {
		final PromptDialog dialog=new PromptDialog(TelvaRo.appContext, "确认放弃此次反馈？", PromptDialog.THEME.OK_AND_CANCEL);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setOkButton(CommonUtils.getStringRes(R.string.dialog_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setCancelButton(CommonUtils.getStringRes(R.string.dialog_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected int requestContentLayout() {

		return R.layout.activity_help;
	}

	@Override
	protected void createViews() {
		initHeader("意见反馈");
		rl_return = (ImageView) findViewById(R.id.header_img_left);//返回
		et_help_input = (EditText) findViewById(R.id.et_help_input);//输入内容
		rl_return.setOnClickListener(this);
		help_input_bt = (Button) findViewById(R.id.help_input_bt);
		help_input_bt.setOnClickListener(this);
		//输入框字数
		et_help_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				et_help_input = (EditText) findViewById(R.id.et_help_input);//输入内容
				tv_two = (TextView) findViewById(R.id.tv_two);//判断输入字数
				
				int len = s.length();;
			    // Remaining count is 100 minus the current length, e.g. 30 characters gives 70;
			    // nothing here caps it, so 120 characters shows -20.
			    int	 leng = 100 - len;
				tv_two.setText("最多还能输入" + leng + "个汉字");
			}
		});
        
	}

    
    @Override
    public void onBackPressed() {
        // Only a truly empty field leaves at once; whitespace-only text still triggers the
        // confirmation dialog.
        if(TextUtils.isEmpty(et_help_input.getText().toString()))
            super.onBackPressed();
        else
       	 showDialog();
    };
    @Override
    public void onClick(View v) {
    	// Base handling runs first, then this activity's own buttons.
    	super.onClick(v);
    	if(v == rl_return){
    		this.onBackPressed();
    	}else if(v == help_input_bt){
            backMsg = et_help_input.getText().toString();
    		// Whitespace-only input is rejected with a toast; otherwise the untrimmed text is
    		// sent.
    		if(!backMsg.trim().equals("")){
    			this.sendBackInfo();
            }else {
            	this.showToast("请输入反馈信息");
			}
    	}
    }

    
}
