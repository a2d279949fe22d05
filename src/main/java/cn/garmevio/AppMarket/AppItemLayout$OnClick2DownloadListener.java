/*
 * Click handler that asks the owning layout to show its download dialog for the bound item, doing
 * nothing when the item has no download URL.
 */
package cn.garmevio.AppMarket;

import android.view.View;

class AppItemLayout$OnClick2DownloadListener implements View.OnClickListener{
	final AppItemLayout owner;

	private AppItemInfo info;
	public AppItemLayout$OnClick2DownloadListener(AppItemLayout layout, AppItemInfo item)
	{
		this.owner = layout;
		this.info = item;
	}
	@Override
	public void onClick(View v) {
		if(this.info.getDownloadUrl() != null)
		{
			owner.showDownloadDialog(this.info.getDownloadUrl(), this.info.getAppName());
		}
	}

}
