/*
 * Launches the app with and without a stored session and checks where the splash leads: to the
 * login activity without one, or to Home showing MainActivity with one.
 */
package com.alravik.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutSessionTheSplashOpensTheLogin() {
        Activity next = AppRun.launch();
        assertTrue(next instanceof AuthenticationActivity);
    }

    @Test
    public void withSessionTheSplashOpensHomeOnTheHomeScreen() {
        Home home = AppRun.signedInHome();
        assertTrue(AppRun.shown(home) instanceof MainActivity);
    }
}
