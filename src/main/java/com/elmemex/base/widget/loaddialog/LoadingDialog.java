package com.elmemex.base.widget.loaddialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elmemex.measure.R;

/** A waiting dialog with a spinner and a line of text; a tap on it reaches the click listener. */
public class LoadingDialog extends Dialog {

    public interface clickListener {
        void click();
    }

    private final TextView titleText;
    private clickListener listener;

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        titleText = findViewById(R.id.loading_text);
        findViewById(R.id.loading_root).setOnClickListener(v -> {
            if (listener != null) listener.click();
        });
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setClickListener(clickListener listener) {
        this.listener = listener;
    }
}
