package com.elrolin.cloudprinter.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with the text "正在加载..." that the user cannot dismiss while the request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("正在加载...");
        setCancelable(false);
    }
}
