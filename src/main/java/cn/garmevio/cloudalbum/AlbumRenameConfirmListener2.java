package cn.garmevio.cloudAlbum;

import cn.garmevio.jane.util.ToastUtils;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.garmevio.api.jane.storage.AlbumRequest;

class AlbumRenameConfirmListener2
    implements View.OnClickListener
{
    final AlbumRenameWatcher2 parent;

    AlbumRenameConfirmListener2(AlbumRenameWatcher2 albumRenameWatcher)
    {
        parent = albumRenameWatcher;
    }

    /**
     * Hides the soft keyboard before any toast or progress dialog appears.
     */
    @Override
    public void onClick(View view)
    {
        ((InputMethodManager)parent.parent.window.context.getSystemService("input_method")).hideSoftInputFromWindow(parent.editText.getWindowToken(), 0);
        // If folderInfos is null or empty, the duplicate check is skipped and the request is
        // still sent.
        {
			for(int i = 0; parent.parent.window.folderInfos != null && i < parent.parent.window.folderInfos.mFolderInfos.size(); i++)
			{
				// The trimmed text is compared with every album name, including the current
				// album's own name. requesting is reused here as a duplicate-found flag.
				if(parent.parent.window.folderInfos.mFolderInfos.get(i).mFolderName.equals(parent.editText.getText().toString().trim()))
					parent.parent.window.requesting = true;
			}
			
			if(parent.parent.window.requesting)
			{
				ToastUtils.showToast(parent.parent.window.context, (new StringBuilder(String.valueOf(parent.editText.getText().toString().trim()))).append("\u5df2\u7ecf\u5b58\u5728,\u4e0d\u53ef\u91cd\u590d\u547d\u540d").toString());
				// Cleared right away, so the next click starts without a stale duplicate flag.
				parent.parent.window.requesting = false;
			} else
			{
				// Kept on the window so the response callback can dismiss it.
				parent.parent.window.progressDialog = ProgressDialog.show(parent.parent.window.context, null, "\u6b63\u5728\u4fee\u6539");
				//修改相册的名称的操作
				AlbumRequest.updateFolderAsync(parent.parent.window.userId, parent.parent.window.authToken, MoreFunctionWindow.folderInfo.mFolderId, parent.editText.getText().toString().trim(), 0, null, null, new Handler(), new AlbumRenameResponseCallback2(this));
			}
		}
    }
}
