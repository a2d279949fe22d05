package cn.garmevio.jane;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Fresco's native loader (registered in robolectric.properties): a phone's
 * installer gives the app a native library folder, Robolectric's JVM has none and loads no Android
 * .so, so SoLoader starts in its own test mode (no library folders) instead of failing on the
 * missing folder.
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
