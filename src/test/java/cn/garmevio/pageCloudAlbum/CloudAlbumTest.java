package cn.garmevio.pageCloudAlbum;

import static cn.garmevio.jane.AppUser.find;
import static cn.garmevio.jane.AppUser.signIn;
import static cn.garmevio.jane.AppUser.tap;
import static cn.garmevio.jane.AppUser.text;
import static cn.garmevio.jane.AppUser.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.config.Configure;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.jane.R;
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
    public void listCreateAndOpenAnAlbum() throws Exception {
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
    }
}
