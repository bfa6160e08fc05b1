package com.pelvavo.ishow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvavo.ishow.stub.backend.BackendServer;

import java.util.concurrent.Callable;

/**
 * Test helper: the backend stand-in, started once per JVM on a free port, with the app's setting
 * pointed at it; and a wait that keeps the main looper running until a condition holds.
 */
public final class Backend {
    private static int port = -1;

    public static synchronized void start() {
        if (port < 0) {
            // Retrofit delivers callbacks on the main thread when it sees Android's VM, as on a device.
            System.setProperty("java.vm.name", "Dalvik");
            try {
                port = BackendServer.start(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("ishow.backend", "http://127.0.0.1:" + port);
        }
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("condition not met in 10 s");
    }
}
