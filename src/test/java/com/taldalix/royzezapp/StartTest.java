/*
 * Robolectric tests of the app's start: the full path into MainActivity with server data, a
 * recreated MainActivity landing on home, and an unreachable shop host sending the splash to
 * NetworkActivity. The third test swaps the shop.host system property and clears SplashActivity's
 * static lists, and restores the property in a finally block.
 */
package com.taldalix.royzezapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.taldalix.fragment.home.HomeFragment;
import com.taldalix.fragment.other.LoginFragment;
import com.taldalix.stubs.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Splash -> bootstrap -> menu -> MainActivity with the server's categories in the drawer and its home data. */
    @Test
    public void startShowsServerMenuAndHome() throws Exception {
        Activity main = AppDriver.start();
        assertTrue(main instanceof MainActivity);
        // The splash must have taken its live host from the test server.
        assertEquals(AppDriver.server().base(), SplashActivity.hostLive);

        ViewGroup drawer = main.findViewById(R.id.linear_listview);
        // The drawer has one row per parent category that the splash loaded.
        assertEquals(SplashActivity.mParentList.size(), drawer.getChildCount());
        String drawerText = AppDriver.text(drawer);
        for (String parent : SplashActivity.mParentList) {
            assertTrue(parent, drawerText.contains(parent));
        }
        ViewGroup tiles = main.findViewById(R.id.id_home_category);
        assertTrue(tiles.getChildCount() > 0);
        assertTrue(((ViewGroup) main.findViewById(R.id.bestsellerrow)).getChildCount() > 0);
    }

    /** An activity restored from saved state while a screen is open starts afresh at home instead of crashing. */
    @Test
    public void restoredActivityStartsAtHome() throws Exception {
        // The result of start is unused; the activity checked is a second MainActivity built by
        // Robolectric.
        AppDriver.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.id_drawer_signin).performClick();
        AppDriver.idle();
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof LoginFragment);

        // Recreation passes saved state while the login screen is open.
        controller.recreate();
        MainActivity restored = controller.get();
        AppDriver.idleUntil("the home screen", () -> ((ViewGroup) restored.findViewById(R.id.id_home_category)).getChildCount() > 0);
        assertTrue(restored.getFragmentManager().findFragmentById(R.id.mainFrameLayout) instanceof HomeFragment);
    }

    /** With the shop unreachable, the splash screen hands over to NetworkActivity, whose retry reopens the splash. */
    @Test
    public void unreachableShopOpensNetworkActivity() throws Exception {
        // The server is started first so that shop.host holds its value, which is saved here and
        // put back in the finally block.
        AppDriver.server();
        String host = System.getProperty("shop.host");
        int deadPort;
        // Port 0 asks the system for a free port; the socket is closed at once, so nothing should
        // be listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // The splash's static lists are cleared so it must load again instead of reusing data from
        // an earlier test.
        SplashActivity.mParentList.clear();
        SplashActivity.mChildList.clear();
        SplashActivity.mSubChildList.clear();
        SplashActivity.mListImage.clear();
        System.setProperty("shop.host", "http://127.0.0.1:" + deadPort + "/");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // AppDriver.next is expected to return the activity that the splash started.
            Activity network = AppDriver.next(splash);
            assertTrue(network instanceof NetworkActivity);

            network.findViewById(R.id.id_network_ok).performClick();
            Intent retry = shadowOf(network).getNextStartedActivity();
            // The retry button must start SplashActivity again.
            assertEquals(SplashActivity.class.getName(), retry.getComponent().getClassName());
        } finally {
            // Restored even when an assertion fails, so later tests use the real server.
            System.setProperty("shop.host", host);
        }
    }
}
