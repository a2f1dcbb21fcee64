package cn.galtadex.cupid.android.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galtadex.cupid.android.common.inject.ViewInjector;

/**
 * 页面片段基类：加载getLayoutId()的布局并绑定控件。
 * 在翻页器中显示/隐藏时回调onVisibilityChanged；显示中恢复时onStartShowing、onResumeRefresh，
 * 显示中暂停或被隐藏时onStopShowing。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private boolean shown;

    public abstract int getLayoutId();

    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        ViewInjector.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onCreateData();
        if (getUserVisibleHint()) {
            shown = true;
            onVisibilityChanged(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getView() != null && isVisibleToUser != shown) {
            shown = isVisibleToUser;
            onVisibilityChanged(isVisibleToUser);
            if (isResumed()) {
                if (isVisibleToUser) {
                    onStartShowing();
                } else {
                    onStopShowing();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shown) {
            onStartShowing();
            onResumeRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shown) {
            onStopShowing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        shown = false;
    }

    /**
     * 每次在翻页器中显示(true)或隐藏(false)
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * 显示中恢复，或恢复后被显示
     */
    protected void onStartShowing() {
    }

    /**
     * 显示中恢复
     */
    protected void onResumeRefresh() {
    }

    /**
     * 显示中暂停，或被隐藏
     */
    protected void onStopShowing() {
    }

    /**
     * 视图创建后
     */
    protected void onCreateData() {
    }
}
