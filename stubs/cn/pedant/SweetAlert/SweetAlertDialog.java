/*
 * Stand-in for the SweetAlertDialog library: the versions served on Maven Central lack
 * setConfirmButtonDrawable(int), which the app calls. A plain dialog with a title, a text, a
 * confirm button and, when asked, a cancel button.
 */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which shows an animated icon for each alert type, this stub draws no icon
 * and only colours the title; any type other than success gets the warning colour.
 */
public class SweetAlertDialog extends Dialog {

    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView title;
    private final TextView content;
    private final Button confirm;
    private final Button cancel;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextSize(20);
        // Green for success, orange for a warning.
        title.setTextColor(alertType == SUCCESS_TYPE ? Color.rgb(46, 125, 50) : Color.rgb(230, 81, 0));
        content = new TextView(context);
        content.setPadding(0, pad, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        cancel.setVisibility(View.GONE);
        confirm = new Button(context);
        buttons.addView(cancel);
        buttons.addView(confirm);
        layout.addView(title);
        layout.addView(content);
        layout.addView(buttons);
        setContentView(layout);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(confirmListener);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(cancelListener);
            }
        });
    }

    /**
     * With no listener set, a button dismisses the dialog at once; the library's dialog dismisses
     * with its closing animation instead.
     */
    private void answer(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancel.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmButtonDrawable(int resId) {
        confirm.setBackgroundResource(resId);
        return this;
    }
}
