/*
 * Lists shops whose products can be shared for commission, showing one banner image per row. Each
 * row shows the commission in yuan, the share count and the image. A share button, only after a
 * successful login check, hands the shop data to CommonUtils.shareShop. Tapping the row opens
 * AgreementActivity for that shop.
 */
package telvaro.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.ImageUtils2;

/**
 * 出售商品列表适配器
 */
public class StoreSellAdapter extends BaseAdapter {
	
	ArrayList<XmlData> items;

	public StoreSellAdapter(ArrayList<XmlData> items){
		this.items = items;
	}
	
	/**
	 * 构建图片展示布局
	 * 
	 * @return	图片展示布局
	 */
	private RelativeLayout.LayoutParams buildImageLayoutParams(){
		// Width is screen width minus 20dp, and height keeps a 1020:300 aspect ratio. For example,
		// on a 1080px-wide screen at density 3, 20dp is 60px, so width is 1020 and height is 300.
		int width = TelvaRo.getScreenWidth() - TelvaRo.dpToPx(20.0F);
		int height = (int)((width / 1020f) * 300);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		return params;
	}
	
	public void addItems(ArrayList<XmlData> items){
		// Mutates the caller's list, then redraws to show the appended page.
		this.items.addAll(items);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SellItemHolder holder;
		if(convertView == null){
			holder = new SellItemHolder();
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.store_sell_item, null);
			holder.shareAmountText = (TextView) convertView.findViewById(R.id.sell_item_share_amount);
			holder.shareButton = (TextView) convertView.findViewById(R.id.sell_item_share);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.sell_item_img);
			// Layout params are applied only when a row is first inflated. Recycled rows keep the
			// size computed then.
			holder.image.setLayoutParams(buildImageLayoutParams());
			holder.shareNumberText = (TextView) convertView.findViewById(R.id.sell_item_share_number);
			convertView.setTag(holder);
		}else{
			holder = (SellItemHolder)convertView.getTag();
		}
		
		final XmlData item = items.get(position);
		
		String amount = item.getValue("commission");
		// Commission is treated as cents and formatted as yuan. A blank value shows "0.00" instead
		// of calling the formatter.
		amount = CommonUtils.isBlank(amount) ? "0.00" : CommonUtils.formatCentsToYuan(amount);
		
		holder.shareAmountText.setText(amount);
		holder.shareNumberText.setText(item.getValue("shareTimes"));
		holder.image.setImageURI(item.getValue("imgPath"));
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share proceeds only when the login check returns true.
				if(TelvaRo.checkLogin()){
					String imageUrl = item.getValue("shopLogo");
					String shopName = item.getValue("shopTitle");
					// A blank shop title falls back to a fixed label. A blank shop logo falls back
					// to a 300x300 thumbnail of the product image.
					shopName = CommonUtils.isBlank(shopName) ? "分享赚" : shopName;
					imageUrl = CommonUtils.isBlank(imageUrl) ? ImageUtils2.buildThumbnailUrl(item.getValue("imgPath"), 300, 300) : imageUrl;
					// Fixed promotional text sent with every share, together with the shopId and
					// consigmentId values.
					String content = "下载“吉利宝”，在分享赚分享本店铺，就能拿现金，土豪发钱了，就是这么任性，赶紧来试试吧。";
					CommonUtils.shareShop(imageUrl, item.getValue("shopId"), shopName, content, item.getValue("consigmentId"));
				}
			}
		});
		
		// The whole row opens the shop page with a fixed display name and the row's shopId,
		// separately from the share button.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TelvaRo.appContext, AgreementActivity.class);
				intent.putExtra("name", "土豪店家");
				intent.putExtra("id", item.getValue("shopId"));
				intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP);
				TelvaRo.appContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class SellItemHolder{
		TextView shareNumberText;
		SimpleDraweeView image;
		TextView shareButton;
		TextView shareAmountText;
	}

}
