/*
 * Text countdown that shows the remaining seconds as "Ns". setSeconds stores the start value and
 * resets. start ticks once per second, pause keeps the remaining count, and reset goes back to the
 * start value. The listener is called once when the count reaches zero.
 */
package cn.galtadex.cupid.android.module.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 游戏倒计时，每秒减一，到0时通知监听
 */
public class CountdownView extends TextView {
    private int seconds;
    private int remaining;
    private CountdownListener listener;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            showRemaining();
            // Posting stops at 0; for example, starting from 3 the view shows 2s, 1s and 0s, then
            // calls onFinished.
            if (remaining > 0) {
                postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onFinished();
            }
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
        reset();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing first keeps repeated start() calls from queuing a second ticker that would
        // count down twice as fast.
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    public void pause() {
        removeCallbacks(tick);
    }

    public void reset() {
        removeCallbacks(tick);
        remaining = seconds;
        showRemaining();
    }

    private void showRemaining() {
        setText(remaining + "s");
    }

    public interface CountdownListener {
        void onFinished();
    }
}
