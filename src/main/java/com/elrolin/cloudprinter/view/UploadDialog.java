package com.elrolin.cloudprinter.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with the text "正在上传..." that the user cannot dismiss while the request runs.
 */
public class UploadDialog extends ProgressDialog {

    public UploadDialog(Context context) {
        super(context);
        setMessage("正在上传...");
        setCancelable(false);
    }
}
