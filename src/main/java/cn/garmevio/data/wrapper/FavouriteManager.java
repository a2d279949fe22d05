/*
 * Static facade that forwards favourite-template reads, sync, add and clear calls to the
 * AppDataManager singleton and returns their results unchanged; it keeps no state of its own.
 */
package cn.garmevio.data.wrapper;

import cn.garmevio.data.AppDataManager;
import cn.garmevio.data.entity.TemplatePreview;

import com.cyretro.jane.data.callback.JaneCallbackAdapter;

import java.util.List;

public final class FavouriteManager {
    public static List<TemplatePreview> getFavourites() {
        return AppDataManager.getInstance().getFavourites();
    }

    public static List<TemplatePreview> getFavouritesOfGroup(int group) {
        return AppDataManager.getInstance().getFavouritesOfGroup(group);
    }

    /**
     * Convenience form for callers that need no completion notice; it delegates with a null
     * callback.
     */
    public static void sync() {
        sync(null);
    }

    public static void sync(JaneCallbackAdapter callback) {
        AppDataManager.getInstance().syncFavourites(callback);
    }

    public static boolean addFavourite(TemplatePreview templatePreview, JaneCallbackAdapter callback) {
        return AppDataManager.getInstance().addFavourite(templatePreview, callback);
    }

    public static boolean clearFavourites() {
        return AppDataManager.getInstance().clearFavourites();
    }
}
