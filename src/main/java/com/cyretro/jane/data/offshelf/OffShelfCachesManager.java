/*
 * Keeps an ordered list of Preview objects, saved to SharedPreferences as comma-joined JSON and
 * restored when the singleton is first created. Only the overridden add(E), add(int, E) and
 * remove(Object) save, and each rewrites the whole stored string. Other inherited ArrayList
 * mutators change only memory. push moves a preview to the front, and obtain looks one up by id.
 */
package com.cyretro.jane.data.offshelf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyretro.jane.data.DataManager;
import com.cyretro.jane.data.entity.Preview;
import com.cyretro.jane.data.protheus.PreviewSetOperation;

import java.util.ArrayList;

public class OffShelfCachesManager extends ArrayList<Preview> {

    private static final String PREFS_NAME = "off_shelf";
    private static final String KEY_CACHES = "caches";
    private static final String SEPARATOR = ",";

    /**
     * Volatile so that the double-checked lock in getInstance hands out a fully loaded instance.
     */
    private static volatile OffShelfCachesManager instance = null;
    private static final Object LOCK = new Object();

    public static OffShelfCachesManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OffShelfCachesManager();
                }
            }
        }
        return instance;
    }

    private OffShelfCachesManager() {
        load();
    }

    /**
     * The stored string has no brackets, so they are added before parsing it as an array.
     * Restoring goes through the overridden add, which rewrites the store once per item. A parse
     * failure leaves the list empty.
     */
    private void load() {
        String strCache = getPreferences().getString(KEY_CACHES, "");
        if (!TextUtils.isEmpty(strCache)) {
            try {
                Preview[] previews = DataManager.getInstance().getSerializer().fromJson("[" + strCache + "]", Preview[].class);
                for (Preview preview : previews) {
                    add(preview);
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Removing through super skips a save, so only add(0, ...) writes. For example, pushing B,
     * already in [A, B, C], gives [B, A, C].
     */
    public void push(Preview preview) {
        if (PreviewSetOperation.containsPreview(this, preview)) {
            super.remove(preview);
        }
        add(0, preview);
    }

    public Preview obtain(String previewId) {
        return PreviewSetOperation.findPreviewById(this, previewId);
    }

    @Override
    public boolean add(Preview preview) {
        boolean b = super.add(preview);
        save();
        return b;
    }

    @Override
    public void add(int index, Preview preview) {
        super.add(index, preview);
        save();
    }

    @Override
    public boolean remove(Object o) {
        boolean b = super.remove(o);
        save();
        return b;
    }

    @SuppressLint("ApplySharedPref")
    private void save() {
        StringBuilder builder = new StringBuilder();
        // Separators go only between items, so three items give "a,b,c". An empty list stores an
        // empty string, which load treats as no cache.
        final int secLast = size() - 1;
        for (int i = 0; i < size(); ++i) {
            Preview preview = get(i);
            builder.append(DataManager.getInstance().getSerializer().toJson(preview, Preview.class));
            if (i < secLast) {
                builder.append(SEPARATOR);
            }
        }
        // commit writes synchronously and blocks until the value is stored.
        getPreferences().edit().putString(KEY_CACHES, builder.toString()).commit();
    }

    private SharedPreferences getPreferences() {
        return DataManager.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
