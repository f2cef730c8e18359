package com.obreto.read.readbook;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.obreto.read.readbook.server.ReadbookServer;

import java.io.InterruptedIOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement backend in stubs/server once and points the app at it (API.APP_ADDR reads
 * the readbook.server property), before any screen makes a call.
 */
public final class TestServer {
    private static ReadbookServer server;

    public static synchronized ReadbookServer start() {
        if (server == null) {
            // Under the host a pooled connection is now and then shut down under a starting request
            // (loopj's "Connection has been shut down"); the client retries it as a dropped connection.
            AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
            server = ReadbookServer.start(0);
            System.setProperty("readbook.server", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the server answers on loopj's threads). */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
