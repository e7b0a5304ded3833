/*
 * Shows a category browser: a list of top-level categories, and beside it a stack of second-level
 * blocks, each holding a grid of third-level items. initViews reads the is_jump and type
 * arguments, sets up the header, and calls requestData. requestData loads the flat
 * "SelectCategoryListNew" rows; treeCategory nests them by parentId and renders the first
 * top-level category. In jump mode, grid clicks and searches open the product list. Otherwise the
 * header is hidden, and a grid click returns the chosen item to the calling activity and finishes
 * it. The shared data field lets onHiddenChanged reload after a failed request.
 */
package jy.telvaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.R;
import jy.telvaro.activity.ProductListActivity;
import telvaro.adapter.SimpleAdapter;
import telvaro.adapter.TypeParentAdapter;
import jy.telvaro.net.request.NamedRequest;
import jy.telvaro.net.request.BaseRequest;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.CommonUtils;
import jy.telvaro.views.NoScrollGridView;

/**
 * 分类Fragment
 */
public class HomeTypeFragment extends BaseFragment {
    public static final String TAG = "type_fragment";
    /**
     * Argument key for the jump flag, read in initViews; it defaults to true when absent.
     */
    public static final String TAG_JUMP = "is_jump";
    /**
     * Argument key for the product-list type; it is required whenever the jump flag is true.
     */
    public static final String TAG_TYPE = "type";

    RelativeLayout titleRoot;
    EditText etSearch;
    ImageView returnImg;
    ImageView searchImg;
    ListView parentList;
    LinearLayout childLl;
    TextView childHeaderTitle;
    SimpleDraweeView childHeaderImg;
    private String title;
    ProductListActivity.TYPE type;
    private boolean isJump = true;
    /**
     * Top-level category nodes, cleared and refilled by treeCategory; the parent list's click
     * listener indexes into it by position.
     */
    ArrayList<XmlData> typeList = new ArrayList<>();

