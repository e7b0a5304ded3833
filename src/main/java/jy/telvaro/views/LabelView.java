/*
 * Builds rows of small label views in code from a list of XmlData items. setLabels clears the view
 * and stores the list and perRow. ACTIVE items each get their own row with a dot and a single-line
 * description. LABLE and SHOP_LABEL items fill a single row of at most perRow entries. When there
 * are more items than fit, multiLine is set and the caller must then call addOverflowRows, which
 * appends the remaining rows from the stored list.
 */
package jy.telvaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;

public class LabelView extends LinearLayout {

    private ArrayList<XmlData> items;
    /**
     * Written only by the LABLE and SHOP_LABEL branch of setLabels. addOverflowRows does nothing
     * while it is false.
     */
    boolean multiLine = false;
    /**
     * These pixel sizes are computed once, when the view is constructed, from dp values multiplied
     * by TelvaRo.screenDensity.
     */
    int iconPadding = (int) (10 * TelvaRo.screenDensity); // hook的padding
    int labelHeight = (int) (50 * TelvaRo.screenDensity);
    int activeSize = (int) (15 * TelvaRo.screenDensity);
    int smallGap = (int) (5 * TelvaRo.screenDensity); // 小间隙
    int textGap = (int) (3 * TelvaRo.screenDensity); // 每个label里面icon和文字之间的间隙
    /**
     * Replaced on every setLabels call and reused by addOverflowRows, so both methods split the
     * list at the same point.
     */
    private int perRow = 3; // 一排显示多少个

    /**
     * Unlike the XML constructors, this one uses horizontal orientation, so the rows that
     * setLabels adds sit side by side instead of stacked.
     */
    public LabelView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    // label的三种类型
    public enum TYPE {
        ACTIVE, // 活动的类型
        LABLE, // 标签
        SHOP_LABEL; // 商家活动标签
    }

