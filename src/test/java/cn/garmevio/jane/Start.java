package cn.garmevio.jane;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.UriPermission;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.AppServer;

/**
 * The app's start under Robolectric: does a launcher's part and no more. It asks the package manager
 * for the manifest's MAIN/LAUNCHER activity, starts it, lets the main looper run through the welcome
 * delay, running each service that the app starts or binds as the system would, and writes the screen
 * to target/launch.png.
 * Run: mvn -B test -Dtest=Start [-Dstart.action=...] [-Dstart.data=...] [-Dstart.imgs=a.jpg,b.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final Map<String, ServiceController<?>> SERVICES = new HashMap<>();
    private static final Set<String> STARTED = new HashSet<>();
    private static final Map<ServiceConnection, Intent> BOUND = new HashMap<>();
    private static final Map<Intent.FilterComparison, IBinder> BINDERS = new HashMap<>();
    private static int startId;
    private static Application phone;

    /** Starts the launcher activity with the -Dstart.* options and runs it for {@code millis}. */
    public static Activity launch(long millis) {
        // A phone with its external storage mounted: Robolectric gives it a folder, with 1 GiB free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // The runtime's default handler of uncaught exceptions, which a phone has before the app starts
        // (Baidu statistics' crash handler hands each exception on to it): it prints the exception.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                e.printStackTrace();
            });
        }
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
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(cls, intent).setup();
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
        // a phone's window manager gives the shown window focus, once it is laid out
        return activity.windowFocusChanged(true).get();
    }

    /** The system's part for services: runs each service the app started (one instance, created once). */
    static void runStartedServices() {
        Application app = phone();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = nameOf(started);
            if (name == null) continue; // not in the manifest: the system runs none
            STARTED.add(name);
            service(name, started).withIntent(started).startCommand(0, ++startId);
        }
    }

    /** The phone of this test: a new test is a fresh phone, without the last one's services. */
    private static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        if (phone != app) {
            phone = app;
            SERVICES.clear();
            STARTED.clear();
            BOUND.clear();
            BINDERS.clear();
        }
        return app;
    }

    /** The manifest's service for this intent, or null. */
    private static String nameOf(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    /** The manifest's service, created once (again after it stopped itself or was destroyed). */
    private static ServiceController<?> service(String name, Intent intent) {
        ServiceController<?> service = SERVICES.get(name);
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(name, service);
        }
        return service;
    }

    /**
     * The system's part for a bind: the manifest's service, created once, is bound with the app's own
     * intent (onBind once for equal intents), and its binder reaches the app's connection on the main looper.
     */
    static boolean bind(Intent intent, ServiceConnection connection) {
        Application app = phone();
        String name = nameOf(intent);
        if (name == null) return false; // not in the manifest: nothing to bind
        BOUND.put(connection, intent);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (BOUND.get(connection) != intent) return; // unbound before the service came up
            Service service = service(name, intent).get();
            IBinder binder = BINDERS.computeIfAbsent(new Intent.FilterComparison(intent), bound -> service.onBind(intent));
            connection.onServiceConnected(new ComponentName(app, name), binder);
        });
        return true;
    }

    /**
     * The system's part for an unbind: the last connection of an intent ends its binding (onUnbind),
     * and a service that has no binding left and was never started is destroyed.
     */
    static void unbind(ServiceConnection connection) {
        Intent intent = BOUND.remove(connection);
        if (intent == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent.FilterComparison binding = new Intent.FilterComparison(intent);
            for (Intent other : BOUND.values()) if (binding.equals(new Intent.FilterComparison(other))) return;
            if (BINDERS.remove(binding) == null) return; // the service never came up
            String name = nameOf(intent);
            ServiceController<?> service = SERVICES.get(name);
            service.get().onUnbind(intent);
            for (Intent other : BOUND.values()) if (name.equals(nameOf(other))) return;
            if (!STARTED.contains(name)) {
                service.destroy();
                SERVICES.remove(name);
            }
        });
    }

    /** Hands the app's binds to the start's system part (registered in robolectric.properties). */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binding extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            return bind(intent, connection);
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            unbind(connection);
        }
    }

    /** The system's part for URI grants (UriGrantsManager, none on the host): the app has granted no persisted URI. */
    @Implements(ContentResolver.class)
    public static class Grants extends ShadowContentResolver {
        @Implementation
        protected List<UriPermission> getOutgoingPersistedUriPermissions() {
            return new ArrayList<>();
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
