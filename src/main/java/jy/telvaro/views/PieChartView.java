/*
 * Draws a pie chart of SizeInfo slices inside a fixed 200 dp square at the view's top-left corner.
 * setSum must be given the total of all slice ratios before drawing, because each slice's angle is
 * its ratio times 360 / sum. setData swaps in the list and requests a redraw, and each slice is
 * painted in the colour given by its getIndex value.
 */
package jy.telvaro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import jy.telvaro.TelvaRo;

public class PieChartView extends View {
    ArrayList<SizeInfo> slices = new ArrayList<SizeInfo>();
    final int fullCircle = 360;
    private float sum = 0f;

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawSlices(Canvas canvas) {
        // Example: a sum of 200 gives 1.8 degrees per unit, so a slice with ratio 50 sweeps 90
        // degrees.
        float degreesPerUnit = fullCircle / sum; // 所有版块的总和竖造成360度
        float startAngle = 0;

        int X = TelvaRo.dpToPx(200f);
        int Y = TelvaRo.dpToPx(200f);

        RectF pieRect = new RectF(0f, 0f, X, Y); // draw a circle in this square
        for (SizeInfo slice : slices) {
            Paint paint = new Paint();
            paint.setColor(slice.getIndex());
            paint.setAntiAlias(true);
            // 不足1度的按1度来算
            float sweep = degreesPerUnit * slice.getRatio();
            // Slices above zero but under one degree are widened to 1 degree so they stay visible.
            // A zero slice still draws nothing.
            if (0 < sweep && sweep < 1) {
                sweep = 1;
            }
            // 画一块扇形
            canvas.drawArc(pieRect, startAngle, sweep, true, paint);
            // 旋转画布
            canvas.save();
            // Instead of advancing startAngle, the canvas is rotated by the sweep around the
            // square's centre at (100 dp, 100 dp). The next arc, again drawn from angle 0,
            // therefore starts where this one ended.
            canvas.rotate(sweep, TelvaRo.dpToPx(100f), TelvaRo.dpToPx(100f));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSlices(canvas);
        super.onDraw(canvas);
    }

    public void setData(ArrayList<SizeInfo> slices) {
        this.slices = slices;
        invalidate();
    }

    public void setSum(float sum) {
        this.sum = sum;
    }
}