    @Override
    protected void initViews() {
        titleRoot = getViewById(titleRoot, R.id.type_title);
        etSearch = getViewById(titleRoot, etSearch, R.id.header_et_search);
        returnImg = getViewById(titleRoot, returnImg, R.id.header_img_left);
        returnImg.setImageResource(R.drawable.fenxiao_top_arrow);
        searchImg = getViewById(titleRoot, searchImg, R.id.header_img_right);
        parentList = getViewById(parentList, R.id.home_type_parent);
        childLl = getViewById(childLl, R.id.child_type_ll);
        childHeaderTitle = getViewById(childHeaderTitle, R.id.home_type_child_header_title);
        childHeaderImg = getViewById(childHeaderImg, R.id.home_type_child_header_img);

        // Reads from the arguments bundle, which must be present when initViews runs.
        isJump = bundle.getBoolean(TAG_JUMP, true);
        type = (ProductListActivity.TYPE) bundle.getSerializable(TAG_TYPE);
        // For HOME_TYPE the return arrow is hidden; for any other type it is shown, and clicking
        // it finishes the host activity.
        if (type == ProductListActivity.TYPE.HOME_TYPE) {
            returnImg.setVisibility(View.GONE);
        } else {
            returnImg.setVisibility(View.VISIBLE);
        }

        // With jumping off, the whole header is hidden and type may be null. With jumping on, type
        // is passed to the product list, so a null type throws at once.
        if (!isJump) {
            titleRoot.setVisibility(View.GONE);
        } else if (type == null) {
            throw new IllegalArgumentException("Telvaro Exception:jump type is null object");
        }

        setClickListener(returnImg, searchImg);
        // Loads the categories every time the views are initialised, independent of
        // onHiddenChanged.
        requestData();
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
    protected void viewClick(View view) {
        switch (view.getId()) {
            case R.id.header_img_left:
                getActivity().finish();
                break;
            case R.id.header_img_right:
                String key = etSearch.getText().toString().trim();
                if (CommonUtils.isBlank(key)) {
                    showToast(CommonUtils.getStringRes(R.string.search_hint));
                    break;
                }
                XmlData params = new XmlData();
                // The key is stored as both caId and name; queryList maps these to the product
                // list's id and title.
                params.setValue("caId", key);
                params.setValue("name", key);
                // Searching opens nothing when jumping is off. HOME_TYPE maps to HOME_SEARCH; any
                // other type, including null, maps to RETAIL_SEARCH.
                if (isJump) {
                    if (type == ProductListActivity.TYPE.HOME_TYPE) {
                        queryList(params, ProductListActivity.TYPE.HOME_SEARCH);
                    } else {
                        queryList(params, ProductListActivity.TYPE.RETAIL_SEARCH);
                    }
                }
                etSearch.setText("");
                break;
        }
    }

    /**
     * 跳转至商品列表
     */
    private void queryList(XmlData data, ProductListActivity.TYPE type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", type);
        // The id is taken from caId, the key used by category rows and by this fragment's search.
        bundle.putString("id", data.getValue("caId"));
        bundle.putString("title", data.getValue("name"));
        bundle.putString("parent", "");
        intent.putExtras(bundle);
        preStartActivity(ProductListActivity.class, intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads only when the fragment becomes visible and no reply has been stored, which
        // happens after a failed load.
        if (!hidden && this.data == null) {
            requestData();
        }
    }

    private void requestData() {
        CommonUtils.showLoading();
        new NamedRequest("SelectCategoryListNew", new BaseRequest.Callback() {
            @Override
            public void onComplete(XmlData retData) {
                data = retData;
                // The flat category rows are the children of the reply's first list entry.
                ArrayList<XmlData> dataList = data.getListData().get(0).getListData();
                treeCategory(dataList);
                CommonUtils.dismissLoading();
            }

            @Override
            public void onFailed(XmlData errData, String errCode) {
                // On failure only the loading indicator is dismissed; no message is shown, and
                // data stays null.
                CommonUtils.dismissLoading();
            }
        });
    }

    /**
     * 树形结构数据
     */
    public void treeCategory(ArrayList<XmlData> list) {
        // Rows of type "10" are top level, "20" second level and "30" third level; rows of any
        // other type are dropped. typeList is a field that this method clears and refills.
        typeList.clear();
        ArrayList<XmlData> twoList = new ArrayList<>();
        ArrayList<XmlData> threeList = new ArrayList<>();

        for (XmlData data : list) {
            String type = data.getValue("type");
            if ("10".equals(type)) {
                typeList.add(data);
            }
            if ("20".equals(type)) {
                twoList.add(data);
            }
            if ("30".equals(type)) {
                threeList.add(data);
            }
        }

        // 第三级处理
        for (XmlData third : threeList) {
            // Each third-level row is attached to a second-level row whose caId equals its
            // parentId. The search runs from the end of the list and stops at the first match, so
            // if two candidates share a caId, the later one wins. Rows with no match are not
            // attached. parentId must be present, since equals is called on it.
            String parentId = third.getValue("parentId");
            for (int i = twoList.size() - 1; i >= 0; i--) {
                if (parentId.equals(twoList.get(i).getValue("caId"))) {
                    twoList.get(i).addListData(third);
                    break;
                }
            }
        }

        // 第二级处理
        for (XmlData two : twoList) {
            // Second-level rows are attached to top-level rows in the same way. Example: rows A
            // (10, caId 1), B (20, caId 5, parentId 1) and C (30, parentId 5) give typeList [A],
            // with B under A and C under B.
            String parentId = two.getValue("parentId");
            for (int i = typeList.size() - 1; i >= 0; i--) {
                if (parentId.equals(typeList.get(i).getValue("caId"))) {
                    typeList.get(i).addListData(two);
                    break;
                }
            }
        }
        // The adapter is given typeList itself, and the last line of this method reads
        // typeList.get(0), so at least one top-level row is needed.
        final TypeParentAdapter adapter = new TypeParentAdapter(typeList);
        // Item 0 is preselected to match the first category whose children are rendered below.
        adapter.selectItem(0);
        parentList.setAdapter(adapter);
        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the clicked category as selected, then rebuilds the right-hand pane from
                // its second-level children.
                adapter.selectItem(position);
                ArrayList<XmlData> parentArray = typeList.get(position).getListData();
                initChildItem(parentArray);
            }
        });

        // 初始化分类item数据
        initChildItem(typeList.get(0).getListData());
    }

    /**
     * 初始化二级分类item信息
     */
    private void initChildItem(ArrayList<XmlData> list) {
        // Clears the previous blocks so switching categories replaces the content instead of
        // appending to it.
        childLl.removeAllViews();
        for (XmlData data : list) {
            // Each second-level row becomes one inflated block showing its icon and name, followed
            // by a grid of its third-level children.
            View view = LayoutInflater.from(mContext).inflate(R.layout.type_child_item_2, null);
            SimpleDraweeView header = (SimpleDraweeView) view.findViewById(R.id.home_type_child_header_img);
            header.setImageURI(data.getValue("icon"));
            TextView headerName = (TextView) view.findViewById(R.id.home_type_child_header_title);
            headerName.setText(data.getValue("name"));

            final NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.home_type_child);
            ArrayList<XmlData> itemList = data.getListData();
            gridView.setAdapter(new SimpleAdapter(itemList, SimpleAdapter.TYPE.TYPE));

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked third-level row is read back from the grid's adapter by
                    // position.
                    XmlData data = (XmlData) gridView.getAdapter().getItem(position);
                    if (isJump) {
                        // Opens the product list with the fragment's own type argument, not a
                        // search type, using the row's caId and name.
                        queryList(data, type);
                    } else {
                        Intent intent = new Intent(); // 做返回数据处理
                        // Returns the clicked row to the caller under "type_data" with RESULT_OK,
                        // then closes the activity.
                        intent.putExtra("type_data", data);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            });
            childLl.addView(view);
        }
    }

    public String getTitle() {
        return title;
    }
}
