package cn.galtadex.cupid.android.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.utils.ViewUtils;

/**
 * 带标题栏的页面：左边返回（或账号图标），中间标题，右边按钮（或娃娃图标）
 */
public class BaseActivity2 extends BaseActivity {
    protected TextView titleView;

    private RelativeLayout titleBar;
    private TextView leftButton;
    private TextView rightButton;
    private boolean accountIconShown;
    private boolean wifeIconShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new RelativeLayout(this);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        leftButton = createButton(R.id.tv_page_left_btn, RelativeLayout.ALIGN_PARENT_LEFT);
        leftButton.setText("返回");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountIconShown) {
                    openMineAccount();
                } else {
                    onBack();
                }
            }
        });

        rightButton = createButton(R.id.tv_page_right_btn, RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifeIconShown) {
                    openMineWife();
                } else {
                    showReportDialog();
                }
            }
        });

        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.addView(titleView, params);
    }

    private TextView createButton(int id, int align) {
        TextView button = new TextView(this);
        button.setId(id);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        button.setPadding(ViewUtils.dp2px(12), 0, ViewUtils.dp2px(12), 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(align);
        titleBar.addView(button, params);
        return button;
    }

    /**
     * 内容放在标题栏下面
     */
    @Override
    public void setContentView(View view) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (titleBar.getParent() != null) {
            ((ViewGroup) titleBar.getParent()).removeView(titleBar);
        }
        layout.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(48)));
        layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(layout);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showRightButton(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    public void setLogo(int resId) {
        titleView.setText("");
        titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setAccountIcon(int resId) {
        accountIconShown = true;
        leftButton.setText("");
        leftButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setWifeIcon(int resId) {
        wifeIconShown = true;
        rightButton.setText("");
        rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 右边按钮的点击（申诉等）
     */
    protected void showReportDialog() {
    }

    protected void openMineAccount() {
    }

    protected void openMineWife() {
    }
}
