/*
 * Forwards each gallery item change to the page, whose indicator dots then highlight the new
 * index.
 */
package cn.garmevio.pageMain;

import cn.garmevio.galleryglview.GalleryView.GalleryViewItemChangeListsener;

class GalleryViewChangeListener implements GalleryViewItemChangeListsener
{
	MainPage_new page;
    
	
	@Override
	public void onItemChanged(int index)
	{
		page.updateIndicators(index);
	}
}
