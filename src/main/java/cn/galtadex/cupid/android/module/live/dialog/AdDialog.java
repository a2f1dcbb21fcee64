/*
 * Shows a cancelable dialog of banner ads over whichever activity is on top of the ActivityStack,
 * with its view built from the dialog_ad layout by view injection. showAds creates and shows the
 * dialog, and updateAds swaps the banners afterwards. A click on an ad or on the close button
 * dismisses it.
 */
package cn.galtadex.cupid.android.module.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.common.base.BaseActivity;
import cn.galtadex.cupid.android.module.common.config.BannerInfo;
import cn.galtadex.cupid.android.module.live.view.AdView;

import java.util.List;

@ViewInject(value = R.layout.dialog_ad)
public class AdDialog extends BaseDialog {

    @ViewInject(value = R.id.v_adview)
    AdView adView;

    private BaseActivity host;

    /**
     * Returns null and shows nothing when the stack has no top activity, so callers must
     * null-check the result before calling updateAds.
     */
    public static AdDialog showAds(List<BannerInfo> infos) {
        AdDialog dlg = null;
        Activity activity = ActivityStack.getTopActivity();
        if (activity != null) {
            dlg = new AdDialog(infos, activity);
            dlg.show();
        }
        return dlg;
    }

    private AdDialog(List<BannerInfo> infos, Context context) {
        super(context);
        // The top activity must be a BaseActivity, or this cast throws.
        host = (BaseActivity) context;
        setCancelable(true);
        // adView is used right after super(context), so the base constructor must already have
        // injected it.
        adView.setCallback(new AdView.OnAdClickListener() {
            @Override
            public void onAdClick() {
                dismiss();
            }
        });
        adView.setAdInfos(infos);
    }

    public void updateAds(List<BannerInfo> list) {
        adView.setAdInfos(list);
    }

    @Override
    protected View createView() {
        return ViewInjector.inject(this);
    }

    @BindClick(value = R.id.btn_close)
    private void adClose() {
        dismiss();
    }


}
