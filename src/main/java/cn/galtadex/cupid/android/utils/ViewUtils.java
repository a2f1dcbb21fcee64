/*
 * Converts between dp, sp and pixels with the app's display metrics, measures a view's natural
 * width, and writes a width into its layout params.
 */
package cn.galtadex.cupid.android.utils;

import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.App;

public class ViewUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative values: 3dp at
        // density 1.5 gives 4.5 + 0.5, which becomes 5.
        return (int) (dp * App.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(int px) {
        return (int) (px / App.getInstance().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int measureWidth(View view) {
        // UNSPECIFIED specs let the view take the size its content asks for, with no limit from a
        // parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    public static void setWidth(View view, int width) {
        // The view must already have layout params; the new width takes effect once
        // setLayoutParams hands them back.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }
}
