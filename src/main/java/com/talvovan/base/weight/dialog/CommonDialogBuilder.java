/*
 * Builds a white vertical dialog in code and configures it with chained with-methods, each
 * returning the builder. The constructor adds title, message, input, a divider and a button row in
 * that order and hides message and input. withType then shows the one the type asks for. Button
 * listeners receive the dialog, and the input variant also the text typed at the moment of the
 * click, so closing the dialog is up to the listener. show displays it and returns the Dialog for
 * later dismissal.
 */
package com.talvovan.base.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's common dialog: a title, then a message (type "3") or an input box (type "5"), then
 * the cancel and confirm buttons. The confirm action of an input dialog gets the input text.
 */
public class CommonDialogBuilder {

    public interface OnClick {
        void onClick(View view, Dialog dialog);
    }

    public interface OnInputClick {
        void onClick(View view, Dialog dialog, Object data);
    }

    private final Context context;
    private final Dialog dialog;
    /**
     * Both buttons sit in the horizontal row, cancel on the left and confirm on the right.
     */
    private final TextView title, message, cancel, confirm;
    private final EditText input;
    private final View line;

    public CommonDialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16 dp in pixels; at density 2 this is 32 px on every side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        title = add(root, new TextView(context));
        message = add(root, new TextView(context));
        input = add(root, new EditText(context));
        line = add(root, new View(context));
        line.setBackgroundColor(Color.LTGRAY);
        // A full-width divider one pixel high.
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // A LinearLayout defaults to horizontal, which puts the buttons side by side.
        LinearLayout buttons = add(root, new LinearLayout(context));
        cancel = button(buttons);
        confirm = button(buttons);
        title.setGravity(Gravity.CENTER);
        // Hidden until withType picks one, so a dialog without a type shows only title and
        // buttons.
        message.setVisibility(View.GONE);
        input.setVisibility(View.GONE);
        dialog.setContentView(root);
    }

    private <T extends View> T add(LinearLayout parent, T view) {
        parent.addView(view);
        return view;
    }

    private TextView button(LinearLayout parent) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        // Raw pixels, not dp, unlike the root padding.
        button.setPadding(0, 24, 0, 24);
        // Zero width with weight 1 makes the two buttons share the row equally.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public CommonDialogBuilder withType(String type) {
        // Type "3" shows only the message, "5" only the input; any other value, null included,
        // hides both.
        message.setVisibility("3".equals(type) ? View.VISIBLE : View.GONE);
        input.setVisibility("5".equals(type) ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialogBuilder withTitle(String text) { title.setText(text); return this; }

    public CommonDialogBuilder withTitleBlod(boolean bold) { bold(title, bold); return this; }

    public CommonDialogBuilder withTitleColor(int color) { title.setTextColor(color); return this; }

    public CommonDialogBuilder withTitleSize(float size) { title.setTextSize(size); return this; }

    public CommonDialogBuilder withMessage(String text) { message.setText(text); return this; }

    public CommonDialogBuilder withMessageColor(int color) { message.setTextColor(color); return this; }

    public CommonDialogBuilder withMessageSize(float size) { message.setTextSize(size); return this; }

    public CommonDialogBuilder withInputHint(String hint) { input.setHint(hint); return this; }

    public CommonDialogBuilder withInpputSize(float size) { input.setTextSize(size); return this; }

    public CommonDialogBuilder withInputColor(int color) { input.setTextColor(color); return this; }

    public CommonDialogBuilder withInputHintColor(int color) { input.setHintTextColor(color); return this; }

    public CommonDialogBuilder withInputBgColor(int color) { input.setBackgroundColor(color); return this; }

    /**
     * A touch listener, not a click listener; it sees every touch event on the input.
     */
    public CommonDialogBuilder withInputClick(View.OnTouchListener listener) { input.setOnTouchListener(listener); return this; }

    public CommonDialogBuilder withLineVisibily(boolean visible) { line.setVisibility(visible ? View.VISIBLE : View.GONE); return this; }

    public CommonDialogBuilder withCancleColor(int color) { cancel.setTextColor(color); return this; }

    public CommonDialogBuilder withCancleSize(float size) { cancel.setTextSize(size); return this; }

    public CommonDialogBuilder withCancleBg(int drawableRes) { cancel.setBackgroundResource(drawableRes); return this; }

    public CommonDialogBuilder withConfirmColor(int color) { confirm.setTextColor(color); return this; }

    public CommonDialogBuilder withConfirmSize(float size) { confirm.setTextSize(size); return this; }

    public CommonDialogBuilder withConfirmBlod(boolean bold) { bold(confirm, bold); return this; }

    public CommonDialogBuilder withConfirmBgColor(int color) { confirm.setBackgroundColor(color); return this; }

    public CommonDialogBuilder withNegative(String text, OnClick listener) {
        cancel.setText(text);
        // Clicking does not dismiss; the listener gets the dialog to do so.
        cancel.setOnClickListener(v -> listener.onClick(v, dialog));
        return this;
    }

    public CommonDialogBuilder withPositive(String text, OnClick listener) {
        confirm.setText(text);
        // A later call replaces the earlier listener, as does the input overload.
        confirm.setOnClickListener(v -> listener.onClick(v, dialog));
        return this;
    }

    public CommonDialogBuilder withPositive(String text, OnInputClick listener) {
        confirm.setText(text);
        // The text is read at click time, so it is whatever the user typed by then.
        confirm.setOnClickListener(v -> listener.onClick(v, dialog, input.getText().toString()));
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    private static void bold(TextView view, boolean bold) {
        // False restores the default typeface rather than removing only the bold style.
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
