/*
 * Renders the launcher activity's first screen into target/start.png. The activity is found
 * through the package manager's launch Intent, as a device launcher would find it. The server runs
 * in this JVM only until the picture is written.
 */
package com.example.user.wave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import snoreserver.SnoreServer;

/**
 * The start, as README gives it: mvn test -Dtest=Start. The server stand-in runs on this machine,
 * wave.server points at it, and Robolectric launches the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress reports the one actually bound.
        HttpServer server = new SnoreServer().start(0);
        System.setProperty("wave.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch Intent names the launcher only by class name, so the class is loaded by name
        // and cast unchecked.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view has its size after setup. Native graphics mode makes draw produce real
        // pixels, and createBitmap throws if either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The launcher's screen: " + picture.getAbsolutePath());
        // stop(0) closes the server without waiting for exchanges in progress.
        server.stop(0);
    }
}
