/*
 * Entry screen with two buttons: one opens LoginActivity, the other opens NewRegisterActivity with
 * the extra flag set to 0. Neither button finishes this screen itself.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.utils.AppManager;

/**
 * The start page for a user who is not logged in: 登录 or 注册.
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Registered with AppManager so another screen can close this one through
        // finishActivity(AccountActivity.class).
        AppManager.getAppManager().addActivity(this);
        findViewById(R.id.account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.account_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, NewRegisterActivity.class).putExtra("flag", 0));
            }
        });
    }
}
