package com.example.user.wave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import snoreserver.SnoreServer;

/** What the tests share: a private field's value, a wait on the server's answers, the server stand-in. */
class Support {

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Steps the main looper until the condition holds: NetWorkHelper answers from its own thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static HttpServer server;

    /** Starts the server stand-in on this machine and points the wave.server setting at it. */
    static SnoreServer startServer() throws Exception {
        SnoreServer snoreServer = new SnoreServer();
        server = snoreServer.start(0);
        System.setProperty("wave.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return snoreServer;
    }

    static void stopServer() {
        server.stop(0);
        System.clearProperty("wave.server");
    }
}
