/*
 * Checks a fresh install: with the service started and no account, the launcher opens the welcome
 * screen showing sign-in, start and the account guide, its loading indicator hidden, and AppHost
 * records no errors.
 */
package com.beltevan.worklifebalance;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void freshInstallShowsSignInAndStart() throws Exception {
        AppHost.startService();
        Activity screen = AppHost.launch().get();
        assertTrue(screen instanceof WelcomeActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvAccountGuide).getVisibility());
        // INVISIBLE rather than GONE, so the indicator keeps its place in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pbLoading).getVisibility());
        assertEquals("[]", AppHost.errors().toString());
    }
}
