/*
 * Screen that collects a display name and a password entered twice, then either registers a new
 * account or resets the password for a phone number passed in by the previous screen, depending on
 * the integer "flag" extra read in onCreate. The title bar's right button runs the checks in
 * HandleTitleBarEvent. Once every check passes it calls register, which shows the committing
 * dialog and sends the request through CRHelper. On success the session values go into
 * preferences, the main tab screen starts, and the account and login screens close along with this
 * one.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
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

/**
 * 注册页面
 */
public class PasswordActivity extends BaseActivity {

    private EditText nameEditText;
    private EditText pwdEditText;
    private EditText repwdEditText;
    private TextView tv_register;
    private String phone = "";
    private CommittingingDialog dialog;
    /**
     * Mode taken from the intent; initView, the name check, the request arguments and the success
     * toast all branch on it, so it must be set before initView runs.
     */
    private int flag;
    private View nameView;

    /**
     * Shared activity stack, used after a successful request to close the account and login
     * screens.
     */
    AppManager app = AppManager.getAppManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // The try block means a failure here only skips the remaining assignments instead of
        // stopping onCreate; if it fails at the first read, flag stays 0 (register mode).
        try {
            flag = getIntent().getIntExtra("flag", 0); // flag 0 注册 1 重置密码
            phone = getIntent().getStringExtra("userPhone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(R.string.app_name);
        dialog = new CommittingingDialog(this);
        setNavBtn(R.drawable.back, "", 0, "提交");
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        initView();
    }

    private void initView() {
        nameEditText = (EditText) findViewById(R.id.password_password_name);
        pwdEditText = (EditText) findViewById(R.id.password_password);
        repwdEditText = (EditText) findViewById(R.id.password_password_confirm);
        tv_register = (TextView) findViewById(R.id.tv_register);
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        repwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        nameView = findViewById(R.id.password_password_name_view);
        // Reset mode asks for no name, so the name row is hidden and the submit label switches to
        // the confirm text.
        if (flag == 1) {
            tv_register.setText(R.string.confirm);
            nameView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
        // Checks run in a fixed order and stop at the first failure: name (register mode only),
        // the phone passed in, password length, then the confirmation match; only when all pass is
        // a request sent.
        case RIGHT:
            String name = nameEditText.getText().toString();
            String pwd = pwdEditText.getText().toString();
            String rePwd = repwdEditText.getText().toString();
            if (flag == 0 && name.length() == 0) {
                nameEditText.startAnimation(shake);
                Toast.makeText(this, getString(R.string.password_name_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The phone comes from the intent, not from a field on this screen, so a bad value is
            // only reported and no field is shaken.
            if (phone.length() == 0 || !StringUtils.isPhoneNumber(phone)) {
                ShowToast("您输入的手机号格式错误！");
                return;
            }
            // Accepted lengths are 6 to 30 inclusive: a 5-character password is rejected, while 6
            // or 30 characters pass.
            if (pwd.length() == 0 || pwd.length() < 6 || pwd.length() > 30) {
                pwdEditText.startAnimation(shake);
                Toast.makeText(this, getString(R.string.password_pwd_hint),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!rePwd.equals(pwd)) {
                repwdEditText.startAnimation(shake);
                Toast.makeText(this, getString(R.string.password_repwd_hint),
                        Toast.LENGTH_SHORT).show();
            } else if (flag == 0) {
                register(phone, name, pwd);
            } else {
                register(phone, "", pwd);
            }
            break;
        case LEFT:
            this.finish();
            break;
        }
    }

    /**
     * Sends the name, phone and password through CRHelper; the dialog shown first is dismissed at
     * the start of each of the three callbacks, so it does not stay up after any outcome.
     */
    private void register(final String phone, final String name, final String password) {
        dialog.show();
        new CRHelper(PasswordActivity.this).register(name, phone, password,
                new PayloadCallBack<CRUserInfo>() {

                    @Override
                    public void success(CRUserInfo crUserInfo) {
                        dialog.dismiss();
                        // Stores the returned user id and session id plus the phone under fixed
                        // preference keys, and registers the user id as an alias with the
                        // application.
                        PreferencesUtils.putString(MainApplication.getInstance(),
                                "userId", crUserInfo.getUserId());
                        MainApplication.addAlias(crUserInfo.getUserId());
                        PreferencesUtils.putString(MainApplication.getInstance(),
                                "sessionId", crUserInfo.getSessionId());
                        PreferencesUtils.putString(MainApplication.getInstance(),
                                "userPhone", phone);
                        // Writing an empty string replaces any password stored under this key by
                        // an earlier login.
                        PreferencesUtils.putString(MainApplication.getInstance(),
                                "userPwd", ""); // 不保存密码
                        if (flag == 0){
                            AppUtils.showToast(PasswordActivity.this, "注册成功");
                        } else if (flag == 1 ){
                            AppUtils.showToast(PasswordActivity.this, "重设密码成功");
                        }
                        startActivity(new Intent(PasswordActivity.this,
                                MainTabActivity.class));
                        // Each screen is closed in its own try block, so a failure closing one
                        // still lets the other close and this screen finish.
                        try {
                            app.finishActivity(AccountActivity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            app.finishActivity(LoginActivity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }

                    @Override
                    public void error() {
                        dialog.dismiss();
                    }

                    @Override
                    public void failed(long code) {
                        dialog.dismiss();
                        // Only these two codes show a message; any other failure code just closes
                        // the dialog.
                        if (code == Code.USER_EXIST) {
                            AppUtils.showToast(PasswordActivity.this,
                                    "手机号已注册,请重新输入");
                        } else if (code == Code.INTERNAL_SERVER_ERRER) {
                            AppUtils.showToast(PasswordActivity.this, "注册失败");
                        }
                    }

                });
    }
}
