package cn.galtadex.cupid.android.common.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * 页面基类：加入ActivityStack，有@Subscribe方法时注册EventBus，返回键调用onBack()
 */
public class BaseActivity extends FragmentActivity {
    public boolean destroyed;

    private ProgressDialog loadingDialog;

    /**
     * 在super.onCreate和设置内容之前调用
     */
    protected boolean onBeforeCreate() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onBeforeCreate();
        super.onCreate(savedInstanceState);
        ActivityStack.add(this);
    }

    /**
     * 子类的onCreate设置好界面后再注册，粘性事件到达时控件已就绪
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dismissLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * 返回键，默认关闭页面
     */
    protected void onBack() {
        finish();
    }

    public void showLoadingDialog(String message) {
        if (!isAvailable()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isAvailable() {
        return !destroyed && !isFinishing();
    }

    public BaseActivity getCurrentContext() {
        return this;
    }

    /**
     * 新页面从底部进入
     */
    public void startActivityByAnimBottom(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.anim_bottom_in, 0);
    }

    private boolean hasSubscriber() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
