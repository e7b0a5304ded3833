/*
 * GridView that measures to its full content height, so it can sit inside a scrolling parent, with
 * an optional mode that sizes columns from the screen width. The XML constructor reads the custom
 * square flag, horizontalSpacing, numColumns and the left and right margins, then routes them
 * through the overridden setters. In square mode, setNumColumns hands GridView auto-fit columns,
 * and updateColumnWidth computes a fixed column width from the shorter screen side.
 */
package jy.telvaro.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import jy.telvaro.R;

public class NoScrollGridView extends GridView {
    private Context context;

    public NoScrollGridView(Context context) {
        super(context);
        // A transparent selector hides the pressed highlight on cells.
        this.setSelector(new ColorDrawable(0));
        this.context = context;
    }

    private int horizontalSpacing = 0;
    private int numColumns;
    private int marginLeft = 0;
    private int marginRight = 0;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSelector(new ColorDrawable(0));
        this.context = context;
        // attrs is null only for instances built in code. In that case every field keeps its
        // default and no column setup runs.
        if (attrs != null) {
            // 是否是正方形
            TypedArray squareArray = context.obtainStyledAttributes(attrs, R.styleable.NoScrollGridView);
            if (squareArray != null) {
                if (squareArray.hasValue(0)) {
                    squareLayout = squareArray.getBoolean(0, false);
                }
                squareArray.recycle();
            }

            TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.horizontalSpacing,
                android.R.attr.numColumns });
            if (ta != null) {
                horizontalSpacing = ta.getDimensionPixelOffset(0, 0);
                // numColumns defaults to 1 when the XML leaves it out.
                numColumns = ta.getInt(1, 1);
                ta.recycle();
            }
            ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginRight });
            if (ta != null) {
                marginLeft = ta.getDimensionPixelOffset(0, 0);
                marginRight = ta.getDimensionPixelOffset(1, 0);
                ta.recycle();
            }
            setNumColumns(numColumns);
            setHorizontalSpacing(horizontalSpacing);
            updateColumnWidth();
        }
    }

    /**
     * Example: shorter side 1080 px, 3 columns, spacing 10, and all paddings, margins and parent
     * offsets 0. That gives 1080 - 10*4 = 1040, then / 3 = 346, minus 3 = 343 px per column.
     * During construction the view has no parent yet, so parent padding and position only count on
     * later calls.
     */
    private void updateColumnWidth() {
        if (squareLayout) {
            Resources r = context.getResources();
            int screenWidth = r.getDisplayMetrics().widthPixels;
            int screenHeight = r.getDisplayMetrics().heightPixels;
            int columnWidth = Math.min(screenWidth, screenHeight);
            View parent = (View) getParent();
            int paddingLeft = 0, paddingRight = 0, left = 0, right = 0;
            if (parent != null) {
                paddingLeft = parent.getPaddingLeft();
                paddingRight = parent.getPaddingRight();
                left = parent.getLeft();
                right = screenWidth - parent.getRight();
            }
            // Spacing is counted numColumns + 1 times: one gap between each pair of columns plus
            // one at each outer edge.
            columnWidth -= horizontalSpacing * (numColumns + 1) + getPaddingLeft() + getPaddingRight() + marginLeft
                    + marginRight + paddingLeft + paddingRight + left + right;
            columnWidth /= numColumns;
            super.setColumnWidth(columnWidth - 3);
        }
    }

    /**
     * An AT_MOST spec with a huge size lets GridView measure every row instead of being limited to
     * the parent's height. The shift by 2 keeps the value inside the bits a MeasureSpec uses for
     * size, because its top two bits hold the mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受限制，全部展开
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        // Cached so that updateColumnWidth can subtract the gaps.
        this.horizontalSpacing = horizontalSpacing;
        super.setHorizontalSpacing(this.horizontalSpacing);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Cached for updateColumnWidth. In square mode, -1 means auto-fit, so GridView fits as
        // many columns of the computed width as the row allows.
        this.numColumns = numColumns;
        if (!squareLayout) {
            super.setNumColumns(numColumns);
        } else {
            super.setNumColumns(-1);
            updateColumnWidth();
        }
    }

    private boolean squareLayout = false;

    /**
     * Only stores the flag. It takes effect on the next setNumColumns call.
     */
    public void setSquareLayout(boolean squareLayout) {
        this.squareLayout = squareLayout;
    }
}
