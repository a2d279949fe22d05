/*
 * Reload callback for the CloudAlbumInnerPage held in page. Every outcome dismisses the progress
 * dialog, and success first redraws the list and reruns onMoreLoaded.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;

class CloudAlbumInnerRefreshCallback implements CloudAlbumInnerLayout.setUIDateCallBack {

	CloudAlbumInnerPage page;

	@Override
	public void onLoadEmpty() {
		page.progressDialog.dismiss();
	}

	@Override
	public void onLoadError() {
		page.progressDialog.dismiss();
	}

	@Override
	public void onLoadSuccess() {
		page.photoAdapter.notifyDataSetChanged();
		page.onMoreLoaded();
		page.progressDialog.dismiss();
	}

}
