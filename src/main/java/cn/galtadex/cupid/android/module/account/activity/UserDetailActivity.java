/*
 * Profile panel showing the avatar, nickname, uid and coin balance of AccountManager's current
 * account, with buttons that open the consumption list, settings, products and invite pages. A
 * left view turns opaque 200 ms after creation and transparent again when the page closes. Each
 * resume asks AppDataService to refresh. An AccountEvent of type 1, received on the main thread,
 * redraws the account views. onClick dispatches on the clicked view's id.
 */
package cn.galtadex.cupid.android.module.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.AppDataService;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.utils.DelayHandler;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

    private View leftView;
    private TextView coinText;
    private TextView nameText;
    private TextView uidText;
    private ImageView avatarView;
    /**
     * Holds the delayed alpha change; onDestroy clears it.
     */
    private DelayHandler handler = new DelayHandler();

    @Override
    protected boolean onBeforeCreate() {
        // Full-screen flag for the window; returning true lets creation go on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdetail);

        leftView = findViewById(R.id.v_left);
        avatarView = findViewById(R.id.iv_image);
        nameText = findViewById(R.id.tv_name);
        uidText = findViewById(R.id.tv_uid);
        coinText = findViewById(R.id.tv_coin);

        // After 200 ms the left view becomes fully opaque.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                leftView.setAlpha(1f);
            }
        }, 200L);

        showUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Updated values reach the screen only through the AccountEvent
        // handler below.
        AppDataService.getInstance().refresh();
    }

    private void showUserInfo() {
        UserAccount account = AccountManager.getAccount();

        // With no account, the views keep whatever the layout gave them.
        if (account != null) {
            if (!TextUtils.isEmpty(account.headImgUrl)) {
                // The current drawable is used as the placeholder, so the old avatar stays until
                // the new one loads. An empty URL skips loading altogether.
                Picasso.with(this)
                        .load(account.headImgUrl)
                        .placeholder(avatarView.getDrawable())
                        .into(avatarView);
            }
            // Concatenating with an empty string turns the value into text for setText.
            coinText.setText(account.balanceCoin + "");
            nameText.setText(account.nickName);
            // The uid comes from AccountManager.getUid(), not from the account's own uid field.
            uidText.setText("" + AccountManager.getUid());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        // Only type 1 redraws. The type 2 login event posted by LoginActivity.postLoginEvent is
        // ignored here.
        if (event.getType() == 1) {
            showUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 200 ms runnable, so it cannot touch the view after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onBack() {
        // Back goes through closePage, so the left view is hidden before the page finishes.
        closePage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //消费清单
            case R.id.btn_consumeList:
                startActivity(new Intent(this, WebDetailActivity.class)
                        .putExtra("url", EnvConfig.consumeUrl)
                        .putExtra("title", ""));
                break;
            //设置
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            //我的玩具
            case R.id.btn_mytoy:
                startActivity(new Intent(this, WebDetailActivity.class)
                        .putExtra("url", EnvConfig.productUrl)
                        .putExtra("title", ""));
                break;
            //添加邀请码
            case R.id.btn_addInviteUser:
                startActivity(new Intent(this, WebDetailActivity.class)
                        .putExtra("url", EnvConfig.inviteUrl)
                        .putExtra("title", ""));
                break;
            case R.id.v_left:
                closePage();
                break;
        }
    }

    private void closePage() {
        // Alpha drops to 0 before finish(), so the left view is hidden as the page closes.
        leftView.setAlpha(0);
        finish();
    }
}
