package com.jh.controllers;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.LocalAdServer;
import standin.StandInAds;

/**
 * A test's screen with the local server serving the stand-in ads and taking the reports (the
 * address of the test assets' ReportServer).
 */
public abstract class StandInSetup {
    protected LocalAdServer server;
    protected Activity activity;
    protected FrameLayout container;

    @Before
    public void startStandIns() throws Exception {
        server = new LocalAdServer(18091);
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void stopStandIns() {
        server.stop();
        System.clearProperty(StandInAds.URL_PROPERTY);
        System.clearProperty(StandInAds.ECPM_PROPERTY);
    }
}
