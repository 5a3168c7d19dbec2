package com.project.electrician;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ems.EmsServer;
import ems.Store;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// Runs the backend stand-in (stubs/backend) on a free port for tests; the app reaches it through the JVM proxy.
public final class Backend {
    private static EmsServer server;

    private Backend() {
    }

    // Starts the server with the shipped seed once per JVM (reused afterwards) and points the proxy at it.
    public static synchronized EmsServer start() {
        return server != null ? proxy() : start(EmsServer.DEFAULT_SEED);
    }

    // Starts a new server with the given seed file, stopping a running one.
    public static synchronized EmsServer start(File seed) {
        stop();
        try {
            server = new EmsServer(seed, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return proxy();
    }

    private static EmsServer proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        return server;
    }

    public static Store state() {
        return start().store();
    }

    // Reloads the seed: state as shipped, uploads and codes cleared.
    public static void reset() {
        try {
            start().reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // Runs the main looper until cond holds, moving its clock on with the real sleeps (so delayed posts run);
    // fails after about 10 s (counted in sleeps: System time may be Robolectric's).
    public static void waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("condition not met within 10 s");
    }
}
