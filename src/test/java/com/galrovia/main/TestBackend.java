package com.galrovia.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Starts the backend stand-in once per test JVM and points the app's setting at it. The device's
 * position (the AMap location stand-in's setting) is central Beijing unless given.
 */
public final class TestBackend {
    /** The JVM system property that sends every request of the app to a base URL on this machine. */
    public static final String SETTING = "app.backend.url";
    /** The AMap location stand-in's setting: lat,lng[,city,province,cityCode[,district]]. */
    public static final String LOCATION = "amap.stub.location";
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(SETTING, server.getBaseUrl());
            if (System.getProperty(LOCATION) == null) {
                System.setProperty(LOCATION, "39.9087,116.3975,北京市,北京市,010,东城区");
            }
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds, or fails after the deadline (at least 15 s,
     * so that a slow or busy machine does not fail a test that would pass).
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 15000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the main looper for the given time, letting network answers arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
