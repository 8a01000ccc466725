/*
 * Profile edit screen. onCreate asks the server for the user's info and fills the three fields
 * when it arrives. The right title button sends whatever the fields then hold through
 * changeUserInfo, and the screen closes only when the server reports success.
 */
package com.elrolin.cloudprinter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.UserInfo;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.utils.VoidCallBack;

/**
 * Edits the user's name, real name and student number, prefilled from the server.
 */
public class EditUserInfoActivity extends BaseActivity {
    private EditText userNameEt, realNameEt, studentNumberEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        setTitle("编辑信息");
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        // The right button has no icon but the text 保存, which keeps it visible.
        setNavBtn(R.drawable.back, "", 0, "保存");
        userNameEt = (EditText) findViewById(R.id.edit_userName);
        realNameEt = (EditText) findViewById(R.id.edit_realName);
        studentNumberEt = (EditText) findViewById(R.id.edit_studentNumber);
        // The reply arrives asynchronously; a failure or error leaves the fields untouched.
        new CRHelper(this).getUserInfo(new PayloadCallBack<UserInfo>() {
            @Override
            public void success(UserInfo userInfo) {
                userNameEt.setText(userInfo.getUserName());
                realNameEt.setText(userInfo.getRealName());
                studentNumberEt.setText(userInfo.getStudentNumber());
            }

            @Override
            public void failed(long status) {
            }

            @Override
            public void error() {
            }
        });
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                // The three texts are read at tap time, in the order userName, realName,
                // studentNumber.
                new CRHelper(this).changeUserInfo(userNameEt.getText().toString(), realNameEt.getText().toString(),
                        studentNumberEt.getText().toString(), new VoidCallBack() {
                            @Override
                            public void success() {
                                // On failure or error nothing happens, so the edits stay in the
                                // fields and save can be tapped again.
                                finish();
                            }

                            @Override
                            public void failed(long status) {
                            }

                            @Override
                            public void error() {
                            }
                        });
                break;
        }
    }
}
