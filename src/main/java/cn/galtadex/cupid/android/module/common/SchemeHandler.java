/*
 * Interprets custom-scheme links that a WebDetailView's page navigates to and turns them into app
 * actions. handleUrl parses the query, tells the optional Listener which action arrived, then
 * dispatches on the action value: closing or stepping back in the page, trimming its history,
 * opening rooms, settings, login or another web page, or showing the share and pay dialogs. Those
 * two dialogs are created lazily on the view's activity and reused across links until
 * dismissAllDialogs drops the ones that are showing.
 */
package cn.galtadex.cupid.android.module.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.activity.LoginActivity;
import cn.galtadex.cupid.android.module.common.activity.SettingActivity;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.config.WinRecord;
import cn.galtadex.cupid.android.module.common.dialog.PayDialog;
import cn.galtadex.cupid.android.module.common.dialog.ShareDialog;
import cn.galtadex.cupid.android.module.common.view.WebDetailView;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomActivity;
import cn.galtadex.cupid.android.module.live.activity.LiveRoomListActivity;
import cn.galtadex.cupid.android.module.play.model.ShareInfo;
import cn.galtadex.cupid.android.utils.LogUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 协议处理类
 */
public class SchemeHandler {
    private Listener listener;
    private WebDetailView view;
    private PayDialog payDialog;
    private ShareDialog shareDialog;

    /**
     * Each constant's value is the exact, case-sensitive string a link carries in its action
     * parameter; handleUrl compares against toString(), not the constant name.
     */
    public enum SchemeAction {
        CLOSEWINDOW("closeWindow"),
        GOBACK("goBack"),
        REMOVEHISTORY("removeHistory"),
        ROOMPAGE("roomPage"),
        SHAREWXMOMENTS("shareWxMoments"),
        SHAREWXFRIEND("shareWxFriend"),
        SHAREIMAGE("shareImage"),
        SETTING("setting"),
        OPENWINDOW("openWindow"),
        OPENLOGIN("openLogin"),
        PAY("pay");

        String value;

