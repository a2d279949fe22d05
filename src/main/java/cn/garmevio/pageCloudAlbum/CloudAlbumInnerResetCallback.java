/*
 * Reload callback for the CloudAlbumInnerPage held in page, which must be set before the loader
 * calls it. Success redraws the list, reruns onMoreLoaded, clears CloudAlbumBigPhotoPage.deleted
 * and re-enables pull-down.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;

class CloudAlbumInnerResetCallback implements CloudAlbumInnerLayout.setUIDateCallBack {
	CloudAlbumInnerPage page;

	@Override
	public void onLoadEmpty(
	) {
		page.progressDialog.dismiss();
	}

	@Override
	public void onLoadError(
	) {
		page.progressDialog.dismiss();
	}

	@Override
	public void onLoadSuccess(

	) {
		page.photoAdapter.notifyDataSetChanged();
		page.onMoreLoaded();
		CloudAlbumBigPhotoPage.deleted = false;
		PullToRefreshLayout.setCanPullDown(true);
		page.progressDialog.dismiss();
	}

}
