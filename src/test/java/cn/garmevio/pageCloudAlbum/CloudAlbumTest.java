package cn.garmevio.pageCloudAlbum;

import static cn.garmevio.jane.AppUser.find;
import static cn.garmevio.jane.AppUser.openMenu;
import static cn.garmevio.jane.AppUser.run;
import static cn.garmevio.jane.AppUser.signIn;
import static cn.garmevio.jane.AppUser.tap;
import static cn.garmevio.jane.AppUser.text;
import static cn.garmevio.jane.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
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
import cn.garmevio.cloudalbum.jane.CloudAlbumPagerLayout;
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
        openMenu(); // the first menu fetches its slots, the next one shows them
        run(2000);
        MainActivity.instance.onBackPressed();
        run(500);
        openMenu();
        tap(text(R.string.wonderfulservicepage_the_cloud_photo_album));
        waitFor("albums listed", () -> shown("Default album"));

        // on mobile data, uploads wait for wifi until the settings allow mobile data
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        tap(text(R.string.cloudalbum_main_settings));
        find(CheckBox.class, v -> text(R.string.cloudalbumsettingpage1_fengwo_data).equals(v.getText().toString())).performClick(); // wifi only: off
        run(300);
        assertNotNull("the message", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                v -> !v.hasOnClickListeners() && text(R.string.cloudalbumsettingpage1_fengwo_data).equals(v.getText().toString())));
        dialogButton(text(R.string.cloudalbumconfiginit1_continue)).performClick();
        run(300);
        tap(text(R.string.cloudalbum_back));
        waitFor("settings closed", () -> find(CheckBox.class, v -> true) == null);
        tap(text(R.string.cloudalbum_create_folder_title));
        find(EditText.class, v -> true).setText("Trip");
        find(View.class, v -> v.getId() == 2131756252).performClick(); // the create button
        waitFor("album created", () -> album.folders(Configure.getPocoUid()).size() == 2);
        assertEquals("Trip", album.folders(Configure.getPocoUid()).get(1).getString("name"));

        // the dialog "album created: upload pictures" and its confirm
        waitFor("the dialog", () -> dialogButton(text(R.string.cloudalbumcreatefolderpage_ok)) != null);
        dialogButton(text(R.string.cloudalbumcreatefolderpage_ok)).performClick();
        waitFor("the new album open", () -> shown(text(R.string.cloudalbum_inner_upload)));

        // upload a photo of the phone into it, over mobile data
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

        // the album page shows it, and so does the big-photo page
        waitFor("photo shown", () -> photoCell() != null && photoCell().getDrawable() instanceof BitmapDrawable);
        photoCell().performClick();
        waitFor("big photo shown", () -> find(CloudAlbumPagerLayout.class, v -> true) != null
                && find(find(CloudAlbumPagerLayout.class, v -> true), ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable) != null);
        MainActivity.instance.onBackPressed();
        waitFor("big-photo page closed", () -> find(CloudAlbumPagerLayout.class, v -> true) == null);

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

        // saving left select mode: on its big-photo page, Delete image and its confirm take it off the server and the grid
        run(3000); // the album's own reload after the download has come and gone
        photoCell().performClick();
        waitFor("big photo shown", () -> find(CloudAlbumPagerLayout.class, v -> true) != null);
        tap(text(R.string.cloudalbumpagerpage_delete_image));
        dialogButton(text(R.string.cloudalbumpagerpage_delete_image)).performClick();
        waitFor("photo deleted", () -> album.photos(home).isEmpty());
        waitFor("gone from the grid", () -> photoCell() == null && shown(text(R.string.cloudalbum_inner_empty)));

        // back on the albums page, Rename offers the name of the album it renames
        for (int i = 0; i < 3 && !shown(text(R.string.cloudalbum_main_rename)); i++) {
            MainActivity.instance.onBackPressed(); // out of the album
            run(1000);
        }
        tap(text(R.string.cloudalbum_main_rename));
        assertEquals("Trip", find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, View::isShown).getText().toString());
    }

    /** The control that shows this text in the dialog on screen, or null. */
    private static TextView dialogButton(String label) {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, v -> v.hasOnClickListeners() && label.equals(v.getText().toString()));
    }

    private static ImageView photoCell() {
        return find(find(CloudAlbumInnerLayout.class, v -> true), ImageView.class, View::hasOnLongClickListeners);
    }
}
