/*
 * Lists the logged-in user's shipping addresses, reloading them from ShopingAddrList every time
 * the fragment resumes and storing the reply in data. The is_jump argument sets what a tap does.
 * When true, a tap opens AddressOperationAcivity with operation false and the address id. When
 * false, a tap hands the address to the order confirmation screen through StoreData.detailData and
 * finishes the host. The add button opens the same operation screen with operation true.
 */
package jy.telvaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.mine.AddressOperationAcivity;
import jy.telvaro.activity.shop.ProductOrderSureActivity;
import jy.telvaro.activity.store.StoreData;
import telvaro.adapter.AddressAdapter;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.request.FormRequest;
import jy.telvaro.net.xmltools.XmlData;

/**
 * 地址管理
 */
public class AddressManageFragment extends BaseFragment {
    
    public static final String TAG = "AddressManageFragment";
    TextView  addNew;
    ListView  addressList;
    boolean isJump = true;

    @Override
    protected void initViews() {
        addNew                      = getViewById(addNew, R.id.address_add);
        addressList                 = getViewById(addressList, R.id.address_list);
        // Defaults to true when the argument is absent, so the list opens addresses unless the
        // caller asks for picking.
        isJump = getArguments().getBoolean("is_jump", true);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into the first list of data, the same list the
                // adapter was built from, because the list has no header rows.
                XmlData data = AddressManageFragment.this.data.getListData().get(0).getListData().get(position);
                if (isJump) {
                    Intent intent = new Intent();
                    intent.putExtra("operation", false);
                    intent.putExtra("id", data.getValue("shopingAddrId"));
                    preStartActivity(AddressOperationAcivity.class, intent);
                }else{
                    StoreData.detailData =  data;
                    Intent intent = new Intent();
                    // CLEAR_TOP brings an existing ProductOrderSureActivity forward and closes the
                    // activities above it instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    preStartActivity(ProductOrderSureActivity.class, intent);
                    getActivity().finish();
                }
            }
        });
        setClickListener(addNew);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_management, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying in onResume makes addresses added or edited in AddressOperationAcivity appear
        // on return.
        queryAddress();
    }

    /**查询收货地址信息*/
    private void queryAddress() {
        FormRequest request = new FormRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", TelvaRo.getLoginUserId());
        request.post("ShopingAddrList", params, new BaseRequest.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(XmlData xdata) {
                // mContext is the host activity; the reply is ignored while it is finishing, so no
                // views are touched on a closing screen.
                if (!((Activity)mContext).isFinishing()) {
                    data = xdata;
                    AddressAdapter adapter = new AddressAdapter(xdata.getListData().get(0).getListData(),isJump);
                    addressList.setAdapter(adapter);
                    if (adapter.getCount() > 0) {
                        // Type 6 is the shipping-address empty-state panel.
                        setNothingView(6, false);
                    }else{
                        setNothingView(6, true);
                    }
                }
            }
            @Override
            public void onFailed(XmlData xdata, String responseInfo) {
                if (!((Activity)mContext).isFinishing()) {
                    setNothingView(6, true);
                }
            }
        });
    }

    @Override
    protected void viewClick(View v) {
        switch (v.getId()) {
        case R.id.address_add:
            Intent intent = new Intent();
            // operation true opens the operation screen for a new address, with no id.
            intent.putExtra("operation", true);
            preStartActivity(AddressOperationAcivity.class, intent);
            break;

        default:
            break;
        }
    }

}
