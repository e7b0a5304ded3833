/*
 * Backs a two-level shopping-cart list in which each group is a shop and each child is a cart line
 * inside it. The adapter keeps parallel per-group and per-child lists for checked state, edit mode
 * and typed quantities, all indexed the same way as items. Checkbox clicks change those lists,
 * redraw the list and send empty messages to the handler. That lets the screen update its
 * select-all box and totals. Delete asks for confirmation, posts a DeleteShoppingCar request and
 * signals the handler on success.
 */
package telvaro.adapter;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.AgreementActivity;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.request.ProductInfoTask;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.tools.KeyboardUtils;
import jy.telvaro.views.MoneyText;
import jy.telvaro.views.PromptDialog;

/**
 * 购物车列表适配器
 */
public class CartListAdapter extends BaseExpandableListAdapter {

	/**
	 * Each group entry carries shop values such as shopTitle, shopLogo and sellerId. Its cart
	 * lines sit one level down, at getListData().get(0).getListData().
	 */
	ArrayList<XmlData> items;
	
	/**
	 * Only receives empty messages: 1 when every group is checked, 2 when any group is not, 3
	 * after a selection change or a finished edit, and 4 after a successful delete.
	 */
	Handler handler;
	
	// 一级位置选中状态
	ArrayList<Boolean> groupChecked;
	
	// 一级位置编辑状态
	public ArrayList<Boolean> groupEditing;
	
	// 二级位置选择状态
	public ArrayList<ArrayList<Boolean>> childChecked;
	
	// 二级位置的商品数量
	public ArrayList<ArrayList<String>> childValues;
	
