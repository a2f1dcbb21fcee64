package cn.galtadex.cupid.android.module.account.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.annotation.ViewInject;
import cn.galtadex.cupid.android.common.annotation.BindClick;
import cn.galtadex.cupid.android.common.annotation.ViewInjector;
import cn.galtadex.cupid.android.common.network.ResponseError;
import cn.galtadex.cupid.android.common.network.ApiRequest;
import cn.galtadex.cupid.android.common.network.ResponseCallback;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.account.model.LoginResult;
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
        loginButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @BindClick(2131296321)
    public void login() {
        String phone = phoneInput.getText().toString().trim();
        if (StringUtils.isEmpty((Object) phone)) {
            phoneInput.requestFocus();
            ToastUtils.show("请输入手机号");
        } else if (!PhoneUtils.isPhoneNumber(phone)) {
            phoneInput.requestFocus();
            ToastUtils.show("手机号格式不正确");
        } else {
            String pwd = pwdInput.getText().toString().trim();
            if (StringUtils.isEmpty((Object) pwd)) {
                pwdInput.requestFocus();
                ToastUtils.show("");
            } else {

                keyboardHelper.hideKeyboard((EditText) null);

                if (NetworkUtils.isConnected(this)) {
                    showLoadingDialog("");
                    AccountApi.loginByPhone(phone, pwd, new ResponseCallback[]{});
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
        ActivityStack.finishAllExcept(new Class[]{LoginPhoneActivity.class});
        if ((result == null || TextUtils.isEmpty(result.inviter)) && !CommonHelper.isInviteStepDone()) {
            ActivityStack.start(AddInviteUserActivity.class);
        } else {
            ActivityStack.start(LiveRoomListActivity.class);
        }
        LoginActivity.loginInProgress = false;
        finish();
    }

    @BindClick(R.id.tv_login)
    public void switchLogin() {
        keyboardHelper.hideKeyboard((EditText) null);
        finish();
    }
}
