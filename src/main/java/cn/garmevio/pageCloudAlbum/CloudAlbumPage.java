/*
 * Shows the cloud album folder grid for the signed-in user and wires its header, settings and
 * folder-tap listeners. The constructor copies the user id and token into CloudAlbumLayout fields,
 * and setupExtra attaches listeners to views the base layout provides. The reloadFolders override
 * hides myPhotosLayout and opens a rename dialog whose views are found through CloudAlbumConfig
 * ids. That dialog gets cancel, clear, confirm and text-watcher listeners, each given this page.
 * When imageLoader2 is set, close pauses it and clears its cache, and resume restarts it.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.CloudAlbumLayout;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.jane.IPage;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CloudAlbumPage extends CloudAlbumLayout implements IPage {

    private ImageLoader imageLoader2;

    /**
     * Kept so AlbumFolderClickListener can draw this page into a bitmap.
     */
    CloudAlbumPage pageView = this;

    private Context context = null;


    public CloudAlbumPage(Context context) {
        super(context);
        userId = Configure.getPocoUid();
        token = Configure.getPocoAccessToken();
    }


    /**
     * This initializer runs after super(context) returns; setupExtra shares this one listener
     * between the left button and the header image.
     */
    protected View.OnClickListener clickListener = new AlbumHeaderClickListener(this);

    @Override
    public void setupExtra() {
        leftButton.setOnClickListener(clickListener);
        headerImage.setOnClickListener(clickListener);
        rightButton.setOnClickListener(new AlbumSettingClickListener(this));

        gridView.setOnItemClickListener(new AlbumFolderClickListener(this));
    }

    @Override
    protected void onSessionExpired() {
        ServiceUtils.showLoginAgainDialog();
    }

    @Override
    protected void reloadFolders() {
        // This stays hidden while the rename dialog is open. Only the cancel click in
        // AlbumRenameCancelListener makes it visible again.
        myPhotosLayout.setVisibility(View.GONE);

        final Dialog dialog = new Dialog(getContext(), CloudAlbumConfig.renameDialogStyle);
        dialog.setContentView(CloudAlbumConfig.renameDialogLayout);
        TextView confirmText = (TextView) dialog.findViewById(CloudAlbumConfig.renameDialogCancelId);
        final EditText editText = (EditText) dialog.findViewById(CloudAlbumConfig.renameDialogInputId);
        final ImageButton clearAll = (ImageButton) dialog.findViewById(CloudAlbumConfig.renameDialogClearId);
        // The filter caps the name at 8 characters, and the cursor is then placed after any text
        // the layout preloaded.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        editText.setSelection(editText.getText().length());

        // The window attributes are read and written only after show(), and setAttributes pushes
        // them to the window already on screen.
        dialog.show();

        //设置window的布局属性
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        layoutParams.dimAmount = 0f;
        // Multiplying before dividing keeps integer precision: a 1080-pixel display gives 1080 *
        // 70 / 100 = 756, whereas 70 / 100 alone would be 0.
        layoutParams.width = windowManager.getDefaultDisplay().getWidth() * 70 / 100;
        window.setAttributes(layoutParams);
        // With cancelable off, the back key and touches outside the dialog do not dismiss it.
        dialog.setCancelable(false);

        // The view found by renameDialogCancelId, held in the local named confirmText, gets
        // AlbumRenameCancelListener together with the EditText and the dialog.
        confirmText.setOnClickListener(new AlbumRenameCancelListener(this, editText, dialog));

        clearAll.setOnClickListener(new AlbumRenameClearListener(this, editText));

        final TextView mPromptTv = (TextView) dialog.findViewById(CloudAlbumConfig.renameDialogConfirmId);
        // The save listener checks the name when confirm is tapped.
        mPromptTv.setOnClickListener(new AlbumRenameConfirmListener(this, editText, dialog));

        // After this, every edit goes through AlbumRenameWatcher, which may replace the confirm
        // listener.
        editText.addTextChangedListener(new AlbumRenameWatcher(this, editText, clearAll, mPromptTv));


    }

    @Override
    public boolean onActivityKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityKeyUp(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onActivityResult_2(int i, int i1, Intent intent) {
        return false;
    }

    @Override
    public boolean onBack() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void onClose() {

        if (imageLoader2 != null) {
            // Loading tasks are paused before the cache is cleared; onResume later resumes the
            // same loader.
            imageLoader2.pause();
            imageLoader2.clearMemoryCache();
            System.gc();
        }

    }

    @Override
    public boolean onDestroy() {
        return false;
    }

    @Override
    public boolean onPause() {
        return false;
    }

    @Override
    public void onRestore() {

    }

    @Override
    public boolean onResume() {

        if (imageLoader2 != null) {
            imageLoader2.resume();
        }

        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }

    @Override
    public boolean onStop() {
        return false;
    }


}
