/*
 * Main login screen, which signs in through a WeChat OpenSDK authorization request. The auth
 * response arrives in the public params map and is consumed in onResume. The code is exchanged
 * with loginByWeixin, then fetchLoginInfo decides whether to route to invite-code entry or to the
 * live room list. weixinAuthPending blocks repeat requests until the screen resumes.
 * postLoginEvent is static and is also used by the phone-login and invite screens to broadcast
 * success with the original extras. Debug builds show an environment switch labelled by comparing
 * the current host with the default; back exits the app.
 */
package cn.galtadex.cupid.android.module.account.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.BuildConfig;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.EnvConfig;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.common.event.AccountEvent;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.model.LoginResult;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.common.FeatureConfig;
import cn.galtadex.cupid.android.module.common.activity.DebugEnvConfigActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.DialogUtils;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@ViewInject(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * Static and shared across screens. It is cleared when routing finishes here and in
     * LoginPhoneActivity; nothing in this class sets it to true.
     */
    public static boolean loginInProgress;

    @ViewInject(R.id.tv_protocol)
    TextView protocolText;
    @ViewInject(R.id.tv_loginphone)
    TextView phoneLoginText;
    @ViewInject(R.id.tv_switch)
    TextView switchText;

    private int type;

    /**
     * Set when an auth request is sent and cleared in every onResume, so coming back to this
     * screen re-enables the login button.
     */
    private boolean weixinAuthPending;
    /**
     * Filled from outside this class with the auth response. handleAuthResult reads its "code" and
     * then nulls it, so each response is used at most once.
     */
    public Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));

        // Defaults to 1. A value of 6 picks the narrower extras path in onLoginResult.
        type = getIntent().getIntExtra("type", 1);

        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneLoginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        String msg = getIntent().getStringExtra("msg");
        // The dialog is shown only when there is a message and isAvailable() passes.
        if (!TextUtils.isEmpty(msg) && isAvailable()) {
            DialogUtils.showMessage(getString(R.string.tip), msg);
        }
        if (BuildConfig.DEBUG) {
            switchText.setVisibility(View.VISIBLE);
            // Any host other than EnvConfig.DEFAULT_HOST gets the test-environment label.
            if (EnvConfig.DEFAULT_HOST.equals(EnvConfig.host)) {
                switchText.setText("当前正式环境-切换配置");
            } else {
                switchText.setText("当前测试环境-切换配置");
            }
        }

        // INVISIBLE rather than GONE, so the link keeps its layout space when phone login is
        // disabled.
        phoneLoginText.setVisibility(FeatureConfig.isPhoneLoginEnabled() ? View.VISIBLE : View.INVISIBLE);
    }

    @BindClick(R.id.tv_switch)
    private void switchService() {
        ActivityStack.start(DebugEnvConfigActivity.class);
    }

    @BindClick(R.id.tv_loginphone)
    private void loginPhone() {
        // Forwarding every extra lets the phone screen's postLoginEvent and its invite routing see
        // the same "type", "data" and "dataId".
        startActivity(new Intent(this, LoginPhoneActivity.class).putExtras(getIntent()));
    }

    @BindClick(R.id.btn_login)
    private void clickLogin() {
        if (!weixinAuthPending) {
            // The check for an installed app runs before the pending flag is set, so a missing app
            // leaves the button usable.
            if (!App.getInstance().getWxApi().isWXAppInstalled()) {
                ToastUtils.show(getString(R.string.weixin_noinstall));
            } else {
                weixinAuthPending = true;
                ToastUtils.show(String.format(getString(R.string.platformopen_tip), getString(R.string.weixin)));

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // Appending the current time in milliseconds gives each request a distinct state
                // value.
                req.state = "mars_android_" + System.currentTimeMillis();
                App.getInstance().getWxApi().sendReq(req);
            }
        }
    }

    @BindClick(R.id.tv_protocol)
    public void clickProtocol(View view) {
        startActivity(new Intent(this, WebDetailActivity.class)
                .putExtra("url", EnvConfig.rulesUrl)
                .putExtra("title", ""));
    }

    @BindClick(R.id.iv_close)
    public void close() {
        onBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the result is handled, so a failed or missing result still
        // allows another attempt.
        weixinAuthPending = false;
        handleAuthResult();
    }

    public void handleAuthResult() {
        if (params != null) {
            String code = params.get("code");
            loginWithCode(code);
        }
        // Nulled even when no code was present, so a stale map is never read on the next resume.
        params = null;
    }

    public void loginWithCode(String code) {
        // A null or empty code is ignored with no message and no dialog.
        if (!TextUtils.isEmpty(code)) {
            if (NetworkUtils.isConnected(this)) {
                showLoadingDialog("");
                AccountApi.loginByWeixin(code, new ResponseCallback<UserAccount>() {
                    @Override
                    public void onFailure(ApiRequest request, ResponseError error) {
                        dismissLoadingDialog();
                        if (error != null) {
                            ToastUtils.show(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(ApiRequest request, UserAccount account) {
                        // The loading dialog stays up; it is dismissed in the fetchLoginInfo
                        // callbacks.
                        requestLoginInfo();
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.error_unnet));
            }
        }
    }

    private void requestLoginInfo() {
        AccountApi.fetchLoginInfo(new ResponseCallback<LoginResult>() {
            @Override
            public void onFailure(ApiRequest request, ResponseError error) {
                dismissLoadingDialog();
                // A failed info fetch still routes, and counts as "no inviter".
                onLoginResult(null);
            }

            @Override
            public void onSuccess(ApiRequest request, LoginResult result) {
                dismissLoadingDialog();
                if (result != null) {
                    onLoginResult(result);
                }
            }
        });
    }


    private void onLoginResult(LoginResult result) {
        loginInProgress = false;
        // Example: the inviter is empty and the invite step is not done, so the invite screen
        // opens. If the inviter is "abc", or the step is already done, the live room list opens
        // and the login event is posted instead.
        if ((result == null || TextUtils.isEmpty(result.inviter)) && !CommonHelper.isInviteStepDone()) {
            if (type == 6) {
                // For type 6 only "type" and "data" are passed, so "dataId" is not forwarded;
                // other types forward every extra.
                ActivityStack.start(AddInviteUserActivity.class, "type", type, "data", getIntent().getSerializableExtra("data"));
            }else {
                startActivity(new Intent(this, AddInviteUserActivity.class).putExtras(getIntent()));
            }
            finish();
        } else {
            ActivityStack.start(LiveRoomListActivity.class);
            postLoginEvent(getIntent());
            finish();
        }
    }

    /**
     * Posts the login result (AccountEvent 2) for the screen that asked for login, with the
     * "type" and "data"/"dataId" extras the login screen was opened with.
     */
    public static void postLoginEvent(Intent intent) {
        Map<String, Object> result = new HashMap<>();
        result.put("type", intent.getIntExtra("type", 1));
        result.put("success", true);
        result.put("data", intent.getSerializableExtra("data"));
        result.put("dataId", intent.getStringExtra("dataId"));
        // Sticky posting keeps the event for subscribers that register after this screen has
        // finished.
        EventBus.getDefault().postSticky(new AccountEvent(2, result));
    }

    @Override
    protected void onBack() {
        super.onBack();
        // Runs after the base back handling, so closing the login screen exits the app.
        App.getInstance().exit(true);
    }
}