        SchemeAction(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public interface Listener {
        void onAction(String action);
    }

    public SchemeHandler(WebDetailView view) {
        this.view = view;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @return true表示已经处理过了；false表示没有处理，要外部进行处理。
     */
    public boolean handleUrl(String url) {
        // url must be non-null. Any link with this prefix is consumed and returns true, even when
        // the action is missing or unknown; only other URLs return false for the caller to load
        // normally.
        if (url.startsWith("karakuapp://?")) {//自定义协议
            LogUtils.log("协议解析：" + url);
            Map<String, String> map = CommonHelper.parseQuery(url);
            // A missing action stays as the empty string, which matches no constant, so such a
            // link is swallowed without effect.
            String action = "";
            if (map.containsKey("action")) {
                action = map.get("action");
            }

            // The listener hears every action, including empty or unknown ones, before anything
            // runs, so it also sees closeWindow just before the activity finishes.
            if (listener != null) {
                listener.onAction(action);
            }

            if (action.equals(SchemeAction.CLOSEWINDOW.toString())) {//关闭网页
                view.getBaseActivity().finish();
                return true;
            } else if (action.equals(SchemeAction.GOBACK.toString())) {//返回上一页
                view.goBackOrExit();
            } else if (action.equals(SchemeAction.REMOVEHISTORY.toString())) {//移除历史记录
                if (map.containsKey("count")) {
                    // An unparsable count keeps 0 and a negative one makes the loop skip, so
                    // either removes nothing.
                    int count = 0;
                    try {
                        count = Integer.parseInt(map.get("count"));
                    } catch (NumberFormatException e) {
                    }
                    if (view.getHistoryUrls() != null) {
                        // Entries are removed from the end, newest first, and the size check stops
                        // removing once the list is empty: count=3 against two stored URLs removes
                        // both and the third pass does nothing.
                        for (int i = 0; i < count; i++) {
                            if (view.getHistoryUrls().size() > 0) {
                                view.getHistoryUrls().remove(view.getHistoryUrls().size() - 1);
                            }
                        }
                    }
                }
            } else if (action.equals(SchemeAction.ROOMPAGE.toString())) {//跳转房间
                String roomId = null;
                if (map.containsKey("roomId")) {
                    roomId = map.get("roomId");
                }
                if (!TextUtils.isEmpty(roomId)) {
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing LiveRoomActivity
                    // in its task instead of stacking another copy; nothing starts without a
                    // non-empty roomId.
                    ActivityStack.startActivityWithFlags(
                            LiveRoomActivity.class,
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                            "roomId", roomId);
                }
            } else if (action.equals(SchemeAction.SHAREWXFRIEND.toString()) ||
                    action.equals(SchemeAction.SHAREWXMOMENTS.toString())) {//微信分享
                ShareInfo shareData = null;
                // Each field is URL-decoded as UTF-8; a malformed percent escape throws
                // IllegalArgumentException, which leaves shareData null so no dialog is shown.
                try {
                    ShareInfo parsed = new ShareInfo();
                    if (map.containsKey("title")) {
                        parsed.title = URLDecoder.decode(map.get("title"), "utf-8");
                    }
                    if (map.containsKey("content")) {
                        parsed.content = URLDecoder.decode(map.get("content"), "utf-8");
                    }
                    if (map.containsKey("url")) {
                        parsed.url = URLDecoder.decode(map.get("url"), "utf-8");
                    }
                    if (map.containsKey("imgurl")) {
                        parsed.imgUrl = URLDecoder.decode(map.get("imgurl"), "utf-8");
                    }
                    shareData = parsed;
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                }

                // Both WeChat share actions end here with true; without WeChat installed only a
                // toast appears.
                if (!App.getInstance().getWxApi().isWXAppInstalled()) {
                    ToastUtils.show("请在安装微信后进行分享操作");
                } else {
                    shareData.equals(SchemeAction.SHAREWXMOMENTS.toString());

                    if (shareData != null) {
                        showShareDialog(shareData);
                    }
                }
                return true;
            } else if (action.equals(SchemeAction.SETTING.toString())) {//打开设置页面
                ActivityStack.startActivityWithExtras(SettingActivity.class);
                return true;
            } else if (action.equals(SchemeAction.PAY.toString())) {
                WinRecord payInfo = new WinRecord();
                // Fields are parsed in order inside one try, so the first bad value stops the
                // rest: coinCount=abc throws NumberFormatException and giftCoinCount, price and
                // later fields keep WinRecord's defaults, yet the dialog is still shown with that
                // partial record.
                try {
                    if (map.containsKey("coinCount")) {
                        payInfo.coinCount = Integer.parseInt(map.get("coinCount"));
                    }
                    if (map.containsKey("giftCoinCount")) {
                        payInfo.giftCoinCount = Integer.parseInt(map.get("giftCoinCount"));
                    }
                    if (map.containsKey("price")) {
                        payInfo.price = Float.parseFloat(map.get("price"));
                    }
                    if (map.containsKey("orgPrice")) {
                        payInfo.orgPrice = Float.parseFloat(map.get("orgPrice"));
                    }
                    if (map.containsKey("remark")) {
                        payInfo.remark = URLDecoder.decode(map.get("remark"), "utf-8");
                    }
                    if (map.containsKey("productName")) {
                        payInfo.productName = URLDecoder.decode(map.get("productName"), "utf-8");
                    }
                    if (map.containsKey("orderType")) {
                        payInfo.orderType = Integer.parseInt(map.get("orderType"));
                    }
                    if (map.containsKey("roomId")) {
                        payInfo.roomId = Integer.parseInt(map.get("roomId"));
                    }
                    if (map.containsKey("productId")) {
                        payInfo.productId = Long.parseLong(map.get("productId"));
                    }
                } catch (Exception e) {
                }

                showPayDialog(payInfo);
                return true;
            } else if (action.equals(SchemeAction.OPENWINDOW.toString())) {
                // The url parameter is percent-decoded before use; a missing or undecodable one
                // leaves pageUrl null, so no page opens while the link is still consumed.
                String pageUrl = null;
                if (map.containsKey("url")) {
                    try {
                        pageUrl = URLDecoder.decode(map.get("url"), "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                }

                if (!TextUtils.isEmpty(pageUrl)) {
                    ActivityStack.startActivityWithExtras(WebDetailActivity.class, "url", pageUrl);
                }
                return true;
            } else if (action.equals(SchemeAction.OPENLOGIN.toString())) {
                // The login screen opens over the current top activity with type 2 when that is
                // the live room list and 3 otherwise; the cast requires the top activity to be a
                // BaseActivity.
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    if (activity instanceof LiveRoomListActivity) {
                        intent.putExtra("type", 2);
                    } else {
                        intent.putExtra("type", 3);
                    }

                    ((BaseActivity) activity).startActivityByAnimBottom(intent);
                }

                return true;
            } else if (action.equals(SchemeAction.SHAREIMAGE.toString())) {
                // Passing null makes the share dialog send the locally saved share image instead
                // of link data.
                showShareDialog(null);
                return true;
            }
            return true;
        }
        return false;
    }

    private void showShareDialog(ShareInfo shareData) {
        // Created on first use against the view's activity and reused afterwards, so later links
        // only replace the share data.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(view.getBaseActivity());
        }

        shareDialog.setShareData(shareData);
        shareDialog.show();
    }

    private void showPayDialog(WinRecord payInfo) {
        // Reused like the share dialog; bindPayInfo refreshes the texts for each new record before
        // showing.
        if (payDialog == null) {
            payDialog = new PayDialog(view.getBaseActivity());
        }

        payDialog.bindPayInfo(payInfo);
        payDialog.show();
    }

    /**
     * Hides the pay dialog but keeps the instance for the next pay link.
     */
    public void dismissPayDialog() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    public void dismissAllDialogs() {
        // Dialogs are released only when currently showing; a hidden one keeps its instance and is
        // reused.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }

        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

}
