/*
 * Feeds the static folder list into the list view: each row is a ListItem, reused when the list
 * passes one back and rebound to the folder at its position.
 */
package cn.garmevio.pagePhotoPicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

class ImageAdapter extends BaseAdapter{
	final FolderPage owner;
	
	ImageAdapter(FolderPage owner){
		this.owner = owner;
	}

	@Override
	public int getCount(){
		return FolderPage.folderItems.size();
	}

	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ListItem item;
		if(convertView == null){
			item = new ListItem(owner,owner.getContext());
		}
		else item = (ListItem)convertView;
		// Rebinding replaces every thumbnail, with null on a cache miss, so a reused row drops its
		// old images.
		item.setInfo(FolderPage.folderItems.get(position));
		return item;
	}
}
