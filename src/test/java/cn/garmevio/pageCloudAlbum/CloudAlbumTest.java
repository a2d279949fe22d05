package cn.garmevio.pageCloudAlbum;

import static cn.garmevio.jane.AppUser.find;
import static cn.garmevio.jane.AppUser.run;
import static cn.garmevio.jane.AppUser.signIn;
import static cn.garmevio.jane.AppUser.tap;
import static cn.garmevio.jane.AppUser.text;
import static cn.garmevio.jane.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import cn.garmevio.cloudalbum.jane.CloudAlbumInnerLayout;
import cn.garmevio.config.Configure;
import cn.garmevio.jane.Gallery;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
import cn.garmevio.jane.common.widget.EffectiveImageButton;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.photopicker.ImgItem;
import cn.garmevio.photopicker.imagelist.ImageList;
import server.AppServer;
import server.CloudAlbumHandler;

/** The cloud album's jobs through its pages against the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudAlbumTest {

    private CloudAlbumHandler album;

    @Before
    public void startServer() throws Exception {
        AppServer.start();
        album = AppServer.handler(CloudAlbumHandler.class);
    }

    private static boolean shown(String label) {
        return find(TextView.class, v -> label.equals(v.getText().toString())) != null;
    }

    @Test
    public void listCreateUploadMoveAndDownloadAPhoto() throws Exception {
        File photo = Gallery.photos(400, 300, Color.RED)[0]; // the app lists the phone's photos once a run
        signIn("13800000021");
        MainActivity.instance.showCloudAlbumMain(null); // the menu's cloud slot
        waitFor("albums listed", () -> shown("Default album"));
        tap(text(R.string.cloudalbum_create_folder_title));
        find(EditText.class, v -> true).setText("Trip");
        find(View.class, v -> v.getId() == 2131756252).performClick(); // the create button
        waitFor("album created", () -> album.folders(Configure.getPocoUid()).size() == 2);
        assertEquals("Trip", album.folders(Configure.getPocoUid()).get(1).getString("name"));

        // the dialog "album created: upload pictures" and its confirm
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                v -> text(R.string.cloudalbumcreatefolderpage_ok).equals(v.getText().toString())).performClick();
        waitFor("the new album open", () -> shown(text(R.string.cloudalbum_inner_upload)));

        // upload a photo of the phone into it (over wifi, which the app waits for by default)
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(text(R.string.cloudalbum_inner_upload));
        waitFor("picker lists the photo", () -> find(ImgItem.class, v -> true) != null);
        find(ImgItem.class, v -> true).performClick();
        run(300);
        find(find(ImageList.class, v -> true), EffectiveImageButton.class, View::hasOnClickListeners).performClick(); // upload
        run(300);
        String trip = album.folders(Configure.getPocoUid()).get(1).getString("folder_id");
        waitFor("photo saved in the album", () -> album.photos(trip).size() == 1);
        String url = album.photos(trip).get(0).getString("photo_url");
        assertEquals(photo.length(), new URL(url).openConnection().getContentLengthLong()); // its picture is served

        // the album page lists it
        waitFor("photo listed", () -> photoCell() != null);

        // select it, tap Move and choose the default album: the photo moves there
        photoCell().performLongClick();
        run(500);
        tap(text(R.string.cloudalbum_pager_move));
        waitFor("albums to move to", () -> shown("Default album"));
        TextView target = find(TextView.class, v -> "Default album".equals(v.getText().toString()));
        GridView grid = (GridView) target.getParent();
        grid.performItemClick(target, grid.getPositionForView(target), 0);
        String home = album.folders(Configure.getPocoUid()).get(0).getString("folder_id");
        waitFor("photo moved", () -> album.photos(home).size() == 1 && album.photos(trip).isEmpty());
        waitFor("the album page empty", () -> shown(text(R.string.cloudalbum_inner_empty)));
        tap("Trip"); // the title lists the albums
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        waitFor("photo listed in the default album", () -> photoCell() != null);

        // select it and save it to the phone: the picture lands in the app's camera folder
        photoCell().performLongClick();
        run(500);
        find(ImageView.class, v -> text(R.string.cloudalbum_inner_save).equals(v.getContentDescription())).performClick();
        waitFor("photo downloaded", () -> new File(Utils.getCameraPath()).listFiles(f -> !f.equals(photo) && f.length() == photo.length()).length == 1);
    }

    private static ImageView photoCell() {
        return find(find(CloudAlbumInnerLayout.class, v -> true), ImageView.class, View::hasOnLongClickListeners);
    }
}
