package cn.garmevio.pageCloudAlbum;

import android.view.View;

import cn.garmevio.jane.MainActivity;

/**
 * Both buttons close through the back press so that the hide animation runs. retryRequested
 * records which button was pressed.
 */
class UploadFailButtonListener
        implements View.OnClickListener
{
    UploadFailDialog dialog;

    @Override
    public void onClick(View v)
    {
        if (v == this.dialog.retryButton)
        {
            this.dialog.retryRequested = true;
            MainActivity.instance.onBackPressed();
        }
        else if (v == this.dialog.cancelButton)
        {
            this.dialog.retryRequested = false;
            MainActivity.instance.onBackPressed();
        }
    }
}
