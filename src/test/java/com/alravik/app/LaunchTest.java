package com.alravik.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import com.valrilin.app.util.SessionManager;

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
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("a@b.example", "token");
        Activity next = AppRun.launch();
        assertTrue(next instanceof Home);
        assertTrue(((FragmentActivity) next).getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MainActivity);
    }
}
