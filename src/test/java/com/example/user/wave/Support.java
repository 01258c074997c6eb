package com.example.user.wave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.user.wave.Helper.NetWorkHelper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import snoreserver.SnoreServer;

/** What the tests share: a private field's value, a wait on the server's answers, the server stand-in and a question to it. */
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

    /** Asks the server stand-in through the app's own NetWorkHelper. */
    static String ask(String action, String data) throws Exception {
        final String[] answer = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = (String) msg.obj;
            }
        };
        new NetWorkHelper("http://203.0.113.10/LendMeASeat/snore_server/" + action, data, handler).doIt();
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    static void stopServer() {
        server.stop(0);
        System.clearProperty("wave.server");
    }
}
