/*
 * Drives the first step of both registration and password reset: the user enters a phone number,
 * requests an SMS code, then submits the code to move on to PasswordActivity. Tapping the code
 * button validates the number and calls checkPhone, which asks the server whether the number is
 * registered and then calls sendVCode. Only a successful send enables the code field and starts
 * the button's timer. The title bar's right button validates both fields and calls
 * checkVerifyCode, which on a match opens PasswordActivity with the same flag and the checked
 * number and finishes this screen. The flag from the launching intent picks the heading and
 * decides whether an already registered number blocks the send.
 */
package com.elrolin.cloudprinter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolin.cloudprinter.R;
import com.elrolin.cloudprinter.control.CRHelper;
import com.elrolin.cloudprinter.utils.AppUtils;
import com.elrolin.cloudprinter.utils.PayloadCallBack;
import com.elrolin.cloudprinter.utils.StringUtils;
import com.elrolin.cloudprinter.view.TimeButton;
import com.umeng.update.UmengUpdateAgent;

public class NewRegisterActivity extends BaseActivity {
    /**
     * The Handler.
     */
    private Handler mHandler;
    /**
     * The Is register.
     */
    private boolean isRegister = true;
    /**
     * The Phone and vcode edits.
     */
    EditText phoneEdit, phoneVcodeEdit;
    /**
     * The Time.
     */
    int time = 60;
    /**
     * Shown only in registration mode (flag 0); initView hides it for any other flag.
     */
    ImageView iv_register;

