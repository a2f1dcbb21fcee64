/*
 * Offers WeChat friend or Moments sharing and sends either the link data set through setShareData
 * or, when that is null, the locally saved share image. Both buttons go through doShare with the
 * target flag, which closes the dialog before sending.
 */
package cn.galtadex.cupid.android.module.common.dialog;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.CommonHelper;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.play.model.ShareInfo;
import cn.galtadex.cupid.android.utils.FileUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;

/**
 * 分享对话框
 */
@ViewInject(R.layout.dialog_share)
public class ShareDialog extends BaseDialog {
    private BaseActivity activity;

    /**
     * 分享数据，为空时分享本地图片
     */
    private ShareInfo shareData;

    public ShareDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setShareData(ShareInfo shareData) {
        this.shareData = shareData;
    }

    @Override
    protected View createView() {
        return ViewInjector.inject(this);
    }

    @BindClick(R.id.btn_share_wxFriend)
    private void shareWxFriend() {
        doShare(false);
    }

    @BindClick(R.id.btn_share_wxMoments)
    private void shareWxMoments() {
        doShare(true);
    }

    @BindClick(R.id.parent_empty)
    private void clickEmpty() {
        dismiss();
    }

    /**
     * moments true targets Moments, false a single friend.
     */
    private void doShare(boolean moments) {
        // Dismissing first means the dialog closes even when sharing fails or only a toast
        // appears.
        dismiss();
        if (shareData != null) {// 分享链接
            // Link shares with an image URL go through download-then-share; without one the
            // bundled share_logo bitmap is sent with the link.
            if (!TextUtils.isEmpty(shareData.imgUrl)) {// 分享图片
                CommonHelper.downloadAndShare(activity, shareData, moments, null);
            } else {//分享图标
                CommonHelper.sendToWeChat(moments, BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_logo), shareData);
            }
        } else {// 分享本地图片
            // The local image path comes from AccountManager; if no file exists there, only an
            // error toast shows.
            if (FileUtils.exists(AccountManager.getShareImagePath())) {
                CommonHelper.sendToWeChat(moments, BitmapFactory.decodeFile(AccountManager.getShareImagePath()), null);
            } else {
                ToastUtils.show("分享错误");
            }
        }

    }
}
