/*
 * Renders record rows in one of four layouts chosen by the type given to the constructor. Type 1
 * shows orders, 2 shows amounts added to the current account, 3 shows outgoing amounts with a
 * possibly masked target account, and 4 shows amounts whose status text is set from recordStatus
 * alone. getView fills the five text views of an order_list_item row from one XmlData record and
 * uses PayDisplayUtils and CommonUtils for names and amount formatting. applyStatus turns a
 * transaction type and status code pair into status text and color.
 */
package telvaro.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.PayDisplayUtils;

public class RecordAdapter  extends BaseAdapter {
	/**
	 * Same list as the constructor argument; addItems grows it in place.
	 */
	ArrayList<XmlData> items;

	public RecordAdapter(ArrayList<XmlData> items, int type) {
		this.items = items;
		this.type = type;
	}
	
	public XmlData getXmlData(int i){
		return items.get(i);
	}
	
	public void addItems(ArrayList<XmlData> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	/**
	 * Layout selector set by the constructor; values other than 1 to 4 make getView fill nothing.
	 */
	int type = 0;
	/**
	 * The String parameter type shadows the int field, so inside this method type is the record's
	 * transType code. Most type branches map status 01 to 04 onto text, with gray for 01 and 02,
	 * green rgb(4,151,51) for 03 and red for 04. A pair with no match passes null to setText and
	 * sets no color, so the view keeps its previous color.
	 */
	private void applyStatus(String type, String status, TextView bottomRight) {
		String text = null;
		// Codes compare as strings, so "1" and "01" select different branches.
		if(type.equals("01") || type.equals("03")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "处理中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "退款成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "退款失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("02")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "退款成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "退款失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("04")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "转帐成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "转帐失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("05")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "转账成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "转账失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("06")){
			if(status.equals("01")){
				text = "受理中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "提现成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "提现失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("07")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "支付成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "支付失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("08")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "退款成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "退款失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("09")){
			text = "抽奖成功";
			bottomRight.setTextColor(Color.rgb(4, 151, 51));
		}else if(type.equals("10") || type.equals("1") || type.equals("2")|| type.equals("3") || type.equals("4")|| type.equals("5")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "到账成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "到账失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("11")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "领取成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "领取失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("12")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "到账成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "到账失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("13")){
			text = "分润成功";
			bottomRight.setTextColor(Color.rgb(4, 151, 51));
		}else if(type.equals("14")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "收款成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "收款失败";
				bottomRight.setTextColor(Color.RED);
			}
		}else if(type.equals("15")){
			if(status.equals("01")){
				text = "未操作";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("02")){
				text = "入账中";
				bottomRight.setTextColor(Color.GRAY);
			}else if(status.equals("03")){
				text = "买单成功";
				bottomRight.setTextColor(Color.rgb(4, 151, 51));
			}else if(status.equals("04")){
				text = "买单失败";
				bottomRight.setTextColor(Color.RED);
			}
		}
		bottomRight.setText(text);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return getXmlData(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {//获取数据和设置View的地方，这就是负责显示这一行的UI——getView方法返回的值将作为这一行的子视图显示ListView中
		ViewHolder holder;
		if (convertView == null) {//初始化View：也就是在首次生成这一行时，完成整个UI的设计，同时，为了增加效率，又用了一个ViewHolder类进行View的复用。
			holder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(TelvaRo.appContext);
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			holder.bottomLeft = (TextView) convertView.findViewById(R.id.order_item_bottom_left);
			holder.bottomRight = (TextView) convertView.findViewById(R.id.order_item_bottom_right);
			holder.upLeft = (TextView) convertView.findViewById(R.id.order_item_up_left);
			holder.upRight = (TextView) convertView.findViewById(R.id.order_item_up_right);
			holder.upMid = (TextView) convertView.findViewById(R.id.order_item_up_mid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		XmlData data = items.get(position);
		// Each case sets upMid's visibility itself, because a recycled row may come from any
		// earlier bind.
		switch(type){
		case 1:
			// Order type "04" gets a fixed label instead of the PayDisplayUtils name.
			if("04".equals(data.getValue("orderType")))
				holder.upLeft.setText("商城购物");
			else
				holder.upLeft.setText(PayDisplayUtils.getOrderTypeName(data.getValue("orderType")));
			holder.upMid.setVisibility(View.GONE);
			holder.upRight.setText(CommonUtils.formatCentsToYuan(data.getValue("orderAmt")));
			holder.bottomLeft.setText(data.getValue("createTime"));
			// Order rows take their status text and style from PayDisplayUtils rather than from
			// applyStatus.
			PayDisplayUtils.applyPayStatusStyle(data.getValue("status"), holder.bottomRight);
			break;
		case 2:
			holder.upLeft.setText(PayDisplayUtils.getRechargeTypeName(data.getValue("transType")));
			holder.upMid.setVisibility(View.VISIBLE);
			holder.bottomLeft.setText(data.getValue("time"));
			applyStatus(data.getValue("transType"), data.getValue("recordStatus"), holder.bottomRight);
			// The plus sign pairs with the fixed "至当前账户" target on the right.
			holder.upMid.setText("+ " + CommonUtils.formatCentsToYuan(data.getValue("actualAmt")));
			holder.upRight.setText("至当前账户");
			break;
		case 3:
			holder.upLeft.setText(PayDisplayUtils.getRechargeTypeName(data.getValue("transType")));
			holder.upMid.setVisibility(View.VISIBLE);
			holder.bottomLeft.setText(data.getValue("time"));
			applyStatus(data.getValue("transType"), data.getValue("recordStatus"), holder.bottomRight);
			holder.upMid.setText("- " + CommonUtils.formatCentsToYuan(data.getValue("amount")));
			String name = data.getValue("account");
			// Account values longer than 11 characters go through maskString with 6 and 4; an
			// 11-character value or shorter is shown whole.
			if(name.length() > 11)
				holder.upRight.setText("至" + CommonUtils.maskString(name,6,4));
			else
				holder.upRight.setText("至" + name);
			break;
		case 4:
			holder.upLeft.setText(PayDisplayUtils.getRechargeTypeName(data.getValue("transType")));
			holder.upMid.setVisibility(View.GONE);
			holder.bottomLeft.setText(data.getValue("time"));
			// applyStatus still sets the color, but its text is replaced just below by a mapping
			// that reads recordStatus only.
			applyStatus(data.getValue("transType"), data.getValue("recordStatus"), holder.bottomRight);
			holder.upRight.setText(CommonUtils.formatCentsToYuan(data.getValue("actualAmt")));
			String status = data.getValue("recordStatus");
			// Status 01 and 05 both read as 处理中 here, while 02 and any unlisted code read as 未知.
			if("01".equals(status) || "05".equals(status))
				holder.bottomRight.setText("处理中");
			else if("03".equals(status))
				holder.bottomRight.setText("退款成功");
			else if("04".equals(status))
				holder.bottomRight.setText("退款失败");
			else
				holder.bottomRight.setText("未知");
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		TextView upLeft;
		TextView upMid;
		TextView upRight;
		TextView bottomLeft;
		TextView bottomRight;
	}
}
