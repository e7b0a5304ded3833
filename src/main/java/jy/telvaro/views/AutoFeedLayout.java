/*
 * Lays children out left to right and starts a new row when a child no longer fits the width left
 * in the current row, with a fixed gap between children and between rows. onMeasure measures every
 * child and, when the height is not fixed, sizes itself to the summed row heights from
 * measureHeight. onLayout then places the children with the same wrap rule.
 */
package jy.telvaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import jy.telvaro.TelvaRo;

/**
 * 自动换行的ViewGroup
 */
public class AutoFeedLayout extends ViewGroup {

	/**
	 * Gap in pixels, used both between children in a row and between rows.
	 */
	private int spacing = TelvaRo.dpToPx(5.0F);

	public AutoFeedLayout(Context context) {
		this(context, null);
	}

	public AutoFeedLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoFeedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 计算高度（最小高度）
	 */
	private int measureHeight(int width) {
		int maxWidth = width - getPaddingLeft() - getPaddingRight();
		int iHeight = getPaddingTop() + getPaddingBottom();
		int iRowMaxHeight = 0;
		int iRowWidth = maxWidth;

		for (int j = 0; j < getChildCount(); j++) {
			View view = getChildAt(j);
			int iChildWidth = view.getMeasuredWidth();
			int iChildHeight = view.getMeasuredHeight();
			// 换行
			if (iRowWidth < iChildWidth) {
				iRowWidth = maxWidth;
				iHeight += (iRowMaxHeight + spacing);
				iRowMaxHeight = 0;
			}
			iRowWidth = iRowWidth - iChildWidth - spacing;
			iRowMaxHeight = Math.max(iChildHeight, iRowMaxHeight);
		}
		// The last row never triggers a wrap, so its height is added here.
		return iHeight + iRowMaxHeight;
	}

	/**
	 * 排列子控件位置
	 */
	private void layoutChildren() {
		int count = getChildCount();
		int maxWidth = getMeasuredWidth() - getPaddingLeft()
				- getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int rowWidth = maxWidth;
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view == null || view.getVisibility() == View.GONE) {
				continue;
			}
			int width = view.getMeasuredWidth();
			int height = view.getMeasuredHeight();
			// Same wrap rule as measureHeight, including the spacing consumed after each child.
			// Here, however, GONE children are skipped.
			if (rowWidth < width) {
				rowWidth = maxWidth;
				y += (rowHeight + spacing);
				x = getPaddingLeft();
				rowHeight = 0;
			}
			layoutChild(view, x, y, width, height);
			x += (width + spacing);
			rowWidth = rowWidth - width - spacing;
			rowHeight = Math.max(rowHeight, height);
		}
	}

	/**
	 * 排列子控件
	 */
	private void layoutChild(View view, int left, int top, int width, int height) {
		view.layout(left, top, left + width, top + height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int iHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View view = getChildAt(i);
			measureChild(view, widthMeasureSpec, heightMeasureSpec);
		}
		// An AT_MOST or UNSPECIFIED height is replaced by an exact height computed from the
		// wrapped rows; an EXACTLY height passes through unchanged.
		if (iHeightMode == MeasureSpec.AT_MOST || iHeightMode == MeasureSpec.UNSPECIFIED) {
			int iWidthSize = MeasureSpec.getSize(widthMeasureSpec);
			int iHeight = measureHeight(iWidthSize);
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
