package cn.garmevio.jane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.garmevio.api.jane.storage.entity.FolderInfo;
import cn.garmevio.cloudalbum.jane.CloudAlbumInnerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Scratch run of the cloud album pages; deleted after use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TmpCloudAlbumFlowTest {
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    static Object get(Object o, String name) throws Exception {
        java.lang.reflect.Field fl = CloudAlbumInnerLayout.class.getDeclaredField(name);
        fl.setAccessible(true);
        return fl.get(o);
    }

    @Test
    public void run() throws Exception {
        Start.launch(3000);
        MainActivity a = (MainActivity) Start.launch(3000);
        System.out.println("STEP home " + a.getActivePage());
        MainActivity.instance.showCloudAlbumMain(null);
        idle(1000);
        System.out.println("STEP main " + a.getActivePage());
        Start.snapshot(a, new java.io.File("target/tmp-ca-main.png"));
        FolderInfo f = new FolderInfo();
        f.mFolderId = "f1"; f.mFolderName = "Trip"; f.mPhotoCount = "0"; f.mUpdateTime = "1700000000";
        MainActivity.instance.showCloudAlbumInner(null, f, new ArrayList<>(Arrays.asList("Trip", "Home")), null);
        idle(1000);
        Object page = a.getActivePage();
        System.out.println("STEP inner " + page);
        Start.snapshot(a, new java.io.File("target/tmp-ca-inner.png"));
        ((ViewGroup) get(page, "rightBar")).getChildAt(1).performClick();
        idle(1000);
        System.out.println("STEP select " + ((android.widget.TextView) get(page, "titleText")).getText());
        a.onBackPressed();
        idle(1000);
        System.out.println("STEP back " + ((android.widget.TextView) get(page, "titleText")).getText() + " " + a.getActivePage());
        ((View) get(page, "rightButton")).performClick();
        idle(1000);
        System.out.println("STEP popup");
        ((ViewGroup) get(page, "rightBar")).getChildAt(0).performClick();
        idle(1000);
        System.out.println("STEP upload " + a.getActivePage());
        a.onBackPressed();
        idle(1000);
        a.onBackPressed();
        idle(1000);
        System.out.println("STEP closed " + a.getActivePage());
        Start.snapshot(a, new java.io.File("target/tmp-ca-after.png"));
    }
}
