package cn.garmevio.pageMain;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.browser.BrowserPage;
import cn.garmevio.business.json.BusinessResource;
import cn.garmevio.config.Configure;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.galleryglview.GalleryView.GalleryViewItemClickListsener;
import cn.garmevio.jane.MainActivity;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.MD5Utils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

class GalleryViewClickListener implements GalleryViewItemClickListsener
{
	MainPage_new page;

	@Override
	public void onItemClicked(int position, float endX, float endY, float endScaleX, float endScaleY)
	{
		// currentIndex is static, so this write is seen by every MainPage_new.
		MainPage_new.currentIndex = position;
		// Drawing stays off until the page's onResume turns it back on, unless nothing opens.
		page.gallery.setIsDrawView(false);
		MainPageImageData imageData = page.imageDataMap.get(position);
		if(imageData != null)
		{
			String fileTrackingId = imageData.getLink();
			if(fileTrackingId != null)
			{
				if(imageData.isAdvertisement())
				{
					String tJStr = imageData.getTrackingCode();
					if(tJStr != null)
					{
						if(tJStr.startsWith("http://"))
						{
							if(NetWorkUtils.isNetworkAvailable(page.getContext()))
								TongJi.sendTrackingUrl(tJStr);
						}
						else
							TongJi.sendTrackingCode(tJStr);
					}
					if(fileTrackingId.startsWith("AdvJane://?id="))
					{
						// The screenshot is saved as a file so its path can be passed to the
						// business page; if capture fails or the write throws, the item's own
						// image is passed instead.
						Bitmap testPic = Utils.captureScreen(MainActivity.instance);
						String picUrl;
						String filename = Utils.createFileName(page.getContext(), ".img");
						if(testPic != null && !testPic.isRecycled())
						{
							FileOutputStream fos = null;
							try
							{
								File file = new File(FileUtils.getStoragePath() + "VendorApp/appdata/Business//cach/" + filename);
								if(!file.getParentFile().exists())
									file.getParentFile().mkdirs();
								fos = new FileOutputStream(file);
								// PNG is lossless, so Android ignores the quality value of 80
								// here.
								testPic.compress(Bitmap.CompressFormat.PNG, 80, fos);
								if(fos != null)
								{
									fos.close();
								}
								// The screenshot is recycled once written and can't be used after
								// this line.
								testPic.recycle();
								
								picUrl = file.getPath();
							}
							catch(Exception e)
							{
								if(fos != null)
								{
									try
									{
										fos.close();
									}
									catch(Exception e2)
									{
									}
								}
								picUrl = (String)imageData.getImage();
							}

						}
						else
						{
							picUrl = (String)imageData.getImage();
						}
						
						String url = fileTrackingId.substring(fileTrackingId.indexOf("AdvJane://?id=") + "AdvJane://?id=".length(), fileTrackingId.length());
						if(url.contains("video"))
						{
							// The request URL uses version "88.8.8" in debug mode and the app
							// version otherwise; its MD5 names the cache folder, and business.json
							// under that folder is registered before the page opens.
							String key = "http://img-wifi.vendor.example/app/mtmpfile/API/jianpin/business/android.php?version="+(Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersion(page.context))+"&channel_value=" + url;
							PLog.debug("BUY","videoUrl=>" + key);
							String md5Name = MD5Utils.md5OfString(key);
							BusinessResource.getInstance(page.context).addCachePath(md5Name, FileUtils.getStoragePath()+"VendorApp/appdata/Business/" + md5Name + "/business.json");
							MainActivity.instance.openBusinessPage(key, picUrl, true);
						}
						else
						{
							String key = "http://img-wifi.vendor.example/app/mtmpfile/API/jianpin/business/android.php?version="+(Configure.isDebugMode() ? "88.8.8" : Utils.getAppVersion(page.context))+"&channel_value=" + url;
							String md5Name = MD5Utils.md5OfString(key);
							BusinessResource.getInstance(page.context).addCachePath(md5Name, FileUtils.getStoragePath()+"VendorApp/appdata/Business/" + md5Name + "/business.json");
							
							MainActivity.instance.openBusinessPage(key, picUrl, false);
						}
					}
					else if(fileTrackingId.contains("vendor.example"))
					{
						// This local page shadows the field, so the field is reached as this.page.
						BrowserPage page = new BrowserPage(this.page.context);
						page.setPageData(Utils.captureScreen((Activity)this.page.context), fileTrackingId);
						MainActivity.instance.showOverlay(page);
					}
					else if(fileTrackingId.contains("http"))
					{
						// Without a browser a toast is shown instead and drawing resumes, because
						// nothing else will open.
						if (Utils.hasBrowser(page.getContext()))
						{
							Uri uri = Uri.parse(fileTrackingId);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							page.getContext().startActivity(intent);
						}
						else
						{
							Toast.makeText(page.getContext(), "手机还没有安装浏览器", Toast.LENGTH_SHORT).show();
							page.gallery.setIsDrawView(true);
						}
					}
					else
					{
						page.gallery.setIsDrawView(true);
					}
				}
				else
				{
					// For a non-advertisement item, the link is looked up as a template id.
					TemplatePreview tempatePreview = page.getTemplatePreview(fileTrackingId);
					
					TongJi.addEvent("首页/点击首页推荐模板");
					if(tempatePreview != null)
					{
						// Posting defers the template start until after this click handler
						// returns.
						Handler handler = new Handler();
						handler.post(new MainPage_new$ItemClickRunnable(page, tempatePreview));
					}
					else
					{
						//没有dao on item click
						PLog.debug(page.logTag, "onItemClick--" + position + "fileTrackingId" + fileTrackingId);
						page.gallery.setIsDrawView(true);
					}
				}
			}
		}
	}
}
