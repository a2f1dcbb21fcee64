/*
 * Intercepts touches for pull-to-refresh as SwipeRefreshLayout does, except once a gesture is
 * judged sideways: from then until the finger lifts, moves go to the children.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull to refresh that leaves mostly sideways drags to its children (a pager or a banner inside
 * the list keeps its swipe).
 */
public class SwipeRefreshLayoutByVertical extends SwipeRefreshLayout {

    /**
     * Distance in pixels a touch must move before it counts as a drag.
     */
    private int touchSlop;
    private float startX;
    private float startY;
    private boolean horizontalDrag;

    public SwipeRefreshLayoutByVertical(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutByVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once sideways, the gesture stays sideways even if it later turns vertical.
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // Example with slop 24: a move 30px right and 10px down is sideways; 20px right is
                // under slop, so nothing is decided yet.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next gesture starts undecided.
                horizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
