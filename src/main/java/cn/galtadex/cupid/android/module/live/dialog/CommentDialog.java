/*
 * Comment dialog whose field holds at most 30 width units and whose send button passes the trimmed
 * text to a ResultCallback. Input is limited twice: LengthFilter shortens or rejects each edit,
 * then LengthWatcher trims whatever still exceeds 30 by its own measure. Attaching the dialog
 * focuses the field and opens the keyboard. When KeyboardHelper reports the keyboard hidden, the
 * content is hidden and the dialog is dismissed 200 ms later.
 */
package cn.galtadex.cupid.android.module.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.galtadex.cupid.android.R;
import cn.galtadex.cupid.android.common.inject.BindClick;
import cn.galtadex.cupid.android.common.inject.ViewInject;
import cn.galtadex.cupid.android.common.inject.ViewInjector;
import cn.galtadex.cupid.android.common.dialog.BaseDialog;
import cn.galtadex.cupid.android.utils.KeyboardHelper;
import cn.galtadex.cupid.android.utils.StringUtils;
import cn.galtadex.cupid.android.utils.ToastUtils;
import cn.galtadex.cupid.android.utils.callback.ResultCallback;

@ViewInject(value = R.layout.dialog_live_editcomment)
public class CommentDialog extends BaseDialog implements View.OnClickListener, KeyboardHelper.KeyboardListener{

    @ViewInject(value = R.id.et_content)
    private EditText contentEdit;

    private ResultCallback<String> callback;
    private KeyboardHelper keyboard;
    private Context context;
    private Handler handler = new Handler();

    public CommentDialog(Context context,ResultCallback<String> callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // The context must be an Activity. rootView and contentEdit are used right after
        // super(context), so they must already be injected by then.
        keyboard = new KeyboardHelper((Activity) this.context, rootView);
        rootView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new LengthWatcher(contentEdit));
        InputFilter[] filters = {new LengthFilter()};
        contentEdit.setFilters(filters);
    }

    @Override
    protected View createView() {
        return ViewInjector.inject(this);
    }

    @BindClick(value = R.id.btn_send)
    private void send() {
        // Whitespace-only text is dropped. Sending neither clears the field nor dismisses the
        // dialog.
        String content = contentEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onResult(content);
            }
        }
    }

    public void clearText() {
        contentEdit.setText("");
        // Also detaches the field from KeyboardHelper until a tap on the root view sets it again
        // in onClick.
        keyboard.setEditText(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        rootView.setVisibility(View.VISIBLE);
        keyboard.setListener(this);
        contentEdit.requestFocus();
        keyboard.showKeyboard(contentEdit);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        keyboard.release();
        // Drops a pending delayed dismiss, so it cannot run after the window is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onKeyboardHeightChanged(int height) {

    }

    @Override
    public void onKeyboardHidden() {
        rootView.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },200);
    }

    @Override
    public void onClick(View v) {
        keyboard.setEditText(contentEdit);
    }

    /**
     * Width rules: characters in the listed CJK, punctuation and fullwidth blocks count 2, and all
     * others count 1.
     */
    private static class LengthFilter implements InputFilter {
        private final int maxLength;

        LengthFilter() {
            this(30);
        }

        LengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // keep is the room left: maxLength minus the current width, with the replaced range
            // added back as its char count. Example: the field holds 14 wide chars (width 28) and
            // one wide char is typed at the end, so keep is 2, sourceLength is 2, and null accepts
            // the edit. A negative keep returns an empty string, which rejects the whole edit.
            int keep = maxLength - (getVisualLength(dest.toString()) - (dend - dstart));
            int sourceLength = getVisualLength(source.subSequence(start, end).toString());
            CharSequence out = "";
            if (keep >= 0) {
                if (keep >= sourceLength)
                    out = null;
                else {
                    // The chars from start that fit in keep units are kept.
                    int count = start;
                    while (getVisualLength(source.subSequence(start, count + 1).toString()) <= keep) count++;
                    // Continuing the example, pasting three wide chars gives sourceLength 6. The
                    // loop above stops with count at start + 1, so truncate keeps only the first
                    // char and the toast is shown.
                    out = truncate(source.toString(), start, count);
                    ToastUtils.show("评论内容最多15个字");
                }
            }
            return out;
        }

        /**
         * Returns s from start to end as a new string only when both the width and the char count
         * of s reach end; otherwise s comes back whole.
         */
        private CharSequence truncate(String s, int start, int end) {
            if (getVisualLength(s) >= end) {
                char[] cs = s.toCharArray();
                if (cs.length >= end) {
                    char[] cs2 = new char[end - start];
                    System.arraycopy(cs, start, cs2, 0, end - start);
                    s = new String(cs2);
                }
            }
            return s;
        }

        private int getVisualLength(String s) {
            int length = 0;
            for (char c : s.toCharArray()) {
                if (isWideChar(c))
                    length += 2;
                else
                    length++;
            }
            return length;
        }

        private boolean isWideChar(char ch) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(ch);
            return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION
                    || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
        }


    }

    /**
     * After each change, deletes characters just before the cursor until the width is at most 30,
     * then puts the text back and restores the cursor.
     */
    private static class LengthWatcher implements TextWatcher {
        private EditText editText;
        private int maxLength = 30; // 最大长度
        private int selectionStart;
        private int selectionEnd;

        public LengthWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            // The listener is taken off while setText runs, so its own edit does not call
            // afterTextChanged again.
            editText.removeTextChangedListener(this);
            boolean showToast = false;
            if (!TextUtils.isEmpty(s.toString())) {
                while (getVisualLength(s.toString()) > maxLength) {
                    // With no selection, start and end are equal, so each pass deletes the char
                    // before the cursor and moves both marks back by one. Example: 32 ASCII chars
                    // with the cursor at 32 lose chars 31 and 30, leaving width 30 and the cursor
                    // at 30.
                    s.delete(--selectionStart, selectionEnd--);
                    showToast = true;
                }
            }
            if (showToast) {
                ToastUtils.show("评论内容最多15个字");
            }
            editText.setText(s);
            editText.setSelection(selectionStart);
            editText.addTextChangedListener(this);

        }

        /*
         * 计算字符串长度 中文算2个字符
         */
        private int getVisualLength(String s) {
            int textCount = 0;
            for (char c : s.toCharArray()) {
                // Because the last test takes every char from 0x0080 up, each non-ASCII char
                // counts 2 and each ASCII char counts 1.
                if ((c >= 0x2E80 && c <= 0xFE4F) || (c >= 0xA13F && c <= 0xAA40) || c >= 0x0080) { // 中文和全角字符
                    textCount += 2;
                } else {
                    textCount++;
                }
            }
            return textCount;
        }
    }
}
