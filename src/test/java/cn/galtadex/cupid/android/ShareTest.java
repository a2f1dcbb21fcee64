/*
 * Exercises the share dialog that a page's shareImage scheme link opens, in two passes. The first
 * runs with no picture at the account's share-image path, and the second with one written there.
 * Both passes end in a toast, and the test checks its text.
 */
package cn.galtadex.cupid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;

import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.common.activity.WebDetailActivity;
import cn.galtadex.cupid.android.module.common.dialog.ShareDialog;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog of a page's shareImage link; WeChat is not installed here. */
public class ShareTest extends StandInTest {

    @Test
    public void shareDialogSaysWhatKeepsItFromSharing() throws Exception {
        WebDetailActivity page = WebPageTest.openPage(server.getBaseUrl() + "/page/activity");
        WebView webView = page.findViewById(R.id.wv_container);

        WebPageTest.click(webView, "karakuapp://?action=shareImage");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        // With no file at the share-image path, the friend button shows an error toast and closes
        // the dialog.
        dialog.findViewById(R.id.btn_share_wxFriend).performClick();
        assertEquals("no local picture", "分享错误", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Any 20 by 20 PNG will do, since the second pass only needs some picture to exist at that
        // path.
        try (FileOutputStream out = new FileOutputStream(AccountManager.getShareImagePath())) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebPageTest.click(webView, "karakuapp://?action=shareImage");
        // The dialog object from the first click is shown again, so the scheme link reuses it
        // rather than making a new one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_share_wxMoments).performClick();
        assertEquals("请在安装微信后进行操作", ShadowToast.getTextOfLatestToast());
    }
}
