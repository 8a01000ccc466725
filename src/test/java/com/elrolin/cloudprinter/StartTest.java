package com.elrolin.cloudprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrolin.cloudprinter.activity.LoginActivity;
import com.elrolin.cloudprinter.activity.MainTabActivity;
import com.elrolin.cloudprinter.application.MainApplication;
import com.elrolin.cloudprinter.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginThenSkipsItWithAStoredSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("云打印", ((TextView) login.findViewById(R.id.header_title)).getText().toString());
        assertNotNull(login.findViewById(R.id.editText1));
        assertNull(shadowOf(login).getNextStartedActivity());

        PreferencesUtils.putString(MainApplication.getInstance(), "userId", "1");
        PreferencesUtils.putString(MainApplication.getInstance(), "sessionId", "s1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }
}
