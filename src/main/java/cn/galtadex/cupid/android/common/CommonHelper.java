package cn.galtadex.cupid.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.module.play.model.ShareInfo;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonHelper {
    private static final String KEY_INVITE_STEP_DONE = "invite_step_done";

    /**
     * url中?之后的参数，值不解码
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> map = new HashMap<>();
        int start = url.indexOf('?');
        if (start >= 0) {
            for (String pair : url.substring(start + 1).split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    map.put(pair.substring(0, index), pair.substring(index + 1));
                } else if (pair.length() > 0) {
                    map.put(pair, "");
                }
            }
        }
        return map;
    }

    /**
     * 屏幕宽高（像素）
     */
    public static float[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new float[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 填写邀请码这一步是否已完成（填写或跳过）
     */
    public static boolean isInviteStepDone() {
        return getPreferences().getBoolean(KEY_INVITE_STEP_DONE, false);
    }

    public static void setInviteStepDone() {
        getPreferences().edit().putBoolean(KEY_INVITE_STEP_DONE, true).commit();
    }

    private static SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public static void setupWebView(Context context, WebView webView, WebChromeClient chromeClient, WebViewClient client, Object jsInterface) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
        if (client != null) {
            webView.setWebViewClient(client);
        }
        if (jsInterface != null) {
            webView.addJavascriptInterface(jsInterface, "android");
        }
    }

    /**
     * 分享到微信好友或朋友圈：有链接时分享网页（图片作缩略图），否则分享图片；未安装微信时提示
     */
    public static void sendToWeChat(boolean moments, Bitmap bitmap, ShareInfo shareInfo) {
        if (!App.getInstance().getWxApi().isWXAppInstalled()) {
            ToastUtils.show(App.getInstance().getString(R.string.weixin_noinstall));
            return;
        }
        WXMediaMessage message;
        if (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) {
            message = new WXMediaMessage(new WXWebpageObject(shareInfo.url));
            message.title = shareInfo.title;
            message.description = shareInfo.content;
        } else {
            message = new WXMediaMessage(new WXImageObject(bitmap));
        }
        if (bitmap != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = moments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        App.getInstance().getWxApi().sendReq(req);
    }

    /**
     * 下载shareInfo.imgUrl的图片后分享，完成后回调
     */
    public static void downloadAndShare(Activity activity, final ShareInfo shareInfo, final boolean moments, final ResultCallback<Void> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(shareInfo.imgUrl).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    LogUtils.log("分享图片下载失败：" + shareInfo.imgUrl, e);
                }
                final Bitmap image = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            sendToWeChat(moments, image, shareInfo);
                        } else {
                            ToastUtils.show("分享错误");
                        }
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                });
            }
        }).start();
    }
}
