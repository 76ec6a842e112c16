/*
 * Runs Robolectric's paused main looper: idle runs what is due now, advance moves looper time
 * forward and runs what falls due, and waitFor keeps idling until a condition holds.
 */
package com.jh.controllers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the stand-ins and the local server answer.
 */
public class Waits {
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s real-time limit; each pass idles the looper and sleeps 10 ms so that work from
        // other threads can post back.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
