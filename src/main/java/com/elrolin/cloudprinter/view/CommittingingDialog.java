package com.elrolin.cloudprinter.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with the text "正在提交..." that the user cannot dismiss while the request runs.
 */
public class CommittingingDialog extends ProgressDialog {

    public CommittingingDialog(Context context) {
        super(context);
        setMessage("正在提交...");
        setCancelable(false);
    }
}
