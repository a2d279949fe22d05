package cn.garmevio.cloudAlbum;

import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;

class AlbumDeleteResponseCallback2
    implements RequestCallback
{
    final AlbumDeleteSecondConfirmListener2 parent;

    AlbumDeleteResponseCallback2(AlbumDeleteSecondConfirmListener2 albumDeleteSecondConfirmListener)
    {
        parent = albumDeleteSecondConfirmListener;
    }

    @Override
    public void callback(Object obj)
    {
        handleResponse((BaseResponseInfo)obj);
    }

    /**
     * A null response means a network failure. 0 is success, 205 is an expired login, and anything
     * else is a generic failure.
     */
    public void handleResponse(BaseResponseInfo baseresponseinfo)
    {
        if(baseresponseinfo != null)
        {
            if(baseresponseinfo.mCode == 0)
            {
                Toast.makeText(parent.parent.parent.window.context, "\u5220\u9664\u6210\u529f", Toast.LENGTH_LONG).show();
                if(parent.parent.parent.window.callback != null)
                    parent.parent.parent.window.callback.onDeleted();
                // deleteCallback is told the result code only on success, so it always receives 0.
                if(parent.parent.parent.window.deleteCallback != null)
                    parent.parent.parent.window.deleteCallback.onDeleteResult(baseresponseinfo.mCode);
            } else
            if(baseresponseinfo.mCode == 205)
            {
                parent.parent.parent.window.callback.onLoginExpired();
                Toast.makeText(parent.parent.parent.window.context, "\u5220\u9664\u5931\u8d25,\u60a8\u7684\u8d26\u53f7\u5df2\u8fc7\u671f,\u8bf7\u91cd\u65b0\u767b\u9646", Toast.LENGTH_LONG).show();
            } else
            {
                Toast.makeText(parent.parent.parent.window.context, "\u5220\u9664\u5931\u8d25,\u8bf7\u91cd\u65b0\u64cd\u4f5c", Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(parent.parent.parent.window.context, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_LONG).show();
        }
        // These run after every outcome: both dialogs, the progress dialog and the popup are
        // closed, then onClose runs.
        parent.dialog.dismiss();
        parent.parent.dialog.dismiss();
        parent.parent.parent.window.progressDialog.dismiss();
        parent.parent.parent.window.dismiss();
        parent.parent.parent.window.callback.onClose();
    }
}
