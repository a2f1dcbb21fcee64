/*
 * Receives WeChat SDK intents and lets the app's shared API object dispatch them to onReq or
 * onResp, each of which closes the page. A successful login response puts its code into the params
 * of a LoginActivity on top of the activity stack; anything else is dropped.
 */
package cn.galtadex.cupid.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信回调页面：把授权码交给登录页面后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is the one handleIntent passes
        // on.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // A false result means the SDK did not take the intent, so the page closes at once.
        if (!App.getInstance().getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed logins, and responses that are not auth responses, fall through to
        // finish with no params set.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // 登录页面在onResume中读取params里的授权码
            Activity activity = ActivityStack.getTopActivity();
            // If another page is on top, the code is discarded.
            if (activity instanceof LoginActivity) {
                Map<String, String> params = new HashMap<>();
                params.put("code", ((SendAuth.Resp) resp).code);
                ((LoginActivity) activity).params = params;
            }
        }
        finish();
    }
}