	/**
	 * Fills every state list once, with one entry per group and, inside it, one per cart line. The
	 * indices therefore match items as it was at construction. Checks and edit modes start false,
	 * and each child's quantity string is copied from its "quantity" value.
	 */
	public CartListAdapter(ArrayList<XmlData> items, Handler handler){
		this.items = items;
		this.handler = handler;
		groupChecked = new ArrayList<Boolean>();
		groupEditing = new ArrayList<Boolean>();
		childChecked = new ArrayList<ArrayList<Boolean>>();
		childValues = new ArrayList<ArrayList<String>>();
		for(int i = 0; i < items.size(); i++){
			groupChecked.add(i, false);
			groupEditing.add(i, false);
			ArrayList<Boolean> temp = new ArrayList<Boolean>();
			ArrayList<String> values = new ArrayList<String>();
			for(int j = 0; j < items.get(i).getListData().get(0).getListData().size(); j++){
				values.add(j, items.get(i).getListData().get(0).getListData().get(j).getValue("quantity"));
				temp.add(j, false);
			}
			childChecked.add(i, temp);
			childValues.add(i, values);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getListData().get(0).getListData().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0. Because hasStableIds returns false, the list does not rely on
		// these ids.
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final XmlData item = items.get(groupPosition).getListData().get(0).getListData().get(childPosition);
		ChildViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.cart_list_child_item, null);
			holder = new ChildViewHolder();
			holder.numberText = (TextView)convertView.findViewById(R.id.cart_list_child_item_number);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cart_list_child_item_check);
			holder.image = (SimpleDraweeView)convertView.findViewById(R.id.cart_list_child_item_img);
			holder.nameText = (TextView)convertView.findViewById(R.id.cart_list_child_item_name);
			holder.specText = (TextView)convertView.findViewById(R.id.cart_list_child_item_spec);
			holder.addButton = (TextView)convertView.findViewById(R.id.cart_list_child_item_add);
			holder.subtractButton = (TextView)convertView.findViewById(R.id.cart_list_child_item_subtract);
			holder.countEdit = (EditText)convertView.findViewById(R.id.cart_list_child_item_count);
			holder.deleteButton = (TextView)convertView.findViewById(R.id.cart_list_child_item_delete);
			holder.amountText = (MoneyText)convertView.findViewById(R.id.cart_list_child_item_amount);
			holder.editLayout = (LinearLayout)convertView.findViewById(R.id.cart_list_child_item_edit);
			holder.childLayout = (LinearLayout) convertView.findViewById(R.id.shoppingcart_child_ll);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		if(groupEditing.get(groupPosition)){
			holder.editLayout.setVisibility(View.VISIBLE);	
		}else{
			holder.editLayout.setVisibility(View.GONE);
		}
		if(childChecked.get(groupPosition).get(childPosition)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		
		// 复用的视图只保留当前位置的监听
		if(holder.countWatcher != null){
			holder.countEdit.removeTextChangedListener(holder.countWatcher);
		}
		// The watcher captures this call's group and child positions. It copies every text change
		// into childValues, so typed quantities outlive view recycling and are what the
		// edit-complete check reads.
		holder.countWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				childValues.get(groupPosition).set(childPosition, s.toString());
				if(!CommonUtils.isBlank(s)){
					// Moves the cursor to the end of the text, for example after setText replaces
					// "2" with "3".
					holder.countEdit.setSelection(s.length());
				}
			}
		};
		holder.countEdit.addTextChangedListener(holder.countWatcher);
		holder.amountText.setText(item.getValue("price"));
		holder.image.setImageURI(item.getValue("imgPath"));
		String spec = item.getValue("specDesc");
		if(CommonUtils.isBlank(spec)){
			holder.specText.setVisibility(View.GONE);
		}else{
			holder.specText.setVisibility(View.VISIBLE);
			holder.specText.setText(CommonUtils.getStringRes(R.string.standard_tip) + spec);
		}
		holder.nameText.setText(item.getValue("name"));
		holder.numberText.setText("X" + childValues.get(groupPosition).get(childPosition));
		// This setText fires the watcher just attached, which writes the same value back into
		// childValues.
		holder.countEdit.setText(childValues.get(groupPosition).get(childPosition));
		
		// 隐藏键盘
		if(!groupEditing.get(groupPosition)){
			// Outside edit mode the count field is hidden, so any keyboard still bound to this
			// recycled field is closed.
			KeyboardUtils.hideKeyboard(holder.countEdit);
		}
		
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes the new count both to the field and to childValues. An empty field
				// becomes "1", and a non-numeric one makes Integer.valueOf throw
				// NumberFormatException.
				holder.countEdit.setText(increaseQuantity(holder.countEdit.getText().toString()));
				childValues.get(groupPosition).set(childPosition, holder.countEdit.getText().toString());
			}
		});
		
		holder.subtractButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.countEdit.setText(decreaseQuantity(holder.countEdit.getText().toString()));
				childValues.get(groupPosition).set(childPosition, holder.countEdit.getText().toString());
			}
		});
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cartId = item.getValue("shoppingCarId");
				confirmDelete(cartId);
			}
		});
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order matters. The child flag flips first, then the group flag is recomputed
				// from all its children, then the handler learns whether every group is now
				// checked, then gets message 3.
				toggleChild(groupPosition, childPosition);
				updateGroupCheck(groupPosition);
				refreshCheckState();
				handler.sendEmptyMessage(3);
			}
		});
		
		holder.childLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ProductInfoTask().buildRequest(new String[]{item.getValue("productId")});
			}
		});
		
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// A null items list yields 0. Otherwise the count is the size of the group's nested line
		// list, the same size the constructor used for childChecked and childValues.
		return items == null ? 0 : items.get(groupPosition).getListData().get(0).getListData().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(TelvaRo.appContext).inflate(R.layout.cart_list_parent_item, null);
			holder = new GroupViewHolder();
			holder.editButton = (TextView)convertView.findViewById(R.id.cart_list_parent_item_edit);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cart_list_parent_item_check);
			holder.image = (SimpleDraweeView)convertView.findViewById(R.id.cart_list_parent_item_icon);
			holder.nameText = (TextView)convertView.findViewById(R.id.cart_list_parent_item_name);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.cart_list_parent_ll);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		
		if(groupChecked.get(groupPosition)){
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		
		if(groupEditing.get(groupPosition)){
			holder.editButton.setText(CommonUtils.getStringRes(R.string.complete));
		}else{
			holder.editButton.setText(CommonUtils.getStringRes(R.string.edit));
		}
		
		holder.nameText.setText(items.get(groupPosition).getValue("shopTitle"));
		holder.image.setImageURI(items.get(groupPosition).getValue("shopLogo"));
		
		holder.editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving edit mode requires every quantity in the group to be non-blank and
				// non-zero. For example, "0" or "00" shows a toast and keeps the group in edit
				// mode. Only a passing check sends message 3.
				if(groupEditing.get(groupPosition)){
					for(String value: childValues.get(groupPosition)){
						if(CommonUtils.isBlank(value) || Integer.valueOf(value) == 0){
							CommonUtils.showToast("请输入商品数量");
							return;
						}
					}
					setGroupEditing(groupPosition, false);
					holder.editButton.setText(CommonUtils.getStringRes(R.string.edit));
					handler.sendEmptyMessage(3);
				}else{
					setGroupEditing(groupPosition, true);
					holder.editButton.setText(CommonUtils.getStringRes(R.string.complete));
				}
				
			}
		});
		
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleGroup(groupPosition);
				refreshCheckState();
				handler.sendEmptyMessage(3);
			}
		});
		
		// Tapping the shop header opens AgreementActivity for that shop, passing its title and
		// sellerId.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TelvaRo.appContext, AgreementActivity.class);
				intent.putExtra("url", AgreementActivity.AGREEMENT_TYPE.OTHER_SHOP_USER);
				intent.putExtra("name", items.get(groupPosition).getValue("shopTitle"));
				intent.putExtra("id", items.get(groupPosition).getValue("sellerId"));
				TelvaRo.appContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children never take list selection. Their clicks are handled by the listeners set on
		// their own views in getChildView.
		return false;
	}
	
	static class ChildViewHolder{
		TextView numberText;
		TextView deleteButton;
		CheckBox checkBox;
		SimpleDraweeView image;
		MoneyText amountText;
		TextView specText;
		TextView nameText;
		TextView addButton;
		TextView subtractButton;
		EditText countEdit;
		TextWatcher countWatcher;
		LinearLayout editLayout;
		LinearLayout childLayout;
	}
	
	static class GroupViewHolder{
		TextView editButton;
		CheckBox checkBox;
		SimpleDraweeView image;
		TextView nameText;
		LinearLayout layout;
	}
	
	/**
	 * 删除购物车商品
	 * 
	 * @param cartId 购物车ID
	 */
	public void deleteCart(String cartId){
		CommonUtils.showLoading();
		FormRequest request = new FormRequest();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shoppingCarId", cartId);
		params.put("type", "20");
		// Posts the cart id with type "20". On success only message 4 is sent, and the loading
		// indicator is not dismissed in this callback.
		request.post("DeleteShoppingCar", params, new BaseRequest.Callback() {
			
			@Override
			public void onComplete(XmlData responseData) {
				handler.sendEmptyMessage(4);
			}
			
			@Override
			public void onFailed(XmlData responseData, String errorDesc) {
				CommonUtils.dismissLoading();
				// A non-blank errorDesc is shown first. Otherwise the response's own description
				// is shown, and if both are blank nothing is shown.
				if(!CommonUtils.isBlank(errorDesc)){
					CommonUtils.showPrompt(errorDesc);
				}else if(!CommonUtils.isBlank(responseData)){
					CommonUtils.showPrompt(responseData.getRespDesc());
				}
			}
		});
	}
	
	/**
	 * 确认删除商品
	 * 
	 * @param cartId	购物车ID
	 */
	public void confirmDelete(final String cartId){
		// The dialog cannot be dismissed by back or outside taps. Only OK, which goes on to
		// deleteCart, or Cancel closes it.
		final PromptDialog dialog = new PromptDialog(TelvaRo.appContext, "确认删除此商品？", PromptDialog.THEME.OK_AND_CANCEL);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setOkButton(CommonUtils.getStringRes(R.string.dialog_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteCart(cartId);
			}
		});
		
		dialog.setCancelButton(CommonUtils.getStringRes(R.string.dialog_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 获取减少数量
	 * 
	 * @param	quantity	传入当前数量
	 * 
	 * @return	减少一个数量后的数量
	 */
	private String decreaseQuantity(String quantity) {
		// A blank input returns "". Otherwise the result never drops below 1, so "3" gives "2",
		// while "1" and "0" both give "1".
		String result = "";
		if(CommonUtils.isBlank(quantity)){
			return result;
		}
		int total = Integer.valueOf(quantity) - 1;
		total = total <= 1 ? 1 : total;
		result = total + "";
		return result;
	}

	/**
	 * 获取增加数量
	 * 
	 * @param	quantity	传入当前数量
	 * 
	 * @return	增加一个数量后的数量
	 */
	private String increaseQuantity(String quantity) {
		// A blank input returns "1". Otherwise it adds one with no upper bound, so "5" gives "6".
		String result = "1";
		if(CommonUtils.isBlank(quantity)){
			return result;
		}
		int total = Integer.valueOf(quantity) + 1;
		result = total + "";
		return result;
	}
	
	/**
	 * 切换一级位置的选择状态
	 * 
	 * @param groupPosition	一级位置
	 */
	private void toggleGroup(int groupPosition){
		// Turning a group on checks all of its children, and turning it off replaces its child
		// list with all-false flags. The list is redrawn either way.
		groupChecked.set(groupPosition, !groupChecked.get(groupPosition));
		if(groupChecked.get(groupPosition)){
			checkAllChildren(groupPosition);
		}else{
			resetChildChecks(groupPosition);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 切换子位置选择状态
	 * 
	 * @param groupPosition	一级位置
	 * @param childPosition	二级位置
	 */
	private void toggleChild(int groupPosition, int childPosition){
		childChecked.get(groupPosition).set(childPosition, !childChecked.get(groupPosition).get(childPosition));
	}
	
	/**
	 * 重置子选中状态
	 * 
	 * @param groupPosition	一级位置
	 */
	private void resetChildChecks(int groupPosition){
		// Builds a new list sized to the group's current line count rather than clearing the old
		// one in place.
		ArrayList<Boolean> temp = new ArrayList<Boolean>();
		for(int i = 0; i < items.get(groupPosition).getListData().get(0).getListData().size(); i++){
			temp.add(i, false);
		}
		childChecked.set(groupPosition, temp);
	}
	
	/**
	 * 选中所有子位置 
	 * 
	 * @param groupPosition	一级位置
	 */
	private void checkAllChildren(int groupPosition){
		// Marks every existing child flag true without changing the list's size. It does not
		// redraw, so callers call notifyDataSetChanged.
		for(int i = 0; i < childChecked.get(groupPosition).size(); i++){
			childChecked.get(groupPosition).set(i, true);
		}
	}
	
	/**
	 * 设置一级位置编辑状态
	 * 
	 * @param groupPosition	一级位置
	 * @param editing		是否处于编辑状态
	 */
	private void setGroupEditing(int groupPosition, boolean editing){
		groupEditing.set(groupPosition, editing);
		notifyDataSetChanged();		
	}
	
	/**
	 *	通知一级位置是否全部选中
	 */
	private void refreshCheckState(){
		// Any unchecked group sends 2 and stops. If no group is unchecked, including when there
		// are none, 1 is sent.
		for(boolean item: groupChecked){
			if(!item){
				handler.sendEmptyMessage(2);
				return;
			}
		}
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 选中所有
	 */
	public void selectAll(){
		// Checks every group and all its children, then redraws once. It sends no handler message
		// itself.
		for(int i = 0; i < groupChecked.size(); i++){
			groupChecked.set(i, true);
			checkAllChildren(i);
		}
		notifyDataSetChanged();
		
	}
	
	/**
	 * 取消选中所有
	 */
	public void deselectAll(){
		// Loops over items.size(), which equals the size of groupChecked because the constructor
		// sized it that way.
		for(int i = 0; i < items.size(); i++){
			groupChecked.set(i, false);
			resetChildChecks(i);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 更新一级位置选中状态
	 * 
	 * @param groupPosition	一级位置
	 */
	private void updateGroupCheck(int groupPosition){
		// If any child is unchecked, the group is unchecked and the list is redrawn. If every
		// child is checked, toggleGroup flips the group flag, and when that makes it true it
		// checks all children and redraws.
		for(boolean value: childChecked.get(groupPosition)){
			if(!value){
				groupChecked.set(groupPosition, false);
				notifyDataSetChanged();
				return;
			}
		}
		toggleGroup(groupPosition);
	}
}