    // 添加每个label的内容
    private void addLabelItem(int index, LinearLayout lineLayout, XmlData item, TYPE labelType) {
        if (labelType == TYPE.LABLE) { // label类型
            // 添加标记
            ImageView icon = new ImageView(TelvaRo.appContext);
            icon.setImageResource(R.drawable.details_hook);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            if (index == 0) { // 第一个icon没有padding
                icon.setPadding(0, 0, 0, 0);
            } else {
                icon.setPadding(iconPadding, 0, 0, 0);
            }
            // 添加label文字
            TextView labelView = new TextView(TelvaRo.appContext);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            labelView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_content));
            labelView.setPadding(textGap, 0, 0, 0);
            labelView.setText(item.getValue("labelName"));
            lineLayout.addView(icon);
            lineLayout.addView(labelView);
        } else if (labelType == TYPE.SHOP_LABEL) { // 商家活动标签
            SimpleDraweeView icon = new SimpleDraweeView(TelvaRo.appContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TelvaRo.dpToPx(39f), TelvaRo.dpToPx(14f));

            // A fresh hierarchy is built for each icon, using FIT_CENTER so the image is scaled
            // into the fixed 39x14 dp box without cropping.
            com.facebook.drawee.generic.GenericDraweeHierarchyBuilder roundingParams = new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(
                    TelvaRo.appContext.getResources());

            roundingParams.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            icon.setHierarchy(roundingParams.build());
            if (index == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(smallGap, 0, 0, 0);
            }
            icon.setLayoutParams(params);
            icon.setImageURI(item.getValue("shopLabelImg"));

            lineLayout.addView(icon);
        }
    }

    /*
     * labels:标签的数据 type:标签的类型 perRow:一排默认显示多少个
     */
    public void setLabels(ArrayList<XmlData> labels, TYPE labelType, int perRow) {
        // removeAllViews makes a repeated call replace the old rows instead of appending to them.
        // items and perRow are kept for addOverflowRows.
        this.perRow = perRow;
        removeAllViews();
        this.items = labels;
        // ACTIVE ignores perRow. Every item becomes its own wrap-content row, led by a square dot
        // that is smallGap pixels on each side.
        if (labelType == TYPE.ACTIVE) { // 活动
            for (XmlData item : labels) {
                LinearLayout lineLayout = new LinearLayout(TelvaRo.appContext);
                lineLayout.setGravity(Gravity.CENTER_VERTICAL);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // 添加标记
                View icon = new View(TelvaRo.appContext);
                icon.setLayoutParams(new LinearLayout.LayoutParams(smallGap, smallGap));
                icon.setBackgroundResource(R.drawable.detail_shoppingcart_number_bg);
                // 添加label文字
                TextView labelView = new TextView(TelvaRo.appContext);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                labelView.setTextColor(TelvaRo.appContext.getResources().getColor(R.color.text_color_content));
                labelView.setPadding(smallGap, 0, 0, 0);
                labelView.setSingleLine(true);
                labelView.setText(item.getValue("activityDesc"));
                lineLayout.addView(icon);
                lineLayout.addView(labelView);
                this.addView(lineLayout);
            }
        } else if (labelType == TYPE.LABLE || labelType == TYPE.SHOP_LABEL) { // 强化类型标签和商家活动标签
            int size = labels.size();
            LinearLayout lineLayout = new LinearLayout(TelvaRo.appContext);
            lineLayout.setGravity(Gravity.CENTER_VERTICAL);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);
            lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Example with perRow 3: 2 items fit in one row and multiLine stays false. With 7
            // items, items 0 to 2 go here and multiLine is set so that addOverflowRows adds the
            // rest.
            if (size <= perRow) {
                multiLine = false;
                // 一行即可显示完
                for (int i = 0; i < size; i++) {
                    XmlData item = labels.get(i);
                    addLabelItem(i, lineLayout, item, labelType);
                }
                addView(lineLayout);
            } else {
                multiLine = true;
                // 先显示第一行
                for (int i = 0; i < perRow; i++) {
                    XmlData item = labels.get(i);
                    addLabelItem(i, lineLayout, item, labelType);
                }
                addView(lineLayout);
            }
        }
    }

    /**
     * 向一个label中添加多行
     */
    public void addOverflowRows(LabelView.TYPE type) {
        // Should follow a setLabels call that set multiLine, with the same type. The type chooses
        // both the item views and the row's top padding: smallGap for SHOP_LABEL, textGap
        // otherwise.
        if (multiLine) {
            // 一排可以放的个数 : 一个label中的个数 = 行数
            int labelCount = items.size();

            // Runs rows 1 through labelCount / perRow. With 7 items and perRow 3, row 1 has
            // remaining 4, which is more than 3, so it takes items 3 to 5. Row 2 has remaining 1
            // and takes item 6.
            for (int currentRow = 1; currentRow < (labelCount / perRow) + 1; currentRow++) {
                // 额外需要增行的行数
                LinearLayout lineLayout = new LinearLayout(TelvaRo.appContext);
                lineLayout.setGravity(Gravity.CENTER_VERTICAL);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                if (type == TYPE.SHOP_LABEL) {
                    lineLayout.setPadding(0, smallGap, 0, 0);
                } else {
                    lineLayout.setPadding(0, textGap, 0, 0);
                }

                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // 这一行剩下的或者这一行放不下时该显示多少个
                int remaining = labelCount - perRow * currentRow;

                if (remaining > perRow) {
                    for (int j = 0; j < perRow; j++) {
                        // Row r starts at item perRow * r, right after the previous full row. j
                        // restarts at 0 in each row, so the first label of every row gets no left
                        // gap.
                        XmlData item = items.get(perRow * currentRow + j);
                        addLabelItem(j, lineLayout, item, type);
                    }
                } else {
                    for (int j = 0; j < remaining; j++) {
                        XmlData item = items.get(perRow * currentRow + j);
                        addLabelItem(j, lineLayout, item, type);
                    }
                }

                addView(lineLayout);
            }
        }
    }
}
