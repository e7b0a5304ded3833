/*
 * A badge view that follows the finger through its translation. On release it either snaps back
 * or, if it is far enough away, turns invisible and notifies its listener.
 */
package jy.telvaro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Unread-count badge that can be dragged away. Released more than three times its height from
 * its place, it hides itself and calls the listener; otherwise it snaps back.
 */
public class DragDeleteTextView extends TextView {

    /**
     * Notified once per drag released beyond the distance limit, after the view has been hidden.
     */
    public interface OnDragCompleteListener {
        void onDragComplete();
    }

    private OnDragCompleteListener listener;
    private float downX, downY;

    public DragDeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragCompleteListener(OnDragCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, so moving the view with translation does not shift the
                // reference point.
                downX = event.getRawX();
                downY = event.getRawY();
                // Keeps the parent from taking over the gesture once the finger starts moving.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Measured before the reset; with a height of 40 the limit is 120 px, so a drag of
                // (90, 90), about 127 px, counts as far.
                boolean far = Math.hypot(getTranslationX(), getTranslationY()) > 3 * getHeight();
                setTranslationX(0);
                setTranslationY(0);
                // A cancelled gesture always snaps back, however far it went.
                if (far && event.getAction() == MotionEvent.ACTION_UP) {
                    setVisibility(INVISIBLE);
                    if (listener != null) {
                        listener.onDragComplete();
                    }
                }
                break;
        }
        // Consumes every event, including ACTION_DOWN, so the moves and the release keep arriving
        // here.
        return true;
    }
}
