/*
 * Checks the zoom-out splash window. GDTAdApp shows it only while GDTSplashZoomOutManager holds
 * saved splash info. On show, the splash view moves into a small window inside the activity's
 * content view, and the window is removed once its close time has passed.
 */
package com.jh.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GDTSplashWindowTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aSavedSplashZoomsIntoASmallWindowThatIsRemovedAfterItsCloseTimeAndNoneShowsNothing() {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        ViewGroup content = activity.findViewById(android.R.id.content);
        GDTAdApp.getInstance().showGDTVSplashWindow(activity);
        // The content view still holds only the screen layout, so no window was added.
        assertEquals("nothing saved, nothing shown", 1, content.getChildCount());

        View splashView = new View(activity);
        screen.addView(splashView);
        boolean[] finished = new boolean[1];
        // Saves the splash ad with its view and a close time of 3, the close time the test name
        // refers to.
        GDTSplashZoomOutManager.getInstance().setSplashInfo(new SplashAD() {
            @Override
            public void zoomOutAnimationFinish() {
                finished[0] = true;
            }
        }, splashView, 3);
        GDTAdApp.getInstance().showGDTVSplashWindow(activity);
        ViewGroup window = GDTSplashZoomOutManager.getInstance().getZoomViewContainer();
        assertNotNull(window);
        assertSame(content, window.getParent());
        assertSame(window, splashView.getParent());
        assertTrue(window.getLayoutParams().width < activity.getResources().getDisplayMetrics().widthPixels / 2);
        // The saved info is cleared on show, so a second show would add nothing.
        assertNull("saved once", GDTSplashZoomOutManager.getInstance().getSplashAD());

        // Running the main looper for 600 ms lets the zoom animation end and call
        // zoomOutAnimationFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(finished[0]);
        // At 3500 ms in total the window is still attached. 100 ms later, at 3600 ms, it is gone,
        // which places its removal in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertSame(content, window.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(window.getParent() != null);
    }
}
