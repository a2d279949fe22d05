package cn.garmevio.jane;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import server.AppServer;

/**
 * The app's start under Robolectric: does a launcher's part and no more. It asks the package manager
 * for the manifest's MAIN/LAUNCHER activity, starts it, lets the main looper run through the welcome
 * delay, running each service that the app starts as the system would, and writes the screen to
 * target/launch.png.
 * Run: mvn -B test -Dtest=Start [-Dstart.action=...] [-Dstart.data=...] [-Dstart.imgs=a.jpg,b.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final Map<String, ServiceController<?>> SERVICES = new HashMap<>();
    private static int startId;

    /** Starts the launcher activity with the -Dstart.* options and runs it for {@code millis}. */
    public static Activity launch(long millis) {
        // A phone with its external storage mounted: Robolectric gives it a folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = new Intent(main).setClassName(app, info.activityInfo.name);
        String action = System.getProperty("start.action", "");
        if (!action.isEmpty()) intent.setAction(action);
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        String imgs = System.getProperty("start.imgs", "");
        // the puzzle action reads a String[], the circle API's callers send an ArrayList
        if (!imgs.isEmpty() && action.contains("circleapi")) intent.putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList(imgs.split(","))));
        else if (!imgs.isEmpty()) intent.putExtra("imgs", imgs.split(","));
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // The app's start-up thread runs in real time while the main looper's clock is Robolectric's:
        // both move on together, 100 ms a step.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            runStartedServices();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return activity;
    }

    /** The system's part for services: runs each service the app started (one instance, created once). */
    static void runStartedServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(started, 0);
            if (info == null) continue; // not in the manifest: the system runs none
            String name = info.serviceInfo.name;
            ServiceController<?> service = SERVICES.get(name);
            if (service == null || service.get().getApplication() != app || shadowOf(service.get()).isStoppedBySelf()) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                SERVICES.put(name, service);
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    static void snapshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        AppServer.start(); // the replacement server (stubs/server) answers the app's servers
        Activity activity = launch(Long.getLong("start.millis", 3000));
        assertNotNull(activity);
        snapshot(activity, new File("target/launch.png"));
    }
}
