/*
 * Collects an invite code after login, or lets the user skip entering one. Both paths end the same
 * way: the invite step is marked done, the keyboard is hidden, the live room list opens, the login
 * event is posted from this screen's intent extras, and the screen finishes. Submitting requires
 * non-empty trimmed text and a connected network before AccountApi.addInviteUser is called. A
 * loading dialog wraps the request. On failure only the server message is shown, so the user stays
 * here to retry or skip.
 */
package cn.galtadex.cupid.android.module.account.activity;

import android.os.Bundle;
import android.widget.EditText;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.net.ResponseError;
import cn.galtadex.cupid.android.common.net.ApiRequest;
import cn.galtadex.cupid.android.common.net.ResponseCallback;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountApi;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.utils.KeyboardHelper;
import cn.galtadex.cupid.android.utils.NetworkUtils;
import cn.galtadex.cupid.android.utils.StringUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

@ViewInject(R.layout.activity_add_inviteuser)
public class AddInviteUserActivity extends BaseActivity {

    @ViewInject(R.id.et_content)
    private EditText contentInput;
    private int type;
    private KeyboardHelper keyboardHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 1);
        setContentView(ViewInjector.inject(this));
        keyboardHelper = new KeyboardHelper(this, null);
    }

    /**
     * Also reached after a successful submit. Marking the invite step done first matters because
     * both login screens check CommonHelper.isInviteStepDone() and would otherwise route the user
     * back here on a later login.
     */
    @BindClick(R.id.tv_skip)
    private void skip(){
        CommonHelper.setInviteStepDone();
        keyboardHelper.hideKeyboard(contentInput);
        ActivityStack.start(LiveRoomListActivity.class);
        // postLoginEvent reads "type", "data" and "dataId" from this screen's intent. Those values
        // are present only because the login screens forwarded their own extras when opening this
        // one.
        LoginActivity.postLoginEvent(getIntent());
        finish();
    }

    @BindClick(R.id.btn_ok)
    private void addInviteUser() {
        // Trimming makes whitespace-only input count as empty, so it never reaches the server.
        String content = contentInput.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show("");
        } else {
            keyboardHelper.hideKeyboard(contentInput);

            if (NetworkUtils.isConnected(this)) {
                showLoadingDialog("");
                AccountApi.addInviteUser(content, new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(ApiRequest request, ResponseError error) {
                        dismissLoadingDialog();
                        // A null error still dismisses the dialog but shows nothing.
                        if (error != null) {
                            ToastUtils.show(error.message);
                        }
                    }

                    @Override
                    public void onSuccess(ApiRequest request, Void result) {
                        dismissLoadingDialog();
                        skip();
                    }
                });
            } else {
                ToastUtils.show(getString(R.string.error_unnet));
            }
        }
    }

    /**
     * Empty and without a super call, so the base back handling never runs here and the user must
     * submit or skip to leave.
     */
    @Override
    protected void onBack() {
    }
}
