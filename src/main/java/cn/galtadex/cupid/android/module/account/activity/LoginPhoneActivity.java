/*
 * Phone-number and password login, opened from LoginActivity with its extras. Input is checked in
 * order: phone empty, phone format, then password empty, and the failing field takes focus. A
 * network check comes next, then loginByPhone, then fetchLoginInfo. Routing matches LoginActivity
 * with two differences: every other tracked activity is finished first, and type 6 gets no special
 * extras handling. The underlined tv_login link just closes this screen.
 */
package cn.galtadex.cupid.android.module.account.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.model.LoginResult;
import cn.galtadex.cupid.android.module.account.model.UserAccount;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.KeyboardHelper;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.StringUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.PhoneUtils;

@ViewInject(R.layout.activity_loginphone)
public class LoginPhoneActivity extends BaseActivity {

    @ViewInject(R.id.et_phone)
    EditText phoneInput;
    @ViewInject(R.id.et_pwd)
    EditText pwdInput;
    @ViewInject(R.id.tv_login)
    TextView loginButton;

    private KeyboardHelper keyboardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inject(this));
        keyboardHelper = new KeyboardHelper(this, null);
        // Underlines the link-style text.
        loginButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @BindClick(R.id.btn_login)
    public void login() {
        String phone = phoneInput.getText().toString().trim();
        // The checks are ordered, so at most one message shows per tap and the password is read
        // only once the phone number is valid.
        if (StringUtils.isEmpty(phone)) {
            phoneInput.requestFocus();
            ToastUtils.show("请输入手机号");
        } else if (!PhoneUtils.isPhoneNumber(phone)) {
            phoneInput.requestFocus();
            ToastUtils.show("手机号格式不正确");
        } else {
            String pwd = pwdInput.getText().toString().trim();
            if (StringUtils.isEmpty(pwd)) {
                pwdInput.requestFocus();
                ToastUtils.show("");
            } else {

                keyboardHelper.hideKeyboard(null);

                if (NetworkUtils.isConnected(this)) {
                    showLoadingDialog("");
                    // Both phone and password are trimmed before they are sent.
                    AccountApi.loginByPhone(phone, pwd, new ResponseCallback<UserAccount>() {
                        @Override
                        public void onFailure(ApiRequest request, ResponseError error) {
                            dismissLoadingDialog();
                            if (error != null) {
                                ToastUtils.show(error.message);
                            }
                        }

                        @Override
                        public void onSuccess(ApiRequest request, UserAccount account) {
                            // The dialog stays up until the fetchLoginInfo callbacks dismiss it.
                            requestLoginInfo();
                        }
                    });
                } else {
                    ToastUtils.show(getString(R.string.error_unnet));
                }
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
        // Closes LoginActivity and any other tracked screens while keeping this one alive. Its
        // intent is still needed for the extras forwarded below; it finishes itself at the end.
        ActivityStack.finishAllExcept(new Class[]{LoginPhoneActivity.class});
        // Same rule as LoginActivity: with no inviter and the invite step not done, the invite
        // screen opens. Otherwise the live room list opens and the login event is posted.
        if ((result == null || TextUtils.isEmpty(result.inviter)) && !CommonHelper.isInviteStepDone()) {
            // Every extra is forwarded here, whatever the type.
            startActivity(new Intent(this, AddInviteUserActivity.class).putExtras(getIntent()));
        } else {
            ActivityStack.start(LiveRoomListActivity.class);
            LoginActivity.postLoginEvent(getIntent());
        }
        // Cleared after the next screen is started; LoginActivity clears it before routing.
        LoginActivity.loginInProgress = false;
        finish();
    }

    @BindClick(R.id.tv_login)
    public void switchLogin() {
        keyboardHelper.hideKeyboard(null);
        finish();
    }
}
