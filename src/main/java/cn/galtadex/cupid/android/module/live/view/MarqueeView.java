/*
 * Rotates short text lines through a ViewFlipper, one at a time, consuming its notice list from
 * the front. Layout attributes set interval, animation duration, text style, gravity and
 * direction; showNotices then supplies lines plus the in and out animation resources. TextViews
 * are created up to three and reused in turn; whenever an in-animation ends, the shown line is
 * dropped and the next is written into the following slot, so the next flip reveals it. With one
 * line left the flipper stops and marks itself paused, and a later showNotices call appends lines
 * and resumes.
 */
package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {

    // Attributes
    private int flipInterval = 3000;

    /**
     * True only when the layout sets mvAnimDuration; otherwise the animation resources keep their
     * own durations.
     */
    private boolean hasAnimDuration = false;
    private int animDuration = 1000;

    private int textSize = 14;
    private int textColor = Color.WHITE;
    private boolean singleLine = false;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    private boolean hasAnim = false;
    private int animType = 0;
    private int inAnim = R.anim.anim_bottom_in;
    private int outAnim = R.anim.anim_top_out;

    /**
     * True while flipping is stopped because a single line remains; showNotices checks it to
     * resume.
     */
    private boolean paused;

    /**
     * Only the XML constructor exists, so the view is always built from a layout with attributes.
     */
    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyle, 0);

        flipInterval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, flipInterval);
        hasAnimDuration = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        singleLine = typedArray.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);

        if (typedArray.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            // getDimension returns pixels while TextView.setTextSize(float) reads sp, hence the
            // conversion back to sp.
            textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            textSize = ViewUtils.px2sp(textSize);
        }

        textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);

        int gravityValue = typedArray.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0);
        // Values 0, 1 and 2 give left, centre and right; any other value keeps the left default.
        switch (gravityValue) {
            case 0:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }

        hasAnim = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvDirection);
        animType = typedArray.getInt(R.styleable.MarqueeViewStyle_mvDirection, animType);

        if (hasAnim) {
            // Directions 0 to 3 pick bottom-to-top, top-to-bottom, right-to-left and
            // left-to-right; unknown values keep the default pair.
            switch (animType) {
                case 0:
                    inAnim = R.anim.anim_bottom_in;
                    outAnim = R.anim.anim_top_out;
                    break;
                case 1:
                    inAnim = R.anim.anim_top_in;
                    outAnim = R.anim.anim_bottom_out;
                    break;
                case 2:
                    inAnim = R.anim.anim_right_in;
                    outAnim = R.anim.anim_left_out;
                    break;
                case 3:
                    inAnim = R.anim.anim_left_in;
                    outAnim = R.anim.anim_right_out;
                    break;
            }
        } else {
            inAnim = R.anim.anim_bottom_in;
            outAnim = R.anim.anim_top_out;
        }

        typedArray.recycle();

        // Interval in milliseconds, 3000 unless mvInterval overrides it.
        setFlipInterval(flipInterval);
    }

    // Notices
    private List<? extends CharSequence> notices = new ArrayList<>();

    // Methods
    public void showNotices(List<? extends CharSequence> notices, final int inAnim, final int outAnim) {

        if (CommonHelper.isListEmpty(notices)) {
            return;
        }

        boolean hadNotices = updateNotices(notices);

        if (!hadNotices) {
            // First lines: setup is posted to the view's message queue and runs later on the UI
            // thread.
            postShowNotice(inAnim, outAnim);
        } else if (this.notices.size() > 1 && paused) {
            // The shown line was the last: the newest is put in the next slot and shown at once,
            // and its in-animation prepares the one after it.
            paused = false;
            this.notices.remove(0);
            showCurrentNotice();
            showNext();
            startFlipping();
        }

    }

    public boolean hasMultipleNotices() {
        return notices != null && notices.size() > 1;
    }

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    private void postShowNotice(final int inAnim, final int outAnim) {
        post(new Runnable() {
            @Override
            public void run() {
                showNotice(inAnim, outAnim);
            }
        });
    }

    public void reset() {
        // Stops flipping, cancels animations and drops every child view; the notice list itself is
        // kept.
        stopFlipping();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).clearAnimation();
        }
        clearAnimation();

        removeAllViews();
    }

    private void showNotice(int inAnim, int outAnim) {

        reset();

        showCurrentNotice();

        // A single notice is shown still, paused until showNotices brings more.
        setAnimations(inAnim, outAnim);
        // Interval and both animations must be in place before flipping starts.
        if (notices.size() > 1) {
            startFlipping();
        } else {
            paused = true;
        }

        if (getInAnimation() != null) {
            // The listener sits on the shared in-animation object, so it fires for every child
            // that flips in.
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    synchronized (notices) {
                        // Example: with [B, C] left when B has flipped in, B is dropped and C goes
                        // to the next slot; once C flips in the list is [C], so flipping stops and
                        // paused is set.
                        if (notices.size() == 1) {
                            paused = true;
                            stopFlipping();
                        } else {
                            notices.remove(0);
                            showCurrentNotice();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Writes the head of the list, the line shown now or next, into the slot after the displayed
     * child.
     */
    private void showCurrentNotice() {
        CharSequence content = notices.get(0);
        TextView textView = obtainTextView(content);
        // A reused slot is already a child, so only a newly created TextView is added.
        if (textView.getParent() == null) {
            addView(textView);
        }
    }

    private TextView obtainTextView(CharSequence content) {
        // Slot after the displayed one, wrapping at 3: with child 2 shown, slot 0 is reused.
        TextView textView = (TextView) getChildAt((getDisplayedChild() + 1) % 3);
        if (textView == null) {
            // Style comes from the attributes only at creation; reused views keep it.
            textView = new TextView(getContext());
            textView.setGravity(gravity);
            textView.setTextColor(textColor);
            textView.setTextSize(textSize);
            textView.setSingleLine(singleLine);
        }

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick((TextView) v);
                }
            }
        });

        textView.setText(content);
        return textView;
    }

    private boolean updateNotices(List list) {
        synchronized (notices) {
            boolean hadNotices;
            // A null list is treated like an empty one.
            if (this.notices == null) {
                this.notices = new ArrayList();
                hadNotices = false;
            } else {
                hadNotices = this.notices.size() > 0;
            }
            // The head, the line being shown, survives and the rest are replaced: [A, B, C] plus
            // [D, E] becomes [A, D, E].
            if (hadNotices) {
                for (int i = notices.size() - 1; i > 0; i--) {
                    notices.remove(i);
                }
                notices.addAll(list);
            } else {
                // With no lines, the caller's list becomes the working list itself, so later
                // removals shrink that list.
                this.notices = list;
            }
            return hadNotices;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(TextView textView);
    }

    private OnItemClickListener itemClickListener;

    private void setAnimations(int inAnim, int outAnim) {
        Animation in = AnimationUtils.loadAnimation(getContext(), inAnim);
        if (hasAnimDuration) {
            in.setDuration(animDuration);
        }
        setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(getContext(), outAnim);
        if (hasAnimDuration) {
            out.setDuration(animDuration);
        }
        setOutAnimation(out);
    }
}
