/*
 * Settings screen with one logout button built in code. Logging out clears the account through
 * AccountManager, posts a sticky AccountEvent of type 3 so other screens can react, and closes the
 * page.
 */
package cn.galtadex.cupid.android.module.common.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.galtadex.cupid.android.common.base.BaseActivity2;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.module.account.AccountManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置");

        Button logoutButton = new Button(this);
        logoutButton.setText("退出登录");
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        FrameLayout content = new FrameLayout(this);
        content.addView(logoutButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(content);
    }

    private void logout() {
        AccountManager.logout();
        // The event is sticky, so subscribers that register later still receive the logout;
        // WebDetailActivity reloads its page on type 3.
        EventBus.getDefault().postSticky(new AccountEvent(3, null));
        finish();
    }
}
