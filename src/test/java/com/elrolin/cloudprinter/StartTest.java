package com.elrolin.cloudprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrolin.cloudprinter.activity.AccountActivity;
import com.elrolin.cloudprinter.activity.LoginActivity;
import com.elrolin.cloudprinter.activity.MainTabActivity;
import com.elrolin.cloudprinter.activity.NewRegisterActivity;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginWhoseBackLeadsToTheAccountPageAndIsSkippedWithAStoredSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("云打印", ((TextView) login.findViewById(R.id.header_title)).getText().toString());
        assertNotNull(login.findViewById(R.id.editText1));
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.header_left_btn).performClick();
        Intent account = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        AccountActivity start = Robolectric.buildActivity(AccountActivity.class, account).setup().get();
        start.findViewById(R.id.account_register).performClick();
        Intent register = shadowOf(start).getNextStartedActivity();
        assertEquals(NewRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(0, register.getIntExtra("flag", -1));
        start.findViewById(R.id.account_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        PreferencesUtils.putString(MainApplication.getInstance(), "userId", "1");
        PreferencesUtils.putString(MainApplication.getInstance(), "sessionId", "s1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }
}
