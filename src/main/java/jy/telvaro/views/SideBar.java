/*
 * Vertical index bar that draws the characters in indexChars, one per cell, and scrolls a linked
 * ListView to the matching section when touched. setListView must be called before any touch,
 * because onTouchEvent reads the list's adapter as a SectionIndexer. onDraw recomputes cellHeight
 * from the view's height, and onTouchEvent reuses it to turn a touch y into a character index, so
 * a draw must happen before touches map correctly.
 */
package jy.telvaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 侧边字母栏
 */
public class SideBar extends View {
    private Context context;
    private char[] indexChars; // 索引
    private float density; // 密度
    /**
     * 29 is only the starting value. Every onDraw replaces it, and onTouchEvent divides by it.
     */
    private int cellHeight = 29; // 一格的高度
    private ListView listView;
    private SectionIndexer indexer = null;

    /**
     * 构造方法
     */
    public SideBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        indexChars = new char[] {}; // 索引字符定义
        setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Density scales the 15-unit text size used in onDraw.
        density = context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(); // 新建一个画笔
        paint.setColor(Color.GRAY); // 设置画笔颜色
        paint.setTextSize((int) (15 * density)); // 设置字体大小
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER); // 设置居中显示
        float widthCenter = getMeasuredWidth() / 2; // 计算x坐标起始位置
        // 将索引字母画在控件上
        cellHeight = (getMeasuredHeight() - 30) / 27;

        // The view height minus 30 px is split into 27 cells, and character i gets its baseline at
        // cellHeight * (i + 1). With a height of 840 px, (840-30)/27 = 30, so the characters sit
        // at y 30, 60, 90 and so on.
        for (int i = 0; i < indexChars.length; i++) {
            canvas.drawText(String.valueOf(indexChars[i]), widthCenter, cellHeight + cellHeight * i, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int y = (int) event.getY();
        // Example with cellHeight 30: a touch at y 95 gives index 3. A touch above the view gives
        // a negative index, which is reset to 0.
        int index = y / cellHeight;
        // 当触摸位置超出字符时
        if (index >= indexChars.length) {
            index = indexChars.length - 2;
        } else if (index < 0) {
            index = 0;
        }

        // Only down and move events scroll the list. The indexer is fetched again here if
        // setListView ran before the list had an adapter.
        if (indexChars.length > 0 && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            if (indexer == null) {
                indexer = (SectionIndexer) listView.getAdapter();
            }
            int position = indexer.getPositionForSection(indexChars[index]);
            // '#' always scrolls back to the top. Any other character selects the first row of its
            // section, and a position of -1 leaves the list where it is.
            if (indexChars[index] == '#') {
                listView.smoothScrollToPosition(0);
            } else if (position != -1) {
                listView.setSelection(position);
            }
        }
        // Returning true keeps the rest of the gesture coming to this view, so dragging along the
        // bar keeps scrolling.
        return true;
    }

    /**
     * 设置关联的ListView
     */
    public void setListView(ListView _listView) {
        // The adapter is read now, so set it on the list first. Otherwise it is looked up again on
        // the first touch.
        listView = _listView;
        indexer = (SectionIndexer) listView.getAdapter();
    }
}
