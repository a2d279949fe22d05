/*
 * Reload callback for page, which must be assigned before use. Empty or failed loads only dismiss
 * the progress dialog; success also redraws the list, reruns onMoreLoaded, clears
 * CloudAlbumBigPhotoPage.deleted and re-enables pull-down.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;

class CloudAlbumInnerResumeCallback implements CloudAlbumInnerLayout.setUIDateCallBack {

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
