/*
 * Logs a user in with a phone number and password. The right title button validates both fields
 * and calls CRHelper.userLogin. On success the user id, session id and phone go to preferences and
 * MainApplication.addAlias is called with the id. The screen then either just closes, when started
 * with the check extra, or opens MainTabActivity. onResume sends an already logged-in user the
 * same way. The activity registers with AppManager so the back paths and successful logins can
 * close tracked LoginActivity and AccountActivity instances. A successful login writes an empty
 * string over the saved password.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.config.Code;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.model.CRUserInfo;
import com.elrolin.cloudprinter.utils.AppManager;
import com.elrolin.cloudprinter.utils.AppUtils;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.utils.PreferencesUtils;
import com.elrolin.cloudprinter.utils.StringUtils;
import com.elrolin.cloudprinter.view.CommittingingDialog;
import com.umeng.update.UmengUpdateAgent;

public class LoginActivity extends BaseActivity {
    /**
     * Set from the "check" extra; when true, a completed login returns to the caller instead of
     * opening MainTabActivity.
     */
    private boolean check = false;
    TextView register, unableLogin;
    String pwd, tel, pwd_re, tel_re;
    EditText phoneEditText, pwdEditText;
    private CommittingingDialog dialog;
    AppManager app = AppManager.getAppManager();
    private long lastTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = AppManager.getAppManager();
        app.addActivity(this);
        UmengUpdateAgent.update(this);
        setNavBtn(R.drawable.back, "", 0, "提交");
        setTitle(R.string.app_name);
        try {
            check = getIntent().getBooleanExtra("check", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = new CommittingingDialog(this);
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        initView();
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        Intent intent;
        switch (component) {
            case RIGHT:
                tel = phoneEditText.getText().toString();
                pwd = pwdEditText.getText().toString();
                // Checks run in order: empty phone, then phone format, then a password of at least
                // 6 characters. The first field that fails shakes and no request is sent; a
                // 5-character password, for example, shakes only the password field.
                if (tel.length() == 0) {
                    phoneEditText.startAnimation(shake);
                    return;
                } else if (!StringUtils.isPhoneNumber(tel)) {
                    phoneEditText.startAnimation(shake);
                    return;
                } else if (pwd.length() == 0 || pwd.length() < 6) {
                    pwdEditText.startAnimation(shake);
                    return;
                } else {
                    login();
                }
                break;
            case LEFT:
                // Returns to AccountActivity with a slide animation, finishes this screen, and
                // also asks AppManager to finish any LoginActivity it tracks. Errors from the
                // manager are only logged.
                intent = new Intent(this, AccountActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
                finish();
                try {
                    app.finishActivity(LoginActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    public void initView() {
        register = (TextView) findViewById(R.id.register);
        unableLogin = (TextView) findViewById(R.id.unable_to_login);
        phoneEditText = (EditText) findViewById(R.id.editText1);
        pwdEditText = (EditText) findViewById(R.id.editText2);
        // The phone field gets a phone keypad. The password field combines the text class with the
        // password variation so its input is masked.
        phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        // Prefills both fields from preferences. login() stores an empty password, so after a
        // successful login only the phone is normally filled in.
        pwd_re = PreferencesUtils.getString(MainApplication.getInstance(), "userPwd", "");
        tel_re = PreferencesUtils.getString(MainApplication.getInstance(), "userPhone", "");
        if (pwd_re != null && pwd_re.length() > 0) {
            pwdEditText.setText(pwd_re);
        }
        if (tel_re != null && tel_re.length() > 0) {
            phoneEditText.setText(tel_re);
        }
        // On losing focus this only warns about a bad phone format; the submit path checks the
        // format again before sending.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!StringUtils.isPhoneNumber(phoneEditText.getText().toString())) {
                        Toast.makeText(LoginActivity.this, "手机号格式错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NewRegisterActivity.class);
                // Both links open NewRegisterActivity and differ only in the flag extra: 0 here
                // and 1 for the unable-to-login link.
                intent.putExtra("flag", 0);
                startActivity(intent);
            }
        });
        unableLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, NewRegisterActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so a user who is already
        // logged in is sent on at once and AccountActivity is closed.
        if (MainApplication.isLogin()) {
            MainApplication.addAlias(PreferencesUtils.getString(getApplicationContext(), "userId"));
            try {
                app.finishActivity(AccountActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (check) {
                finish();
            } else {
                startActivity(new Intent(this, MainTabActivity.class));
                this.finish();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the left title button: open AccountActivity, close login
        // screens through AppManager, then finish. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
            try {
                app.finishActivity(LoginActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void login() {
        // The dialog is shown before the request, and each of the three callbacks dismisses it.
        dialog.show();
        CRHelper crHelper = new CRHelper(this);
        crHelper.userLogin(tel, pwd, new PayloadCallBack<CRUserInfo>() {
            @Override
            public void success(CRUserInfo crUserInfo) {
                dialog.dismiss();
                // The user id is saved before the alias is registered with it, and the session id
                // is stored next to it.
                PreferencesUtils.putString(MainApplication.getInstance(), "userId", crUserInfo.getUserId());
                MainApplication.addAlias(crUserInfo.getUserId());
                PreferencesUtils.putString(MainApplication.getInstance(), "sessionId", crUserInfo.getSessionId());
                PreferencesUtils.putString(MainApplication.getInstance(), "userPhone", tel);
                PreferencesUtils.putString(MainApplication.getInstance(), "userPwd", ""); // 不保存密码
                AppUtils.showToast(LoginActivity.this, "登录成功");
                if (check) {
                    finish();
                } else {
                    startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                    finish();
                }
                try {
                    app.finishActivity(AccountActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error() {
                dialog.dismiss();
            }

            @Override
            public void failed(long code) {
                dialog.dismiss();
                // Only the two known failure codes show a message. Any other code, and the error()
                // path, just dismiss the dialog and leave the fields as they were.
                if (code == Code.USER_NOT_EXIST) {
                    AppUtils.showToast(LoginActivity.this, "用户不存在,请重新输入");
                } else if (code == Code.USER_PWD_ERROR) {
                    AppUtils.showToast(LoginActivity.this, "密码错误,请重新输入");
                }
            }
        });
    }

}
