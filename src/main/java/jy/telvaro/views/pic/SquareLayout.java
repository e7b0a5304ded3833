/*
 * RelativeLayout that makes itself square, using its measured width for both sides.
 */
package jy.telvaro.views.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形布局
 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		int squareWidth = getMeasuredWidth();
		int squareHeight = getMeasuredHeight();
		// The width measured above becomes an exact spec for both dimensions, so a 200 px width
		// gives a 200 by 200 layout whatever height was offered.
		int childSquareSpec = MeasureSpec.makeMeasureSpec(squareWidth, MeasureSpec.EXACTLY);

		super.onMeasure(childSquareSpec, childSquareSpec);
	}
}
