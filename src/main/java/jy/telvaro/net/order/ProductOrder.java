/*
 * Places a product order through two chained requests. Constructing the object posts
 * CreateProductOrder with the caller's parameters. On success it at once submits a second
 * create-order request built from the reply. On failure it hides the loading indicator and may
 * show an error.
 */
package jy.telvaro.net.order;

import java.util.HashMap;

import jy.telvaro.activity.PaymentActivity;
import jy.telvaro.activity.store.StoreData;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.CreateOrderRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;

public class ProductOrder {
	HashMap<String, Object> params;
	
	public ProductOrder(HashMap<String, Object> productorderParams){
		this.params = productorderParams;
		FormRequest req = new FormRequest();
		req.post("CreateProductOrder", this.params, new BaseRequest.Callback() {
			@Override
			public void onComplete(XmlData result) {
				CreateOrderRequest request = new CreateOrderRequest();
				HashMap<String, Object> cparams = new HashMap<String, Object>();
				cparams.put("orderType", "04");
				// price and orderAmt both take the reply's orderAmt, and account takes its
				// productOrderId. quantity and payBy are read from shared static state when the
				// reply arrives, not when the object was built.
				cparams.put("price", result.getValue("orderAmt"));
				cparams.put("account", result.getValue("productOrderId"));
				cparams.put("quantity", StoreData.itemList.size());
				cparams.put("orderAmt", result.getValue("orderAmt"));
				cparams.put("product", "");
				cparams.put("orderMsg", "");
				cparams.put("payBy", PaymentActivity.payBy);
				request.createOrder(cparams);
			}
			@Override
			public void onFailed(XmlData result, String errorMsg) {
				CommonUtils.dismissLoading();
				// When a reply exists, its respDesc replaces the transport error text; nothing is
				// shown if the chosen text is blank.
				if(!CommonUtils.isBlank(result)){
					errorMsg = result.getRespDesc();
				}
				
				if(!CommonUtils.isBlank(errorMsg)){
					CommonUtils.showPrompt(errorMsg);
				}
			}
		});
	}
}
