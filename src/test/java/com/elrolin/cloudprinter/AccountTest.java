/*
 * Drives the account screens under Robolectric against the server started by AppTestBase:
 * registering, logging in, resetting a password, the error toasts, and an expired session.
 * verifyPhone walks the shared phone-and-code steps from a link on the login screen and returns
 * the password screen, which register and the reset test then fill in through submitPassword. Each
 * next call takes the intent the previous screen started and builds that activity, so the steps
 * only work in this order. Verification codes are read from the server's console through smsCode.
 */
package com.elrolin.cloudprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elrolin.cloudprinter.activity.LoginActivity;
import com.elrolin.cloudprinter.activity.MainTabActivity;
import com.elrolin.cloudprinter.activity.NewRegisterActivity;
import com.elrolin.cloudprinter.activity.PasswordActivity;
import com.elrolin.cloudprinter.activity.UserInfoActivity;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.utils.PreferencesUtils;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

/**
 * Jobs 2 to 4: register, reset the password and log in, each from the login screen.
 */
public class AccountTest extends AppTestBase {
    private static final String PHONE = "13812345678";

    /** From the login screen through the code and the password screens; returns the last one. */
    private PasswordActivity verifyPhone(int linkId, String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, linkId);
        NewRegisterActivity register = next(login, NewRegisterActivity.class);
        type(register, R.id.phone_phone, phone);
        click(register, R.id.get_phone_vcode_hint);
        // smsCode blocks until the server has logged the text, which also shows that the code
        // request from the previous click reached it.
        type(register, R.id.phone_vcode, smsCode(phone));
        waitFor(() -> register.findViewById(R.id.phone_vcode).isEnabled());
        click(register, R.id.header_right_btn);
        return next(register, PasswordActivity.class);
    }

    private void submitPassword(PasswordActivity password, String pwd) {
        type(password, R.id.password_password, pwd);
        type(password, R.id.password_password_confirm, pwd);
        click(password, R.id.header_right_btn);
    }

    private void register(String phone, String pwd) throws Exception {
        PasswordActivity password = verifyPhone(R.id.register, phone);
        // Only the register flow fills in the name; the reset flow hides that field, as the reset
        // test checks.
        type(password, R.id.password_password_name, "小明");
        submitPassword(password, pwd);
        next(password, MainTabActivity.class);
    }

    private LoginActivity logInWith(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText1, phone);
        type(login, R.id.editText2, pwd);
        click(login, R.id.header_right_btn);
        return login;
    }

    @Test
    public void registerThenLogIn() throws Exception {
        register(PHONE, "secret1");
        assertTrue(MainApplication.isLogin());
        // The password is not kept in preferences: userPwd stays empty both after registering and
        // after logging in.
        assertEquals("", PreferencesUtils.getString(MainApplication.getInstance(), "userPwd", ""));
        // Logs out, so the second half of the test starts from the login screen with no session.
        MainApplication.logout();

        next(logInWith(PHONE, "secret1"), MainTabActivity.class);
        assertTrue(MainApplication.isLogin());
        assertEquals("", PreferencesUtils.getString(MainApplication.getInstance(), "userPwd", ""));
    }

    @Test
    public void thePhoneWhoseCodeWasCheckedIsHandedOnEvenIfTheFieldChangedMeanwhile() throws Exception {
        NewRegisterActivity register = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(register, R.id.phone_phone, PHONE);
        click(register, R.id.get_phone_vcode_hint);
        type(register, R.id.phone_vcode, smsCode(PHONE));
        waitFor(() -> register.findViewById(R.id.phone_vcode).isEnabled());
        // Unlike click, performClick does not idle the main looper, so the phone field is edited
        // and the button is pressed again before queued work runs. The password screen that starts
        // must still carry the number whose code was checked.
        register.findViewById(R.id.header_right_btn).performClick();
        type(register, R.id.phone_phone, "13698765432");
        register.findViewById(R.id.header_right_btn).performClick();
        assertEquals(PHONE, next(register, PasswordActivity.class).getIntent().getStringExtra("userPhone"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        register(PHONE, "secret1");
        MainApplication.logout();
        // Every later server time reads 61 s ahead; each test gets a new instance, so the offset
        // starts at zero again in the next test.
        clockOffset = Duration.ofSeconds(61);
        // Clears the SMS lines logged at registration, so smsCode waits for the new code instead
        // of returning the old one at once.
        console.reset();

        PasswordActivity password = verifyPhone(R.id.unable_to_login, PHONE);
        // The reset flow, entered through unable_to_login, hides the name row.
        assertEquals(View.GONE, password.findViewById(R.id.password_password_name_view).getVisibility());
        submitPassword(password, "newpass");
        next(password, MainTabActivity.class);
        MainApplication.logout();

        // The old password must now be refused; logInWith returns without waiting, so waitForToast
        // does the waiting.
        logInWith(PHONE, "secret1");
        waitForToast("密码错误,请重新输入");
        next(logInWith(PHONE, "newpass"), MainTabActivity.class);
    }

    @Test
    public void eachWrongStepGivesItsToast() throws Exception {
        // With serverUrl at baseUrl/missing the login gets one toast; back at baseUrl/server, a
        // phone that was never registered gets another.
        PreferencesUtils.putString(MainApplication.getInstance(), "serverUrl", baseUrl + "/missing");
        logInWith("13700000000", "whatever");
        waitForToast("网络异常，请检查网络是否连接");
        PreferencesUtils.putString(MainApplication.getInstance(), "serverUrl", baseUrl + "/server");
        logInWith("13700000000", "whatever");
        waitForToast("用户不存在,请重新输入");

        register(PHONE, "secret1");
        // A second registration for the same phone is refused as soon as it requests a code.
        NewRegisterActivity again = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(again, R.id.phone_phone, PHONE);
        click(again, R.id.get_phone_vcode_hint);
        waitForToast("手机号已注册");

        NewRegisterActivity other = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
        type(other, R.id.phone_phone, "13698765432");
        click(other, R.id.get_phone_vcode_hint);
        // The code is read right after the request, so the server has logged it before the resend
        // button is checked.
        String code = smsCode("13698765432");
        TextView button = (TextView) other.findViewById(R.id.get_phone_vcode_hint);
        waitFor(() -> !button.isEnabled());
        assertEquals("60秒后重新获取", button.getText().toString());
        // Advances the looper in simulated time: after 30 s the button is still disabled, and
        // after 61 s in all it is enabled again with its original label.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertFalse(button.isEnabled());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        // Picks a six-digit code that is sure to differ from the real one: 111111 when the real
        // code is 000000, and 000000 otherwise.
        type(other, R.id.phone_vcode, code.equals("000000") ? "111111" : "000000");
        click(other, R.id.header_right_btn);
        waitForToast("验证码错误或已失效");

        // Builds the password screen straight from an intent with flag 0 and the phone, skipping
        // the code steps; the three-character password then gets the hint text from resources as
        // its toast.
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class,
                new Intent().putExtra("flag", 0).putExtra("userPhone", "13698765432")).setup().get();
        type(password, R.id.password_password_name, "小红");
        submitPassword(password, "123");
        assertEquals(password.getString(R.string.password_pwd_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredSessionSendsTheUserToLoginAndBack() throws Exception {
        // logIn registers through direct posts and stores only userId and sessionId. The phone is
        // stored here so the login screen can fill it in, and the session is then replaced, so
        // UserInfoActivity's first request meets an expired session.
        logIn(PHONE, "secret1");
        PreferencesUtils.putString(MainApplication.getInstance(), "userPhone", PHONE);
        PreferencesUtils.putString(MainApplication.getInstance(), "sessionId", "expired");

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitForToast("登录失效,请重新登录");
        LoginActivity login = next(info, LoginActivity.class);
        // The login screen opens with the stored phone already filled in.
        assertEquals(PHONE, text(login, R.id.editText1));
        type(login, R.id.editText2, "secret1");
        click(login, R.id.header_right_btn);
        waitFor(login::isFinishing);
        assertTrue(MainApplication.isLogin());
        // After logging in again, the login screen finishes without starting another screen, so
        // the user goes back to the screen that sent them there.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
