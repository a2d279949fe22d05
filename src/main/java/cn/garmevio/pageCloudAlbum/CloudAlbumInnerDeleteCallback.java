/*
 * Handles the server reply to the delete confirmation sent from CloudAlbumInnerPage.onShareClick:
 * callback casts the reply, and handleResponse branches on it. Code 0 leaves selection mode and
 * reloads through page.deleteSelectedImages. Code 205 goes to page.onSessionExpired. Any other
 * code restores the normal title bar without reloading, and a null reply shows a network error.
 * Every branch hides the page's multi-select and mask layouts and dismisses the confirmation
 * dialog.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import cn.garmevio.api.jane.v1.BaseResponseInfo;
import cn.garmevio.api.jane.v1.RequestCallback;
import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;
import cn.garmevio.jane.util.ToastUtils;

class CloudAlbumInnerDeleteCallback implements RequestCallback {

	/**
	 * The page whose views and selection are updated; dialog is the confirmation dialog that every
	 * branch closes.
	 */
	final CloudAlbumInnerPage page;
	final Dialog dialog;

	CloudAlbumInnerDeleteCallback(CloudAlbumInnerPage page, Dialog dialog) {
		super();
		this.page = page;
		this.dialog = dialog;
	}

	public void handleResponse(BaseResponseInfo info) {
		if (info != null) {
			if (info.mCode == 0) {
				ToastUtils.showToast(page.context, "删除成功");
				page.multiSelectLayout.setVisibility(View.GONE);
				page.maskLayout.setVisibility(View.GONE);
				dialog.dismiss();

				// Removing selectedPhotos from selectedIds and unmarking every photo clears the
				// selection before the reload repaints the list.
				CloudAlbumInnerLayout.isLoading = false;
				page.selectedIds.removeAll(CloudAlbumInnerLayout.selectedPhotos);
				for (int i = 0; i < page.photos.size(); i++) {
					page.photos.get(i).selected = false;
				}
				page.deleteSelectedImages();
				PullToRefreshLayout.setCanPullDown(true);
			} else if (info.mCode == 205) {
				page.onSessionExpired();
				page.multiSelectLayout.setVisibility(View.GONE);
				page.maskLayout.setVisibility(View.GONE);
				dialog.dismiss();
			} else {
				// Other codes put the normal title bar back directly; the photos keep their
				// selected flags, and the list is only redrawn, not reloaded.
				ToastUtils.showToast(page.getContext()
						.getApplicationContext(), "删除失败,请重新操作");
				page.selectButton.setVisibility(View.GONE);
				page.bottomBar.setVisibility(View.GONE);
				page.extraLayout.setVisibility(View.VISIBLE);
				page.backButton.setVisibility(View.VISIBLE);
				page.reloadButton.setVisibility(View.VISIBLE);
				page.hintText.setVisibility(View.VISIBLE);
				page.titleText.setText(page.folderInfo.mFolderName);
				CloudAlbumInnerLayout.isLoading = false;
				page.selectedIds.removeAll(CloudAlbumInnerLayout.selectedPhotos);
				page.photoAdapter.notifyDataSetChanged();
				page.multiSelectLayout.setVisibility(View.GONE);
				page.maskLayout.setVisibility(View.GONE);
				dialog.dismiss();
				PullToRefreshLayout.setCanPullDown(true);
			}
		} else {
			Toast.makeText(page.getContext(), "网络请求失败,请检查网络",
					Toast.LENGTH_LONG).show();
			page.progressDialog.dismiss();
			PullToRefreshLayout.setCanPullDown(true);
			page.multiSelectLayout.setVisibility(View.GONE);
			page.maskLayout.setVisibility(View.GONE);
			dialog.dismiss();
		}
	}

	/**
	 * A null reply passes the cast and reaches the network-error branch.
	 */
	@Override
	public void callback(Object object) {
		handleResponse((BaseResponseInfo) object);
	}
}
