/*
 * Non-cancelable result dialog shown after a win, built in code from a title, the product name and
 * three buttons. Each button dismisses the dialog first and then calls the matching Listener
 * method, so setListener must be called before a button can be tapped. Once the dialog is shown,
 * it waits for the next layout pass and then draws its content into a PNG at AccountManager's
 * share image path.
 */
package cn.galtadex.cupid.android.module.play.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtadex.cupid.android.module.account.AccountManager;
import cn.galtadex.cupid.android.module.live.data.RoomData;
import cn.galtadex.cupid.android.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 抓中后的结果对话框，显示后把自己保存为分享图片
 */
public class GameOverDialog extends Dialog {
    private Listener listener;
    private LinearLayout rootView;

    public GameOverDialog(Activity activity, RoomData roomData) {
        super(activity);
        // With back and outside taps disabled, the three buttons are the only way to close the
        // dialog.
        setCancelable(false);

        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setPadding(40, 40, 40, 40);

        TextView titleText = new TextView(activity);
        titleText.setText("恭喜抓中");
        titleText.setTextSize(22);
        rootView.addView(titleText);

        TextView productText = new TextView(activity);
        productText.setText(roomData.productName);
        productText.setPadding(0, 20, 0, 20);
        rootView.addView(productText);

        rootView.addView(createButton(activity, "分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onShare();
            }
        }));
        rootView.addView(createButton(activity, "结算", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onQuit();
            }
        }));
        rootView.addView(createButton(activity, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        }));
        setContentView(rootView);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Saving starts only once the dialog is shown, because before that the root view
                // has no size.
                saveImageAfterLayout();
            }
        });
    }

    private Button createButton(Activity activity, String text, View.OnClickListener clickListener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(clickListener);
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The layout listener is one-shot: it removes itself on its first call, so the image is saved
     * once. requestLayout forces a layout pass, so the listener fires even when layout has already
     * settled.
     */
    private void saveImageAfterLayout() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                saveImage();
            }
        });
        rootView.requestLayout();
    }

    /**
     * 把对话框内容画成PNG，保存到分享图片路径
     */
    private void saveImage() {
        // The bitmap takes the laid-out size; createBitmap rejects a zero width or height, which
        // is why this runs only after layout.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even when compress throws; an IOException is only
        // logged, and the dialog stays usable.
        try (FileOutputStream out = new FileOutputStream(AccountManager.getShareImagePath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.log("保存分享图片失败", e);
        }
        // Freed right after writing, because the bitmap is only needed for the file.
        bitmap.recycle();
    }

    public interface Listener {
        void onClose();

        void onShare();

        void onQuit();
    }
}
