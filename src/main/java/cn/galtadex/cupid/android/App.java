package cn.galtadex.cupid.android;

import android.app.Application;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.EnvConfig;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class App extends Application {
    /**
     * 微信开放平台的应用id（占位）
     */
    public static final String APP_ID = "wx_app_id_placeholder";

    private static App instance;

    private IWXAPI wxApi;
    private boolean inForeground;
    /**
     * 首页是否在运行
     */
    public boolean mainActive;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EnvConfig.load(this);
    }

    public static App getInstance() {
        return instance;
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
            wxApi.registerApp(APP_ID);
        }
        return wxApi;
    }

    /**
     * 退出应用
     *
     * @param finishActivities 是否关闭所有页面
     */
    public void exit(boolean finishActivities) {
        if (finishActivities) {
            ActivityStack.finishAllExcept(new Class[0]);
        }
        setInForeground(false);
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }
}
