/*
 * A two-child ViewGroup with a sliding detail panel. The first child fills the view and the second
 * sits just below it. Dragging up moves both by slideOffset until only peekHeight of the first
 * child is still visible above the second. State is CLOSE or OPEN. Touch interception hands a
 * vertical drag to the layout only when the current child (the top one when closed, the bottom one
 * when open) cannot scroll that way. On release, settle snaps to one state depending on
 * openPercent and animates there. Offset and state are saved in the instance state and restored
 * from it.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.utils.ViewUtils;

public class SlideDetailsLayout extends ViewGroup {
    /**
     * A drag must cover at least this fraction of the full travel (height minus peekHeight) before
     * releasing changes the state; sdlPercent overrides it.
     */
    private float openPercent = 0.2f;
    private long duration = 300;
    /**
     * A value of 1, from sdlDefaultState, opens the panel without animation once the view is first
     * laid out.
     */
    private int initialState = 0;
    /**
     * The strip of the top child that stays visible when open; the bottom child fills the rest.
     */
    private int peekHeight = ViewUtils.dp2px(10.0F);
    /**
     * 0 when closed, -(measured height - peekHeight) when open, and values in between while
     * dragging or animating; onLayout moves every child by it.
     */
    private float slideOffset;
    private SlideState state = SlideState.CLOSE;
    private View topView;
    private View bottomView;
    /**
     * Only showBottom clears this, so the bottom view is made visible at most once, at the end of
     * the first animated opening.
     */
    private boolean bottomHidden = true;
    /**
     * Recorded on ACTION_DOWN in onInterceptTouchEvent; onTouchEvent measures its drag from the
     * same downY.
     */
    private float downY;
    private float downX;
    private SlideListener listener;
    private float touchSlop;
    /**
     * The top child while closed and the bottom child while open; updateScrollTarget refreshes it
     * at the start of every touch callback.
     */
    private View scrollTarget;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlideDetailsLayout, defStyle, 0);
        openPercent = typedArray.getFloat(R.styleable.SlideDetailsLayout_sdlPercent, 0.2f);
        duration = typedArray.getInt(R.styleable.SlideDetailsLayout_sdlDuration, 300);
        initialState = typedArray.getInt(R.styleable.SlideDetailsLayout_sdlDefaultState, 0);
        typedArray.recycle();
        // touchSlop is the distance a move must exceed before it counts as a drag, both for
        // interception and in dragTo.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(SlideListener slideListener) {
        this.listener = slideListener;
    }

    /**
     * The animation always starts from 0 whatever the current offset. animate is passed as true so
     * the end listener shows the bottom view and reports OPEN; open(false) only sets the duration
     * to 0.
     */
    public void open(boolean animate) {
        if (state != SlideState.OPEN) {
            state = SlideState.OPEN;
            animateOffset(0, -getMeasuredHeight() + peekHeight, true, animate ? duration : 0);
        }
    }

    /**
     * Takes effect at the next release, when settle computes its threshold.
     */
    public void setPercent(float percent) {
        this.openPercent = percent;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least two children are required. Any child after the second is laid out like the
        // first.
        if (1 < getChildCount()) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
        } else {
            throw new RuntimeException("SlideDetailsLayout only accept childs more than 1!!");
        }

        // Posted so open runs after the first measure pass; before that, getMeasuredHeight is 0
        // and the target offset would be just peekHeight.
        if (initialState == 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    open(false);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured against this view's full size given as EXACTLY, whatever the
        // incoming spec modes; measureChild then applies each child's own layout params.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measureWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int measureHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChild(child, measureWidth, measureHeight);
        }
        setMeasuredDimension(widthSize, heightSize);

        // Setting the height here only affects the next measure pass; onLayout already gives the
        // bottom child height minus peekHeight directly.
        LayoutParams lp = bottomView.getLayoutParams();
        lp.height = getMeasuredHeight() - peekHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates, whatever its place in its parent.
        r -= l;
        b -= t;
        l = 0;
        t = 0;
        int offset = (int) slideOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            int left = l;
            int right = r;
            int top;
            int bottom;
            if (child == bottomView) {
                // The bottom child starts at the bottom edge and moves up with the offset; its
                // height is b - t - peekHeight, so when open it ends at the bottom edge.
                top = b + offset;
                bottom = top + b - t - peekHeight;
            } else {
                // Example with height 1000 and peekHeight 30 when fully open (offset -970): the
                // first child spans -970 to 30 and the bottom child spans 30 to 1000.
                top = t + offset;
                bottom = b + offset;
            }

            child.layout(left, top, right, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        updateScrollTarget();

        if (null == scrollTarget || !isEnabled()) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();

                float dx = x - downX;
                float dy = y - downY;

                // A child that can still scroll keeps the gesture, so the panel only moves once
                // the list has reached its edge.
                if (canChildScroll((int) dy)) {
                    break;
                }
                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);
                // Interception needs a vertical move beyond touchSlop that is at least as large as
                // the horizontal one: with touchSlop 16, dx 10 and dy -20 qualify, while dx 30 and
                // dy -20 do not.
                if (absDy > touchSlop && absDy >= absDx) {
                    // Pulling down while closed or up while open has nowhere to go, so those drags
                    // are left to the children.
                    if ((state == SlideState.CLOSE && dy > 0) || (state == SlideState.OPEN && dy < 0)) {
                        break;
                    }
                    return true;
                }
                break;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateScrollTarget();

        if (null == scrollTarget || !isEnabled()) {
            return false;
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Releasing or cancelling always snaps the offset to one of the two states.
                settle();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getY();
                float dy = currentY - downY;

                // Returning false while the child can scroll stops the panel from moving during
                // this move.
                if (canChildScroll((int) dy)) {
                    return false;
                }
                dragTo(dy);
                break;
            }
        }
        // Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    private void dragTo(float dy) {
        // Moves smaller than touchSlop leave the offset unchanged, so a small jitter does not
        // shift the panel.
        if (Math.abs(dy) < touchSlop) {
            return;
        }
        float lastOffset = slideOffset;
        // When closed, the offset follows only upward drags and is held at 0 for downward ones.
        // When open, it starts from full travel and follows only downward drags: with height 1000,
        // peekHeight 30 and dy 100, the offset is -870.
        if (state == SlideState.CLOSE) {
            if (dy >= 0) {
                slideOffset = 0;
            } else {
                slideOffset = dy;
            }
            // An unchanged offset skips the relayout and the listener callback.
            if (slideOffset == lastOffset) {
                return;
            }
        } else {
            if (state == SlideState.OPEN) {
                float baseOffset = -getMeasuredHeight() + peekHeight;
                if (dy <= 0) {
                    slideOffset = baseOffset;
                } else {
                    slideOffset = baseOffset + dy;
                }

                if (slideOffset == lastOffset) {
                    return;
                }
            }
        }
        requestLayout();
        if (listener != null) {
            listener.onOffsetChanged(slideOffset);
        }
    }

    private void settle() {
        float startOffset = slideOffset;
        boolean animate = true;
        int totalOffset = getMeasuredHeight() - peekHeight;
        // Example: height 1000, peekHeight 30 and openPercent 0.2 give totalOffset 970 and limiter
        // 194. A closed panel released at -250 opens (250 >= 194). An open panel released at -700
        // closes (970 - 700 = 270 >= 194).
        int limiter = (int) (totalOffset * openPercent);
        if (SlideState.CLOSE == state) {
            if (-slideOffset >= limiter) {
                state = SlideState.OPEN;
                slideOffset = -totalOffset;
            } else {
                slideOffset = 0;
                // Even when the state does not change, animateOffset still animates back over the
                // full duration; animate false only suppresses the end callbacks.
                animate = false;
            }
        } else {
            if (SlideState.OPEN == state) {
                if (totalOffset + slideOffset >= limiter) {
                    state = SlideState.CLOSE;
                    slideOffset = 0;
                } else {
                    slideOffset = -totalOffset;
                    animate = false;
                }
            } else {
                animate = false;
            }
        }
        animateSettle(startOffset, slideOffset, animate);
    }

    private void animateSettle(float fromOffset, float toOffset, final boolean animate) {
        animateOffset(fromOffset, toOffset, animate, duration);
    }

    /**
     * The animate flag does not decide whether the animation runs. It only controls whether, at
     * the end, the bottom view is shown and onStateChanged is called.
     */
    private void animateOffset(float startOffset, float endOffset, final boolean animate, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startOffset, endOffset);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame updates the offset and relays out the children, so the slide is drawn
                // through onLayout rather than by translating the children.
                slideOffset = (float) animation.getAnimatedValue();
                requestLayout();
                if (listener != null) {
                    listener.onOffsetChanged(slideOffset);
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animate) {
                    if (state == SlideState.OPEN) {
                        showBottom();
                    }
                    if (listener != null) {
                        listener.onStateChanged(state);
                    }
                }
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    private void showBottom() {
        if (bottomHidden) {
            bottomHidden = false;
            bottomView.setVisibility(VISIBLE);
        }
    }

    /**
     * Decides which child the touch logic asks about scrolling; it follows state, so it only
     * switches after settle or open has changed the state.
     */
    private void updateScrollTarget() {
        if (state == SlideState.CLOSE) {
            scrollTarget = topView;
        } else {
            scrollTarget = bottomView;
        }
    }

    /**
     * Found by id inside the bottom view's children the first time the open panel is checked; once
     * found, they are not looked up again.
     */
    private ListView screenOneList;
    private ListView screenTwoList;

    protected boolean canChildScroll(int direction) {
        // For a list target, canListViewScroll decides from the current state and ignores the drag
        // direction.
        if (scrollTarget instanceof AbsListView) {
            return canListViewScroll((AbsListView) scrollTarget);
        } else if (scrollTarget instanceof FrameLayout || scrollTarget instanceof RelativeLayout || scrollTarget instanceof LinearLayout) {
            for (int i = 0; i < ((ViewGroup) scrollTarget).getChildCount(); i++) {
                View childAt = ((ViewGroup) scrollTarget).getChildAt(i);
                if (childAt instanceof AbsListView) {
                    return canListViewScroll((AbsListView) childAt);
                } else if (state == SlideState.OPEN) {//直播间的信息滑动
                    if (screenOneList == null) {
                        screenOneList = childAt.findViewById(R.id.lv_container_1);
                    }
                    if(screenTwoList == null){
                        screenTwoList = childAt.findViewById(R.id.lv_container_2);
                    }
                    if(screenOneList != null && screenOneList.getTag().equals("1")){
                        return canListViewScroll(screenOneList);
                    }else if(screenTwoList != null && screenTwoList.getTag().equals("1")){
                        return canListViewScroll(screenTwoList);
                    }
                }
            }
        }
        // Fallback for other views: an upward drag (negative dy) asks whether the content can
        // scroll down, and a downward drag asks whether it can scroll up. Before
        // ICE_CREAM_SANDWICH, a positive scrollY also counts as scrollable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(scrollTarget, -direction) || scrollTarget.getScrollY() > 0;
        } else {
            return ViewCompat.canScrollVertically(scrollTarget, -direction);
        }
    }

    /**
     * When open, the list can scroll while it is not at its top. When closed, it can scroll while
     * rows remain below the shown ones or its last child row is not fully shown. An empty list
     * returns false in both states.
     */
    protected boolean canListViewScroll(AbsListView listView) {
        boolean canScroll = true;
        if (state == SlideState.OPEN) {
            canScroll = listView.getChildCount() > 0
                    && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        } else {
            int count = listView.getChildCount();
            if (count > 0) {
                // Rows beyond the last one shown mean the list can still scroll toward its end.
                if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
                    return true;
                }
                int pos = count - 1;
                View lastChild = listView.getChildAt(pos);
                // Compares against the measured height, so bottom padding is not taken into
                // account.
                if (lastChild.getBottom() > listView.getMeasuredHeight()) {
                    return true;
                }
            }
            canScroll = false;
        }
        return canScroll;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves only the offset and the state ordinal; bottomHidden and the cached lists are
        // rebuilt from use.
        SlideSavedState ss = new SlideSavedState(super.onSaveInstanceState());
        ss.scrollOffset = slideOffset;
        ss.stateOrdinal = state.ordinal();
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SlideSavedState ss = (SlideSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        slideOffset = ss.scrollOffset;
        // fromCode maps any unknown ordinal to CLOSE.
        this.state = SlideState.fromCode(ss.stateOrdinal);
        if (this.state == SlideState.OPEN) {
            // The bottom view is made visible here directly because no animation end will call
            // showBottom after a restore.
            bottomView.setVisibility(VISIBLE);
        }
        requestLayout();
        if (listener != null) {
            listener.onOffsetChanged(slideOffset);
        }
    }

    /**
     * onOffsetChanged fires on each drag step, each animation frame and on restore. onStateChanged
     * fires only at the end of an animation with animate set, which settle sets when the state
     * switches and open always sets.
     */
    public interface SlideListener {
        void onOffsetChanged(float offset);

        void onStateChanged(SlideState state);
    }

    public enum SlideState {
        CLOSE,
        OPEN;

        public static SlideState fromCode(int code) {
            // 0 and any value other than 1 give CLOSE; only 1 gives OPEN.
            return (code == 0) ? CLOSE : ((1 == code) ? OPEN : CLOSE);
        }
    }

    /**
     * The parcel constructor reads the offset and then the ordinal, in the same order
     * writeToParcel writes them; the two must stay in step.
     */
    static class SlideSavedState extends BaseSavedState {
        private float scrollOffset;
        private int stateOrdinal;
        public static final Creator<SlideSavedState> CREATOR = new Creator<SlideSavedState>() {
            public SlideSavedState createFromParcel(Parcel in) {
                return new SlideSavedState(in);
            }

            public SlideSavedState[] newArray(int size) {
                return new SlideSavedState[size];
            }
        };

        public SlideSavedState(Parcel in) {
            super(in);
            scrollOffset = in.readFloat();
            stateOrdinal = in.readInt();
        }

        public SlideSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(scrollOffset);
            dest.writeInt(stateOrdinal);
        }
    }
}
