/*
 * A dialog with one message and two buttons, inflated from layout_tip_dialog, plus a builder that
 * wraps a single TipDialog created in its constructor. The builder's setters forward to the dialog
 * and return the builder for chaining. show() displays the dialog and then widens its window to
 * 95% of the display width.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvirio.sdk.R;

public class TipDialog extends Dialog {

    private TextView contentText;

    private Button positiveButton;

    private Button negativeButton;

    public TipDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // A transparent background and zero dim amount leave only the inflated layout visible,
        // without darkening the screen behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setDimAmount(0);
        // The layout is inflated with no parent, so the root's layout_ attributes are not applied.
        // The width is set later in show().
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tip_dialog, null, false);
        contentText = view.findViewById(R.id.dialog_content_view);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        negativeButton = view.findViewById(R.id.dialog_negative_button);
        setContentView(view);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public static class TipDialogBuilder {

        private Context context;

        private TipDialog dialog;

        /**
         * The dialog is created here, so every setter and dismiss act on this one instance.
         */
        public TipDialogBuilder(Context context) {
            this.context = context;
            dialog = new TipDialog(context);
        }

        public TipDialogBuilder dismiss() {
            dialog.dismiss();
            return this;
        }

        public TipDialogBuilder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public TipDialogBuilder setContent(String content) {
            dialog.setContent(content);
            return this;
        }

        public TipDialogBuilder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public TipDialogBuilder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            dialog.setPositiveButton(text, listener);
            return this;
        }

        /**
         * Sizing is applied after dialog.show(). For example, a display 1080 pixels wide gives
         * (int)(1080 × 0.95) = 1026 pixels.
         */
        public TipDialog show() {
            dialog.show();
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = (int) (display.getWidth() * 0.95);
            dialog.getWindow().setAttributes(layoutParams);
            return dialog;
        }


    }
}
