package cn.garmevio.cloudAlbum;

import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

import java.util.Date;

class AlbumRenameResponseCallback2
    implements RequestCallback
{
    final AlbumRenameConfirmListener2 parent;

    AlbumRenameResponseCallback2(AlbumRenameConfirmListener2 albumRenameConfirmListener)
    {
        parent = albumRenameConfirmListener;
    }

    @Override
    public void callback(Object obj)
    {
        handleResponse((BaseResponseInfo)obj);
    }

    /**
     * A null response is treated as a network failure. 0 means success and 205 means the login has
     * expired. Every path dismisses the progress dialog, the rename dialog and the popup, and then
     * calls onClose.
     */
    public void handleResponse(BaseResponseInfo baseresponseinfo)
    {
        if(baseresponseinfo != null)
        {
            if(baseresponseinfo.mCode == 0)
            {
                Toast.makeText(parent.parent.parent.window.context, "\u4fee\u6539\u6210\u529f", Toast.LENGTH_LONG).show();
                if(parent.parent.parent.window.callback != null)
                    parent.parent.parent.window.callback.onRenamed(parent.parent.editText.getText().toString().trim());
                // Stored as whole seconds since the epoch, e.g. 1234567890 ms becomes "1234567".
                MoreFunctionWindow.folderInfo.mUpdateTime = String.valueOf((new Date()).getTime() / 1000L);
                parent.parent.parent.window.progressDialog.dismiss();
                parent.parent.dialog.dismiss();
                parent.parent.parent.window.dismiss();
                parent.parent.parent.window.callback.onClose();
            } else
            if(baseresponseinfo.mCode == 205)
            {
                parent.parent.parent.window.progressDialog.dismiss();
                parent.parent.dialog.dismiss();
                parent.parent.parent.window.dismiss();
                // Reports the expired login before onClose.
                parent.parent.parent.window.callback.onLoginExpired();
                parent.parent.parent.window.callback.onClose();
            } else
            {
                parent.parent.parent.window.progressDialog.dismiss();
                parent.parent.dialog.dismiss();
                parent.parent.parent.window.dismiss();
                parent.parent.parent.window.callback.onClose();
            }
        } else
        {
            Toast.makeText(parent.parent.parent.window.context, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_LONG).show();
            parent.parent.parent.window.progressDialog.dismiss();
            parent.parent.dialog.dismiss();
            parent.parent.parent.window.dismiss();
            parent.parent.parent.window.callback.onClose();
        }
    }
}
