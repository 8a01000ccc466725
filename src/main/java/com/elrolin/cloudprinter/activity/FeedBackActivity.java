/*
 * Collects a feedback message and an email, then submits them through CRHelper.addFeedBack when
 * the title bar's right button is pressed. onCreate must run first because it builds the progress
 * dialog and looks up both EditText fields that commit reads. The email is sent as typed and is
 * not checked. The dialog stays up while the request runs and every callback dismisses it. Only
 * success closes the screen, so after an error or failure the typed text stays in place for
 * another try.
 */
package com.elrolin.cloudprinter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.utils.AppUtils;
import com.elrolin.cloudprinter.utils.VoidCallBack;
import com.elrolin.cloudprinter.view.CommittingingDialog;

public class FeedBackActivity extends BaseActivity {
    private EditText email,content;
    private CommittingingDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle("反馈建议");
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        // The left slot gets the back icon and the right slot the submit label;
        // HandleTitleBarEvent maps them to finish and commit.
        setNavBtn(R.drawable.back,"",0,"提交");
        dialog= new CommittingingDialog(this);
        email=(EditText)findViewById(R.id.feedback_email_tv);
        content=(EditText)findViewById(R.id.feedback_content_tv);
    }

    private void commit() {
        // Empty content shakes the field and shows a toast instead of sending. The text is not
        // trimmed, so content made only of spaces still passes this check.
        if(!content.getText().toString().equals("")&&content.getText().toString().length()>0) {
            dialog.show();
            CRHelper cr = new CRHelper(this);
            cr.addFeedBack(email.getText().toString(), content.getText().toString(), new VoidCallBack() {
                @Override
                public void success() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void error() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void failed(long code) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }else{
            content.startAnimation(shake);
            AppUtils.showToast(getApplicationContext(),"反馈内容必填");
        }

    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component){
            case LEFT:
                finish();
                break;
            case RIGHT:
                commit();
                break;
            default:
                break;
        }
    }
}
