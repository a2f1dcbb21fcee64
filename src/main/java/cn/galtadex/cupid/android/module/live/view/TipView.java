package cn.galtadex.cupid.android.module.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text tip that starts hidden. show() makes it visible; unless auto-close was turned off it hides
 * itself again after 3 seconds, and each show() restarts that time.
 */
public class TipView extends TextView {

    private static final long CLOSE_DELAY = 3000;

    private boolean autoClose = true;

    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        if (!autoClose) {
            removeCallbacks(closeTask);
        }
    }

    public void show() {
        removeCallbacks(closeTask);
        setVisibility(View.VISIBLE);
        if (autoClose) {
            postDelayed(closeTask, CLOSE_DELAY);
        }
    }

    public void hide() {
        removeCallbacks(closeTask);
        setVisibility(View.GONE);
    }
}
