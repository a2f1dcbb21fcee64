/*
 * Shows a list of choices on the top activity: a grey title row, one black row per item and a grey
 * cancel row, in a white 280dp column over a dimmed backdrop. Picking a row marks the dialog
 * selected, dismisses it and reports its index and text; any other dismissal (cancel, backdrop
 * tap, back) reports -1 and null through the dismiss listener, so each showing gets exactly one
 * callback.
 */
package cn.galtadex.cupid.android.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.utils.ViewUtils;
import cn.galtadex.cupid.android.utils.callback.TriCallback;

import java.util.List;

/**
 * 选择列表对话框，未选择就关闭时回调的序号为-1
 */
public class SelectDialog extends BaseDialog {
    private LinearLayout listLayout;
    /**
     * Set before dismiss so the dismiss listener knows a row was picked and stays silent.
     */
    private boolean selected;

    private SelectDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        FrameLayout root = new FrameLayout(getContext());
        // Half-transparent black backdrop; tapping it closes the dialog.
        root.setBackgroundColor(0x80000000);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(Color.WHITE);
        // Makes the list take taps itself, so taps on the title row do not fall through to the
        // backdrop and close the dialog.
        listLayout.setClickable(true);
        root.addView(listLayout, new FrameLayout.LayoutParams(ViewUtils.dp2px(280),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private TextView addRow(String text, int color) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        // Each row is 48dp tall and as wide as the list.
        listLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(48)));
        return row;
    }

    /**
     * 在栈顶页面上显示，没有页面时返回null
     */
    public static SelectDialog show(String title, final List<String> items, final TriCallback<SelectDialog, Integer, String> callback) {
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null) {
            return null;
        }
        final SelectDialog dialog = new SelectDialog(activity);
        dialog.addRow(title, Color.GRAY);
        for (int i = 0; i < items.size(); i++) {
            // Copy of i for the listener; example: the third item reports which = 2 and
            // items.get(2).
            final int which = i;
            dialog.addRow(items.get(i), Color.BLACK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.selected = true;
                    dialog.dismiss();
                    callback.onResult(dialog, which, items.get(which));
                }
            });
        }
        dialog.addRow("取消", Color.GRAY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!dialog.selected) {
                    // Index -1 and null text mean nothing was chosen.
                    callback.onResult(dialog, -1, null);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
