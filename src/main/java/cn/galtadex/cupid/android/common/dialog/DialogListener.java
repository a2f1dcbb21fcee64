package cn.galtadex.cupid.android.common.dialog;

public interface DialogListener {

    interface ClickListener {
        /**
         * @param which 1 确认，0 取消
         */
        boolean onClick(int which);
    }
}