    /**
     * Mode read once from the launching intent: 0 means registration, initView treats any other
     * value as password reset, and the right title button acts only for 0 and 1.
     */
    private int flag;
    /**
     * These are static, so they are shared by every instance of this activity and keep their last
     * value after it finishes. The callbacks use the number their request was sent for, not tel.
     */
    private static String tel, vcode;
    TextView tv_register;
    /**
     * Requests the SMS code; checkPhone disables it at the start of a request and every callback
     * of checkPhone and sendVCode turns it back on.
     */
    TimeButton getVcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.app_name);
        setNavBtn(R.drawable.back, "", 0, "下一步");
        setColor(Color.parseColor("#00a3ff"));
        setBaseTitleTextColor(Color.WHITE);
        // Asks the Umeng update agent to check for a newer version of the app.
        UmengUpdateAgent.update(this);
        try {
            // Falls back to 0, registration mode, when the intent carries no flag.
            flag = this.getIntent().getIntExtra("flag", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        // Must come after initView, because getVcode is assigned only there; passes the saved
        // state on to the timer button.
        getVcode.onCreate(savedInstanceState);
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        switch (component) {
            case RIGHT:
                // An empty code only shakes the code field and toasts; a non-empty code with a bad
                // number toasts about the number; otherwise the pair goes to checkVerifyCode and
                // the outcome arrives later in its callback.
                if (flag == 0) {
                    vcode = phoneVcodeEdit.getText().toString();
                    tel = phoneEdit.getText().toString();
                    if (!"".equals(vcode)) {
                        if (tel.length() == 0 || !StringUtils.isPhoneNumber(tel)) {
                            phoneEdit.startAnimation(shake);
                            ShowToast("您输入的手机号格式错误！");
                        } else {
                            checkVerifyCode(tel, vcode);
                        }
                    } else {
                        phoneVcodeEdit.startAnimation(shake);
                        ShowToast("验证码不能为空！");
                    }
                    // Second pass over freshly read fields, with no toast: it shakes the first
                    // field that fails, testing an empty or malformed number before a code under
                    // six characters, and it runs whether or not checkVerifyCode was just called.
                    tel = phoneEdit.getText().toString();
                    vcode = phoneVcodeEdit.getText().toString();
                    if (tel.length() == 0) {
                        phoneEdit.startAnimation(shake);
                    } else if (!StringUtils.isPhoneNumber(tel)) {
                        phoneEdit.startAnimation(shake);
                    } else if (vcode.length() == 0 || vcode.length() < 6) {
                        phoneVcodeEdit.startAnimation(shake);
                    }

                } else if (flag == 1) {
                    vcode = phoneVcodeEdit.getText().toString();
                    tel = phoneEdit.getText().toString();
                    if (!"".equals(vcode)) {
                        if (tel.length() == 0 || !StringUtils.isPhoneNumber(tel)) {
                            phoneEdit.startAnimation(shake);
                            ShowToast("您输入的手机号格式错误！");
                        } else {
                            checkVerifyCode(tel, vcode);
                        }
                    } else {
                        phoneVcodeEdit.startAnimation(shake);
                        ShowToast("验证码不能为空！");
                    }
                    tel = phoneEdit.getText().toString();
                    vcode = phoneVcodeEdit.getText().toString();
                    if (tel.length() == 0) {
                        phoneEdit.startAnimation(shake);
                    } else if (!StringUtils.isPhoneNumber(tel)) {
                        phoneEdit.startAnimation(shake);
                    } else if (vcode.length() == 0 || vcode.length() < 6) {
                        phoneVcodeEdit.startAnimation(shake);
                    }
                }
                break;
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Init view.
     */
    public void initView() {
        phoneEdit = (EditText) findViewById(R.id.phone_phone);
        phoneVcodeEdit = (EditText) findViewById(R.id.phone_vcode);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Stays disabled until sendVCode gets a result of 1, so no code can be typed before one
        // has been sent.
        phoneVcodeEdit.setEnabled(false);
        getVcode = (TimeButton) findViewById(R.id.get_phone_vcode_hint);
        phoneVcodeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        iv_register = (ImageView) findViewById(R.id.iv_register);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        tv_register = (TextView) findViewById(R.id.tv_register);
        // Any non-zero flag shows the reset-password heading and hides the registration image.
        if (flag == 0) {
            iv_register.setVisibility(View.VISIBLE);
            tv_register.setText("注册");

        } else {
            iv_register.setVisibility(View.GONE);
            tv_register.setText("重设密码");
        }
        getVcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tel = phoneEdit.getText().toString();
                // The number is validated here first, so checkPhone is only called from this
                // button with a well-formed number.
                if (tel.length() == 0 || !StringUtils.isPhoneNumber(tel)) {
                    phoneEdit.startAnimation(shake);
                    ShowToast("您输入的手机号格式错误！");
                } else {
                    String userPhone = phoneEdit.getText().toString();
                    checkPhone(userPhone);
                }
            }
        });
    }

    private void sendVCode(String phone) {
        AppUtils.showToast(getApplicationContext(), "正在发送验证码");
        CRHelper helper = new CRHelper(this);
        helper.getSmsCode(phone, new PayloadCallBack<Long>() {
            @Override
            public void success(Long aLong) {
                getVcode.setEnabled(true);
                // Result 1 means the code was sent: the code field is enabled, the keyboard hidden
                // and the button's timer started; 0 shows a network-error toast; any other value
                // only re-enables the button.
                if (aLong == 0) {
                    AppUtils.showToast(getApplicationContext(), "网络异常，请稍后再试");
                } else if (aLong == 1) {
                    phoneVcodeEdit.setEnabled(true);
                    hideSoftInput(phoneVcodeEdit);
                    getVcode.startTimer();
                }
            }

            @Override
            public void error() {
                getVcode.setEnabled(true);
            }

            @Override
            public void failed(long code) {
                getVcode.setEnabled(true);
            }
        });
    }

    private void checkVerifyCode(String phone, String verifyCode) {
        CRHelper helper = new CRHelper(this);
        helper.checkSmsCode(phone, verifyCode, new PayloadCallBack<Long>() {
            @Override
            public void success(Long aLong) {
                // Result 0 means the code is wrong or expired and the user stays here; 1 moves on;
                // any other value, and the error and failed callbacks, change nothing.
                if (aLong == 0) {
                    phoneVcodeEdit.startAnimation(shake);
                    AppUtils.showToast(getApplicationContext(), "验证码错误或已失效");
                } else if (aLong == 1) {

                    // The number whose code was checked, even if the field has changed since.
                    startActivity(new Intent(NewRegisterActivity.this, PasswordActivity.class).putExtra("flag", flag).putExtra("userPhone", phone));
                    NewRegisterActivity.this.finish();
                }
            }

            @Override
            public void error() {

            }

            @Override
            public void failed(long code) {

            }
        });
    }

    private void checkPhone(String userPhone) {
        // Disabled before the request so it cannot be tapped again until one of the callbacks
        // below turns it back on.
        getVcode.setEnabled(false);
        if (userPhone.length() == 0 || !StringUtils.isPhoneNumber(userPhone)) {
            phoneEdit.startAnimation(shake);
            ShowToast("您输入的手机号格式错误！");
        } else {
            // 检查是否注册过了
            CRHelper helper = new CRHelper(this);
            helper.checkPhone(userPhone, new PayloadCallBack<Long>() {
                @Override
                public void success(Long aLong) {
                    getVcode.setEnabled(true);
                    // In registration mode a result of 0 sends the code and 1 refuses it as
                    // already registered; in reset mode the code is sent whatever the result.
                    if (flag == 0) {
                        if (aLong == 0) {
                            sendVCode(userPhone);
                        } else if (aLong == 1) {
                            phoneEdit.startAnimation(shake);
                            AppUtils.showToast(getApplicationContext(), "手机号已注册");
                        }
                    } else {
                        sendVCode(userPhone);
                    }
                }

                @Override
                public void error() {
                    getVcode.setEnabled(true);
                }

                @Override
                public void failed(long code) {
                    getVcode.setEnabled(true);
                }
            });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getVcode is assigned only in initView, so it can still be null if onCreate stopped
        // before reaching it.
        if (getVcode != null) {
            getVcode.onDestroy();
        }
    }
}
