/*
 * A dialog styled and laid out entirely by resources, all fixed in its constructor.
 */
package com.jalvatec.easysport.util;

import android.app.Dialog;
import android.content.Context;

import com.jalvatec.easysport.R;

/**
 * 网络加载对话框: a spinner with a word, shown while a list or a match loads.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context, R.style.MyProgressDialog);
        setContentView(R.layout.dialog_my_progress);
        // Taps outside do not close it, but the back key still can, since setCancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
    }
}
